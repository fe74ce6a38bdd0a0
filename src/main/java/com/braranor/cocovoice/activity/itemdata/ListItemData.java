/*
 * Defines what one list row must provide to an adapter. That includes its layout, building and
 * filling its view, index and sort keys for grouping and filtering, click handling, and display
 * flags. BaseListItemData implements most of it with defaults.
 */
package com.braranor.cocovoice.activity.itemdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public interface ListItemData{
	
	public boolean filter(String keyWord);
	
	public int getItemLayout();
	
	public String getIndex();
	
	public String getIndexDisplay();
	
	public String getSortKey();
	
	public boolean needShowIndex();
	
	public View getView(Context context, int position, View convertView, ViewGroup parent);
	
	/**
	 * In BaseListItemData, creatItemView runs only when no recycled view is given, while
	 * drawItemView runs on every getView.
	 */
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent);
	
	public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent);
	
	public void onItemClick(Context context);
	
	public boolean onItemLongClick(Context context);
	
	/**
	 * Clears the cached view holder.
	 */
	public void reset();	

	public boolean isBottomLineGone();
	
	public void setBottomLineGone(boolean flag);
	
	public void setEditable(boolean flag);
	
	public SnsModel getSnsModel();
	
}
