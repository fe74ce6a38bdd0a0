/*
 * Sets or clears the app icon badge through ShortcutBadger. If that library call throws, a
 * background task records the count in a badge DAO instead, but only on devices whose manufacturer
 * string matches.
 */
package com.braranor.cocovoice.badge;

import android.content.Context;
import android.os.Build;

import com.braranor.cocovoice.notification.SamsungBadgeDao;
import com.braranor.cocovoice.utils.ThreadUtils;

/**
 * Badge updater - tries ShortcutBadger first, falls back to the Samsung badge manager.
 */
public class BadgeUpdater {

    public static void setBadgeCount(Context ctx, int count) {
        try {
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(ctx, count);
        } catch (Exception e) {
            updateSamsungBadge(count);
        }
    }

    public static void clearBadge(Context ctx) {
        try {
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(ctx);
        } catch (Exception e) {
            updateSamsungBadge(0);
        }
    }

    /**
     * Runs only as the fallback after ShortcutBadger throws.
     */
    private static void updateSamsungBadge(final int count) {
        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                try {
                    // The check is a case-sensitive substring test, so a manufacturer string in
                    // other letter case skips the fallback.
                    if (!Build.MANUFACTURER.contains("samsung"))
                        return;
                    // A positive count replaces the stored value, and zero deletes it; this is how
                    // clearBadge's fallback removes the badge.
                    if (count > 0) {
                        SamsungBadgeDao.getInstance().replace(count);
                    } else {
                        SamsungBadgeDao.getInstance().delete();
                    }
                } catch (Exception e2) {
                }
            }
        }, "updateSamSung");
    }
}
