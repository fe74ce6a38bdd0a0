/*
 * Static helpers for an ad SDK: device and locale details, pixel unit conversions, MD5 hex
 * hashing, app-config refresh, ad-type and visibility decisions, and building click and impression
 * reports. The class holds no fields; methods that need persisted values, such as source ids, app
 * id or the last config fetch time, read them through PreferenceUtils. Reports are assembled here
 * and sent through AdReportTrueClickTask or AnalyticsManager. Several methods return a neutral
 * value instead of throwing, so callers see "", null, an empty set or a default on failure.
 */
package nativesdk.ad.common.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import nativesdk.ad.common.AdSdk;
import nativesdk.ad.common.database.AdInfo;
import nativesdk.ad.common.database.SubscribeAdInfo;
import nativesdk.ad.common.manager.AnalyticsManager;
import nativesdk.ad.common.task.AdReportTrueClickTask;
import nativesdk.ad.common.task.AppIdTask;
import nativesdk.ad.common.utils.PreferenceUtils;
import nativesdk.ad.common.utils.WindowUtils;

public class Utils {

    /**
     * Joins language and upper-cased country with a dash, e.g. locale en_US gives "en-US"; a
     * locale with no country gives "en-".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        return locale.getLanguage() + "-" + country.toUpperCase();
    }

    /**
     * Any exception, including a null manager from getSystemService, is caught and yields "".
     */
    public static String getMobileOperator(Context context) {
        TelephonyManager tm = null;

        String mobile_operator_name = "";
        try {
            tm = (TelephonyManager) (context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            mobile_operator_name = tm.getNetworkOperatorName();

        } catch (Exception e) {
            e.printStackTrace();
            mobile_operator_name = "";
        }

        return mobile_operator_name;
    }

    /**
     * Gathers the package of every activity matching MAIN plus LAUNCHER; an app with several
     * launcher activities appears once because the result is a set. On an exception it returns
     * whatever was collected so far, possibly empty.
     */
    public static HashSet<String> getAllInstalledApps(Context context) {
        HashSet<String> pkgSet = new HashSet<String>();
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo temp = list.get(i);
                    pkgSet.add(temp.activityInfo.packageName);
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
        return pkgSet;
    }

    /**
     * Digests the UTF-8 bytes and writes each byte as two lowercase hex characters, so the 16-byte
     * MD5 result gives exactly 32 characters.
     */
    public static String md5(String string) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so single-digit values are padded: byte 0x0a gives
            // "a" and is written as "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.substring(0, 32);
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to nearest for positive input: density 2.75 and
        // 10dp give 27.5 + 0.5 = 28px.
        return (int) (0.5f + context.getResources().getDisplayMetrics().density * dpVal);
    }

    /**
     * px转dp
     */
    public static int px2dp(Context context, float pxVal) {
        // Divides by density and rounds: 100px at density 3 gives 33.33 + 0.5, cast to 33dp.
        return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float dpVal) {
        // Uses scaledDensity, which includes the user's font scale, rather than plain density.
        return (int) (0.5f + context.getResources().getDisplayMetrics().scaledDensity * dpVal);
    }

    /**
     * px转sp
     */
    public static int px2sp(Context context, float pxVal) {
        // Inverse of sp2px with the same round-half-up cast.
        return (int) (pxVal / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * dp转sp
     */
    public static int dp2sp(Context context, float pxVal) {
        // Passes through whole pixels, so the value is rounded twice: density 2, scaledDensity 2.4
        // and 10 give 20px, then 20 / 2.4 + 0.5 = 8.83, cast to 8.
        return px2sp(context, dp2px(context, pxVal));
    }

    /**
     * Same calculation as dp2px: scale times size, plus 0.5, truncated.
     */
    public static int getPx(final Context context, float size) {
        final float scale = context.getResources().getDisplayMetrics().density;
        float resPx = scale * size + 0.5f;
        return (int) resPx;
    }

    /**
     *
     * 描述：获取userAgent.
     *
     * @param context
     * @return String
     */
    public static String initUserAgent(final Context context) {
        // This fixed string is returned unchanged if both lookups below throw.
        String mUserAgent = "Mozilla/5.0 (Linux; Android 5.1; Nexus 5 Build/LMY47I) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.0.0 Mobile Safari/537.36";
        try {
            // From API 17 the default agent is read statically; older releases must build a
            // WebView to read it. Throwable is caught so any failure keeps the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mUserAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
            } else {
                mUserAgent = new android.webkit.WebView(context).getSettings().getUserAgentString();
            }
        } catch (Throwable e) {
            L.e(e);
        }
        return mUserAgent;
    }

    /**
     * Reads the default display through the application context, so the caller may pass any
     * Context.
     */
    public static Point getScreenSize(Context context) {

        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // Display.getSize exists from API 13; older releases use the width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(outPoint);
        } else {
            // getWidth()方法已经过期，但是在API13之前，只能通过该方法get屏幕的宽高
            outPoint.x = display.getWidth();
            outPoint.y = display.getHeight();
        }

        return outPoint;
    }

