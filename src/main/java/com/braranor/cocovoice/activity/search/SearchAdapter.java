/*
 * Feeds search results to a list view. Each ListItemData builds its own row view. The layout ids
 * passed to the constructor are numbered as view types in the iteration order of a set, so
 * duplicate ids count once. setData replaces the whole list and triggers a refresh.
 */
package com.braranor.cocovoice.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchAdapter extends BaseAdapter {
	private static final String logTag = SearchAdapter.class.getSimpleName();

	private final List<ListItemData> items = new ArrayList<ListItemData>();
	private final Set<Integer> layoutTypes = new HashSet<Integer>();
	private Context context;

	public SearchAdapter(int[] layouts, 
			Context context,
			List<ListItemData> itemDatas) {
		layoutTypes.clear();
		if(layouts!=null) {
			for(int layoutType:layouts)
				layoutTypes.add(layoutType);
		}
		setData(context, itemDatas);
	}
	/**
	 * Synchronized and copies the given list. A null list leaves the adapter empty. The stored
	 * context is what each item uses to build its view.
	 */
	public synchronized void setData(Context context,
			List<ListItemData> itemDatas) {
		this.context = context;
		this.items.clear();
		if(itemDatas!=null) {
			this.items.addAll(itemDatas);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Gives at least 1, so the count stays valid when no layout ids were given.
		return layoutTypes.size() >=1? layoutTypes.size() : 1;
	}
	@Override
	public int getItemViewType(int position) {
		// The view type is the index of the item's layout in the set's iteration order. For
		// example, if the set iterates A then B, an item with layout B gets type 1.
		int itemLayout = items.get(position).getItemLayout();
		int positinLayouyType = 0;
		for(int layoutType : layoutTypes) {
			if(layoutType == itemLayout)
				return positinLayouyType;
			positinLayouyType++;
		}
		// unknown layouts fall back to the first view type
		return 0;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item across setData calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ListItemData itemData = items.get(position);
		// A null item returns the recycled view unchanged.
		return itemData != null ? itemData.getView(context, position, convertView, parent) : convertView;
	}

}
