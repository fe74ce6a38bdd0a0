/*
 * Shows a group event message as one line of text in the shared event layout. On each draw the tip
 * is built by GroupMessageUtil from the message type and blob data, passed through EmojiFactory,
 * and the text view is hidden when the result is null. The row cannot merge with neighbours and
 * does not use the default style.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

/**
 * 群事件
 */
public class ChatItemGroupSys extends BaseChatItem {

    /**
     * Rebuilt on every draw, not cached.
     */
    private Spannable tipText;

    public ChatItemGroupSys(ChatMessageModel info, ChatItemActions actions) {
        super(info, actions);
    }

    /**
     * Does not call super.drawItemView, so only the tip text is set; with a null message the view
     * is left untouched.
     */
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        if (m_msgInfo != null) {
            TextView msgView = (TextView) holder.get(R.id.time_split);
            tipText = EmojiFactory.getSpannable(GroupMessageUtil.getGroupEventTip(m_msgInfo.getMsgtype(), m_msgInfo.getBlobdata(), false), msgView);
            if (tipText == null) {
                msgView.setVisibility(View.GONE);
            } else {
                msgView.setText(tipText);
                msgView.setVisibility(View.VISIBLE);
            }
        }
    }


    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.time_split);
        return view;
    }

    @Override
    public boolean hasMergeAbility() {
        return false;
    }


    @Override
    protected boolean isDefaultStyle() {
        return false;
    }

    @Override
    public int getSubItemLayout() {
        return R.layout.list_item_group_event;
    }
}
