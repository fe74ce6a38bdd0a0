/*
 * Shows the load-more footer: a progress bar and a hint line whose text follows the pull state.
 * onStateChanged hides both views before it delegates, so each state hook only turns on what its
 * own state needs. The constructor puts the footer into RESET at once.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braranor.baba.R;

/**
 * 加载更多footer
 */
public class PullToLoadFooterLayout extends LoadingLayout {
	
	private ProgressBar progressBar;
	private TextView hintTextView;

	public PullToLoadFooterLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		hintTextView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// Needs progressBar and hintTextView already looked up, because onStateChanged touches
		// both without null checks.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer_sns, null);
	}
	
	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (view != null) {
			return view.getHeight();
		}
		
		// Fallback of 40 dp in pixels, for example 80 at density 2.
		return (int) (getResources().getDisplayMetrics().density * 40);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// GONE removes the bar's space, while INVISIBLE keeps the hint's line so the footer's
		// height stays the same between states.
		progressBar.setVisibility(View.GONE);
		hintTextView.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}
	
	@Override
	protected void onReset() {
		hintTextView.setText(R.string.Loading);
	}

	@Override
	protected void onPullToRefresh() {
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	protected void onReleaseToRefresh() {
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(R.string.pull_to_refresh_release_label);
	}

	@Override
	protected void onRefreshing() {
		progressBar.setVisibility(View.VISIBLE);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(R.string.Loading);
	}

	@Override
	protected void onNoMoreData() {
		hintTextView.setVisibility(View.VISIBLE);
		// Keeps the hint visible but clears its text, so the line still holds its space.
		hintTextView.setText("");
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		
	}
	
	
}
