/*
 * Stacks an IndexListView that fills the parent under a fixed-width ListViewFastScrollIndicator,
 * and links the two at construction. When the current language is "ar", the indicator is aligned
 * left and switched to mirrored drawing; otherwise it is aligned right.
 */
package com.braranor.cocovoice.uiwidget.indexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.utils.AppUtils;

public class ListViewWithIndicator extends RelativeLayout {
	
	private IndexListView listView;
	
	private ListViewFastScrollIndicator indicator;
	
	private int indicatorWidth = (int) AppUtils.ScreenSize(105);
	
	public ListViewWithIndicator(Context context) {
		super(context);
		init(context);
	}

	public ListViewWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewWithIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		listView = new IndexListView(context);
		listView.setVerticalScrollBarEnabled(false);
		indicator = new ListViewFastScrollIndicator(context);
		listView.setIndicator(indicator);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The list is added first, so the indicator added after it draws above the list and gets
		// touches first.
		addView(listView, listParams);
		LayoutParams indicatorParams = new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
		if (LanguageManager.getInstance().getCurrentLanguage().equals("ar")) {
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			indicator.setArabic(true);
		}else{
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		addView(indicator, indicatorParams);
	}
	
	public  IndexListView getListView(){
		return listView;
	}

	public void setListView(IndexListView listView) {
		// This changes only the reference that getListView returns; the view added in init stays
		// in the layout with its indicator.
		this.listView = listView;
	}
	
	public void setTouchPositionChangeListener(ListViewFastScrollIndicator.SectionTextProvider listener){
		indicator.setTouchPositionChangeListener(listener);
	}
}
