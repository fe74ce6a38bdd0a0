/*
 * Timer task that ends a group call's VoIP side by group id. It looks the session up at run time
 * and does nothing if the session is gone. The flag picks the four-argument end; otherwise the
 * short form runs, and the call is also left unless the group call screen is in front.
 */
package com.braranor.baba.activity.groupcall;

import com.braranor.cocovoice.activity.base.CocoBaseActivity;

import java.util.TimerTask;

class GroupCallEndTask extends TimerTask {
    private long groupId;
    private boolean endCallFlag;

    GroupCallEndTask(long groupId, boolean endCallFlag) {
        this.groupId = groupId;
        this.endCallFlag = endCallFlag;
    }

    @Override
    public void run() {
        GroupCallSession session = GroupCallManager.getInstance().getCallData(groupId);
        if (session == null) {
            return;
        }
        if (endCallFlag) {
            GroupCallManager.setVoipEnded(false, session, true, false);
        } else {
            GroupCallManager.setVoipEnded(false, session);
            if (CocoBaseActivity.foregroundActivity == null || !(CocoBaseActivity.foregroundActivity instanceof GroupCallActivity)) {
                GroupCallManager.getInstance().leaveCurrentCall();
            }
        }
    }

}
