package com.nordeno.android.sdk.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * What OpenGL the device offers.
 */
public class OpenGlUtils {

    /**
     * True when the device supports OpenGL ES 2.0, which the filters and the GL editor need.
     */
    public static boolean checkVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
