package com.braranor.cocovoice.httpservice.action;

import android.os.Handler;
import android.os.Looper;

/**
 * Polling of the signup status (checksignupstatus) while activation waits for the server to see
 * the user's verification SMS. Pending polls run on one shared main-thread handler.
 */
public class AuthStatusPollAction extends SignupRequestAction {

    private static final Handler pollHandler = new Handler(Looper.getMainLooper());

    /**
     * Drops every poll still pending.
     */
    public void cancel() {
        pollHandler.removeCallbacksAndMessages(null);
    }
}
