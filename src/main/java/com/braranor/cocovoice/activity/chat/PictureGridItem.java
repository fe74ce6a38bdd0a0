/*
 * One cell of the picture grid, tied to a single picture message. bindView shows the cached
 * picture scaled to a third of the screen width, or the default drawable when no cached file
 * exists. onAttach opens PictureViewerActivity on that message with the grid activity's chat type.
 * createView registers the child view ids that bindView reads back through the ViewCache.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.obrilia.android.util.FileCacheStore;

import java.io.File;

/** A cell of the picture grid: the picture's thumbnail; a tap opens it in the picture viewer. */
class PictureGridItem extends BaseListItem {

    /**
     * Supplies the chat type passed on to the viewer and the resources for the placeholder
     * drawable.
     */
    private final PictureViewAllActivity activity;
    private final ChatMessageModel message;

    PictureGridItem(PictureViewAllActivity activity, ChatMessageModel message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public ChatMessageModel getMessage() {
        return message;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        // Registers both child views so that bindView can fetch them through getView2.
        viewCache.setViewFor(view, R.id.pic_item_image);
        viewCache.setViewFor(view, R.id.gif_tag);
        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
        ImageViewEx imageView = (ImageViewEx) viewCache.getView2(R.id.pic_item_image);
        viewCache.getView2(R.id.gif_tag).setVisibility(message.isGif() ? View.VISIBLE : View.GONE);
        String url = message.getImgUrl();
        // An empty url skips the cache lookup; an empty path and a path whose file is gone both
        // fall back to the default drawable.
        String localPath = TextUtils.isEmpty(url) ? null : FileCacheStore.getCacheFilePathByUrl(url);
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            imageView.setImageResource(R.drawable.picfolder_item_default);
        } else {
            // Square target of a third of the screen width: a 1080-pixel-wide screen loads the
            // picture at 360 by 360.
            int size = AppUtils.ScreenSize.x / 3;
            imageView.loadImage(url, activity.getResources().getDrawable(R.drawable.picfolder_item_default), size, size);
        }
    }

    @Override
    public void onAttach(Context context) {
        Intent intent = new Intent(context, PictureViewerActivity.class);
        // The viewer gets the message itself and the chat type under the same keys
        // ViewAllClickListener uses for the grid.
        intent.putExtra("intent_picture_msg", message);
        intent.putExtra("CHAT_TYPE", activity.chatType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.grid_item_pic;
    }
}
