/*
 * Renders a GIF chat message as a list row: a blurred thumbnail decoded from the blob's base64
 * thumb string sits behind an animated view, and a controller loads the playable URL into that
 * view. Loading starts when the message is already downloaded, when ChatDownloadHelper already
 * lists the same URL as downloading, or when the auto-download setting allows the current network;
 * otherwise a retry button is shown, and tapping it starts loading. The downloadStarted flag, set
 * by creatItemView, drawItemView and retryLoad, stops drawItemView from attaching another
 * controller. Controller callbacks look up the row through getHolderForPartRefresh to hide the
 * progress circle or show retry again.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;
import com.braranor.cocovoice.activity.chat.PictureViewerFragment;
import com.braranor.cocovoice.activity.chat.download.ChatDownloadHelper;
import com.braranor.cocovoice.activity.chat.pictureViewer.PictureItemData;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.braranor.cocovoice.uiwidget.image.SomaControllerListener;
import com.braranor.cocovoice.uiwidget.image.SomaDraweeController;
import com.braranor.cocovoice.utils.FastBlur;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

/**
 * 描述：gif消息
 */

public class ChatItemGif extends ChatPicBase {
    /**
     * Taken from the message once in the constructor; it supplies the thumbnail bytes, the width
     * and height used for sizing, and the playable and preview URLs.
     */
    private GifBlob gifBlob;
    private GifChatMessage gifMessage;
    /**
     * Never reset in this class, so after any path attaches a controller, later drawItemView calls
     * for this item skip the start-loading block.
     */
    private boolean downloadStarted;
    /**
     * Decoded and blurred once, then reused on every redraw; it holds the unblurred decode if
     * blurring returned null.
     */
    private Bitmap thumbBitmap;

    /**
     * info must be a GifChatMessage, or the cast throws ClassCastException.
     */
    public ChatItemGif(ChatMessageModel info, ChatItemActions actions) {
        super(info, actions);
        gifMessage = (GifChatMessage) info;
        gifBlob = gifMessage.getBlobObj();
    }

    /**
     * Reply is offered only while canReplyNow holds; Forward and save-to-GIFs need the GIF to be
     * downloaded, and save-to-GIFs also needs supportGif from the config manager; Delete and
     * more-options are always added.
     */
    @Override
    public void updateMenu(ICocoContextMenu menu) {
        menu.setHeaderTitle(R.string.baba_chats_gif);
        if (canReplyNow()) {
            menu.addItem(1, R.string.baba_common_reply);
        }
        if (gifMessage.isDownloaded()) {
            menu.addItem(4, R.string.chat_forward);
            if (SomaConfigMgr.getInstance().supportGif()) {
                menu.addItem(5, R.string.baba_chats_savetogifs);
            }
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    @Override
    protected boolean needWhiteStatusIcon() {
        return true;
    }

    /**
     * Sets up the thumbnail first and starts loading only if no controller was attached yet, then
     * hands off to the base class for the shared parts of the row.
     */
    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        ImageView forGrounfImageView = (ImageView) holder.get(R.id.gifPicContentBlur);
        AnimatedImageView animatedImageView = (AnimatedImageView) holder.get(R.id.gifPicContent);
        setImageView(animatedImageView);
        try {
            // If decoding returns null, the field stays null and the next draw tries again.
            if (thumbBitmap == null) {
                thumbBitmap = ImageUtil.createBitmapFromBase64ThumbString(gifBlob.thumb_bytes);
                if (thumbBitmap != null) {
                    // 模糊图片高斯模糊处理
                    Bitmap gaussBitmap = FastBlur.doBlur(thumbBitmap, 2, false);
                    // Falling back to the unblurred bitmap keeps a thumbnail visible even when
                    // blurring fails.
                    thumbBitmap = gaussBitmap != null ? gaussBitmap : thumbBitmap;
                }
            }
            if (thumbBitmap != null) {
                forGrounfImageView.setImageBitmap(thumbBitmap);
            }
        } catch (Throwable e) {
            // 缩略图处理失败时忽略
        }
        // Uses the same three triggers as creatItemView, but the downloadStarted guard keeps a
        // redraw from restarting a load that is already under way; the progress circle shown here
        // is hidden later by onFinalImageSet or onFailure.
        if (!downloadStarted &&
                (gifMessage.isDownloaded() || ChatDownloadHelper.isOtherDownloading(gifBlob.getPlayAbleUrl()) || shouldAutoDownload())) {
            holder.get(R.id.retry).setVisibility(View.GONE);
            holder.get(R.id.circle_progress).setVisibility(View.VISIBLE);
            animatedImageView.setSomaDraweeController(buildController());
            downloadStarted = true;
        }
        super.drawItemView(holder, position, convertView, parent);
    }

    /**
     * Registers the GIF views in the holder, sizes the picture frame from the blob dimensions and
     * decides whether loading starts at once or waits for the retry button.
     */
    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.gifPicContent);
        holder.set(view, R.id.gifPicContentBlur);
        holder.set(view, R.id.circle_progress);
        holder.set(view, R.id.pic_parent);
        holder.set(view, R.id.retry);
        View pic = holder.get(R.id.pic_parent);
        // caculatePhotoSize turns the blob's width and height into display sizes; if it returned
        // {200, 150}, the frame would be 200 + WIDTHPADDING wide and 150 + HEIGHTPADDING high.
        int[] sizeArr = caculatePhotoSize(gifBlob.width, gifBlob.height);
        ViewGroup.LayoutParams lp = pic.getLayoutParams();
        lp.width = sizeArr[0] + WIDTHPADDING;
        lp.height = sizeArr[1] + HEIGHTPADDING;

