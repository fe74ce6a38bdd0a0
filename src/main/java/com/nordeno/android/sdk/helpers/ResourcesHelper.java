package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.nordeno.android.sdk.SDKApplication;

/**
 * Helper to manage Android resources
 */
public class ResourcesHelper {
    /**
     * These caches hold zeros until initialize() runs, so scale() returns 0 and getScreenSize()
     * returns 0x0 before then.
     */
    static DisplayMetrics metrics = new DisplayMetrics();
    static Point screenSize = new Point();
    static boolean hasHardwareKeys;

    /**
     * Initialize the helper
     */
    public static void initialize() {
        setScreenSize();
        checkHardwareKeys();
    }

    /**
     * Re-reads the metrics and screen size only; hardware-key detection is not repeated.
     */
    public static void resetScreenSize() {
        setScreenSize();
    }

    /**
     * Set the screen size
     */
    private static void setScreenSize() {
        WindowManager wm = (WindowManager) SDKApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // getRealSize() (API 17+) includes system decorations such as the navigation bar.
        // getSize() on older versions gives only the usable area, so the size means different
        // things per platform.
        if (Build.VERSION.SDK_INT > 16) {
            wm.getDefaultDisplay().getRealSize(screenSize);
        } else {
            wm.getDefaultDisplay().getSize(screenSize);
        }
    }

    /**
     * Check to determine if the device has hardware keys
     */
    private static void checkHardwareKeys() {
        // getRealMetrics() needs API 17; older versions fall back to asking about physical keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) SDKApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

            display.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // no on-screen navigation bar when the usable area matches the real display
            hasHardwareKeys = !((realWidth != displayWidth) || realHeight != displayHeight);

        } else {
            // Either a permanent menu key or a back key counts as having hardware keys.
            boolean hasMenuKey = ViewConfiguration.get(SDKApplication.getContext()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasHardwareKeys = (hasMenuKey || hasBackKey);
        }
    }

    /**
     * Scale a number according to the dp values
     *
     * @param dpValue value to multiply
     * @return result of the multiplication
     */
    public static int scale(float dpValue) {
        // Truncates toward zero: density 2.625 and 10dp give 26 px, not 27.
        return (int) (metrics.density * dpValue);
    }

    /**
     * Get the screen size
     *
     * @return a point with the width and height of the device
     */
    public static Point getScreenSize() {
        // Returns the shared cached Point; changing it changes what every caller sees.
        return screenSize;
    }

    /**
     * Get a string according to the id
     *
     * @param resourceId id of the string
     * @return string value
     */
    public static String getString(@StringRes int resourceId) {
        return SDKApplication.getContext().getString(resourceId);
    }

    /**
     * Get the resource object of the application
     *
     * @return retrieved resource object of the application
     */
    public static Resources getResources() {
        return SDKApplication.getContext().getResources();
    }

    /**
     * Get a dimension resource as a pixel size
     *
     * @param resourceId id of the dimension resource
     * @return the pixel size of the resource
     */
    public static int getDimensionPixelSize(@DimenRes int resourceId) {
        return SDKApplication.getContext().getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Get color
     *
     * @param resourceId color id
     * @return the color value
     */
    public static int getColor(@ColorRes int resourceId) {
        return SDKApplication.getContext().getResources().getColor(resourceId);
    }

}
