package com.braranor.cocovoice.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.HttpProxyGeoServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.httpservice.bean.HttpProxyGeoBean;
import com.obrilia.android.util.AZusLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * The app's static helpers: request base info, strings, sizes, toasts, network and device state,
 * the signed-in user and app state. Many members hand on to HelperFunc, which holds the older
 * implementations.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** Height of the status bar in px; BabaApplication sets it at start-up. */
    public static int statusBarHeight;

    /** The screen size in px, kept in portrait order (x the short side); see initScreenSize(). */
    public static final Point ScreenSize = new Point();
    public static final Point screenSize = ScreenSize;

    /** A device clock earlier than this is taken to be wrong. */
    public static long cutoffMillis = HelperFunc.minValidTime;

    // Block names in the underscore form, which both Android's ICU and the JVM's regex accept.
    private static final Pattern LATIN = Pattern.compile("^[\\p{InBasic_Latin}\\p{InLatin_1_Supplement}\\p{InLatin_Extended_A}\\p{InLatin_Extended_B}]*$");
    private static final Pattern RTL = Pattern.compile("[\u0590-\u05ff\u0600-\u06ff\u0750-\u077f\ufb50-\ufdff\ufe70-\ufeff]");

    private AppUtils() {
    }

    // ---- start-up ----

    public static void initUtils() {
        initScreenSize();
        if (statusBarHeight <= 0) {
            statusBarHeight = HelperFunc.getStatusHeight();
        }
    }

    /** Reads the screen size again (after a rotation or before the first screen). */
    public static void initScreenSize() {
        HelperFunc.checkDisplaySize();
        ScreenSize.set(HelperFunc.displaySize.x, HelperFunc.displaySize.y);
    }

    public static void initAppState() {
        initUtils();
    }

    // ---- request base ----

    /** The MobRequestBase that requests carry: app language, the real ip if known, network type. */
    public static MobRequestBase getBaseInfo() {
        MobRequestBase.Builder builder = new MobRequestBase.Builder();
        builder.languagecode(LanguageSettingHelper.getInstance().getAppLanguage());
        HttpProxyGeoBean geoBean = HttpProxyGeoServiceMgr.getHttpProxyGeoBean();
        if (geoBean != null && !TextUtils.isEmpty(geoBean.realip)) {
            builder.realip(geoBean.realip);
        }
        builder.nettype(getNetworkType(BabaApplication.getAppContext()));
        return builder.build();
    }

    // ---- strings and resources ----

    public static String getString(int resId) {
        return BabaApplication.getAppContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return BabaApplication.getAppContext().getString(resId, formatArgs);
    }

    public static String getText(int resId) {
        return getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String getFormatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static String getChatLabel() {
        return HelperFunc.getChatLabel();
    }

    public static String getVoiceCallLabel() {
        return HelperFunc.getVoiceCallLabel();
    }

    public static String getVideoCallLabel() {
        return HelperFunc.getVideoCallLabel();
    }

    /** The summary line of the app's rows in the system contacts: the app name. */
    public static String getContactSummary() {
        return HelperFunc.getAppLabel();
    }

    // ---- sizes ----

    private static DisplayMetrics metrics() {
        return BabaApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public static float dpToPxFloat(float dp) {
        return dp * metrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    /** Rounds up, so that a small positive size never becomes 0 px. */
    public static int dp(float dp) {
        return (int) Math.ceil(dpToPxFloat(dp));
    }

    /** dp to px, unrounded. */
    public static float ScreenSize(float dp) {
        return dpToPxFloat(dp);
    }

    /** part / whole, or -1 when whole is 0 (a rate that cannot be told). */
    public static float ScreenSize(long part, long whole) {
        return HelperFunc.div(part, whole);
    }

    public static float pxToDp(float px) {
        return px / metrics().density;
    }

    /** A length in cm on the screen, in px along x or y. */
    public static float toPixels(float cm, boolean isX) {
        return HelperFunc.getPixelsInCM(cm, isX);
    }

    public static int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            statusBarHeight = HelperFunc.getStatusHeight();
        }
        return statusBarHeight;
    }

    /**
     * How far window coordinates lie below screen coordinates: the status bar height where the
     * window starts under the status bar (before Lollipop), else 0.
     */
    public static int getStatusBarOffset() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getStatusBarHeight() : 0;
    }

    // ---- toasts and dialogs ----

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeTextToast(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    public static Toast makeToastRes(Context context, int resId, int duration) {
        return makeToast(context, resId, duration);
    }

    public static Toast makeToastFromRes(Context context, int resId, int duration) {
        return makeToast(context, resId, duration);
    }

    /** Makes the toast; the caller shows it. */
    public static Toast showToast(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    public static Toast showToast(Context context, int resId, int duration) {
        return makeToast(context, resId, duration);
    }

    /** The "no connection" dialog. */
    public static void showNoConnectivityDialog(Context activityContext) {
        HelperFunc.showNoNetwork(activityContext);
    }

    public static void showNetworkError(Context activityContext) {
        showNoConnectivityDialog(activityContext);
    }

    public static void showNetworkUnavailable(Context activityContext) {
        showNoConnectivityDialog(activityContext);
    }

    public static void showNoNetworkTip(Context context) {
        makeToast(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /** Tells a signed-out user to sign in first; OK opens the app's start screen. */
    public static void showLoginDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.baba_login_first)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                }).show();
    }

    // ---- logging ----

    public static void log(String msg) {
        AZusLog.d(TAG, msg);
    }

    public static void logAd(String msg) {
        AZusLog.d(TAG, msg);
    }

    public static void logDebug(String msg) {
        AZusLog.d(TAG, msg);
    }

    public static void logMessage(String msg) {
        AZusLog.d(TAG, msg);
    }

    public static void debugLog(String msg) {
        AZusLog.d(TAG, msg);
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(BabaApplication.getAppContext());
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifi() {
        return HelperFunc.isInWifi();
    }

    public static boolean isWifiConnected() {
        return isWifi();
    }

    public static boolean is2G() {
        return HelperFunc.is2GNetwork();
    }

    /** "WIFI", "4G_LTE", "2G_EDGE"..., or "UNKNOWN" with no connection. */
    public static String getNetworkType(Context context) {
        return HelperFunc.getNetworkType(context);
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkName(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkTypeName(int telephonyNetworkType) {
        return HelperFunc.getNetworkSubType(telephonyNetworkType);
    }

    public static String getPhoneType() {
        return HelperFunc.getPhoneType();
    }

    public static boolean isDataRoamingEnabled() {
        return HelperFunc.isDataRoaming();
    }

    public static String getImsi() {
        return HelperFunc.getIMSI();
    }

    /** The first non-loopback IPv4 address of this device, or "" if it has none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
        return "";
    }

    /** A failed attempt counts against the server only while the device is online. */
    public static boolean shouldCountFailedAttempt() {
        return isNetworkAvailable();
    }

    /** Download the update apk by itself only on Wi-Fi. */
    public static boolean canAutoDownloadApk() {
        return isWifi();
    }

    /** Per-segment download stats are kept on mobile networks, not on Wi-Fi. */
    public static boolean shouldTrackSegments() {
        return !isWifi();
    }

    // ---- the signed-in user ----

    /** The signed-in user's id, or -1 with nobody signed in. */
    public static long getCurrentUserId() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        return user == null ? -1 : user.getUserId();
    }

    public static long getCurrentUid() {
        return getCurrentUserId();
    }

    public static long getLoginUserId() {
        return getCurrentUserId();
    }

    public static long getMyUid() {
        return getCurrentUserId();
    }

    public static long getUid() {
        return getCurrentUserId();
    }

    public static boolean isLoggedIn() {
        return LoginedUserManager.getCurrentUser() != null;
    }

    /** VIP users see no ads and no ad badges. */
    public static boolean isAdBlocked() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        return user != null && user.isRealVip();
    }

    public static boolean isAdBadgeHidden() {
        return isAdBlocked();
    }

    public static boolean canShowAppInstallAds() {
        return HelperFunc.isGooglePlayInstalled();
    }

    public static void onAdShown(String adKey) {
        UserPrefs.setAdsShowTime(adKey);
    }

    public static void recordAdShown(String adKey) {
        onAdShown(adKey);
    }

    // ---- app state ----

    public static boolean isAppReady() {
        return BabaApplication.isAppInitialized();
    }

    public static boolean isAppInBackground() {
        return HelperFunc.isCocoBackground();
    }

    public static boolean isAppInForeground() {
        return !isAppInBackground();
    }

    public static boolean isAppForeground() {
        return isAppInForeground();
    }

    public static boolean isBackground() {
        return isAppInBackground();
    }

    public static boolean isAppHidden() {
        return isAppInBackground();
    }

    /** Android 10 and later do not let an app open a screen from the background. */
    public static boolean isBackgroundShowAllowed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /** An incoming call is shown as a notification when its screen cannot be opened. */
    public static boolean shouldShowCallNotification() {
        return isAppInBackground() && !isBackgroundShowAllowed();
    }

    public static boolean isTopActivity(String className) {
        return HelperFunc.isActivityForeground(className);
    }

    public static String getCurrentProcessName() {
        return BabaApplication.getProcessName(BabaApplication.getAppContext());
    }

    public static boolean isSOMAPublicRelease() {
        return true;
    }

    public static boolean isPlayServicesAvailable() {
        return HelperFunc.isGooglePlayAvailable();
    }

    /** The in-app map needs Google Play services; without them a map app is opened instead. */
    public static boolean isMapSupported() {
        return isPlayServicesAvailable();
    }

    public static boolean isPackageInstalled(String packageName) {
        return HelperFunc.isPackageInstalled(packageName);
    }

    public static void notifyCheckVersionUpdated() {
        CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_check_version_updated"));
    }

    // ---- sound, vibration, screen ----

    private static AudioManager audioManager() {
        return (AudioManager) BabaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isSilentMode() {
        return HelperFunc.isSlientMode();
    }

    /** No vibration when the ringer is silent. */
    public static boolean isVibrateBlocked() {
        return isSilentMode();
    }

    /** No notification sound while a phone call holds the audio. */
    public static boolean isAlertMuted() {
        return audioManager().getMode() == AudioManager.MODE_IN_CALL;
    }

    public static boolean isBluetoothHeadsetOn() {
        return HelperFunc.isBTHeadsetConnected();
    }

    public static boolean isExternalAudioConnected() {
        return audioManager().isWiredHeadsetOn() || isBluetoothHeadsetOn();
    }

    /** A headset plug event is of no use while no call holds the audio. */
    public static boolean shouldIgnoreHeadsetPlug() {
        return audioManager().getMode() == AudioManager.MODE_NORMAL;
    }

    /** The invite ring goes out through the normal ringer path. */
    public static void resetAudioForInvite() {
        AudioManager am = audioManager();
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(false);
    }

    public static void wakeScreen() {
        HelperFunc.wakeUpScreen();
    }

    public static void prepareForIncomingCall() {
        wakeScreen();
    }

    // ---- threads ----

    public static void runOnUiThread(Runnable r) {
        HelperFunc.runOnUIThread(r);
    }

    public static void runOnUiThread(Runnable r, long delayMillis) {
        HelperFunc.runOnUIThread(r, delayMillis);
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void post(Runnable r) {
        runOnUiThread(r);
    }

    public static void postOnUiThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void postRunnable(Runnable r) {
        runOnUiThread(r);
    }

    public static void removeCallbacks(Runnable r) {
        HelperFunc.cancelRunOnUIThread(r);
    }

    public static void sleep(long millis) {
        HelperFunc.safeSleep(millis);
    }

    // ---- empty and equal ----

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isListEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isMapEmpty(Map<?, ?> m) {
        return isEmpty(m);
    }

    /** Equal when both are null or a.equals(b). */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equalsNullable(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameString(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isStringEqual(String a, String b) {
        return isEqual(a, b);
    }

    /** The members of a that are not in b, as a new set. */
    public static <T> Set<T> difference(Set<T> a, Set<T> b) {
        return HelperFunc.getAMinusB(a, b);
    }

    // ---- comparing and sorting ----

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** Ignores case; null sorts first. */
    public static int compare(String a, String b) {
        return HelperFunc.compareString(a, b);
    }

    public static int compareLong(long a, long b) {
        return compare(a, b);
    }

    public static int compareLongs(long a, long b) {
        return compare(a, b);
    }

    public static int compareStrings(String a, String b) {
        return compare(a, b);
    }

    public static int compareSortAlpha(String a, String b) {
        return compare(getSortKey(a), getSortKey(b));
    }

    public static boolean containsChinese(String s) {
        return HelperFunc.isContainsChinese(s);
    }

    public static boolean hasChineseChars(String s) {
        return containsChinese(s);
    }

    /** Chinese names get the initial of one name only. */
    public static boolean useLastInitialOnly(String name) {
        return containsChinese(name);
    }

    /** A name holding Chinese sorts by its pinyin. */
    public static boolean needsSortConversion(String name) {
        return containsChinese(name);
    }

    public static boolean isArabic(char c) {
        return HelperFunc.isArabChar(c);
    }

    public static boolean isArabicChar(char c) {
        return isArabic(c);
    }

    public static boolean isArabicText(String s) {
        return HelperFunc.isContainsArabic(s);
    }

    /** True when the text holds Hebrew or Arabic letters. */
    public static boolean isRtlText(String s) {
        return !TextUtils.isEmpty(s) && RTL.matcher(s).find();
    }

    public static boolean isLatinText(String s) {
        return s != null && LATIN.matcher(s).matches();
    }

    /** True when the text starts with neither a letter nor a digit. */
    public static boolean startsWithSymbol(String s) {
        return TextUtils.isEmpty(s) || !Character.isLetterOrDigit(s.trim().isEmpty() ? ' ' : s.trim().charAt(0));
    }

    /** The index letter of a name: its first letter, the pinyin of Chinese, or "#". */
    public static String getSortKey(String name) {
        return HelperFunc.getAlpha(name);
    }

    public static String toSortKey(String name) {
        return getSortKey(name);
    }

    /** The text as a search key: trimmed and lower case. */
    public static String normalizeKey(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    /** Keeps the digits of a phone number and a leading '+'. */
    public static String normalizeDigits(String phone) {
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** True when the pattern occurs in the text, ignoring case. */
    public static boolean matchesPattern(String text, String pattern) {
        return text != null && pattern != null && text.toLowerCase().contains(pattern.toLowerCase());
    }

    // ---- text formatting ----

    /** Keeps at most max characters, ending a cut text in "...". */
    public static String truncate(String s, int max) {
        return HelperFunc.limitStringLength(s, max);
    }

    /** One line of text: line breaks become spaces, and the ends are trimmed. */
    public static String sanitize(CharSequence s) {
        return s == null ? "" : s.toString().replace('\r', ' ').replace('\n', ' ').trim();
    }

    public static String formatFileSize(long size) {
        return HelperFunc.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /** Whole seconds of a duration in ms. */
    public static int getSeconds(long millis) {
        return (int) (millis / 1000);
    }

    /** Whole seconds of a duration in ms. */
    public static int formatMillis(long millis) {
        return getSeconds(millis);
    }

    /** A play time in ms as whole seconds, at least 1 for a short clip. */
    public static String formatPlayTime(long millis) {
        return String.valueOf(Math.max(1, Math.round(millis / 1000.0)));
    }

    /** A wait in seconds as hh:mm:ss, or "" for none. */
    public static String formatWaitTime(long seconds) {
        return seconds <= 0 ? "" : HelperFunc.formatHHmmss(seconds);
    }

    public static String formatPhoneNumber(String phone) {
        return PhoneNumberFormatter.formatWithCountryCode(null, phone);
    }

    public static String formatDisplayPhone(String phone) {
        return formatPhoneNumber(phone);
    }

    /** A tag name (a string resource, 0 for none) as "#name". */
    public static String formatTags(int tagNameRes) {
        return tagNameRes == 0 ? "" : "#" + getString(tagNameRes);
    }

    public static String formatLastSeenTime(long lastSeen) {
        return LastSeenUtil.formatLastSeen(lastSeen);
    }

    public static String getNameByUid(String uid) {
        return uid;
    }

    public static void applyFont(TextView tv) {
        HelperFunc.setFakeBoldText(tv);
    }

    public static void applyTextStyle(TextView tv) {
        applyFont(tv);
    }

    public static void resetText(TextView tv) {
        tv.getPaint().setFakeBoldText(false);
    }

    public static void resetTextStyle(TextView tv) {
        resetText(tv);
    }

    // ---- time ----

    public static long getCurrentTime() {
        return SessionManager.getInstance().getServerTime();
    }

    /** Midnight of the date's day, in the device's time zone. */
    public static Date getDayStart(Date date) {
        return HelperFunc.getZeroTime(date);
    }

    public static Date getStartOfDay(Date date) {
        return getDayStart(date);
    }

    public static Date startOfDay(Date date) {
        return getDayStart(date);
    }

    // ---- device and app ----

    public static String getUserAgent() {
        return HelperFunc.getCocoUserAgent();
    }

    public static int getVersionCode() {
        return HelperFunc.getVersionCode();
    }

    public static Map<String, String> getAppInfo(Context context) {
        return HelperFunc.obtainSimpleInfo(context);
    }

    public static Map<String, String> getAppInfo() {
        return getAppInfo(BabaApplication.getAppContext());
    }

    /** "maker model (Android release)". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static int getCpuCoreCount() {
        return HelperFunc.getCpuCoreNumber();
    }

    public static int getCpuCoreNum() {
        return getCpuCoreCount();
    }

    public static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static void hideKeyboard(View view) {
        HelperFunc.hideKeyboard(view);
    }

    public static void bindCheckListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
        HelperFunc.initCheckBoxCallback(button, listener);
    }

    public static void bindCheckedListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
        bindCheckListener(button, listener);
    }

    public static void setOnCheckedChangeListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
        bindCheckListener(button, listener);
    }

    // ---- main tab ----

    /** Opens the main tab at a page (CLEAR_TOP) and returns its intent. */
    public static Intent buildMainTabIntent(Context context, int index, boolean start, boolean updateUI) {
        return HelperFunc.startTabHostPage(context, index, start, updateUI);
    }

    public static Intent startMainTab(Context context, int index, boolean start, boolean updateUI) {
        return buildMainTabIntent(context, index, start, updateUI);
    }

    public static Intent gotoMainTab(Context context, int index, boolean start, boolean updateUI) {
        return buildMainTabIntent(context, index, start, updateUI);
    }

    public static Intent finishRemoved(Context context, int index, boolean start, boolean updateUI) {
        return buildMainTabIntent(context, index, start, updateUI);
    }

    /** Opens the main tab at a page, and moves the app to the background if asked. */
    public static void sendToBackground(Context context, int index, boolean moveToBack) {
        HelperFunc.startTabHostPageAndMoveToBackground(context, index, moveToBack);
    }

    /** A chooser for the intent that leaves this app out. */
    public static Intent wrapIntent(Context context, Intent intent, String title) {
        return HelperFunc.createIntentWithoutSoma(context, intent, title);
    }

    // ---- urls ----

    /**
     * Opens a Google Play link in the store; returns null then, else the url to load in the page.
     */
    public static String resolveUrl(Context context, String url) {
        return HelperFunc.openGooglePlayLink(context, url);
    }

    public static String filterUrl(Context context, String url) {
        return resolveUrl(context, url);
    }

    public static String getLocalizedUrl(Context context, String url) {
        return resolveUrl(context, url);
    }

    /** The package of the app that would open the url, or null if none would. */
    public static String getPackageForUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static void openUrl(Context context, String url) {
        String target = resolveUrl(context, url);
        if (!TextUtils.isEmpty(target)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (ActivityNotFoundException e) {
                AZusLog.e(TAG, e);
            }
        }
    }

    public static boolean isLocalFile(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")
                && new File(url.startsWith("file://") ? url.substring(7) : url).exists();
    }

    /** An image sent in full size: a local file, not a server url. */
    public static boolean isOriginalImage(String imgUrl) {
        return isLocalFile(imgUrl);
    }

    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String path = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(path) ? String.valueOf(url.hashCode()) : path;
    }

    // ---- files and images ----

    private static Uri uriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.braranor.baba.provider", file);
        }
        return Uri.fromFile(file);
    }

    private static void view(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriForFile(context, file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openFile(FileBlob blob, Activity activity) {
        String mime = TextUtils.isEmpty(blob.mimeType) ? "*/*" : blob.mimeType;
        view(activity, new File(blob.localPath), mime);
    }

    public static void playVideo(String path, Activity activity) {
        view(activity, new File(path), "video/*");
    }

    public static void installApk(File apk, Context context) {
        view(context, apk, "application/vnd.android.package-archive");
    }

    public static void installApk(String apkPath, Context context) {
        installApk(new File(apkPath), context);
    }

    public static String readFileText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AZusLog.e(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isGif(String path) {
        return HelperFunc.isGif(path);
    }

    public static boolean isGifPath(String path) {
        return isGif(path);
    }

    public static boolean isGifFile(File file) {
        return file != null && HelperFunc.isGifImageData(file);
    }

    public static boolean isGifFile(String path) {
        return isGif(path);
    }

    /** An image file whose size cannot be read. */
    public static boolean isBadImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }

    public static Bitmap decodeBitmap(File file, int maxWidth, int maxHeight) {
        return HelperFunc.decodeFile(file, maxWidth, maxHeight);
    }

    public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
        return HelperFunc.rotateImg(bmp, degrees);
    }

    public static Bitmap toGrayBitmap(Bitmap bmp) {
        return HelperFunc.getGrayBitmap(bmp);
    }

    /** A small copy of an image for an avatar; returns its path, or null. */
    public static String createThumbnail(String imagePath) {
        return HelperFunc.zoomAvatar(imagePath);
    }

    public static String createThumbnail(String imagePath, int sizeDp) {
        return HelperFunc.zoomAvatar(imagePath, sizeDp);
    }
}
