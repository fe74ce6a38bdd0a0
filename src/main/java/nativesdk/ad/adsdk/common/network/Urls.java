/*
 * Builds the query-string URLs the SDK sends to its ad servers: app-wall and app-list fetches,
 * app-wall and general config requests, a store-link share request, click-result reports and a DSP
 * banner request. Each builder picks a host (chosen by Constants.DEBUG, or fixed to HOST or
 * DSP_HOST) and appends a path constant ending in '?'. It then adds the first parameter without an
 * ampersand and the rest with one. The fetch and general config builders end with getCommonParams
 * or getAppwallCommonParams, which gather device and app details through Utils. No state is kept
 * between calls, so the builders can be called in any order.
 */
package nativesdk.ad.adsdk.common.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.UUID;

import nativesdk.ad.adsdk.app.Constants;
import nativesdk.ad.adsdk.common.utils.Utils;
import nativesdk.ad.adsdk.database.AdInfo;
import nativesdk.ad.adsdk.modules.activityad.a.a_2;
import nativesdk.ad.adsdk.utils.DeviceUtil;

public class Urls {

    /**
     * Host used when Constants.DEBUG is false; buildGetAppListURL and buildGetConfigURL use it
     * whatever DEBUG is.
     */
    public static final String HOST = "http://api.ads.example";

    public static final String WEBVIEW_HOST = "http://webview.ads.example/webview";

    /**
     * Already ends with '?', so buildGetMdspNativeUrl appends parameters straight after it with no
     * path.
     */
    public static final String DSP_HOST = "http://bid.dsp.example/dsp/publisher?";

    /**
     * These are full URLs ready for query parameters, unlike the relative paths below, which go
     * after a host.
     */
    public static final String AVAZU_BANNER_SINGLE_URL = WEBVIEW_HOST + "/bannerads?";
    public static final String AVAZU_BANNER_WALL_URL = WEBVIEW_HOST + "/bannerlistads?";
    public static final String AVAZU_RECT_SINGLE_URL = WEBVIEW_HOST + "/rectangleads?";
    public static final String AVAZU_RECT_WALL_URL = WEBVIEW_HOST + "/appwallads?";
    public static final String AVAZU_BANNER_TRANSPARENT_URL = WEBVIEW_HOST + "/banneradsother?";

    /**
     * Only buildAdClickResultURL switches to this host in debug mode; the other debug-aware
     * builders use DEBUG_HOST.
     */
    public static final String AD_RESULT_DEBUG_HOST = "http://192.168.5.222:17087";
    public static final String DEBUG_HOST = "http://203.0.113.10";

    /**
     * Relative paths placed after a host; each ends in '?', so the next parameter follows without
     * an ampersand. They are static but not final, so any code can reassign them before a URL is
     * built.
     */
    public static String SHARE_GP_URL ="/apw/rcdrefer?";
    public static String GET_APP_LIST ="/c2s?";
    public static String GET_APPWALL  = "/appwall?";
    public static String GET_APPWALL_CONFIG = "/apwcfg?";
    public static String GET_CONFIG = "/affiliate/sdkad/getconfig.php?";
    public static String REPORT_AD_RESULT = "/aw/jumpinfo?";


