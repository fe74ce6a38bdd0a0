/*
 * Renders one image chat message as a list row and keeps its download or upload controls current.
 * creatItemView registers the row's subviews in the holder, sizes the picture frame and wires the
 * retry and cancel buttons. drawItemView picks what the picture shows: a cached GIF, a cached full
 * bitmap, a blurred base64 thumbnail, or an empty bubble. updateStatusViews sets the spinner,
 * round progress bar, cancel and retry buttons from the transfer state. Progress callbacks replace
 * the message and post refreshRunnable to the UI thread, so only the status views are redrawn.
 * imageMsg is the base-class message cast to ImageChatMessage, and both message setters keep the
 * two in step.
 */
package com.braranor.cocovoice.activity.chat.items;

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
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;
import com.braranor.cocovoice.activity.chat.PictureViewerFragment;
import com.braranor.cocovoice.activity.chat.download.ChatDownloadHelper;
import com.braranor.cocovoice.activity.chat.pictureViewer.PictureItemData;
import com.braranor.cocovoice.activity.chat.sendPicView.SelectPicHelp;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.http.AbstractChatAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.http.ChatUploadProcessHolder;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ChatImageView;
import com.braranor.cocovoice.utils.FastBlur;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;

import okio.ByteString;

import pl.droidsonroids.gif.GifDrawable;

public class ChatItemPicture extends ChatPicBase {
    /**
     * Same object as the base message, typed as an image message; it is reassigned whenever new
     * message info arrives.
     */
    private ImageChatMessage imageMsg;

    /**
     * One shared instance is posted for every progress callback, and it refreshes only the status
     * controls, not the picture.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            updateStatusViews();
        }
    };

    /**
     * Built lazily from the cached file on the first draw of a GIF and reused on later redraws of
     * this item.
     */
    private GifDrawable gifDrawable;
    /**
     * Static, so it is computed once at class load from the display size then: the smaller screen
     * side minus HelperFunc.dp(200).
     */
    private static int maxPicSize = Math.min(HelperFunc.displaySize.x, HelperFunc.displaySize.y) - HelperFunc.dp(200.0F);
    private static int maxPicSizePadded = maxPicSize + HelperFunc.dp(100.0F);
    /**
     * Holds the decoded and then blurred thumbnail, so the base64 decode and blur run at most once
     * per item when they succeed.
     */
    private Bitmap thumbBitmap;

    public ChatItemPicture(ChatMessageModel msgInfo, ChatItemActions actions) {
        super(msgInfo, actions);
        setImageMsg(msgInfo);
    }

    @Override
    public void setMessageDBInfo(ChatMessageModel msgInfo) {
        super.setMessageDBInfo(msgInfo);
        setImageMsg(msgInfo);
    }

    private void setImageMsg(ChatMessageModel msgInfo) {
        // Throws ClassCastException if the message is not an ImageChatMessage.
        imageMsg = (ImageChatMessage) msgInfo;
    }

    @Override
    public void updateProgress(ChatMessageModel msgInfo) {
        // The base setter plus setImageMsg does the same work as this class's setMessageDBInfo;
        // view work is posted to the UI thread because this callback may arrive from another
        // thread.
        super.setMessageDBInfo(msgInfo);
        setImageMsg(msgInfo);
        HelperFunc.runOnUIThread(refreshRunnable);

    }

    @Override
    public void updateUploadProgress() {
        HelperFunc.runOnUIThread(refreshRunnable);
    }

