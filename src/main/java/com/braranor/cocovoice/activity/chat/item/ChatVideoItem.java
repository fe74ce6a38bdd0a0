/*
 * Renders one video chat message in the chat list. createView wires the child views, writes the
 * duration and size label, sizes the bubble from the video's dimensions and rotation, and may
 * start an automatic download. bindView picks a thumbnail and then calls refreshVideoViews, which
 * sets the play, cancel, retry, wait and progress overlays from the message direction, its send
 * state and its download or upload progress. bindMessage caches the message and its ShortVideoBlob
 * in fields whenever the model is set or updated, and every other method reads those fields.
 * Clicks lead to download, resend, cancel or the picture viewer, each guarded by call state and
 * file permissions.
 */
package com.braranor.cocovoice.activity.chat.item;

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

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.PicViewerActivityHelper;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomThumbnailInfo;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.video.VideoCompressQueue;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.avatar.UploadProgressSimulator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BitmapBlurUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import okio.ByteString;

public class ChatVideoItem extends ImageMessageItem {
    private VideoChatMessage videoMessage;
    private ShortVideoBlob videoBlob;
    /**
     * Decoded and blurred thumbnail kept across binds, so the base64 decode and the blur run at
     * most once per successful decode.
     */
    private Bitmap thumbBitmap;
    /**
     * Posted through AppUtils.postOnUiThread so that refreshVideoViews, which touches views, runs
     * on the UI thread even when an update comes from elsewhere.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ChatVideoItem.this.refreshVideoViews();
        }
    };

    public ChatVideoItem(ChatMessageModel chatModel, ChatItemActions chatModule) {
        super(chatModel, chatModule);
        bindMessage(chatModel);
    }

    @Override
    public void setMessage(ChatMessageModel chatModel) {
        super.setMessage(chatModel);
        bindMessage(chatModel);
    }

    @Override
    public void onMessageUpdated(ChatMessageModel chatModel) {
        // Calls super.setMessage rather than this.setMessage and then binds the fields itself; the
        // overlay refresh is posted instead of run directly.
        super.setMessage(chatModel);
        bindMessage(chatModel);
        AppUtils.postOnUiThread(this.refreshRunnable);
    }

    @Override
    public void onUnbind() {
        // Posts an overlay refresh; refreshVideoViews does nothing if getCurrentHolder returns
        // null at that time.
        AppUtils.postOnUiThread(this.refreshRunnable);
    }

    /**
     * Casts the model to VideoChatMessage, so a model of any other type throws ClassCastException
     * here. This must run on every message change because all later methods read videoMessage and
     * videoBlob.
     */
    private void bindMessage(ChatMessageModel chatModel) {
        this.videoMessage = (VideoChatMessage) chatModel;
        this.videoBlob = this.videoMessage.getBlobObj();
    }

