/*
 * Renders an image chat message as a bubble with the picture, its file size and an overlay of wait
 * icon, progress ring, cancel and retry controls for the upload or download. createView registers
 * the child views, wires the retry and cancel clicks and sizes the picture container. bindView
 * shows the cached GIF or bitmap, or falls back to a blurred thumbnail or an empty bubble, and
 * then calls refreshProgress. refreshProgress reads download or upload state and sets which
 * controls are visible. imageMessage is kept in step with the base message on construction,
 * setMessage and onMessageUpdated.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.PicViewerActivityHelper;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomThumbnailInfo;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.sendPicView.PicCache;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.avatar.UploadProgressSimulator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.image.ChatImageView;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BitmapBlurUtils;

import java.io.File;

import okio.ByteString;
import pl.droidsonroids.gif.GifDrawable;

public class ImageItem extends ImageMessageItem {
    /**
     * Typed view of the base message. It is reassigned wherever the message is set, so it always
     * matches the message the base class holds.
     */
    private ImageChatMessage imageMessage;

    /**
     * Shorter screen side minus 200dp, computed once when the class loads. For example, if
     * dpToPxInt(200) gives 600 on a screen 1080 pixels across, the result is 480.
     */
    private static int maxImageWidth = Math.min(AppUtils.ScreenSize.x, AppUtils.ScreenSize.y) - AppUtils.dpToPxInt(200);
    /**
     * Bubble width allowance: the image width plus 100dp.
     */
    private static int maxBubbleWidth = maxImageWidth + AppUtils.dpToPxInt(100);

    /**
     * Decoded, and when possible blurred, thumbnail. It is cached across binds so the base64 data
     * is decoded only once per item.
     */
    private Bitmap thumbBitmap;
    private GifDrawable gifDrawable;

    public ImageItem(ChatMessageModel message, ChatItemActions model) {
        super(message, model);
        setImageMessage(message);
    }

    @Override
    public void setMessage(ChatMessageModel message) {
        super.setMessage(message);
        setImageMessage(message);
    }

    private void setImageMessage(ChatMessageModel message) {
        // Throws ClassCastException if the model is not an ImageChatMessage.
        imageMessage = (ImageChatMessage) message;
    }

    @Override
    public void onMessageUpdated(ChatMessageModel message) {
        // Updates the fields directly rather than through the overridden setMessage, then drops
        // any queued refreshTask.
        super.setMessage(message);
        setImageMessage(message);
        AppUtils.removeCallbacks(refreshTask);
    }

    @Override
    public void onUnbind() {
        // Removes any queued progress refresh once this item is no longer bound.
        AppUtils.removeCallbacks(refreshTask);
    }

    @Override
    public void createMenu(ActionSheet menu) {
        // Numbers are the action ids given to ActionSheet. Forward, share to moments and save
        // appear only when the message can be forwarded; delete and more options always appear.
        menu.setTitle(R.string.Photo);
        if (canReply()) {
            menu.addItem(1, R.string.baba_common_reply);
        }
        if (imageMessage.canForward()) {
            menu.addItem(5, R.string.chat_forward);
            menu.addItem(8, R.string.share_on_moments);
            menu.addItem(7, R.string.chat_photo_savetophone);
        }
        if (canRecall()) {
            menu.addItem(3, R.string.baba_common_recall);
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache holder, int headerViewsCount, View convertView, ViewGroup parent) {
        ChatImageView chat_img = (ChatImageView) holder.getView2(R.id.chatPicContent);
        // Tag links the picture view back to this item.
        chat_img.setTag(this);

        setImageView(chat_img);

        View loadingView = holder.getView2(R.id.loading_progress);
        // Hidden on every bind; refreshProgress decides afterwards whether the ring shows.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // Set when the full image cannot be shown: the URL is empty, the cache file is missing,
        // GIF creation throws, or the bitmap loader returns null.
        boolean invalidateImage = false;

        String imgUrl = imageMessage.getImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            invalidateImage = true;
        } else {
            String cacheFilePath = FileCacheStore.getCacheFilePath(imgUrl);
            if (!new File(cacheFilePath).exists()) {
                invalidateImage = true;
            }
        }

        if (!invalidateImage) {
            if (imageMessage.isGif()) {
                try {
                    if (gifDrawable == null) {
                        // The GIF drawable is created once per item and reused on later binds. If
                        // creation fails, the thumbnail or empty bubble below is shown.
                        gifDrawable = new GifDrawable(FileCacheStore.getCacheFilePath(imgUrl));
                    }
                    chat_img.setImageDrawable(gifDrawable);
                } catch (Throwable t) {
                    invalidateImage = true;
                }
            } else {
                // Non-GIF images go through the host's picture manager at the size held in
                // imageWidth and imageHeight.
                Bitmap bitmap = host.getChatPicManager().loadBitmap(imageMessage, chat_img, imageWidth, imageHeight);
                if (null == bitmap) {
                    invalidateImage = true;
                } else {
                    chat_img.setImageBitmap(bitmap);
                }
            }
        }

        if (invalidateImage) {
            boolean useEmptyBubble = false;
            // Fallback order: the cached thumbBitmap, then a freshly decoded thumbnail from
            // thumb_bytes, then the empty bubble drawable.
            if (imageMessage.getThumb_bytes() != null) {
                if (thumbBitmap != null) {
                    chat_img.setImageBitmap(thumbBitmap);
                } else {
                    try {
                        // okio returns null for input that is not valid base64, so toByteArray
                        // throws and the catch switches to the empty bubble.
                        byte[] bytes = ByteString.decodeBase64(imageMessage.getThumb_bytes()).toByteArray();
                        thumbBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (thumbBitmap != null) {
                            Bitmap blurImage = null;
                            blurImage = BitmapBlurUtils.blur(thumbBitmap, 2, false);
                            // The blurred copy replaces the thumbnail only when blur returns
                            // non-null; otherwise the sharp thumbnail is shown and cached.
                            if (blurImage != null) {
                                thumbBitmap = blurImage;
                            }
                            chat_img.setImageBitmap(thumbBitmap);
                        } else {
                            useEmptyBubble = true;
                        }
                    } catch (Exception ex) {
                        useEmptyBubble = true;
                    }
                }
            } else {
                useEmptyBubble = true;
            }

            if (useEmptyBubble) {
                chat_img.setImageResource(getEmptyBubbleRes());
            }
        }
        // Runs on every bind so the overlay controls match the current transfer state.
        refreshProgress();

        super.bindView(holder, headerViewsCount, convertView, parent);
    }

    @Override
    public View createView(Context context, ViewCache holder, int index, ViewGroup parent) {
        View v = super.createView(context, holder, index, parent);
        // Registers each child view with the holder so getView2 can find it in bindView and
        // refreshProgress.
        holder.setViewFor(v, R.id.chatPicContent);
        holder.setViewFor(v, R.id.wait_progress);
        holder.setViewFor(v, R.id.wait_progress2);
        holder.setViewFor(v, R.id.video_cancel);
        holder.setViewFor(v, R.id.loading_progress);
        holder.setViewFor(v, R.id.retry);
        holder.setViewFor(v, R.id.pic_parent);
        holder.setViewFor(v, R.id.pic_size);

        final View retryButton = holder.getView2(R.id.retry);
        final TextView imageSize = (TextView) holder.getView2(R.id.pic_size);
        // Size label is set once here from imgSize, not on each bind.
        imageSize.setText(PicCache.formatSize(imageMessage.getImgSize()));
        imageSize.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When neither fromOthers nor system, retry only acts on an upload the user
                        // cancelled. In the other case it starts a download.
                        if (!fromOthers && !isFromSystem()) {
                            if (imageMessage.isCancelByUser()) {
                                // A true result returns without resending, so the user must tap
                                // retry again.
                                if (PermissionUtils.requestFileSendPermission(getActivity(), null)) {
                                    return;
                                }
                                // Clears the cancel flag and resets status to 0 before resending,
                                // then redraws the controls.
                                imageMessage.setCancelByUser(false);
                                imageMessage.setStatus(0);
                                ChatMessageSender.resendMessage(imageMessage);
                                refreshProgress();
                            }
                        } else {
                            if (PermissionUtils.promptFileReceivePermission(getActivity())) {
                                return;
                            }
                            downloadImage(v.getContext());
                        }
                    }
                }
        );
        View cancelBtn = holder.getView2(R.id.video_cancel);
        cancelBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outgoing messages cancel the upload. Incoming or system messages cancel
                        // the download keyed by URL and row id, and then redraw the overlay.
                        if (!fromOthers && !isFromSystem()) {
                            AbstractChatUploadRequest.cancelMessage(message);
                        } else {
                            MediaDownloadTask.cancelDownload(message.getImgUrl(),message.getRowid());
                            refreshProgress();
                        }
                    }
                }
        );

        // Received or system images that are not yet forwardable start an automatic download when
        // the view is created.
        if ((fromOthers || isFromSystem()) && !imageMessage.canForward()) {
            ChatMessageUtil.autoDownloadMedia(message);
        }

        View parent2 = holder.getView2(R.id.pic_parent);
        int[] size = computeImageSize(imageMessage.getImgWidth(), imageMessage.getImgHeight());
        ViewGroup.LayoutParams params2 = parent2.getLayoutParams();
        // Container is the computed image size plus fixed padding: SMALL_PADDING_DP on the width
        // and TINY_PADDING_DP on the height. The params object is changed in place.
        params2.width = size[0] + SMALL_PADDING_DP;
        params2.height = size[1] + TINY_PADDING_DP;

        return v;
    }

    private void downloadImage(final Context context) {
        // With no URL, only a notice with a no-op OK button is shown. Otherwise a
        // MediaDownloadTask starts and the overlay is refreshed so the wait state appears at once.
        if (TextUtils.isEmpty(message.getImgUrl())) {
            AlertDialogBuilder.from(context)
                    .setMessage(R.string.file_expire_notification)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).build().show();
        } else {
            new MediaDownloadTask(message.getImgUrl(), message).startDownload();
            refreshProgress();
        }
    }

    @Override
    public void onContentClick(final Context context) {
        // Casts context to Activity. A true result from the permission prompt aborts the click.
        if (PermissionUtils.promptFileReceivePermission((Activity) context)) {
            return;
        }

        // Forwardable images open MainTabActivity at fragment 2 with the message and session type
        // as extras. PicViewerActivityHelper starts it from thumbnail info taken from the list,
        // row id and image view.
        if (imageMessage.canForward()) {
            Intent intent = new Intent();
            intent.setClass(context, MainTabActivity.class);
            intent.putExtra("key_fragment", 2);
            intent.putExtra("intent_picture_msg", message);
            intent.putExtra("CHAT_TYPE", message.getSessionType());

            PicViewerActivityHelper helper = new PicViewerActivityHelper((CocoBaseActivity) context, intent);
            ZoomThumbnailInfo thumbnailInfo = ZoomThumbnailInfo.fromImageView(getListView(), getMessageRowId(), getImageView());
            helper.init(thumbnailInfo);

        } else {
            String imgUrl = imageMessage.getImgUrl();
            // Non-forwardable images only show the expiry notice when the URL is empty or not
            // http; otherwise the tap does nothing.
            if (TextUtils.isEmpty(imgUrl) || !imgUrl.startsWith("http")) {
                AlertDialogBuilder.from(context)
                        .setMessage(R.string.file_expire_notification)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).build().show();
            }
        }

    }

    @Override
    public int getContentLayoutId() {
        if (fromOthers) {
            return isSubMergedUi() ? R.layout.chat_picture_grecv : R.layout.chat_picture_recv;
        } else {
            return R.layout.chat_picture_send;
        }
    }

    /**
     * Wrapped as a field so the same instance can be removed by identity in onMessageUpdated and
     * onUnbind.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
        }
    };

    @SuppressLint("NewApi")
    private void refreshProgress() {
        ViewCache holder = getCurrentHolder();
        // No holder means the item is not currently bound, so there is nothing to update.
        if (holder == null) {
            return;
        }
        RoundProgressBar indicator = (RoundProgressBar) holder.getView2(R.id.loading_progress);
        View cancelBtn = holder.getView2(R.id.video_cancel);
        ImageView retryButton = (ImageView) holder.getView2(R.id.retry);
        // Retry and wait_progress start hidden; each branch below turns on only what its state
        // needs.
        retryButton.setVisibility(View.GONE);

        View loadProgress = holder.getView2(R.id.wait_progress);
        View waitIcon = holder.getView2(R.id.wait_progress2);
        loadProgress.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On ICE_CREAM_SANDWICH and later, waitIcon and loadProgress are the same view, so the
            // branches below leave wait_progress2 untouched.
            waitIcon = loadProgress;
        }

        // Incoming or system messages need a download only for an http URL whose cache file is
        // missing, and only while no urlStore entry exists for the row id.
        if (fromOthers || isFromSystem()) {
            String imgUrl = imageMessage.getImgUrl();
            boolean needDownload = false;
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                String cacheFilePath = FileCacheStore.getCacheFilePath(imgUrl);
                if (TextUtils.isEmpty(cacheFilePath) || !new File(cacheFilePath).exists()) {
                    needDownload = true;
                }
            }
            if (needDownload) {
                //文件不存在判断是否正在下载
                if (MediaDownloadTask.urlStore.get(String.valueOf(imageMessage.getRowid())) != null) {
                    needDownload = false;
                }
            }
            if (needDownload) {
                // Progress comes from the message's processBytes, or else from the download task.
                // For example, 51200 of 204800 bytes shows 25. With zero bytes or an unknown size,
                // only the wait icon and cancel show.
                if (MediaDownloadTask.isDownloading(imageMessage.getImgUrl())) {
                    long processBytes = imageMessage.getProcessBytes();
                    if (processBytes == 0) {
                        processBytes = MediaDownloadTask.getProgress(imageMessage.getRowid());
                    }
                    if (processBytes == 0) {
                        waitIcon.setVisibility(View.VISIBLE);
                        indicator.setVisibility(View.GONE);
                        cancelBtn.setVisibility(View.VISIBLE);
                    } else if (imageMessage.getImgSize() > 0) {
                        waitIcon.setVisibility(View.GONE);
                        int progress = (int) (processBytes * 100 / imageMessage.getImgSize());
                        indicator.setVisibility(View.VISIBLE);
                        indicator.setProgress(progress);
                        cancelBtn.setVisibility(View.VISIBLE);
                    } else {
                        waitIcon.setVisibility(View.VISIBLE);
                        indicator.setVisibility(View.GONE);
                        cancelBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    waitIcon.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    // Not downloading means the transfer stopped, so retry is offered; system
                    // messages get the redownload icon.
                    if (isFromSystem()) {
                        retryButton.setImageResource(R.drawable.video_redown);
                    }
                }
                return;
            } else {
                cancelBtn.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                waitIcon.setVisibility(View.GONE);
            }

        } else if (this.isSending()) {
            if (imageMessage.isCancelByUser()) {
                cancelBtn.setVisibility(View.GONE);
                waitIcon.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                UploadProgressSimulator progress = AbstractChatUploadRequest.getProgressTimer(String.valueOf(imageMessage.getRowid()));
                long processBytes = imageMessage.getProcessBytes();
                // Progress comes from the upload simulator when one exists. Its fake bytes take
                // over while they are ahead of the real count.
                if (progress != null) {
                    processBytes = progress.progressBytes;
                    if (progress.fakeBytes > progress.progressBytes) {
                        processBytes = progress.fakeBytes;
                    }
                }
                if (processBytes > 0 && imageMessage.getImgSize() > 0) {
                    int p = (int) (processBytes * 100 / imageMessage.getImgSize());
                    // Capped at 98 so the ring never reads full before sending completes. For
                    // example, 204800 of 204800 bytes gives 100, which is shown as 98.
                    if (p > 98) {
                        p = 98;
                    }
                    indicator.setProgress(p);
                    indicator.setVisibility(View.VISIBLE);
                    waitIcon.setVisibility(View.GONE);
                } else {
                    waitIcon.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.GONE);
                }
            }
        } else if (this.isSendFailed()) {
            // A failed send hides every overlay control, retry included.
            waitIcon.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        } else {
            // Sent messages hide the ring and cancel. Retry and wait_progress were already hidden
            // at the top.
            indicator.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Drawable shown when neither the full image nor a thumbnail can be displayed.
     */
    private int getEmptyBubbleRes() {
        return R.drawable.gbubble_empty;
    }

    @Override
    protected boolean usesPicIcons() {
        return true;
    }
}
