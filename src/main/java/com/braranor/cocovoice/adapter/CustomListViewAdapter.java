/*
 * Binds a list of ListItemData objects to an AbsListView and hands row creation, clicks and long
 * clicks to the items themselves. Construction stores the view and the layout ids, optionally
 * copies initial data, and then installs the adapter and click listeners. reset undoes this
 * binding and resets each item. View types come from matching each item's layout against the
 * layout id set.
 */
package com.braranor.cocovoice.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CustomListViewAdapter extends BaseAdapter {
	private AbsListView listView;
	protected final List<ListItemData> m_data = new LinkedList<ListItemData>();
	/**
	 * The view type index is an id's position in this set's iteration. The set is filled only by
	 * initListView, so the order stays fixed while the adapter is bound. Duplicate ids collapse
	 * into one entry.
	 */
	private final Set<Integer> layoutIds = new HashSet<Integer>();

	public CustomListViewAdapter(AbsListView listview, int[] layoutIds) {
		initListView(listview, layoutIds);
		bindListView();
	}

	public CustomListViewAdapter(AbsListView listview, int[] layoutIds, List<ListItemData> listData) {
		initListView(listview, layoutIds);
		setData(listData);
		bindListView();
	}

	private void initListView(AbsListView listView, int[] layoutIds) {
		this.listView = listView;
		this.layoutIds.clear();
		if (layoutIds != null) {
			for (int layoutId : layoutIds) {
				this.layoutIds.add(layoutId);
			}
		}
	}
	
	/**
	 * Header rows share the list's position numbers, so clicks subtract them. Example: with 2
	 * headers, a tap at position 3 maps to data index 1.
	 */
	private int getHeaderCount() {
		int headerCount = 0;
		if (listView instanceof ListView) {
			headerCount = ((ListView)listView).getHeaderViewsCount();
		}
		return headerCount;
	}

	private void clearData() {
		for (ListItemData data : m_data) {
			if (data != null) {
				data.reset();
			}
		}
		m_data.clear();
	}

	/**
	 * After reset, listView is null, so a later setData notifies no view until a new adapter is
	 * bound.
	 */
	public void reset() {
		clearData();
		if (listView != null) {
			listView.setAdapter(null);
			listView.setOnTouchListener(null);
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
			listView.setOnScrollListener(null);
			listView.setOnCreateContextMenuListener(null);
			listView = null;
		}
	}
	
	private void bindListView() {
		if (listView != null) {
			listView.setAdapter(this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int dataPosition = position - getHeaderCount();
					// Negative values are header rows and values at or above size are footers;
					// both are ignored.
					if (dataPosition >= 0 && dataPosition < m_data.size()) {
						ListItemData item = m_data.get(dataPosition);
						if (item != null) {
							item.onItemClick(view.getContext());
						}
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                	boolean handled = false;
                	int dataPosition = position - getHeaderCount();
                    if (dataPosition >= 0 && dataPosition < m_data.size()) {
                        ListItemData item = m_data.get(dataPosition);
                        if (item != null) {
                            handled = item.onItemLongClick(view.getContext());
                        }
                    }
                    // Returning false when no item handled the long click leaves the event
                    // unconsumed, so the list's default long-press handling can run.
                    return handled;
                }
            });
		}
	}

	public synchronized List<ListItemData> getData() {
		return m_data;
	}

	/**
	 * The contents are copied into the existing list instead of replacing it, so a reference
	 * returned by getData stays current. A null argument clears the list.
	 */
	public synchronized void setData(List<ListItemData> listData) {
		m_data.clear();
		if (listData != null) {
			m_data.addAll(listData);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// An empty id set still reports 1, because the framework needs at least one view type.
		return layoutIds.size() >= 1 ? layoutIds.size() : 1;
	}

	@Override
	public int getItemViewType(int i) {
		// A null item, or a layout not found in the set, falls back to view type 0. Example: with
		// a single id, every item is type 0.
		ListItemData item = m_data.get(i);
		if (item == null) {
			return 0;
		}
		int id = item.getItemLayout();
		int viewType = 0;
		for (Integer layId : layoutIds) {
			if (layId == id) {
				return viewType;
			} else {
				viewType++;
			}
		}
		return 0;
	}

	public int getCount() {
		return m_data.size();
	}

	public Object getItem(int i) {
		return m_data.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup viewgroup) {
		ListItemData item = m_data.get(i);
		if (item != null) {
			// The item inflates or reuses the row; convertView may be a recycled row of the same
			// view type.
			convertView = item.getView(listView.getContext(), i, convertView, viewgroup);
		}

		return convertView;
	}
}
