/*
 * Installed as the process-wide default handler by init, it wraps whichever default handler
 * existed when it was built. A crash goes first to the log, then to an alarm that relaunches the
 * app's launcher activity, and finally to the wrapped handler. Restart scheduling runs inside its
 * own try block, so a failure there cannot stop the chain.
 */
package com.braranor.cocovoice.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.braranor.baba.BabaApplication;
import com.obrilia.android.util.AZusLog;

/**
 * Logs an uncaught exception, schedules the app to start again (the start screen sees the
 * "intent_restart" extra 1101 and knows it is a crash restart), then lets the previous handler
 * end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Delay from the crash to the relaunch alarm, in wall-clock milliseconds, since the alarm uses
     * RTC.
     */
    private static final long RESTART_DELAY_MILLIS = 1000L;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured at construction, so only the handler that was default when init ran is chained.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** Installs the handler for the process, once. */
    public static void init() {
        // The instanceof check keeps a second init from wrapping a CrashHandler in another one,
        // which would log and schedule the restart twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(BabaApplication.getAppContext()));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AZusLog.e(TAG, ex);
        try {
            Intent restart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (restart != null) {
                restart.putExtra("intent_restart", 1101);
                // CLEAR_TASK with NEW_TASK starts the launcher activity in a fresh task and drops
                // any activities left from the crashed run.
                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pending = PendingIntent.getActivity(context, 0, restart,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake a sleeping device, so the relaunch may wait until the device
                // is awake.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MILLIS, pending);
            }
        } catch (Throwable t) {
            // An error while scheduling is only logged; the crash still reaches the previous
            // handler below.
            AZusLog.e(TAG, t);
        }
        // With no earlier handler, nothing here ends the process.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
