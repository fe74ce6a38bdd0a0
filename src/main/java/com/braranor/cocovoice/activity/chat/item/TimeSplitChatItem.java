/*
 * Divider row that shows a date label between messages. The label is formatted once in the
 * constructor from the given time, createView caches the time_split view, and bindView writes the
 * stored text into it on each bind.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.listitem.WrapperListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

public final class TimeSplitChatItem extends WrapperListItem {
	private String text;

	public TimeSplitChatItem(long time) {
		text = CallUtil.formatMessageDate(time);
	}

	public String getText() {
		return text;
	}

	@Override
	public void bindView(ViewCache cache, int index, View convertView,
			ViewGroup parent) {
		TextView timeText = (TextView) cache.getView2(R.id.time_split);
		// The text is fixed at construction, so rebinding never reformats the date.
		timeText.setText(text);
	}

	@Override
	public View createView(Context context, ViewCache cache, int index,
			ViewGroup parent) {
		View view = super.createView(context, cache, index, parent);
		cache.setViewFor(view, R.id.time_split);
		return view;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_time_split;
	}

}
