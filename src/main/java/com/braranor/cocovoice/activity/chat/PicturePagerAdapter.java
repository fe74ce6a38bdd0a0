/*
 * Builds one pager page for each message in the list it holds, using the activity's shared
 * inflater, screen size and cache lookup. A page whose cached file exists is decoded at a
 * power-of-two sample size that keeps it no smaller than the screen; otherwise only the loading
 * circle shows. setMessages swaps the list and notifies the pager. Because getItemPosition reports
 * every page as gone, the pager re-creates all its pages for the new list.
 */
package com.braranor.cocovoice.activity.chat;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * The pages of the picture viewer, one a picture message: the picture from the file cache, scaled
 * to the screen, or the loading circle while the picture is not there; a tap closes the viewer and
 * a long press opens its menu.
 */
class PicturePagerAdapter extends PagerAdapter {

    private final PictureViewerActivity activity;
    private List<ChatMessageModel> messages;

    PicturePagerAdapter(PictureViewerActivity activity, List<ChatMessageModel> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    void setMessages(List<ChatMessageModel> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and re-create each page, so pages are
        // rebuilt from the new list rather than kept at their old indexes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is created lazily on the activity and shared by all pages.
        if (activity.inflater == null) {
            activity.inflater = LayoutInflater.from(activity);
        }
        View page = activity.inflater.inflate(R.layout.pic_viewer_item, container, false);
        PhotoView photo = (PhotoView) page.findViewById(R.id.pic_view);
        View loading = page.findViewById(R.id.pic_viewer_loading_progress);
        // These pages show pictures only, so the video play button is hidden.
        page.findViewById(R.id.video_play).setVisibility(View.GONE);
        photo.setOnViewTapListener(activity);
        photo.setOnLongClickListener(activity);

        String path = activity.getCachedFilePath(messages.get(position).getImgUrl());
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's width and height, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave both sides at least
            // the screen's. A 4320 by 7680 picture on a 1080 by 1920 screen goes 1, 2, 4 and
            // stops, since at 8 the width 540 is below 1080; it decodes to 1080 by 1920.
            while (options.outWidth / (options.inSampleSize * 2) >= activity.screenWidth
                    && options.outHeight / (options.inSampleSize * 2) >= activity.screenHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            photo.setImageBitmap(BitmapFactory.decodeFile(path, options));
            loading.setVisibility(View.GONE);
        } else {
            // No cached file: the photo stays empty and only the loading circle shows.
            loading.setVisibility(View.VISIBLE);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }
}
