/*
 * Stand-in for nativesdk.ad.common.utils.PreferenceUtils of the native ad / app market SDK (not
 * served by any registry): the SDK's settings in its "sdk_preference" shared preferences. The
 * values the SDK's server would set (app config time, SDK version, market source) stay unset.
 */
package nativesdk.ad.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
    }

    public static long getLastFetchAppConfigSuccessTime(Context context) {
        return preferences(context).getLong("last_fetch_app_config_success_time", 0L);
    }

    public static long getCurSdkVersion(Context context) {
        return preferences(context).getLong("cur_sdk_version", 0L);
    }

    public static String getMarketSourceId(Context context) {
        return preferences(context).getString("market_source_id", null);
    }

    /**
     * Stores the market's style values (name to color or resource) under "style_" + name.
     */
    public static void setMarketStyle(Context context, Map<String, Integer> styles) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, Integer> style : styles.entrySet()) {
            if (style.getValue() != null) {
                editor.putInt("style_" + style.getKey(), style.getValue());
            }
        }
        editor.apply();
    }
}
