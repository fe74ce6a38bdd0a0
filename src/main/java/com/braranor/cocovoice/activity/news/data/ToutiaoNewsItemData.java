/*
 * A big-image news row binding an image and title from SomaNewsItemModel and opening the article
 * in the single-news page of MainTabActivity on click. Unlike the compact row it keeps no read
 * state, and subclasses extend its view registration and drawing.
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
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class ToutiaoNewsItemData extends BaseNewsItemData
{
    
    protected SomaNewsItemModel item;
    
  //最后一条不显示分割线
    private boolean hideDivider = false;
    
    /**
     * Hides the divider from the next draw on; there is no call here that shows it again.
     */
    public void setNoDivider() {
        hideDivider = true;
    }
    
    public ToutiaoNewsItemData(SomaNewsItemModel item)
    {
        super();
        this.item = item;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holderParent, int position, ViewGroup parent)
    {
        View view = super.creatItemView(context,  holderParent,  position,  parent);
        // Only image and title are registered here; subclasses add their own ids after this call.
        holderParent.set(view, R.id.image);
        holderParent.set(view, R.id.title);
        return view;
    }

    @Override
    public void drawItemView(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent)
    {
    	super.drawItemView(holderParent, position, convertView, parent);
        SimpleDraweeView image = (SimpleDraweeView)holderParent.get(R.id.image);
        // The image URL is used as given, without the preview URL step the compact row applies.
        image.setImageURI(Uri.parse(item.imgurl));
        
        ((TextView)holderParent.get(R.id.title)).setText(item.title);
        // The divider is shown or hidden on every draw, so a recycled view gets the right state.
        View divider = holderParent.get(com.braranor.baba.R.id.divider);
        // The divider id is not registered in creatItemView, so its lookup is null-checked.
        if (divider != null) {
            divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        }
    }
    
    public SomaNewsItemModel getItem()
    {
        return item;
    }

    @Override
    public int getItemLayout()
    {
        return com.braranor.baba.R.layout.item_somanews_toutiao;
    }
    
    @Override
    public int getItemType()
    {
        return TYPE_BIG_NEWS;
    }

    @Override
    public void onItemClick(Context context)
    {
        super.onItemClick(context);
        
        // Opens the article by its URL in MainTabActivity's single-news fragment; the base click
        // handler has already set clicked.
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_SINGLE);
        intent.putExtra("KEY_URL", item.url);
        MainTabActivity.startMainTabActivity(context, intent);
    }

	/**
	 * Big rows are not marked read, so nothing happens here.
	 */
	@Override
	protected void onNewsRead(Context context) {}
}
