/*
 * Shows a news item in the video layout, keeping NormalCard's image, title, subtitle, read
 * handling and view type, and adding a video length label.
 */
package com.braranor.cocovoice.activity.news.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class VideoCard extends NormalCard {
    public VideoCard(SomaNewsItemModel newsItem) {
        super(newsItem);
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup container) {
        View v = super.createView(context, viewCache, position, container);
        viewCache.setViewFor(v, R.id.video_len);
        return v;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View container, ViewGroup parent) {
        super.bindView(viewCache, position, container, parent);
        TextView tv = (TextView) viewCache.getView2(R.id.video_len);
        if (tv != null)
            tv.setText(formatDuration(newsItem.video_len));
    }

    /**
     * Seconds become MM:SS, with an HH: prefix when the hour is non-zero and each part padded to
     * two digits; 125 gives 02:05, 3600 gives 01:00:00, and zero or less gives an empty label.
     */
    private String formatDuration(int seconds) {
        if (seconds <= 0)
            return "";
        Integer sec = seconds % 60;
        Integer min = (seconds / 60) % 60;
        // Hours wrap at 24, so any length of a day or more drops its whole days.
        Integer hour = (seconds / 3600) % 24;

        StringBuilder sb = new StringBuilder("");
        if (hour != 0) {
            if (hour < 10)
                sb.append("0" + hour + ":");
            else
                sb.append(hour + ":");
        }
        if (min != 0) {
            if (min < 10)
                sb.append("0" + min + ":");
            else
                sb.append(min + ":");
        } else {
            sb.append("00:");
        }
        if (sec != 0) {
            if (sec < 10)
                sb.append("0" + sec);
            else
                sb.append(sec);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_somanews_video;
    }
}
