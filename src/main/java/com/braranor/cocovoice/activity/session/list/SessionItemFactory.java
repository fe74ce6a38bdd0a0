package com.braranor.cocovoice.activity.session.list;

import android.app.Activity;

import com.braranor.cocovoice.utils.AppUtils;

public abstract class SessionItemFactory {
	
	/**
	 * Returns null on legacy Android, so callers must check for null before adding the item.
	 */
	public static ActivityItem create(Activity activity) {
		if(!AppUtils.isLegacyAndroid())  {
			return new HighlightItem(6, activity);
		}
		
		return null;
	}
}
