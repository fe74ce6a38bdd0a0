/*
 * List adapter for one feedback page that reacts to cell toggles and can report which cells are
 * ticked. Each IssueCell calls onIssueToggled, which only pings the pager adapter; the pager
 * adapter then asks getHeaderCount for the current ticks.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.widget.AbsListView;

import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * FILE NAME:IssueListAdapter.java FILE PATH:com.braranor.cocovoice
 * .activity.chat.feedback
 * 
 * @function 问题列表的适配器。
 */

public class IssueListAdapter extends MultiTypeListAdapter implements
		IssueCell.IssueToggleListener {

	static interface SelectionChangedListener {
		void onSelectionChanged();
	}

	public static int MODE_DEFAULT = 0;

	public static int MODE_ISSUES = 1;
	private int issueType;
	private SelectionChangedListener listener;

	public IssueListAdapter(int issueType, AbsListView listView,
			int[] headerResIdList) {
		super(listView, headerResIdList);
		this.issueType = issueType;
	}

	public void setListener(SelectionChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onIssueToggled(IssueCell cell, boolean selected) {
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	/**
	 * Returns a new list of ticked IssueCells in item order, skipping other item types; empty when
	 * there are no items or no ticks.
	 */
	public List<IssueCell> getHeaderCount() {
		List<IssueCell> list = new ArrayList<IssueCell>();
		if (items == null || items.size() == 0) {
			return list;
		}
		for (ListItem item : items) {
			if (item instanceof IssueCell) {
				IssueCell issueCell = (IssueCell) item;
				if (issueCell.isSelected()) {
					list.add(issueCell);
				}
			}
		}
		return list;
	}
}
