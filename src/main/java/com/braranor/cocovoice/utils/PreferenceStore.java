/*
 * Process-wide singleton over SharedPref: getInstance builds it once, and the remaining methods
 * are aliases that forward to SharedPref's getters and putters or hand out its preferences editor.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings (BabaApplication.getPreferences()): SharedPref's file, named after
 * the app package, with the extra names that callers use. Each put commits at once.
 */
public class PreferenceStore extends SharedPref {
    private static PreferenceStore instance = null;

    private PreferenceStore(Context ctx) {
        super(ctx);
    }

    public static synchronized PreferenceStore getInstance(Context ctx) {
        if (instance == null) {
            // Holding the application context rather than an activity keeps the singleton from
            // pinning a page; the given context is used only when it has no application context.
            Context app = ctx.getApplicationContext();
            instance = new PreferenceStore(app != null ? app : ctx);
        }
        return instance;
    }

    /**
     * Unlike the put methods, changes through this editor are saved only when the caller commits
     * or applies them.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public String getStringPref(String key, String defValue) {
        return getString(key, defValue);
    }

    public boolean putStringPref(String key, String value) {
        return putString(key, value);
    }

    /**
     * setStringPref and putStringPref make the same call.
     */
    public boolean setStringPref(String key, String value) {
        return putString(key, value);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int getIntPref(String key, int defValue) {
        return getInt(key, defValue);
    }

    public boolean remove(String key) {
        return removeKey(key);
    }
}
