/*
 * Renders a sticker chat message as an auto-playing animated image, with a loading indicator
 * instead while the sticker is not yet available, and supplies its context menu and tap action.
 * The constructor caches the message's sticker blob, whose set id and sticker id build the GIF URL
 * used by both drawItemView and doClickAction. creatItemView registers the image and progress
 * views and clears the controller flag. drawItemView then calls bindAnimation, which attaches the
 * cached Fresco controller once to each newly created view. A tap opens the sticker viewer page
 * only when DownLoadManager.downloadFile returns a result for that URL.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

public class ChatItemSticker extends BaseChatItem {

    /**
     * Cast from the model passed to the constructor, so that model must be a StickerChatMessage or
     * construction throws ClassCastException.
     */
    private StickerChatMessage stickerMessage;

    /**
     * Source of setID and stickerID for the URL, the menu checks and the click intent.
     */
    private StickerBlob stickerBlob;

    /**
     * Built lazily and reused across redraws; stays null until a non-empty local file path is
     * found, so each later draw retries.
     */
    private DraweeController controller;

    /**
     * True once the controller is set on the current image view; creatItemView resets it so a
     * freshly created view gets the controller too.
     */
    private boolean controllerApplied;

    public ChatItemSticker(ChatMessageModel msgInfo, ChatItemActions actions) {
        super(msgInfo, actions);
        stickerMessage = (StickerChatMessage) msgInfo;
        stickerBlob = stickerMessage.getBlobObj();
    }

    @Override
    public void updateMenu(ICocoContextMenu menu) {
        menu.setHeaderTitle(R.string.chats_descriptor_sticker);
        if(canReplyNow()){
            menu.addItem(1, R.string.baba_common_reply);
        }
        // Forward and download entries depend on the sticker set as judged by StickerHelper;
        // delete and more options are always added.
        if (StickerHelper.canForward(stickerBlob.setID)) {
            menu.addItem(4, R.string.chat_forward);
        }
        if (StickerHelper.showDownloadMenuInChat(stickerBlob.setID)) {
            menu.addItem(8, R.string.sticker_download_button);
        }
        menu.addItem(2, R.string.Delete);
        menu.addItem(11, R.string.baba_menu_moreoption);
    }

    private void bindAnimation(String downloadurl, SimpleDraweeView imageView) {
        if (controller == null) {
            String filepath = DownLoadManager.getDownloadFilePathByUrl(downloadurl);
            if (!TextUtils.isEmpty(filepath)) {
                controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("file://" + filepath)).build();
            }
        }
        // Skips setting the same controller again on every redraw of the same view.
        if (!controllerApplied && controller != null) {
            imageView.setController(controller);
            controllerApplied = true;
        }
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.get(R.id.gifContent);
        imageView.setTag(this);

        View loading_progress = holder.get(R.id.loading_progress);
        // File name is the sticker id plus ".gif", e.g. stickerID 12 gives "12.gif" inside its
        // set.
        String stickerUrl = StickerHelper.getStickerItemUrl(stickerBlob.setID, stickerBlob.stickerID + ".gif");
        // A non-null result means the sticker can be shown. Otherwise the progress view is shown
        // and the image is made INVISIBLE, which keeps its layout space.
        if (DownLoadManager.downloadFile(stickerUrl) != null) {
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }

            bindAnimation(stickerUrl, imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            if (loading_progress != null) {
                loading_progress.setVisibility(View.VISIBLE);
            }
            imageView.setVisibility(View.INVISIBLE);
        }
        super.drawItemView(holder, position, convertView, parent);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View v = super.creatItemView(context, holder, position, parent);
        holder.set(v, R.id.gifContent);
        holder.set(v, R.id.loading_progress);
        controllerApplied = false;
        return v;
    }

    @Override
    public int getSubItemLayout() {
        // Received items use the merged layout when isSubMergedUi is true; sent items always use
        // the single send layout.
        if (isRecvMessage()){
            if(isSubMergedUi()){
                return R.layout.chat_sticker_grecv;
            }
            return R.layout.chat_sticker_recv;
        }else{
            return R.layout.chat_sticker_send;
        }
    }

    @Override
    protected boolean needWhiteStatusIcon() {
        return true;
    }

    @Override
    public void doClickAction(Context context) {
        // Same URL as drawItemView; taps do nothing until downloadFile returns non-null, then the
        // set id, sticker id and URL are passed to the sticker click view page.
        String stickerUrl = StickerHelper.getStickerItemUrl(stickerBlob.setID, stickerBlob.stickerID + ".gif");
        if (DownLoadManager.downloadFile(stickerUrl) != null) {
            Intent intent = new Intent();
            intent.putExtra("KEY_STICKER_SETID", stickerBlob.setID);
            intent.putExtra("KEY_STICKER_ID", stickerBlob.stickerID);
            intent.putExtra("STICKER_URL", stickerUrl);
            SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_STICKER_CLICKVIEW, intent);
        }
    }

}
