/*
 * Sends page and feature events to two sinks. Each public method builds an event name from fixed
 * prefixes and its argument, requests it over HTTP through sendTrack, and logs it to
 * AnalyticsTracker. sendTrack appends the event to a fixed base path with the MD5 of the current
 * uid as a query parameter, caching the hash in two static fields.
 */
package com.braranor.cocovoice.cache;

import android.content.Context;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.MD5Util;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PageTrackUtil {

    public static void trackChatting(String sysName) {
        String track = "Minigame_" + sysName + "_Chatting";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }
    public static void trackGameCenter(String sysName) {
        String track = "Minigame_" + sysName + "_GameCenter";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }
    /**
     * The tracker path carries the value after a slash, e.g. 'Minigame_X_PlayDuration/30'.
     * Analytics gets the name without it and the value under 'duration'.
     */
    public static void trackPlayDuration(String sysName, String value) {
        String track = "Minigame_" + sysName + "_PlayDuration" + "/" + value;
        sendTrack(track);
        Map<String, String> map = new HashMap<String, String>();
        map.put("duration", value);
        AnalyticsTracker.logEventWithParams("Minigame_" + sysName + "_PlayDuration", map);
    }

    public static void trackPlayTimes(String sysName) {
        String track = "Minigame_" + sysName + "_PlayTimes";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackSysScore(String sysName) {
        String track = "Minigame_" + sysName + "_SysScore";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackGameTop() {
        String track = "Game_AndroidTop";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackWalletMeTab(){
        String track = "Wallet_MeTab";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackWallet(String sysName) {
        String track = "Wallet_" + sysName;
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackCreateAddress(String sysName) {
        String track = "Wallet_" + sysName + "_CreateAddress";
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    public static void trackPlayground(int type) {
        String track = "playground_" + type;
        sendTrack(track);
        AnalyticsTracker.logEvent(track);
    }

    /**
     * No request is sent without a logged-in user, but the calling method still logs the analytics
     * event.
     */
    private static void sendTrack(String track) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // Hashed once per uid and kept until a different uid is seen.
        String rawUid = String.valueOf(AppUtils.getUid());
        if (cachedUid == null || !rawUid.equals(cachedRawUid)) {
            cachedUid = MD5Util.md5(rawUid);
            cachedRawUid = rawUid;
        }

        String url = getBaseUrl();
        // E.g. trackPlayground(3) requests the base path plus 'playground_3?uid=' and the hash.
        // The track text is appended without URL-encoding, so a sysName containing spaces or '?'
        // goes into the path as is.
        url += track;
        url +="?uid=";
        url += cachedUid;
        // The response is only logged by PageTrackRequest; nothing is retried or passed back to
        // the caller.
        new PageTrackRequest(BabaApplication.getAppContext(), url).aGet(null);
    }

    /**
     * Hash of cachedRawUid, reused while the uid stays the same.
     */
    private static String cachedUid;

    private static String cachedRawUid;

    /**
     * Request whose URL is fixed at construction and whose success and failure handlers only write
     * a debug log.
     */
    private static final class PageTrackRequest extends BaseHttpRequest {

        private String url;

        public PageTrackRequest(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }


        @Override
        public void processResult(JSONObject jObject) {
            AZusLog.d("PageTrackUtil", "process result");
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failType, int code, String msg) {
            AZusLog.d("PageTrackUtil", "process fail");
        }
    }

    /**
     * Returns a fixed base; sendTrack appends the event name and query to it.
     */
    private static String getBaseUrl() {
        String baseUrlFormat = "https://tracker.example/pagetrack/";
        return baseUrlFormat;
    }
}
