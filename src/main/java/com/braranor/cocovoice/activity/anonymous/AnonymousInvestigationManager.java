/*
 * Caches the last anonymous investigation list and settings responses in static fields, and posts
 * a local notification for new anonymous comments. Storing a settings response also copies its
 * muteNotification flag into SilentUserHelper, under the same id pair that isMuteNotification
 * reads. sendCommentNotification checks that mute state and picks its text from the unread count
 * in UserPrefs. It shows the notification only when notification alerts are enabled.
 */
package com.braranor.cocovoice.activity.anonymous;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingResponse;
import com.selvevik.javaserver.misc.proto.ListAnonymousInvestigationResponse;

public class AnonymousInvestigationManager {

    /**
     * Shared static cache that stays null until setInvestigationList is called, so callers of the
     * getter must handle null.
     */
    private static ListAnonymousInvestigationResponse investigationList;

    private static GetAnonymousInvestigationSettingResponse investigationSetting;

    public static ListAnonymousInvestigationResponse getInvestigationList() {
        return investigationList;
    }

    public static void setInvestigationList(ListAnonymousInvestigationResponse list) {
        investigationList = list;
    }

    public static GetAnonymousInvestigationSettingResponse getInvestigationSetting() {
        return investigationSetting;
    }

    public static void setInvestigationSetting(GetAnonymousInvestigationSettingResponse investigationSetting) {
        AnonymousInvestigationManager.investigationSetting = investigationSetting;
        // A null response, or one without muteNotification, leaves the stored mute state as it
        // was, so only an explicit value overwrites it.
        if (investigationSetting != null && investigationSetting.muteNotification != null) {
            setMuteNotification(investigationSetting.muteNotification);
        }
    }

    public static void setMuteNotification(boolean mute) {
        // The mute state is kept in SilentUserHelper under the pair -105L/105, the same pair
        // isMuteNotification reads, so both methods must use the same values.
        SilentUserHelper.setSilentState(-105L, 105, mute);
    }

    public static boolean isMuteNotification() {
        return SilentUserHelper.isSilentUser(-105L, 105);
    }


    public static void sendCommentNotification(boolean needShowDialog, long time) {
        // With no logged-in user or with notifications muted, the method returns before badges are
        // refreshed.
        if (LoginedUserManager.getCurrentUser() == null)
            return;
        if (isMuteNotification()) {
            return;
        }

        // Badges are refreshed even when alerts are off, because the alert check comes later.
        BadgeManager.refreshBadgeFromAllSources();
        boolean alert = UserPrefs.isNotificationAlert();
        boolean sound = NotificationHelper.isSoundEnabled();
        boolean vibrate = UserPrefs.isNotificationVibrate();


        // For example, a count of 3 gives the plural string formatted with "3", while 1, 0 or the
        // -1 default gives the singular string.
        int count = UserPrefs.getAnonymousInvestigationUnreadCnt(-1);

        String content = "";
        if (count > 1) {
            content = AppUtils.formatString(R.string.baba_chats_anonymous_pushplural,
                    String.valueOf(count));
        } else {
            content = AppUtils.getString(R.string.baba_chats_anonymous_push);
        }


        // With alerts off no notification is posted, but the log line below still runs.
        if (alert) {
            NotificationHelper nHelper = NotificationHelper.getInstance();
            nHelper.showStaticNotification(content, sound, vibrate,
                    needShowDialog, time);
        }
        AZusLog.d("Alertmanager","匿名评论通知");
    }
}
