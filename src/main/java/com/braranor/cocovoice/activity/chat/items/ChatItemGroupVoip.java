/*
 * Shows a group call message as one line of text in the shared event layout, made from a fixed
 * prefix and the message's room id. It cannot merge with neighbours and does not use the default
 * style.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class ChatItemGroupVoip extends BaseChatItem {

    /**
     * Cast from the constructor argument; a message of another type throws ClassCastException
     * there.
     */
    private GroupVoipChatMessage voipMessage;

    public ChatItemGroupVoip(ChatMessageModel info, ChatItemActions actions) {
        super(info, actions);
        voipMessage = (GroupVoipChatMessage) info;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        // Does not call super.drawItemView. A room id of 42 shows "roomid:42".
        TextView refView = (TextView) holder.get(R.id.time_split);
        refView.setText("roomid:" + voipMessage.getRoomId());
    }

    @Override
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
