/*
 * List row that hosts a shared ad view inside its container. creatItemView registers the container
 * and divider with the holder, and drawItemView moves the ad view into that container.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class AdsItem extends RecentBaseItemData{

	private BaseAd baseAd;
	
	public AdsItem(int type, BaseAd ads){
		super(type);
		baseAd = ads;
	}
	
	@Override
	public SessionModel getSessionModel() {
		return null;
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_ads;
	}
	
	@Override
	public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {		
		if (baseAd.getView() != null){
			ViewGroup  container = (ViewGroup) holder.get(R.id.container);
			// An Android view can have only one parent, so the ad view is detached from any
			// earlier row before it is added here. When it already sits in this container, nothing
			// is redone and the divider is left as it is.
			if (baseAd.getView().getParent() != container){
					
				if (baseAd.getView().getParent() != null){
					((ViewGroup)baseAd.getView().getParent()).removeView(baseAd.getView());
				}
				
				container.removeAllViews();
				container.addView(baseAd.getView());
				holder.get(R.id.divider_line).setVisibility(View.VISIBLE);
			}
		}
	}

	
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		View view = super.creatItemView(context, holder, position, parent);
		holder.set(view,R.id.divider_line);
		holder.set(view,R.id.container);
		return view;
	}	
}
