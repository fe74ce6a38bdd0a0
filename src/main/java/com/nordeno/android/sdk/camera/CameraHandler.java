/*
 * Runs Android camera work on one worker thread by taking string commands from a concurrent queue
 * and dispatching them to private methods that open, configure, preview and release a single
 * Camera. The package-level setters either store values directly (texture, sizes, video mode) or
 * store a value and enqueue a command, so zoom and focus coordinates are read later, when the
 * worker reaches that command. Outcomes go back to the listener as calls posted to the main
 * looper, except preview frames, which go straight to the listener on the thread that delivers
 * them. The camera and its cached Parameters are shared by all worker methods, and open must be
 * handled before the other camera commands, or checkCamera reports cameraNotOpened.
 */
package com.nordeno.android.sdk.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.nordeno.android.sdk.helpers.CameraUtils;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

class CameraHandler implements Camera.PreviewCallback, Runnable {
	/**
	 * Side in pixels of the square tap area before the coefficient is applied; it is static, so
	 * each constructor call resets it for every instance.
	 */
	private static int FOCUS_AREA_SIZE;

	/**
	 * Filled from any thread and drained in order by run(); strings that match no case are polled
	 * and ignored.
	 */
	private ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();
	/**
	 * Posts listener callbacks other than onPreviewFrame to the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private CameraHandlerListener mListener;

	private int cameraWidth;
	private int cameraHeight;
	private int cameraOrientation;
	/**
	 * cameraOpened becomes true only after a successful open and false at the start of every
	 * release, even one that finds no camera.
	 */
	private boolean cameraOpened, supportsFocus, videoMode, supportsZoom;
	/**
	 * A focusX of 0 is read by autoFocus as no point set yet.
	 */
	private float focusX, focusY;
	private int zoom, maxZoom;

	private SurfaceTexture surfaceTexture;
	private Camera camera;
	/**
	 * Cached camera settings: each change edits this object and pushes it back with setParameters;
	 * it is null before open and after release.
	 */
	private Camera.Parameters parameters;

	CameraHandler(CameraHandlerListener listener) {
		mListener = listener;
		FOCUS_AREA_SIZE = ResourcesHelper.scale(72f);
	}

	boolean isCameraOpened() {
		return cameraOpened;
	}

	void addMessage(String message) {
		messages.add(message);
	}

	void setVideoMode(boolean videoMode) {
		this.videoMode = videoMode;
	}

	/**
	 * Only stores the values, which take effect when the worker next handles start; an orientation
	 * of -1 leaves the display orientation as it is.
	 */
	void setPreviewTexture(SurfaceTexture surfaceTexture, int cameraWidth, int cameraHeight, int cameraOrientation) {
		this.surfaceTexture = surfaceTexture;
		this.cameraWidth = cameraWidth;
		this.cameraHeight = cameraHeight;
		this.cameraOrientation = cameraOrientation;
	}

	/**
	 * The worker applies whatever zoom holds when it reaches the command, so two quick calls can
	 * both apply the later value.
	 */
	void setZoom(int value) {
		this.zoom = value;
		addMessage("zoom");
	}

	void focus(float x, float y) {
		focusX = x;
		focusY = y;
		addMessage("focus");
	}

	/**
	 * With no point set, focuses at the screen centre, e.g. (540, 960) on a 1080x1920 screen; a
	 * previous tap at x 0 is treated as unset too.
	 */
	void autoFocus() {
		if (focusX == 0) {
			focusX = ResourcesHelper.getScreenSize().x/2;
			focusY = ResourcesHelper.getScreenSize().y/2;
		}
		addMessage("focus");
	}

	boolean isZoomSupported() {
		return supportsZoom;
	}

	int getMaxZoom() {
		return maxZoom;
	}

	/**
	 * Reads the cached parameters, which are non-null only between a successful open and release.
	 */
	int getZoom() {
		return parameters.getZoom();
	}

	/**
	 * Guard used by every command handler except open and destroy: it reports cameraNotOpened and
	 * returns false when no camera is held.
	 */
	private boolean checkCamera() {
		if (camera == null) {
			cameraError("cameraNotOpened");
			return false;
		}
		return true;
	}

	/**
	 * A second open is rejected rather than replacing the held camera, so switching between front
	 * and rear needs a release first.
	 */
	private void showCamera(boolean front) {
		if (camera != null) {
			cameraError("cameraAlreadyOpened");
			return;
		}

		if (front) {
			camera = CameraUtils.getFrontCamera();
		} else {
			camera = CameraUtils.getRearCamera();
		}
		if (camera != null) {
			parameters = camera.getParameters();
			// The recording hint is sent at once, and zoom support and max zoom are cached here
			// for the getters.
			parameters.setRecordingHint(true);
			camera.setParameters(parameters);

			supportsZoom = parameters.isZoomSupported();
			maxZoom = parameters.getMaxZoom();
			cameraOpened = true;
			cameraOpened();
		} else {
			cameraError("cameraNotAvailable");
		}
	}

