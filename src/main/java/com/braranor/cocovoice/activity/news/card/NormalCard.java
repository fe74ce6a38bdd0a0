/*
 * Shows one SomaNewsItemModel as a standard news row with a thumbnail, a title and a subtitle made
 * of description and date. bindView fills the row and keeps its ViewCache. onAttach calls onShow
 * through NewsCard, and onShow uses that cache to grey the title and record the item as read.
 * onAttach then launches MainTabActivity with the item's URL, so bindView must have run before
 * onAttach.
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
import com.braranor.cocovoice.activity.news.NewsCacheManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.ImageUrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NormalCard extends NewsCard {
    private boolean hideDivider = false;
    protected SomaNewsItemModel newsItem;
    private String subtitle;
    /**
     * Set by bindView and read by onShow; it is the cache of whichever row last bound this card.
     */
    private ViewCache holder;

    public NormalCard(SomaNewsItemModel newsItem) {
        super();
        this.newsItem = newsItem;
        // create_time is taken as epoch milliseconds and formatted in the app's chosen locale;
        // right-to-left languages put the date first, otherwise the subtitle reads description,
        // two spaces, date.
        String time = new SimpleDateFormat("yyyy-MM-dd", LanguageManager.getInstance().getLocale()).format(new Date(newsItem.create_time));
        if (LanguageManager.isRtl())
            subtitle = time + "  " + newsItem.desc;
        else
            subtitle = newsItem.desc + "  " + time;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup container) {
        View v = super.createView(context, viewCache, position, container);
        viewCache.setViewFor(v, R.id.image);
        viewCache.setViewFor(v, R.id.title);
        viewCache.setViewFor(v, com.braranor.baba.R.id.signature);
        viewCache.setViewFor(v, com.braranor.baba.R.id.divider);
        return v;
    }

    @Override
    public int getViewType() {
        return viewTypeNormal;
    }

    @Override
    protected void onShow(Context ctx) {
        View image = holder.getView2(R.id.image);
        // If the recycled row now shows another item, its tag differs from this news id and
        // nothing is marked read.
        if (!((String) image.getTag()).equals(newsItem.news_id))
            return;
        newsItem.read = true;
        TextView title = (TextView) holder.getView2(R.id.title);
        title.setTextColor(ctx.getResources().getColor(com.braranor.baba.R.color.color_858585));
        // Read state is kept both on the model, for later binds, and in NewsCacheManager by id and
        // create time.
        NewsCacheManager.getInstance().markNewsRead(newsItem.news_id, newsItem.create_time);
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View container, ViewGroup parent) {
        super.bindView(viewCache, position, container, parent);
        this.holder = viewCache;
        SimpleDraweeView image = (SimpleDraweeView) viewCache.getView2(R.id.image);
        image.setImageURI(Uri.parse(ImageUrlUtils.toThumbnail300(newsItem.imgurl)));
        //用来判断此view是否对应此新闻
        image.setTag(newsItem.news_id);

        TextView title = (TextView) viewCache.getView2(R.id.title);
        title.setText(newsItem.title);
        // The unread colour is set on every bind because the row may be recycled from a read item;
        // the read colour is applied again below when needed.
        title.setTextColor(image.getContext().getResources().getColor(com.braranor.baba.R.color.color_333333));

        TextView signature = (TextView) viewCache.getView2(com.braranor.baba.R.id.signature);
        signature.setText(subtitle);
        // The divider is hidden only when hideDivider is true, and this method never makes it
        // visible again.
        if (hideDivider) {
            View divider = viewCache.getView2(com.braranor.baba.R.id.divider);
            divider.setVisibility(View.GONE);
        }

        if (newsItem.read) {
            title.setTextColor(image.getContext().getResources().getColor(com.braranor.baba.R.color.color_858585));
        }
    }

    @Override
    public int getLayoutId() {
        return com.braranor.baba.R.layout.item_somanews_normal;
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs onShow first, so the item is marked read before MainTabActivity is
        // launched with fragment key 36 and the item's URL under KEY_URL.
        super.onAttach(context);
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", 36);
        intent.putExtra("KEY_URL", newsItem.url);
        MainTabActivity.launch(context, intent);
    }
}
