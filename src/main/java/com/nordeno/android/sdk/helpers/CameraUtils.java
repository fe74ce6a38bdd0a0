package com.nordeno.android.sdk.helpers;

import android.hardware.Camera;

/**
 * Opens the device cameras.
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

    /**
     * Opens the front camera, or null when there is none or it cannot be opened.
     */
    public static Camera getFrontCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens the rear camera, or null when there is none or it cannot be opened.
     */
    public static Camera getRearCamera() {
        return open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static Camera open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    Camera camera = Camera.open(id);
                    PreferencesHelper.setCameraId(id);
                    return camera;
                } catch (RuntimeException e) {
                    LogInternal.error("CameraUtils - Cannot open camera " + id + ": " + e);
                    return null;
                }
            }
        }
        return null;
    }
}