    /**
     * Filters are sent only when meaningful: limit and page only when above zero, exclude and pkg
     * only when non-empty, creatives only when it equals 1. Example: limit=20, page=0,
     * creatives=1, market="other" gives ?sourceid=X&limit=20&creatives=1 and then the app-wall
     * common block. Values outside the common block are appended as given, not URL-encoded.
     */
    public static String buildGetAppWallURL(Context context, String sourceid,String excludeAp,int limit,int page,int creatives,String market,String excludems){
        final StringBuilder sb = new StringBuilder();
        if(Constants.DEBUG) {
            sb.append(DEBUG_HOST);
        } else {
            sb.append(HOST);
        }
        sb.append(GET_APPWALL).append(String.format(
                "sourceid=%s",
                sourceid
        ));

        /**sdk test*/
        if(Constants.DEBUG) {
            // Only in debug builds, the country comes from the private "country" preferences file
            // under the key "country", and it defaults to "US" when nothing is stored.
            SharedPreferences preferences = context.getSharedPreferences(
                    "country", Context.MODE_PRIVATE
            );
            String countries = preferences.getString("country", "US");
            sb.append("&country=").append(countries);
        }
        if(limit > 0){
            sb.append("&limit=").append(limit);
        }
        if (page > 0){
            sb.append("&page=").append(page);
        }
        if(!TextUtils.isEmpty(excludeAp)){
            sb.append("&exclude=").append(excludeAp);
        }
        if(!TextUtils.isEmpty(excludems)){
            sb.append("&pkg=").append(excludems);
        }
        // Any value other than 1, including 0, adds nothing.
        if(creatives ==1)
            sb.append("&creatives=").append(creatives);
        // Any other market value, including null, is dropped; putting the constant first keeps a
        // null market from throwing.
        if("ddl".equals(market) || "google".equals(market) || "optin".equals(market)){
            sb.append("&market=").append(market);
        }
        // The app-wall block names its fields msisdn, ua and maid, unlike the getCommonParams
        // block used by the other fetch builders.
        sb.append(getAppwallCommonParams(context));

        // When SUBSCRIPTION_AD_DEBUG is set, a fixed client IP is appended after the common block.
        if(Constants.SUBSCRIPTION_AD_DEBUG)
            sb.append("&clientip=203.0.113.20");
        return sb.toString();
    }

    /**
     * Follows the same limit, page, exclude, creatives and market rules as buildGetAppWallURL. It
     * always uses HOST, sends no country or pkg filter, and ends with getCommonParams instead of
     * the app-wall block.
     */
    public static String buildGetAppListURL(Context context, String sourceid,String excludeAp ,int limit,int page,int creatives,String market){
        final StringBuilder sb = new StringBuilder();
        sb.append(HOST).append(GET_APP_LIST).append(String.format(
                "sourceid=%s",
                sourceid

        ));
        if(limit > 0){
            sb.append("&limit=").append(limit);
        }
        if (page > 0){
            sb.append("&page=").append(page);
        }
        if(!TextUtils.isEmpty(excludeAp)){
            sb.append("&exclude=").append(excludeAp);
        }
        if(creatives ==1)
            sb.append("&creatives=").append(creatives);
        if("ddl".equals(market) || "google".equals(market) || "optin".equals(market)){
            sb.append("&market=").append(market);
        }
        // getCommonParams makes a new random reqId, so two calls with the same arguments give
        // different URLs.
        sb.append(getCommonParams(context));
        //add clientip
        if(Constants.SUBSCRIPTION_AD_DEBUG)
            sb.append("&clientip=203.0.113.20");
        return sb.toString();
    }
    // app wall config request
    public static String buildGetAppWallConfigURL(Context context,String resourceId) {
        final StringBuilder sb = new StringBuilder();
        if(Constants.DEBUG) {
            sb.append(DEBUG_HOST);
        } else {
            sb.append(HOST);
        }
        // No shared block is added; only the source id, the fixed SDK version string, the Android
        // id and the host app's package name are sent.
        sb.append(GET_APPWALL_CONFIG)
                .append("sourceid=").append(resourceId)
                .append("&sdkversion=").append("2.2.5.032819")
                .append("&androidid=").append(Utils.getAndroidId(context))
                .append("&pkg=").append(context.getPackageName())
        ;
        return sb.toString();
    }
    // Ddl 链接提示生成gp链接
    public static String buildShareGPUrl(Context context,final AdInfo adInfo){
        final StringBuilder sb = new StringBuilder();
        if(Constants.DEBUG) {
            sb.append(DEBUG_HOST);
        } else {
            sb.append(HOST);
        }
        // adInfo must be non-null. Click id, campaign id and countries are appended as stored, and
        // the loaded click URL goes through a_2.c before it is appended as gp. The source id comes
        // from Utils.getMarketSourceId, not from the caller.
        sb.append(SHARE_GP_URL)
                .append("clickid=").append(adInfo.clkid)
                .append("&gp=").append(a_2.c(adInfo.loadedclickurl))
                .append("&lpid=").append(adInfo.campaignid)
                .append("&sourceid=").append(Utils.getMarketSourceId(context))
                .append("&sdkversion=").append("2.2.5.032819")
                .append("&androidid=").append(Utils.getAndroidId(context))
                .append("&geo=").append(adInfo.countries)
                .append("&pkg=").append( context.getPackageName())
        ;
        return sb.toString();
    }
    // report ad clk resultURL
    public static String buildAdClickResultURL(Context context, String adId, String country, int clkType, int clkResult,int jumpcount , long jumptime ){
        final StringBuilder sb = new StringBuilder();
        if(Constants.DEBUG) {
            sb.append(AD_RESULT_DEBUG_HOST);
        } else {
            sb.append(HOST);
        }
        // Reports one click outcome. Type, result, jump count and jump time are sent as given,
        // together with the current network type from DeviceUtil. The version key here is
        // sdk_version with an underscore, while the other builders use sdkversion.
        sb.append(REPORT_AD_RESULT).append(String.format(
                "adid=%s",
                adId
        ))
                .append("&sourceid=").append(Utils.getMarketSourceId(context))
                .append("&country=").append(country)
                .append("&connectiontype=").append(DeviceUtil.getNetworkType(context))
                .append("&jump_count=").append(jumpcount)
                .append("&jump_time=").append(jumptime)
                .append("&clk_result=").append(clkResult)
                .append("&clk_type=").append(clkType)
                .append("&sdk_version=").append("2.2.5.032819")
        ;
        return sb.toString();
    }

