/*
 * Base for rows that hold a host Activity. The constructor copies the type into type2 so
 * subclasses can branch on it, and these rows carry no session.
 */
package com.braranor.cocovoice.activity.session.list;

import android.app.Activity;

import com.braranor.cocovoice.dao.model.SessionModel;

public abstract class ActivityItem extends SessionItemBase {
	protected Activity activity;
	protected int type2 = -1;
	
	public ActivityItem(int type, Activity activity) {
		super(type);
		this.type2 = type;
		this.activity = activity;
	}

	@Override
	public String getKey() {
		return "$";
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
