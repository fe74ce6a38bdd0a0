/*
 * Supplies the feedback pager's pages, each a list of issue checkboxes with its own
 * IssueListAdapter. Page 0 holds audio issues and any later page holds video issues; the page
 * count is 2 for feedback type 0 and 1 otherwise. The adapter also relays selection changes from
 * its list adapters to the activity and merges their selections for the report.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FILE NAME:FeedbackPagerAdapter.java FILE PATH:com.braranor.cocovoice
 * .activity.chat.feedback
 * 
 * @function 反馈选择的 View Pager Adapter.
 */
public class FeedbackPagerAdapter extends PagerAdapter implements IssueListAdapter.SelectionChangedListener {

	interface FeedbackChangeListener {
		void onFeedbackChanged();
	}

	/**
	 * Pager-level page modes, mapped onto IssueListAdapter's modes in createPage.
	 */
	static int MODE_DEFAULT = 0;
	static int MODE_ISSUES = 1;

	Context context;

	int feedbackType;

	FeedbackChangeListener listener;

	/**
	 * Filled in page creation order, which sets the order of getSelectedIssues.
	 */
	List<IssueListAdapter> adapters = new ArrayList<IssueListAdapter>();
	List<View> pageViews = new ArrayList<View>();

	public FeedbackPagerAdapter(Context context, int feedbackType) {
		super();
		this.context = context;
		this.feedbackType = feedbackType;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int pageMode;
		if (position == 0) {
			pageMode = MODE_ISSUES;
		} else {
			pageMode = MODE_DEFAULT;
		}
		return createPage(container, pageMode);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks up the stored page by its position in pageViews.
		View pageWindow = pageViews.remove(position);
		if (pageWindow.getParent() == container) {
			container.removeView(pageWindow);
		}
	}

	@Override
	public int getCount() {
		if (feedbackType == 0) {
			return 2;
		} else {
			return 1;
		}
	}

	private View createPage(ViewGroup container, int pageMode) {
		// 创建页面视图
		View pageView = LayoutInflater.from(context).inflate(
				R.layout.tab_feedback_list, container, false);

		// 填充列表头
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.header_list_feedback, null, false);

		// 填充列表
		ListView listView = (ListView) pageView.findViewById(R.id.list);
		listView.addHeaderView(headerView);

		pageViews.add(pageView);

		// 创建适配器
		int issueMode;
		if (pageMode == MODE_ISSUES) {
			issueMode = IssueListAdapter.MODE_ISSUES;
		} else if (pageMode == MODE_DEFAULT) {
			issueMode = IssueListAdapter.MODE_DEFAULT;
		} else {
			issueMode = 0;
		}
		IssueListAdapter adapter = new IssueListAdapter(issueMode, listView,
				new int[] { R.layout.item_feedback_issue });
		// The listener is set before items are added, so a toggle on any cell reaches the
		// activity.
		adapter.setListener(this);

		adapters.add(adapter);

		listView.setAdapter(adapter);
		// Mode 1 yields audio issues and mode 0 video issues, so page 0 (MODE_ISSUES) lists audio
		// problems.
		adapter.setItems(IssueCell.createIssues(issueMode == MODE_ISSUES ? 1 : 0,
				adapter));

		container.addView(pageView);
		return pageView;
	}

	public void setListener(FeedbackChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSelectionChanged() {
		if (listener != null) {
			listener.onFeedbackChanged();
		}
	}

	/**
	 * Concatenates each page's checked cells; getHeaderCount returns the selected IssueCells, not
	 * a count.
	 */
	public List<IssueCell> getSelectedIssues() {
		List<IssueCell> selectedIssues = new ArrayList<IssueCell>();
		for (IssueListAdapter adapter : adapters) {
			selectedIssues.addAll(adapter.getHeaderCount());
		}
		return selectedIssues;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
