/*
 * A compact news row that shows a thumbnail, title and a subtitle of description and date, and
 * greys the title once the article is read. The subtitle is built once in the constructor;
 * drawItemView binds the views and keeps the holder so that onNewsRead, reached through the base
 * click handler, can recolour the title later. A click marks the item read, then opens the
 * single-news page in MainTabActivity with the article URL.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.cocovoice.activity.news.SomaNewsManager;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NormalNewsItemData extends BaseNewsItemData
{
    /**
     * Holder of the last drawn view; set in drawItemView and read by onNewsRead, so the row must
     * be drawn before it is clicked.
     */
    private ListItemViewHolder holder;
    private String subtitle;
    protected SomaNewsItemModel item;
    
    //最后一条不显示分割线
    private boolean hideDivider = false;
    
    public void setNoDivider() {
        hideDivider = true;
    }
    
    public NormalNewsItemData(SomaNewsItemModel item)
    {
        super();
        this.item = item;
        final String pattern = "yyyy-MM-dd";
        // create_time is read as milliseconds since the epoch and formatted as year-month-day in
        // the app's chosen time locale.
        final SimpleDateFormat df = new SimpleDateFormat(pattern, LanguageSettingHelper.getInstance().getTimeLocale());
        String dateString = df.format(new Date(item.create_time));
        // Right-aligned languages put the date first, others the description first, joined by two
        // spaces.
        if (LanguageSettingHelper.isRightAlignLanguage()) {
        	this.subtitle = dateString + "  " + item.desc;
        }
        else {
        	this.subtitle = item.desc + "  " + dateString;
        }
    }
    
    public SomaNewsItemModel getItem()
    {
        return item;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holderParent, int position, ViewGroup parent)
    {
        View view = super.creatItemView(context, holderParent, position, parent);
        holderParent.set(view, R.id.image);
        holderParent.set(view, R.id.title);
        // signature and divider come from the baba resources while image and title use the
        // imported R.
        holderParent.set(view, com.braranor.baba.R.id.signature);
        holderParent.set(view, com.braranor.baba.R.id.divider);
        return view;
    }
    
    @Override
    public void drawItemView(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent)
    {
    	super.drawItemView(holderParent, position, convertView, parent);
    	holder = holderParent;
        SimpleDraweeView image = (SimpleDraweeView)holderParent.get(R.id.image);
        // The thumbnail goes through getSomanewsAvatarPreUrl, and the news id is stored as the
        // image tag for onNewsRead to compare later.
        final String url = ImageManager.getSomanewsAvatarPreUrl(item.imgurl);
        image.setImageURI(Uri.parse(url)); 
        image.setTag(item.news_id);
        
        TextView titleTv = (TextView)holderParent.get(R.id.title);
        titleTv.setText(item.title);
        // The title colour is reset to the unread colour on every draw and changed to grey below
        // only for read items, so a recycled view never keeps another row's grey.
        titleTv.setTextColor(image.getContext().getResources().getColor(com.braranor.baba.R.color.color_333333));
        
        ((TextView)holderParent.get(com.braranor.baba.R.id.signature)).setText(subtitle);
        if (hideDivider) {
            holderParent.get(com.braranor.baba.R.id.divider).setVisibility(View.GONE);
        } else {
            holderParent.get(com.braranor.baba.R.id.divider).setVisibility(View.VISIBLE);
        }
        if (item.read) {
            titleTv.setTextColor(image.getContext().getResources().getColor(com.braranor.baba.R.color.color_858585));
        }
    }

    @Override
    public void onItemClick(Context context)
    {
        // The base handler marks the row read before the page opens.
        super.onItemClick(context);
        
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_SINGLE);
        intent.putExtra("KEY_URL", item.url);
        MainTabActivity.startMainTabActivity(context, intent);
    }

    @Override
    public int getItemLayout()
    {
        return com.braranor.baba.R.layout.item_somanews_normal;
    }
    
    @Override
    public int getItemType()
    {
        return TYPE_NORMAL_NEWS;
    }

	@Override
	protected void onNewsRead(Context context) {
    	item.read = true;
        SomaNewsManager.getInstance().markNewsAsRead(item.news_id, item.create_time);
		// Recolours the title only if the held view still shows this item, so a view already showing
		// another article is not greyed.
		if (((String)holder.get(R.id.image).getTag()).equals(item.news_id)) {
            ((TextView)holder.get(R.id.title)).setTextColor(context.getResources().getColor(com.braranor.baba.R.color.color_858585));
        }
	}
}
