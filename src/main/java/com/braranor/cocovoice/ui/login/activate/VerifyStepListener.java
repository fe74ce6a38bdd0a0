/*
 * Callbacks for a verification step: start, countdown ticks, stop.
 */
package com.braranor.cocovoice.ui.login.activate;

/**
 * step listener.
 *
 */
public interface VerifyStepListener {

    void onStart();

    void onCountdown(int time);

    void onStop();
}