	private void releaseCamera() {
		// Cleared before the guard, so isCameraOpened reads false even when release finds no
		// camera.
		cameraOpened = false;
		if (!checkCamera()) return;
		// Frames, preview and autofocus are stopped before release, and camera and parameters are
		// nulled afterwards so later commands hit the guard.
		stopCapturingFrames();

		camera.stopPreview();
		cancelAutoFocus();
		camera.release();
		camera = null;
		parameters = null;

		cameraReleased();
	}

	private void cancelAutoFocus() {
		// Any exception from the camera is ignored, so a failed cancel never stops the caller's
		// next steps.
		try {camera.cancelAutoFocus();} catch (Exception ignored) {}
	}

	private void resetFocus() {
		if (!checkCamera()) return;
		try {
			cancelAutoFocus();
			// supportsFocus becomes false when no continuous or auto mode exists, and the focus
			// mode is then left unchanged.
			supportsFocus = CameraHelper.resetFocus(parameters, videoMode) != null;
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPreview() {
		if (!checkCamera()) return;

		if (surfaceTexture == null) {
			cameraError("surfaceNotAvailable");
			return;
		}

		try {
			// Stopping first lets size, texture and orientation be applied even when a preview is
			// already running; zoom also goes back to 0 on every start.
			camera.stopPreview();
			parameters.setPreviewSize(cameraWidth, cameraHeight);
			if (parameters.isZoomSupported()) {
				parameters.setZoom(0);
			}
			camera.setPreviewTexture(surfaceTexture);
			if (cameraOrientation != -1) {
				camera.setDisplayOrientation(cameraOrientation);
			}
			// Passing false uses the picture-first focus order; the resetFocus command applies the
			// video order.
			supportsFocus = CameraHelper.resetFocus(parameters, false) != null;
			camera.setParameters(parameters);
			camera.startPreview();
			previewStarted();
		} catch (IOException e) {
			e.printStackTrace();
			cameraError("surfaceError");
		}
	}

	private void stopPreview() {
		if (!checkCamera()) return;
		try {
			camera.stopPreview();
			// Detaches the texture; a later start attaches the stored one again.
			camera.setPreviewTexture(null);
			previewStopped();
		} catch (IOException e) {
			e.printStackTrace();
			cameraError("other");
		}
	}

	private void startCapturingFrames() {
		if (!checkCamera()) return;
		// Registers this object, so every preview frame reaches onPreviewFrame until
		// stopCapturingFrames or release clears it.
		camera.setPreviewCallback(this);
	}

	private void stopCapturingFrames() {
		if (!checkCamera()) return;
		camera.setPreviewCallback(null);
	}

	private void getCamera() {
		if (!checkCamera()) return;
		// Unlocks the camera for use by another client, then hands the instance to the listener on
		// the main thread.
		camera.unlock();
		onCameraReady();
	}

	private void setFlash(boolean enabled) {
		if (!checkCamera()) return;

		// Off is the default; when enabled, torch is preferred and on is the fallback, so a device
		// listing only off and on gets on. If enabling finds neither, the mode stays null and
		// nothing changes.
		String newFlashMode = CameraHelper.getFlashMode(parameters, Camera.Parameters.FLASH_MODE_OFF);
		if (enabled) {
			newFlashMode = CameraHelper.getFlashMode(parameters, Camera.Parameters.FLASH_MODE_TORCH);
			if (newFlashMode == null) {
				newFlashMode = CameraHelper.getFlashMode(parameters, Camera.Parameters.FLASH_MODE_ON);
			}
		}
		if (newFlashMode != null) {
			parameters.setFlashMode(newFlashMode);
			camera.setParameters(parameters);
		}
	}

	private void setLockExposure(boolean enabled) {
		if (!checkCamera()) return;
		// Unsupported exposure lock is skipped without any callback.
		if (parameters.isAutoExposureLockSupported()) {
			parameters.setAutoExposureLock(enabled);
			camera.setParameters(parameters);
		}
	}

	private void setZoom() {
		if (!checkCamera()) return;

		// Applies the last stored value; the valid upper bound comes from getMaxZoom.
		parameters.setZoom(zoom);
		camera.setParameters(parameters);
	}

	private void manualFocus() {
		if (!checkCamera()) return;

		String focusMode = CameraHelper.getFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
		// Tap focus needs auto mode and at least one focus area; otherwise the listener gets
		// onFocusFailed and no settings change.
		if (focusMode == null || parameters.getMaxNumFocusAreas() <= 0) {
			onFocusFailed();
			return;
		}

		cancelAutoFocus();
		Rect focusRect = calculateTapArea(focusX, focusY, 1.5f);
		Rect meteringRect = calculateTapArea(focusX, focusY, 1.5f);
		parameters.setFocusMode(focusMode);
		List<Camera.Area> focusAreas = new ArrayList<>();
		// Area weights run from 1 to 1000; with a single area only its presence matters.
		focusAreas.add(new Camera.Area(focusRect, 800));
		parameters.setFocusAreas(focusAreas);

		// Metering is optional, so devices with no metering areas still focus at the tap point.
		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Camera.Area> meteringAreas = new ArrayList<>();
			meteringAreas.add(new Camera.Area(meteringRect, 800));
			parameters.setMeteringAreas(meteringAreas);
		}

		// A rejected settings push reports focus failure and skips autoFocus.
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			onFocusFailed();
			return;
		}
		try {
			// The result arrives through the callback and is forwarded to the main thread;
			// onAutoFocusStarted is posted only when the request did not throw.
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					onAutoFocusCompleted(success);
				}
			});
			onAutoFocusStarted(focusX, focusY);
		} catch (Exception e) {
			onFocusFailed();
		}
	}

	/**
	 * Maps a screen tap to camera driver coordinates, which span -1000 to 1000 on each axis: the
	 * forward matrix rotates by the display/sensor offset, scales by screen size over 2000 and
	 * shifts to the screen centre, and its inverse carries the screen square into driver space.
	 */
	private Rect calculateTapArea(float x, float y, float coefficient) {
		int areaSize = Float.valueOf(FOCUS_AREA_SIZE * coefficient).intValue();
		// Clamping keeps the whole square on screen: x 10 with a 108-pixel area gives left 0, not
		// -44.
		int left = clamp((int) x - areaSize / 2, 0, ResourcesHelper.getScreenSize().x - areaSize);
		int top = clamp((int) y - areaSize / 2, 0, ResourcesHelper.getScreenSize().y - areaSize);

		RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
		Matrix matrix = new Matrix();
		Matrix rotationMatrix = new Matrix();
		matrix.postRotate(CameraHelper.getRotationDegrees(PreferencesHelper.getCameraId()));
		matrix.postScale(ResourcesHelper.getScreenSize().x /2000f, ResourcesHelper.getScreenSize().y /2000f);
		matrix.postTranslate(ResourcesHelper.getScreenSize().x /2f, ResourcesHelper.getScreenSize().y /2f);
		// Example with no rotation, a 1000x2000 screen and a 108-pixel area at (500, 1000): the
		// screen square 446..554 by 946..1054 maps to about (-108, -54) to (108, 54).
		matrix.invert(rotationMatrix);
		rotationMatrix.mapRect(rectF);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
	}

	/**
	 * Drops main-thread callbacks that are already posted; run() then leaves its loop after this
	 * command.
	 */
	private void destroy() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		// Commands run one at a time, in enqueue order, on the executor thread.
		while (true) {
			String message;
			// poll returns null on an empty queue, so polling repeats until a command arrives.
			while ((message = messages.poll()) == null) {
				// spin until a message arrives
			}
			LogInternal.log("CameraHelper command: " + message);
			switch (message) {
				case "openFront": showCamera(true); break;
				case "openBack": showCamera(false); break;
				case "release": releaseCamera(); break;
				case "start": startPreview(); break;
				case "stop": stopPreview(); break;
				case "resetFocus": resetFocus(); break;
				case "flashOn": setFlash(true); break;
				case "flashOff": setFlash(false); break;
				case "lockExposureOn": setLockExposure(true); break;
				case "lockExposureOff": setLockExposure(false); break;
				case "zoom": setZoom(); break;
				case "focus": manualFocus(); break;
				case "startCapturingFrames": startCapturingFrames(); break;
				case "stopCapturingFrames": stopCapturingFrames(); break;
				case "getCamera": getCamera(); break;
				case "destroy": destroy(); break;
			}
			// Commands queued after destroy are never processed.
			if (message.equalsIgnoreCase("destroy")) {
				break;
			}
		}
	}

	private void cameraError(final String error) {
		LogInternal.error("Camera Error " + error);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onError(error);
			}
		});
	}

	private void cameraOpened() {
		// Size lists are read on the worker before posting, so the main-thread callback does not
		// touch parameters.
		final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		final List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCameraOpened(previewSizes, videoSizes);
			}
		});
	}

	private void cameraReleased() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCameraReleased();
			}
		});
	}

	private void previewStopped() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCameraPreviewStopped();
			}
		});
	}

	private void previewStarted() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCameraPreviewStarted();
			}
		});
	}

	private void onFocusFailed() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onFocusFailed();
			}
		});
	}

	private void onAutoFocusStarted(final float focusX, final float focusY) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onAutoFocusStarted(focusX, focusY);
			}
		});
	}

	private void onCameraReady() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// camera is read when this runs on the main thread, not when posted, so a release
				// handled in between delivers null.
				mListener.onCameraReady(camera);
			}
		});
	}

	private void onAutoFocusCompleted(final boolean success) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onAutoFocusCompleted(success);
			}
		});
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height come from the cached preview size and pair with the bytes for
		// saveCameraFrame, which decodes them as NV21.
		mListener.onPreviewFrame(data, parameters.getPreviewSize().width, parameters.getPreviewSize().height);
	}

	/**
	 * max is tested first, so when max is below min an input above max returns max: min 0, max -10
	 * and x 5 give -10.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}
}
