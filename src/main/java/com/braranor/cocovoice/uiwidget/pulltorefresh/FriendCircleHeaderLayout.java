/*
 * Drives a header that slides down over the content as the user pulls, and turns a bitmap progress
 * view by the same amount. onPull moves the whole header from fully above its top to flush with
 * it. onRefreshing starts an endless spin. refreshEnd slides the progress view up and then makes
 * the header invisible, and the next onPull shows it again.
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
import android.view.animation.TranslateAnimation;

import com.braranor.baba.R;

/**
 * 刷新header
 */
public class FriendCircleHeaderLayout extends LoadingLayout {
	
	static final Interpolator linearInterpolator = new LinearInterpolator();


	protected PullToRefreshProgressViewForFriendCircle progressView;


	private Animation loadingAnimation;	
	
	private Animation hideAnimation;

	public FriendCircleHeaderLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {

		// Turns 720 degrees every 1200 ms and restarts forever: two turns per cycle, or 600
		// degrees per second at constant speed.
		loadingAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setInterpolator(linearInterpolator);
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);

		// Moves the progress view up from its place by one full parent height, measured in the
		// parent's coordinates.
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the enclosing header's setVisibility, so the whole header hides, not only
                // the animated progress view.
                setVisibility(INVISIBLE);
            }
        });
        hideAnimation.setDuration(150);
	}
	
	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View v = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_friendcircle, null);
        // progressView is set here during view creation; every later method relies on it being
        // non-null.
        progressView = (PullToRefreshProgressViewForFriendCircle) v.findViewById(R.id.progress);
		return v;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onPull(float scale) {
        setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);

        // offsetTopAndBottom moves by a delta, so subtracting getTop() turns each call into an
        // absolute placement. With height 100 and scale 0.3 the target top is -70; at any scale
        // past 1 the header stays pinned at top 0.
        if(scale > 1){
            offsetTopAndBottom(-getTop());
        }else{
            offsetTopAndBottom((int)(-getHeight() * (1 - scale)) - getTop());
        }

		progressView.setRotateScale(scale);
	}
	
	@Override
	public int getContentSize() {
		return getHeight();
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		progressView.setVisibility(View.VISIBLE);
		
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		
		clearProgressAnimation();
	}

	@Override
	protected void onPullToRefresh() {
	}

	@Override
	protected void onReleaseToRefresh() {
	}

	@Override
	protected void onRefreshing() {
        clearProgressAnimation();
		progressView.startAnimation(loadingAnimation);
	}

    private void clearProgressAnimation(){
        progressView.clearAnimation();
    }
	
	@Override
	public void refreshEnd() {
		progressView.startAnimation(hideAnimation);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		
	}
}
