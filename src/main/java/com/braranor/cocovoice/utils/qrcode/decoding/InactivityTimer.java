package com.braranor.cocovoice.utils.qrcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan page when nothing happened on it for five minutes (to spare the battery).
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Something happened: the five minutes start again. */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
