/*
 * Base for each news-list row, holding the view type ids subclasses return from getViewType; on
 * attach it marks the card bound and then calls the subclass's onShow.
 */
package com.braranor.cocovoice.activity.news.card;

import android.content.Context;

import com.braranor.cocovoice.activity.listitem.BaseListItem;

public abstract class NewsCard extends BaseListItem {
    public static int viewTypeNormal = 1;
    public static int viewTypeToutiao = 2;
    public static int viewTypeAd = 3;
    public static int viewTypeLast = 5;
    protected boolean bound = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bound = true;
        onShow(context);
    }

    protected abstract void onShow(Context ctx);

    public abstract int getViewType();
}
