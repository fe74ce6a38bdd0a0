package com.braranor.cocovoice.rtc;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Builds the call engine of a voice or video call.
 */
public final class RtcHelper {

    private RtcHelper() {
    }

    /**
     * A voice-only call engine.
     */
    public static AbsRTCManager getAbsRTCManager(Context context, AbsRTCManager.RTCManagerObserver observer) {
        return new RTCManager(context, observer);
    }

    /**
     * A video call engine that draws into the two views (the big and the small picture).
     */
    public static AbsRTCManager getAbsRTCManager(Context context, AbsRTCManager.RTCManagerObserver observer,
            ViewGroup largeView, ViewGroup smallView) {
        return new RTCManager(context, observer, largeView, smallView);
    }
}
