/*
 * Shows one BaseAd inside a list row. creatItemView stores the divider and container views in the
 * holder. drawItemView then moves the ad's single view into that container whenever it sits
 * elsewhere, so whichever row is bound last displays it.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

/**
 * List item that hosts the view of a loaded ad.
 */
public class AdsItem extends BaseListItemData {
	
	private BaseAd baseAd;
	
	public AdsItem(BaseAd baseAd){
		this.baseAd = baseAd;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_ads;
	}
	
	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position, View convertView,
		ViewGroup parent) {

		// An ad without a view leaves the row exactly as inflated, with the divider untouched.
		if (baseAd.getView() != null) {
			ViewGroup container = (ViewGroup) viewHolder.get(R.id.container);
			// A View may have only one parent, so it is detached from any previous container, such
			// as another recycled row, before being added here. If it already sits in this
			// container, nothing is redone.
			if (baseAd.getView().getParent() != container) {
				if (baseAd.getView().getParent() != null) {
					ViewGroup temp = (ViewGroup) baseAd.getView().getParent();
					temp.removeView(baseAd.getView());
				}
				container.removeAllViews();
				container.addView(baseAd.getView());
				viewHolder.get(R.id.divider_line).setVisibility(View.VISIBLE);
			}

		}
		
	}
	
	@Override
	public View creatItemView(Context context, ListItemViewHolder viewHolder,
		int position, ViewGroup parent) {
		View result = super.creatItemView(context, viewHolder, position, parent);
		viewHolder.set(result, R.id.divider_line);
		viewHolder.set(result, R.id.container);
		
		return result;
  	}
	

}
