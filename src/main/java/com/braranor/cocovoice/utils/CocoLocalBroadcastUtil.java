/*
 * Wraps LocalBroadcastManager for the app's in-process broadcasts, looking it up from the
 * application context so callers need no Context of their own. The send methods return true only
 * when at least one registered receiver matched the intent. Each call shares the one manager, so a
 * receiver registered here is removed with unregisterLocalBroadCast.
 */
package com.braranor.cocovoice.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.braranor.baba.BabaApplication;

/**
 * Sends and receives the app's in-process broadcasts through LocalBroadcastManager.
 */
public final class CocoLocalBroadcastUtil {

    private CocoLocalBroadcastUtil() {
    }

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BabaApplication.getAppContext());
    }

    public static boolean sendLocalBroadcast(Intent intent) {
        return manager().sendBroadcast(intent);
    }

    /** Puts the extra on the intent, then sends it. */
    public static boolean sendLocalBroadcast(Intent intent, String key, int value) {
        intent.putExtra(key, value);
        return sendLocalBroadcast(intent);
    }

    public static void registerLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    /**
     * With no actions passed, the filter stays empty and the receiver is registered but never
     * matches anything.
     */
    public static void registerLocalBroadCast(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registerLocalBroadCast(receiver, filter);
    }

    public static void unregisterLocalBroadCast(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }
}
