/*
 * Starts the app process. Every process sets up crash reporting first. A secondary process whose
 * name contains "NordenoSDK" then only initializes the SDK. The main process goes on to build, in
 * a fixed order, the device id, preferences, services, the saved login, contacts, image loading
 * and notification channels. Static fields hold the application context and a main-thread handler,
 * which other code reads through getAppContext, getPreferences and isAppInitialized; they stay
 * unset in any process that returns early. logStartTime writes each step's elapsed time to the
 * log.
 */
package com.braranor.baba;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.AdtAds;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.contactlist.ContactLoadManager;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactSyncManager;
import com.braranor.cocovoice.bizlogicservice.impl.HuaweiTipHelper;
import com.braranor.cocovoice.broadcast.LocaleChangeReceiver;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.HttpUrlNetworkFetcher;
import com.braranor.cocovoice.httpservice.ServiceMappingSetup;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.service.DaemonService;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.CrashHandler;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.braranor.cocovoice.utils.SdkHelper;
import com.braranor.cocovoice.utils.SoundPlayer;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.TrackingUtil;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

public class BabaApplication extends MultiDexApplication {

    private static final String TAG = BabaApplication.class.getSimpleName();
    /**
     * Posts work to the main looper; set only in the main process's onCreate, so it is null before
     * that and in other processes.
     */
    public static volatile Handler mainHandler;
    /**
     * Set only in the main process; its being non-null is what isAppInitialized reports.
     */
    private static Context appContext;
    private static String versionName = null;

    /**
     * Base for logStartTime; set right after Crashlytics starts, so logged times count from that
     * point.
     */
    public static long startTimeMillis = 0;

    /**
     * Matches this process's pid against the running process list and returns that entry's name,
     * or null when the list is null or holds no matching pid.
     */
    public static String getProcessName(Context context) {
        int i = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == i) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            // Forces the AsyncTask class to load and run its static setup on this thread before
            // any other code uses it; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        super.onCreate();
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        startTimeMillis = System.currentTimeMillis();

        String processName = getProcessName(getApplicationContext());
        // A null process name also returns here. Only processes whose name contains "NordenoSDK"
        // get the SDK set up.
        if (!getPackageName().equals(processName)) {
            if (null != processName && processName.contains("NordenoSDK")) {
                SdkHelper.initSdk(BabaApplication.this);
            }
            return;
        }

        AnalyticsTracker.initFlurry(this);

