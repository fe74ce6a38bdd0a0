/*
 * List row that hosts an ad's view. createView registers the divider and the container with the
 * ViewCache, and bindView reads them back to move the ad's own view into the container.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class AdSlotItem extends SessionItemBase {

	private BaseAd adData;
	
	public AdSlotItem(int type, BaseAd data) {
		super(type);
		this.adData = data;
	}


	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
		if(adData.getView() != null) {
			ViewGroup adContainer = (ViewGroup) viewCache.getView2(R.id.container);
			// Re-parenting happens only when the ad view sits somewhere else, so rebinding the
			// same row doesn't clear and re-add it. The divider is shown only after a move, and
			// nothing changes while the ad has no view.
			if(adData.getView().getParent() != adContainer) {
				// Move the ad view out of its previous parent before attaching it here
				if(adData.getView().getParent() != null) {
					((ViewGroup) adData.getView().getParent()).removeView(adData.getView());
				}
				adContainer.removeAllViews();
				adContainer.addView(adData.getView());
				viewCache.getView2(R.id.divider_line).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View itemView = super.createView(context, viewCache, position, parent);
		viewCache.setViewFor(itemView, R.id.divider_line);
		viewCache.setViewFor(itemView, R.id.container);
		return itemView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_ads;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