    @Override
    public void updateMenu(ICocoContextMenu menu) {
        // The numeric ids are what the menu handler dispatches on; forward, share and save are
        // offered only when the message can be forwarded.
        menu.setHeaderTitle(R.string.Photo);
        if(canReplyNow()){
            menu.addItem(1, R.string.baba_common_reply);
        }
        if(imageMsg.canForward()){
        	menu.addItem(4, R.string.chat_forward);
        	menu.addItem(7, R.string.share_on_moments);
        	menu.addItem(6, R.string.chat_photo_savetophone);
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {

        ChatImageView chatPic = (ChatImageView) viewHolder.get(R.id.chatPicContent);
        // The tag lets shared click handlers find this item, and setImageView keeps the view that
        // doClickAction later passes to the picture viewer.
        chatPic.setTag(this);
        setImageView(chatPic);
        View loadingProgressView = viewHolder.get(R.id.loading_progress);
        // Hidden here; updateStatusViews at the end of this method shows it again if a transfer is
        // in progress.
        if(loadingProgressView!=null)
            loadingProgressView.setVisibility(View.GONE);

        String imgUrl = imageMsg.getImgUrl();
        // noThumb ends up true when the URL is empty or its cache file is absent, meaning the full
        // picture is not on disk yet.
        boolean noThumb = TextUtils.isEmpty(imgUrl);
        if (!noThumb) {
            String cachePath = FileCacheStore.getCacheFilePath(imgUrl);
            File file = new File(cachePath);
            noThumb = !file.exists();
        }
        if (!noThumb) {
            if (imageMsg.isGif()) {
                try {
                    // The GifDrawable is built once per item and reused on redraws. A failure
                    // falls back to the thumbnail or empty bubble below.
                    if (null == gifDrawable) {
                        // If picture is a gif picture, we need to handle it in
                        // other way.
                        gifDrawable = new GifDrawable(FileCacheStore.getCacheFilePath(imgUrl));
                    }
                    chatPic.setImageDrawable(gifDrawable);

                } catch (Throwable e) {
                    // Any failure to open the GIF, including Errors, falls through to the
                    // thumbnail or empty-bubble branch below.
                    noThumb = true;
                }
            } else {
                // Non-GIF pictures come through the picture manager at the base class's decode
                // size; a null result also sends control to the fallback below.
                Bitmap bm = m_actions.getChatPicManager().getPictureFromCache(imageMsg, chatPic, decodeWidth,
                        decodeHeight);

                if (bm == null) {

                    noThumb = true;

                } else {
                    chatPic.setImageBitmap(bm);
                }
            }

        }

        // Fallback order: the in-memory thumbnail, then a fresh decode of the base64 thumbnail
        // bytes, then the empty bubble resource.
        if (noThumb) {
            boolean showemptybg = true;
            if (imageMsg.getThumb_bytes() != null) {

                if (null != thumbBitmap) {// When the thumb bitmap exists in
                                          // memory, use it directly.
                    chatPic.setImageBitmap(thumbBitmap);
                    showemptybg = false;
                } else {

                    try {

                        // okio returns null for invalid base64, so toByteArray then throws a
                        // NullPointerException, which the catch below turns into the empty bubble.
                        ByteString byteString = ByteString.decodeBase64(imageMsg.getThumb_bytes());
                        final byte[] bytes = byteString.toByteArray();
                        thumbBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        if (thumbBitmap != null) {
                            // The blurred copy replaces thumbBitmap, so later redraws reuse the
                            // blurred version; if blurring returns null the sharp thumbnail is
                            // kept.
                            Bitmap blurBitmap = FastBlur.doBlur(thumbBitmap, 2, false);
                            if (null != blurBitmap) {// If fail to generate
                                                     // blurBitmap, use original
                                                     // bitmap instead.
                                thumbBitmap = blurBitmap;
                            }
                            chatPic.setImageBitmap(thumbBitmap);
                            showemptybg = false;
                        }
                    } catch (Exception e) {
                        // decoding failed; fall back to the empty bubble
                    }
                }
            }
            if (showemptybg) {
                chatPic.setImageResource(getEmptyBubbleResId());
            }
        }

        // The status controls are set after the picture so that the loading progress hidden above
        // is shown again when needed.
        updateStatusViews();
        super.drawItemView(viewHolder, position, view, parent);

    }

    private int getEmptyBubbleResId() {
        return R.drawable.gbubble_empty;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
        // The subviews must be registered in the holder here, because drawItemView and
        // updateStatusViews read them only through the holder.
        View convertView = super.creatItemView(context, viewHolder, position, parent);
        viewHolder.set(convertView, R.id.chatPicContent);
        viewHolder.set(convertView, R.id.wait_progress);
        viewHolder.set(convertView, R.id.wait_progress2);
        viewHolder.set(convertView, R.id.video_cancel);
        viewHolder.set(convertView, R.id.loading_progress);
        viewHolder.set(convertView, R.id.retry);
        viewHolder.set(convertView, R.id.pic_parent);
        viewHolder.set(convertView, R.id.pic_size);

        View retryButton = viewHolder.get(R.id.retry);
        TextView picSize = (TextView) viewHolder.get(R.id.pic_size);
        // The size label is set once when the row view is created, from the message's image size.
        picSize.setText(SelectPicHelp.setFileSize(imageMsg.getImgSize()));
        picSize.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Received and self-notify items download the picture again; for a sent item, a
                // resend happens only after the user cancelled, resetting the cancel flag and
                // setting status 0 first.
                if (isRevItem || isSelfNotifyMessage()) {
                    downloadPicture(v.getContext());
                } else {
                    if (imageMsg.isCancelByUser()) {
                        imageMsg.setCancelByUser(false);
                        imageMsg.setStatus(0);
                        ChatMessageHelper.reSendMessage(imageMsg);
                        updateStatusViews();
                    }
                }
            }
        });

