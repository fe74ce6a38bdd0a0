/*
 * Obtains a platform VelocityTracker lazily on the first movement and recycles it on release,
 * after which the next movement obtains a new one.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class TouchVelocityTracker {

	private VelocityTracker velocityTracker;

	public void addMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	public void resetScroll(View txtScroller) {
		txtScroller.scrollTo(0, 0);
	}

	public void release() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Bounds value to [min, max], e.g. clamp(5, 0, 3) = 3; if min exceeds max, max is returned.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.min(max, Math.max(min, value));
	}
}
