/*
 * Holds one banner's avatar key, sender name, message text and time, plus the intent started when
 * the banner is tapped, and chooses the icon to fall back on.
 */
package com.braranor.cocovoice.notification;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;

public class BannerModel {
	public String icon;
	public String name;
	public String message;
	public long time;
	public Intent intent;
	public static final String ICON_SOMANEWS = "ICON_SOMANEWS"; 
	
	public BannerModel(String icon, String name, String message, long time, Intent intent) {
		this.icon = icon;
		this.name = name;
		this.message = message;
		this.time = time;
		this.intent = intent;
	}
	
	private boolean isNewsIcon() {
		return ICON_SOMANEWS.equals(icon);
	}
	
	/**
	 * The news marker selects the small news drawable, and any other icon value selects the
	 * generic banner icon.
	 */
	public Drawable getDrawable() {
		return isNewsIcon() ? BabaApplication.getAppContext().getResources().getDrawable(R.drawable.soma_news_small)
				: BabaApplication.getAppContext().getResources().getDrawable(R.drawable.banner_icon);
	}
	
	/**
	 * Returns an empty string for the news marker, so the marker text is never passed on as an
	 * image key.
	 */
	public String getIcon() {
		return isNewsIcon() ? "" : icon;
	}
	 
}
