/*
 * Stand-in for com.norlanex.mdt.sdk.AdtAds, the entry point of the mdt ad service SDK (not served by
 * any registry). There is no ad service here: init only records that the SDK was started, and every
 * ad of the SDK reports that no ad is available.
 */
package com.norlanex.mdt.sdk;

import android.content.Context;

public class AdtAds {

    private static volatile boolean initialized;

    public static void init(Context context, String appKey) {
        initialized = context != null && appKey != null && !appKey.isEmpty();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
