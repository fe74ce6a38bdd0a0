/*
 * Static entry points for the ad SDK. initialize checks its arguments and the calling thread, then
 * runs SdkInitTask with the application context. isInited reads stored preferences. The market
 * helpers write flags into the "sdk_preference" shared preferences or start the market activity,
 * which is looked up by class name. Appwall listeners live in one static list: register and
 * unregister change it, and AppwallActionReceiver calls each listener when an appwall opened or
 * closed broadcast arrives.
 */
package nativesdk.ad.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nativesdk.ad.common.AdSdk;
import nativesdk.ad.common.IAdSdkListener;
import nativesdk.ad.common.IAppwallListener;
import nativesdk.ad.common.modules.activityad.loader.MarketDataPreloader;
import nativesdk.ad.common.modules.activityad.loader.FeatureRegistry;
import nativesdk.ad.common.task.SdkInitTask;

public class SdkInternal {

    /**
     * Not synchronized. onReceive iterates a copy of this list, so a listener callback may register
     * or unregister listeners.
     */
    private static List<IAppwallListener> appwallListeners = new ArrayList<IAppwallListener>();

    /**
     * Throws IllegalArgumentException for a null context or a null or empty appId, and
     * RuntimeException when called off the main thread; the task is given the application context
     * rather than the caller's.
     */
    public static void initialize(Context context, String appId, IAdSdkListener sdkListener) {
        Log.d("native_ad", "!!! initialize version: 2.2.7.100914");

        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("!!!Wrong parameters, init failed.");
        }
        // Compares the current thread with the main looper's thread to detect the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("!!!Must call initialize() in main thread.");
        }

        new SdkInitTask(context.getApplicationContext(), appId, sdkListener).execute();
    }

    public static boolean isInited(Context context) {
        long lastSuccessFetchAppConfigTime =
                PreferenceUtils.getLastFetchAppConfigSuccessTime(context.getApplicationContext());
        long curSdkVersion = PreferenceUtils.getCurSdkVersion(context.getApplicationContext());
        // Both conditions must hold: some config fetch has succeeded (stored time above 0), and
        // the stored SDK version equals 227100914, the digits of the version string logged in
        // initialize with the dots removed.
        return lastSuccessFetchAppConfigTime > 0 && curSdkVersion == 227100914L;
    }

    public static Fragment getFeatureFragment(Context context){
        FeatureRegistry featureRegistry = FeatureRegistry.getInstance(context);

        return  featureRegistry.getFeature("com.sdk.aw.AwInterface").getFetureFragment();
    }

    public static void showAppMarket(Context context){
        // Does nothing unless a market source id has been stored; fragment mode is switched off
        // before the standalone activity is launched.
        if (!TextUtils.isEmpty(PreferenceUtils.getMarketSourceId(context.getApplicationContext()))) {
            AdSdk.setAppMarketFragmentMode(context,false);

            try {
                // The activity class is resolved at runtime; if it is absent, the
                // ClassNotFoundException is printed and no activity starts.
                Intent intent = new Intent(context,Class.forName("nativesdk.ad.aw.activity.MarketActivity"));
                // Required because the context may not be an Activity, and starting an activity
                // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void preloadMarketData(Context context){
        MarketDataPreloader marketDataPreloader = MarketDataPreloader.getInstance(context);
        // Preloads only when getInstance returns an instance.
        if(marketDataPreloader != null)
            marketDataPreloader.preload();
    }

    public static void setAppMarketName(Context context,String marketName) {
        SharedPreferences prefs = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes the value asynchronously; the same file and key style is used by
        // setAppMarketFragmentMode below.
        editor.putString("market", marketName).apply();
    }

    public static void setAppMarketFragmentMode(Context context,boolean isFragmentMode) {
        SharedPreferences prefs = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fragment_mode", isFragmentMode).apply();
    }

    public static void setMarketStyle(Context context,Map<String,Integer> stylesMap){
        PreferenceUtils.setMarketStyle(context,stylesMap);
    }

    public static void registerAppwallListener(IAppwallListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("IAppwallListener is null!");
        }

        // contains uses equals, so registering a listener that is already present leaves the list
        // unchanged.
        if (!appwallListeners.contains(listener)) {
            appwallListeners.add(listener);
        }
    }

    public static void unregisterAppwallListener(IAppwallListener listener) {
        // A null listener or one that was never registered is ignored silently.
        if (listener != null) {
            if (appwallListeners.contains(listener)) {
                appwallListeners.remove(listener);
            }
        }
    }

    public static class AppwallActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "anative.action.appwall_opened":
                    for (IAppwallListener listener : new ArrayList<IAppwallListener>(appwallListeners)) {
                        listener.onAppwallOpened();
                    }
                    break;
                case "anative.action.appwall_closed":
                    for (IAppwallListener listener : new ArrayList<IAppwallListener>(appwallListeners)) {
                        listener.onAppwallClosed();
                    }
                    break;
                // Any other broadcast action is ignored.
                default:
                    break;
            }
        }
    }
}
