/*
 * Shows a shared sticker set as a chat row with the set title, a fixed description and the cover
 * image looked up by set ID. Tapping opens the sticker set detail screen, and the context menu
 * adds a download entry when StickerHelper allows it for this set. The layout depends on message
 * direction and on whether the merged sub-UI is active.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ChatItemShareSticker extends BaseChatItem {
    private ShareStickerBlob stickerBlob;
    private ShareStickerChatMessage stickerMsg;

    public ChatItemShareSticker(ChatMessageModel msgInfo, ChatItemActions actions) {
        super(msgInfo, actions);
        // Throws ClassCastException if the message is not a ShareStickerChatMessage; the blob is
        // read once here and reused by every draw.
        stickerMsg = (ShareStickerChatMessage) msgInfo;
        stickerBlob = stickerMsg.getBlobObj();
    }

    @Override
    public void updateMenu(ICocoContextMenu menu) {
        menu.setHeaderTitle(R.string.chats_descriptor_sticker);
        if(canReplyNow()){
            menu.addItem(1, R.string.baba_common_reply);
        }
        menu.addItem(4, R.string.chat_forward);
        // Download (id 8) is offered only when StickerHelper reports it should be shown for this
        // set ID.
        if (StickerHelper.showDownloadMenuInChat(stickerBlob.setID)) {
            menu.addItem(8, R.string.sticker_download_button);
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {
        View msgContent = viewHolder.get(R.id.msgContent);
        // The tag lets shared click handlers on the content view find this item.
        msgContent.setTag(this);

        TextView stickertitle = (TextView) viewHolder.get(R.id.stickerset_title);
        TextView stickerdes = (TextView) viewHolder.get(R.id.stickerset_des);

        EmojiFactory.setText(stickertitle, stickerBlob.stickerTitle);
        EmojiFactory.setText(stickerdes, HelperFunc.getString(R.string.chats_sticker_share_desc));
        ImageViewEx imageView = ((ImageViewEx) viewHolder.get(R.id.stickerset_Avatar));
        // The cover image is looked up by set ID on each draw rather than stored in the message.
        imageView.loadImage(StickerHelper.getCoverUrl(stickerBlob.setID));

        super.drawItemView(viewHolder, position, view, parent);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
        View convertView = super.creatItemView(context, viewHolder, position, parent);
        viewHolder.set(convertView, R.id.stickerset_Avatar);
        viewHolder.set(convertView, R.id.stickerset_title);
        viewHolder.set(convertView, R.id.stickerset_des);
        return convertView;
    }

    @Override
    public void doClickAction(Context context) {
        StickerHelper.startStickerDetailActivity(context, stickerBlob.setID, false);
    }

    @Override
    public int getSubItemLayout() {
        // Unlike the picture item, sent stickers also switch to a grouped layout when the merged
        // sub-UI is active.
        return isRecvMessage() ? (isSubMergedUi() ? R.layout.chat_stickerset_grecv : R.layout.chat_stickerset_recv)
                : (isSubMergedUi() ? R.layout.chat_stickerset_gsend : R.layout.chat_stickerset_send);
    }

}
