/*
 * Polls one room's health every second on a LooperThread and reposts itself with postDelayed until
 * the room is gone or closed. Loss time comes from the room's lostTime in server time: past 20 s
 * it shows one unstable-network toast, and past 90 s it shows a timeout toast and closes the room.
 * It also sends an RPC heartbeat every 10 s, whose replies raise or reset the room's lost count.
 * It asks the manager to check the connection every 5 s and reconnects the room every 60 s.
 */
package com.braranor.baba.activity.walkietalk;

import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.impl.WalkieTalkieManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.service.LooperThread;
import com.braranor.cocovoice.utils.AppUtils;

public class BibiHeartbeatTask implements Runnable {
    private int roomId;
    private LooperThread service;

    /**
     * True until the 20 s warning is shown; nothing sets it back, so each task instance warns
     * once.
     */
    private boolean unstableWarned = true;
    /**
     * Zero at start, so the first pass sends a heartbeat at once whenever server time is past 10
     * 000.
     */
    private long lastHeartbeatTime;
    private long lastStatusCheckTime;
    private long lastKeepAliveTime;

    public BibiHeartbeatTask(int roomId, LooperThread service) {
        this.roomId = roomId;
        this.service = service;
    }

    @Override
    public void run() {
        final BibiTalkManager room = com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().getRoomById(roomId);
        // A missing room means it was removed; returning without postDelayed ends the loop.
        if (room == null) {
            return;
        }

        // A lostTime of 0 means the room is healthy. Example: lost at 100 000 and now 190 001
        // gives 90 001 ms, over the limit, so the room is closed.
        if (room.getLostTime() > 0
                && SessionManager.getInstance().getServerTime() - room.getLostTime() > 90 * 1000) {
            BabaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.makeToast(BabaApplication.getAppContext(),
                            R.string.sem_time_out, Toast.LENGTH_SHORT).show();
                }
            });
            AZusLog.e("BibiTalkManager", "over 90 seconds");
            com.braranor.cocovoice.bizlogicservice.BibiTalkManager.closeRoom(room);
            // No reschedule after closing, so this is the last pass.
            return;
        }

        if (unstableWarned
                && room.getLostTime() > 0
                && SessionManager.getInstance().getServerTime() - room.getLostTime() > 20 * 1000) {
            BabaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.makeToast(BabaApplication.getAppContext(),
                            R.string.baba_unstable_network, Toast.LENGTH_SHORT).show();
                }
            });
            unstableWarned = false;
        }

        long now = SessionManager.getInstance().getServerTime();
        if (now - lastHeartbeatTime > 10 * 1000) {
            // The reply comes later, so both callbacks look the room up again by id and skip it if
            // it has gone.
            WalkieTalkieManager.sendHeartBeat(roomId, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorCode, String errMsg, 
                        String requestType, byte[] errData) {
                    BibiTalkManager room =
                            com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().getRoomById(roomId);
                    if (room != null) {
                        // A third failure with no success in between marks the room disconnected
                        // and stamps its lost time.
                        room.increaseLostCount();
                    }
                    AZusLog.d("BibiTalkManager", "send rpc heart beat fail");
                }

                @Override
                public void ResponseSuccess(String requestType, byte[] errData, 
                        byte[] dataReturn) {
                    BibiTalkManager room =
                            com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().getRoomById(roomId);
                    if (room != null) {
                        room.setLostCount(0);
                    }
                    AZusLog.d("BibiTalkManager", "send rpc heart beat ok");
                }

            });
            // Stamped at send time, not on reply, so a slow reply does not cause extra heartbeats.
            lastHeartbeatTime = now;
        }

        // A zero mark is only initialised here, so the first check, and likewise the first
        // reconnect below, comes more than 5 s or 60 s after the task began.
        if (lastStatusCheckTime == 0) {
            lastStatusCheckTime = SessionManager.getInstance().getServerTime();
        } else if (now - lastStatusCheckTime > 5000) {
            lastStatusCheckTime = SessionManager.getInstance().getServerTime();
            com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().checkConnection();
        }

        if (lastKeepAliveTime == 0) {
            lastKeepAliveTime = SessionManager.getInstance().getServerTime();
        } else if (now - lastKeepAliveTime > 60 * 1000) {
            lastKeepAliveTime = SessionManager.getInstance().getServerTime();
            com.braranor.cocovoice.bizlogicservice.BibiTalkManager.connectToRoom(room);
        }

        service.postDelayed(this, 1000);
    }
}
