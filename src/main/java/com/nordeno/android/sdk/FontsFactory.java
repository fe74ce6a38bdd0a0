package com.nordeno.android.sdk;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts factory class used to preload different font styles used in the SDK
 */
public final class FontsFactory {

    /**
     * Static collection of all font styles used in the SDK views
     */
    public static class Fonts {
        /**
         * These stay null until initialize runs, so views that read them earlier get null.
         */
        public static Typeface ROBOTO_MEDIUM;
        public static Typeface ROBOTO_REGULAR;
        public static Typeface ROBOTO_THIN;
        public static Typeface ROBOTO_LIGHT;
    }

    /**
     * Initializes all font styles given a Context object
     *
     * @param context context used to access the assets
     */
    protected static void initialize(Context context) {
        // Each file must exist under the assets fonts folder. createFromAsset throws if a font
        // asset is missing.
        Fonts.ROBOTO_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        Fonts.ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        Fonts.ROBOTO_THIN = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        Fonts.ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }
}
