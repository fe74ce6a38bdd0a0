/*
 * Counts app opens in preferences and decides whether to show a rating prompt: once the stored
 * count reaches the threshold and the user has not rated.
 */
package com.braranor.cocovoice.utils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;

public class OpenCountTracker {

    private static int RATE_THRESHOLD = 19;

    /**
     * Counts only while a user is logged in. The before-and-after comparison fires a session
     * refresh only when the prompt state flips, e.g. when the count moves from 18 to 19.
     */
    public static void recordOpen() {
        boolean oldShouldShow = shouldShowRating();
        CurrentUser cuser = LoginedUserManager.getCurrentUser();
        if (cuser == null) {
            return;
        }
        Long openCount = getOpenCount();
        openCount++;
        setOpenCount(openCount);
        if (oldShouldShow != shouldShowRating()) {
            SessionHelper.notifySessionRefresh();
        }
    }

    public static long getOpenCount() {
        return BabaApplication.getPreferences().getLong("PREFENCE_OPEN_COUNT_NEW", 0L);
    }

    public static void setOpenCount(Long c) {
        BabaApplication.getPreferences().putLong("PREFENCE_OPEN_COUNT_NEW", c.longValue());
    }

    public static boolean isRated() {
        return BabaApplication.getPreferences().getBoolean("PREFENCE_SOMA_IS_RATED", false);
    }

    public static void setRated(boolean b) {
        BabaApplication.getPreferences().putBoolean("PREFENCE_SOMA_IS_RATED", b);
    }

    public static boolean shouldShowRating() {
        return getOpenCount() >= RATE_THRESHOLD && !isRated();
    }
}
