/*
 * Chat row for a message that carries a shared contact card. The constructor parses the message's
 * contact JSON into a ContactCardModel once. creatItemView registers the card views in the holder,
 * drawItemView fills them, and a tap on the content opens the contact through ContactCardUtil.
 */
package com.braranor.cocovoice.activity.chat.items;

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
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

public class ChatItemContactcard extends BaseChatItem {
  private ContactCardModel contactCard;
  private ContactCardChatMessage contactMessage;
  private static final String TAG = "ChatItemContactcard";

  public ChatItemContactcard(ChatMessageModel msgInfo, ChatItemActions actions) {
    super(msgInfo, actions);
    // A message of another type or JSON that fails to parse is logged and leaves contactCard null,
    // which every later method checks for.
    try {
      contactMessage = (ContactCardChatMessage) msgInfo;
      if (contactMessage != null) {
        contactCard = JSONUtils
                .fromJson(contactMessage.getContactJson(), ContactCardModel.class);
      }
    } catch (Exception e) {
      AZusLog.e(TAG, e);
    }

  }

  @Override
  public void updateMenu(ICocoContextMenu menu) {
    menu.setHeaderTitle(R.string.baba_contact);
    // Reply is offered only while canReplyNow allows it; forward, delete and more options always
    // appear.
    if (canReplyNow()){
      menu.addItem(1, R.string.baba_common_reply);
    }
    menu.addItem(4, R.string.chat_forward);
    menu.addItem(2, R.string.Delete);
    menu.addItem(11, R.string.baba_menu_moreoption);
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView,
      ViewGroup parent) {
    // Tagging the content view with this item is what lets the shared message click and long-click
    // listeners find the row.
    holder.get(R.id.msgContent).setTag(this);
    ((TextView) holder.get(R.id.contactcard_name)).setText(contactCard == null ? "" : contactCard.getDisplayName());
    // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not shift when
    // the card is missing.
    holder.get(R.id.contactcard_Avatar).setVisibility(contactCard == null ? View.INVISIBLE : View.VISIBLE);
    if (contactCard != null) {
      ((ContactAvatarWidget)holder.get(R.id.contactcard_Avatar)).setContactCard(contactCard);
    }
    // With a null card the base drawing still runs for the row.
    super.drawItemView(holder, position, convertView, parent);
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position,
      ViewGroup parent) {
    View convertView = super.creatItemView(context, holder, position, parent);
    // Registers the card views so drawItemView can look them up through holder.get.
    holder.set(convertView, R.id.contactcard_Avatar);
    holder.set(convertView, R.id.contactcard_company);
    holder.set(convertView, R.id.contactcard_name);
    return convertView;
  }

  @Override
  public void doClickAction(Context context) {
    if (contactCard != null){
      ContactCardUtil.launchViewContact(context, contactCard);
    }
  }

  @Override
  public int getSubItemLayout() {
    // Picks one of four layouts: received or sent, each in a merged or a plain variant.
    if (isRevItem) {
      // 接收
      return isSubMergedUi() ? R.layout.chat_contactcard_grecv
              : R.layout.chat_contactcard_recv;
    } else {
      return isSubMergedUi() ? R.layout.chat_contactcard_gsend
              : R.layout.chat_contactcard_send;
    }
  }
}
