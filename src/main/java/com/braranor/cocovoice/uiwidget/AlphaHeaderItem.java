/*
 * Models a list header row that shows a text label, cannot be selected and matches no search
 * query, and its key doubles as its id. createView stores the label view in the cache and bindView
 * reads it back from there, so the cache passed to bindView must be the one createView filled.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;

class AlphaHeaderItem extends BaseListItem {

	private String headerKey;
	private String headerText;

	public AlphaHeaderItem(String alpha, String text) {
		this.headerKey = alpha;
		this.headerText = text;
	}

	@Override
	public String getKey() {
		return headerKey;
	}

	@Override
	public String getId() {
		return getKey();
	}

	@Override
	public String getName() {
		return headerText;
	}
	
	/**
	 * Returns false for every query, empty or null included.
	 */
	@Override
	public boolean matchesQuery(String query) {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.listview_item_head;
	}

	@Override
	public void bindView(ViewCache cache, int position, View view, ViewGroup parent) {
		TextView nameView = (TextView) cache.getView2(R.id.listview_with_index_item_alpha);
		nameView.setText(headerText);
	}

	@Override
	public View createView(Context context, ViewCache cache, int position, ViewGroup parent) {
		View v = super.createView(context, cache, position, parent);
		cache.setViewFor(v, R.id.listview_with_index_item_alpha);
		return v;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
