/*
 * Ends a walkie-talkie room by id when run. It looks the room up through the manager singleton and
 * rejects it, then broadcasts a local intent so the activity finishes. Last, it sets the room's
 * call log status to 1 and records a missed call for the talker.
 */
package com.braranor.baba.activity.walkietalk;

import android.content.Intent;

import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class BibiFinishTask implements Runnable {
    private int roomId;

    public BibiFinishTask(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public void run() {
        final BibiTalkManager room = com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().getRoomById(roomId);
        if (room == null) {
            return;
        }

        // Read before rejectRoom, so the missed-call record gets the talker from before the
        // reject.
        final long talkerId = room.getTalkerId();
        com.braranor.cocovoice.bizlogicservice.BibiTalkManager.rejectRoom(room);

        LocalBroadcastHelper
                .sendLocalBroadcast(new Intent("ACTION_BIBI_FINISHACTIVITY"));
        DaoManager.getInstance().getBibiCallLogCache().updateCallStatus(roomId, 1);
        CallLogHelper.updateBibiMissCall(talkerId, roomId, true);
    }
}