    public static String buildGetConfigURL(Context context,String resourceId) {
        final StringBuilder sb = new StringBuilder();
        // Always uses HOST; sourceid goes first, then the common block with its fresh reqId.
        sb.append(HOST).append(GET_CONFIG)
                .append("sourceid=").append(resourceId)
        .append(getCommonParams(context));
        return sb.toString();
    }

    //-----------------------------------------MDSP Request-----------------------------------------
    public static String buildGetMdspNativeUrl(Context context) {
        final StringBuilder sb = new StringBuilder();
        // Requests one 320x50 banner as JSON. Every parameter is fixed except ua, which is
        // URL-encoded, and osv, which is taken from Build.VERSION.RELEASE and appended as is.
        sb.append(DSP_HOST)
                .append("reqsrc=client")
                .append("&output=json")
                .append("&adtype=banner")
                .append("&invtype=app")
                .append("&w=320")
                .append("&h=50")
                .append("&btype=3,4")
                .append("&siteid=YOUR_SITE_ID")
                .append(String.format("&sitename=%s", URLEncoder.encode("Demo Hotspot app market banner")))
                .append(String.format("&pubname=%s", URLEncoder.encode("Demo Hotspot")))
                .append("&pubid=YOUR_PUBLISHER_ID")
                .append(String.format("&ua=%s", URLEncoder.encode(Utils.getUserAgent(context))))
                .append("&debug=avazu_engine")
                .append("&os=android")
                .append(String.format("&osv=%s", Build.VERSION.RELEASE))
        ;
        return sb.toString();
    }

    //---------------------------------------------AD Only------------------------------------------
    public static String getCommonParams(Context context) {
        // Returns a block that starts with '&', so it has to follow at least one parameter. User
        // agent, operator and msisdn are URL-encoded; device id, language, Android id and
        // advertising id are inserted as returned. Each call makes a new UUID for reqId.
        return String.format(
                "&deviceid=%s&sdkversion=%s&pkg=%s&useragent=%s&sos=android&language=%s&operator=%s&ms=%s&reqId=%s&androidid=%s&gpid=%s",
                Utils.getDeviceId(context),
                "2.2.5.032819",
                context.getPackageName(),
                URLEncoder.encode(Utils.getUserAgent(context)),
                Utils.getLanguage(),
                URLEncoder.encode(Utils.getMobileOperator(context)),
                URLEncoder.encode(Utils.getMsisdn(context)),
                UUID.randomUUID().toString(),
                Utils.getAndroidId(context),
                Utils.getGoogleAdvertisingId(context)
        );
    }
    //---------------------------------------------------------------------------------------------
    public static String getAppwallCommonParams(Context context){
        // Has the same leading-'&' rule as getCommonParams, but carries no device id, language,
        // operator or reqId, and sends the Android id under the name maid.
        return String.format(
                "&msisdn=%s&sdkversion=%s&pkg=%s&ua=%s&os=android&maid=%s&gpid=%s",
                URLEncoder.encode(Utils.getMsisdn(context)),
                "2.2.5.032819",
                context.getPackageName(),
                URLEncoder.encode(Utils.getUserAgent(context)),
                Utils.getAndroidId(context),
                Utils.getGoogleAdvertisingId(context)
        );
    }

}
