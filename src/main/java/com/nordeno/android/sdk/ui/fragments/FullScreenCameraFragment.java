/*
 * Runs the SDK camera screen: a TextureView preview whose surface callbacks give the camera helper
 * a surface and release it again, a shutter that either sends video to the device recorder or
 * starts a countdown that ends in saving preview frames as temp pictures, and a gallery button.
 * The fields capturing, framesWanted, lastFrameTime and burst carry one capture from the shutter
 * through onPreviewFrame; countDown resets them when it reaches zero and onPause clears them. When
 * the last wanted frame is saved, captured() runs on the main looper, records the capture settings
 * in sdkResponse and opens the edit tools or new-sticker screen; gallery picks and recorded videos
 * arrive through onActivityResult and take the same route.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeno.android.sdk.IntentFactory;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.camera.CameraHandlerListener;
import com.nordeno.android.sdk.camera.CameraHelper;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ImagesHelper;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;
import com.nordeno.android.sdk.ui.views.CameraGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's camera: a preview with flash, timer, guide grid and front/back switch, taking a
 * picture, a burst of frames for a GIF, or a video (through the device's video recorder), or a
 * picture from the gallery. What is taken goes to the editor (or, for the new-sticker target, to
 * the new-sticker screen), whose result the camera activity hands back.
 */
@SuppressWarnings("deprecation")
public class FullScreenCameraFragment extends BaseFragment implements CameraHandlerListener, TextureView.SurfaceTextureListener {

    /**
     * The flash for pictures.
     */
    public enum FlashModes {
        OFF, ON
    }

    /**
     * The delay before a picture or burst is taken.
     */
    public enum TimerModes {
        /**
         * The timer button steps through these in declaration order, so OFF, THREE, TEN is also
         * the order the user sees.
         */
        OFF(0), THREE(3), TEN(10);

        private final int seconds;