        viewHolder.get(R.id.video_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Downloads are cancelled by URL and row id and refreshed here; uploads are
                // cancelled through the upload request using the whole message.
                if (isRevItem || isSelfNotifyMessage()) {
                    ChatDownloadHelper.cancelDownload(m_msgInfo.getImgUrl(), m_msgInfo.getRowid());
                    updateStatusViews();
                } else {
                    AbstractChatAsyncUploadHttpRequest.cancelUpload(m_msgInfo);
                }
            }
        });

        if (isRevItem || isSelfNotifyMessage()) {
            // For received items that cannot be forwarded yet, creating the row starts the
            // automatic media download.
            if (!imageMsg.canForward()) {
                ChatMessageUtil.autoDownloadMedia(m_msgInfo);
            }
        }
        View areaparent = viewHolder.get(R.id.pic_parent);
        // The frame takes the size computed from the image's dimensions plus fixed padding, so the
        // row keeps its size before the bitmap loads.
        int size[] = caculatePhotoSize(imageMsg.getImgWidth(), imageMsg.getImgHeight());
        ViewGroup.LayoutParams params = areaparent.getLayoutParams();
        params.width = size[0] + WIDTHPADDING;
        params.height = size[1] + HEIGHTPADDING;

        return convertView;
    }

    private void downloadPicture(Context context) {
        // An empty URL shows the expired-file dialog, whose OK button only closes it, instead of
        // starting a download.
        if (TextUtils.isEmpty(m_msgInfo.getImgUrl())) {
            android.support.v7.app.AlertDialog dlg = CocoAlertDialog.newBuilder(context).setMessage(R.string.file_expire_notification)
                    .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dlg.show();
        } else {
            ChatDownloadHelper helper = new ChatDownloadHelper(m_msgInfo.getImgUrl(), m_msgInfo);
            helper.downloadMediaResource();
            updateStatusViews();
        }
    }

    @Override
    public void doClickAction(Context context) {
        // When the message cannot be forwarded, a click only shows the expired dialog for an empty
        // or non-http URL, and does nothing otherwise.
        if (!imageMsg.canForward()) {
            String url = imageMsg.getImgUrl();
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                android.support.v7.app.AlertDialog dlg = CocoAlertDialog.newBuilder(context).setMessage(R.string.file_expire_notification)
                        .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dlg.show();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, MainTabActivity.class);
            intent.putExtra("key_fragment", 2);
            intent.putExtra("intent_picture_msg", m_msgInfo);
            intent.putExtra("CHAT_TYPE", m_msgInfo.getSessionType());
            // The context must be a CocoBaseActivity, or the cast throws; the viewer starts from
            // this row's entry in the shared list cache and its image view.
            PictureViewerFragment viewer = new PictureViewerFragment((CocoBaseActivity) context, intent);
            PictureItemData data = PictureItemData.getItemData(ChatBaseFragment.listviewCache, getMsgRowId(),
                    getImageView());
            viewer.createView(data);
        }

    }

    @Override
    public int getSubItemLayout() {
        // Received items use the grouped layout when the merged sub-UI is active; sent items
        // always use the send layout.
        return isRevItem ? (isSubMergedUi() ? R.layout.chat_picture_grecv : R.layout.chat_picture_recv)
                : R.layout.chat_picture_send;
    }

    @Override
    protected boolean needWhiteStatusIcon() {
        return true;
    }

    private void updateStatusViews() {
        ListItemViewHolder viewHolder = getHolderForPartRefresh();
        // A null holder means the row is not on screen, so there is nothing to update.
        if (viewHolder == null) {
            return;
        }
        RoundProgressBar loadingProgress = (RoundProgressBar) viewHolder.get(R.id.loading_progress);
        View cancelButton = viewHolder.get(R.id.video_cancel);

        ImageView retryButton = (ImageView) viewHolder.get(R.id.retry);
        // Retry and the spinner start hidden, and each branch below turns on only the controls
        // that its state needs.
        retryButton.setVisibility(View.GONE);
        View pregressView = viewHolder.get(R.id.wait_progress);
        View pregressViewnew = viewHolder.get(R.id.wait_progress2);
        pregressView.setVisibility(View.GONE);
        pregressView.setVisibility(View.GONE);
        // On API 14 and above the spinner reference is switched to wait_progress, so
        // wait_progress2 is never toggled there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            pregressViewnew = pregressView;
        }

        if (isRevItem || isSelfNotifyMessage()) {
            String url = imageMsg.getImgUrl();
            // true while the picture still has to be downloaded
            boolean noThumb = !TextUtils.isEmpty(url);
            if (noThumb) {
                String cachePath;
                if (url.startsWith("http")) {
                    cachePath = FileCacheStore.getCacheFilePath(url);
                    if (!TextUtils.isEmpty(cachePath)) {
                        File file = new File(cachePath);
                        noThumb = !file.exists();
                    }
                } else {// Handle local image URL like: [5466298800627712]0
                    // Consider this message has downloaded.
                    noThumb = false;
                }
            }
            // A row id entry in the already-downloaded cache also counts as downloaded, even when
            // the file check above failed.
            if (noThumb) {
                Object postObj = ChatDownloadHelper.alreadyDownloadCache.get(String.valueOf(imageMsg.getRowid()));
                noThumb = (null == postObj) ? true : false;
            }
            if (!noThumb) {
                cancelButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                pregressViewnew.setVisibility(View.GONE);
            } else {
                if (ChatDownloadHelper.isDownloading(imageMsg.getImgUrl())) {
                    // Prefers the byte count stored on the message and falls back to the download
                    // helper's count for this row id.
                    long cur = imageMsg.getProcessBytes();
                    if (cur == 0) {
                        cur = ChatDownloadHelper.getDownloadProgress(imageMsg.getRowid());
                    }
                    if (cur == 0) {
                        pregressViewnew.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        if (imageMsg.getImgSize() > 0) {
                            pregressViewnew.setVisibility(View.GONE);
                            // Percent from bytes: for example, 250000 of 1000000 bytes gives 100 *
                            // 250000 / 1000000 = 25.
                            int showt = (int) (100L * cur / imageMsg.getImgSize());
                            loadingProgress.setVisibility(View.VISIBLE);
                            loadingProgress.setProgress(showt);
                            cancelButton.setVisibility(View.VISIBLE);
                        } else {
                            // With no known total size a percentage cannot be computed, so the
                            // indeterminate spinner is shown instead.
                            pregressViewnew.setVisibility(View.VISIBLE);
                            loadingProgress.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Not downloading and not on disk: only retry is shown, and self-notify
                    // messages use the re-download icon.
                    pregressViewnew.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    if (isSelfNotifyMessage()) {
                        retryButton.setImageResource(R.drawable.video_redown);
                    }
                }
            }

        } else {
            if (isSending()) {
                // A sending message the user cancelled shows only the retry button, which resends
                // it.
                if (imageMsg.isCancelByUser()) {
                    cancelButton.setVisibility(View.GONE);
                    pregressViewnew.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    long cur = 0;
                    ChatUploadProcessHolder holder = AbstractChatAsyncUploadHttpRequest
                            .getUploadProcessHolder(String.valueOf(imageMsg.getRowid()));
                    if (null != holder) {
                        // Bytes are scaled by 100 before dividing, and fakeBytes wins when ahead:
                        // processBytes 300, fakeBytes 450 and size 1000 give 45000 / 1000 = 45.
                        cur = holder.processBytes * 100L;
                        if (holder.fakeBytes > holder.processBytes) {
                            cur = holder.fakeBytes * 100L;
                        }
                    } else {
                        cur = imageMsg.getProcessBytes() * 100L;
                    }
                    if (cur > 0 && imageMsg.getImgSize() > 0) {

                        int visibleProgress = (int) (cur / imageMsg.getImgSize());
                        // Capped at 98 so the bar never shows complete while the message is still
                        // marked as sending.
                        visibleProgress = visibleProgress > 98 ? 98 : visibleProgress;

                        loadingProgress.setProgress(visibleProgress);

                        loadingProgress.setVisibility(View.VISIBLE);
                        pregressViewnew.setVisibility(View.GONE);
                    } else {
                        pregressViewnew.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

            } else {
                if (isSendFailed()) {
                    // A failed send hides every status control here, retry included.
                    pregressViewnew.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                } else {
                    // Sent successfully: only the round bar and cancel button are hidden, since
                    // the spinner and retry were already hidden at the start.
                    loadingProgress.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);

                }
            }

        }
    }
}
