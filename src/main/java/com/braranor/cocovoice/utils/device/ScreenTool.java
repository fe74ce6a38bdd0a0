/*
 * Reads screen size and density from the resources' DisplayMetrics. getScreenPix uses the caller's
 * context. The width, height and scaled-density getters use the application context, so they can
 * be called without one; width and height go through ScreenUtil.
 */
package com.braranor.cocovoice.utils.device;

import android.content.Context;
import android.util.DisplayMetrics;

import com.braranor.baba.BabaApplication;

/**
 * Screen size and density.
 */
public final class ScreenTool {

    /** The screen in px, with its densities. */
    public static final class Screen {
        public final int widthPixels;
        public final int heightPixels;
        public final float density;

        /**
         * The three primitives are copied here, so a Screen is a snapshot and does not follow a
         * later rotation or configuration change.
         */
        Screen(DisplayMetrics dm) {
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
            density = dm.density;
        }
    }

    /**
     * All members are static, so no instance is needed.
     */
    private ScreenTool() {
    }

    public static Screen getScreenPix(Context context) {
        return new Screen(context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return ScreenUtil.getScreenSize(BabaApplication.getAppContext()).width;
    }

    public static int getScreenHeight() {
        return ScreenUtil.getScreenSize(BabaApplication.getAppContext()).height;
    }

    /** Density including the user's font scale. */
    public static float getScaledDensity() {
        return BabaApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }
}
