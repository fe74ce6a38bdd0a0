/*
 * Reads typed values from a Bundle or from an Intent's extras. The Intent forms pass the extras to
 * the Bundle form, which returns the default for a null bundle, an absent key or a null value.
 */
package com.nordeno.android.sdk.helpers;

import android.content.Intent;
import android.os.Bundle;

/**
 * Typed reads from bundles and intent extras. A missing bundle, a missing key or a null value
 * gives the default.
 */
public class BundleHelper {

    public static <T> T fromBundle(Bundle bundle, String key) {
        return fromBundle(bundle, key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromBundle(Bundle bundle, String key, T defaultValue) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        // The cast is unchecked, so the stored type must match what the caller expects; a mismatch
        // shows up as a ClassCastException where the caller assigns the result.
        return value != null ? (T) value : defaultValue;
    }

    public static <T> T fromBundle(Intent intent, String key) {
        return fromBundle(intent, key, null);
    }

    public static <T> T fromBundle(Intent intent, String key, T defaultValue) {
        return fromBundle(intent != null ? intent.getExtras() : null, key, defaultValue);
    }

    public static boolean bundleContains(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }
}
