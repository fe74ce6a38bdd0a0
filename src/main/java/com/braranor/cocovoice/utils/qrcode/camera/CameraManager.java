package com.braranor.cocovoice.utils.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the QR scan page: opens it on a preview surface (portrait), hands single preview
 * frames to a decoder, and knows the framing square in which codes are looked for.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static final int AUTO_FOCUS_INTERVAL = 1500;

    private static CameraManager cameraManager;

    private final Context context;
    private final Handler focusHandler = new Handler();
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;

    private final Runnable autoFocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera cam) {
                            focusHandler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
                        }
                    });
                } catch (RuntimeException e) {
                    // The camera has no auto focus, or is busy: the next frames are tried as they come.
                }
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /** Opens the camera and starts the preview on holder's surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewSize = new Point(used.width, used.height);
        }
        startPreview();
    }

    /** The supported size (landscape) closest to the screen turned sideways. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int wantWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int wantHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) wantWidth * wantHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            focusHandler.post(autoFocus);
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            focusHandler.removeCallbacks(autoFocus);
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the YUV bytes as obj and the
     * frame's width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (previewSize != null) {
                        handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** The square in the middle of the screen where the code is looked for, in screen pixels. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 3;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The framing square's part of a landscape preview frame, as a source for the decoder. The
     * screen is portrait, so screen x follows the frame's y.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = getFramingRect();
        int left = rect.top * width / metrics.heightPixels;
        int top = rect.left * height / metrics.widthPixels;
        int cropWidth = rect.height() * width / metrics.heightPixels;
        int cropHeight = rect.width() * height / metrics.widthPixels;
        cropWidth = Math.min(cropWidth, width - left);
        cropHeight = Math.min(cropHeight, height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }
}
