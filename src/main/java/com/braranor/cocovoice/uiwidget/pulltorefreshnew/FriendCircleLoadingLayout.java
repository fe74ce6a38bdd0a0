/*
 * Drives the pull-to-refresh header: a spinner view that follows the pull, spins while a refresh
 * runs, and slides away and hides when the refresh ends. Both animations are built once in the
 * constructor and then reused. createLoadingView must have set progressView before onPull,
 * onStateChanged, onRefreshing, onReset or refreshEnd run. Once refreshEnd's slide finishes, the
 * whole layout is invisible, so each later entry point makes it visible again first.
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
import com.braranor.cocovoice.uiwidget.pulltorefresh.LoadingLayout;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshProgressViewForFriendCircle;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshStates;

public class FriendCircleLoadingLayout extends LoadingLayout {

  static final Interpolator interpolator = new LinearInterpolator();

  protected PullToRefreshProgressViewForFriendCircle progressView;

  private Animation rotateAnimation;
  private Animation hideAnimation;

  public FriendCircleLoadingLayout(Context context) {
    super(context);
    initAnimations(context);
  }

  private void initAnimations(Context context) {
    // Spins twice around the view's centre every 1200 ms, forever. The linear interpolator keeps
    // the speed constant at 720/1.2 = 600 degrees per second.
    rotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    rotateAnimation.setFillAfter(true);
    rotateAnimation.setInterpolator(interpolator);
    rotateAnimation.setDuration(1200);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setRepeatMode(Animation.RESTART);

    // Moves the view up by one full parent height (Y goes from 0 to -1 of the parent) over 150 ms.
    hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hides this whole layout, not only the spinner, once the slide has finished.
        setVisibility(View.INVISIBLE);
      }
    });
    hideAnimation.setDuration(150);
  }

  @Override
  protected View createLoadingView(Context context, AttributeSet attrs) {
    View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_friendcircle, null);

    progressView = (PullToRefreshProgressViewForFriendCircle) header.findViewById(R.id.progress);

    return header;
  }

  @Override
  @SuppressLint("NewApi")
  public void onPull(float scaleOfLayout) {
    setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);
    // Past a full pull, subtracting getTop() keeps the header pinned at the parent's top edge.
    if (scaleOfLayout > 1) {
      setTranslationY(-getTop());
    } else {
      // A partial pull shows only that fraction of the header. For example, with height 100, top 0
      // and scale 0.3, the header moves up by 70, so 30 px are visible.
      setTranslationY((int) (-getHeight() * (1 - scaleOfLayout)) - getTop());
    }
    progressView.setRotateScale(scaleOfLayout);
  }

  @Override
  public int getContentSize() {
    return getHeight();
  }

  @Override
  protected void onStateChanged(State curState, State oldState) {
    setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);
    // Visibility is restored before delegating, because an earlier refreshEnd may have left the
    // layout invisible.
    super.onStateChanged(curState, oldState);
  }

  @Override
  protected void onReset() {
    clearProgressAnimation();

  }

  @Override
  protected void onRefreshing() {
    // Uses the same fully shown position that onPull gives for a pull past scale 1.
    setTranslationY(-getTop());
    setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);
    // Removes any running hide or spin animation before the spin restarts from zero.
    clearProgressAnimation();
    progressView.startAnimation(rotateAnimation);
  }

  @Override
  protected void onPullToRefresh() {

  }

  @Override
  protected void onReleaseToRefresh() {

  }

  private void clearProgressAnimation() {
    progressView.clearAnimation();
  }

  @Override
  public void refreshEnd() {
    // startAnimation replaces the running spin, so the spinner stops and slides up at once.
    progressView.startAnimation(hideAnimation);
  }

  @Override
  public void setLastUpdatedLabel(CharSequence label) {
  }

}
