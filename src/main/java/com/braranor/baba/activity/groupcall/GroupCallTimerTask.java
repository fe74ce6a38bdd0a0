/*
 * Periodic tick for a running group call. It looks the session up by group id on each run, so a
 * removed session turns the tick into a no-op. Each run throttles a health RPC, advances the
 * session duration, broadcasts it and writes it to the call log. It then either stops the
 * VoipTimer when the group call screen is in front, or refreshes an ongoing-call notification that
 * reopens that screen.
 */
package com.braranor.baba.activity.groupcall;

import android.content.Context;
import android.content.Intent;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.chat.call.VoipTimer;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.baba.activity.groupcall.broadcast.GroupCallBroadcaster;

import java.util.TimerTask;

public class GroupCallTimerTask extends TimerTask {
    private long lastUpdateTime;
    private long groupId;

    GroupCallTimerTask(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void run() {
        GroupCallSession session = GroupCallManager.getInstance().getCallData(groupId);
        if (session == null) {
            return;
        }
        long curTime = SessionManager.getInstance().getServerTime();
        // lastUpdateTime starts at 0 and is compared with server time. With a last send at 10000
        // ms, a run at 12500 skips the report and a run at 13001 sends it.
        if ((curTime - lastUpdateTime) > 3 * 1000) {
            GroupRpcRequestService.groupVoipHealth(session.getGroupId(), session.getCallLogId());
            lastUpdateTime = curTime;
        }
        session.updateDuration();
        GroupCallBroadcaster.sendDurationUpdate();
        CallLogHelper.setGroupDuration(session.getCallLogId(), session.getDurationSeconds());
        if (CocoBaseActivity.foregroundActivity != null && CocoBaseActivity.foregroundActivity instanceof GroupCallActivity) {
            VoipTimer.getInstance().stop();
        } else {
            Context context = BabaApplication.getAppContext();
            if (context != null) {
                Intent intent = new Intent(context, GroupCallActivity.class);
                // The extra carries the group id so the opened activity can find this session.
                // NEW_TASK is required because the intent is started from the application context,
                // not an activity.
                intent.putExtra("KEY_GROUPID", session.getGroupId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationHelper.getInstance()
                        .showRunningCallNotification("Group Call", intent, session.getDurationText());
            }
        }
    }

}
