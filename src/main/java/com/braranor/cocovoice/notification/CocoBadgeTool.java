/*
 * Sets or clears the app icon badge through ShortcutBadger. If the library throws, the count goes
 * on a background task to SamsungBadgeDao, which writes it into a badge content provider.
 */
package com.braranor.cocovoice.notification;

import android.content.Context;
import android.os.Build;

import com.braranor.cocovoice.utils.ThreadUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CocoBadgeTool {

	public static void applyCount(Context context, int count) {
		try {
			ShortcutBadger.applyCountOrThrow(context, count);
		} catch (Exception e) {
			syncSamsungBadge(count);
		}
	}
	
	public static void removeCount(Context context) {
		try {
			ShortcutBadger.removeCountOrThrow(context);
		} catch (Exception e) {
			syncSamsungBadge(0);
		}
	}
    
    /**
     * Acts only when Build.MANUFACTURER contains the checked lowercase string. A positive count is
     * written with replace, and zero or less sets the stored count to 0. Errors are swallowed.
     */
    private static void syncSamsungBadge(final int badgeCount) {
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.MANUFACTURER.contains("samsung")) {
                        if (badgeCount > 0) {
                            SamsungBadgeDao.getInstance().replace(badgeCount);
                        } else {
                            SamsungBadgeDao.getInstance().delete();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, "updateSamSung");
    }
}