        TimerModes(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    /**
     * Gallery picks and device video recordings come back under this code, which the camera
     * activity leaves to this screen.
     */
    private static final int REQUEST_CAPTURE = 9647;
    /**
     * onActivityResult returns early for results under this code, so edit and new-sticker results
     * are not handled by this screen.
     */
    private static final int REQUEST_EDIT = 9648;

    private CameraConfig cameraConfig;
    private EditToolsConfig editToolsConfig;
    private SDKResponse sdkResponse;
    private CameraHelper cameraHelper;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; switchCamera
     * and onCameraOpened leave the camera alone while it is null.
     */
    private SurfaceTexture surfaceTexture;
    private CameraGridView gridView;
    private TextView countdown;
    private Button modeButton;
    private CameraConfig.Modes mode;
    private FlashModes flash = FlashModes.OFF;
    private TimerModes timer = TimerModes.OFF;
    private boolean frontCamera;
    /**
     * Set by the shutter for picture and GIF captures and cleared when the burst is done or the
     * screen pauses, so taps during a countdown or burst are ignored; video recording never sets
     * it.
     */
    private boolean capturing;
    /**
     * Frames still to be saved for the current capture; onPreviewFrame ignores every frame while
     * this is zero or less.
     */
    private int framesWanted;
    /**
     * Time in milliseconds of the last accepted preview frame, used to space frames at least
     * SDKApplication.getInterval() apart.
     */
    private long lastFrameTime;
    /**
     * Temp picture paths saved so far in the current capture, in the order taken.
     */
    private final ArrayList<String> burst = new ArrayList<>();
    /**
     * Path given to the device video recorder; non-null only while a recording is pending, which
     * is how onActivityResult tells a recording from a gallery pick.
     */
    private String videoOutput;
    /**
     * Countdown ticks and the end-of-burst step are posted here so they run on the main looper,
     * and onPause can drop every pending one at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both configurations travel as Serializable arguments so they come back with the fragment;
     * onCreate reads them under the same keys.
     */
    public static FullScreenCameraFragment newInstance(CameraConfig cameraConfig, EditToolsConfig editToolsConfig) {
        FullScreenCameraFragment fragment = new FullScreenCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.nordeno.android.sdk.extraKeys.cameraConfiguration", cameraConfig);
        bundle.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", editToolsConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to default configurations.
        cameraConfig = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.cameraConfiguration", new CameraConfig());
        editToolsConfig = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.editToolsConfiguration", new EditToolsConfig());
        // The starting mode comes from the configuration; nextMode later cycles only through the
        // modes the configuration enables.
        mode = cameraConfig.getDefaultMode();
        sdkResponse = new SDKResponse();
        cameraHelper = new CameraHelper(this);
        // The helper is created and initialized before any view exists, so the surface callbacks
        // and onDestroy can use it.
        cameraHelper.initialize();
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);

        TextureView preview = new TextureView(getContext());
        preview.setSurfaceTextureListener(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraHelper.autoFocus();
            }
        });
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gridView = new CameraGridView(getContext());
        root.addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        countdown = new TextView(getContext());
        countdown.setTextColor(Color.WHITE);
        countdown.setTextSize(64);
        countdown.setVisibility(View.GONE);
        root.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(getContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        addButton(top, "\u2715", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        addButton(top, "\u26A1", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles between OFF and ON and passes the new state to the helper; the
                // button is dimmed while flash is off.
                flash = flash == FlashModes.OFF ? FlashModes.ON : FlashModes.OFF;
                cameraHelper.setFlash(flash == FlashModes.ON);
                ((Button) v).setAlpha(flash == FlashModes.ON ? 1f : 0.5f);
            }
        }).setAlpha(0.5f);
        addButton(top, "\u23F1", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next constant and wraps: OFF (0) to THREE (1) to TEN (2), then (2 +
                // 1) % 3 = 0 back to OFF; the label shows the seconds, such as "3s", for every
                // mode but OFF.
                timer = TimerModes.values()[(timer.ordinal() + 1) % TimerModes.values().length];
                ((Button) v).setText(timer == TimerModes.OFF ? "\u23F1" : timer.getSeconds() + "s");
            }
        });
        addButton(top, "#", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.nextMode();
            }
        });
        addButton(top, "\u21BB", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER);
        if (cameraConfig.isGalleryEnabled()) {
            addButton(bottom, getString(R.string.nordeno_category_albums), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery();
                }
            });
        }
        ImageButton shutter = new ImageButton(getContext());
        shutter.setImageResource(R.drawable.nordeno_ic_camera_photo);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        bottom.addView(shutter);
        // The mode button is added only when GIF or video is enabled; otherwise modeButton stays
        // null and mode keeps its configured default.
        if (cameraConfig.isVideoEnabled() || cameraConfig.isGIFEnabled()) {
            modeButton = addButton(bottom, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextMode();
                }
            });
            // Sets the first label and the focus mode for the starting mode.
            showMode();
        }
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
        return button;
    }

    private void nextMode() {
        // The enabled modes in a fixed order: PICTURE always, then GIF, then VIDEO.
        List<CameraConfig.Modes> modes = new ArrayList<>();
        modes.add(CameraConfig.Modes.PICTURE);
        if (cameraConfig.isGIFEnabled()) {
            modes.add(CameraConfig.Modes.GIF);
        }
        if (cameraConfig.isVideoEnabled()) {
            modes.add(CameraConfig.Modes.VIDEO);
        }
        // With both extras enabled the list is [PICTURE, GIF, VIDEO]: from VIDEO (index 2) the
        // next index is 3 % 3 = 0, back to PICTURE. A mode missing from the list gives indexOf -1
        // and so index 0, PICTURE.
        mode = modes.get((modes.indexOf(mode) + 1) % modes.size());
        showMode();
    }

    private void showMode() {
        // modeButton is null when only pictures are enabled; the focus is still reset below.
        if (modeButton != null) {
            modeButton.setText(mode == CameraConfig.Modes.VIDEO ? R.string.nordeno_label_video
                    : mode == CameraConfig.Modes.GIF ? R.string.nordeno_label_gif : R.string.nordeno_label_photo);
        }
        // The helper is told whether video mode is active when resetting focus;
        // onCameraPreviewStarted repeats this for each new preview.
        cameraHelper.resetFocus(mode == CameraConfig.Modes.VIDEO);
    }

    private void switchCamera() {
        // The camera is released and reopened on the other side; without a surface the reopening
        // is left to onSurfaceTextureAvailable, which reads frontCamera.
        frontCamera = !frontCamera;
        cameraHelper.stopPreview();
        cameraHelper.releaseCamera();
        if (surfaceTexture != null) {
            cameraHelper.showCamera(frontCamera);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Capture

    private void capture() {
        // Ignores the shutter while a countdown or burst is running.
        if (capturing) {
            return;
        }
        // Video goes to the device recorder straight away, without the timer and without setting
        // capturing.
        if (mode == CameraConfig.Modes.VIDEO) {
            recordVideo();
            return;
        }
        capturing = true;
        // With the timer OFF (0 seconds) frame collection is armed at once.
        countDown(timer.getSeconds());
    }

    private void countDown(final int seconds) {
        // At zero the countdown is hidden, the previous burst is dropped and frame collection is
        // armed: one frame for a picture, SDKApplication.getBurstFrames() frames for a GIF.
        if (seconds <= 0) {
            countdown.setVisibility(View.GONE);
            burst.clear();
            framesWanted = mode == CameraConfig.Modes.GIF ? SDKApplication.getBurstFrames() : 1;
            // Zero lets the first frame after arming pass the interval check at once.
            lastFrameTime = 0;
            cameraHelper.startCapturingFrames();
            return;
        }
        countdown.setVisibility(View.VISIBLE);
        countdown.setText(String.valueOf(seconds));
        // One tick per second: with the THREE timer the screen shows 3, 2, 1 and arms the capture
        // on the third tick, about three seconds after the tap.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the countdown once the fragment has left its activity; onPause also
                // removes pending ticks.
                if (getActivity() != null) {
                    countDown(seconds - 1);
                }
            }
        }, 1000);
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        long now = System.currentTimeMillis();
        // Drops frames while no capture is armed or when less than the interval has passed since
        // the last accepted frame; with a 200 ms interval, frames arriving 0, 90 and 210 ms after
        // arming keep only the first and the last.
        if (framesWanted <= 0 || now - lastFrameTime < SDKApplication.getInterval()) {
            return;
        }
        // The time is stored before decoding, so a frame that fails to decode uses up one interval
        // but not one of the wanted frames.
        lastFrameTime = now;
        Bitmap frame = CameraHelper.saveCameraFrame(data, width, height);
        if (frame == null) {
            return;
        }
        // The frame is turned by the rotation for the camera id stored in preferences and, for the
        // front camera, flipped, before it is written to a new temp file.
        Bitmap upright = ImagesHelper.rotateBitmap(frame, CameraHelper.getRotationDegrees(PreferencesHelper.getCameraId()));
        if (frontCamera) {
            upright = ImagesHelper.flipImage(upright, true, false);
        }
        String file = FilesHelper.getNewTempPictureName();
        ImagesHelper.saveBitmap(upright, file);
        burst.add(file);
        framesWanted--;
        // The last wanted frame stops frame delivery at once; the hand-off is posted to the main
        // looper, where capturing is cleared even if the fragment is no longer attached.
        if (framesWanted == 0) {
            cameraHelper.stopCapturingFrames();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    capturing = false;
                    if (getActivity() != null) {
                        captured();
                    }
                }
            });
        }
    }

    private void captured() {
        // Records how the capture was made for the screens that follow; the same sdkResponse
        // object is reused for every capture of this fragment.
        sdkResponse.setFromCamera(true);
        sdkResponse.setFrontCamera(frontCamera);
        sdkResponse.setFlash(flash);
        sdkResponse.setTimer(timer);
        sdkResponse.setGrid(gridView.getMode());
        if (mode == CameraConfig.Modes.GIF) {
            TrackingHelper.trackEvent(R.string.nordeno_category_camera, R.string.nordeno_event_send, R.string.nordeno_label_gif);
            Bundle arguments = new Bundle();
            // A copy of the list is passed, so clearing burst for a later capture does not change
            // the paths handed to the editor.
            arguments.putSerializable("com.nordeno.android.sdk.extraKeys.filesPath", new ArrayList<>(burst));
            arguments.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.GIF);
            openEditor(arguments);
        } else {
            TrackingHelper.trackEvent(R.string.nordeno_category_camera, R.string.nordeno_event_send, R.string.nordeno_label_photo);
            // Picture mode arms a single frame, so the first saved path is the picture.
            openPicture(burst.get(0));
        }
    }

    private void openPicture(String file) {
        // For the new-sticker target the picture skips the edit tools and goes to the new-sticker
        // screen as a file URI.
        if (cameraConfig.getTarget() == CameraConfig.Targets.NEW_STICKERS) {
            startActivityForResult(IntentFactory.getNewStickerActivityIntent(getActivity(), Uri.fromFile(new File(file))), REQUEST_EDIT);
            return;
        }
        Bundle arguments = new Bundle();
        // The editor gets the same file as both the untouched and the working path.
        arguments.putString("com.nordeno.android.sdk.extraKeys.fileUntouchedPath", file);
        arguments.putString("com.nordeno.android.sdk.extraKeys.filePath", file);
        arguments.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.NONE);
        openEditor(arguments);
    }

    private void openEditor(Bundle arguments) {
        arguments.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", editToolsConfig);
        arguments.putSerializable("com.nordeno.android.sdk.extraKeys.sdkResponse", sdkResponse);
        startActivityForResult(IntentFactory.getFullScreenEditToolsActivityIntent(getActivity(), arguments), REQUEST_EDIT);
    }

    private void recordVideo() {
        // A fresh temp path is kept in videoOutput so onActivityResult can look for the recording
        // there.
        videoOutput = FilesHelper.getNewTempVideoName();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FilesHelper.getUriForPath(intent, videoOutput));
        // EXTRA_DURATION_LIMIT is in seconds while the SDK's maximum video size is in
        // milliseconds, as the trim screen compares it with millisecond positions; 30000 gives a
        // 30-second limit.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, SDKApplication.getVideoMaxSize() / 1000);
        // When tryToLaunch reports failure the error goes through onError instead of waiting for a
        // result.
        if (!tryToLaunch(intent, REQUEST_CAPTURE)) {
            onError(88512, ErrorHelper.getError(88512), null);
        }
    }

    private void openGallery() {
        // Clears any pending recording path so the picker's result is read as a gallery pick.
        videoOutput = null;
        getActivity().startActivityForResult(IntentFactory.getAlbumPickerActivityIntent(getActivity(), true, cameraConfig.isGIFEnabled()), REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results under REQUEST_CAPTURE are handled; cancelled recordings and
        // picks leave the screen as it is.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The field is cleared before the editor opens, so a later gallery pick is not taken for a
        // recording.
        if (videoOutput != null) {
            String video = videoOutput;
            videoOutput = null;
            // A non-empty file means the recorder wrote to the given path (File.length() is 0 for
            // a missing file); otherwise a content URI in the result data is used.
            if (new File(video).length() > 0) {
                Bundle arguments = new Bundle();
                arguments.putString("com.nordeno.android.sdk.extraKeys.fileUntouchedPath", video);
                arguments.putString("com.nordeno.android.sdk.extraKeys.filePath", video);
                arguments.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.NONE);
                sdkResponse.setFromCamera(true);
                openEditor(arguments);
            } else if (data != null && data.getData() != null) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("com.nordeno.android.sdk.extraKeys.fileURI", data.getData());
                arguments.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.NONE);
                openEditor(arguments);
            }
        } else if (data != null) {
            // A picked album's thumbnail source is treated as the picture and takes the same route
            // as a camera picture, marked as not from the camera.
            Album picked = BundleHelper.fromBundle(data, "com.nordeno.android.sdk.extraKeys.data");
            if (picked != null && picked.getThumbnail() != null) {
                sdkResponse.setFromCamera(false);
                openPicture(picked.getThumbnail().getSource());
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Preview and camera

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface is kept for the camera callbacks before the helper is asked to show the
        // chosen camera.
        surfaceTexture = surface;
        cameraHelper.showCamera(frontCamera);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared first so switchCamera and onCameraOpened stop using the surface.
        surfaceTexture = null;
        cameraHelper.stopPreview();
        cameraHelper.releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onCameraOpened(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes) {
        // The preview needs both a live surface and a laid-out view, whose size picks the preview
        // size.
        if (surfaceTexture == null || getView() == null) {
            return;
        }
        // The preview size is the one the helper finds best for the fragment view's width and
        // height; with no match the preview is not started.
        Camera.Size size = CameraHelper.getOptimalPreviewSize(previewSizes, getView().getWidth(), getView().getHeight());
        if (size == null) {
            return;
        }
        cameraHelper.setPreviewTexture(surfaceTexture, size.width, size.height,
                CameraHelper.getRotationDegrees(PreferencesHelper.getCameraId()));
        cameraHelper.startPreview();
    }

    @Override
    public void onError(String error) {
        // Camera helper error messages are wrapped in an exception and reported under error 88504.
        onError(88504, ErrorHelper.getError(88504), new Exception(error));
    }

    @Override
    public void onCameraReady(Camera camera) {
    }

    @Override
    public void onCameraReleased() {
    }

    @Override
    public void onCameraPreviewStarted() {
        // Each new preview gets the focus that fits the current mode.
        cameraHelper.resetFocus(mode == CameraConfig.Modes.VIDEO);
    }

    @Override
    public void onCameraPreviewStopped() {
    }

    @Override
    public void onAutoFocusStarted(float focusX, float focusY) {
    }

    @Override
    public void onAutoFocusCompleted(boolean success) {
    }

    @Override
    public void onFocusFailed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending countdown ticks and the end-of-burst hand-off, then disarms frame
        // collection, so an interrupted capture is abandoned and the shutter works again after
        // resume.
        mainHandler.removeCallbacksAndMessages(null);
        capturing = false;
        framesWanted = 0;
        cameraHelper.stopCapturingFrames();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released before the helper itself is torn down.
        cameraHelper.releaseCamera();
        cameraHelper.destroy();
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_category_camera);
    }
}
