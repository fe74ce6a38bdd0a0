/*
 * Stand-in for nativesdk.ad.common.modules.activityad.loader.MarketDataPreloader of the native ad /
 * app market SDK (not served by any registry), which would fetch the app market's offers. With no
 * ad service there is nothing to fetch.
 */
package nativesdk.ad.common.modules.activityad.loader;

import android.content.Context;

public class MarketDataPreloader {

    private static MarketDataPreloader instance;

    public static synchronized MarketDataPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new MarketDataPreloader();
        }
        return instance;
    }

    public void preload() {
    }
}
