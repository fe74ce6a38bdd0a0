/*
 * Static facade that forwards screen metrics to the nested ScreenUtil and forwards dp conversions,
 * strings and thumbnails to AppUtils; only sp2px computes anything itself. Several methods are
 * differently named aliases for the same call, so changing a conversion in AppUtils changes all of
 * them.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.widget.Toast;

import com.braranor.baba.BabaApplication;

/**
 * Screen size and unit conversions for layout code.
 */
public final class DisplayUtils {

    /** The screen size helpers, reachable as DisplayUtils.ScreenUtil. */
    public static final class ScreenUtil extends com.braranor.cocovoice.utils.device.ScreenUtil {
    }

    private DisplayUtils() {
    }

    public static int getScreenWidth() {
        return ScreenUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtil.getScreenHeight();
    }

    public static float getScreenDensity() {
        return ScreenUtil.getScreenDensity();
    }

    /**
     * dpToPx and dp2px both call AppUtils.dpToPx, so they always agree.
     */
    public static int dpToPx(float dp) {
        return AppUtils.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return AppUtils.dpToPx(dp);
    }

    public static float dp2pxFloat(float dp) {
        return AppUtils.dpToPxFloat(dp);
    }

    public static int dip2px(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static float sp2px(float sp) {
        // scaledDensity includes the user's font scale, so with density 2 and font scale 1.15,
        // 10sp gives 23 px; the result stays an unrounded float.
        return sp * BabaApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static String getString(int resId) {
        return AppUtils.getString(resId);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Writes a small preview copy of an avatar image; returns its path, or null on failure. */
    public static String makePreviewImage(String imagePath) {
        return AppUtils.createThumbnail(imagePath);
    }
}
