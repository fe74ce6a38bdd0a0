package com.braranor.cocovoice.activity.social;

import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SnsHelper;

/**
 * State shown on the Discover page's moments entry.
 */
public class SocialUtils {

    private static final String KEY_UPDATE_MOMENTS_REMINDER_UNREAD1 = "update_moments_reminder_unread1";

    /**
     * Whether the user has opened moments since the "moments updated" reminder was introduced.
     */
    public static boolean isUpdateMomentsReminderUnread1() {
        return SettingHelper.getSetting(KEY_UPDATE_MOMENTS_REMINDER_UNREAD1, false);
    }

    public static void setUpdateMomentsReminderUnread1(boolean read) {
        SettingHelper.saveSetting(KEY_UPDATE_MOMENTS_REMINDER_UNREAD1, read);
    }

    /**
     * Unread moment notifications (likes and comments).
     */
    public static int getMomentsUnreadCnt() {
        return SnsHelper.getUnreadMsgCount();
    }

    /**
     * A friend posted a moment the user has not seen yet.
     */
    public static boolean isMomentsUpdated() {
        return SnsHelper.getLastNewTopicSenderUid() != -1L;
    }

    public static boolean isExistFailedMoment() {
        return SnsHelper.isExistFailedMoment();
    }
}
