package com.braranor.cocovoice.utils.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;

/**
 * Shows a location on the web map inside the app (for phones without Google Play services).
 */
public class MapUtil {

    /** Opens the web map at the location in the app's web page (page 19 of MainTabActivity). */
    public static void openGoogleMapInWebView(Context context, UserLocation location) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
        intent.putExtra("KEY_URL", MapIntentHelper.getWebMapUrl(location));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
