/*
 * Drives picture capture and selection for chat and post pages: the request methods check
 * permissions and then launch the system camera, GalleryActivity, CropImage,
 * UsePictureConfirmActivity or the Nordeno camera, and handleActivityResult routes each returning
 * request code to the next step. The shared currentFile holds the picture between a launch and its
 * result. The camera and pick paths also store it on the host page, so a helper rebuilt with that
 * page can recover it. A picture ends at the crop screen, at the confirm screen, or scaled or
 * copied to a new FileStore path and handed to the ChatMediaListener through onFileReady or
 * onUrlReady. Static helpers resolve content and document URIs to file paths, query MediaStore,
 * and scale, compress or decode pictures with their EXIF rotation applied.
 */
package com.braranor.cocovoice.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.share.ShareMediaActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.activity.util.NordenoIntentFactory;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.permission.PermissionUtils.PermissionCallback;
import com.braranor.cocovoice.uiwidget.image.BitmapProcessor;
import com.braranor.cocovoice.utils.crop.CropImage;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.models.CameraConfig;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.Frame.ClipType;
import com.nordeno.android.sdk.models.SDKResponse;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts camera, gallery, crop and Nordeno screens under fixed request codes and turns their
 * results into files for the ChatMediaListener. currentFile carries the pending picture between
 * launch and result, so results must come back through handleActivityResult on the same helper or
 * one built with the same host.
 */
public class PictureHelper {
    /**
     * When set, screens are started from this fragment, and the pending capture path is kept on it
     * through setExpic and read back through getExpicFile in the constructor.
     */
    private BaseFragment3 host;
    /** The other generation's host page; it keeps the pending path through saveExtraPicPath. */
    private SomaBaseFragment somaHost;
    /**
     * The picture being worked on: the camera output target, the cached copy of a gallery pick, or
     * the Nordeno output. processPicture, the 8023 and 8027 results and getCurrentFile all read
     * it, so a launch that sets it should finish before another launch replaces it.
     */
    private File currentFile;
    /**
     * Used for permission checks and for building intents, and for starting screens whenever no
     * host fragment is set.
     */
    private Activity activity;
    /**
     * Never null after construction, because a null listener is replaced by emptyCallback.
     */
    private ChatMediaListener callback;
    /**
     * Set only by markCameraReset; while it is true, an 8024 result first calls
     * CallUtil.startSyncIfIdle.
     */
    private boolean cropFlag = false;
    /**
     * Used when the caller passes no listener. Its getVideoSize returns an empty but non-null
     * array, so processPicture and processPickedUri send every picture to the crop screen; the
     * ready callbacks do nothing and getChatMessage gives null.
     */
    private ChatMediaListener emptyCallback = new ChatMediaListener() {
        @Override
        public Integer[] getVideoSize(File file) {
            return new Integer[0];
        }

        @Override
        public void onFileReady(File file, ChatMessageModel chatMessageModel) {
        }

        @Override
        public void onUrlReady(String path, ChatMessageModel chatMessageModel) {
        }

        @Override
        public ChatMessageModel getChatMessage() {
            return null;
        }
    };

    /**
     * With no host fragment, every launch goes through the activity, so the activity's own result
     * handler has to pass results to handleActivityResult.
     */
    public PictureHelper(Activity activity, ChatMediaListener callback) {
        this.activity = activity;
        this.callback = callback;

        if (this.callback == null) {
            this.callback = this.emptyCallback;
        }
    }

    /**
     * Restores a capture path the host kept from an earlier launch, so a helper built after the
     * camera returns can still find the photo in currentFile.
     */
    public PictureHelper(Activity activity, ChatMediaListener callback, BaseFragment3 host) {
        this.activity = activity;
        this.callback = callback;
        this.host = host;
        if (this.callback == null) {
            this.callback = this.emptyCallback;
        }

        if (host != null) {
            File f = host.getExpicFile();
            if (f != null) {
                currentFile = f;
            }
        }
    }

    /**
     * As the BaseFragment3 constructor, for the SomaBaseFragment pages: the pending capture path is
     * read back through getExtraPicFile and stored through saveExtraPicPath.
     */
    public PictureHelper(Activity activity, ChatMediaListener callback, SomaBaseFragment somaHost) {
        // Chaining to the two-argument constructor leaves host null, so screens from this helper
        // start on the activity rather than on the page.
        this(activity, callback);
        this.somaHost = somaHost;
        if (somaHost != null) {
            File f = somaHost.getExtraPicFile();
            if (f != null) {
                currentFile = f;
            }
        }
    }

    /**
     * The flag stays set for the life of this helper, so every later 8024 result also triggers the
     * sync call.
     */
    public void markCameraReset() {
        cropFlag = true;
    }

    /**
     * Picture-only capture: Nordeno with GIF and video turned off when the SDK reports ready,
     * otherwise the system camera under 8024 without pinning a camera package.
     */
    public void takePhoto() {
        if (isNordenoAvailable()) {
            startNordenoCamera(new CameraConfig().enableGIF(false).enableVideo(false));
        } else {
            requestCamera(8024, false);
        }
    }

