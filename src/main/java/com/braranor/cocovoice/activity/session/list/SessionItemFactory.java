package com.braranor.cocovoice.activity.session.list;

import android.app.Activity;

import com.braranor.cocovoice.utils.AppUtils;

public abstract class SessionItemFactory {
	
	/**
	 * The network tip (type 6) while the phone has no network, as HighLightItemHelper gives it to
	 * the older lists; null otherwise, so callers must check for null before adding the item.
	 */
	public static ActivityItem create(Activity activity) {
		if(!AppUtils.isNetworkAvailable())  {
			return new HighlightItem(6, activity);
		}
		
		return null;
	}
}
