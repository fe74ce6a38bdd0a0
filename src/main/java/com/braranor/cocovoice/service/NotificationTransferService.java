package com.braranor.cocovoice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendActivity;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountRecommendFragment;
import com.braranor.cocovoice.activity.system.VersionAvailableActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.VoipCallState;

/**
 * Trampoline for notification taps. It drops the tap in some UI states and otherwise routes by
 * "type_key".
 */
public class NotificationTransferService extends Service {

    /**
     * Error paths and started activities call onNotificationHandled. The early returns before the
     * switch and the default case do not.
     */
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
            if (intent == null)
                return;
            CheckVersionBean bean = AppUpdateManager.getInstance().getCheckVersionBean();
            // While the update screen is up and an update is pending, the tap is ignored.
            if ((VersionAvailableActivity.isForeground) && bean != null && bean.needUpdate()) {
                return;
            }
            if (PublicAccountRecommendActivity.recommendVisible
                    || PublicAccountRecommendFragment.isActive) {
                return;
            }
            if (VoipManager.isInCall()) {
                if (VoipCallState.getInstance().callType == 1) {
                    return;
                }
            }
            if (CallStateManager.getInstance().isGroupCallActive()) {
                GroupCallSession groupCallSession = GroupCallManager.getInstance().getCallData(
                        CallStateManager.getInstance().getGroupCallDuration());
                if (groupCallSession != null && groupCallSession.getSelfStatus() != 1) {
                    return;
                }
            }
            // In recommend or selection mode, the tap only brings the app to the front through the
            // launcher intent.
            if (PublicAccountRecommendActivity.recommendActive || PublicAccountRecommendFragment.isSelectionMode) {
                intent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                return;
            }
            int type = intent.getIntExtra("type_key", 0);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (type) {
            // Types 1, 2 and 7 all open MainTabActivity; only type 1 marks the launch as coming
            // from a notification. In a call with no main tab but a live call screen, a close-voip
            // broadcast is sent instead.
            case 1:
                intent.setClass(this, MainTabActivity.class);
                intent.putExtra("key_fromnotification", true);
                if (VoipManager.isInCall() && MainTabActivity.instance == null
                        && BaseCallActivity.currentActivity != null) {
                    sendCloseVoip(intent);
                    NotificationHelper.getInstance().onNotificationHandled();
                    return;
                }
                break;
            case 2:
                intent.setClass(this, MainTabActivity.class);
                if (VoipManager.isInCall() && MainTabActivity.instance == null
                        && BaseCallActivity.currentActivity != null) {
                    sendCloseVoip(intent);
                    NotificationHelper.getInstance().onNotificationHandled();
                    return;
                }
                break;
            case 7:
                intent.setClass(this, MainTabActivity.class);
                if (VoipManager.isInCall() && MainTabActivity.instance == null
                        && BaseCallActivity.currentActivity != null) {
                    sendCloseVoip(intent);
                    NotificationHelper.getInstance().onNotificationHandled();
                    return;
                }

                break;
            // The intent is replaced here. When the file is gone it is null, startActivity fails
            // into the catch below, and the tap is still marked handled.
            case 5:
                // open the downloaded game apk
                long downloadId = intent.getLongExtra("type_data", 0);
                intent = GameDownloadedReceiver.buildOpenApkIntent(NotificationTransferService.this,
                        downloadId);
                NotificationHelper.getInstance().cancelTaggedNotification(downloadId);
                break;
            default:
                return;
            }

            try {
                startActivity(intent);
                NotificationHelper.getInstance().onNotificationHandled();
            } catch (Exception e) {
                AZusLog.e(NotificationTransferService.class.getSimpleName(), e);
                NotificationHelper.getInstance().onNotificationHandled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationHelper.getInstance().onNotificationHandled();
        }

    }

    /**
     * Reuses the caller's intent, so the broadcast keeps its class and extras under the new
     * action.
     */
    private void sendCloseVoip(Intent intent) {
        intent.setAction("key_closevoip");
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
