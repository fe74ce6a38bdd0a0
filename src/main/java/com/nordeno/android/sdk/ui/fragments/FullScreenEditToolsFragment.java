/*
 * Hosts a full-screen editor for one picture, video or GIF and writes the edited result to a final
 * file that is returned to the calling activity. The editing surface is an EditToolsBaseView,
 * either the OpenGL variant or the older view, chosen by SDKApplication.supportsNewCamera(); the
 * same check later picks the save path. onCreate rebuilds paths, clip type, crop rectangles and
 * the SDKResponse from arguments and saved state, and initialize() imports the source once, either
 * through ImportFile or straight into the view. Sending runs send, then continueSend, then either
 * the view's render callbacks or SaveOldCamera, and finishes through Save, the GIF helpers and
 * returnFile. The fields fileSource, fileOriginal, fileToCrop and finalFile are shared by all of
 * these steps and by the crop and trim results, so the order in which they are assigned matters.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeno.android.sdk.IntentFactory;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.DialogHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ImagesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.SaveBitmapsHelper;
import com.nordeno.android.sdk.helpers.StylesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.helpers.VideoHelper;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;
import com.nordeno.android.sdk.opengl.GLEditToolsView;
import com.nordeno.android.sdk.opengl.helpers.FrameGrabber;
import com.nordeno.android.sdk.services.DataServiceHelper;
import com.nordeno.android.sdk.ui.views.CanvasItemView;
import com.nordeno.android.sdk.ui.views.EditToolsBaseView;
import com.nordeno.android.sdk.ui.views.EditToolsView;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FullScreenEditToolsFragment extends BaseFragment implements View.OnClickListener, StylesHelper.StyleListener, EditToolsBaseView.EditToolsListener {

    /**
     * Alpha from the last onStyleSelected call, applied to the view again when the styled bitmap
     * arrives in onStyleReady.
     */
    private float styleAlpha;
    private View back;
    private View close;
    private View send;
    private View filtersIcon;
    private ImageView filtersNewContent;
    private View advanceEditingIcon;
    private ImageView advanceEditingImage;
    /**
     * Rectangle passed in the arguments (empty Rect by default). ImportFile passes it to
     * centerDraw, and saving uses it as the crop rectangle when no crop of its own has been made.
     */
    private Rect originalImageSize;
    /**
     * Crop rectangle of the last crop. onActivityResult resets it to an empty Rect and CropCenter
     * hands it to centerDraw. Saving treats a rectangle with left equal to right as "no crop" and
     * falls back to originalImageSize.
     */
    private Rect croppedImageSize;
    /**
     * Path the view is editing now. The import output, crop and trim temp outputs and rendered
     * video replace it in turn, and mFrame is set to it after each replacement except rendering.
     */
    private String fileSource;
    /**
     * Path that was being edited before a crop or trim began. A cancelled crop restores fileSource
     * from it and a successful one deletes it, unless it is fileOriginal.
     */
    private String fileToCrop;
    /**
     * Output path, chosen by Save or SaveOldCamera or set by ImportFile when an input is returned
     * without editing. returnFile and the GIF encoder read it.
     */
    private String finalFile;
    /**
     * Untouched copy of the input. An unmodified picture or video send copies it to finalFile and
     * then deletes it, and picture crops start from it.
     */
    private String fileOriginal = null;
    private Uri fileSourceUri;
    private Frame.ClipType clipType;
    private EditToolsBaseView editToolsView;
    /**
     * Set in onPause when the view is rendering a video or still has one to render, so onResume
     * closes the wait dialog.
     */
    private boolean restart;
    /**
     * Makes importFile run only once per fragment instance even though initialize() can be called
     * again.
     */
    private boolean initialized;
    private EditToolsConfig editToolsConfig;
    /**
     * True once a crop or trim produced a file. Save then returns the edited fileSource instead of
     * copying fileOriginal.
     */
    private boolean isModified = false;
    private SDKResponse sdkResponse;
    private boolean videoProcessed;
    /**
     * Paths of the GIF frame files. createGif overwrites them with frames taken from the video,
     * and convertToGif encodes them and deletes them once the GIF is written.
     */
    private ArrayList<String> filesFrames;
    /**
     * While true, back and crop are ignored and the back and advance icons stay hidden. ImportFile
     * clears it when an imported video is shown.
     */
    private boolean processingVideo;
    /**
     * True from savePreExecute until returnFile or a GIF encoding error, so canIGoBack refuses to
     * leave during a save.
     */
    private boolean processingContent;
    private Frame mFrame;
    private TextView percentage;
    /**
     * Set just before onBackPressed is called after the user confirms leaving, so canIGoBack skips
     * its checks and does not show the discard dialog again.
     */
    private boolean forceExit;
    /**
     * Main-thread handler that posts hideActions 2000 ms after an item is unselected or a stamp is
     * added. initialize, onItemSelected and onStop cancel it.
     */
    private Handler handlerHideActions;
    private CustomDialogFragment exitDialog;
    /**
     * Set by setNavigationBar and only in landscape. It lets onKeyboardChanged turn on text mode
     * in landscape as well as in portrait.
     */
    private boolean bottomNavigationBar;

    public FullScreenEditToolsFragment() {
    }

    /**
     * The bundle becomes the fragment arguments, which onCreate reads with the same extra keys
     * that openLandscape writes.
     */
    public static FullScreenEditToolsFragment newInstance(Bundle bundle) {
        FullScreenEditToolsFragment fragment = new FullScreenEditToolsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any leftover style state and prunes FilesHelper's cache before the inputs are
        // read.
        StylesHelper.purge();
        FilesHelper.purgeCache(3600);
        // Arguments are read first. The saved-state reads below use these values as their
        // defaults, so a recreated fragment resumes on the imported or cropped file rather than on
        // the first input path.
        fileOriginal = (String) BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.fileUntouchedPath");
        originalImageSize = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.rectangle", new Rect());
        fileSource = (String) BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.filePath");
        filesFrames = (ArrayList) BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.filesPath");
        fileSourceUri = (Uri) BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.fileURI");
        clipType = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.clipType", Frame.ClipType.NONE);
        editToolsConfig = (EditToolsConfig) BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.editToolsConfiguration");
        sdkResponse = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.sdkResponse", new SDKResponse());
        // Response priority is saved state, then arguments, then a new empty SDKResponse.
        sdkResponse = BundleHelper.fromBundle(savedInstanceState, "com.nordeno.android.sdk.extraKeys.sdkResponse", sdkResponse);
        videoProcessed = BundleHelper.fromBundle(savedInstanceState, "videoProcessed", false);
        fileSource = BundleHelper.fromBundle(savedInstanceState, "com.nordeno.android.sdk.extraKeys.filePath", fileSource);
        filesFrames = BundleHelper.fromBundle(savedInstanceState, "com.nordeno.android.sdk.extraKeys.filesPath", filesFrames);
        clipType = BundleHelper.fromBundle(savedInstanceState, "com.nordeno.android.sdk.extraKeys.clipType", clipType);
        // fileToCrop, croppedImageSize and videoProcessed exist only in saved state, never in the
        // arguments.
        fileToCrop = BundleHelper.fromBundle(savedInstanceState, "fileCrop", null);
        fileOriginal = BundleHelper.fromBundle(savedInstanceState, "com.nordeno.android.sdk.extraKeys.fileUntouchedPath", fileOriginal);
        croppedImageSize = BundleHelper.fromBundle(savedInstanceState, "cropped", new Rect());
        mFrame = new Frame();
        // A GIF frame gets only its type, because its content lives in filesFrames. Other types
        // get a path only when one is known; a URI-only input gets its path later in
        // ImportFile.onPostExecute.
        if (clipType == Frame.ClipType.GIF) {
            mFrame.setType(clipType);
        } else if (fileSource != null) {
            mFrame.setPath(fileSource, clipType);
        }
        // Created on the main thread, so hideActions runs on the UI thread.
        handlerHideActions = new Handler();
    }

    /**
     * Compares the window's visible frame with the full screen width. For example, in landscape a
     * 1920-wide screen whose visible frame is also 1920 sets bottomNavigationBar to true, while a
     * 1794-wide frame sets it to false. Without an activity the frame stays empty with width 0.
     */
    private void setNavigationBar() {
        Rect frame = new Rect();
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        // In portrait the flag keeps its previous value.
        if (!isPortrait()) {
            bottomNavigationBar = frame.width() == ResourcesHelper.getScreenSize().x;
        }
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View content;

        // This check and the casts below must pick matching variants, because each layout supplies
        // the view class that is cast to.
        if (SDKApplication.supportsNewCamera()) {
            content = inflater.inflate(R.layout.nordeno_fragment_full_screen_edit_tools_opengl, viewGroup, false);
        } else {
            content = inflater.inflate(R.layout.nordeno_fragment_full_screen_edit_tools, viewGroup, false);
        }

        setNavigationBar();
        percentage = content.findViewById(R.id.nordeno_percentage);
        // Clears the progress text left over from an earlier run.
        percentage.setText(null);
        back = content.findViewById(R.id.nordeno_back);

        close = content.findViewById(R.id.nordeno_close);
        // The close button stays hidden until edit mode or drawing shows it.
        close.setVisibility(View.GONE);

        advanceEditingImage = content.findViewById(R.id.nordeno_advance_editing_icon_image);
        advanceEditingIcon = content.findViewById(R.id.nordeno_advance_editing_icon);
        advanceEditingIcon.setOnClickListener(this);
        // The advance icon starts hidden; the delayed runnable in initialize fades it in through
        // showAdvanceEditingIcon.
        advanceEditingIcon.setVisibility(View.GONE);

        send = content.findViewById(R.id.nordeno_send);
        View progressVideo = content.findViewById(R.id.nordeno_progress_video);
        progressVideo.setVisibility(View.GONE);

        filtersIcon = content.findViewById(R.id.nordeno_filters_icon);
        filtersIcon.setOnClickListener(this);
        filtersIcon.setVisibility(View.GONE);
        filtersNewContent = content.findViewById(R.id.nordeno_filters_new_content);
        // The filters icon is faded in only on the OpenGL path with filters or borders enabled;
        // otherwise it stays GONE.
        showFiltersIcon();

        View viewById = content.findViewById(R.id.nordeno_edit_texture_view);
        // Runs after filtersNewContent is found, because it may make that badge visible.
        checkNewContent();

        if (SDKApplication.supportsNewCamera()) {
            editToolsView = (GLEditToolsView) viewById;
        } else {
            editToolsView = (EditToolsView) viewById;
        }
        // The config, frame, listener and response are handed to the view before the stored
        // brightness, contrast and saturation are replayed, so a restored response shows its
        // earlier adjustments.
        editToolsView.setEditToolsConfig(editToolsConfig);
        setCropIcon();
        editToolsView.setFrame(mFrame);
        editToolsView.setEditToolsListener(this);
        editToolsView.setSdkResponse(sdkResponse);
        editToolsView.onBrightnessChanged(sdkResponse.getAdvancedSettings().getBrightness());
        editToolsView.onContrastChanged(sdkResponse.getAdvancedSettings().getContrast());
        editToolsView.onSaturationChanged(sdkResponse.getAdvancedSettings().getSaturation());

        return content;
    }

    /**
     * Shows the new-content badge when the filters or borders pack version differs from the stored
     * one. Opening the filters in onClick stores both versions and hides the badge again.
     */
    private void checkNewContent() {
        if (SDKApplication.getPacks().getFiltersLastVersion() != PreferencesHelper.getFiltersVersion()
                || SDKApplication.getPacks().getBordersLastVersion() != PreferencesHelper.getBordersVersion()) {
            filtersNewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pictures get the crop drawable and videos the trim drawable; other types, such as GIF, leave
     * the resource at 0. The OpenGL view draws the icon itself, while the older layout sets it on
     * the advance button image.
     */
    private void setCropIcon() {
        int drawable = 0;
        if (clipType == Frame.ClipType.PICTURE) {
            drawable = R.drawable.nordeno_ic_compose_crop;
        } else if (clipType == Frame.ClipType.VIDEO) {
            drawable = R.drawable.nordeno_ic_video_trim;
        }
        if (SDKApplication.supportsNewCamera()) {
            editToolsView.setCropIcon(drawable);
        } else {
            advanceEditingImage.setImageResource(drawable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editToolsView != null) {
            editToolsView.onDestroy();
        }
    }

    /**
     * Restarts the edit tools activity with the landscape flag and the current paths under request
     * 9999, and overridePendingTransition(0, 0) suppresses the switch animation. It needs a live
     * activity and does nothing without one.
     */
    private void openLandscape(String file) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.nordeno.android.sdk.extraKeys.fileUntouchedPath", fileOriginal);
            bundle.putString("com.nordeno.android.sdk.extraKeys.filePath", file);
            bundle.putSerializable("com.nordeno.android.sdk.extraKeys.filesPath", filesFrames);
            bundle.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", clipType);
            bundle.putBoolean("com.nordeno.android.sdk.extraKeys.landscape", true);
            bundle.putParcelable("com.nordeno.android.sdk.extraKeys.rectangle", originalImageSize);
            bundle.putSerializable("com.nordeno.android.sdk.extraKeys.editToolsConfiguration", editToolsConfig);
            Intent intent = IntentFactory.getFullScreenEditToolsActivityIntent(getActivity(), bundle);
            getActivity().startActivityForResult(intent, 9999);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * A clip type of NONE means the input has not been imported yet: the stale first-frame
     * thumbnail is deleted, the type is read from the path and ImportFile does the work. Any other
     * type means the content is already prepared, so it goes straight to the view.
     */
    private void importFile() {
        LogInternal.debug("EditToolsFragment Arguments " + fileOriginal + " - " + fileToCrop + " - " + fileSource + " - " + clipType + " - " + " - " + FilesHelper.getFirstFrameVideo() + " - " + new File(FilesHelper.getFirstFrameVideo()).exists());
        if (clipType == Frame.ClipType.NONE) {
            new File(FilesHelper.getFirstFrameVideo()).delete();
            clipType = ImagesHelper.getType(fileSource);
            new ImportFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            editToolsView.showImage();
        } else {
            if (new File(FilesHelper.getFirstFrameVideo()).exists()) {
                editToolsView.setPreviewImage(FilesHelper.getFirstFrameVideo());
            }
            if (clipType == Frame.ClipType.PICTURE) {
                // A crop result restored from saved state replaces the source and counts as a
                // modification.
                if (fileToCrop != null) {
                    fileSource = fileToCrop;
                    isModified = true;
                }

                // Posted to the view so the image is set on a later main-loop pass instead of
                // during this call.
                editToolsView.post(new Runnable() {
                    @Override
                    public void run() {
                        editToolsView.setImage(fileSource);
                    }
                });

                // Applies a style stored in the response again so a restored session shows it.
                if (sdkResponse.getStyle() != null) {
                    onStyleSelected(sdkResponse.getStyle().getName(), sdkResponse.getStyle().getAlpha());
                }
            } else if (clipType == Frame.ClipType.VIDEO) {
                editToolsView.showVideo(fileSource);
            } else if (clipType == Frame.ClipType.GIF) {
                editToolsView.showGif(filesFrames);
            }
        }
    }

    /**
     * The first call imports the content only while the activity is alive and not finishing;
     * otherwise the import is tried again on the next call. Outside edit mode the send button, and
     * also back and advance during video processing, are hidden and then faded back after the
     * short animation time. Back and advance come back only when no video is being processed.
     */
    @Override
    public void initialize() {
        super.initialize();
        if (!initialized) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                importFile();
                initialized = true;
            }
        }

        if (!editToolsView.isEditing()) {
            if (processingVideo) {
                back.setVisibility(View.GONE);
                advanceEditingIcon.setVisibility(View.GONE);
            }
            send.setVisibility(View.GONE);
            back.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!processingVideo) {
                        AnimationsHelper.toggleView(back, 0f, 1f);
                        showAdvanceEditingIcon();
                    }
                    AnimationsHelper.toggleView(send, 0f, 1f);
                }
            }, getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
        // Cancels any pending automatic hide of the item actions.
        handlerHideActions.removeCallbacks(hideActions);
    }

    /**
     * Uses the same four conditions as showAdvanceEditingIcon: crop for pictures, trim for videos
     * on OpenGL, mirror on OpenGL, or the contrast/saturation/brightness controls on OpenGL. When
     * none applies the icon is simply set GONE, so the two methods must stay in step.
     */
    public void hideAdvanceEditingIcon() {
        if ((editToolsConfig.enableCrop() && clipType == Frame.ClipType.PICTURE) ||
                (editToolsConfig.enableTrim() && clipType == Frame.ClipType.VIDEO && SDKApplication.supportsNewCamera()) ||
                (editToolsConfig.enableMirror() && SDKApplication.supportsNewCamera()) ||
                (editToolsConfig.enableCSBControls() && SDKApplication.supportsNewCamera())) {
            AnimationsHelper.toggleView(advanceEditingIcon, 1f, 0f);
        } else {
            advanceEditingIcon.setVisibility(View.GONE);
        }
    }

    public void showAdvanceEditingIcon() {
        if ((editToolsConfig.enableCrop() && clipType == Frame.ClipType.PICTURE) ||
                (editToolsConfig.enableTrim() && clipType == Frame.ClipType.VIDEO && SDKApplication.supportsNewCamera()) ||
                (editToolsConfig.enableMirror() && SDKApplication.supportsNewCamera()) ||
                (editToolsConfig.enableCSBControls() && SDKApplication.supportsNewCamera())) {
            AnimationsHelper.toggleView(advanceEditingIcon, 0f, 1f);
        }
    }

    /**
     * Filters and borders live only in the OpenGL view, so the icon is animated only on that path.
     */
    public void hideFiltersIcon() {
        if (SDKApplication.supportsNewCamera() && (editToolsConfig.enableFilters() || editToolsConfig.enableBorders())) {
            AnimationsHelper.toggleView(filtersIcon, 1f, 0f);
        }
    }

    public void showFiltersIcon() {
        if (SDKApplication.supportsNewCamera() && (editToolsConfig.enableFilters() || editToolsConfig.enableBorders())) {
            AnimationsHelper.toggleView(filtersIcon, 0f, 1f);
        }
    }

    @Override
    public void onClick(View v) {

        // Back is ignored while a video is processed. canExit returns false and shows the discard
        // dialog when there are overlays or filters; when it returns true, forceExit lets
        // canIGoBack pass.
        if (v.getId() == R.id.nordeno_back) {
            if (!processingVideo) {
                if (canExit() && getActivity() != null) {
                    forceExit = true;
                    getActivity().onBackPressed();
                }
            }
        } else if (v.getId() == R.id.nordeno_close) {
            // Leaving edit mode restores the full-screen system UI, closes the keyboard and clears
            // the selection before the view exits its mode.
            setFullScreenSystemUI();
            hideKeyboard();
            editToolsView.unSelectItem();
            editToolsView.exitMode();
        } else if (v.getId() == R.id.nordeno_send) {
            send();
        } else if (v.getId() == R.id.nordeno_advance_editing_icon) {
            // The OpenGL view opens its advance panel for the clip type, while the older view goes
            // straight to crop().
            if (SDKApplication.supportsNewCamera()) {
                editToolsView.showAdvance(clipType, editToolsConfig);
            } else {
                crop();
            }
        } else if (v.getId() == R.id.nordeno_filters_icon) {
            editToolsView.showFilters();
            // Opening the filters acknowledges the new packs, so checkNewContent stops showing the
            // badge on later screens.
            if (filtersNewContent.getVisibility() == View.VISIBLE) {
                filtersNewContent.setVisibility(View.GONE);
                PreferencesHelper.setFiltersVersion(SDKApplication.getPacks().getFiltersLastVersion());
                PreferencesHelper.setBordersVersion(SDKApplication.getPacks().getBordersLastVersion());
            }
        }
    }

    @Override
    public void onCrop() {
        crop();
    }

    /**
     * Tracks the send, opens the wait dialog and picks the watermark rectangle. croppedImageSize
     * is used when its width is non-zero, otherwise originalImageSize, otherwise null. For
     * example, an empty crop (0,0,0,0) with an original of (0,100,1080,1820) uses the original.
     */
    private void send() {
        trackSend(clipType);
        percentage.setText(null);
        showPleaseWaitDialog(0);
        final Rect cropRect;
        if (croppedImageSize != null && croppedImageSize.width() != 0) {
            cropRect = croppedImageSize;
        } else if (originalImageSize != null && originalImageSize.width() != 0) {
            cropRect = originalImageSize;
        } else {
            cropRect = null;
        }
        // With a watermark, the view receives it and continueSend runs 150 ms later on the view's
        // queue. Without one, continueSend runs at once.
        if (SDKApplication.getWatermark() != null) {
            editToolsView.addWaterMark(SDKApplication.getWatermark(), SDKApplication.getWatermarkAlpha(), SDKApplication.getWatermarkPosition(), cropRect);
            editToolsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueSend();
                }
            }, 150);
        } else {
            continueSend();
        }
    }

    /**
     * On OpenGL the view renders the result. On the older view, overlays or filters are combined
     * by SaveOldCamera, and plain content is only copied or cropped by Save.
     */
    private void continueSend() {
        if (SDKApplication.supportsNewCamera()) {
            createOverlay();
        } else {
            if (editToolsView.hasOverlay() || editToolsView.hasFilter()) {
                new SaveOldCamera().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new Save().execute();
            }
        }
    }

    /**
     * Receives the view's render after getBitmap(false) in createOverlay. The bitmap is flipped,
     * written over mFrame's path as JPEG at quality 100 and recycled. Because mFrame tracks
     * fileSource, Save's modified branch then returns this file.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (getActivity() != null) {
            Bitmap flippedBitmap = ImagesHelper.flipImage(bitmap, false, true);
            ImagesHelper.saveBitmap(flippedBitmap, new File(mFrame.getPath()), Bitmap.CompressFormat.JPEG, 100);
            flippedBitmap.recycle();
            if (getActivity() != null) {
                // Save is started through runOnUiThread so the AsyncTask is executed from the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Save().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        }
    }

    @Override
    public void onVideoReady(String s) {
        // Without a source path the rendered file becomes the source. Otherwise it is copied over
        // fileSource and the temp file is deleted, which keeps fileSource as the path Save
        // returns.
        if (fileSource == null) {
            fileSource = s;
        } else {
            FilesHelper.copyFile(s, fileSource);
            new File(s).delete();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Save().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    @Override
    public void onVideoError(int code, String message, Exception e) {
        // The wait dialog is always closed and the error is always reported; code 88509 also
        // removes this fragment first.
        hidePleaseWaitDialog();
        if (code == 88509) {
            removeCurrentFragment(true);
        }
        onError(code, message, e);
    }

    private boolean isPortrait() {
        // 1 is Configuration.ORIENTATION_PORTRAIT.
        return getResources().getConfiguration().orientation == 1;
    }

    @SuppressLint("StaticFieldLeak")
    private void createGif() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                convertToGif();
            }

            @Override
            @RequiresApi(api = 17)
            protected Void doInBackground(Void... params) {
                FrameGrabber frameGrabber = new FrameGrabber();
                frameGrabber.setDataSource(fileSource);
                frameGrabber.setTargetSize(ResourcesHelper.getScreenSize().x, ResourcesHelper.getScreenSize().y);
                frameGrabber.init();
                float resolution = SDKApplication.getDestinationGifResolutionFactor();

                // Frame times are spread evenly. For example, a duration of 5 gives 5000, and with
                // 9 frames the step is 500, so frame i asks for max(min(500·i, 5000), 1000): three
                // frames at 1000, then 1500 up to 4000. Dividing by size + 1 keeps the last
                // request below the full duration.
                int duration = VideoHelper.getVideoDuration(fileSource) * 1000;
                int step = duration / (filesFrames.size() + 1);
                int i = 0;
                for (String file : filesFrames) {
                    Bitmap image = frameGrabber.getFrameAtTime(Math.max(Math.min(step * i, duration), 1000));
                    if (image != null) {
                        // Frames are scaled by the GIF resolution factor. A frame that cannot be
                        // grabbed has its file deleted, so BitmapFactory returns null for it later
                        // and the encoder skips it.
                        Bitmap scaled = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * resolution), (int) (image.getHeight() * resolution), true);
                        ImagesHelper.saveBitmap(scaled, file);
                        scaled.recycle();
                        image.recycle();
                    } else {
                        new File(file).delete();
                    }
                    i++;
                }

                frameGrabber.release();

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void convertToGif() {
        final int speed = (int) (SDKApplication.getInterval() * editToolsView.getSpeedRatio());

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A detached fragment drops the result.
                if (getActivity() == null) {
                    return;
                }
                if (s == null) {
                    onError(88511, ErrorHelper.getError(88511), null);
                    processEnded();
                    processingContent = false;
                } else {
                    FilesHelper.delete(filesFrames);
                    returnFile();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                GifEncoder gifEncoder = new GifEncoder();
                // The first frame that can be decoded fixes the GIF size for every frame that follows.
                Bitmap bitmap = null;
                for (String file : filesFrames) {
                    bitmap = BitmapFactory.decodeFile(file);
                    if (bitmap != null) {
                        break;
                    }
                }
                if (bitmap == null) {
                    return null;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                try {
                    gifEncoder.init(width, height, finalFile, SDKApplication.getGifQuality());
                    int max = filesFrames.size();
                    int i = 0;
                    for (String file : filesFrames) {
                        // Progress is i·100/max before frame i is encoded. For example, with 20
                        // frames frame 5 reports 25 and the last frame reports 95, so 100 is never
                        // broadcast here.
                        DataServiceHelper.sendBroadCast("com.nordeno.android.sdk.actions.progress", String.valueOf((i * 100) / max));
                        bitmap = BitmapFactory.decodeFile(file);
                        if (bitmap != null) {
                            gifEncoder.encodeFrame(bitmap, speed);
                            bitmap.recycle();
                        }
                        i++;
                    }
                    gifEncoder.close();
                    // An empty string is only a success marker. Null means no frame could be
                    // decoded or the encoder could not open finalFile, which becomes error 88511
                    // in onPostExecute.
                    return "";
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes the dialog, clears the save flag and reads the type again from finalFile's path in a
     * local that shadows the field. The response gets the file size in bytes, its width and
     * height, and for videos the length in seconds; for example, a duration of 12500 gives 12.5.
     */
    private void returnFile() {
        processEnded();
        processingContent = false;
        Frame.ClipType clipType = ImagesHelper.getType(finalFile);
        sdkResponse.setPath(finalFile);
        sdkResponse.setType(clipType);

        long size = new File(finalFile).length();
        float length = 0;
        Point dimensions = new Point();
        // Types other than these three leave the dimensions at (0, 0) and the length at 0.
        switch (clipType) {
            case PICTURE:
                dimensions = ImagesHelper.getSize(finalFile);
                break;
            case VIDEO:
                dimensions = VideoHelper.getSize(finalFile);
                length = VideoHelper.getVideoDuration(finalFile) / 1000f;
                break;
            case GIF:
                dimensions = ImagesHelper.getSize(finalFile);
                break;
        }

        sdkResponse.setSize(size);
        sdkResponse.setLength(length);
        sdkResponse.setWidth(dimensions.x);
        sdkResponse.setHeight(dimensions.y);

        editToolsView.getItems();
        sdkResponse.getSelectedFilters();
        sdkResponse.getSelectedBorders();

        // -1 is Activity.RESULT_OK. The result carries the path, the type and the filled response,
        // and the activity finishes.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("com.nordeno.android.sdk.extraKeys.data", finalFile);
            intent.putExtra("com.nordeno.android.sdk.extraKeys.dataExtra", clipType);
            intent.putExtra("com.nordeno.android.sdk.extraKeys.sdkResponse", sdkResponse);
            getActivity().setResult(-1, intent);
            getActivity().finish();
        }
    }

    private void processEnded() {
        hidePleaseWaitDialog();
    }

    @Override
    public boolean canIGoBack() {

        if (!forceExit) {
            if (!editToolsView.canIGoBack()) {
                return false;
            } else if (processingVideo) {
                return false;
            } else if (processingContent) {
                return false;
            } else {
                if (!canExit()) {
                    return false;
                }
            }
        }
        TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_discard);

        return super.canIGoBack();
    }

    private boolean canExit() {

        // The dialog uses code 8320, which onPositiveClick handles. Returning false keeps the
        // screen open until the user answers.
        if (hasContent()) {
            exitDialog = DialogHelper.show(getActivity(), null, getString(R.string.nordeno_compose_discard), R.string.nordeno_ok, R.string.nordeno_cancel, 0, 8320);
            return false;
        }

        return true;
    }

    @Override
    public void onPositiveClick(int code) {
        super.onPositiveClick(code);
        // After confirmation, forceExit makes the next canIGoBack skip the checks, so the back
        // press goes through.
        if (code == 8320 && getActivity() != null) {
            exitDialog.dismiss();
            forceExit = true;
            getActivity().onBackPressed();
        }
    }

    /**
     * Keeps the current source in fileToCrop and points fileSource at a new temp name for the crop
     * or trim to write. onActivityResult decides success by whether that file exists. Picture
     * crops start from fileOriginal rather than the current edited file.
     */
    private void crop() {
        if (processingVideo) {
            return;
        }
        fileToCrop = fileSource;
        if (clipType == Frame.ClipType.PICTURE) {
            fileSource = FilesHelper.getNewTempPictureName();
            cropPicture(fileOriginal, fileSource, R.string.nordeno_category_tools);
        } else {
            fileSource = FilesHelper.getNewTempVideoName();
            trimVideo();
        }
    }

    public void trimVideo() {
        TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_video_trim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A positive result (-1) from the sticker flow started by onNewStickerFlow shows the
        // stickers.
        if (requestCode == 8999) {
            if (resultCode == -1) {
                editToolsView.showMyStickers();
            }
        } else if (requestCode == 32008 || requestCode == 32009) {
            croppedImageSize = new Rect();
            // A style computed for the previous modified image no longer fits, so it is dropped.
            if (isModified) {
                StylesHelper.purge();
                onRemoveStyle();
            }
            // The operation counts as successful when its output file exists. On success the
            // previous intermediate file is deleted, but fileOriginal is kept because later crops
            // and unmodified sends read it.
            isModified = new File(fileSource).exists();
            if (isModified) {
                if (fileToCrop != null && !fileToCrop.equalsIgnoreCase(fileOriginal)) {
                    new File(fileToCrop).delete();
                }
            } else {
                new File(fileSource).delete();
            }
            if (requestCode == 32008) {
                sdkResponse.setCropped(isModified);
                if (isModified) {
                    StylesHelper.purge();
                    onRemoveStyle();
                    // A successful crop removes the style and centers the new image off the main
                    // thread; a cancelled one returns to the previous file.
                    new CropCenter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    fileSource = fileToCrop;
                }
            } else {
                sdkResponse.setTrimmed(isModified);
                if (isModified) {
                    editToolsView.setVideoFile(fileSource);
                } else {
                    fileSource = fileToCrop;
                }
            }
            // mFrame follows fileSource whichever branch was taken.
            mFrame.setPath(fileSource, clipType);
        }
    }

    /**
     * Reads the cropped image size and calls centerDraw with croppedImageSize when its aspect
     * ratio differs from the screen's, then shows the file again. For example, 3000×2000 gives 1.5
     * against 0.5625 on a 1080×1920 screen, so it is redrawn. Ratios are compared exactly.
     */
    private class CropCenter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The image is set only while the fragment is still attached.
            if (getActivity() != null) {
                editToolsView.setImage(fileSource);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Point imageSize = ImagesHelper.getSize(fileSource);
            float ratioImage = (float) imageSize.x / (float) imageSize.y;
            float ratioScreen = (float) ResourcesHelper.getScreenSize().x / (float) ResourcesHelper.getScreenSize().y;
            if (ratioImage != ratioScreen) {
                ImagesHelper.centerDraw(fileSource, croppedImageSize);
            }
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        editToolsView.setTextChangedListeners();
        setListeners(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        editToolsView.removeListeners();
        // A pending hide must not run on a stopped view.
        handlerHideActions.removeCallbacks(hideActions);
        setListeners(null);
    }

    private void setListeners(FullScreenEditToolsFragment listener) {
        back.setOnClickListener(listener);
        close.setOnClickListener(listener);
        send.setOnClickListener(listener);
        advanceEditingIcon.setOnClickListener(listener);
        filtersIcon.setOnClickListener(listener);
    }

    @Override
    public void onPause() {
        // The non-short-circuit | calls both view methods. Either being true makes onResume close
        // the wait dialog.
        restart = editToolsView.isProcessingVideo() | editToolsView.hasToProcessVideo();
        editToolsView.onPause();
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        editToolsView.onResume();
        if (restart) {
            hidePleaseWaitDialog();
        }
    }


    @Override
    public void onLayoutClick() {
        toggleUI(null);
    }

    @Override
    public void onHideKeyboard() {
        hideKeyboard();
    }

    @Override
    public void onShowKeyboard(final View editTextMode) {
        // Leaves full-screen mode first and opens the keyboard 100 ms later on the edit field's
        // queue.
        removeFullScreenSystemUI();
        editTextMode.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editTextMode);
            }
        }, 100);
    }

    @Override
    public void onKeyboardChanged(boolean open) {
        // In landscape the full-screen system UI comes back when the keyboard closes.
        if (!open && !isPortrait()) {
            setFullScreenSystemUI();
        }
    }

    @Override
    public void onEditMode(boolean editMode, CanvasItemView item) {
        // Entering edit mode hides the main actions and brings in the close button; leaving it
        // decides through toggleUI based on the item.
        if (editMode) {
            hideUI();
            AnimationsHelper.toggleView(close, 0f, 1f);
        } else {
            toggleUI(item);
        }
    }

    @Override
    public void onDrawingStarted() {
        // Drawing start and finish set the close button's visibility and run its toggle animation
        // in opposite directions.
        close.setVisibility(View.VISIBLE);
        AnimationsHelper.toggleView(close, 1f, 0f);
    }

    @Override
    public void onDrawingFinished() {
        close.setVisibility(View.GONE);
        AnimationsHelper.toggleView(close, 0f, 1f);
    }

    @Override
    public void onItemSelected(CanvasItemView item, boolean editMode) {
        handlerHideActions.removeCallbacks(hideActions);
        if (editMode) {
            hideUI();
        }
    }

    @Override
    public void onItemUnSelected(CanvasItemView item, boolean selected) {
        // A fully opaque send button returns before any work, so no hide is scheduled either.
        // Otherwise a selected item sets every action's alpha to 0 before toggleUI animates them,
        // and the hide of item actions is scheduled 2000 ms later.
        if (send.getAlpha() == 1f) {
            return;
        }
        if (selected) {
            close.setAlpha(0);
            back.setAlpha(0);
            send.setAlpha(0);
            advanceEditingIcon.setAlpha(0);
            if (SDKApplication.supportsNewCamera()) {
                filtersIcon.setAlpha(0);
            }
            toggleUI(item);
        }
        handlerHideActions.removeCallbacks(hideActions);
        handlerHideActions.postDelayed(hideActions, 2000);
    }

    @Override
    public void onNewStampAdded() {
        handlerHideActions.removeCallbacks(hideActions);
        handlerHideActions.postDelayed(hideActions, 2000);
    }

    /**
     * Asks the view to hide its item actions over the platform's long animation time.
     */
    private Runnable hideActions = new Runnable() {
        @Override
        public void run() {
            editToolsView.hideActions(ResourcesHelper.getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    };

    private void toggleUI(CanvasItemView item) {
        // Overlay and font items toggle only the close button; anything else, including no item,
        // shows the full UI.
        if (item != null && (item.getFrameItem().isOverlay() || item.getFrameItem().isFont())) {
            AnimationsHelper.toggleView(close, 1f, 0f);
        } else {
            showUI();
        }
    }

    private void hideUI() {
        hideAdvanceEditingIcon();
        hideFiltersIcon();
        // Hides the advance and filters icons through their own conditions and fades send and
        // back.
        AnimationsHelper.toggleView(send, 0.9999f, 0f);
        AnimationsHelper.toggleView(back, 1f, 0f);
    }

    private void showUI() {
        AnimationsHelper.toggleView(close, 1f, 0f);
        AnimationsHelper.toggleView(send, 0f, 1f);
        // Back, filters and advance stay hidden while a video is processed; send is shown either
        // way.
        if (!processingVideo) {
            AnimationsHelper.toggleView(back, 0f, 1f);
            showFiltersIcon();
            showAdvanceEditingIcon();
        }
    }

    private void trackSend(Frame.ClipType clipType) {
        // Clip type NONE matches no case and tracks nothing.
        switch (clipType) {
            case PICTURE:
                TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_send, R.string.nordeno_label_photo);
                break;
            case GIF:
                TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_send, R.string.nordeno_label_gif);
                break;
            case VIDEO:
                TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_send, R.string.nordeno_label_video);
                break;
        }
    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean open) {
        super.onKeyboardChanged(keyboardHeight, open);
        // Text mode changes only in portrait or in landscape with a bottom navigation bar.
        if (isPortrait() || bottomNavigationBar) {
            editToolsView.setTextMode(open);
        }
    }

    private void stopVideo() {
        if (clipType == Frame.ClipType.VIDEO) {
            editToolsView.stopPlayback();
        }
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_screen_editing_tools);
    }

    /**
     * Turns the input URI or path into an untouched temp original and a screen-fitted working copy
     * whose path it returns. Returning null means either that finalFile already holds a file to
     * return unedited or that the import failed.
     */
    private class ImportFile extends AsyncTask<Void, Bitmap, String> {

        boolean isLandscape = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showPleaseWaitDialog(0);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A crop restored from saved state wins over the imported copy. A landscape result
            // reopens the editor in landscape instead of showing it here.
            if (s != null) {
                fileSource = s;
                if (fileToCrop != null) {
                    fileSource = fileToCrop;
                    isModified = true;
                }
                clipType = ImagesHelper.getType(fileSource);
                setCropIcon();
                mFrame.setPath(fileSource, clipType);
                editToolsView.setFrame(mFrame);
                hidePleaseWaitDialog(0);
                if (clipType == Frame.ClipType.VIDEO) {
                    if (isLandscape) {
                        openLandscape(fileSource);
                    } else {
                        processingVideo = false;
                        percentage.setText(null);
                        editToolsView.showVideo(fileSource);
                        editToolsView.updateIcons();
                    }
                } else {
                    if (isLandscape) {
                        openLandscape(fileSource);
                    } else {
                        editToolsView.setImage(fileSource);
                        editToolsView.updateIcons();
                        if (sdkResponse.getStyle() != null) {
                            onStyleSelected(sdkResponse.getStyle().getName(), sdkResponse.getStyle().getAlpha());
                        }
                    }
                }
            } else if (getActivity() != null) {
                // A finalFile set by doInBackground is returned unedited; otherwise error 88505 is
                // reported and the activity finishes.
                if (finalFile != null && new File(finalFile).exists()) {
                    returnFile();
                } else {
                    onError(88505, ErrorHelper.getError(88505), null);
                    getActivity().finish();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // A file URI becomes a plain path and takes the path branch below.
            if (fileSourceUri != null && fileSourceUri.getScheme().equalsIgnoreCase("file")) {
                fileSource = fileSourceUri.getPath();
                clipType = ImagesHelper.getType(fileSource);
                fileSourceUri = null;
            }

            if (fileSourceUri != null) {
                String mime = null;
                if (getActivity() != null) {
                    mime = getActivity().getContentResolver().getType(fileSourceUri);
                }
                LogInternal.debug("Received URI " + fileSourceUri + " MIME: " + mime);
                // A content URI whose MIME type cannot be read cannot be imported.
                if (mime == null) {
                    return null;
                }
                if (mime.startsWith("image")) {
                    // Images are copied into a new temp original and tagged with
                    // ImagesHelper.setAuthor.
                    fileOriginal = FilesHelper.getNewTempPictureName();
                    clipType = Frame.ClipType.PICTURE;
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_photo_direct);
                    FilesHelper.saveFile(fileSourceUri, fileOriginal);
                    ImagesHelper.setAuthor(fileOriginal);
                } else if (mime.startsWith("video")) {
                    fileOriginal = FilesHelper.getNewTempVideoName();
                    clipType = Frame.ClipType.VIDEO;
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_video_direct);
                    Bitmap originalThumb = VideoHelper.getThumb(fileSourceUri);
                    if (originalThumb == null) {
                        return null;
                    }

                    // A thumbnail wider than tall is rotated 90° before the preview is built.
                    if (originalThumb.getWidth() > originalThumb.getHeight()) {
                        originalThumb = ImagesHelper.rotateBitmap(originalThumb, 90f);
                    }

                    Bitmap newThumb = originalThumb.copy(originalThumb.getConfig(), true);
                    // The longer thumbnail side is the center-crop size for both the preview and
                    // the saved first frame.
                    final int size = Math.max(originalThumb.getWidth(), originalThumb.getHeight());

                    // The preview is shown through onProgressUpdate while the full video is still
                    // being copied.
                    publishProgress(SDKApplication.supportsNewCamera() ? ImagesHelper.centerCrop(originalThumb, size) : originalThumb);
                    FilesHelper.saveFile(fileSourceUri, fileOriginal);

                    Point size1 = VideoHelper.getSize(fileOriginal);
                    float ratioScreen = (float) ResourcesHelper.getScreenSize().x / (float) ResourcesHelper.getScreenSize().y;
                    float ratioVideo = (float) size1.x / (float) size1.y;
                    // For a landscape video the screen ratio is inverted before comparing. For
                    // example, on 1080×1920 (0.5625) a 720×1280 video matches and is edited, while
                    // 1080×1080 (1.0) does not match and is returned as it is.
                    if (VideoHelper.isLandscapeVideo(fileOriginal)) {
                        newThumb = ImagesHelper.rotateBitmap(newThumb, -90f);
                        newThumb = ImagesHelper.centerCrop(newThumb, size);
                        ratioScreen = 1f / ratioScreen;
                    }

                    FilesHelper.saveBitmap(newThumb, FilesHelper.getFirstFrameVideo(), false);
                    newThumb.recycle();

                    //If video ratio is different of screen ratio don't edit it
                    if (ratioScreen != ratioVideo) {
                        finalFile = fileOriginal;
                        return null;
                    }
                }
            } else {
                LogInternal.debug("Received PATH " + fileSource + " Type: " + clipType);
                // Path input is copied into a new temp original of the same kind. A video whose
                // ratio does not match the screen is returned from its own path, and any other
                // type ends the import.
                if (clipType == Frame.ClipType.PICTURE) {
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_photo_direct);
                    fileOriginal = FilesHelper.getNewTempPictureName();
                } else if (clipType == Frame.ClipType.VIDEO) {
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_video_direct);
                    fileOriginal = FilesHelper.getNewTempVideoName();
                    Point size1 = VideoHelper.getSize(fileSource);
                    float ratioScreen = (float) ResourcesHelper.getScreenSize().x / (float) ResourcesHelper.getScreenSize().y;
                    float ratioVideo = (float) size1.x / (float) size1.y;
                    if (VideoHelper.isLandscapeVideo(fileSource)) {
                        ratioScreen = 1f / ratioScreen;
                    }
                    if (ratioScreen != ratioVideo) {
                        finalFile = fileSource;
                        return null;
                    }
                } else {
                    return null;
                }
                FilesHelper.copyFile(fileSource, fileOriginal);
            }

            if (clipType == Frame.ClipType.PICTURE) {
                String output = FilesHelper.getNewTempPictureName();
                Point size = ImagesHelper.getSize(fileOriginal);
                // The ratio is always short side over long side. For example, 4000×3000 gives
                // 0.75, which differs from 0.5625, so centerDraw fits it to the screen; a
                // landscape image also swaps the target width and height and sets isLandscape.
                float ratio = (float) size.x / (float) size.y;
                if (size.x > size.y) {
                    ratio = (float) size.y / (float) size.x;
                }
                int width = ResourcesHelper.getScreenSize().x;
                int height = ResourcesHelper.getScreenSize().y;
                float ratioDevice = (float) ResourcesHelper.getScreenSize().x / (float) ResourcesHelper.getScreenSize().y;
                if (ImagesHelper.isLandscapeImage(fileOriginal)) {
                    isLandscape = true;
                    width = ResourcesHelper.getScreenSize().y;
                    height = ResourcesHelper.getScreenSize().x;
                }
                if (ratio != ratioDevice) {
                    ImagesHelper.centerDraw(fileOriginal, output, originalImageSize, width, height, Bitmap.CompressFormat.JPEG, 100, -16777216);
                } else {
                    // An image already at the device ratio is only resized against the screen
                    // height.
                    ImagesHelper.resizeImage(fileOriginal, output, Bitmap.CompressFormat.JPEG, ResourcesHelper.getScreenSize().y);
                }
                return output;
            } else {
                // Videos are copied again so the working file can be changed while fileOriginal
                // stays untouched.
                isLandscape = VideoHelper.isLandscapeVideo(fileOriginal);
                final String video = FilesHelper.getNewTempVideoName();
                FilesHelper.copyFile(fileOriginal, video);
                return video;
            }
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            // Shows the preview thumbnail sent by doInBackground.
            editToolsView.setImage(values[0]);
        }
    }

    public boolean hasContent() {
        // Overlays or filters count as content that leaving would discard, and they decide the
        // save path.
        return editToolsView.hasOverlay() || editToolsView.hasFilter();
    }

    @Override
    public void onFilterSelected() {

    }

    @Override
    public void onNetworkOperation() {
    }

    private void savePreExecute() {
        // Runs on the main thread before each save: blocks leaving, stops video playback and hides
        // item actions with no animation.
        processingContent = true;
        stopVideo();
        editToolsView.hideActions(0);
    }

    /**
     * Builds a screen-sized ARGB bitmap. A style view is drawn into a separate bitmap and blended
     * with alpha 255 × style alpha (0.6 gives 153), and then the drawing, items and border views
     * are drawn on top in that order.
     */
    private Bitmap getOverlay() {
        editToolsView.hideActions(0);
        Bitmap finalBitmap = Bitmap.createBitmap(ResourcesHelper.getScreenSize().x, ResourcesHelper.getScreenSize().y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        if (editToolsView.getStyleView() != null) {
            Paint paint = new Paint();
            paint.setAlpha((int) (255 * sdkResponse.getStyle().getAlpha()));
            Bitmap styleBitmap = Bitmap.createBitmap(ResourcesHelper.getScreenSize().x, ResourcesHelper.getScreenSize().y, Bitmap.Config.ARGB_8888);
            Canvas styleCanvas = new Canvas(styleBitmap);
            editToolsView.getStyleView().draw(styleCanvas);
            canvas.drawBitmap(styleBitmap, 0, 0, paint);
            styleBitmap.recycle();
        }
        editToolsView.getDrawingView().draw(canvas);
        editToolsView.getItemsView().draw(canvas);
        editToolsView.getBorderView().draw(canvas);
        return finalBitmap;
    }

    private void createOverlay() {
        // The overlay bitmap is handed to the view before rendering. Pictures and videos come back
        // through onBitmapReady and onVideoReady; with neither overlays nor filters, Save runs
        // directly.
        if (editToolsView.hasOverlay()) {
            Bitmap overlay = getOverlay();
            if (overlay != null) {
                editToolsView.setOverlay(overlay);
            }
        }

        if (editToolsView.hasOverlay() || editToolsView.hasFilter()) {
            if (clipType == Frame.ClipType.PICTURE) {
                editToolsView.getBitmap(false);
            } else if (clipType == Frame.ClipType.VIDEO) {
                editToolsView.saveVideo();
            } else if (clipType == Frame.ClipType.GIF) {
                editToolsView.saveGif();
            }
        } else {
            new Save().execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SaveOldCamera extends AsyncTask<Void, Void, String> {

        private Bitmap bitmap;
        private int[] size = new int[2];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savePreExecute();
            bitmap = getOverlay();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Pictures are returned at once, while GIFs still need encoding. The captured overlay
            // is recycled after use.
            if (clipType == Frame.ClipType.PICTURE) {
                returnFile();
            } else if (clipType == Frame.ClipType.GIF) {
                convertToGif();
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            switch (clipType) {

                case PICTURE:
                    finalFile = FilesHelper.getJPGImageFile();
                    size[0] = ResourcesHelper.getScreenSize().x;
                    size[1] = ResourcesHelper.getScreenSize().y;
                    break;
                case GIF:
                    finalFile = FilesHelper.getGIFImageFile();
                    // GIF size scales the screen by the resolution factor, for example 1080 × 0.5
                    // = 540. For video the size stays 0×0.
                    size[0] = (int) (ResourcesHelper.getScreenSize().x * SDKApplication.getDestinationGifResolutionFactor());
                    size[1] = (int) (ResourcesHelper.getScreenSize().y * SDKApplication.getDestinationGifResolutionFactor());
                    break;
                case VIDEO:
                    finalFile = FilesHelper.getFinalVideoFile();
                    break;
            }

            // Removes any stale file at the output path before writing.
            new File(finalFile).delete();

            LogInternal.debug("Process Content " + size[0] + "x" + size[1] + " - " + String.valueOf(croppedImageSize) + " - " + String.valueOf(originalImageSize));
            SaveBitmapsHelper saveBitmapsHelper = new SaveBitmapsHelper();
            if (clipType == Frame.ClipType.PICTURE) {
                // A crop rectangle with left equal to right means no crop, so the original
                // rectangle is used instead.
                if (croppedImageSize.left != croppedImageSize.right) {
                    saveBitmapsHelper.applyOverlay(mFrame, finalFile, size[0], size[1], bitmap, croppedImageSize);
                } else {
                    saveBitmapsHelper.applyOverlay(mFrame, finalFile, size[0], size[1], bitmap, originalImageSize);
                }
            } else if (clipType == Frame.ClipType.GIF) {
                saveBitmapsHelper.applyOverlay(filesFrames, size[0], size[1], bitmap);
            }

            saveBitmapsHelper.clean();
            return null;

        }
    }

    /**
     * Plain save path and the last step of the render callbacks. hasFilter is read on the main
     * thread in onPreExecute because the background work needs it. Pictures and videos are
     * returned directly; a filtered GIF rebuilds its frames through createGif, and any other GIF
     * goes straight to convertToGif.
     */
    private class Save extends AsyncTask<Void, Void, Void> {

        private boolean hasFilter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasFilter = editToolsView.hasFilter();
            savePreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (clipType == Frame.ClipType.PICTURE) {
                returnFile();
            } else if (clipType == Frame.ClipType.VIDEO) {
                returnFile();
            } else if (clipType == Frame.ClipType.GIF) {
                if (hasFilter) {
                    createGif();
                } else {
                    convertToGif();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            switch (clipType) {
                case PICTURE:
                    finalFile = FilesHelper.getJPGImageFile();
                    break;
                case VIDEO:
                    finalFile = FilesHelper.getFinalVideoFile();
                    break;
                case GIF:
                    finalFile = FilesHelper.getGIFImageFile();
            }

            new File(finalFile).delete();
            // Filters or a crop or trim mean fileSource holds the result; otherwise the untouched
            // original is copied.
            saveDoInBackground(hasFilter || isModified);

            return null;
        }
    }

    /**
     * With a modification, a picture's finalFile becomes fileSource, cropped in place with
     * croppedImageSize or, when that is empty, originalImageSize; a video's finalFile becomes
     * fileSource. Either way the path chosen by Save is replaced. Without one, the original is
     * copied to finalFile and deleted. GIFs skip this because their frames are already on disk.
     */
    private void saveDoInBackground(boolean hasModification) {
        if (hasModification) {
            LogInternal.log("Filter or Crop/Trim File, return modified file");
            if (clipType == Frame.ClipType.PICTURE) {
                finalFile = fileSource;
                if (croppedImageSize.left != croppedImageSize.right) {
                    ImagesHelper.cropImage(finalFile, finalFile, croppedImageSize, Bitmap.CompressFormat.JPEG, 100);
                } else if (originalImageSize.left != originalImageSize.right) {
                    ImagesHelper.cropImage(finalFile, finalFile, originalImageSize, Bitmap.CompressFormat.JPEG, 100);
                }
            } else if (clipType == Frame.ClipType.VIDEO) {
                finalFile = fileSource;
            }
        } else {
            if (clipType != Frame.ClipType.GIF) {
                FilesHelper.copyFile(fileOriginal, finalFile);
                new File(fileOriginal).delete();
            }
        }
    }

    @Override
    public void onStyleSelected(String which, float alpha) {
        styleAlpha = alpha;
        sdkResponse.setStyle(which, alpha);
        showPleaseWaitDialog(0, R.drawable.nordeno_style_processing_large);
        StylesHelper.style(fileSource, which, croppedImageSize, originalImageSize, this);
    }

    @Override
    public void onStyleReady(String which, Bitmap bitmap) {
        // The view applies the styled bitmap and then the alpha saved in onStyleSelected.
        hidePleaseWaitDialog(0);
        editToolsView.setStyle(bitmap);
        editToolsView.updateStyleAlpha(styleAlpha);
    }

    @Override
    public void onStyleFailed(int code, String applicationCode, String description, Exception exception) {
        hidePleaseWaitDialog(0);
        // The style is removed from the view and the error is passed to SDKApplication.onError.
        editToolsView.removeStyle();
        SDKApplication.onError(code, applicationCode, description, exception);
    }

    @Override
    public void onRemoveStyle() {
        sdkResponse.removeStyle();
        editToolsView.removeStyle();
    }

    @Override
    public void onFilterReady() {
        hideFilterSpinner();
    }

    @Override
    public void onFilterFail() {
        hideFilterSpinner();
    }

    private void hideFilterSpinner() {
        // Moves to the UI thread and closes the wait dialog 10 ms later on the view's queue.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editToolsView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hidePleaseWaitDialog();
                        }
                    }, 10);
                }
            });
        }
    }

    @Override
    public void onNewStickerFlow() {
        // Opens the camera limited to gallery pictures, with no video or GIF, targeting new
        // stickers. Request 8999 is handled in onActivityResult.
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.enableGallery(true)
                .enableVideo(false)
                .enableGIF(false)
                .target(CameraConfig.Targets.NEW_STICKERS);
        Intent intent = IntentFactory.getFullScreenCameraActivityIntent(getActivity(), cameraConfig);
        startActivityForResult(intent, 8999);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        editToolsView.getItems();
        // Stores the same keys onCreate reads back, so the two lists must stay in step; fileCrop,
        // cropped and videoProcessed are written only here.
        outState.putSerializable("com.nordeno.android.sdk.extraKeys.sdkResponse", sdkResponse);
        outState.putString("fileCrop", fileToCrop);
        outState.putParcelable("cropped", croppedImageSize);
        outState.putSerializable("com.nordeno.android.sdk.extraKeys.clipType", clipType);
        outState.putString("com.nordeno.android.sdk.extraKeys.filePath", fileSource);
        outState.putSerializable("com.nordeno.android.sdk.extraKeys.filesPath", filesFrames);
        outState.putString("com.nordeno.android.sdk.extraKeys.fileUntouchedPath", fileOriginal);
        outState.putBoolean("videoProcessed", videoProcessed);
    }

}
