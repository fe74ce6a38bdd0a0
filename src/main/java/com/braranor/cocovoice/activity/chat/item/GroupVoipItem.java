/*
 * Shows a group call row as the text "roomid:" followed by the room id, in the time_split view of
 * the shared group event layout.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;

/**
 * Event-style row that shows the group call's room id as plain text. It has no bubble and cannot
 * merge.
 */
public class GroupVoipItem extends ChatItemBase {

	/**
	 * The model must be a GroupVoipChatMessage, or the cast throws ClassCastException.
	 */
	public GroupVoipItem(ChatMessageModel model, ChatItemActions host) {
		super(model, host);
		voipMessage = (GroupVoipChatMessage) model;
	}
	
	private GroupVoipChatMessage voipMessage;
	
	
	@Override
	public void bindView(ViewCache holder, int groupRank,  View cView, ViewGroup parent) {
		// The text is set on each bind and the superclass bindView is not called, so only this
		// label is updated.
		TextView timeView = (TextView)holder.getView2(R.id.time_split);
		timeView.setText("roomid:" + voipMessage.getRoomId());
	}
	
	@Override
	protected boolean hasContentView() {
		return false;
	}
	
	
	@Override
	public boolean hasMergeAbility() {
		return false;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_group_event;
	}
	
	@Override
	public View createView(Context context, ViewCache holder, int groupRank, ViewGroup parent) {
		View cView = super.createView(context, holder, groupRank, parent);
		
		// time_split is registered in the holder here so that bindView can fetch it with getView2.
		holder.setViewFor(cView, R.id.time_split);
		
		return cView;
	}

}