    /**
     * requestCameraAndFilePermissions returns true when it has taken over. The launch then happens
     * only in onComplete, and only if checkMediaPermissions passes. On false the camera is
     * launched at once. The gallery and Nordeno request methods follow the same pattern.
     */
    public void requestCamera(final int requestCode, final boolean showCameraPackageSelectDlg) {
        if (PermissionUtils.requestCameraAndFilePermissions(activity, new PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkMediaPermissions(activity)) {
                    launchCameraIntent(requestCode, showCameraPackageSelectDlg);
                }
            }
        })) {
            return;
        }
        launchCameraIntent(requestCode, showCameraPackageSelectDlg);
    }

    /**
     * Creates the output file, records its path in currentFile and in whichever host pages are
     * set, then starts the system camera. Any exception on the way is reported to the listener as
     * onFileReady(null, null).
     */
    public void launchCameraIntent(int requestCode, boolean showCameraPackageSelectDlg) {
        try {
            if (!FileStore.isSDCardAvailable()) {
                LocalBroadcastHelper.sendNoSdcardBroadcast();
                return;
            }
            CocoBaseActivity.updateChecked.set(true);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

            // The intent is pinned only when asked and only to a non-empty package from CallUtil;
            // otherwise it stays unpinned.
            if (showCameraPackageSelectDlg) {
                String packageName = CallUtil.findCameraAppPackage(activity);
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
            }

            String expic = MediaFileManager.newPicturePath();
            currentFile = new File(expic);
            AZusLog.d("PictureHelper", "m_currentPhotoFile=" + currentFile.getPath());
            if (!currentFile.exists() && currentFile.canWrite()) {
                currentFile.createNewFile();
            }
            // The path is handed to the pages before the camera starts, so a helper rebuilt with
            // the same page reads it back in its constructor and the 8024 result still finds the
            // file.
            if (host != null) {
                host.setExpic(expic);
            }
            if (somaHost != null) {
                somaHost.saveExtraPicPath(expic);
            }
            Uri outUri = Uri.fromFile(currentFile);
            // From API 24 the platform rejects file URIs passed to other apps, so the camera is
            // given a FileProvider content URI for the same file instead.
            if (Build.VERSION.SDK_INT >= 24) {
                outUri = FileProvider.getUriForFile(BabaApplication.getAppContext(), "com.braranor.baba.provider", currentFile);
            }
            // "output" is the extra the image capture action reads to learn where to write the
            // full-size photo.
            intent.putExtra("output", outUri);

            startIntentForResult(intent, requestCode);
        } catch (Exception e) {
            AZusLog.e("PictureHelper", e);
            callback.onFileReady((File) null, (ChatMessageModel) null);
        }
    }

    /**
     * After the permission prompt, checkStoragePermission must pass again inside the callback
     * before the gallery opens.
     */
    private void requestGallery(final boolean blackToolbar) {
        if (PermissionUtils.requestFileSendPermission(activity, new PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkStoragePermission(activity)) {
                    launchGallery(blackToolbar);
                }
            }
        })) {
            return;
        }
        launchGallery(blackToolbar);
    }

    /**
     * Without external storage this returns silently, unlike the camera path, which broadcasts the
     * no-storage notice. The result comes back as 8025 with the chosen path in
     * KEY_PHOTO_MULTIPLE_FILES.
     */
    private void launchGallery(boolean blackToolbar) {
        if (!FileStore.isSDCardAvailable()) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("select_picture", true);
        intent.putExtra("black_toolbar", blackToolbar);

        startIntentForResult(intent, 8025);
    }

    public void pickPicture() {
        requestGallery(false);
    }

    public void pickPictureBlackToolbar() {
        requestGallery(true);
    }

    /**
     * Only RESULT_OK is handled; cancels are logged and dropped. Routing: 8023 is a camera photo
     * for SnsUploadActivity and 8024 is a camera photo for processPicture. 8025 is a single
     * gallery pick, 8026 a crop result and 8027 the confirm screen. 8029 sends several pictures,
     * 8030 posts gallery picks and 8040/8041 are Nordeno results. Other codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            AZusLog.d("PictureHelper", "processActivityResult canceled, resultCode=" + resultCode);
            return;
        }
        AZusLog.d("PictureHelper", "onActivityResult requestCode=" + requestCode);

        switch (requestCode) {
            case 8023:
                // currentFile was set when the camera started or restored from the host page; a
                // missing file is reported as the no-storage broadcast rather than to the
                // listener.
                if (currentFile != null && currentFile.exists()) {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(currentFile.getAbsolutePath());
                    Intent it = new Intent(activity, SnsUploadActivity.class);
                    it.putStringArrayListExtra(SnsUploadActivity.extraPaths, paths);
                    activity.startActivity(it);
                } else {
                    LocalBroadcastHelper.sendNoSdcardBroadcast();
                }
                break;
            case 8024:
                if (cropFlag) {
                    CallUtil.startSyncIfIdle();
                }
                // A result with no data keeps crop style 1; otherwise the CROP_STYLE extra,
                // defaulting to 1, is passed on toward the crop screen.
                float cropStyle = 1;
                if (data != null) {
                    cropStyle = data.getFloatExtra("CROP_STYLE", 1);
                }
                processPicture(cropStyle);
                break;
            case 8025:
                if (data != null) {
                    // The gallery returns a single path string; wrapping it as a file URI sends it
                    // through the same getPathFromUri and copyToCache steps as any other URI.
                    String f = data.getStringExtra("KEY_PHOTO_MULTIPLE_FILES");
                    Uri uri = Uri.fromFile(new File(f));
                    processPickedUri(uri, 8025, data.getFloatExtra("CROP_STYLE", 1));
                }
                break;
            case 8026:
                if (data != null) {
                    // The crop screen returns the path of its output; an empty path or a missing
                    // file ends the flow without calling the listener.
                    String path = data.getStringExtra("CROP_RESULT");
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path);
                        if (f.exists()) {
                            callback.onFileReady(f, null);
                        }
                    }
                }
                break;
            case 8027:
                // The confirm screen returns no path, so the listener gets currentFile, the cached
                // copy made in processPickedUri, with no chat message.
                callback.onFileReady(currentFile, null);
                break;
            default:
                // 8029 and 8030 return directly. 8040 and 8041 fall through to the Nordeno handler.
                switch (requestCode) {
                case 8029:
                    if (data != null) {
                        // KEY_ORIGINAL decides whether pictures are sent unscaled; it defaults to
                        // false, so scaling is the normal case.
                        boolean isOriginal = data.getBooleanExtra("KEY_ORIGINAL", false);
                        sendMultiplePictures(data, isOriginal);
                    }
                    return;
                case 8030:
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES");
                        // A missing or empty selection opens nothing.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        Intent it = new Intent(activity, SnsUploadActivity.class);
                        it.putStringArrayListExtra(SnsUploadActivity.extraPaths, list);
                        activity.startActivity(it);
                    }
                    return;
                default:
                    switch (requestCode) {
                        case 8040:
                        case 8041:
                            handleNordenoResult(requestCode, data);
                            break;
                    }
                }
        }
    }

    /**
     * Reads the Nordeno response from the result extras. The analytics event for the clip type is
     * logged before the path is checked, so a response without a path is still counted. 8041
     * always opens the post screen. Otherwise a picture goes through processPicture, a GIF is sent
     * unmodified and a video is sent as a short video message.
     */
    private void handleNordenoResult(int requestCode, Intent data) {
        if (data == null) return;
        SDKResponse sdkResponse = (SDKResponse) BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.sdkResponse");
        if (sdkResponse == null) return;
        String path = SdkHelper.getResponseText(sdkResponse);
        ClipType type = sdkResponse.getType();
        if (type == ClipType.PICTURE) {
            AnalyticsTracker.logEvent("nordeno_takephoto");
        } else if (type == ClipType.GIF) {
            AnalyticsTracker.logEvent("nordeno_takegif");
        } else if (type == ClipType.VIDEO) {
            AnalyticsTracker.logEvent("nordeno_takevideo");
        }

        if (path == null) {
            LocalBroadcastHelper.sendNoSdcardBroadcast();
            return;
        }
        // processPicture works on currentFile, so it must point at the Nordeno output first.
        currentFile = new File(path);

        // 8041 comes from launchPhotoCapture; its clip always goes to the post screen, whatever
        // its type.
        if (requestCode == 8041) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(currentFile.getAbsolutePath());
            Intent it = new Intent(activity, SnsUploadActivity.class);
            it.putStringArrayListExtra(SnsUploadActivity.extraPaths, paths);
            activity.startActivity(it);
        } else {
            if (type == ClipType.PICTURE) {
                processPicture(data.getFloatExtra("CROP_STYLE", 1));
            } else if (type == ClipType.GIF) {
                sendOriginalFile(currentFile);
            } else if (type == ClipType.VIDEO) {
                sendNordenoVideo(currentFile, data);
            }
        }
    }

    private void sendOriginalFile(File file) {
        if (file == null || !file.exists()) {
            LocalBroadcastHelper.sendNoSdcardBroadcast();
            return;
        }
        // The file is added to the gallery before the copy, so it stays visible there even when
        // the copy fails.
        FileUtil.addMediaToGallery(file.getAbsolutePath());
        // The listener gets a fresh copy rather than the Nordeno output itself, together with the
        // current chat message from getChatMessage.
        String des = FileStore.genNewFilePath();
        try {
            if (!FileUtil.copyFile(file, new File(des))) {
                AZusLog.e("PictureHelper", "copy original pic error");
                return;
            }
            callback.onUrlReady(des, callback.getChatMessage());
        } catch (IOException e) {
            AZusLog.e("PictureHelper", "copy original pic error");
        }
    }

    /**
     * Session id and chat type come from the result intent. Without a positive session id the
     * video is only added to the gallery. Sending runs on the "NordenoVideoSend" thread, with any
     * reply context from ChatControl.takeReplyMessageFor attached. "action_send_video" is
     * broadcast afterwards.
     */
    private void sendNordenoVideo(File file, Intent data) {
        if (file == null || !file.exists()) {
            LocalBroadcastHelper.sendNoSdcardBroadcast();
            return;
        }
        FileUtil.addMediaToGallery(file.getAbsolutePath());
        // The blob is built on the calling thread; only the send and the broadcast run on the
        // worker thread.
        final ShortVideoBlob blob = ShortVideoBlob.getShortVideoBlobFromNordenoVideo(file.getPath());
        final long sessionId = CallUtil.getChatSessionValue(data);
        final int chatType = CallUtil.getChatType(data);
        if (sessionId > 0) {
            try {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageSender.sendShortVideo(sessionId, blob, chatType, ChatMessageUtil.buildRelateMsg(ChatControl.takeReplyMessageFor(String.valueOf(sessionId))));
                        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_send_video"));
                    }
                }, "NordenoVideoSend");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same parsing and analytics as handleNordenoResult, but returns the clip instead of acting on
     * it. requestCode and resultCode are not read. Returns null when data, response or path is
     * missing, and sets currentFile as a side effect.
     */
    public SdkHelper.ClipInfo parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return null;
        SDKResponse sdkResponse = (SDKResponse) BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.sdkResponse");
        if (sdkResponse == null) return null;
        SdkHelper.ClipInfo info = new SdkHelper.ClipInfo();
        String path = SdkHelper.getResponseText(sdkResponse);
        ClipType type = sdkResponse.getType();
        if (type == ClipType.PICTURE) {
            AnalyticsTracker.logEvent("nordeno_takephoto");
        } else if (type == ClipType.GIF) {
            AnalyticsTracker.logEvent("nordeno_takegif");
        } else if (type == ClipType.VIDEO) {
            AnalyticsTracker.logEvent("nordeno_takevideo");
        }

        if (path == null) {
            LocalBroadcastHelper.sendNoSdcardBroadcast();
            return null;
        }
        currentFile = new File(path);
        info.file = currentFile;
        info.clipType = type;
        info.response = sdkResponse;
        return info;
    }

    /**
     * Only a valid clip opens ShareMediaActivity, under request code 9010, which has no case in
     * handleActivityResult, so its result is dropped there.
     */
    public void openShareMedia(int requestCode, int resultCode, Intent data) {
        SdkHelper.ClipInfo info = parseActivityResult(requestCode, resultCode, data);
        if (info == null || !info.isValid()) return;
        Intent intent = new Intent();
        intent.setClass(activity, ShareMediaActivity.class);
        intent.putExtra("EXTRA_FILE_PATH", info.file.getPath());
        intent.putExtra("EXTRA_FILE_TYPE", info.clipType);
        startIntentForResult(intent, 9010);
    }

    /**
     * Works on currentFile as set by the camera or Nordeno path. A non-null getVideoSize sends it
     * to the crop screen (result 8026); a null one scales it, passing the three
     * CallUtil.getNetworkIconIds values as width, height and maxK, and hands the scaled copy to
     * the listener with the current chat message. A failed scale sends nothing.
     */
    private void processPicture(float style) {
        if (currentFile == null || !currentFile.exists()) {
            LocalBroadcastHelper.sendNoSdcardBroadcast();
            return;
        }
        // The full-size original is added to the gallery before any crop or scale.
        FileUtil.addMediaToGallery(currentFile.getAbsolutePath());

        if (callback.getVideoSize(currentFile) != null) {
            startCrop(currentFile, style);
        } else {
            int[] ids = CallUtil.getNetworkIconIds();
            File f = scalePicture(currentFile.getAbsolutePath(), ids[0], ids[1], ids[2]);
            if (f != null) {
                callback.onFileReady(f, callback.getChatMessage());
            }
        }

    }

    /**
     * A null path or a failed copy reports onFileReady(null, null), so the listener sees a failed
     * pick; a cancelled pick never gets here because handleActivityResult returns first.
     */
    private void processPickedUri(Uri uri, int sourceFlag, float cropStyle) {
        String filePath = getPathFromUri(uri);
        if (filePath == null) {
            callback.onFileReady((File) null, (ChatMessageModel) null);
            return;
        }
        // Working on a private copy means the crop and confirm screens never touch the user's
        // source file.
        currentFile = copyToCache(filePath);
        if (currentFile == null || !currentFile.exists()) {
            callback.onFileReady((File) null, (ChatMessageModel) null);
            return;
        }

        // The copy's path is stored on the pages just like a camera capture, so a rebuilt helper
        // still has it in currentFile when the 8027 confirm result arrives.
        if (host != null) {
            host.setExpic(currentFile.getAbsolutePath());
        }
        if (somaHost != null) {
            somaHost.saveExtraPicPath(currentFile.getAbsolutePath());
        }

        if (callback.getVideoSize(currentFile) != null) {
            startCrop(currentFile, cropStyle);
        } else {
            // Without crop the user confirms the picture first; the 8027 result then hands
            // currentFile to the listener.
            Intent intent = new Intent();
            intent.setClass(activity, UsePictureConfirmActivity.class);
            intent.putExtra("intent_picture_path", currentFile.getPath());
            startIntentForResult(intent, 8027);
        }
    }

    /**
     * Copies srcPath to a new FileStore path and returns that file. A false from copyFile, an
     * IOException, or a copy that does not exist afterwards all give null.
     */
    public static File copyToCache(String srcPath) {
        File ret;
        File tmpFile = new File(FileStore.genNewFilePath());
        try {
            if (!FileUtil.copyFile(new File(srcPath), tmpFile)) {
                AZusLog.e("PictureHelper", "copy picture failed");
                return null;
            }
        } catch (IOException e) {
            AZusLog.e("PictureHelper", "copy picture exception");
            return null;
        }
        ret = tmpFile;

        if (ret.exists()) {
            return ret;
        }
        return null;
    }

    /**
     * The result comes back as 8026 with CROP_RESULT. The style float is passed through unchanged,
     * and 1 is the default used throughout this helper.
     */
    private void startCrop(File file, float kCrop_PhotoStyle) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("ORG_PATH", file.getAbsolutePath());
        intent.putExtra("CROP_STYLE", kCrop_PhotoStyle);
        startIntentForResult(intent, 8026);
    }

    /**
     * Resolves a URI to a file path, trying document URIs by provider authority, then other
     * content URIs by their _data column, then file URIs by their path. Anything that throws
     * inside returns the null it started with, as do unknown schemes and non-primary storage
     * volumes.
     */
    @TargetApi(19)
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String ret = null;
        try {
            // Document URIs exist only from API 19, so older devices go straight to the scheme
            // checks.
            boolean shoulUseUri = Build.VERSION.SDK_INT >= 19;
            if (shoulUseUri && DocumentsContract.isDocumentUri(BabaApplication.getAppContext(), uri)) {
				/*
                 * extract path from uri
				 */
                if (isExternalStorageUri(uri)) { // externalstorage
                    String docId = DocumentsContract.getDocumentId(uri);
                    // Example: the document id "primary:DCIM/a.jpg" splits into type "primary" and
                    // "DCIM/a.jpg", giving the external storage root plus "/DCIM/a.jpg". An id
                    // with no colon throws on split[1] and ends in the catch.
                    String[] split = docId.split(":");
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        ret = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                } else if (isDownloadsUri(uri)) { // Downloads
                    String id = DocumentsContract.getDocumentId(uri);
                    // The document id must parse as a long; a non-numeric id throws here and the
                    // method returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    ret = queryDataColumn(BabaApplication.getAppContext(), contentUri, null, null);
                } else if (isMediaUri(uri)) { // MediaStore (and general)
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri conUri = null;
                    // Any other media type leaves conUri null; queryDataColumn then catches the
                    // failed query and returns null.
                    if ("image".equals(type)) {
                        conUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        conUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        conUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    // The part after the colon selects the row by _id in the chosen MediaStore
                    // table, so "image:42" selects row 42 of the images table.
                    String[] selectionArgs = new String[]{split[1]};

                    ret = queryDataColumn(BabaApplication.getAppContext(), conUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
				/*
				 * query _data column based on uri
				 */
                if (isGooglePhotosUri(uri)) {
                    // For this authority the last path segment is returned as the path, without
                    // any query.
                    return uri.getLastPathSegment();
                }
                ret = queryDataColumn(BabaApplication.getAppContext(), uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
				/*
				 * get the path directly
				 */
                ret = uri.getPath();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads the _data column of the first matching row. Returns null when the cursor is null or
     * empty or when the query or column lookup throws; the cursor is closed in every case.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String ret = null;
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                ret = cursor.getString(column_index);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * Finds the MediaStore images row whose DATA column equals imagePath exactly and returns its
     * _ID, or -1 when nothing matches or the query fails.
     */
    public static int queryImageId(Context context, String imagePath) {
    	int ret = -1;
        Cursor cursor = null;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media.DATA + "=?";

        String[] selectionArgs = new String[] { imagePath };

        try {
            cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * These authority checks choose the branch in getPathFromUri; a URI with a null authority
     * matches none of them.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
    /** capture photo */
    public void capturePhoto(boolean showCameraPackageSelectDlg, boolean enterprise) {
        if (enterprise) {
            requestCamera(8024, showCameraPackageSelectDlg);
        } else if (isNordenoAvailable()) {
            startNordenoCamera(new CameraConfig());
        } else {
            requestCamera(8024, showCameraPackageSelectDlg);
        }
    }
    /**
     * Runs on a new thread so scaling and copying stay off the caller's thread, and the listener
     * is called from that thread once per picture in list order. The chat message is read once
     * before the thread starts, so every picture is sent against the same model.
     */
    private void sendMultiplePictures(Intent data, boolean isOriginal) {
        if (data == null) return;
        final List<String> paths = data.getStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES");
        if (paths == null || paths.isEmpty()) return;
        final ChatMessageModel model = callback.getChatMessage();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    // GIFs skip scaling even when isOriginal is false and are sent as copies.
                    boolean isGIF = AppUtils.isGif(path);
                    if (!isOriginal && !isGIF) {
                        int[] ids = CallUtil.getNetworkIconIds();
                        File f = scalePicture(path, ids[0], ids[1], ids[2]);
                        if (f != null) {
                            callback.onFileReady(f, model);
                        }
                    } else {
                        // original or GIF: send an unmodified copy
                        String des = FileStore.genNewFilePath();
                        try {
                            FileUtil.copyFile(new File(path), new File(des));
                            callback.onUrlReady(des, model);
                        } catch (IOException e) {
                            AZusLog.e("PictureHelper", "copy original pic error");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Copies or re-encodes a picture for width by height bounds, with maxK passed to
     * ImageUtil.writeBitmap. Unrotated pictures that already fit, or whose long side is at least
     * five times the short side, are copied unchanged; the rest are decoded to fit the bounds,
     * turned upright and written anew. Null on an empty path, a missing file or any failure.
     */
    public static File compressPicture(String path, int width, int height, int maxK) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        File ret = null;
        Bitmap bmp = null;
        try {
            int orientation = BitmapProcessor.getRotationDegree(f);
            // rotated pictures are always re-encoded with fixed bounds
            if (orientation != 0) {
                width = 640;
                height = 960;
                maxK = 80;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Example with bounds 640x960: an unrotated 600x800 picture fits and is copied as it
            // is.
            if (orientation == 0 && options.outWidth <= width && options.outHeight <= height) {
                String des = FileStore.genNewFilePath();
                try {
                    FileUtil.copyFile(new File(path), new File(des));
                    ret = new File(des);
                    if (ret.exists()) {
                        return ret;
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            // Example with bounds 640x960: a 2000x1500 picture exceeds both bounds and goes to
            // scaling, while a 2000x300 one exceeds only the width, has a ratio of about 6.7,
            // which is at least 5, and is copied instead.
            if (options.outWidth > width && options.outHeight > height) {
                
            } else if (orientation == 0 && (options.outWidth > options.outHeight ? (float)options.outWidth / options.outHeight : (float)options.outHeight / options.outWidth) >= 5) {
                String des = FileStore.genNewFilePath();
                try {
                    FileUtil.copyFile(new File(path), new File(des));
                    ret = new File(des);
                    if (ret.exists()) {
                        return ret;
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            // fileToBitmapThumb decodes within the bounds and rotateBitmap turns the result by the
            // angle read from the file.
            bmp = ImageUtil.fileToBitmapThumb(path, width, height);
            bmp = AppUtils.rotateBitmap(bmp, orientation);
            if (bmp != null) {
                String des = FileStore.genNewFilePath();
                ImageUtil.writeBitmap(des, bmp, maxK);
                ret = new File(des);
                if (ret.exists()) {
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like compressPicture, but the long-picture check runs first and covers rotated files too,
     * and rotated files use the bounds in AppPaths.rotatedPictureSpec. Pictures that already fit
     * are re-encoded rather than copied.
     */
    public static File scalePicture(String path, int width, int height, int maxK) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        File ret = null;
        Bitmap bmp = null;
        try {
            try {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inJustDecodeBounds = true;
               BitmapFactory.decodeFile(path, options);
               // very long pictures are copied as they are
               if ((options.outWidth >= options.outHeight * 5) || (options.outHeight >= options.outWidth * 5)) {
                   String des = FileStore.genNewFilePath();
                   try {
                       FileUtil.copyFile(new File(path), new File(des));
                       ret = new File(des);
                       if (ret.exists()) {
                           return ret;
                       }
                   } catch (Exception e) {
                       return null;
                   }
               }              
            } catch (Exception e) {}
            int orientation = BitmapProcessor.getRotationDegree(f);
            if (orientation != 0) {
                width = AppPaths.rotatedPictureSpec[0];
                height = AppPaths.rotatedPictureSpec[1];
                maxK = AppPaths.rotatedPictureSpec[2];
            }
            // The output goes to a new FileStore path; null is returned when decoding gives no
            // bitmap or the written file is missing.
            bmp = ImageUtil.fileToBitmapThumb(path, width, height);
            bmp = AppUtils.rotateBitmap(bmp, orientation);
            if (bmp != null) {
                String des = FileStore.genNewFilePath();
                ImageUtil.writeBitmap(des, bmp, maxK);
                ret = new File(des);
                if (ret.exists()) {
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes a picture from a path, or from a URI when the path is null, subsampled toward
     * dstWidth by dstHeight and rotated by its EXIF orientation. File-scheme URIs use their path,
     * others go through getPathFromUri, and a URI with no resolvable path is read through a
     * content descriptor. Returns null when nothing can be decoded, including when both path and
     * URI are null.
     */
    public static Bitmap decodeScaledBitmap(String pathName, Uri uri, float dstWidth, float dstHeight, boolean cropToFill) {
        Bitmap ret = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        String targetPath = pathName;
        if (targetPath == null && uri != null && uri.getScheme() != null) {
            if (uri.getScheme().contains("file")) {
                targetPath = uri.getPath();
            } else {
                try {
                    targetPath = getPathFromUri(uri);
                } catch (Throwable e) {
                    AZusLog.e("PictureHelper", e);
                }
            }
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor fileDescriptor = null;
        if (targetPath != null) {
            BitmapFactory.decodeFile(targetPath, opt);
        } else if (uri != null) {
            // the descriptor stays open for the second decode below
            try {
                parcelFileDescriptor = BabaApplication.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
            } catch (Throwable e) {
                AZusLog.e("PictureHelper", e);
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (Throwable e1) {
                        AZusLog.e("PictureHelper", e1);
                    }
                }
                return null;
            }
        }
        float srcWidth = opt.outWidth;
        float srcHeight = opt.outHeight;
        // Example: a 4000x3000 source and a 1000x1000 target give ratios 4 and 3. Both modes use
        // the smaller ratio 3 (about 1333x1000), so the result covers the target. The clamp
        // below keeps small sources from being sampled up.
        float scale = cropToFill ? Math.min(srcWidth / dstWidth, srcHeight / dstHeight) : Math.min(srcWidth / dstWidth, srcHeight / dstHeight);
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        opt.inJustDecodeBounds = false;
        // inSampleSize takes the integer part of the ratio, so a ratio of 3.7 samples by 3 and the
        // decoded bitmap stays at least the target size in the matching dimension.
        opt.inSampleSize = (int)scale;

        // EXIF needs a real file path; when none is found, matrix stays null and the bitmap is not
        // rotated.
        String pathToGetExif = targetPath;
        if (pathToGetExif == null && uri != null) {
            pathToGetExif = getPathFromUri(uri);
        }
        Matrix matrix = null;
        if (pathToGetExif != null) {
            try {
                ExifInterface exif = new ExifInterface(pathToGetExif);
                int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                matrix = new Matrix();
                // Only EXIF values 3, 6 and 8 rotate, by 180, 90 and 270 degrees; any other value
                // keeps the identity matrix.
                switch (orientation) {
                case 3:
                    matrix.postRotate(180);
                    break;
                case 6:
                    matrix.postRotate(90);
                    break;
                case 8:
                    matrix.postRotate(270);
                    break;
                }
            } catch (Throwable e) {
                AZusLog.e("PictureHelper", e);
            }
        }

        if (targetPath != null) {
            try {
                ret = BitmapFactory.decodeFile(targetPath, opt);
                if (ret != null) {
                    // createBitmap applies the rotation with filtering; with a null matrix the
                    // bitmap comes back unrotated.
                    ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
                }
            } catch (Throwable e) {
                AZusLog.e("PictureHelper", e);

                // Second attempt after a failure: decode again only if the first decode gave
                // nothing, then rotate; a failure here leaves whatever ret holds, which may be an
                // unrotated bitmap.
                try {
                    if (ret == null) {
                        ret = BitmapFactory.decodeFile(targetPath, opt);
                    }
                    if (ret != null) {
                        ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
                    }
                } catch (Throwable e1) {
                    AZusLog.e("PictureHelper", e1);
                }
            }
        } else if (uri != null) {
            try {
                // Reuses the descriptor opened for the bounds pass; the finally block closes it
                // whether the decode succeeds or not.
                ret = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
                if (ret != null) {
                    ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
                }
            } catch (Throwable e) {
                AZusLog.e("PictureHelper", e);
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (Throwable e) {
                        AZusLog.e("PictureHelper", e);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * With a host fragment the result is delivered to that fragment rather than to the activity,
     * so the page that started the screen has to pass it on to handleActivityResult.
     */
    private void startIntentForResult(Intent intent, int requestCode) {
        if (host == null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            host.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same permission pattern as requestCamera, ending in launchPhotoCapture.
     */
    public void requestPhoto(final int requestCode) {
        if (PermissionUtils.requestCameraAndFilePermissions(activity, new PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkMediaPermissions(activity)) {
                    launchPhotoCapture(requestCode);
                }
            }
        })) {
            return;
        }
        launchPhotoCapture(requestCode);
    }

    /**
     * 8041 and 8042 open Nordeno in still-picture mode. Other codes use the system camera with the
     * output at a FileStore path. On failure updateChecked is reset to false and the listener gets
     * onFileReady(null, null).
     */
    public void launchPhotoCapture(int requestCode) {
        try {
            if (!FileStore.isSDCardAvailable()) {
                LocalBroadcastHelper.sendNoSdcardBroadcast();
                return;
            }
            CocoBaseActivity.updateChecked.set(true);
            // 8041 and 8042 reach Nordeno through launchNordeno, which runs its own storage,
            // call-state and permission checks again.
            if (requestCode == 8041 || requestCode == 8042) {
                launchNordeno(requestCode, new CameraConfig().enableVideo(false).defaultMode(CameraConfig.Modes.PICTURE));
                return;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

            // Unlike launchCameraIntent, the path comes from FileStore and is not saved on the
            // host pages, so only this helper keeps it in currentFile.
            String expic = FileStore.genNewFilePath();
            currentFile = new File(expic);
            AZusLog.d("PictureHelper", "m_currentPhotoFile=" + currentFile.getPath());
            if (!currentFile.exists() && currentFile.canWrite()) {
                currentFile.createNewFile();
            }
            Uri outUri = Uri.fromFile(currentFile);
            if (Build.VERSION.SDK_INT >= 24) {
                outUri = FileProvider.getUriForFile(BabaApplication.getAppContext(), "com.braranor.baba.provider", currentFile);
            }
            intent.putExtra("output", outUri);
            // Started on the activity even when a host fragment is set, so the result reaches the
            // activity's result handler.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AZusLog.e("PictureHelper", e);
            callback.onFileReady((File) null, (ChatMessageModel) null);
            CocoBaseActivity.updateChecked.set(false);
        }
    }

    public void requestGalleryPick(final int requestCode) {
        if (PermissionUtils.requestFileSendPermission(activity, new PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkStoragePermission(activity)) {
                    launchGalleryPick(requestCode);
                }
            }
        })) {
            return;
        }
        launchGalleryPick(requestCode);
    }

    /**
     * requestCode is sent as the pic_number extra, not as the request code; the result always
     * comes back to the activity as 8030, where handleActivityResult opens the post screen with
     * the picked paths.
     */
    private void launchGalleryPick(int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("select_picture", true);
        intent.putExtra("pic_number", requestCode);
        intent.putExtra("pic_from_index", 2);
        intent.putExtra("black_toolbar", true);
        activity.startActivityForResult(intent, 8030);
    }

    public void requestMultiGallery(final int requestCode) {
        if (PermissionUtils.requestFileSendPermission(activity, new PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkStoragePermission(activity)) {
                    launchMultiGallery(requestCode);
                }
            }
        })) {
            return;
        }
        launchMultiGallery(requestCode);
    }

    public void launchMultiGallery(int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("select_picture", true);
        intent.putExtra("select_max_picture", 3);
        // pic_number is requestCode plus 6, so 2 gives 8; at most 3 pictures can be picked, and
        // the result comes back as 8030 just like launchGalleryPick.
        intent.putExtra("pic_number", requestCode + 6);
        intent.putExtra("pic_from_index", 2);
        intent.putExtra("black_toolbar", true);
        activity.startActivityForResult(intent, 8030);
    }

    /**
     * Passes 0 as pic_number through requestGalleryPick.
     */
    public void pickSinglePicture() {
        requestGalleryPick(0);
    }

    /**
     * Null before any launch has set it, and after a failed gallery copy.
     */
    public File getCurrentFile() {
        return currentFile;
    }

    public static boolean isNordenoAvailable() {
        return SdkHelper.isReady();
    }

    /**
     * Results come back as 8040, which handleNordenoResult sends to processPicture,
     * sendOriginalFile or sendNordenoVideo by clip type.
     */
    public void startNordenoCamera(CameraConfig config) {
        launchNordeno(8040, config);
    }

    /**
     * Nordeno is refused with a toast during a group call or walkie-talkie session. Without
     * external storage the method returns silently.
     */
    public void launchNordeno(final int requestCode, final CameraConfig config) {
        if (!FileStore.isSDCardAvailable()) {
            return;
        }
        if (CallStateManager.getInstance().isGroupCallActive()) {
            CallUtil.showVoipDuringCallToast();
        } else if (CallStateManager.getInstance().isWalkieTalkActive()) {
            CallUtil.showSemInModeToast();
        } else {
            if (PermissionUtils.requestCameraAndFilePermissions(activity, new PermissionCallback() {
                @Override
                public void onComplete() {
                    if (PermissionUtils.checkMediaPermissions(activity)) {
                        startNordenoEditor(requestCode, config);
                    }
                }
            })) {
                return;
            }
            startNordenoEditor(requestCode, config);
        }
    }

    /**
     * The result returns under requestCode through startIntentForResult, so a host fragment
     * receives it when one is set.
     */
    private void startNordenoEditor(int requestCode, CameraConfig config) {
        CocoBaseActivity.updateChecked.set(true);
        Intent intent = NordenoIntentFactory.createCameraIntent(activity, config, new EditToolsConfig());
        startIntentForResult(intent, requestCode);
    }
}
