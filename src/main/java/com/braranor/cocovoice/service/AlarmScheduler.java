package com.braranor.cocovoice.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;

/**
 * Schedules one start of the AlarmRepeat service. The same request code and intent each time means
 * a new call replaces the pending alarm.
 */
public class AlarmScheduler {
    private static PendingIntent pi;

    public static void schedule(Context context) {

        Intent in = new Intent(BabaApplication.getAppContext(), AlarmRepeat.class);
        in.addCategory(context.getPackageName());
        pi = PendingIntent.getService(context, 0, in, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // fire once, one hour from now
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 3600000L,
                    pi);
        } catch (Exception e) {
            AZusLog.e("AlarmReceiver","set repeating error");
        }
    }
}
