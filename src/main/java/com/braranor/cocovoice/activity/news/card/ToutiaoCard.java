/*
 * Shows a SomaNewsItemModel as a toutiao-style row with an image and a title; unlike NormalCard it
 * keeps no read state and has no subtitle. Attaching it launches MainTabActivity with the item's
 * URL, and BigVideoCard builds on it.
 */
package com.braranor.cocovoice.activity.news.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlanex.mdt.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class ToutiaoCard extends NewsCard {

    private boolean hideDivider = false;
    /**
     * Protected so subclasses such as BigVideoCard can read fields like video_len; getNewsItem
     * exposes it to other callers.
     */
    protected SomaNewsItemModel newsItem;

    public ToutiaoCard(SomaNewsItemModel newsItem) {
        super();
        this.newsItem = newsItem;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup container) {
        View v = super.createView(context, viewCache, position, container);
        viewCache.setViewFor(v, R.id.image);
        viewCache.setViewFor(v, R.id.title);
        return v;
    }

    @Override
    protected void onShow(Context ctx) {

    }

    @Override
    public void bindView(ViewCache viewCache, int position, View container, ViewGroup parent) {
        super.bindView(viewCache, position, container, parent);
        SimpleDraweeView image = (SimpleDraweeView) viewCache.getView2(R.id.image);
        // The image URL is used as given, not reduced to a 300 thumbnail as NormalCard does.
        image.setImageURI(Uri.parse(newsItem.imgurl));
        TextView title = (TextView) viewCache.getView2(R.id.title);
        title.setText(newsItem.title);
        // The divider is hidden only when hideDivider is true; nothing here shows it again.
        if (hideDivider) {
            View divider = viewCache.getView2(com.braranor.baba.R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    public SomaNewsItemModel getNewsItem() {
        return newsItem;
    }

    @Override
    public int getViewType() {
        return viewTypeToutiao;
    }

    @Override
    public void onAttach(Context context) {
        // onShow does nothing here, so attaching only launches MainTabActivity with fragment key
        // 36 and the item's URL, the same extras NormalCard uses.
        super.onAttach(context);
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", 36);
        intent.putExtra("KEY_URL", newsItem.url);
        MainTabActivity.launch(context, intent);
    }

    @Override
    public int getLayoutId() {
        return com.braranor.baba.R.layout.item_somanews_toutiao;
    }
}
