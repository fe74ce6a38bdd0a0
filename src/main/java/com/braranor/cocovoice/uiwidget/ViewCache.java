package com.braranor.cocovoice.uiwidget;

import android.view.View;

import com.braranor.cocovoice.activity.listitem.BaseListItem;

public class ViewCache {

	@SuppressWarnings("unused")
	private int position = 0;
	private android.support.v4.d.n<View> views = new android.support.v4.d.n<View>();
	private BaseListItem listener;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setViewFor(View v, int resourceid) {
		// Keyed by the same resource id. The stored view is null if v has no child with that id.
		views.b(resourceid, v.findViewById(resourceid));
	}

	public void putView(int id, View view) {
		views.b(id, view);
	}

	public View getView2(int id) {
		return views.a(id);
	}

	public void setListener(BaseListItem listener) {
		this.listener = listener;
	}

	public void clear() {
		views.c();
	}
}
