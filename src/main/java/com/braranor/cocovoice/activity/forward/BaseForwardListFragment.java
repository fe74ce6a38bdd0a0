/*
 * Shows a list of items supplied by a subclass's loadItems, with a search box placed as the first
 * row of the list that narrows the rows as the user types. The search box's text watcher calls
 * filterItems on every edit. filterItems keeps a full snapshot in allItems while a search is
 * active and puts it back through clearFilter once the box is empty.
 */
package com.braranor.cocovoice.activity.forward;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseForwardListFragment extends BaseFragment2 {
	private ListView listView;
	private MultiTypeListAdapter adapter;
	private LinearLayout searchContainer;
	private EditText searchBox;
	private ArrayList<ListItem> allItems;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_listview_frag, null);
		listView = (ListView) rootView.findViewById(R.id.groups_listview);
		emptyView = rootView.findViewById(R.id.text_em);

		// The search header is added before setupAdapter runs, so it is already on the list view
		// when the adapter is built around that list.
		initSearchHeader();
		setupAdapter();

		return rootView;
	}

	private void initSearchHeader() {

		searchContainer = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.listview_search_contact, null);

		searchBox = (EditText) searchContainer.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(searchWatcher);
		listView.addHeaderView(searchContainer);
		// Returning false lets the list still scroll and handle the touch; the ACTION_DOWN check
		// only drops focus from the search box and hides the keyboard.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CocoBaseActivity.clearFocusAndHideIME(searchBox);
				}
				return false;
			}
		});

	}

	/**
	 * On the first non-empty query the adapter's current rows are copied into allItems, and every
	 * later keystroke filters that copy rather than the last result. For example, after typing
	 * "ab" and deleting back to "a", rows hidden by "ab" come back. The empty view is shown only
	 * when nothing matches.
	 */
	private void filterItems(String query) {
		if (this.adapter == null) {
			return;
		}
		if (TextUtils.isEmpty(query)) {
			clearFilter();
			return;
		}

		if (this.allItems == null) {
			this.allItems = new ArrayList<ListItem>();
			this.allItems.addAll(this.adapter.getItems());
		}
		ArrayList<ListItem> filtered = new ArrayList<ListItem>();
		for (ListItem item : this.allItems) {
			if (item.matchesQuery(query)) {
				filtered.add(item);
			}
		}
		this.adapter.setItems(filtered);
		emptyView.setVisibility(filtered.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 清除搜索过滤
	 */
	private void clearFilter() {
		// Without a snapshot there was no active filter, so the adapter keeps its rows.
		if (adapter != null && allItems != null) {
			this.adapter.setItems(allItems);
		}
		emptyView.setVisibility(View.GONE);
		// Dropping the snapshot makes the next search copy the adapter's rows again.
		allItems = null;
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			BaseForwardListFragment.this.filterItems(s.toString());
		}
	};

	/**
	 * A null from loadItems becomes an empty list, so the adapter always gets a list. An existing
	 * adapter only has its rows swapped.
	 */
	private void setupAdapter() {
		List<ListItem> pendingItems = loadItems();
		if (pendingItems == null) {
			pendingItems = new ArrayList<ListItem>();
		}
		if (adapter == null) {
			int itemTypes[] = { R.layout.list_item_groups,
					R.layout.listview_search, R.layout.list_item_groups_footer };
			adapter = new MultiTypeListAdapter(listView, itemTypes,
					pendingItems);

		} else {
			adapter.setItems(pendingItems);
		}
	}

	/**
	 * May return null, which setupAdapter treats as no items.
	 */
	public abstract List<ListItem> loadItems();

}
