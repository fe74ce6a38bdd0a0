/*
 * Shows a news item in the big video layout, using ToutiaoCard's image, title and attach handling
 * plus a video length label filled from the item's video_len seconds.
 */
package com.braranor.cocovoice.activity.news.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class BigVideoCard extends ToutiaoCard {

    public BigVideoCard(SomaNewsItemModel newsItemModel) {
        super(newsItemModel);
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup container) {
        View v = super.createView(context, viewCache, position, container);
        // The length label is registered on top of the image and title ids the parent registers.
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
     * Formats seconds as MM:SS, with an HH: prefix when the hour part is non-zero, each part
     * zero-padded to two digits; 3725 gives 01:02:05, 59 gives 00:59, and zero or negative input
     * gives an empty label.
     */
    private String formatDuration(int seconds) {
        if (seconds <= 0)
            return "";
        Integer sec = seconds % 60;
        Integer min = (seconds / 60) % 60;
        // Hours are taken modulo 24, so 90000 seconds (25 hours) shows as 01:00:00.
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
        return R.layout.item_somanews_video_big;
    }
}
