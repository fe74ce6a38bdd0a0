/*
 * One checkbox row in the feedback list: it holds an issue, draws its label and tick state, and
 * flips that state when onAttach fires. createView caches the checkbox and label views, bindView
 * fills them and keeps the view cache, and onAttach uses that cache to redraw the tick before
 * telling its listener. Selection lives in the cell, not in the view, so recycled rows are redrawn
 * from it in bindView.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlanex.mdt.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class IssueCell extends BaseListItem {
	interface IssueToggleListener {
		void onIssueToggled(IssueCell cell, boolean selected);
	}

	private IssueData issue;
	private IssueToggleListener toggleListener;
	private ViewCache viewHolder;
	/**
	 * Starts unticked; only onAttach changes it.
	 */
	private boolean selected = false;

	public IssueCell(IssueData issue, IssueToggleListener toggleListener) {
		this.issue = issue;
		this.toggleListener = toggleListener;
	}

	public IssueData getIssue() {
		return issue;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public int getLayoutId() {
		return com.braranor.baba.R.layout.item_feedback_issue;
	}

	@Override
	public View createView(Context ctx, ViewCache viewHolder, int position,
			ViewGroup listView) {
		View view = super.createView(ctx, viewHolder, position, listView);
		viewHolder.setViewFor(view, R.id.checkbox);
		viewHolder.setViewFor(view, com.braranor.baba.R.id.text_issue);
		return view;
	}

	@Override
	public void bindView(ViewCache viewHolder, int position, View view,
			ViewGroup listView) {
		super.bindView(viewHolder, position, view, listView);

		viewHolder.getView2(R.id.checkbox).setSelected(selected);

		TextView textView = (TextView) viewHolder.getView2(com.braranor.baba.R.id.text_issue);
		textView.setText(issue.getTextResId());

		// Kept for onAttach, which cannot redraw the tick until bindView has run at least once.
		this.viewHolder = viewHolder;
	}

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// Each call inverts the state, so two calls return the cell to unticked.
		selected = !selected;
		viewHolder.getView2(R.id.checkbox).setSelected(selected);
		// The listener receives the new state; toggleListener must be non-null here.
		toggleListener.onIssueToggled(this, selected);
	}

	public static List<ListItem> createIssues(int issueMode,
			IssueToggleListener toggleListener) {
		List<ListItem> ret = new ArrayList<ListItem>();
		List<? extends IssueData> issues;
		// Mode 1 builds audio cells and any other value builds video cells, all sharing one
		// listener.
		if (issueMode == 1) {
			issues = AudioIssue.listAudioIssues();
		} else {
			issues = VideoIssue.listVideoIssues();
		}

		for (IssueData issue : issues) {
			ret.add(new IssueCell(issue, toggleListener));
		}
		return ret;
	}
}
