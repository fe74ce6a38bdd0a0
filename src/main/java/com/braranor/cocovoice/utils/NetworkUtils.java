package com.braranor.cocovoice.utils;

import com.braranor.baba.BabaApplication;

/**
 * Network state of the app's own context.
 */
public class NetworkUtils {

    /** True when a network is connected. */
    public static boolean isConnected() {
        return com.obrilia.android.util.NetworkUtils.isNetworkAvailable(BabaApplication.getAppContext());
    }
}
