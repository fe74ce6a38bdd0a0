/*
 * A list row that asks the chat control to load earlier messages as soon as its view is created;
 * drawing it does nothing.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.control.IChatControl;
import com.braranor.cocovoice.activity.itemdata.CacheBaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class ChatItemLoadMore extends CacheBaseListItemData {

	private IChatControl chatControl;

	public ChatItemLoadMore(IChatControl chatControl) {
		this.chatControl = chatControl;
	}

	public void drawItemView(ListItemViewHolder holder, int position,
			View convertView, ViewGroup parent) {
	}

	/**
	 * The request fires when the view is created, not when it is redrawn; a null control skips it.
	 */
	public View creatItemView(Context context, ListItemViewHolder holder,
			int position, ViewGroup parent) {
		View v = super.creatItemView(context, holder, position, parent);
		//请求更多
		if(chatControl != null){
			chatControl.doLoadPreMore();
		}
		return v;
	}

	public int getSubItemLayout() {
		return R.layout.list_item_chat_more;
	}

}
