/*
 * Renders a chat message that carries a shared official account card: a name with a verified
 * badge, a description and an avatar. The constructor casts the message and parses its contact
 * JSON into an OfficialCard. If anything throws, it logs the error and leaves the fields unset,
 * and both drawItemView and doClickAction then treat the card as absent. A tap checks feature
 * support, the card and the network, in that order, then asks PublicAccountServiceImpl for the
 * account's status to choose between fetching the profile and opening the account's info screen.
 */
package com.braranor.cocovoice.activity.chat.items;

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
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.OfficialCardChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ChatItemOfficialcard extends BaseChatItem {

    /**
     * Loaded once for each item from the application resources and reused on every draw.
     */
    private Drawable verifiedIcon;


    private OfficialCardChatMessage officialCardMessage;
    private OfficialCard officialCard;
    public ChatItemOfficialcard(ChatMessageModel aMessage,ChatItemActions action) {
        super(aMessage,action);
    	// Any exception here, whether a failed cast, bad JSON or a missing resource, is logged,
    	// and officialCard stays null.
    	try {
            officialCardMessage = (OfficialCardChatMessage)aMessage;
            if (officialCardMessage != null) {
                officialCard = (OfficialCard) JSONUtils.fromJson(officialCardMessage.getContactJson(), OfficialCard.class);
            }
            verifiedIcon = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.ic_verified_account);

        } catch (Exception e) {
            AZusLog.e("ChatItemOfficialcard", e);
        }
    }

    @Override
    public void updateMenu(ICocoContextMenu aMenu) {
        aMenu.setHeaderTitle(R.string.baba_contact);
        // The reply entry appears only while canReplyNow() is true; forward, delete and more
        // options are always added.
        if (canReplyNow()) {
            aMenu.addItem(1, R.string.baba_common_reply);
        }
        aMenu.addItem(4, R.string.chat_forward);
        aMenu.addItem(2, R.string.Delete);
        aMenu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    public void drawItemView(final ListItemViewHolder aHolder, int aPosition, View aView, ViewGroup aRootView) {
        // The content view is tagged with this item before the null check, so both drawing paths
        // set it.
        aHolder.get(R.id.msgContent).setTag(this);
        if(officialCard == null) {
            super.drawItemView(aHolder, aPosition, aView, aRootView);
        	return;
        }
        TextView uiName = (TextView) aHolder.get(R.id.contactcard_name);
        // An empty name leaves the name view untouched, and it gets no badge.
        if (!TextUtils.isEmpty(officialCard.officialName)) {
            EmojiFactory.setText(uiName,officialCard.officialName);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its minimum size; without them the badge would not get a size.
            verifiedIcon.setBounds(0, 0, (int) verifiedIcon.getMinimumWidth(), (int) verifiedIcon.getMinimumHeight());
			uiName.setCompoundDrawables(null, null, verifiedIcon, null);
            // The 4 dp gap is converted to pixels before it is applied.
            uiName.setCompoundDrawablePadding((int) HelperFunc.dip2px(4));
        }

        TextView uiCompany = (TextView) aHolder.get(R.id.contactcard_company);
        // An empty description leaves the company view untouched.
        if (!TextUtils.isEmpty(officialCard.officialDescr)) {
            EmojiFactory.setText(uiCompany,officialCard.officialDescr);
        }
        ContactAvatarWidget mContactHeader = (ContactAvatarWidget) aHolder.get(R.id.contactcard_Avatar);
        mContactHeader.setOfficialCard(officialCard);
        // When the card failed to parse, the branch above runs the base drawing itself.
        super.drawItemView(aHolder, aPosition, aView, aRootView);
    }

    @Override
    public View creatItemView(final Context aContext, ListItemViewHolder aHolder, int aPosition, ViewGroup aViewGroup) {
        View rootView = super.creatItemView(aContext, aHolder, aPosition, aViewGroup);
        // These registrations let drawItemView fetch the views through aHolder.get.
        aHolder.set(rootView, R.id.contactcard_Avatar);
        aHolder.set(rootView, R.id.contactcard_company);
        aHolder.set(rootView, R.id.contactcard_name);

        return rootView;
    }

    @Override
    public void doClickAction(Context aContext) {
        // Checks run in order: feature support first, then a parsed card, then network. Each
        // failure returns early, and only the first and third show a toast.
        if(!SomaConfigMgr.getInstance().supportPublicAccount()){
            ((CocoBaseActivity) aContext).showShortToast(R.string.baba_activate_nosupportitle);
            return ;
        }
        if(officialCard == null)
        	return;
		if(!NetworkUtils.isNetworkAvailable(aContext)){
			((CocoBaseActivity) aContext).showShortToastMessage(aContext.getString(R.string.network_error));
	        return ;
		}
        // Status -1 requests the profile with 1, status 0 shows a region toast and requests it
        // with -1, and status 1 opens the info screen; any other value does nothing.
        int status = PublicAccountServiceImpl.isPublicAccountSupport(officialCard.officialUid);
        if (status == -1){
            PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(officialCard.officialUid,1);
        } else if(status == 0) {
            ((CocoBaseActivity) aContext).showShortToast(R.string.baba_pubacc_regioninvalid);
            PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(officialCard.officialUid,-1);
        } else if(status == 1){
            ChatUtil.startPublicAccountInfoActivity(aContext,officialCard.officialUid,officialCardMessage);
        }
    }

    @Override
    public int getSubItemLayout() {
        // Four layouts are chosen by direction (received or sent) and by whether the merged
        // sub-item UI is in use.
        if (isRevItem) {
            return isSubMergedUi() ? R.layout.chat_contactcard_grecv : R.layout.chat_contactcard_recv;
        }
        return isSubMergedUi() ? R.layout.chat_contactcard_gsend : R.layout.chat_contactcard_send;
    }

}
