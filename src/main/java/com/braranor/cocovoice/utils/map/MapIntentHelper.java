package com.braranor.cocovoice.utils.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.braranor.cocovoice.activity.map.UserLocation;

import java.util.Locale;

/**
 * Shows a location in a map app on the phone, or on the web map when no map app takes it.
 */
public class MapIntentHelper {

    /** Opens an installed map app at the location; false when no app can show it. */
    public static boolean openInstalledMap(Context context, UserLocation location) {
        String label = TextUtils.isEmpty(location.description) ? "" : "(" + Uri.encode(location.description) + ")";
        String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f%s", location.latitude, location.longitude,
                location.latitude, location.longitude, label);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the location on the web map in the browser. */
    public static void openMapFallback(Context context, UserLocation location) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebMapUrl(location)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser either: nothing can show the map.
        }
    }

    /** An installed map app, else the web map. */
    public static void openMap(Context context, UserLocation location) {
        if (!openInstalledMap(context, location)) {
            openMapFallback(context, location);
        }
    }

    static String getWebMapUrl(UserLocation location) {
        return String.format(Locale.US, "https://maps.google.com/maps?q=%f,%f", location.latitude, location.longitude);
    }
}
