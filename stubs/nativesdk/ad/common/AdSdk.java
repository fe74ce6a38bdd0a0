/*
 * Stand-in for nativesdk.ad.common.AdSdk, the entry point of the native ad / app market SDK (not
 * served by any registry). It hands each call to the SDK's in-tree SdkInternal; with no ad service
 * here, initialization fails and the app market has no content to show.
 */
package nativesdk.ad.common;

import android.content.Context;

import java.util.Map;

import nativesdk.ad.common.utils.SdkInternal;

public class AdSdk {

    public static void initialize(Context context, String appId, IAdSdkListener listener) {
        SdkInternal.initialize(context, appId, listener);
    }

    public static void showAppMarket(Context context) {
        SdkInternal.showAppMarket(context);
    }

    public static void preloadMarketData(Context context) {
        SdkInternal.preloadMarketData(context);
    }

    public static void setAppMarketName(Context context, String marketName) {
        SdkInternal.setAppMarketName(context, marketName);
    }

    public static void setAppMarketFragmentMode(Context context, boolean fragmentMode) {
        SdkInternal.setAppMarketFragmentMode(context, fragmentMode);
    }

    public static void setMarketStyle(Context context, Map<String, Integer> styles) {
        SdkInternal.setMarketStyle(context, styles);
    }
}
