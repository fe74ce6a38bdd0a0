/*
 * Tip row tied to an Activity. The constructor picks text resources and arrow visibility from the
 * type, createView caches the title, content and arrow views, and bindView applies those choices.
 */
package com.braranor.cocovoice.activity.session.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class HighlightItem extends ActivityItem {
	
	/**
	 * -1 marks a resource as unset; bindView then leaves that TextView with the layout's own text.
	 */
	int titleRes = -1;
	int descriptionRes = -1;
	boolean hideIcon;

	public HighlightItem(int type, Activity activity) {
		super(type, activity);
		
		// Only type 6 sets resources here. For any other type both stay -1 and the arrow icon
		// stays visible.
		if(type2 == 6) {
			hideIcon = true;
			titleRes = R.string.inbox_tips_network;
			descriptionRes = R.string.inbox_tips_network_description;
		}
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
		
		TextView title = (TextView) viewCache.getView2(R.id.highlight_title);
		TextView desc = (TextView) viewCache.getView2(R.id.highlight_content);
		
		if(titleRes != -1) {
			title.setText(titleRes);
		}
		
		if(descriptionRes != -1) {
			desc.setText(descriptionRes);
		}
		
		// Both branches set visibility so that a reused row view never keeps the arrow state of an
		// earlier item.
		if(hideIcon) {
			viewCache.getView2(R.id.next_icon).setVisibility(View.GONE);
		} else {
			viewCache.getView2(R.id.next_icon).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View convertView = super.createView(context, viewCache, position, parent);
		
		viewCache.setViewFor(convertView, R.id.highlight_title);
		viewCache.setViewFor(convertView, R.id.highlight_content);
		viewCache.setViewFor(convertView, R.id.next_icon);
		return convertView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_recent_highlight;
	}
}
