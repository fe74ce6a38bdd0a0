package com.nordeno.android.sdk.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.HashMap;

public class AnimationsHelper {
	/**
	 * Holds at most one running animator per view. Entries are added when an animation starts and
	 * removed when it ends or is cancelled, so a new toggle on the same view can cancel the old
	 * one.
	 */
	private static HashMap<View,Animator> animators = new HashMap<>();

	/**
	 * Scale the [view] to the specified [to] scale and then hides or shows it if its scale reaches 0 or 1
	 * @param view
	 */
	public static void toggleView(final View view, final float from, final float to) {
		toggleView(view, from, to, from, to, ResourcesHelper.getResources().getInteger(android.R.integer.config_shortAnimTime), new DecelerateInterpolator());
	}

	/**
	 * Same as toggleView with the following parameters
	 * @param view
	 * @param from
	 * @param to
	 * @param alphaFrom
	 * @param alphaTo
	 * @param duration
	 */
	public static void toggleView(final View view, final float from, final float to, final float alphaFrom, final float alphaTo, final int duration) {
		toggleView(view, from, to, alphaFrom, alphaTo, duration, new DecelerateInterpolator());
	}
	/**
	 * Animate the given view scale from the [from] value to the [to] value
	 * Scale is applied both to X and Y, and if this reaches 0 or 1 it also affects the [View#setVisibility]
	 * @param view The [View] to animate
	 * @param from The initial scale value (scaleX, scaleY)
	 * @param to The final scale value (scaleX, scaleY)
	 * @param alphaFrom The initial alpha value
	 * @param alphaTo The final alpha value
	 * @param duration The animation duration, in milliseconds
	 */
	public static void toggleView(final View view, final float from, final float to, final float alphaFrom, final float alphaTo, final int duration, final Interpolator interpolator) {
		// A show request on a view that is already visible is skipped when its current alpha
		// differs from the scale start value from.
		if(view.getVisibility()==View.VISIBLE && to==1 && view.getAlpha() != from) {
			return;
		}
		// Hiding a view that is already GONE does nothing.
		if(view.getVisibility()==View.GONE && to==0) {
			return;
		}

		if(animators.containsKey(view)) {
			animators.get(view).cancel();
			animators.remove(view);
		}

		final ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", from, to);
		final ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", from, to);
		final ObjectAnimator animatorA = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorX, animatorY, animatorA);
		set.setInterpolator(interpolator);
		set.setDuration(duration);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(from==0) view.setVisibility(View.VISIBLE);
				// Registered on start rather than on creation, so only an animation that actually
				// began can be cancelled by a later toggle.
				animators.put(view, animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				// Only an animation still in the map sets GONE. A cancelled hide has already been
				// removed, so the view keeps its visibility.
				if(animators.containsKey(view)) {
					animators.remove(view);
					if (to == 0)
						view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling an Animator also calls onAnimationEnd. Removing the listeners first
				// keeps that end callback from running.
				animation.removeAllListeners();
				animators.remove(view);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		set.start();
	}

	/**
	 * Alpha-only variant with the same guards. It shares the animators map, so a scale toggle and
	 * an alpha toggle on one view cancel each other.
	 */
	public static void toggleAlphaView(final View view, final float from, final float to) {
		toggleAlphaView(view, from, to, ResourcesHelper.getResources().getInteger(android.R.integer.config_shortAnimTime));
	}
	public static void toggleAlphaView(final View view, final float from, final float to, final int duration) {
		if(view.getVisibility()==View.VISIBLE && to==1 && view.getAlpha() != from) {
			return;
		}
		if(view.getVisibility()==View.GONE && to==0) {
			return;
		}
		if(animators.containsKey(view)) {
			animators.get(view).cancel();
			animators.remove(view);
		}
		final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(duration);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(from==0) view.setVisibility(View.VISIBLE);
				animators.put(view, animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				if(animators.containsKey(view)) {
					animators.remove(view);
					if (to == 0) view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animators.remove(view);
				animation.removeAllListeners();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		animator.start();
	}

	/**
	 * Animate the given view when it is added to the screen
	 * @param view The [View] to animate
	 * @param fast If the animation will be faster or slower
	 */
	public static void growAnimation(final View view, boolean fast) {
		// Example: fast gives 200, so the grow to 1.1 takes 50 ms and the settle back to 1 takes
		// 100 ms. The alpha fade gets no duration here and keeps the animator default.
		int duration = fast ? 200 : 400;
		// Zero scale and alpha are set before VISIBLE so no frame is drawn at full size.
		view.setScaleX(0);
		view.setScaleY(0);
		view.setAlpha(0);
		view.setVisibility(View.VISIBLE);

		ObjectAnimator growScaleX = ObjectAnimator.ofFloat(view,"scaleX", 0, 1.1f);
		ObjectAnimator growScaleY = ObjectAnimator.ofFloat(view,"scaleY", 0, 1.1f);
		ObjectAnimator shrinkScaleX = ObjectAnimator.ofFloat(view,"scaleX", 1.1f, 1);
		ObjectAnimator shrinkScaleY = ObjectAnimator.ofFloat(view,"scaleY", 1.1f, 1);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);


		AnimatorSet growAnimation = new AnimatorSet();
		growAnimation.setInterpolator(new DecelerateInterpolator());
		growAnimation.setDuration(duration / 4);
		growAnimation.playTogether(growScaleX, growScaleY);

		AnimatorSet shrinkAnimation = new AnimatorSet();
		shrinkAnimation.setInterpolator(new DecelerateInterpolator());
		shrinkAnimation.setDuration(duration / 2);
		shrinkAnimation.playTogether(shrinkScaleX, shrinkScaleY);

		AnimatorSet zoomAnimation = new AnimatorSet();
		zoomAnimation.playSequentially(growAnimation, shrinkAnimation);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(zoomAnimation, alpha);
		set.start();
	}

	/**
	 * Returns an animator that turns the shorter way. Example: from 350 to 10 gives change -340,
	 * so to becomes 370, a 20 degree forward turn.
	 */
	public static ObjectAnimator shortRotateAnimator(View view, float to) {
		float from = view.getRotation() % 360;
		// The normalized angle looks the same as the old one, so starting from it causes no jump.
		view.setRotation(from);
		to = to % 360;
		float change = to - from;
		if(change>180) {
			to = to - 360;
		} else if(change<-180) {
			to = to + 360;
		}
		return ObjectAnimator.ofFloat(view, "rotation", from, to);
	}

	/**
	 * Only forgets the references. Animations already running keep going.
	 */
	public static void destroy() {
		animators.clear();
	}
}
