/*
 * Counts socket logins and HTTP requests per URL while counting is on, and saves the counts as
 * JSON in the "req_check" preferences, where the next instance reloads them. startCounting posts
 * flushRunnable on the watch handler thread every five minutes. Each run calls flushIfDue, which
 * writes at most once per interval. stopCounting cancels the runnable, and resetCounts wipes both
 * the stored and the in-memory counts.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.util.HashMap;
import java.util.Map;

public final class RequestCountManager {

    private RequestCountObject counts;

    /**
     * Gates every count method; it starts false, so reloaded counts stay unchanged until
     * startCounting.
     */
    private boolean counting;

    /**
     * Elapsed-realtime milliseconds of the last write; 0 means no run since construction or the
     * last reset.
     */
    private long lastFlushTime;

    private static RequestCountManager instance;

    private final static int FLUSH_INTERVAL = 5 * 60 * 1000;// 5 mins

    public synchronized static RequestCountManager getInstance() {
        if (instance == null) {
            instance = new RequestCountManager();
        }
        return instance;
    }

    private RequestCountManager() {
        // Stored JSON that fails to parse falls back to empty counts rather than failing
        // construction.
        String reqStr = getPreferences().getString("req_obj", "");
        if (TextUtils.isEmpty(reqStr)) {
            counts = new RequestCountObject();
        } else {
            try {
                AZusLog.e("RequestCountManager", "init from sp");
                counts = JSONUtils.fromJson(reqStr, RequestCountObject.class);
            } catch (Throwable ignored) {
                counts = new RequestCountObject();
                AZusLog.e("RequestCountManager", "init from sp error");
            }
        }
        if (counting) {
            WatchHandlerHolder.getWatchHandler().postDelayed(flushRunnable, FLUSH_INTERVAL);
        }
    }

    /**
     * Reposts itself only while counting is true, so a run already in progress when stopCounting
     * is called ends the chain.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushIfDue();
            if (counting) {
                WatchHandlerHolder.getWatchHandler().postDelayed(this, FLUSH_INTERVAL);
            }
        }
    };

    /**
     * Each call starts another chain of posts; flushIfDue still limits writes to one per interval.
     */
    public void startCounting() {
        counting = true;
        WatchHandlerHolder.getWatchHandler().postDelayed(flushRunnable, FLUSH_INTERVAL);
    }

    public void stopCounting() {
        counting = false;
        WatchHandlerHolder.getWatchHandler().removeCallbacks(flushRunnable);
        // Stopping also erases the saved and in-memory counts, so nothing carries over to the next
        // startCounting.
        resetCounts();
    }

    public Map<String, Long> getRequestCounts() {
        // Returns a new map, so callers' changes never reach the counts; socketLoginCount is added
        // as one more entry and replaces any URL key of that name.
        Map<String, Long> ret = new HashMap<>();
        if (counts != null) {
            ret.putAll(counts.httpRequestMap);
            ret.put("socketLoginCount", counts.socketLoginCount);
        }
        return ret;
    }

    public void countSocketLogin() {
        if (counts != null && counting) {
            counts.socketLoginCount++;
        }
    }

    public void countHttpRequest(String url) {
        if (counts != null && counting && !TextUtils.isEmpty(url)) {
            // requests to these endpoints are counted per host, not per full url
            if (url.startsWith("https://metrics1.example")) {
                url = "https://metrics1.example";
            }else if(url.startsWith("https://metrics2.example")) {
                url = "https://metrics2.example";
            } else if (url.startsWith("https://metrics3.example")) {
                url = "https://metrics3.example";
            } else if (url.startsWith("https://metrics4.example")) {
                url = "https://metrics4.example";
            } else if (url.startsWith("https://metrics5.example")) {
                url = "https://metrics5.example";
            } else if (url.startsWith("https://metrics6.example")) {
                url = "https://metrics6.example";
            } else if (url.startsWith("https://metrics7.example")) {
                url = "https://metrics7.example";
            } else if (url.startsWith("https://metrics8.example")) {
                url = "https://metrics8.example";
            }
            Long count = counts.httpRequestMap.get(url);
            long c = count == null ? 1 : count + 1;
            counts.httpRequestMap.put(url, c);
        }
    }

    public void resetCounts() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // clear() removes every key in the "req_check" file, not just "req_obj"; commit writes
        // synchronously.
        editor.clear();
        editor.commit();
        if (counts != null) {
            counts.reset();
        }
        lastFlushTime = 0;
    }

    private SharedPreferences getPreferences() {
        return BabaApplication.getAppContext().getSharedPreferences("req_check", Context.MODE_PRIVATE);
    }

    private void flushIfDue() {
        // The first run after construction or a reset only records the time. The write comes on a
        // later run, once strictly more than FLUSH_INTERVAL has passed, which with five-minute
        // posts is usually the second run.
        if (lastFlushTime == 0) {
            lastFlushTime = SystemClock.elapsedRealtime();
        }
        if (SystemClock.elapsedRealtime() - lastFlushTime > FLUSH_INTERVAL) {
            lastFlushTime = SystemClock.elapsedRealtime();
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString("req_obj", JSONUtils.toJson(counts));
                editor.commit();
                AZusLog.e("RequestCountManager", "write reqobject to sp");
            } catch (Throwable ignored) {
                AZusLog.e("RequestCountManager", "save preference exception");
            }
        }
    }

}
