/*
 * Sends fire-and-forget analytics requests to the app server. Each track method builds a fresh
 * parameter set with buildRequestParams (country, language, build, device, network, operator,
 * sequence and user id) and adds its own fields. It then issues an asynchronous GET or POST
 * through a PageTrackRequest subclass whose getUrl picks the endpoint. Shared static state is the
 * cached country code and the per-ad-unit install times used to suppress repeats; exceptions are
 * caught and printed, and server failures are ignored.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TrackingUtil {

    /**
     * Cache state: 0 means not looked up yet, -1 means looked up without a usable value, and a
     * positive number is the cached code.
     */
    private static int countryCode = 0;
    /**
     * Server time in ms of the last recorded kAdInstall for each ad unit.
     */
    private static Map<String,Long> adInstallTimes = new ConcurrentHashMap<String,Long>();

    /**
     * Returns a new RequestParams on every call; only the country lookup is cached across calls.
     */
    public static RequestParams buildRequestParams() {
        RequestParams param = new RequestParams();

        // 取国家信息
        if (countryCode == 0) {
            try {
                // Set before the lookup so that a missing country or an exception is not retried
                // on later calls; a parsed 0 leaves it at 0, and the lookup runs again next time.
                countryCode = -1;
                CountryCodes.getInstance();
                String code = CountryCodes.guessCountry(BabaApplication.getAppContext(), true);
                if (code != null) {
                    String country = CountryCodes.getInstance().getCountryName(code);
                    if (country != null) {
                        try {
                            countryCode = Integer.parseInt(country);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Any non-positive cache value is sent as -1.
        int country = countryCode > 0 ? countryCode : -1;
        param.put("countrycode", country);
        LanguageManager.getInstance();
        param.put("language", LanguageManager.getCurrentLanguage());
        param.put("vercode", AppUtils.getVersionCode());
        param.put("model", Build.MODEL);
        param.put("sdk", Build.VERSION.SDK_INT);
        param.put("osver", Build.VERSION.RELEASE);
        param.put("devicetype", "1");
        String netType = AppUtils.getNetworkType(BabaApplication.getAppContext());
        param.put("nettype", netType);
        param.put("version", ApplicationHelper.getStrLocalversion());
        String deviceId = DeviceIdProvider.getDeviceId();
        param.put("devicekey", deviceId);
        param.put("operatorname", CountryCodes.getSimOperatorName(BabaApplication.getAppContext()));
        param.put("operatorcode", CountryCodes.getSimOperator(BabaApplication.getAppContext()));
        // A new row id per call gives each request its own sequence value.
        param.put("timeseq", String.valueOf(SessionManager.getInstance().allocateRowId()));
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null) {
            // Without a device-derived code, the logged-in user's country string replaces the -1.
            if (country == -1 && !TextUtils.isEmpty(user.getCountry())) {
                param.put("countrycode", user.getCountry());
            }
            param.put("userId", user.getUserId());
        }
        return param;
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Deduplicates install events per ad unit within a five-minute window (300,000 ms), measured
     * from the last sent event, because dropped calls do not update the time. For example: send at
     * T, skip at T+120,000, send again at T+300,000. A null adunit is never deduplicated, and
     * other pages go straight to a GET.
     */
    public static void trackAdInstall(String page, Map<String, String> data) {
        if ("kAdInstall".equals(page)) {
            String adunit = data.get("adunit");
            if (adunit != null && adInstallTimes.containsKey(adunit) && SessionManager.getInstance().getServerTime() - adInstallTimes.get(adunit) < 5 * 60 * 1000) {
                return;
            }
            // the map does not accept null keys
            if (adunit != null) {
                adInstallTimes.put(adunit, SessionManager.getInstance().getServerTime());
            }
        }
        track(page, data, false);
    }

    /**
     * An empty or null page sends nothing. Data entries can overwrite common parameters with the
     * same key, but page is put afterwards so it cannot be overridden. POST also carries the login
     * token, the user id as a string and sourceid.
     */
    public static void track(String page, Map<String, String> data, boolean post) {
        try {
            if (!isNotEmpty(page)) {
                return;
            }
            PageTrackRequest request = new PageTrackRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            if (data != null) {
                for (Map.Entry<String, String> e : data.entrySet()) {
                    param.put(e.getKey(), e.getValue());
                }
            }
            param.put("page", page);

            if (post) {
                CurrentUser user = LoginedUserManager.getCurrentUser();
                if (user != null) {
                    param.put("token", user.getLoginToken());
                    param.put("userId", String.valueOf(user.getUserId()));
                }
                param.put("sourceid", ApplicationHelper.getTTID());
                request.aPost(param);
            } else {
                request.aGet(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tell-friends action with its source page, channel and reason over GET.
     */
    public static void trackTellFriends(String fromPage, String channel, String reason) {
        try {
            TellFriendsRequest request = new TellFriendsRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            param.put("frompage", fromPage);
            param.put("channel", channel);
            param.put("reason", reason);
            request.aGet(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as trackTellFriends, plus a phone parameter passed through unchanged.
     */
    public static void trackTellFriendsWithPhone(String fromPage, String channel, String reason, String phoneNumbers) {
        try {
            TellFriendsRequest request = new TellFriendsRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            param.put("frompage", fromPage);
            param.put("channel", channel);
            param.put("reason", reason);
            param.put("phone", phoneNumbers);
            request.aGet(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends act=next when next is true, otherwise act=skip.
     */
    public static void trackRecommendSkip(boolean next) {
        try {
            RecommendRequest request = new RecommendRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            param.put("act", next ? "next" : "skip");
            request.aGet(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a forwarded URL to the forwards endpoint.
     */
    public static void trackForward(String url) {
        try {
            ForwardRequest request = new ForwardRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            param.put("url", url);
            request.aGet(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as track with no extra data, always over GET; the page is logged before the emptiness
     * check.
     */
    public static void trackPage(String page){
        try {
            AZusLog.d("RegisterLoginLogTrackUtil", "trackPage--" + page);
            if (!isNotEmpty(page)) {
                return;
            }
            PageTrackRequest request = new PageTrackRequest(BabaApplication.getAppContext());
            RequestParams param = buildRequestParams();
            param.put("page",page);
            request.aGet(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from PageTrackRequest only in its endpoint, so it shares the extra URL parameters
     * and the ignored failures; the same holds for ForwardRequest and RecommendRequest.
     */
    static class TellFriendsRequest extends PageTrackRequest {

        public TellFriendsRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "user/tellfriends.json?";
        }
    }

    static class ForwardRequest extends PageTrackRequest {

        public ForwardRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "official/forwards.json?";
        }
    }

    static class RecommendRequest extends PageTrackRequest {

        public RecommendRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "official/recommends.json?";
        }
    }

    /**
     * Base for every tracking request here; its own endpoint is pagetrack.
     */
    static class PageTrackRequest extends BaseHttpRequest {

        public PageTrackRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "user/pagetrack.json?";
        }

        /**
         * Sets the global session tag to the current user id only when a user is logged in and no
         * tag exists yet, then returns sourceid as the only extra URL parameter.
         */
        @Override
        public Map<String, String> getExtraUrlParam() {
            Map<String, String> map = new ConcurrentHashMap<String, String>();
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user != null && getGlobalSessionValidTag() == null) {
                setGlobalSessionValidTag(Long.toString(user.getUserId()));
            }
            map.put("sourceid", ApplicationHelper.getTTID());
            return map;
        }

        /**
         * Empty: failed tracking requests are neither retried nor reported.
         */
        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failType, int statusCode, String errorResponse, JSONObject failmsg) {
        }
    }
}
