/*
 * Callbacks for a press-to-record voice control: press start, duration updates, and raw touch
 * down, move and up events.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.MotionEvent;

public interface VoicePressListener {
    void onPressStart();
    void onDurationChanged(long duration);
    void onTouchDown(MotionEvent event);
    boolean onTouchMove(MotionEvent event);
    boolean onTouchUp(MotionEvent event);
}
