/*
 * Static pass-through to DisplayUtils for the screen width and height in pixels; it cannot be
 * instantiated.
 */
package com.braranor.cocovoice.utils.screen;

import com.braranor.cocovoice.utils.DisplayUtils;

/**
 * The screen size in px.
 */
public final class ScreenSize {

    private ScreenSize() {
    }

    public static int getWidth() {
        return DisplayUtils.getScreenWidth();
    }

    public static int getHeight() {
        return DisplayUtils.getScreenHeight();
    }
}
