/*
 * Public entry point for camera control: each action method becomes a string command queued to a
 * CameraHandler whose loop runs on a single-thread executor, so calls return at once and results
 * arrive through the listener. Commands sent before initialize wait in the queue until it starts
 * the loop; destroy queues the stop command and shuts the executor down. Texture setup, the opened
 * flag, zoom values and focus point storage bypass the queue and touch handler fields directly.
 * Static helpers turn NV21 frames into bitmaps, choose a preview size, compute display-to-camera
 * rotation and match focus and flash modes against what the device supports.
 */
package com.nordeno.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.WindowManager;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraHelper {
	private ExecutorService mCameraExecutor;
	private CameraHandler mCameraHandler;

	public CameraHelper(CameraHandlerListener cameraHandlerListener) {
		mCameraHandler = new CameraHandler(cameraHandlerListener);
	}

	public void initialize() {
		mCameraExecutor = Executors.newSingleThreadExecutor();
		mCameraExecutor.execute(mCameraHandler);
	}

	public void getCamera() {
		mCameraHandler.addMessage("getCamera");
	}

	public void showCamera(boolean front) {
		mCameraHandler.addMessage(front ? "openFront" : "openBack");
	}

	public void startCapturingFrames() {
		mCameraHandler.addMessage("startCapturingFrames");
	}

	public void stopCapturingFrames() {
		mCameraHandler.addMessage("stopCapturingFrames");
	}

	public void releaseCamera() {
		mCameraHandler.addMessage("release");
	}

	/**
	 * Stored at once rather than queued; call it before startPreview, or start reports
	 * surfaceNotAvailable when no texture was ever set.
	 */
	public void setPreviewTexture(SurfaceTexture surfaceTexture, int cameraWidth, int cameraHeight, int cameraOrientation) {
		mCameraHandler.setPreviewTexture(surfaceTexture, cameraWidth, cameraHeight, cameraOrientation);
	}

	public void startPreview() {
		mCameraHandler.addMessage("start");
	}

	public void stopPreview() {
		mCameraHandler.addMessage("stop");
	}

	public boolean isCameraOpened() {
		return mCameraHandler.isCameraOpened();
	}

	/**
	 * shutdown lets the running loop finish, and the queued destroy is what ends it after earlier
	 * commands are handled.
	 */
	public void destroy() {
		mCameraHandler.addMessage("destroy");
		mCameraExecutor.shutdown();
	}

	/**
	 * The video flag is stored immediately, so it applies to this queued resetFocus and any later
	 * one.
	 */
	public void resetFocus(boolean cameraModeVideo) {
		mCameraHandler.setVideoMode(cameraModeVideo);
		mCameraHandler.addMessage("resetFocus");
	}

	public void setFlash(boolean flashOn) {
		if (flashOn) {
			mCameraHandler.addMessage("flashOn");
		} else {
			mCameraHandler.addMessage("flashOff");
		}
	}

	public void setLockExposure(boolean lock) {
		if (lock) {
			mCameraHandler.addMessage("lockExposureOn");
		} else {
			mCameraHandler.addMessage("lockExposureOff");
		}
	}

	public boolean isZoomSupported() {
		return mCameraHandler.isZoomSupported();
	}

	public int getMaxZoom() {
		return mCameraHandler.getMaxZoom();
	}

	/**
	 * Read synchronously from the handler's cached settings, not queued.
	 */
	public int getZoom() {
		return mCameraHandler.getZoom();
	}

	public void setZoom(int value) {
		mCameraHandler.setZoom(value);
	}

	public void focus(float x, float y) {
		mCameraHandler.focus(x, y);
	}

	public void autoFocus() {
		mCameraHandler.autoFocus();
	}

	/**
	 * Compresses the full NV21 frame to JPEG at quality 100, then decodes that JPEG into an
	 * ARGB_8888 bitmap; width and height must match the frame the bytes came from.
	 */
	public static Bitmap saveCameraFrame(byte[] bytes, int previewWidth, int previewHeight) {
		YuvImage image = new YuvImage(bytes, ImageFormat.NV21, previewWidth, previewHeight, null);
		Rect rectangle = new Rect(0, 0, previewWidth, previewHeight);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		image.compressToJpeg(rectangle, 100, outputStream);
		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
		bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size(), bitmapFatoryOptions);
		FilesHelper.close(outputStream);
		return bmp;
	}

	/**
	 * Width and height are swapped when needed so the ratio is at least 1; the result is the
	 * non-square size within 0.1 of that ratio whose height is nearest the shorter side, else the
	 * nearest height among all non-square sizes. Returns null for a null or empty list or
	 * all-square sizes. Example: 1080x1920 gives ratio 1.778 and target height 1080, so 1920x1080
	 * (difference 0) beats 1280x720 (difference 360).
	 */
	@Nullable
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double)w / h;
		int targetHeight = h;
		if (targetRatio < 1) {
			targetRatio = (double) h / w;
			targetHeight = w;
		}
		if (sizes == null) return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (ratio == 1.0) continue;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			// Ties keep the earlier size because the comparison is strict.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff && size.width != size.height) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Returns the camera-to-display rotation for the current screen rotation, with front cameras
	 * mirrored by negating the sum. Examples: a rear sensor at 90 with the display at 90 gives (90
	 * - 90 + 360) % 360 = 0; a front sensor at 270 with the display at 0 gives (360 - 270) % 360 =
	 * 90.
	 */
	public static int getRotationDegrees(int cameraId) {
		int rotation = ((WindowManager)SDKApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Returns the requested constant itself, not the device's spelling, when a supported mode
	 * matches it ignoring case; null when the list is null or holds no match.
	 */
	@Nullable
	public static String getFocusMode(@NonNull Camera.Parameters parameters, String mode) {
		if (parameters.getSupportedFocusModes() != null) {
			for (int i = 0; i < parameters.getSupportedFocusModes().size(); i++) {
				if (parameters.getSupportedFocusModes().get(i).equalsIgnoreCase(mode)) {
					return mode;
				}
			}
		}
		return null;
	}

	/**
	 * Same matching as getFocusMode, over the supported flash modes.
	 */
	@Nullable
	public static String getFlashMode(@NonNull Camera.Parameters parameters, String mode) {
		if (parameters.getSupportedFlashModes() != null) {
			for (int i = 0; i < parameters.getSupportedFlashModes().size(); i++) {
				if (parameters.getSupportedFlashModes().get(i).equalsIgnoreCase(mode)) {
					return mode;
				}
			}
		}
		return null;
	}

	/**
	 * Only edits parameters; the caller pushes them to the camera. Video prefers continuous-video,
	 * then continuous-picture, while other modes take the reverse order, and auto is the last
	 * fallback. Returns null and leaves the focus mode unchanged when none is supported.
	 */
	public static String resetFocus(@NonNull Camera.Parameters parameters, boolean videoMode) {
		String focusMode;
		if (videoMode) {
			focusMode =

					getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			if (focusMode == null) {
				focusMode = getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
		} else {
			focusMode = getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			if (focusMode == null) {
				focusMode = getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		}
		if (focusMode == null) {
			focusMode = getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
		}

		LogInternal.log("Set focus to: " + focusMode);
		if (focusMode != null) {
			parameters.setFocusMode(focusMode);
		}
		return focusMode;
	}
}
