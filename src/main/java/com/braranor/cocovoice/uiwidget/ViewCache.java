/*
 * Keeps a list row's child views in a sparse array keyed by resource id, so getView2 can return
 * them as the caller's type without looking them up again.
 */
package com.braranor.cocovoice.uiwidget;

import android.view.View;

import com.braranor.cocovoice.activity.listitem.BaseListItem;

public class ViewCache {

	@SuppressWarnings("unused")
	private int position = 0;
	private android.support.v4.util.SparseArrayCompat<View> views = new android.support.v4.util.SparseArrayCompat<View>();
	private BaseListItem listener;

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Stores whatever findViewById returns, including null when v has no such child.
	 */
	public void setViewFor(View v, int resourceid) {
		views.put(resourceid, v.findViewById(resourceid));
	}

	public void putView(int id, View view) {
		views.put(id, view);
	}

	/**
	 * The cast is unchecked, so asking for the wrong type fails only where the result is used. An
	 * unknown id returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView2(int id) {
		return (T) views.get(id);
	}

	public void setListener(BaseListItem listener) {
		this.listener = listener;
	}

	public void clear() {
		views.clear();
	}
}
