/*
 * Reads the screen size and font scale from the display metrics. The no-argument getters use the
 * application context from ApplicationHelper, and each call builds fresh metrics instead of
 * caching them.
 */
package com.braranor.cocovoice.utils.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obrilia.android.core.ApplicationHelper;

public class ScreenUtil {

    public static class Size {
        public int width;
        public int height;

        public Size() {

        }

        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public String toString() {
            // Prints as (width,height), for example (1080,1920).
            return "(" + width + "," + height + ")";
        }
    }

    public static Size getScreenSize(Context mContext) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Both sizes are in pixels for the default display.
        Size screenSize = new Size(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        return screenSize;
    }

    public static int getScreenWidth(){
        return getScreenSize(ApplicationHelper.getContext()).width;
    }

    public static int getScreenHeight(){
        return getScreenSize(ApplicationHelper.getContext()).height;
    }

    public static float getScreenDensity(){
        // scaledDensity is the display density times the user's font size setting, so it converts
        // sp to pixels rather than dp.
        return ApplicationHelper.getContext().getResources().getDisplayMetrics().scaledDensity;
    }
}
