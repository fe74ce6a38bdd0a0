/*
 * Holds one banner's icon key, title, text, time and tap intent, and picks the icon drawable and
 * display name from the icon key.
 */
package com.braranor.cocovoice.badge;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;

public class BannerItem {
	public String iconName;
	public String title;
	public String content;
	public long time;
	public Intent intent;

	public BannerItem(String iconName, String title, String content,
			long time, Intent intent) {
		this.iconName = iconName;
		this.title = title;
		this.content = content;
		this.time = time;
		this.intent = intent;
	}

	/**
	 * Only the exact key "ICON_SOMANEWS" matches; the literal is on the left, so a null iconName
	 * gives false.
	 */
	private boolean isSomaNews() {
		return "ICON_SOMANEWS".equals(this.iconName);
	}

	public Drawable getIconDrawable() {
		if (isSomaNews()) {
			return BabaApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.soma_news_small);
		} else {
			return BabaApplication
					.getAppContext()
					.getResources()
					.getDrawable(R.drawable.banner_icon);
		}
	}

	/**
	 * Returns an empty name for the news key and iconName unchanged (possibly null) otherwise;
	 * BannerView passes this to the avatar loader.
	 */
	public String getDisplayName() {
		if (isSomaNews())
			return "";
		return this.iconName;
	}
}