        // Must be set before getPreferences or SessionManager.getInstance run, because both read
        // appContext.
        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());

        // Read before getDeviceId, so it tells whether an id already existed before this launch
        // rather than one the next call may create.
        boolean refreshedId = DeviceIdProvider.hasDeviceId();
        DeviceIdProvider.getDeviceId();
        AZusLog.initLog(getApplicationContext(), false);
        logStartTime("BabaApplication onCreate, initConnectTimeRecorder");

        AZusLog.w("Coco", "Enter BabaApplication onCreate");

        ApplicationHelper.initEnv(getApplicationContext());
        try {
            MediaFileManager.initDirectories(getApplicationContext());
        } catch (Throwable throwable) {
            AZusLog.e(TAG, throwable);
        }

        logStartTime("BabaApplication onCreate, initEnv ");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("kFirstLanch", "1");

        PreferenceStore store = getPreferences();

        String lastRunningVersion = store.getString("kAppLastRunningVersion", "");
        parameters.put("kAppLastRunningVersion", lastRunningVersion);

        String strLocalversion = ApplicationHelper.getStrLocalversion();

        // For example, an existing device id with no stored firstInstalledTime and a user who is
        // not logged out gives kFirstLanch "0" and kReinstalled "1". If firstInstalledTime was
        // already stored, reinstalled is cleared.
        if (refreshedId) {
            boolean reinstalled = !LoginedUserManager.isLoggedOut();

            if (store.getLong("firstInstalledTime", -1L) == -1) {
                store.putLong("firstInstalledTime", SessionManager.getInstance().getServerTime());
            } else {
                reinstalled = false;
            }
            parameters.put("kFirstLanch", "0");
            if (reinstalled) {
                parameters.put("kReinstalled", "1");
            }
        } else {
            // Without an earlier device id, the first install time is written again from the
            // current server time.
            store.putLong("firstInstalledTime", SessionManager.getInstance().getServerTime());
        }

        BackgroundService.startIfNeeded();
        logStartTime("BabaApplication onCreate, startBackgroundService");


        ApplicationHelper.setStrDeviceId(DeviceIdProvider.getDeviceId());
        ApplicationHelper.setUserAgent(AppUtils.getUserAgent());
        LoadingProgressManager.getInstance();

        ServiceMappingSetup.init();
        ServiceLocator.init();

        // On the first run the stored version is "", so any real version differs. onVersionChanged
        // then gets "" and the current version, and the current version is saved.
        if (strLocalversion.compareToIgnoreCase(lastRunningVersion) != 0) {
            onVersionChanged(lastRunningVersion, strLocalversion);
            store.putString("kAppLastRunningVersion", strLocalversion);
        }

        logStartTime("BabaApplication onCreate, CocoBizServiceMgr.init");

        // Restores the stored session only when a user was saved by an earlier login.
        if (LoginedUserManager.getCurrentUser() != null) {
            connectSavedUser();
        }

        logStartTime("BabaApplication onCreate, 初始化账户进行自动登录");

        initDeferredComponents();
        logStartTime("BabaApplication onCreate, doOtherInit");

        registerReceiver(new LocaleChangeReceiver(), new IntentFilter("android.intent.action.LOCALE_CHANGED"));
        logStartTime("Exited BabaApplication onCreate registerReceiver LanguageChangeListener");

        ActivateNavigator.continueActivateIfNeed();
        logStartTime("BabaApplication onCreate end");

        // getIdentifier returns 0 when the dimension is missing, and statusBarHeight then keeps
        // its earlier value.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            AppUtils.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Only the full contact load waits for the permission; the load request and sync below run
        // either way.
        if (PermissionUtils.checkContactsPermission(this)) {
            ContactsFactory.asyncLoadAllContacts();
        }

        ContactLoadManager.getInstance().requestLoad();

        ContactSyncManager.getInstance().startSync();

        // The daemon service starts only on API 14 to 20; see isLegacyAndroid.
        if (isLegacyAndroid()) {
            final Intent daemon = new Intent(BabaApplication.getAppContext(), DaemonService.class);
            BabaApplication.getAppContext().startService(daemon);
        }

        // Images are downsampled and fetched through HttpUrlNetworkFetcher; Fresco must be
        // initialized before any Fresco view is used.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(appContext)
                .setDownsampleEnabled(true)
                .setNetworkFetcher(new HttpUrlNetworkFetcher())
                .build();

        Fresco.initialize(appContext, config);

        // Notification channels exist only from API 26 (O), so older devices skip this.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.initNotificationChannel();
            NotificationHelper.createCallChannel();
        }
        logStartTime("BabaApplication onCreate real end");
    }

    /**
     * True for API levels 14 through 20 inclusive.
     */
    private static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Restores the saved user as a non-login activation. If the stored token is empty, it falls
     * back to the in-memory token. It connects only when both id and token are non-empty, but
     * resending unsent messages and sync run either way.
     */
    private void connectSavedUser() {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            SessionManager.getInstance().setCurrentUser(currentUser);
            String username = currentUser.getLoginId();
            String password = currentUser.getLoginToken();
            if (TextUtils.isEmpty(password)) {
                if (!TextUtils.isEmpty(currentUser.getLoginTokenMemory())) {
                    password = currentUser.getLoginTokenMemory();
                }
            }
            AZusLog.d(TAG, "asyncConnect username = " + username);
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                ServiceLocator.getLoginService().connect(username, password, 1);
            }
            ChatMessageSender.resendUnsentMessages();
            ServiceLocator.getSyncService().sync();
        }
    }

    /**
     * Ad type setup runs on the calling thread. The rest runs on a background thread named
     * "doOtherInit". SdkHelper.initSdk runs on the calling thread and may finish before the
     * background work does.
     */
    private void initDeferredComponents() {
        LaunchAdsManager.getInstance().initAdType();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                AdtAds.init(BabaApplication.getAppContext(), "YOUR_ADTADS_APP_KEY");
                SoundPlayer.getInstance();
                AppUtils.initUtils();
                CrashHandler.init();
                TrackingUtil.trackPage("kAppStart");
                HuaweiTipHelper.showHwTipIfNeeded(0L);
            }
        }, "doOtherInit");
        SdkHelper.initSdk(BabaApplication.this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Depends on appContext, so calling it before the main process's onCreate passes a null
     * context.
     */
    public static PreferenceStore getPreferences() {
        return PreferenceStore.getInstance(appContext);
    }

    /**
     * A NameNotFoundException leaves the cache null, so the lookup is tried again on the next
     * call.
     */
    public static String getVersionName() {
        // cached after the first lookup
        if (null != versionName) {
            return versionName;
        }

        try {
            versionName = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AZusLog.e(TAG, e);
        }
        return versionName;
    }

    void onVersionChanged(String oldVersion, String newVersion) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Secondary processes return before appContext is set, so the chat picture cache is
        // cleared only in a fully started main process.
        if (isAppInitialized()) {
            ChatPicManager.clearCache();
        }
    }

    /**
     * For example, a call made 120 ms after startTimeMillis logs the message followed by " time
     * =120".
     */
    public static void logStartTime(String log) {
        AZusLog.d("start_time_tag", log + " time =" + (System.currentTimeMillis() - startTimeMillis));
    }

    public static boolean isAppInitialized() {
        return appContext != null;
    }
}
