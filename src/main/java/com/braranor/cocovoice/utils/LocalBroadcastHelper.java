/*
 * Sends and registers in-process broadcasts through LocalBroadcastManager, always bound to the
 * application context from BabaApplication. Because every method resolves the same manager, a
 * receiver registered here can be removed with unregisterReceiver. Broadcasts sent here reach only
 * receivers registered with that local manager, not system-wide receivers.
 */
package com.braranor.cocovoice.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.braranor.baba.BabaApplication;

/**
 * <p/>
 * 采用本地广播
 */
public final class LocalBroadcastHelper {

    /**
     * Carries only the action string and no extras; receivers must filter on exactly
     * "action_nosdcard".
     */
    public static void sendNoSdcardBroadcast() {
        Intent intent = new Intent("action_nosdcard");
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Changes the caller's intent in place, replacing any existing value under the same key before
     * sending.
     */
    public static void sendBroadcastWithExtra(Intent intent,String key,int value){
        intent.putExtra(key,value);
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Register a BroadcastReceiver for the given actions.
     */
    public static void registerReceiverActions(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        // Every given action is added to one filter, so the receiver fires for any of them.
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).registerReceiver(receiver, filter);
    }

    /**
     * Register a BroadcastReceiver with a custom IntentFilter.
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).registerReceiver(receiver, filter);
    }

    /**
     * Unregister a previously registered BroadcastReceiver.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).unregisterReceiver(receiver);
    }

}
