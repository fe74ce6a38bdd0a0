/*
 * Supplies a pull-to-refresh header whose progress view follows the pull and then shows a loading
 * state. onPull passes the pull scale straight to the progress view. onRefreshing stops the
 * loading and then starts it, and onReset stops it. refreshEnd and onStateChanged both check the
 * inherited needHide flag.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.braranor.baba.R;

/**
 * 刷新header
 */
public class ProgressHeaderLayout extends LoadingLayout {
	
	/**
	 * Shared across instances so that loadingAnimation turns at constant speed.
	 */
	static final Interpolator linearInterpolator = new LinearInterpolator();


	private FrameLayout innerLayout;
	
	protected PullToRefreshProgressView progressView;
	
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence loadingLabel;

	private Animation loadingAnimation;
	
	private Animation pullAnimation;
	
	private Animation releaseAnimation;
	
	public ProgressHeaderLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		
		// Requires the header layout to contain fl_inner holding refreshprogressview; otherwise
		// the chained lookup on the next line throws.
		innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		progressView = (PullToRefreshProgressView) innerLayout.findViewById(R.id.refreshprogressview);
		
		

		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		loadingLabel = context.getString(R.string.Loading);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		
		// Two full turns per 1200 ms, linear and restarted forever, which is 600 degrees per
		// second.
		loadingAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setInterpolator(linearInterpolator);
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        
        // Same 150 ms half-turn pair as the arrow header: pull turns from 0 to -180, release turns
        // back, and each holds its end angle.
        pullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setDuration(150);
		pullAnimation.setFillAfter(true);

		releaseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setDuration(150);
		releaseAnimation.setFillAfter(true);
	}
	
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_sns, null);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onPull(float scale) {
		// The scale is forwarded unchanged, and the progress view decides how it maps to drawing.
		progressView.setRotateScale(scale);
	}
	
	@Override
	public int getContentSize() {
		// Before layout the frame reports a height of 0, so the fallback applies only when the
		// frame itself is missing.
		if (innerLayout != null) {
			return innerLayout.getHeight();
		}
		
		// 60 dp in pixels, truncated: density 3.0 gives 180.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// This only shows the progress view. refreshEnd() hides the header itself under the same condition,
		// so a state change alone does not reveal a hidden header.
		if (!needHide) {
			progressView.setVisibility(View.VISIBLE);
		}
		
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		
		resetProgressView();
	}

	@Override
	protected void onPullToRefresh() {
	}

	@Override
	protected void onReleaseToRefresh() {
	}

	@Override
	protected void onRefreshing() {
		resetProgressView();
		progressView.showLoading();
	}
	
	/**
	 * onReset() and onRefreshing() share this reset; onRefreshing() then calls progressView.showLoading() after it.
	 */
	private void resetProgressView() {
		progressView.stopLoading();
	}
	
	@Override
	public void refreshEnd() {
		if (!needHide) {
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		
	}
}
