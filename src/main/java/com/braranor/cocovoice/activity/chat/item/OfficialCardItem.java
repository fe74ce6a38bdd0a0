/*
 * Displays a shared official-account card: the name with a verified badge, the description and the
 * avatar, and reacts to taps by follow state. The constructor parses the card JSON into
 * OfficialCard and loads the badge drawable. bindView fills the views only when that parse
 * succeeded. onContentClick checks the region setting, then the network, then the follow state
 * before fetching the profile or opening the account chat.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.obrilia.android.util.NetworkUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.contactcard.model.OfficialCard;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.OfficialCardChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class OfficialCardItem extends ChatItemBase {

    private OfficialCardChatMessage officialMessage;
    /**
     * Stays null if the message is null or any step in the constructor throws.
     */
    private OfficialCard officialCard;
    private Drawable verifiedIcon;

    public OfficialCardItem(ChatMessageModel message, ChatItemActions model) {
        super(message, model);

        // Any exception from the cast, the JSON parse or the resource lookup is logged, and the
        // fields not yet assigned stay null.
        try {
            officialMessage = (OfficialCardChatMessage) message;

            if (officialMessage != null) {
                officialCard = JSONUtils.fromJson(officialMessage.getContactJson(), OfficialCard.class);
            }

            verifiedIcon = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.ic_verified_account);
        } catch (Exception e) {
            AZusLog.e("ChatItemOfficialcard", e);
        }

    }

    @Override
    public void createMenu(ActionSheet menu) {
        // Forward is offered on every card, without a canForward check.
        menu.setTitle(R.string.baba_contact);
        if (canReply()) {
            menu.addItem(1, R.string.baba_common_reply);
        }
        menu.addItem(5, R.string.chat_forward);
        if (canRecall()) {
            menu.addItem(3, R.string.baba_common_recall);
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache holder, int headerViewsCount, View convertView, ViewGroup parent) {
        View v_msg = holder.getView2(R.id.msgContent);
        // Tag links the content view to this item.
        v_msg.setTag(this);
        // With no parsed card, the name, description and avatar are not bound; only super.bindView
        // runs.
        if (officialCard == null) {
            super.bindView(holder, headerViewsCount, convertView, parent);
            return;
        }
        TextView tv_name = (TextView) holder.getView2(R.id.contactcard_name);
        // Badge and name text are applied only for a non-empty name. setCompoundDrawables uses the
        // drawable's bounds as given, so the bounds are set to its minimum size first. The badge
        // sits 4dp from the text.
        if (!TextUtils.isEmpty(officialCard.officialName)) {
            EmojiManager.setEmojiText(tv_name, officialCard.officialName);
            verifiedIcon.setBounds(0, 0, verifiedIcon.getMinimumWidth(), verifiedIcon.getMinimumHeight());
            tv_name.setCompoundDrawables(null, null, verifiedIcon, null);
            tv_name.setCompoundDrawablePadding((int) AppUtils.dpToPx(4f));
        }

        TextView tv_company = (TextView) holder.getView2(R.id.contactcard_company);
        // Description text is set only when non-empty.
        if (!TextUtils.isEmpty(officialCard.officialDescr)) {
            EmojiManager.setEmojiText(tv_company, officialCard.officialDescr);
        }

        ContactAvatarWidget avatar = (ContactAvatarWidget) holder.getView2(R.id.contactcard_Avatar);
        avatar.setOfficialCard(officialCard);

        super.bindView(holder, headerViewsCount, convertView, parent);
    }

    @Override
    public View createView(Context context, ViewCache holder, int index, ViewGroup parent) {
        View v = super.createView(context, holder, index, parent);
        holder.setViewFor(v, R.id.contactcard_Avatar);
        holder.setViewFor(v, R.id.contactcard_company);
        holder.setViewFor(v, R.id.contactcard_name);
        return v;
    }

    @Override
    public void onContentClick(Context context) {
        // Region check comes before the network check, so unsupported regions never reach the
        // network test or the profile request.
        if (!SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
            ((CocoBaseActivity) context).showShortToast(R.string.baba_activate_nosupportitle);
            return;
        }

        if (officialCard != null) {

            if (!NetworkUtils.isNetworkAvailable(context)) {
                ((CocoBaseActivity) context).showShortToastMessage(context.getString(R.string.network_error));
                return;
            }

            // Each state leads to one action: -1 requests the profile with argument 1, 0 shows the
            // region toast and requests it with -1, and 1 opens the account chat. Any other value
            // does nothing.
            int followState = OfficialAccountService.getFollowState(officialCard.officialUid);

            if (followState == -1) {
                // Acquire reference data
                OfficialAccountService.getInstance().acquireOfficialProfile(officialCard.officialUid, 1);

            } else if (followState == 0) {
                // Show prompt
                ((CocoBaseActivity) context).showShortToast(R.string.baba_pubacc_regioninvalid);

                OfficialAccountService.getInstance().acquireOfficialProfile(officialCard.officialUid, -1);

            } else if (followState == 1) {
                // Go to official account chat
                CallUtil.openPublicAccountMsg(context, officialCard.officialUid, officialMessage);
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        // fromOthers selects the recv layouts and the other case selects the send layouts. The
        // g-prefixed variant is used while the item is merged.
        if (fromOthers) {
            return isSubMergedUi() ? R.layout.chat_contactcard_grecv : R.layout.chat_contactcard_recv;
        } else {
            return isSubMergedUi() ? R.layout.chat_contactcard_gsend : R.layout.chat_contactcard_send;
        }
    }
}
