/*
 * Shows a recalled-message notice as a single line in the group-event layout. The text comes from
 * the message's RevertBlob through ChatMessageUtil.getRecallText and is set once, when the view is
 * created. The item neither merges with neighbours nor has a content bubble.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RevertChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class RevertItem extends ChatItemBase {
	private RevertBlob revertBlob;
	public RevertItem(ChatMessageModel message, ChatItemActions model) {
		super(message, model);
		// Throws ClassCastException unless the message is a RevertChatMessage; the blob is read
		// once and kept.
		revertBlob = ((RevertChatMessage)message).getBlobObj();
	}
	
	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_group_event;	
	}
	
	@Override
	public View createView(Context context, ViewCache holder, int index, ViewGroup parent) {
		View v = super.createView(context, holder, index, parent);
		holder.setViewFor(v, R.id.time_split);
		TextView tv = (TextView) holder.getView2(R.id.time_split);
		// Text is set in createView, not on bind.
		tv.setText(ChatMessageUtil.getRecallText(revertBlob));
		return v;
	}

	@Override
	public boolean hasMergeAbility() {
		return false;
	}

	@Override
	protected boolean hasContentView() {
		return false;
	}

}
