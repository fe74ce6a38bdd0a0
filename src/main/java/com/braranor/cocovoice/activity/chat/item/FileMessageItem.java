/*
 * Renders a chat message that carries a file as a name and size label with state icons, plus a
 * thumbnail when the MIME type is an image. bindBlob caches the FileChatMessage and its FileBlob
 * whenever the message is set or updated. updateItemUI reads that cached state, together with the
 * download and upload registries, to decide which of the waiting, progress, cancel, retry and play
 * icons are visible. Messages from others or from the system follow the download path, and the
 * user's own messages follow the upload path. Click handlers wired in createView start, cancel or
 * resend transfers and then call updateItemUI to redraw.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.avatar.UploadProgressSimulator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.FileChatMessage;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;

public class FileMessageItem extends ChatItemBase {
    /**
     * Edge length used for square thumbnail decoding: a quarter of the shorter screen side, capped
     * at 180. On a 1080x1920 screen, 1080/4 = 270, so 180 is used; on 480x800, 480/4 = 120 is
     * used. It is computed once, from AppUtils.ScreenSize, when the class loads.
     */
    private static final int THUMB_SIZE = Math.min(180, Math.min(AppUtils.ScreenSize.x, AppUtils.ScreenSize.y) / 4);
    private FileChatMessage fileMessage;
    private FileBlob fileBlob;
    private boolean isImage;
    /**
     * Makes updateItemUI set a Fresco controller at most once per created view; createView sets it
     * back to false.
     */
    private boolean imageLoaded;

    public FileMessageItem(ChatMessageModel message, ChatItemActions host) {
        super(message, host);
        bindBlob(message);
    }


    @Override
    public void setMessage(ChatMessageModel message) {
        super.setMessage(message);
        bindBlob(message);
    }

    /**
     * Casts to FileChatMessage, so the constructor and setMessage must only receive file messages.
     * isImage becomes true when the lowercased MIME type starts with image/, so IMAGE/PNG counts;
     * a null MIME type leaves isImage unchanged.
     */
    private void bindBlob(ChatMessageModel message) {
        fileMessage = (FileChatMessage) message;
        fileBlob = fileMessage.getBlobObj();
        String mimeType = fileBlob.mimeType;
        if (mimeType != null && mimeType.toLowerCase().startsWith("image/")) {
            isImage = true;
        }
    }

    @Override
    public void onMessageUpdated(ChatMessageModel cur) {
        // Calls the base setMessage instead of this class's override and rebinds the blob itself.
        // The redraw is handed to AppUtils.postRunnable instead of running inline.
        super.setMessage(cur);
        bindBlob(cur);
        AppUtils.postRunnable(refreshRunnable);
    }

    /**
     * A single runnable instance, posted from both onMessageUpdated and onUnbind. updateItemUI
     * returns early when no holder is attached.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            updateItemUI();
        }
    };

    @Override
    public void onUnbind() {
        AppUtils.postRunnable(refreshRunnable);
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.baba_common_file);
        if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
        if (fileMessage.canForward()) {
            actionSheet.addItem(5, R.string.chat_forward);
        }
        if (fileMessage.canSaveToPhone()) {
            actionSheet.addItem(7, R.string.chat_photo_savetophone);
        }
        if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public View createView(Context context, ViewCache cache, int idx,
                           ViewGroup parent) {
        View v = super.createView(context, cache, idx, parent);
        // A new view has no thumbnail yet, so updateItemUI() is allowed to load one again.
        imageLoaded = false;
        // Registers every view that is later read through getView2, both here and in updateItemUI.
        cache.setViewFor(v, R.id.file_name);
        cache.setViewFor(v, R.id.file_mimetype);
        cache.setViewFor(v, R.id.music_duration);
        cache.setViewFor(v, R.id.icon_play);
        cache.setViewFor(v, R.id.icon_cancel);
        cache.setViewFor(v, R.id.icon_retry);
        cache.setViewFor(v, R.id.icon_waiting);
        cache.setViewFor(v, R.id.icon_progress);
        cache.setViewFor(v, R.id.icon_state_bg);
        cache.setViewFor(v, R.id.music_seekbar);
        cache.setViewFor(v, R.id.file_image);
        TextView file_name = (TextView) cache.getView2(R.id.file_name);
        file_name.setText(fileBlob.name);
        // The label is the formatted size, a space, then the uppercased text after the last dot.
        // For report.tar.gz it ends in GZ; a name with no dot leaves the extension empty, so the
        // label ends with the space.
        String size = AppUtils.formatFileSize(fileBlob.fileSize);
        String ext = "";
        String filename = fileBlob.name;
        int i = filename.lastIndexOf('.');
        if (i != -1) {
            ext = filename.substring(i + 1);
        }
        TextView filetype = (TextView) cache.getView2(R.id.file_mimetype);
        filetype.setText(size + " " + ext.toUpperCase());

        cache.getView2(R.id.icon_retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When fromOthers or isFromSystem() holds, retry means download. A true result from
                // the permission prompt stops here.
                if (fromOthers || isFromSystem()) {
                    if (PermissionUtils.promptFileReceivePermission(getActivity())){
                        return;
                    }
                    showExpiredOrDownload(v.getContext());
                    return;
                }

                if (isSendFailed() || fileBlob.cancelByUser) {
                    // The resend happens only when requestFileSendPermission returns false.
                    if (!PermissionUtils.requestFileSendPermission(getActivity(), null)) {
                        // Clearing cancelByUser and resetting status to 0 before resending makes
                        // updateItemUI() stop showing the retry icon.
                        fileBlob.cancelByUser = false;
                        fileMessage.setStatus(0);
                        ChatMessageSender.resendMessage(fileMessage);
                        updateItemUI();
                    }
                }
            }
        });

        cache.getView2(R.id.icon_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Incoming and system files cancel the download, keyed by URL and row id, and
                // redraw at once. Own files cancel the upload through AbstractChatUploadRequest
                // without a redraw here.
                if (fromOthers || isFromSystem()) {
                    MediaDownloadTask.cancelDownload(fileBlob.urlHttp, message.getRowid());
                    updateItemUI();
                    return;
                }
                AbstractChatUploadRequest.cancelMessage(message);
            }
        });

        // An incoming or system file with no local copy asks ChatMessageUtil to start an automatic
        // download as soon as the view is created.
        if ((fromOthers || isFromSystem()) && TextUtils.isEmpty(fileBlob.localPath)) {
            ChatMessageUtil.autoDownloadMedia(message);
        }

        // Only messages from others get the blue oval behind the state icon; system and own
        // messages keep whatever background the layout sets.
        if (fromOthers) {
            cache.getView2(R.id.icon_state_bg).setBackgroundResource(R.drawable.bg_music_oval_blue);
        }
        return v;
    }

    /**
     * Called from the retry icon on the download path. It does nothing when a local path already
     * exists, and shows the file-expired dialog when there is no download URL. Otherwise it starts
     * a new MediaDownloadTask for the URL and redraws, so the waiting or progress state appears.
     */
    private void showExpiredOrDownload(Context context) {
        if (!TextUtils.isEmpty(fileBlob.localPath)) {
            return;
        }
        if (TextUtils.isEmpty(fileBlob.urlHttp)) {
            AlertDialogBuilder.newBuilder(context).setMessage(R.string.file_expire_notification)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();
            return;
        }
        MediaDownloadTask task = new MediaDownloadTask(fileBlob.urlHttp, message);
        task.startDownload();
        updateItemUI();
    }


    @Override
    public void bindView(ViewCache cache, int idx, View v, ViewGroup parent) {
        // The content view is tagged with this item, and updateItemUI sets the icons before the
        // base class binds the rest of the row.
        cache.getView2(R.id.msgContent).setTag(this);
        updateItemUI();
        super.bindView(cache, idx, v, parent);
    }

    /**
     * Redraws every transfer-related view from the current state and returns early when no holder
     * is attached. The waiting and retry icons are hidden first, so each branch only switches on
     * what its own state needs.
     */
    public void updateItemUI() {
        ViewCache viewCache = getCurrentHolder();
        if (viewCache == null) {
            return;
        }
        RoundProgressBar progress = (RoundProgressBar) viewCache.getView2(R.id.icon_progress);
        View icon_waiting = viewCache.getView2(R.id.icon_waiting);
        icon_waiting.setVisibility(View.GONE);
        ImageView icon_play = (ImageView) viewCache.getView2(R.id.icon_play);
        View icon_cancel = viewCache.getView2(R.id.icon_cancel);
        ImageView icon_retry = (ImageView) viewCache.getView2(R.id.icon_retry);
        icon_retry.setVisibility(View.GONE);
        SimpleDraweeView image = (SimpleDraweeView) viewCache.getView2(R.id.file_image);
        if (isImage) {
            image.setVisibility(View.VISIBLE);

            // Loads the local file as a request resized to THUMB_SIZE on each side and passes in
            // the old controller. imageLoaded is set even when the file is missing, so no new
            // attempt is made until createView resets it.
            if (imageLoaded == false && TextUtils.isEmpty(fileBlob.localPath) == false) {
                File origin = new File(fileBlob.localPath);
                if (origin.exists()) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(origin)).setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE))
                            .build();
                    DraweeController oldController = image.getController();
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(oldController)
                            .build();
                    image.setController(draweeController);
                }
                imageLoaded = true;
            }
        } else {
            image.setVisibility(View.GONE);
        }

        View icon_bg = viewCache.getView2(R.id.icon_state_bg);
        if (fromOthers || isFromSystem()) {

            // Even without a local path, an entry for this row id in MediaDownloadTask.urlStore
            // makes the item render as already downloaded.
            boolean isDownload = TextUtils.isEmpty(fileBlob.localPath);
            if (isDownload) {
                if (MediaDownloadTask.urlStore.get(String.valueOf(fileMessage.getRowid())) == null) {
                    isDownload = true;
                } else {
                    isDownload = false;
                }
            }
            if (isDownload) {
                icon_play.setVisibility(View.GONE);
                if (MediaDownloadTask.isDownloading(fileBlob.urlHttp)) {
                    // Progress comes from the message's processed bytes, or from MediaDownloadTask
                    // when that is 0. Zero bytes, or an unknown file size, shows the waiting icon.
                    // Otherwise percent = 100*downloaded/fileSize, so 512 of 2048 bytes gives 25.
                    // The 100L keeps the product in long arithmetic.
                    long downloaded = fileMessage.getProcessBytes();
                    if (downloaded == 0) {
                        downloaded = MediaDownloadTask.getProgress(fileMessage.getRowid());
                    }
                    if (downloaded == 0) {
                        icon_waiting.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        icon_cancel.setVisibility(View.VISIBLE);
                    } else {
                        if (fileBlob.fileSize > 0) {
                            icon_waiting.setVisibility(View.GONE);
                            int percent = (int) ((100L * downloaded) / fileBlob.fileSize);
                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(percent);
                            icon_cancel.setVisibility(View.VISIBLE);
                        } else {
                            icon_waiting.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            icon_cancel.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // When the file is neither downloading nor stored locally, the retry icon is
                    // shown with the download image, and its click handler starts the download.
                    icon_waiting.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    icon_cancel.setVisibility(View.GONE);
                    icon_retry.setVisibility(View.VISIBLE);
                    icon_retry.setImageResource(R.drawable.ic_download_transfer);
                }
            } else {
                // Downloaded: the transfer icons are hidden. Images also hide the state background
                // so the thumbnail shows, while other files show the play icon.
                icon_cancel.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                icon_waiting.setVisibility(View.GONE);
                if (isImage) {
                    icon_bg.setVisibility(View.GONE);
                } else {
                    icon_bg.setVisibility(View.VISIBLE);
                    icon_play.setVisibility(View.VISIBLE);
                    resetPlayIcon();
                }
            }
        } else {
            long processed = 0;
            if (isSending()) {
                // A send cancelled by the user shows only the retry icon; its handler clears
                // cancelByUser and resends.
                if (fileBlob.cancelByUser) {
                    icon_play.setVisibility(View.GONE);
                    icon_cancel.setVisibility(View.GONE);
                    icon_waiting.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    icon_retry.setVisibility(View.VISIBLE);
                } else {
                    icon_play.setVisibility(View.GONE);
                    icon_cancel.setVisibility(View.VISIBLE);
                    int percent = 0;
                    // Upload bytes come from the message unless an UploadProgressSimulator is
                    // registered for this row id. In that case its progressBytes are used, or its
                    // fakeBytes when those are larger. With progressBytes 300, fakeBytes 450 and a
                    // 1000-byte file, the bar shows 45.
                    UploadProgressSimulator timer = AbstractChatUploadRequest.getProgressTimer(String.valueOf(fileMessage.getRowid()));
                    processed = fileMessage.getProcessBytes();
                    if (timer != null) {
                        processed = timer.progressBytes;
                        if (timer.fakeBytes > processed) {
                            processed = timer.fakeBytes;
                        }
                    }
                    if (processed > 0 && fileBlob.fileSize > 0) {
                        percent = (int) ((100L * processed) / fileBlob.fileSize);
                        // While sending, the bar stops at 98, so a file whose bytes are all sent
                        // but which is still in the sending state shows 98, not 100.
                        if (percent > 98) {
                            percent = 98;
                        }
                        progress.setProgress(percent);
                        progress.setVisibility(View.VISIBLE);
                        icon_waiting.setVisibility(View.GONE);
                    } else {
                        icon_waiting.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                }
            } else if (isSendFailed()) {
                icon_waiting.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                icon_cancel.setVisibility(View.GONE);
                icon_play.setVisibility(View.GONE);
                resetPlayIcon();
                icon_retry.setVisibility(View.VISIBLE);
            } else {
                // A sent file looks the same as a downloaded incoming file.
                progress.setVisibility(View.GONE);
                icon_cancel.setVisibility(View.GONE);
                if (isImage) {
                    icon_bg.setVisibility(View.GONE);
                } else {
                    icon_bg.setVisibility(View.VISIBLE);
                    icon_play.setVisibility(View.VISIBLE);
                    resetPlayIcon();
                }
            }
        }
    }

    /**
     * Sets the play icon back to the file-transfer image; does nothing when no holder is attached.
     */
    public void resetPlayIcon() {
        ViewCache viewCache = getCurrentHolder();
        if (viewCache == null) {
            return;
        }
        ImageView icon_play = (ImageView) viewCache.getView2(R.id.icon_play);
        icon_play.setImageResource(R.drawable.ic_file_transfer);
    }

    @Override
    public void onContentClick(Context context) {

        // A tap is ignored, with a toast, during walkie-talkie mode or any call. It is also
        // ignored when the receive-permission prompt returns true and while the message is
        // sending.
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            CallUtil.showSemInModeToast();
            return;
        } else if (CallStateManager.getInstance().isInAnyCall()) {
            CallUtil.showVoipDuringCallToast();
            return;
        }
        // The context is cast to Activity, so this method must be called with an Activity.
        if (PermissionUtils.promptFileReceivePermission((Activity) context)) {
            return;
        }

        if (isSending()) {
            return;
        }

        boolean isDownload = false;
        String path = fileBlob.localPath;
        if (TextUtils.isEmpty(path)) {
            isDownload = true;
            // With no local file yet and a download URL present on the fromOthers or system branch,
            // tapping does nothing here; the retry and cancel icons handle the download.
            if ((fromOthers || isFromSystem()) && !TextUtils.isEmpty(fileBlob.urlHttp)) {
                return;
            }
        }
        File file = null;
        // A stored path whose file no longer exists is treated like a missing path and falls
        // through to the expired dialog.
        if (!isDownload) {
            file = new File(path);
            if (!file.exists()) {
                isDownload = true;
            }
        }

        // Reached when own messages, or incoming ones without a URL, have no path, and when the
        // stored file is gone. The dialog's OK listener has an empty body.
        if (isDownload) {
            AlertDialogBuilder.newBuilder(context).setMessage(R.string.file_expire_notification)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create().show();
            return;
        }
        if (file != null && file.exists()) {
            try {
                // Any Throwable from AppUtils.openFile is caught and dropped, so a failed open
                // leaves the chat unchanged.
                AppUtils.openFile(fileBlob, (Activity) context);
            } catch (Throwable e) {
            }
            return;
        }
    }

    @Override
    public int getContentLayoutId() {
        // Received files use the merged or the plain receive layout; sent files always use
        // chat_file_send, whether merged or not.
        return isFromOthers() ? (isSubMergedUi() ? R.layout.chat_file_grecv : R.layout.chat_file_recv) : R.layout.chat_file_send;
    }
}