    @Override
    protected boolean usesPicIcons() {
        return true;
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        // Forward and save-to-phone are added together only when the message can be forwarded,
        // while delete and more options are always added; the numeric ids match those used in
        // ChatVoiceItem's menu.
        actionSheet.setTitle(R.string.VIDEO);
        if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
        if (this.videoMessage.canForward()) {
            actionSheet.addItem(5, R.string.chat_forward);
            actionSheet.addItem(7, R.string.chat_photo_savetophone);
        }
        if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup viewGroup) {
        ImageView imageView = (ImageView) viewCache.getView2(R.id.chatPicContent);
        imageView.setTag(this);
        setImageView(imageView);
        boolean useFallback = true;
        // The stored local image is tried first. A null path, a missing file, or a null bitmap
        // from the pic manager drops to the embedded thumbnail.
        String localImagePath = this.videoBlob.localimgpath;
        if (localImagePath != null && new File(localImagePath).exists()) {
            useFallback = false;
        }
        if (!useFallback) {
            Bitmap bitmap = this.host.getChatPicManager().loadBitmap(this.videoMessage, imageView, this.imageWidth, this.imageHeight);
            if (bitmap == null) {
                useFallback = true;
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (useFallback) {
            // thumb_bytes holds base64 text; a bitmap decoded on an earlier bind is reused instead
            // of decoding again.
            if (this.videoBlob.thumb_bytes != null) {
                if (this.thumbBitmap != null) {
                    imageView.setImageBitmap(this.thumbBitmap);
                    useFallback = false;
                } else {
                    try {
                        byte[] byteArray = ByteString.decodeBase64(this.videoBlob.thumb_bytes).toByteArray();
                        this.thumbBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        if (this.thumbBitmap != null) {
                            // The decoded thumbnail is blurred with radius 2; if blur returns
                            // null, the unblurred bitmap is kept and shown.
                            Bitmap blur = BitmapBlurUtils.blur(this.thumbBitmap, 2, false);
                            if (blur != null) {
                                this.thumbBitmap = blur;
                            }
                            imageView.setImageBitmap(this.thumbBitmap);
                            useFallback = false;
                        }
                    } catch (Exception e) {
                        // an undecodable thumbnail falls back to the placeholder
                    }
                }
            }
            // Still true when there are no thumb_bytes, when decoding yields null, or when
            // decoding throws, so the empty bubble drawable is shown.
            if (useFallback) {
                imageView.setImageResource(getPlaceholderRes());
            }
        }
        // Overlays are refreshed before the base class binds the rest of the row.
        refreshVideoViews();
        super.bindView(viewCache, position, view, viewGroup);
    }

    private void refreshVideoViews() {
        // A null holder means the item has no bound views, so nothing is updated.
        ViewCache currentHolder = getCurrentHolder();
        if (currentHolder != null) {
            RoundProgressBar roundProgressBar = (RoundProgressBar) currentHolder.getView2(R.id.loading_progress);
            View playView = currentHolder.getView2(R.id.video_play);
            View cancelView = currentHolder.getView2(R.id.video_cancel);
            ImageView retryView = (ImageView) currentHolder.getView2(R.id.retry);
            // Retry starts as View.GONE (8); only the failed-download branch and the
            // user-cancelled send branch show it again.
            retryView.setVisibility(8);
            View waitProgress = currentHolder.getView2(R.id.wait_progress);
            View waitView = currentHolder.getView2(R.id.wait_progress2);
            waitProgress.setVisibility(8);
            waitProgress.setVisibility(8);
            // the wait indicator to use depends on the platform version
            if (Build.VERSION.SDK_INT >= 14) {
                waitView = waitProgress;
            }
            if (this.fromOthers || isFromSystem()) {
                // Received and system videos count as not downloaded when local16mpath is empty
                // and MediaDownloadTask.urlStore has no entry for this row id.
                boolean notDownloaded = TextUtils.isEmpty(this.videoBlob.local16mpath) && MediaDownloadTask.urlStore.get(String.valueOf(this.videoMessage.getRowid())) == null;
                if (notDownloaded) {
                    playView.setVisibility(8);
                    if (MediaDownloadTask.isDownloading(this.videoBlob.videourl)) {
                        // Progress is read from the message first, and from the download task only
                        // when the message reports 0 bytes.
                        long processBytes = this.videoMessage.getProcessBytes();
                        if (processBytes == 0) {
                            processBytes = MediaDownloadTask.getProgress(this.videoMessage.getRowid());
                        }
                        if (processBytes == 0) {
                            waitView.setVisibility(0);
                            roundProgressBar.setVisibility(8);
                            cancelView.setVisibility(0);
                            return;
                        } else if (this.videoBlob.videosize > 0) {
                            waitView.setVisibility(8);
                            roundProgressBar.setVisibility(0);
                            // Percent is 100 * bytes / videosize, for example 3 MB of 12 MB gives
                            // 25. Multiplying first keeps the integer division from truncating to
                            // 0.
                            roundProgressBar.setProgress((int) ((100 * processBytes) / this.videoBlob.videosize));
                            cancelView.setVisibility(0);
                            return;
                        } else {
                            waitView.setVisibility(0);
                            roundProgressBar.setVisibility(8);
                            cancelView.setVisibility(0);
                            return;
                        }
                    } else {
                        // Not downloaded and no download running: only retry is shown, and system
                        // messages get the redownload icon.
                        waitView.setVisibility(8);
                        roundProgressBar.setVisibility(8);
                        cancelView.setVisibility(8);
                        retryView.setVisibility(0);
                        if (isFromSystem()) {
                            retryView.setImageResource(R.drawable.video_redown);
                            return;
                        }
                        return;
                    }
                }
                // Downloaded videos show only the play button.
                cancelView.setVisibility(8);
                roundProgressBar.setVisibility(8);
                waitView.setVisibility(8);
                playView.setVisibility(0);
            } else if (isSending()) {
                // A send cancelled by the user shows only retry, whose click listener resends the
                // message.
                if (this.videoBlob.cancelByUser) {
                    playView.setVisibility(8);
                    cancelView.setVisibility(8);
                    waitView.setVisibility(8);
                    roundProgressBar.setVisibility(8);
                    retryView.setVisibility(0);
                    return;
                }
                playView.setVisibility(8);
                cancelView.setVisibility(0);
                // With no local16mpath yet, only the wait spinner and cancel show; the cancel
                // listener treats this state as compression still pending.
                if (this.videoBlob.local16mpath == null) {
                    waitView.setVisibility(0);
                    roundProgressBar.setVisibility(8);
                    return;
                }
                // When an upload progress simulator exists for this row, the larger of its real
                // and fake byte counts replaces the message's own count.
                UploadProgressSimulator progressTimer = AbstractChatUploadRequest.getProgressTimer(String.valueOf(this.videoMessage.getRowid()));
                long sentBytes = this.videoMessage.getProcessBytes();
                if (progressTimer != null) {
                    sentBytes = progressTimer.progressBytes;
                    if (progressTimer.fakeBytes > sentBytes) {
                        sentBytes = progressTimer.fakeBytes;
                    }
                }
                if (sentBytes <= 0 || this.videoBlob.videosize <= 0) {
                    waitView.setVisibility(0);
                    roundProgressBar.setVisibility(8);
                    return;
                }
                int progress = (int) ((100 * sentBytes) / this.videoBlob.videosize);
                // Capped at 98 so the ring never reads complete while the send is still running.
                // For example, 119 of 120 bytes gives 99, which is shown as 98.
                if (progress > 98) {
                    progress = 98;
                }
                roundProgressBar.setProgress(progress);
                roundProgressBar.setVisibility(0);
                waitView.setVisibility(8);
            } else if (isSendFailed()) {
                // A failed send shows play and hides every progress view and retry.
                waitView.setVisibility(8);
                roundProgressBar.setVisibility(8);
                cancelView.setVisibility(8);
                playView.setVisibility(0);
                retryView.setVisibility(8);
            } else {
                roundProgressBar.setVisibility(8);
                cancelView.setVisibility(8);
                // Any other own message waits on the spinner until local16mpath is set, then shows
                // play.
                if (this.videoBlob.local16mpath == null) {
                    waitView.setVisibility(0);
                    playView.setVisibility(8);
                    return;
                }
                playView.setVisibility(0);
            }
        }
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup viewGroup) {
        View itemView = super.createView(context, viewCache, position, viewGroup);
        viewCache.setViewFor(itemView, R.id.chatPicContent);
        viewCache.setViewFor(itemView, R.id.wait_progress);
        viewCache.setViewFor(itemView, R.id.wait_progress2);
        viewCache.setViewFor(itemView, R.id.video_play);
        viewCache.setViewFor(itemView, R.id.video_cancel);
        viewCache.setViewFor(itemView, R.id.loading_progress);
        viewCache.setViewFor(itemView, R.id.video_duration);
        viewCache.setViewFor(itemView, R.id.retry);
        viewCache.setViewFor(itemView, R.id.video_parent);
        View retryView = viewCache.getView2(R.id.retry);
        // duration is in seconds and is split into mm:ss, for example 125 gives 02:05.
        String durationText = String.format("%02d:%02d", new Object[]{Integer.valueOf(this.videoBlob.duration / 60), Integer.valueOf(this.videoBlob.duration % 60)});
        TextView durationView = (TextView) viewCache.getView2(R.id.video_duration);
        durationView.setText(durationText);
        // Byte size is converted to MB (1048576 bytes) and shown with one decimal, rounding half
        // up. Anything under 0.1 MB is shown as 0.1, so 20000 bytes shows 0.1MB and 2621440 bytes
        // shows 2.5MB.
        double sizeMb = ((double) this.videoBlob.videosize) * 1.0d;
        sizeMb /= 1048576.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        double shownMb = 0.1d;
        if (sizeMb >= 0.1d) {
            shownMb = sizeMb;
        }
        durationView.setText(durationText + "  " + decimalFormat.format(shownMb) + "MB");
        // For received and system messages, the download starts only when
        // promptFileReceivePermission returns false. For own messages, only a user-cancelled send
        // is retried, and only when requestFileSendPermission returns false: the flag is cleared,
        // the status is reset to 0, and the message is resent.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatVideoItem.this.fromOthers || ChatVideoItem.this.isFromSystem()) {
                    if (!PermissionUtils.promptFileReceivePermission(ChatVideoItem.this.getActivity())) {
                        ChatVideoItem.this.downloadVideo(view.getContext());
                    }
                } else if (ChatVideoItem.this.videoBlob.cancelByUser && !PermissionUtils.requestFileSendPermission(ChatVideoItem.this.getActivity(), null)) {
                    ChatVideoItem.this.videoBlob.cancelByUser = false;
                    ChatVideoItem.this.message.setStatus(0);
                    ChatMessageSender.resendMessage(ChatVideoItem.this.message);
                    ChatVideoItem.this.refreshVideoViews();
                }
            }
        });
        // Cancel acts on the video's current stage: the download for received and system items,
        // the compression queue when no local16mpath exists yet, and otherwise the upload.
        viewCache.getView2(R.id.video_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatVideoItem.this.fromOthers || ChatVideoItem.this.isFromSystem()) {
                    MediaDownloadTask.cancelDownload(ChatVideoItem.this.videoBlob.videourl, ChatVideoItem.this.message.getRowid());
                    ChatVideoItem.this.refreshVideoViews();
                } else if (ChatVideoItem.this.videoBlob.local16mpath == null) {
                    VideoCompressQueue.getInstance().cancel(ChatVideoItem.this.videoMessage);
                } else {
                    AbstractChatUploadRequest.cancelMessage(ChatVideoItem.this.message);
                }
            }
        });
        // Received and system videos without a local copy are passed to autoDownloadMedia each
        // time a view is created.
        if ((this.fromOthers || isFromSystem()) && TextUtils.isEmpty(this.videoBlob.local16mpath)) {
            ChatMessageUtil.autoDownloadMedia(this.message);
        }
        View videoParent = viewCache.getView2(R.id.video_parent);
        // A rotation that is not a multiple of 180 swaps width and height, so a 640x360 video at
        // 90 degrees sizes the bubble as 360x640.
        int resultWidth = this.videoBlob.rotationValue % 180 == 0 ? this.videoBlob.resultWidth : this.videoBlob.resultHeight;
        int resultHeight = this.videoBlob.rotationValue % 180 == 0 ? this.videoBlob.resultHeight : this.videoBlob.resultWidth;
        // Layout params change only when both dimensions are positive; the padding constants are
        // added to the size computed from them.
        if (resultHeight > 0 && resultWidth > 0) {
            int[] imageSize = computeImageSize(resultWidth, resultHeight);
            ViewGroup.LayoutParams layoutParams = videoParent.getLayoutParams();
            layoutParams.width = imageSize[0] + SMALL_PADDING_DP;
            layoutParams.height = imageSize[1] + TINY_PADDING_DP;
        }
        return itemView;
    }

    @Override
    public void onContentClick(Context context) {
        // Opening is blocked during walkie-talkie mode or any call, and also when
        // promptFileReceivePermission returns true.
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            CallUtil.showSemInModeToast();
        } else if (CallStateManager.getInstance().isInAnyCall()) {
            CallUtil.showVoipDuringCallToast();
        } else if (PermissionUtils.promptFileReceivePermission((Activity) context)) {
        } else {
            String videoPath = this.videoBlob.local16mpath;
            boolean missing = false;
            // local16mpath is used first. When it is empty, received videos that still have a URL
            // return without doing anything, and own messages fall back to localorgpath.
            if (TextUtils.isEmpty(videoPath)) {
                if (this.fromOthers) {
                    // the video can still be downloaded, nothing to open yet
                    if (!TextUtils.isEmpty(this.videoBlob.videourl)) {
                        return;
                    }
                    missing = true;
                } else {
                    videoPath = this.videoBlob.localorgpath;
                    if (TextUtils.isEmpty(videoPath)) {
                        missing = true;
                    }
                }
            }
            // An existing file opens the viewer through MainTabActivity extras that request video
            // playback. A missing path or file falls through to the expired-file dialog.
            if (!missing && new File(videoPath).exists()) {
                try {
                    CocoBaseActivity.updateChecked.set(true);
                    Intent intent = new Intent();
                    intent.setClass(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", 2);
                    intent.putExtra("intent_picture_msg", this.message);
                    intent.putExtra("CHAT_TYPE", this.message.getSessionType());
                    intent.putExtra("intent_need_play_video", true);
                    new PicViewerActivityHelper((CocoBaseActivity) context, intent).init(ZoomThumbnailInfo.fromImageView(getListView(), getMessageRowId(), getImageView()));
                } catch (Throwable e) {
                    AZusLog.e("ChatItemVideo", "OPEN VIDEO EXCEPTION");
                }
                return;
            }
            AlertDialogBuilder.from(context).setMessage(R.string.file_expire_notification).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            }).build().show();
        }
    }

    private int getPlaceholderRes() {
        return R.drawable.gbubble_empty;
    }

    /**
     * Does nothing when a local copy exists. With no URL it shows the expired-file dialog;
     * otherwise it starts a MediaDownloadTask and refreshes the overlays so the download state
     * shows.
     */
    private void downloadVideo(Context context) {
        if (TextUtils.isEmpty(this.videoBlob.local16mpath)) {
            if (TextUtils.isEmpty(this.videoBlob.videourl)) {
                AlertDialogBuilder.from(context).setMessage(R.string.file_expire_notification).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).build().show();
                return;
            }
            new MediaDownloadTask(this.videoBlob.videourl, this.videoMessage).startDownload();
            refreshVideoViews();
        }
    }

    @Override
    public int getContentLayoutId() {
        // fromSelf items use the recv layouts, in a g variant when merged. All others use
        // chat_video_send.
        if (this.fromOthers) {
            // Received items choose between chat_video_grecv and chat_video_recv using
            // isSubMergedUi, and every other item uses chat_video_send.
            return isSubMergedUi() ? R.layout.chat_video_grecv : R.layout.chat_video_recv;
        }
        return R.layout.chat_video_send;
    }
}
