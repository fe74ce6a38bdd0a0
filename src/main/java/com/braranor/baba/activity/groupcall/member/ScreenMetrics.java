/*
 * Computes the size available to the group call's member area: the full screen width, and the
 * screen height minus the status bar and the grid-mode bottom bar. The values are kept in static
 * fields and recomputed on each getContainerSize call.
 */
package com.braranor.baba.activity.groupcall.member;

import android.graphics.Point;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class ScreenMetrics {

    static int screenWidth, screenHeight, statusBarHeight, bottomBarHeight, containerMaxHeight, containerWidth, containerHeight;
    
    
    public static int  getBottomBarHeight(){
		return BabaApplication.getAppContext().getResources()
				.getDimensionPixelSize(R.dimen.groupcall_gridmode_bottom_height);
    }
    
	public static void updateScreenSize() {
        
        AppUtils.initScreenSize();
        screenWidth = AppUtils.screenSize.x;
        screenHeight = AppUtils.screenSize.y;
        AZusLog.d("jdoe ", "screenHeight:" + screenHeight);
        statusBarHeight = AppUtils.getStatusBarHeight();
        AZusLog.d("jdoe ", "statusHeight:" + statusBarHeight);
        bottomBarHeight = getBottomBarHeight();
        AZusLog.d("jdoe ", "bottomHight:" + bottomBarHeight);
        
        // Example: a 1920 px screen with a 72 px status bar and a 200 px bottom bar leaves 1920 -
        // 72 - 200 = 1648 px.
        containerMaxHeight = screenHeight - statusBarHeight -bottomBarHeight;
        AZusLog.d("jdoe ", "containerMaxHeight:" + containerMaxHeight);
        
        containerHeight = Math.max(screenWidth, containerMaxHeight);
        containerWidth = screenWidth;
        containerHeight =containerMaxHeight;

    }

    public static Point getContainerSize() {
        updateScreenSize();
        Point point = new Point();
        point.y = containerHeight;
        point.x = containerWidth;
        return point;
    }
}
