package com.braranor.cocovoice.utils;

import android.content.Intent;

/**
 * Sends the app's in-process broadcasts (LocalBroadcastManager), such as the network on/off ones.
 */
public class BroadcastUtil {

    public static boolean sendBroadcast(Intent intent) {
        return CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
    }
}