    // 检查APPCONFIG是否过期
    public static void checkAppConfig(Context mContext) {
        // Both values come from preferences; a missing success time makes the elapsed time very
        // large and forces a refresh.
        long lastSuccess = PreferenceUtils.getLastFetchAppConfigSuccessTime(mContext.getApplicationContext());
        long curVersion = PreferenceUtils.getCurSdkVersion(mContext.getApplicationContext());

        // 缓存1小时或者更新版本后都重新取AppConfig
        if (System.currentTimeMillis() - lastSuccess > 60 * 60 * 1000 || 227100914L > curVersion) {
            String appId = PreferenceUtils.getAppId(mContext.getApplicationContext());
            // A stored app id initializes the SDK at once; otherwise AppIdTask fetches one
            // asynchronously and initialization happens in its callback, and an empty result only
            // logs.
            if (!TextUtils.isEmpty(appId)) {
                AdSdk.initialize(mContext.getApplicationContext(), appId, null);
            } else {
                new AppIdTask(mContext) {
                    @Override
                    public void onAppIdLoaded(String appId) {
                        if (!TextUtils.isEmpty(appId)) {
                            AdSdk.initialize(mContext, appId, null);
                        } else {
                            L.e("Can't get appid witch pkg: " + mContext.getPackageName());
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * 逻辑判断是否显示弹窗广告
     *
     * @return true：可以显示 false：不可以显示
     */
    public static boolean shouldShowSubscribeAd(Context context, int adType, int randomSeed) {

        // Null context, negative type or a seed outside 0 to 100 all return false before any type
        // check.
        if (context == null || adType < 0) {
            return false;
        }

        // 传进来的百分比一定是0-100
        if (randomSeed < 0 || randomSeed > 100) {
            return false;
        }

        // adType bit 1 allows install ads and bit 2 subscribe ads: install only gives false,
        // subscribe only gives true, both draws randomly, neither falls through to false.
        if (isNativeInstallAdAllow(adType) && !isNativeSubscribeAdAllow(adType)) {
            return false;
        }

        if (!isNativeInstallAdAllow(adType) && isNativeSubscribeAdAllow(adType)) {

            return true;

        } else if (isNativeInstallAdAllow(adType) && isNativeSubscribeAdAllow(adType)) {

            // Math.random() * 100 truncates to 0..99; adding 1 gives 1..100, so seed 30 shows
            // about 30% of the time, seed 0 never and seed 100 always.
            int percent = (int) (Math.random() * 100);
            percent += 1;// 1-100

            if (percent <= randomSeed) {
                return true;
            } else {
                return false;
            }

        }

        return false;
    }

    /**
     * The class of the searched item selects the branch, and each list element is cast to that
     * class, so the list must hold only that type; any other type returns false.
     */
    public static <T> boolean contains(List<T> adapterData, T campaignId) {

        if (adapterData == null || campaignId == null) {
            return false;
        }

        if (campaignId instanceof AdInfo) {

            for (T ai : adapterData) {

                AdInfo campaign = (AdInfo) ai;

                // Matches on campaignid with equals, called on the list element, so each element's
                // id must be non-null.
                if (campaign.campaignid.equals(((AdInfo) campaignId).campaignid)) {

                    return true;
                }

            }
        } else if (campaignId instanceof SubscribeAdInfo) {

            for (T ai : adapterData) {

                SubscribeAdInfo campaign = (SubscribeAdInfo) ai;

                if (campaign.campaignid.equals(((SubscribeAdInfo) campaignId).campaignid)) {

                    return true;
                }

            }
        }

        return false;

    }

    /**
     * Opens clkurl with ACTION_VIEW and then reports the click; NEW_TASK lets a non-Activity
     * context start the activity.
     */
    public static void jumpToWebSite(Context context, SubscribeAdInfo info,
            String replaceSrcFrom) {

        if (info == null) {
            return;
        }

        String clkUrl = info.clkurl;
        String clkTrackUrl = info.noticeUrl;

        Uri uri = Uri.parse(clkUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);

        // The parameter is joined with "&", so noticeUrl is expected to carry a query part
        // already.
        clkTrackUrl += "&replace_src=" + replaceSrcFrom;

        // The click report runs as a separate task after the activity has been started, using the
        // native source id from preferences.
        new AdReportTrueClickTask(context, clkTrackUrl, 0, true,
                info.campaignid, "unknown", -1,
                PreferenceUtils.getNativeSourceId(context.getApplicationContext())).execute();
    }

    /**
     * Sends one impression report for a whole list; the base URL comes from the first item's
     * impurls, and the first item's class decides how every item is cast.
     */
    public static <T> void uploadAdImpressionEvent(final Context context, List<T> adItemList,
                                                   int referType, String replaceSrcFrom) {
        if (context == null) {
            return;
        }

        if (adItemList == null || adItemList.size() == 0) {
            return;
        }

        StringBuilder logUrlBuilder = new StringBuilder();

        // Two AdInfo items with ids a and b give impurls + "&adlist=a,b"; the comma is skipped
        // after the last id.
        if (adItemList.get(0) instanceof AdInfo) {

            logUrlBuilder.append(((AdInfo) adItemList.get(0)).impurls);
            logUrlBuilder.append("&adlist=");

            for (int i = 0; i < adItemList.size(); i++) {

                logUrlBuilder.append(((AdInfo) adItemList.get(i)).campaignid);

                if (i != adItemList.size() - 1) {
                    logUrlBuilder.append(",");
                }
            }

        } else if (adItemList.get(0) instanceof SubscribeAdInfo) {

            logUrlBuilder.append(((SubscribeAdInfo) adItemList.get(0)).impurls);
            logUrlBuilder.append("&adlist=");

            for (int i = 0; i < adItemList.size(); i++) {

                logUrlBuilder.append(((SubscribeAdInfo) adItemList.get(i)).campaignid);

                if (i != adItemList.size() - 1) {
                    logUrlBuilder.append(",");
                }
            }

        }

        // A random UUID gives each upload its own impid; impcheck carries the refer type passed
        // in.
        logUrlBuilder.append("&impid=").append(UUID.randomUUID().toString());
        logUrlBuilder.append("&imppage=appstore");
        logUrlBuilder.append("&sdkv=").append("2.2.7.100914");
        logUrlBuilder.append("&replace_src=").append(replaceSrcFrom);
        logUrlBuilder.append("&impcheck=").append(referType);

        // The finished URL is handed to AnalyticsManager, which performs the upload.
        AnalyticsManager.getInstance(context).doUpload(logUrlBuilder.toString());

    }

    /**
     *
     * 描述：判断view对用户是否可见
     *
     * @param minRateThreshold 可见比例,百分比数值,取值区间比如为50,则表示只需要可见比例大于50%即可
     * @return 0表示可见，其他值为不可见的原因码
     */
    public static int isViewVisible(View adView, boolean isNeedRate, int minRateThreshold) {
        // Checks run in a fixed order and the first failure decides the code: 1 null, 2 no parent,
        // 3 window hidden, 4 view hidden, 9 too small, 5 too transparent, 6 no location, 7 below
        // ratio, 8 keyguard.
        if (adView == null) {
            L.e("adView is null.");
            return 1;
        }

        // 获取adview的父容器
        if (adView.getParent() == null) {
            L.e("adView has no parent.");
            return 2;
        }

        if (adView.getWindowVisibility() != View.VISIBLE) {
            L.e("adView window is not set to VISIBLE.");
            return 3;
        }

        if (adView.getVisibility() != View.VISIBLE) {
            L.e("adView is not set to VISIBLE.");
            return 4;
        }

        // Measured size is converted to dp and either side of 50dp or less fails: 150px at density
        // 3 is exactly 50dp and returns 9.
        int visibleWidthPx = adView.getMeasuredWidth();
        int visibleHeightPx = adView.getMeasuredHeight();

        int visibleWidthDp = px2dp(adView.getContext(), visibleWidthPx);
        int visibleHeightDp = px2dp(adView.getContext(), visibleHeightPx);
        if (visibleWidthDp <= 50 || visibleHeightDp <= 50) { // Prevent zero-sized ads no matter what.
            L.e("adView has invisible dimensions (w=" + visibleWidthPx + ", " + "h="
                    + visibleHeightPx + ")");
            return 9;
        }

        // getAlpha exists from API 11; below that release the transparency check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && adView.getAlpha() < 0.9f) {
            L.e("adView is too transparent.");
            return 5;
        }

        // The area math uses the laid-out width and height, not the measured size tested above.
        int adWidthPx = adView.getWidth();
        int adHeightPx = adView.getHeight();

        int[] adLoc = new int[2];
        try {
            adView.getLocationOnScreen(adLoc);
        } catch (Throwable th) {
            L.e("Cannot get location on screen.");
            return 6;
        }

        // 获取窗口长宽
        DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
        // The window rectangle is the full display in pixels with its origin at the screen's
        // top-left, matching the coordinates from getLocationOnScreen.
        Rect windowRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        // 获取可见宽高
        Rect adRect = new Rect(adLoc[0], adLoc[1], adLoc[0] + adWidthPx, adLoc[1]
                + adHeightPx);

        // 获取广告可见比例
        Rect adViewableRect = new Rect();
        float visibleAreaRatio = 0.0f;
        // setIntersect returns false when the rectangles do not overlap, leaving the ratio at 0. A
        // 200x100 view at (0,-50) overlaps 200x50, giving 0.5.
        boolean viewableRect = adViewableRect.setIntersect(adRect, windowRect);
        if (viewableRect) {
            int viewableRectArea = adViewableRect.width() * adViewableRect.height();
            int elementArea = adWidthPx * adHeightPx;
            visibleAreaRatio = ((float) viewableRectArea / (float) elementArea);
        }

        // 可见比例大于阀值才展示广告
        if (isNeedRate && ((visibleAreaRatio * 100.0f) < minRateThreshold)) {

            L.e(
                    String.format("adView visible area is too small [%.2f%% visible, current threshold %d%%]",
                            visibleAreaRatio * 100.0f, minRateThreshold));

            return 7;
        }

        // 判断是否被锁屏遮挡
        if (WindowUtils.isKeyguardObstructing(WindowUtils.getActivity(adView.getContext()))) {
            L.e("Keyguard is obstructing view.");
            return 8;
        }

        L.e("adView is visible.");

        return 0;
    }

    /**
     * Bit test: adType 1 or 3 allows install ads, 2 does not.
     */
    public static boolean isNativeInstallAdAllow(int adType) {
        return ((adType & 1) == 1);
    }

    /**
     * Bit test: adType 2 or 3 allows subscribe ads, 1 does not.
     */
    public static boolean isNativeSubscribeAdAllow(int adType) {
        return ((adType & 2) == 2);
    }

    // context为空或检测出错时按网络可用处理
    public static boolean isNetworkAvailable(Context context) {

        // Starts as true, so a null context or any Exception or Error still reports available;
        // only a manager that shows no connected or connecting network returns false.
        boolean available = true;
        try {
            if (null != context) {
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (null != info && info.isConnectedOrConnecting()) {
                    return true;
                }
                available = false;
            }
        } catch (Exception e) {
            L.e(e);
        } catch (Error err) {
            L.e(err);
        }
        return available;
    }

    /**
     * 判断Activity是否可用
     *
     * @param mActivity
     * @return true:可用 false:为空、已销毁或正在结束
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static boolean isActivityAvaliable(Activity mActivity) {

        // isDestroyed exists from API 17; earlier releases can only check isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing());
        } else {
            return (mActivity != null && !mActivity.isFinishing());
        }
    }

    /*
     * 判断是否安装应用，true为安装应用，false为未安装应用.
     */
    public static boolean isAppInstalled(Context context, String pStr) {
        // Installed means a launcher intent exists, so a package without a launcher activity
        // reports false.
        return (getLaunchIntentForPackage(context, pStr) == null) ? false : true;
    }

    /*
     * 获取启动Intent，判断应用是否安装.
     */
    public static Intent getLaunchIntentForPackage(Context context, String pStr) {
        // Any Throwable, including a null context, is printed and gives null.
        Intent intent = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            intent = pm.getLaunchIntentForPackage(pStr);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return intent;
    }

    /**
     * @param pageType 1、2、3，其他值返回null
     * @param pageIndex
     * @param position 不能小于0
     */
    public static String newInstanceAdPosition(int pageType, int pageIndex, int position) {

        // Gives "pageType,pageIndex,position", e.g. (2, 0, 5) gives "2,0,5"; pageIndex is not
        // checked.
        if (pageType != 1 && pageType != 2 && pageType != 3) {
            L.e("Wrong page type: " + pageType);
            return null;
        }

        if (position < 0) {
            L.e("Wrong position: " + position);
            return null;
        }

        return pageType + "," + pageIndex + "," + position;
    }

    /**
     * 0：第一次页面加载点击 1：第二次页面加载点击 2：第三次页面加载点击 3：页面加载点击超过三次
     */
    public static int getPreClickType(AdInfo campaign,
                                      boolean loadSecondPage,
                                      boolean loadThirdPage,
                                      boolean loadPageClickMoreThanThree) {

        // -1 is returned only for a null campaign; otherwise the flags are tested in order and the
        // first true one wins, with 3 when none is set.
        int preclickType = -1;

        if (campaign == null) {
            L.e("Adinfo is null");
            return preclickType;
        }

        if (loadSecondPage) {
            preclickType = 0;
        } else if (loadThirdPage) {
            preclickType = 1;
        } else if (loadPageClickMoreThanThree) {
            preclickType = 2;
        } else {
            preclickType = 3;
        }

        return preclickType;
    }

    /**
     * 0：自然流量 1:直跳 2：pdata
     * <p/>
     * PS:优先直跳和pdata，因为它们字段不为空，普通那个字段有参数就算为空都为不为空
     */
    public static int getReferType(AdInfo campaign) {

        // loadedclickurl takes precedence over shareGP, and an empty string counts as absent;
        // campaign must be non-null since its fields are read directly.
        int ret = 0;

        if (!TextUtils.isEmpty(campaign.loadedclickurl)) { // 直跳
            ret = 1;
        } else if (!TextUtils.isEmpty(campaign.shareGP)) { // 取分享
            ret = 2;
        } else {
            ret = 0;
        }

        return ret;

    }

    /**
     * 根据源ID返回对应来源类型
     *
     * @param context 上下文
     * @return appwall, native, unkown！对应列表为空来源，则返回appwall！
     */
    public static String getCoreSourceIdType(Context context) {
        // An empty core id gives "appwall"; a match with the market id gives "appwall", with the
        // native id "native", and anything else "unkown" as spelled.
        String coreSource = PreferenceUtils.getCoreSourceId(context);
        if (!TextUtils.isEmpty(coreSource)) {
            if (coreSource.equals(PreferenceUtils.getMarketSourceId(context))) {
                // appwall源ID
                return "appwall";
            } else if (coreSource.equals(PreferenceUtils.getNativeSourceId(context))) {
                // native源ID
                return "native";
            }
        } else {
            // 当列表为空来源，就为appwall
            return "appwall";
        }

        return "unkown";
    }

    /**
     * Removing first means a layer already in this parent is moved to the top of its children
     * instead of being added twice; activity is only null-checked.
     */
    public static void addLayer(Activity activity, ViewGroup parent, View adLayer) {
        if (activity == null || parent == null || adLayer == null) {
            return;
        }

        parent.removeView(adLayer);
        parent.addView(adLayer);
    }

    /**
     * Same null guard as addLayer; removing a view that is not a child of parent does nothing.
     */
    public static void removeLayer(Activity activity, ViewGroup parent, View adLayer) {
        if (activity == null || parent == null || adLayer == null) {
            return;
        }
        parent.removeView(adLayer);
    }

}
