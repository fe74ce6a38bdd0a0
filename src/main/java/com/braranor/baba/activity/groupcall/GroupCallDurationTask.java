/*
 * A timer task that, on each run, keeps one group call alive and current. It sends a health
 * request at most every 3 seconds, recomputes the call duration, broadcasts it for the screen and
 * saves it to the call log. It then shows or hides the ongoing-call notification, depending on
 * whether the group call screen is in front. Once the call data for its group id is gone, a run
 * does nothing.
 */
package com.braranor.baba.activity.groupcall;

import android.content.Context;
import android.content.Intent;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.groupcall.broadcast.GroupcallBroadcastUtil;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.VoipStateNotifcationManager;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRPCRequestServiceImpl;
import com.braranor.cocovoice.notification.NotificationBuilder;

import java.util.TimerTask;

public class GroupCallDurationTask extends TimerTask {
    private long gid;
    /**
     * Server time of the last health request; starting at 0 makes the first run send one.
     */
    private long lastHealthTime;

    GroupCallDurationTask(long gid) {
        this.gid = gid;
    }

    @Override

    public void run() {
        final GroupCallData groupCallData = GroupCallManager.getInstance().getGroupCallData(gid);
        if (groupCallData != null) {
            long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            // Limits the health request to once per more than 3000 ms, however often the task
            // runs.
            if (now - lastHealthTime > 3000) {
                GroupRPCRequestServiceImpl.groupVoipHealth(groupCallData.getGid(), groupCallData.getRoomId());
                lastHealthTime = now;
            }

            // The duration is recomputed before the broadcast and the call log write, so both see
            // the new value.
            groupCallData.updateVoipDuration();
            // 通知界面刷新通话时长
            GroupcallBroadcastUtil.broadcastRefreshDuration();
            CallLogHelper.updateGroupVoipMsgDuration(groupCallData.getRoomId(), groupCallData.getVoipDurationValue());

            if (CocoBaseActivity.currentActivity != null && CocoBaseActivity.currentActivity instanceof GroupCallActivity) {
                // When the group call screen is in front, the running-call notification is
                // removed.
                VoipStateNotifcationManager.getInstance().cancel();

            } else {
                Context context = BabaApplication.getAppContext();
                if (context != null) {
                    Intent intent = new Intent(context, GroupCallActivity.class);
                    intent.putExtra("KEY_GROUPID", groupCallData.getGid());
                    // NEW_TASK is required to start an activity from the application context
                    // rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationBuilder.getInstance().showRunningVoipIconInner("Group Call", intent, groupCallData.getVoipDuration());
                }
            }
        }
    }
}
