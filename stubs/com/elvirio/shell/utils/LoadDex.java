/*
 * Stand-in for com.elvirio.shell.utils.LoadDex of the elvirio ad SDK shell (not served by any
 * registry), which loads the SDK's ad code from a downloaded dex. There is no ad code here:
 * nothing is loaded, so every ad of the SDK reports that no ad is available.
 */
package com.elvirio.shell.utils;

import android.content.Context;

import com.elvirio.interfaces.ShellInterface;

public class LoadDex {

    private static LoadDex instance;

    public static synchronized LoadDex getInstance(Context context) {
        if (instance == null) {
            instance = new LoadDex();
        }
        return instance;
    }

    /**
     * The loaded ad code, or null when none is loaded.
     */
    public ShellInterface getInterface() {
        return null;
    }
}
