/*
 * A footer row that shows a formatted notice built from the count given at construction.
 * createView registers the text view by id, and bindView fills it with the moments_10_visible
 * string, formatting that count into it.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class StrangerFooterItem extends BaseListItem {

	int count;
	
	public StrangerFooterItem(int count) {
		this.count = count;
	}
	
	@Override
	public View createView(Context context, ViewCache viewCache,int position, ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		viewCache.setViewFor(view, R.id.self_moment_stranger_footer_tv);
		return view;
	}
	
	@Override
	public void bindView(ViewCache viewCache, int position, View view,ViewGroup parent) {
		TextView textView = (TextView) viewCache.getView2(R.id.self_moment_stranger_footer_tv);
		// When the application context is null the text is not set, so a reused view keeps its
		// previous text.
		if(BabaApplication.getAppContext() != null)
		textView.setText(BabaApplication.getAppContext().getString(R.string.moments_10_visible, count));
	}


	@Override
	public int getLayoutId() {
		return R.layout.list_item_self_moment_stranger_footer;
	}

}
