/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: a capturer of one of the device's cameras. Capture opens the camera (and a switch the
 * next one) and takes no frames from it; the events handler hears when capture starts and stops.
 */
package org.webrtc;

import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class VideoCapturerAndroid {

    public interface CameraEventsHandler {
        void onCameraOpening(int cameraId);

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private final CameraEventsHandler eventsHandler;
    private int cameraIndex;
    private boolean capturing;
    private Camera camera;

    private VideoCapturerAndroid(int cameraIndex, CameraEventsHandler eventsHandler) {
        this.cameraIndex = cameraIndex;
        this.eventsHandler = eventsHandler;
    }

    /**
     * A capturer of the camera of that name (see CameraEnumerationAndroid), or null if the device
     * has no such camera.
     */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        int index = name == null ? -1 : CameraEnumerationAndroid.getDeviceIndex(name);
        return index < 0 ? null : new VideoCapturerAndroid(index, eventsHandler);
    }

    /**
     * Moves to the next camera. Returns false, telling the handler, if there is no other camera.
     */
    public boolean switchCamera(CameraSwitchHandler switchHandler) {
        int count = CameraEnumerationAndroid.getDeviceCount();
        if (count < 2) {
            if (switchHandler != null) {
                switchHandler.onCameraSwitchError("No camera to switch to.");
            }
            return false;
        }
        boolean wasCapturing = capturing;
        stopCapture();
        cameraIndex = (cameraIndex + 1) % count;
        if (wasCapturing) {
            startCapture();
        }
        if (switchHandler != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, info);
            switchHandler.onCameraSwitchDone(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        return true;
    }

    public void dispose() {
        stopCapture();
    }

    void startCapture() {
        if (!capturing) {
            capturing = true;
            camera = Camera.open(cameraIndex);
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(cameraIndex);
            }
        }
    }

    void stopCapture() {
        if (capturing) {
            capturing = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }
    }
}