        ImageView retry = (ImageView) holder.get(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
        // This branch does not check downloadStarted and leaves the progress circle as the layout
        // set it; only the else branch hides it.
        if (gifMessage.isDownloaded() || ChatDownloadHelper.isOtherDownloading(gifBlob.getPlayAbleUrl()) || shouldAutoDownload()) {
            retry.setVisibility(View.GONE);
            ((AnimatedImageView) holder.get(R.id.gifPicContent)).setSomaDraweeController(buildController());
            downloadStarted = true;
        } else {
            // With no trigger met, nothing loads until the user taps retry.
            retry.setVisibility(View.VISIBLE);
            holder.get(R.id.circle_progress).setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * 当前网络是否满足gif自动下载设置
     *
     * @return
     */
    private boolean shouldAutoDownload() {
        boolean isRead = false;
        int gifAutoDownloadOption = SettingHelper.getGifAutoDownloadOption();
        if (gifAutoDownloadOption != 0) {
            int networkType = NetworkBroadcastReceiver.refreshNetworkTypeCode();
            if (networkType != 0) {
                if (gifAutoDownloadOption == 1) {
                    if (1 == networkType) {
                        isRead = true;
                    } else {
                        isRead = false;
                    }
                } else {
                    isRead = true;
                }
            } else {
                isRead = false;
            }
        }
        return isRead;
    }

    /**
     * 点击重试，开始下载gif
     */
    private void retryLoad() {
        ListItemViewHolder holder = getHolderForPartRefresh();
        if (holder != null) {
            View retryView = holder.get(R.id.retry);
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
            holder.get(R.id.circle_progress).setVisibility(View.VISIBLE);
            // Listing the URL as downloading makes later creatItemView and drawItemView calls
            // treat it as in progress and start loading without the button.
            ChatDownloadHelper.addToOtherDownloading(gifBlob.getPlayAbleUrl());
            AnimatedImageView animatedImageView = ((AnimatedImageView) holder.get(R.id.gifPicContent));
            animatedImageView.setSomaDraweeController(buildController());
            downloadStarted = true;
        }
    }

    /**
     * Each callback fetches the holder again instead of capturing one, because the row's views may
     * have been recycled or scrolled away by the time loading ends; a null holder means no views
     * are changed.
     */
    private SomaDraweeController buildController() {
        SomaDraweeController somaDraweeController = new SomaDraweeController.Builder()
                .setUrl(gifBlob.getPlayAbleUrl())
                .setPrevUrl(gifBlob.prevUrl)
                .setController(new SomaControllerListener() {
                    @Override
                    public void onFinalImageSet() {
                        ListItemViewHolder holder = getHolderForPartRefresh();
                        if (holder != null) {
                            View circle_g = holder.get(R.id.circle_progress);
                            if (circle_g != null) {
                                circle_g.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        ListItemViewHolder holder = getHolderForPartRefresh();
                        if (holder != null) {
                            View retryView = holder.get(R.id.retry);
                            if (retryView != null) {
                                retryView.setVisibility(View.VISIBLE);
                            }

                            View circle_g = holder.get(R.id.circle_progress);
                            if (circle_g != null) {
                                circle_g.setVisibility(View.GONE);
                            }
                        }
                    }
                }).build();
        return somaDraweeController;
    }


    /**
     * Received items pick the merged or plain layout; sent items use one layout either way.
     */
    @Override
    public int getSubItemLayout() {
        if (isRevItem) {
            return isSubMergedUi() ? R.layout.chat_gif_grecv : R.layout.chat_gif_recv;
        } else {
            return R.layout.chat_gif_send;
        }
    }

    /**
     * The viewer opens only for a downloaded GIF with a bound image view; context must be a
     * CocoBaseActivity, or the cast throws.
     */
    @Override
    public void doClickAction(Context context) {
        super.doClickAction(context);
        if (gifMessage.isDownloaded() && getImageView() != null) { // 跳转自定义图片浏览器界面
            Intent uiIntent = new Intent();
            uiIntent.setClass(context, MainTabActivity.class);
            uiIntent.putExtra("key_fragment", 2);
            uiIntent.putExtra("intent_picture_msg", m_msgInfo);
            uiIntent.putExtra("CHAT_TYPE", m_msgInfo.getSessionType());
            PictureViewerFragment f = new PictureViewerFragment((CocoBaseActivity) context, uiIntent);
            // Item data is looked up in ChatBaseFragment.listviewCache by this message's row id,
            // together with the current image view.
            f.createView(PictureItemData.getItemData(ChatBaseFragment.listviewCache, getMsgRowId(), getImageView()));
        }
    }
}
