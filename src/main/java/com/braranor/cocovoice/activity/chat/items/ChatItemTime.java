/*
 * Date separator row in the chat list. The constructor formats the timestamp once with
 * ChatUtil.getChatDateString. creatItemView registers the time_split view so that drawItemView can
 * write the cached string into it on each bind.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.itemdata.CacheBaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public final class ChatItemTime extends CacheBaseListItemData {
	
	private String dataString;
	
	public ChatItemTime(long ts) {
		dataString = ChatUtil.getChatDateString(ts);
	}
	
	public String getDataString() {
		return dataString;
	}

	
	/**
	 * Depends on creatItemView having registered time_split in the holder; the text is not
	 * reformatted on redraw.
	 */
	@Override
	public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
		((TextView)holder.get(R.id.time_split)).setText(dataString);
	}
	
	@Override
	public View creatItemView(Context context,ListItemViewHolder holder, int position, ViewGroup parent) {

		View v = super.creatItemView(context,holder, position, parent);
		holder.set(v, R.id.time_split);

		return v;
	}

	@Override
	public int getSubItemLayout() {
		return R.layout.list_item_time_split;
	}
}
