/*
 * Common base for banner rows: keeps the type in itemType for subclass switches along with the
 * activity, reports the fixed index "$", and has no session model.
 */
package com.braranor.cocovoice.activity.session.item;

import android.app.Activity;

import com.braranor.cocovoice.dao.model.SessionModel;

public abstract class HighLightItemBase extends RecentBaseItemData {
	protected int itemType = -1;
	protected Activity mActivity = null;
	
	public HighLightItemBase(int type, Activity context) {
		super(type);
		itemType = type;
		mActivity = context;
	}
	
	@Override
	public String getIndex() {
		return "$";
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
