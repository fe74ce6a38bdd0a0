/*
 * Helpers for horizontal swipes: clamps values, tracks touch movement to get X velocity, and
 * resets a view's scroll.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class ScrollUtils {

    private VelocityTracker velocityTracker;

    public static float getFloat(float value, float min, float max) {
        // Clamps into [min, max]; for example, getFloat(5, 0, 3) returns 3.
        return Math.min(max, Math.max(min, value));
    }

    public void addVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public int getScrollVelocity() {
        // A unit of 1 gives pixels per millisecond; addVelocityTracker must run first so the
        // tracker exists.
        velocityTracker.computeCurrentVelocity(1);
        return (int) velocityTracker.getXVelocity();
    }

    public void scrollByDistanceX(View view) {
        view.scrollTo(0, 0);
    }

    public void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

}
