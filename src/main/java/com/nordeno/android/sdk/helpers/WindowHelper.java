/*
 * Switches a Window into and out of full-screen presentation according to the API level. On KitKat
 * and later, setFullScreen makes the system bars translucent; earlier versions get
 * FLAG_FULLSCREEN. setFullScreenSystemUI applies immersive sticky visibility flags and jump-cut
 * rotation. removeFullScreenSystemUI clears the decor view's visibility flags.
 */
package com.nordeno.android.sdk.helpers;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {

    public static void setFullScreen(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Passing the same value as flags and mask turns both bits on and leaves the other
            // window flags unchanged.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        }
        else
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setFullScreenSystemUI(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // In sticky immersive mode a swipe shows the bars briefly and they hide again. The
            // LAYOUT flags keep content laid out behind the bars.
            window
                    .getDecorView()
                    .setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // This runs independently of the KitKat check, from API 18 on, so a rotation switches
        // without the default animation.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
            window.setAttributes(params);
        }


    }

    public static void removeFullScreenSystemUI(Window window)
    {
        // Setting 0 clears every visibility flag, including any set elsewhere. The rotation
        // animation set above is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window
                    .getDecorView()
                    .setSystemUiVisibility(0);
        }
    }
}
