/*
 * Shows a contact-card message as a chat row. The constructor parses the message's contact JSON
 * into a ContactCardModel once, bindView fills the name and avatar from it, and a tap on the
 * content opens that contact. createView registers the card's views in the ViewCache so bindView
 * can fetch them by id on each rebind. The layout depends on the sender side and on the sub-merged
 * state.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardUtil;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ContactCardChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

public class ContactCardItem extends ChatItemBase {
    private ContactCardChatMessage contactMessage;
    private ContactCardModel contactCard;

    public ContactCardItem(ChatMessageModel message, ChatItemActions chatActions) {
        super(message, chatActions);
        // A failed cast or parse is logged and contactCard stays null. The row then shows no card
        // and ignores taps.
        try {
            this.contactMessage = (ContactCardChatMessage) message;
            if (contactMessage != null) {
                contactCard = JSONUtils.fromJson(contactMessage.getContactJson(), ContactCardModel.class);
            }
        } catch (Exception e) {
            AZusLog.e("ChatItemContactcard", e);
        }
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        // The ids added here are the ones MenuItemHandler switches on: 1 reply, 5 forward, 3
        // recall, 2 delete and 12 more options. Reply and recall appear only when the base class
        // allows them.
        actionSheet.setTitle(R.string.baba_contact);
        if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
        actionSheet.addItem(5, R.string.chat_forward);
        if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache cache, int position, View convertView,
            ViewGroup parent) {
        View layoutMsg = cache.getView2(R.id.msgContent);
        // Tagging the content view lets the shared ChatItemActions listeners find this item from
        // the tapped view.
        layoutMsg.setTag(this);

        // With no card, the name is cleared and the avatar hidden, and the base binding still runs
        // for the row.
        TextView contactcard_name = (TextView) cache.getView2(R.id.contactcard_name);
        contactcard_name.setText(contactCard == null ? "" : contactCard.getDisplayName());

        ContactAvatarWidget contactcard_Avatar = (ContactAvatarWidget) cache.getView2(R.id.contactcard_Avatar);

        contactcard_Avatar.setVisibility(contactCard == null ? View.INVISIBLE : View.VISIBLE);
        if (contactCard != null) contactcard_Avatar.setContactCard(contactCard);


        super.bindView(cache, position, convertView, parent);
    }

    @Override
    public View createView(Context context, ViewCache viewHolder, int index, ViewGroup parent) {
        // The base class inflates the row first. The card views are then registered so that
        // bindView's getView2 calls find them.
        View contentView = super.createView(context, viewHolder, index, parent);

        viewHolder.setViewFor(contentView, R.id.contactcard_Avatar);
        viewHolder.setViewFor(contentView, R.id.contactcard_company);
        viewHolder.setViewFor(contentView, R.id.contactcard_name);

        return contentView;
    }

    @Override
    public void onContentClick(Context context) {
        if (contactCard != null) {
            // When parsing failed in the constructor, contactCard is null and the tap opens
            // nothing.
            ContactCardUtil.launchViewContact(context, contactCard);
        }
    }

    @Override
    public int getContentLayoutId() {
        // Both sides have a separate layout for the merged state.
        if (fromOthers) {
            if (isSubMergedUi()) {
                return R.layout.chat_contactcard_grecv;
            }
            return R.layout.chat_contactcard_recv;
        } else {
            if (isSubMergedUi()) {
                return R.layout.chat_contactcard_gsend;
            }
            return R.layout.chat_contactcard_send;
        }
    }

}
