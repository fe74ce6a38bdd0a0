/*
 * Placeholder row of type 0 for an empty session list. It uses the list_item_sessionempty layout
 * and carries no session.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class EmptySessionItem extends SessionItemBase {

	public EmptySessionItem() {
		super(0);
	}


	/**
	 * Both view overrides only delegate to the base, so the row shows its layout as inflated, with
	 * no binding of its own.
	 */
	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		
		return super.createView(context, viewCache, position, parent);
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
		super.bindView(viewCache, position, convertView, parent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_sessionempty;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
