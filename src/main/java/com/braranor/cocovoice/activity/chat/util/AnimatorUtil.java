/*
 * Animates a view's height between zero and a target to expand or collapse it. The Activity
 * overload picks the range: expanding measures the view against the display width and grows it
 * from 0 to the measured height, while collapsing shrinks it from its current layout height to 0.
 * The worker overload drives a ValueAnimator whose ticks rewrite the view's layout height, sets
 * VISIBLE at start when showing and GONE at end when hiding, then calls the optional callback.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimatorUtil {

	public interface SizeAnimatorCallback {
		void onEnd();
	}

	public static void animHeightToView(Activity context, View v,
			boolean on, long duration, SizeAnimatorCallback callback) {

		if (on) {
			Display dispaly = context.getWindowManager()
					.getDefaultDisplay();
			Point point = new Point();
			dispaly.getSize(point);
			// The display width bounds the measure width and the height is left unspecified; the
			// measured height becomes the end height.
			v.measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			animHeightToView(v, 0, v.getMeasuredHeight(), on, duration,
					callback);

		} else {
			animHeightToView(v, v.getLayoutParams().height, 0, on, duration,
					callback);
		}
	}

	public static void animHeightToView(final View v, final int h0,
			final int h1, final boolean show, long duration,
			final SizeAnimatorCallback callback) {
		ValueAnimator animator = ValueAnimator.ofInt(h0, h1);
		// One LayoutParams object is fetched once and mutated on every tick, so the view keeps the
		// final value h1 after the animation ends.
		final ViewGroup.LayoutParams tmpLayoutParams = v.getLayoutParams();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				tmpLayoutParams.height = value;
				v.setLayoutParams(tmpLayoutParams);
				v.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (show) {
					v.setVisibility(View.VISIBLE);
				}
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if (!show) {
					v.setVisibility(View.GONE);
				}
				// Visibility is changed before the callback runs, so when hiding the callback sees
				// the view already GONE.
				if (callback != null) {
					callback.onEnd();
				}

			}
		});
		animator.setDuration(duration);
		animator.start();
	}
}
