/*
 * Shows a wallet transfer message as a chat row. The constructor casts the message and reads its
 * WalletTransferBlob once. bindView shows a name line and the amount with its coin code, and a tap
 * opens BillDetailFragment for the transfer in the chat's container. The menu offers only delete
 * and more options, and the layout follows the sender side.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.wallet.BillDetailFragment;
import com.braranor.cocovoice.dao.model.blobs.WalletTransferBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WalletTransferChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.utils.AppUtils;

public class WalletTransferItem extends ChatItemBase {
    private WalletTransferChatMessage transferMessage;
    private WalletTransferBlob transferBlob;

    public WalletTransferItem(ChatMessageModel message,
                              ChatItemActions chatActions) {
        super(message, chatActions);
        transferMessage = (WalletTransferChatMessage) message;
        // The blob is read once here; bindView and onContentClick use this reference. A message
        // that is not a WalletTransferChatMessage fails the cast above.
        transferBlob = transferMessage.getBlobObj();
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.baba_chat_settings_givebit);
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View convertView,
                         ViewGroup parent) {
        ImageView imgTransfer = (ImageView) viewCache.getView2(R.id.chat_item_transfer);
        TextView txtName = (TextView) viewCache.getView2(R.id.chat_item_transfer_name);
        TextView txtCodeValue = (TextView) viewCache.getView2(R.id.chat_item_transfer_num);
        // Both branches fill the same baba_wallet_password_tips template; only the inserted name
        // differs.
        if (fromOthers) {
            // Both branches use the same template. Only the name differs: the self label when
            // fromOthers, the chat title otherwise.
            txtName.setText(AppUtils.formatString(R.string.baba_wallet_password_tips,
                    new Object[]{AppUtils.getString(R.string.group_event_operator_self)}));
        } else {
            txtName.setText(AppUtils.formatString(R.string.baba_wallet_password_tips,
                    new Object[]{host.getListener().getTitleText()}));
        }
        // The amount and code are joined with one space; for example, amount 5 and code ABC show
        // as "5 ABC".
        txtCodeValue.setText(transferBlob.coin_amount + " " + transferBlob.coin_code);

        super.bindView(viewCache, position, convertView, parent);
    }

    @Override
    public View createView(Context context, ViewCache viewHolder, int index,
                           ViewGroup parent) {
        View contentView = super.createView(context, viewHolder, index, parent);
        // The registered views are fetched by id in bindView through getView2.
        viewHolder.setViewFor(contentView, R.id.chat_item_transfer);
        viewHolder.setViewFor(contentView, R.id.chat_item_transfer_name);
        viewHolder.setViewFor(contentView, R.id.chat_item_transfer_num);
        return contentView;
    }

    @Override
    public void onContentClick(Context context) {
        BillDetailFragment viewFragment = new BillDetailFragment();
        // The sender and recipient uids come straight from the message, so both sides of the chat
        // pass them in the same order.
        long fromUid = message.getFromuid();
        long toUid = message.getTouid();
        // Server time is preferred, and a server time of 0 falls back to the message's own time.
        long transferTime = message.getSrvtime() != 0 ? message.getSrvtime() : message.getMsgtime();
        viewFragment.setTransferDetail(fromUid, toUid, transferBlob, transferTime);
        // The detail fragment opens in the chat activity's container rather than as a separate
        // screen.
        host.getListener().getChatActivityView().startInContainer(viewFragment, null, true, true);
    }

    @Override
    public int getContentLayoutId() {
        if (fromOthers) {
            // Incoming messages.
            return R.layout.chat_transfer_recv;
        } else {
            return R.layout.chat_transfer_send;
        }
    }

}
