/*
 * Animates a view out when tapped: over 150 ms it fades to transparent while shrinking toward the
 * target view's on-screen position. When the animation ends, it removes the view from its parent
 * and forgets the parent. isAttached reports whether that removal has not yet happened.
 */
package com.braranor.cocovoice.uiwidget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.utils.device.ScreenUtil;

public class ViewExitAnimator implements OnViewTapListener {

	private View animatedView;
	private ViewGroup parentView;
	private View targetView;

	public boolean isAttached() {
		// True only while parentView is set and still holds animatedView.
		return parentView != null && animatedView.getParent() == parentView;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		animateOut();
	}

	public void animateOut() {
		// Without a parent there is nothing to animate; parentView is also set to null after each
		// exit finishes.
		if (parentView == null) {
			return;
		}
		AnimationSet animationSet = new AnimationSet(false);

		int[] pos = new int[2];
		targetView.getLocationOnScreen(pos);
		int[] parentPos = new int[2];
		parentView.getLocationOnScreen(parentPos);
		// Only the vertical coordinate is made relative to the parent; the horizontal one stays in
		// screen coordinates.
		pos[1] = pos[1] - parentPos[1];
		int parentW = parentView.getWidth();
		int parentH = parentView.getHeight();
		// A parent that has not been laid out reports 0, which would zero the divisor, so the
		// screen size is used instead.
		if (parentW == 0) {
			parentW = ScreenUtil.getScreenWidth();
		}
		if (parentH == 0) {
			parentH = ScreenUtil.getScreenHeight();
		}
		float scaleX = (float) targetView.getWidth() / parentW;
		float scaleY = (float) targetView.getHeight() / parentH;
		// A 200x300 target in a 1080x1920 parent gives scales of 0.185 and 0.156, halved to about
		// 0.093 and 0.078 at the end, pivoting at the target's top-left point.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleX / 2, 1f, scaleY / 2, pos[0], pos[1]);
		scaleAnimation.setDuration(150);
		scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(150);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the animation ends; clearing parentView makes later taps and
				// isAttached treat the view as gone.
				parentView.removeView(animatedView);
				parentView = null;
			}
		});
		animatedView.startAnimation(animationSet);
	}
}
