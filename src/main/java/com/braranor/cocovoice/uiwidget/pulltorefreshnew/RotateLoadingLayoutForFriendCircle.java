/*
 * A header that slides into view as the list is pulled and spins a progress view during refresh.
 * It positions itself through ViewHelper's translationY, so its layout bounds stay put and each
 * position is absolute. Every state change and the start of a refresh force the header and spinner
 * visible, so a header hidden earlier comes back. Refreshing pins it fully shown and restarts an
 * endless spin, and refreshEnd slides the spinner up and then hides the header. mLoadingProgress
 * comes from createLoadingView, which must have run first.
 */
package com.braranor.cocovoice.uiwidget.pulltorefreshnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.pulltorefresh.ILoadingLayout;
import com.braranor.cocovoice.uiwidget.pulltorefresh.LoadingLayout;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshProgressViewForFriendCircle;
import com.nineoldandroids.view.ViewHelper;

public class RotateLoadingLayoutForFriendCircle extends LoadingLayout {

	static final Interpolator linearInterpolator = new LinearInterpolator();

	private Animation rotateAnimation;

	private Animation hideAnimation;

	protected PullToRefreshProgressViewForFriendCircle mLoadingProgress;

	public RotateLoadingLayoutForFriendCircle(Context context) {
		super(context);
		initAnimations(context);
	}

	public RotateLoadingLayoutForFriendCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context);
	}

	private void initAnimations(Context context) {
		// 720 degrees per 1200 ms at a linear rate, repeating forever (-1 is INFINITE) from 0 each
		// cycle.
		rotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(linearInterpolator);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(-1);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		// Over 150 ms, moves its target up by one full parent height, from Y 0 to -1.0.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.0f);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the whole header once the slide ends; nothing here undoes the translation.
				RotateLoadingLayoutForFriendCircle.this.setVisibility(View.INVISIBLE);
			}
		});
		hideAnimation.setDuration(150);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header_friendcircle, null);
		mLoadingProgress = (PullToRefreshProgressViewForFriendCircle) headerView.findViewById(R.id.progress);
		return headerView;
	}

	@Override
	@SuppressLint("NewApi")
	public void onPull(float scale) {
		setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.VISIBLE);
		// Slide the header down in proportion to the pull, fully shown once scale exceeds 1
		if (scale > 1.0f) {
			// Translation leaves getTop unchanged, so -getTop() always draws the top at the
			// parent's 0 edge; repeated calls don't add up.
			ViewHelper.setTranslationY(this, -getTop());
		} else {
			// The drawn top becomes -height*(1-scale). Height 120 and scale 0.25 give a
			// translation of -90 minus getTop, showing the bottom 30 px; scale 0 puts it fully
			// above.
			ViewHelper.setTranslationY(this, (int) (-getHeight() * (1 - scale)) - getTop());
		}
		mLoadingProgress.setRotateScale(scale);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
				
	}

	@Override
	public int getContentSize() {
		return getHeight();
	}

	@Override
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
		// Restores visibility that hideAnimation's end handler may have turned off.
		setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.VISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		stopLoading();
	}

	@Override
	protected void onPullToRefresh() {
	}

	@Override
	protected void onReleaseToRefresh() {
	}

	@Override
	protected void onRefreshing() {
		// Pins the header fully shown whatever the last pull scale was, so the spinner stays in
		// view for the whole refresh.
		ViewHelper.setTranslationY(this, -getTop());
		setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.VISIBLE);
		// Clearing first restarts the spin from 0 degrees.
		stopLoading();
		mLoadingProgress.startAnimation(rotateAnimation);
	}

	private void stopLoading() {
		mLoadingProgress.clearAnimation();
	}

	@Override
	public void refreshEnd() {
		// Runs on the progress view only; its listener then hides the whole header.
		mLoadingProgress.startAnimation(hideAnimation);
	}

}
