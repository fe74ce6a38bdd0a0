/*
 * Type constants for recent-list rows plus a factory for banner rows. getHighLightItemType picks
 * the banner for the current state, and CreateHighLightItem turns a type into an item, or null
 * when no banner applies.
 */
package com.braranor.cocovoice.activity.session.item;

import android.app.Activity;

import com.braranor.cocovoice.utils.HelperFunc;

public abstract class HighLightItemHelper {
	public static final String KEY_PRE = "number of session";
	public static final int HIGHLIGHT_TYPE_PHONE_VERIFY = 1;
	public static final int HIGHLIGHT_NETWORK = 6;
	public static final int HIGHLIGHT_REMINDER_TYPE_PHONE_VERIFIED = 7;
	public static final int HIGHLIGHT_SET_PASSWORD = 8;
	public static final int HIGHLIGHT_WEBLOGIN = 4;
	public static final int HIGHLIGHT_MUSIC = 5;
	public static final int HIGHLIGHT_RateSOMA = 10;
	public static final int TYPE_EMPTY = 0;
	public static final int TYPE_GUIDE = -4;
	public static final int TYPE_SHARE = -3;
	public static final int TYPE_CHAT = -2;
	public static final int TYPE_AD_TODAY = -1;
	public static final int TYPE_ADS = -5;
	
	/**
	 * Only missing connectivity yields a banner; otherwise it returns -1, which the factory maps
	 * to null, so no banner row is added.
	 */
	public static int getHighLightItemType(){
		if (!HelperFunc.hasInternet()){
			return HIGHLIGHT_NETWORK;
		}

		return -1;
	}
	
    public static HighLightItemBase CreateHighLightItem(Activity activity)
    {
	    return CreateHighLightItem(getHighLightItemType(), activity);
    }

	public static HighLightItemBase CreateHighLightItem(int type, Activity activity) {
		HighLightItemBase item = null;
		// Phone-verify, network and password types share HighLightItem, and type 7 builds a
		// HighLightPhoneVerifiedItem. Any other value, including -1, returns null.
		switch (type) {
		case HIGHLIGHT_TYPE_PHONE_VERIFY:
		case HIGHLIGHT_NETWORK:
		case HIGHLIGHT_SET_PASSWORD:
			item = new HighLightItem(type, activity);
			break; 
		case HIGHLIGHT_REMINDER_TYPE_PHONE_VERIFIED:
			item = new HighLightPhoneVerifiedItem(type, activity);
		default:
			break;
		}
		
		return item;
	}
}
