/*
 * Renders a decline-to-join notice in the time_split view of list_item_group_event, with the text
 * built by GroupMessageUtil from the ids on a GroupSysMessageRefuse.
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
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * System line telling that users declined to join. It has no bubble and cannot merge.
 */
public class GroupRefuseItem extends ChatItemBase {
	/**
	 * The model must be a GroupSysMessageRefuse, or the cast throws ClassCastException.
	 */
	public GroupRefuseItem(ChatMessageModel message, ChatItemActions host) {
		super(message, host);
		refuseMessage = (GroupSysMessageRefuse) message;
	}
	
	@Override
	protected boolean hasContentView() {
		return false;
	}
	
	private GroupSysMessageRefuse refuseMessage;
	private Spannable refuseText;
	@Override
	public void bindView(ViewCache holder, int groupRank, View cView, ViewGroup parent) {
		// With no refuse message the view is left unchanged.
		if(refuseMessage == null)
			return;

		TextView timeView = (TextView)holder.getView2(R.id.time_split);
		
		// The spannable is built on the first bind and reused after that, so later binds only set
		// the cached text.
		if (refuseText == null) {
			refuseText = EmojiManager.toEmojiSpannable(GroupMessageUtil.getDeclineJoinTip(refuseMessage.getIds()), timeView);
		}
		
		// Visibility is never changed here, so the view keeps whatever state the layout or an
		// earlier bind left.
		timeView.setText(refuseText);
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
