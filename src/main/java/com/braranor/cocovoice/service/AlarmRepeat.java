package com.braranor.cocovoice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;

/**
 * Woken by an alarm. Every handled intent re-arms AlarmScheduler, so the alarm keeps repeating
 * only while intents keep arriving.
 */
public class AlarmRepeat extends IntentService {
    private PowerManager.WakeLock wakeLock;

    public AlarmRepeat() {
        super("AlarmRepeat");

        // A failure here is only logged. wakeLock then stays null and the handler skips the update
        // check but still reschedules.
        try {
            PowerManager powerManager = (PowerManager) BabaApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
            // The lock is not reference counted, and the timed acquire below releases it by itself
            // after 5000 ms.
            wakeLock.setReferenceCounted(false);
        } catch (Exception e) {
            AZusLog.e("AlarmRepeat", "init alarm receiver wakelock exception");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no main handler nothing is posted, not even the reschedule, so the repeat chain
        // ends here.
        if(BabaApplication.mainHandler != null) {
            BabaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AZusLog.d("AlarmRepeat","AlarmRepeat onHandleIntent");
                    // While an earlier 5 s lock is still held, the update check is skipped;
                    // rescheduling still runs.
                    if (null != wakeLock && !wakeLock.isHeld()) {
                        wakeLock.acquire(5000);
                        AZusLog.d("AlarmRepeat", "onReceive long time wake, do acquire lock");
                        AppUpdateManager.getInstance().checkForUpdate();
                    }
                    AlarmScheduler.schedule(BabaApplication.getAppContext());
                }
            });
        }
    }

}
