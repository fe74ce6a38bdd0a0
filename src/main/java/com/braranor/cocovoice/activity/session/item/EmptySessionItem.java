/*
 * Footer row of type TYPE_EMPTY that only inflates list_item_sessionempty and draws through the
 * base class. It carries no session model, so the comparator never compares it beyond its type.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class EmptySessionItem extends RecentBaseItemData{

	public EmptySessionItem() {
		// Type 0 would place it above chat rows (-2) in a sort, but the refresh thread appends it
		// after sorting.
		super(HighLightItemHelper.TYPE_EMPTY);
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_sessionempty;
	}
	
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		View view = super.creatItemView(context, holder, position, parent);
		return view;
	}
	
	@Override
	public void drawItemView(ListItemViewHolder holder, final int position, View convertView, ViewGroup parent) {		
		super.drawItemView(holder, position, convertView, parent);

	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
