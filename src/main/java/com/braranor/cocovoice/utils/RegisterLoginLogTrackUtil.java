/*
 * Builds and sends analytics tracking requests. getCommonParams assembles the shared device,
 * locale, network and user fields. Each track method adds its own event fields and sends them
 * through a PageTrackRequest subclass, whose getUrl picks the endpoint. The country code is looked
 * up once per process and kept in a static field. kAdInstall events are deduplicated per ad unit
 * through the adClickTimes map. Request-building exceptions are caught and printed inside the
 * track methods, so callers get no result or error back.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.CocoASyncJsonHttpRequestBase;
import com.braranor.cocovoice.ui.login.helper.CountryUtil;
import com.braranor.cocovoice.utils.device.UUID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RegisterLoginLogTrackUtil {

    public final static String kAppStart = "kAppStart";
    public final static String FIRST_INSTALL_TIME = "firstInstalledTime";
    public final static String kCocoActive = "kCocoActive";
    public final static String kVerificationWaitTryAgain = "verification_wait_try_again";
    public final static String kVerificationNext = "verification_next";
    public final static String kVerificationPopupApprove = "verification_popup_approve";
    public final static String kVerificationPopupCancel = "verification_popup_cancel";
    public final static String kFirstLoginPage = "kFirstLoginPage";
    public final static String kUploadAvatarFail = "kUploadAvatarFail";
    public final static String kUploadAvatarSuccess = "kUploadAvatarSuccess";
    public final static String kSendP2PMsg = "kSendP2PMsg";
    public final static String kApplicationCacheDirInaccessible = "kApplicationCacheDirInaccessible";
    public final static String kRtcInitAudio = "kRtcInitAudio";
    public final static String kWaitPhoneVerfyCode = "kWaitPhoneVerfyCode";
    public final static String kEnterPhoneVerfy = "kEnterPhoneVerfy";
    public final static String kPhoneSignupSelectCountry = "kPhoneSignupSelectCountry";

    public final static String kAppActive = "kAppActive";
    public final static String kAppCrashReStart = "kAppCrashReStart";
    public static final String kAdShow = "kAdShow";
    public static final String kAdClick = "kAdClick";
    public static final String kAdInstall = "kAdInstall";
    public static final String kAdMarketClick = "kAdMarketClick";
    public static final String kAdDownloadStart = "kAdDownloadStart";
    public static final String kAdDownloadFinish = "kAdDownloadFinish";

    /**
     * Holds 0 until the first lookup, -1 once a lookup has been tried without a usable result, and
     * a positive parsed code after a successful lookup.
     */
    private static int cachedCountryCode = 0;

    /**
     * 广告id与上报时间map
     */
    private static Map<String, Long> adClickTimes = new ConcurrentHashMap<>();

    /**
     * Each call returns a new RequestParams, so callers can add event fields without affecting
     * other requests. Only the country lookup is cached; network type, user, and row id are read
     * again on every call.
     */
    public static RequestParams getCommonParams() {
        RequestParams sPostParams = new RequestParams();
        //前6个字段是固定的
        int countryCode = -1;
        try {
            // The lookup runs only while the cache still holds 0. Later calls skip it and reuse
            // the stored value.
            if(cachedCountryCode == 0) {
                // Marking the cache -1 before the lookup means an exception or parse failure below
                // is not retried on later calls; the cache simply stays -1.
                cachedCountryCode = -1;
                CountryUtil.getInstance();
                String ccc = CountryUtil.guessCountry(BabaApplication.getAppContext(), true);
                if(ccc != null) {
                    ccc = CountryUtil.getInstance().getCountryCodeByLocal(ccc);
                    if (ccc != null) {
                        try {
                            // Example: if the local country code is "86", the cache becomes 86. If
                            // it is not numeric, the NumberFormatException is printed and the
                            // cache stays -1.
                            cachedCountryCode = Integer.parseInt(ccc);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Any non-positive cache value is reported as -1, which is the signal the
            // logged-in-user fallback below checks for.
            countryCode = cachedCountryCode > 0? cachedCountryCode : -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        sPostParams.put("countrycode", countryCode);
        sPostParams.put("language", LanguageSettingHelper.getInstance().getAppLanguage());
        sPostParams.put("vercode", HelperFunc.getVersionCode());
        sPostParams.put("model", android.os.Build.MODEL);
        sPostParams.put("sdk", android.os.Build.VERSION.SDK_INT);
        sPostParams.put("osver", android.os.Build.VERSION.RELEASE);

        sPostParams.put("devicetype", "1");//1：android
        sPostParams.put("nettype", HelperFunc.getNetworkType(BabaApplication.getAppContext()));
        sPostParams.put("version", ApplicationHelper.getStrLocalversion());
        sPostParams.put("devicekey", UUID.getDeviceUUID());
        sPostParams.put("operatorname", CountryUtil.getSIMOperatorName(BabaApplication.getAppContext()));
        sPostParams.put("operatorcode", CountryUtil.getSIMOperatorCode(BabaApplication.getAppContext()));
        // A fresh row id is taken from the runtime on every call, so each request carries its own
        // sequence value.
        sPostParams.put("timeseq", String.valueOf(BabaAppRuntime.getInstance().getNextRowId()));

        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            // When the country lookup failed, the user's stored country string is put under the
            // same "countrycode" key instead.
            if (countryCode == -1 && !TextUtils.isEmpty(currentUser.getCountry())) {
                sPostParams.put("countrycode", currentUser.getCountry());
            }

            sPostParams.put("userId", currentUser.getUserId());
        }

        return sPostParams;
    }

    /**
     * Base request for the pagetrack endpoint. The three subclasses override only getUrl, so they
     * share its failure handling and extra URL parameters.
     */
    static class PageTrackRequest extends CocoASyncJsonHttpRequestBase {

        public PageTrackRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "user/pagetrack.json?";
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType type, int errCode, String errInfo, JSONObject response) {

        }

        @Override
        public Map<String, String> getExtraUrlParam() {
            Map<String, String> mParams = new ConcurrentHashMap<String, String>();
            CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
            // Sets the global session tag from the user id only when a user is logged in and no
            // tag is set yet. An existing tag is left unchanged.
            if (user != null && getGlobalSessionValidTag() == null) {
                setGlobalSessionValidTag(Long.toString(user.getUserId()));
            }
            // sourceid goes into the extra URL parameters of every request of this type and its
            // subclasses, on top of the body parameters.
            mParams.put("sourceid", ApplicationHelper.getTTID());
            return mParams;
        }
    }

    static class TellFriendTrackRequest extends PageTrackRequest {

        public TellFriendTrackRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "user/tellfriends.json?";
        }
    }

    static class PublicAccountRecommendTrackRequest extends PageTrackRequest {

        public PublicAccountRecommendTrackRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "official/recommends.json?";
        }
    }

    static class ArticleForwardTrackRequest extends PageTrackRequest {

        public ArticleForwardTrackRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ServerConfig.API_BASE_URL + "official/forwards.json?";
        }
    }

    /**
     * Only a null or empty page name is rejected; any other string is sent.
     */
    public static boolean isNeedPostTrack(String page) {
        return !TextUtils.isEmpty(page);
    }

    /**
     * Sends a GET with the common params plus "page". Logging and request errors are caught here.
     */
    public static void trackPage(String page) {

        try {
            AZusLog.d("RegisterLoginLogTrackUtil", "trackPage--" + page);
            if (isNeedPostTrack(page)) {
                PageTrackRequest request = new PageTrackRequest(BabaApplication.getAppContext());
                RequestParams nameValuePairs = getCommonParams();
                nameValuePairs.put("page", page);

                request.aGet(nameValuePairs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Example: ad unit "A" is sent at server time 0. Another "A" at 120000 ms is dropped, because
     * 120000 is less than 300000. One at 300000 ms is sent and its time is stored. A null adunit
     * is always sent and never recorded. This check runs outside any try block and reads kvMap
     * directly.
     */
    public static void trackPage(String page, Map<String, String> kvMap) {
        //同一个广告id5分钟内只上报一次
        if("kAdInstall".equals(page)){
            String adunit = kvMap.get("adunit");
            if(null == adunit || !adClickTimes.containsKey(adunit)
                    || BabaAppRuntime.getInstance().getServerTimeMillisecond() - adClickTimes.get(adunit) >= 5 * 60 * 1000){
                if (adunit != null) {
                    adClickTimes.put(adunit, BabaAppRuntime.getInstance().getServerTimeMillisecond());
                }
            }else{
                return;
            }
        }
        trackPage(page, kvMap, false);
    }

    /**
     * With bPost true the request is sent by POST and carries the token, userId and sourceid.
     * Otherwise it is sent as a GET with just the common and custom fields.
     */
    public static void trackPage(String page, Map<String, String> kvMap, boolean bPost) {

        try {
            if (isNeedPostTrack(page)) {
                PageTrackRequest request = new PageTrackRequest(BabaApplication.getAppContext());
                RequestParams nameValuePairs = getCommonParams();

                if (kvMap != null && !kvMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : kvMap.entrySet()) {
                        nameValuePairs.put(entry.getKey(), entry.getValue());
                    }
                }
                // "page" is put after the custom entries, so it is added last even if kvMap also
                // holds a "page" key.
                nameValuePairs.put("page", page);

                if (bPost) {
                    CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
                    // The token and userId are added only for a logged-in user; sourceid is added
                    // either way.
                    if (user != null) {
                        nameValuePairs.put("token", user.getLoginToken());
                        nameValuePairs.put("userId", String.valueOf(user.getUserId()));
                    }
                    nameValuePairs.put("sourceid", ApplicationHelper.getTTID());
                    request.aPost(nameValuePairs);
                } else {
                    request.aGet(nameValuePairs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to the tellfriends endpoint with the source page, share channel and reason on top of
     * the common params.
     */
    public static void trackTellFriend(String frompage, String channel, String reason) {
        try {
            TellFriendTrackRequest request = new TellFriendTrackRequest(BabaApplication.getAppContext());
            RequestParams nameValuePairs = getCommonParams();
            nameValuePairs.put("frompage", frompage);
            nameValuePairs.put("channel", channel);
            nameValuePairs.put("reason", reason);
            request.aGet(nameValuePairs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form, with the phone number added.
     */
    public static void trackTellFriend(String frompage, String channel, String reason, String phone) {
        try {
            TellFriendTrackRequest request = new TellFriendTrackRequest(BabaApplication.getAppContext());
            RequestParams nameValuePairs = getCommonParams();
            nameValuePairs.put("frompage", frompage);
            nameValuePairs.put("channel", channel);
            nameValuePairs.put("reason", reason);
            nameValuePairs.put("phone", phone);

            request.aGet(nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 换一批统计：bNext为true时字段为"next"，否则为"skip"
     */
    public static void trackPublicAccountRecommend(boolean bNext) {
        try {
            PublicAccountRecommendTrackRequest request = new PublicAccountRecommendTrackRequest(BabaApplication.getAppContext());
            RequestParams nameValuePairs = getCommonParams();
            String act = "skip";
            if (bNext) {
                act = "next";
            }
            nameValuePairs.put("act", act);
            // Sent as a GET to the official recommends endpoint.
            request.aGet(nameValuePairs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the forwarded article URL as a GET to the official forwards endpoint.
     */
    public static void trackPublicAccountArticlesForward(String url) {
        try {
            ArticleForwardTrackRequest request = new ArticleForwardTrackRequest(BabaApplication.getAppContext());
            RequestParams nameValuePairs = getCommonParams();
            nameValuePairs.put("url", url);
            request.aGet(nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
