/*
 * Works out the launcher icon badge number and hands it to BadgeUpdater through
 * ThreadUtils.runInBackground. refreshBadgeFromAllSources adds up the unread session messages, a
 * stored session counter, the anonymous-investigation unread count and the pending friend-request
 * count. updateBadgeCount uses a total that the caller supplies.
 */
package com.braranor.cocovoice.badge;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.utils.ThreadUtils;

public class BadgeManager {

    public static void refreshBadgeFromAllSources() {
        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                try {
                    // The three unread sources are summed first; for example 3 unread + 1 session
                    // + 0 anonymous gives 4.
                    int unreadCount = SessionMessageUtil.getTotalUnreadCount() + UserPrefs.getSessionCounter()
                            + UserPrefs.getAnonymousInvestigationUnreadCnt(0);
                    // Pending friend requests come from a preference and default to 0; with 2
                    // requests the example above reaches 6, and setBadgeCount(6) is called.
                    int friendNum = UserPrefs.getIntPref("setting_add_friend_num", 0);

                    int count = unreadCount + friendNum;
                    AZusLog.d("SamsungBadgeManger", "current count = " + count);
                    // A total of zero or below clears the badge instead of setting it to 0.
                    if (count > 0) {
                        BadgeUpdater.setBadgeCount(BabaApplication.getAppContext(), count);
                    } else {
                        BadgeUpdater.clearBadge(BabaApplication.getAppContext());
                    }
                } catch (Exception e) {

                }
            }
        }, "updateBadgeCount");
    }
    
    
    /**
     * Skips all lookups and trusts the caller's total, with the same rule that a count of zero or
     * below clears the badge.
     */
    public static void updateBadgeCount(final int count) {
    	ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                try {
                    AZusLog.d("SamsungBadgeManger", "current count = " + count);
                    if (count > 0) {
                        BadgeUpdater.setBadgeCount(BabaApplication.getAppContext(), count);
                    } else {
                        BadgeUpdater.clearBadge(BabaApplication.getAppContext());
                    }
                } catch (Exception e) {
                }
            }
        }, "updateBadgeCount");
    }
}
