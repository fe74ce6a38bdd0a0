package com.nordeno.android.sdk.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * What the camera handler reports: the camera opening, its preview starting and stopping, focus,
 * preview frames, its release and errors.
 */
@SuppressWarnings("deprecation")
public interface CameraHandlerListener {

    void onError(String error);

    void onCameraOpened(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes);

    void onCameraReady(Camera camera);

    void onCameraReleased();

    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onAutoFocusStarted(float focusX, float focusY);

    void onAutoFocusCompleted(boolean success);

    void onFocusFailed();

    /**
     * A preview frame in NV21 at the preview size.
     */
    void onPreviewFrame(byte[] data, int width, int height);
}
