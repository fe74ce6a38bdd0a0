/*
 * Keeps the logged-in user reported as online by running one countdown timer that uploads an
 * online status every 60 seconds. getInstance lazily creates the singleton. startHeartBeat creates
 * and starts the timer only when none exists and a user is logged in. stopHeartBeat cancels the
 * timer and clears the field, so a later start can build a new one. The timer sits in a static
 * field and is shared by every caller.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.sms.CountDownTimer;

public class UserActiveHeartBeat {
    private static final String LOG_TAG = "a";

    public static final Long MAX_TIMESTAMP = Long.MAX_VALUE;

    /**
     * 60 * 1000 = 60000 ms, passed as the countdown interval, so ticks come one minute apart.
     */
    public final static Long HEARTBEAT_INTERVAL_MS = 60 * 1000L;

    /**
     * Null means no heartbeat is running. Both start and stop test this field before acting.
     */
    private static HeartBeatTimer heartBeatTimer;

    private static UserActiveHeartBeat instance = null;

    public synchronized static UserActiveHeartBeat getInstance() {
        if (instance == null) {
            instance = new UserActiveHeartBeat();
        }
        return instance;
    }

    private UserActiveHeartBeat() {
    }

    /**
     * time is passed as millisInFuture to CountDownTimer. While a timer exists, a second call is
     * ignored even with a different time. When logged out, nothing starts and the field stays
     * null.
     */
    public void startHeartBeat(long time) {
        if (heartBeatTimer == null) {
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser == null) {
                return;
            }
            heartBeatTimer = new HeartBeatTimer(time, HEARTBEAT_INTERVAL_MS);
            heartBeatTimer.start();
            AZusLog.d(LOG_TAG, "statrt update status timer");
        }
    }

    public void stopHeartBeat() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            // Clearing the field is what lets the next startHeartBeat create and start a new
            // timer.
            heartBeatTimer = null;
            AZusLog.d(LOG_TAG, "cancel timer");
        }
    }

    class HeartBeatTimer extends CountDownTimer {

        private HeartBeatTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            AZusLog.i(LOG_TAG, "HeartBeatTimer on tick-- " + millisUntilFinished);
            // Each tick sends STATUS_ONLINE (1) through UserActiveHelper.
            UserActiveHelper.uploadActiveStatus(UserActiveModel.STATUS_ONLINE);
        }

        @Override
        public void onFinish() {
        }
    }

}
