/*
 * Screen where the user ticks problems after a call and sends them with the call report passed in
 * through the launching intent. The intent's feedback type picks the layout: type 0 shows audio
 * and video tabs over a two-page pager, any other type hides the tabs and shows only the audio
 * page. Toggling a checkbox travels from IssueCell through IssueListAdapter and
 * FeedbackPagerAdapter to onFeedbackChanged, which recomputes hasSelection and rebuilds the send
 * action. Sending adds the selected issue ids to the report, submits it and closes the screen.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallReportBean;
import com.braranor.cocovoice.activity.chat.voip.ReportSubmitter;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.UnderlinePageIndicatorForCoco;

import java.util.ArrayList;
import java.util.List;

/**
 * FILE NAME:FeedbackActivity.java FILE PATH:com.braranor.cocovoice
 * .activity.chat.feedback
 * 
 * @function 通话反馈活动。
 */
public class FeedbackActivity extends BaseActivity implements
		FeedbackPagerAdapter.FeedbackChangeListener {

	ViewPager pager;
	UnderlinePageIndicatorForCoco indicator;
	TextView audioButton;
	TextView videoButton;

	FeedbackPagerAdapter pagerAdapter;

	/**
	 * Last tab index given to updateTabColors, from a tab tap or a page swipe.
	 */
	int currentTab;
	int feedbackType;
	CallReportBean reportBean;
	/**
	 * False until the first toggle; gates both the send icon and whether send does anything.
	 */
	boolean hasSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		// Both entry points run readIntent before setupViews, because the pager adapter is created
		// from feedbackType.
		readIntent();
		setupViews();
		overridePendingTransition(com.norlanex.mdt.R.anim.abc_fade_in, com.norlanex.mdt.R.anim.abc_fade_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readIntent();
		setupViews();
		overridePendingTransition(com.norlanex.mdt.R.anim.abc_fade_in, com.norlanex.mdt.R.anim.abc_fade_out);
	}

	private void readIntent() {
		Intent intent = getIntent();
		feedbackType = intent.getIntExtra("INTENT_FEEDBACK_TYPE",
				0);
		reportBean = (CallReportBean) intent
				.getSerializableExtra("INTENT_REPORT_BEAN");
	}

	private void setupViews() {
		// Clears the action bar container so rebuilding from onNewIntent does not stack a second
		// set of views.
		actionBarRootView.removeAllViews();

		View contentView = inflateAndAddView(R.layout.fragment_call_feedback);
		setTitle(R.string.baba_call_feedback_title);

		setBackNavigation(false);
		setupActions();

		setBackNavigation(true);
		toolbar.setNavigationIcon(R.drawable.ic_clear_white_enable);

		View tabArea = contentView.findViewById(R.id.tab_area);
		pager = (ViewPager) contentView.findViewById(R.id.view_pager);
		indicator = (UnderlinePageIndicatorForCoco) contentView
				.findViewById(R.id.indicator);
		audioButton = (TextView) contentView.findViewById(R.id.btn_audio_issue);
		videoButton = (TextView) contentView.findViewById(R.id.btn_video_issue);
		audioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(0);
			}
		});
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(1);
			}
		});

		// visual
		pager.setPageTransformer(false, new AlphaPageTransformer());

		// adapter
		pagerAdapter = new FeedbackPagerAdapter(getActivityContext(), feedbackType);
		pagerAdapter.setListener(this);
		pagerAdapter.notifyDataSetChanged();

		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0, true);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setColors(getResources().getColor(R.color.white), getResources()
				.getColor(R.color.white));
		// Keeps the tab text colours in step when the page changes by swiping, not only by tapping
		// a tab.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// With type 0 the pager has two pages, so the tabs are shown; otherwise the single audio
		// page needs no tabs.
		if (feedbackType == 0) {
			tabArea.setVisibility(View.VISIBLE);
			selectTab(0);
		} else {
			tabArea.setVisibility(View.GONE);
			selectTab(0);
		}
	}

	/**
	 * Rebuilt on every selection change so the send icon switches between its normal and disabled
	 * image.
	 */
	private void setupActions() {
		clearMenuItems();
		ActionItem item;

		// 发送
		item = new ActionItem(
				0,
				R.string.send,
				hasSelection ? R.drawable.ic_send_normal
						: R.drawable.ic_send_disable, 0, new ActionCallback() {
					@Override
					public void onAction() {
						// Checked again at tap time, so tapping the disabled icon does nothing.
						if (hasSelection) {
							ReportSubmitter.submit(buildReport());
							finish();
						}
					}
				});
		putMenuItem(0, item);
		refreshMenu();
	}

	private void selectTab(int tab) {
		pager.setCurrentItem(tab, true);
		updateTabColors(tab);
	}

	/**
	 * Dims both labels and then whitens the current one; an index other than 0 or 1 leaves both
	 * dimmed.
	 */
	private void updateTabColors(int tab) {
		currentTab = tab;
		audioButton.setTextColor(getResources().getColor(R.color.white_alpha70));
		videoButton.setTextColor(getResources().getColor(R.color.white_alpha70));
		if (currentTab == 1) {
			videoButton.setTextColor(getResources().getColor(R.color.white));
		} else if (currentTab == 0) {
			audioButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onFeedbackChanged() {
		// Gathers checked cells from every page, so a choice on either tab enables sending.
		List<IssueCell> selectedIssues = pagerAdapter.getSelectedIssues();
		if (selectedIssues == null || selectedIssues.size() == 0) {
			hasSelection = false;
		} else {
			hasSelection = true;
		}

		setupActions();
	}

	/**
	 * With no selection the bean is returned unchanged. Otherwise each selected id is appended,
	 * creating the list if it is null, so picking audio 1002 and video 2003 adds [1002, 2003] in
	 * page order. Each call appends again, and reportBean must be non-null whenever something is
	 * selected.
	 */
	public CallReportBean buildReport() {
		List<IssueCell> selectedIssues = pagerAdapter.getSelectedIssues();
		if (selectedIssues == null || selectedIssues.size() == 0) {
			return reportBean;
		}

		if (reportBean.feedBackIssues == null) {
			reportBean.feedBackIssues = new ArrayList<Integer>();
		}

		for (IssueCell issueCell : selectedIssues) {
			reportBean.feedBackIssues.add(issueCell.getIssue().getIssueId());
		}
		return reportBean;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs for every close, including after a send, so the exit animation is always the
		// push-down pair.
		overridePendingTransition(R.anim.push_up_behind, R.anim.push_down);
	}
}
