/*
 * Supplies a pull-to-refresh header from the header layout resource whose only visible behaviour
 * here is its progress bar: each state change hides the bar, and the refreshing hook shows it
 * again. The constructor lets the base class build the view, then looks up the inner frame, loads
 * three labels and prepares two half-turn rotations. getContentSize reports the inner frame's
 * height and falls back to a fixed size.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.braranor.baba.R;

/**
 * 刷新header
 *
 */
public class ArrowHeaderLayout extends LoadingLayout {
	
	/**
	 * Milliseconds for each half turn of the pull and release rotations.
	 */
	private static final int ROTATION_ANIMATION_DURATION = 150;

	private FrameLayout innerLayout;
	
	protected ProgressBar progressBar;
	
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence loadingLabel;
	
	private Animation pullAnimation;
	private Animation releaseAnimation;
	
	public ArrowHeaderLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		
		innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		
		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		loadingLabel = context.getString(R.string.Loading);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		
		// Turns 180 degrees counter-clockwise about the view's own centre. fillAfter keeps the
		// final angle instead of snapping back to 0 when the animation ends.
		pullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		pullAnimation.setFillAfter(true);

		releaseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		releaseAnimation.setFillAfter(true);
	}
	
	@Override
	public int getContentSize() {
		// Before layout the frame reports a height of 0, so callers get 0 rather than the fallback
		// until it is measured.
		if (innerLayout != null) {
			return innerLayout.getHeight();
		}
		
		// Fallback of 60 dp converted to pixels and truncated: density 1.5 gives 90, density 2.75
		// gives 165.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}
	
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_sns, null);
	}

	@Override
	protected void onReset() {
		
	}
	
	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Hidden on every state change, keeping its layout space; onRefreshing() shows it again.
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onPullToRefresh() {
	}

	@Override
	protected void onReleaseToRefresh() {
	}

	@Override
	protected void onRefreshing() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}
}
