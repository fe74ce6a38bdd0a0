package com.braranor.cocovoice.activity.tab;

import android.content.Context;

import com.braranor.cocovoice.badge.BadgeManager;

/**
 * Hooks the tab lists call after they have loaded or changed their data: the main tab counts as
 * refreshed and the app badge is recounted from the data now stored.
 */
public final class RefreshActivity {

    private RefreshActivity() {
    }

    public static void refresh(Context context) {
        if (context instanceof MainTabActivity) {
            MainTabActivity.isRefreshStarted = true;
        }
        BadgeManager.refreshBadgeFromAllSources();
    }

    public static void startRefreshActivity(Context context) {
        refresh(context);
    }

    public static void requestRefresh(Context context) {
        refresh(context);
    }
}
