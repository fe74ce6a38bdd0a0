/*
 * Gathers counts and timings for P2P message sends in a lazily created singleton. The counts are
 * saved to SharedPref as JSON at most every 30 seconds. They are reported through
 * RegisterLoginLogTrackUtil.trackPage under kSendP2PMsg. A report goes out at most once every four
 * hours, going by a stored last-report time, and only when there is internet. It is tried after
 * each send once more than two are counted, and also by a four-hour timer. The constructor loads
 * saved counts before starting that timer.
 */
package com.braranor.cocovoice.utils;

import android.text.TextUtils;

import com.braranor.baba.BabaApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计p2p消息发送的耗时与失败次数
 */
public class SendP2PLogMgr {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SendP2PLogMgr instance;

    public static SendP2PLogMgr getInstance() {

        if (instance == null) {
            synchronized (SendP2PLogMgr.class) {
                if (instance == null) {
                    instance = new SendP2PLogMgr();
                }
            }
        }

        return instance;
    }

    private Timer timer;
    private long sendCount;
    private long failCount;
    private long totalCostTime;
    private long slowCount;
    private long slowCostTime;
    private long lastCheckTime = 0;
    private long lastSaveTime;

    /**
     * Saved counts are restored before the timer starts. The timer first fires after 4 hours
     * (14,400,000 ms) and then at that fixed rate on its own thread.
     */
    SendP2PLogMgr() {

        loadStatistics();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                try {
                    logToServerIfDue();
                } catch (Exception e) {
                }
            }
        }, 4 * 3600 * 1000, 4 * 3600 * 1000);
    }

    /**
     * Failures are counted but add no time. Example: successes of 100 ms and 500 ms plus one
     * failure give sendCount 3, totalCostTime 600, slowCount 1 (500 > 300), slowCostTime 500,
     * failCount 1. Since sendCount is then above 2, a report is attempted.
     */
    public synchronized void addSendLog(long costms, boolean bSuccess) {
        sendCount++;
        if (bSuccess) {
            totalCostTime += costms;
            if (costms > 300) {
                slowCostTime += costms;
                slowCount++;
            }
        } else {
            failCount++;
        }

        saveStatistics();
        if (sendCount > 2) {
            logToServer();
        }
    }

    /**
     * With no saved string the counters keep their defaults. A JSON error partway through leaves
     * the fields read before it set and the rest unchanged.
     */
    void loadStatistics() {
        SharedPref sharedPref = BabaApplication.getPreferences();
        String info = sharedPref.getString("kSendP2PLogStatics", "");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject obj = new JSONObject(info);
                sendCount = obj.getLong("sendCount");
                failCount = obj.getLong("failCount");
                totalCostTime = obj.getLong("totalCostTime");
                slowCount = obj.getLong("slowCount");
                slowCostTime = obj.getLong("slowCostTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes are skipped within 30 seconds of the last one. lastSaveTime starts at 0, so the first
     * call always writes. This method is called only from the synchronized methods.
     */
    void saveStatistics() {
        long current = System.currentTimeMillis();
        if (current - lastSaveTime < 30 * 1000) {
            return;
        }
        lastSaveTime = current;
        JSONObject obj = new JSONObject();
        try {
            obj.put("sendCount", sendCount);
            obj.put("failCount", failCount);
            obj.put("totalCostTime", totalCostTime);
            obj.put("slowCount", slowCount);
            obj.put("slowCostTime", slowCostTime);
            SharedPref sharedPref = BabaApplication.getPreferences();
            sharedPref.putString("kSendP2PLogStatics", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void logToServer() {
        if (sendCount <= 0) {
            return;
        }

        SharedPref sharedPref = BabaApplication.getPreferences();
        // The last report time is kept in preferences, so the four-hour gap holds across restarts;
        // 0 means no report yet.
        long lasttime = sharedPref.getLong("kReportSendP2PMsgCostLog", 0);
        long current = System.currentTimeMillis();
        if (current - lasttime < 4 * 3600 * 1000 || !HelperFunc.hasInternet()) {
            return;
        }

        // The divisor includes failed sends, so the traced example gives 600 / 3 = 200 ms, not
        // 300. The sendCount <= 0 return above rules out dividing by zero.
        long avgSendCost = totalCostTime / sendCount;
        long avgSlowCost = 0;
        if (slowCount > 0) {
            avgSlowCost = slowCostTime / slowCount;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("avgcostms", String.valueOf(avgSendCost));
        map.put("sendCount", String.valueOf(sendCount));
        map.put("failCount", String.valueOf(failCount));
        map.put("slowCount", String.valueOf(slowCount));
        map.put("slowavg", String.valueOf(avgSlowCost));
        RegisterLoginLogTrackUtil.trackPage(RegisterLoginLogTrackUtil.kSendP2PMsg, map);
        // Counters reset only after a report is queued; the reset is saved right away.
        sendCount = 0;
        totalCostTime = 0;
        failCount = 0;
        slowCount = 0;
        slowCostTime = 0;
        // Zeroing lastSaveTime lets the following saveStatistics get past its 30 second throttle.
        lastSaveTime = 0;
        saveStatistics();
        sharedPref.putLong("kReportSendP2PMsgCostLog", current);
    }

    /**
     * Drops calls that come within 3 seconds of the previous check, then defers to logToServer's
     * own four-hour and connectivity checks.
     */
    void logToServerIfDue() {
        if (System.currentTimeMillis() - lastCheckTime < 3 * 1000) {
            return;
        } else {
            lastCheckTime = System.currentTimeMillis();
        }
        logToServer();
    }

}
