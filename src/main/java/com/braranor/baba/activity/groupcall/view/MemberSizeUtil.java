/*
 * Computes the container and tile sizes for the group-call grid from the screen size, recomputing
 * everything on each call.
 */
package com.braranor.baba.activity.groupcall.view;

import android.graphics.Point;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.HelperFunc;

public class MemberSizeUtil {
    /**
     * Static fields shared by every caller and overwritten on each generateSize call.
     */
    static int screenWidth;
    static int screenHeight;
    static int statusBarHeight;
    static int containerMaxHeight;
    static int bottomBarHeight;
    static int containerHeight;
    static int containerWidth;

    public static int getBottomHeight() {
        return BabaApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.groupcall_gridmode_bottom_height);
    }

    /**
     * The container fills the screen width and the height left after the status bar and the bottom
     * bar. Example: a 1080 x 1920 screen with a 72 px status bar and a 240 px bottom bar gives a
     * 1080 x 1608 container.
     */
    public static void generateSize() {
        HelperFunc.checkDisplaySize();
        screenWidth = HelperFunc.displaySize.x;
        screenHeight = HelperFunc.displaySize.y;
        AZusLog.d("casey ", "screenHeight:" + screenHeight);
        statusBarHeight = HelperFunc.getStatusHeight();
        AZusLog.d("casey ", "statusHeight:" + statusBarHeight);
        bottomBarHeight = getBottomHeight();
        AZusLog.d("casey ", "bottomHight:" + bottomBarHeight);

        containerMaxHeight = screenHeight - statusBarHeight - bottomBarHeight;
        AZusLog.d("casey ", "containerMaxHeight:" + containerMaxHeight);
        containerHeight = Math.max(screenWidth, containerMaxHeight);
        containerWidth = screenWidth;
        containerHeight = containerMaxHeight;
    }


    /**
     * Both sides are divided by columnCount with integer truncation; with the 1080 x 1608
     * container and 2 columns an item is 540 x 804. A columnCount of 0 throws ArithmeticException.
     */
    public static Point getItemSize(int columnCount) {
        generateSize();
        Point size = new Point();
        size.y = (containerHeight / columnCount);
        size.x = (containerWidth / columnCount);
        return size;
    }

    public static Point getContainerSize() {
        generateSize();
        Point size = new Point();
        size.y = containerHeight;
        size.x = containerWidth;
        return size;
    }
}
