/*
 * Renders a group event as a centered tip in the time_split view of list_item_group_event. The
 * text is built by GroupMessageUtil from the message type, its blob data and whether the host
 * reports a social group.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Centered system line for a group event. It has no content bubble and cannot merge.
 */
public class GroupEventItem2 extends ChatItemBase {
	public GroupEventItem2(ChatMessageModel message, ChatItemActions host) {
		super(message, host);
	}
	
	@Override
	protected boolean hasContentView() {
		return false;
	}
	
	/**
	 * Rebuilt on every bind rather than cached, so the text always follows the current message.
	 */
	private Spannable timeText;
	@Override
	public void bindView(ViewCache holder, int groupRank, View cView, ViewGroup parent) {
		// With no message the view is left exactly as the last bind set it.
		if(message == null)
			return;

		TextView timeView = (TextView)holder.getView2(R.id.time_split);
		
		// A null tip hides the view. Otherwise the text is set and the view shown, which also
		// undoes a hide left over on a reused row.
		timeText = EmojiManager.toEmojiSpannable(GroupMessageUtil.getGroupEventTip(message.getMsgtype(), message.getBlobdata(), host.getListener().isSocialGroup()), timeView);
		if (timeText == null) {
			timeView.setVisibility(View.GONE);
		} else {
			timeView.setText(timeText);
			timeView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_group_event;
	}
	
	@Override
	public boolean hasMergeAbility() {
		return false;
	}
	@Override
	public View createView(Context context, ViewCache holder, int groupRank, ViewGroup parent) {
		View cView = super.createView(context, holder, groupRank, parent);
		
		holder.setViewFor(cView, R.id.time_split);
		
		return cView;
	}

}
