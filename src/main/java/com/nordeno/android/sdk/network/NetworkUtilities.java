package com.nordeno.android.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordeno.android.sdk.SDKApplication;

/**
 * Whether the device is online, as last checked by setNetworkStatus().
 */
public class NetworkUtilities {

    private static volatile boolean online;

    /**
     * Checks the connection now; isOnline() answers with this result until the next check.
     */
    public static void setNetworkStatus() {
        Context context = SDKApplication.getContext();
        if (context == null) {
            online = false;
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        online = info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return online;
    }
}
