/*
 * Row shown as a system line at the start of a one-to-one chat, reusing the group event layout's
 * time_split text view. Its text is SessionHelper's add-friend message for the peer's uid. That
 * text is turned into emoji spans on the first draw and cached in messageSpannable, so later
 * redraws reuse it.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.dao.model.chatmessage.ChatFirstP2PSysMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ChatItemFirstSys extends BaseChatItem {
  private Spannable messageSpannable;

  public ChatItemFirstSys(ChatMessageModel msgInfo, ChatItemActions actions) {
    super(msgInfo, actions);
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    // With no message nothing is set on the view, and the base drawing is not called in either
    // case.
    if (m_msgInfo != null) {


      TextView textView =  (TextView) holder.get(R.id.time_split);

      // Built on the first draw only; the cast requires the message to be a
      // ChatFirstP2PSysMessage.
      if (messageSpannable == null) {


        String addFriendMsg = SessionHelper.getAddFriendMsg(((ChatFirstP2PSysMessage) m_msgInfo).getUid(), false);
        messageSpannable = EmojiFactory.getSpannable(addFriendMsg);
      }



      textView.setText(messageSpannable);
    }

  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    View convertView = super.creatItemView(context, holder, position, parent);
    holder.set(convertView, R.id.time_split);
    return convertView;
  }

  /**
   * Opts out of the default style, which goes with this row drawing only its text line.
   */
  @Override protected boolean isDefaultStyle() {
    return false;
  }

  @Override
  public int getSubItemLayout() {
    return R.layout.list_item_group_event;
  }
}
