/*
 * Holds the client-side state of one walkie-talkie room: the server room details in a
 * BibiCallRoomBlob, the member list and current talker, a numeric room state and speaker state
 * derived from them, and the CallControl that carries the audio. Member changes go through
 * setMembers, which recomputes the speaker state and then the room state. Health updates (lost
 * count, disconnected, connected) each end in updateLostTime. It stamps lostTime with server time
 * when health is first lost and clears it on recovery; the heartbeat task compares that value with
 * its 20 s and 90 s limits.
 */
package com.braranor.baba.activity.walkietalk;

import android.os.SystemClock;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.walkietalk.audio.CallControl;
import com.braranor.baba.activity.walkietalk.audio.UdpConnector;
import com.braranor.baba.activity.walkietalk.audio.WalkieTalkieClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.blobs.BibiCallRoomBlob;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoom;

import java.util.ArrayList;
import java.util.List;

public final class BibiTalkManager {
    /**
     * Server room details; applyRoom overwrites its fields in place, setRoom replaces it, and
     * startConnection reads them when it first builds the client.
     */
    private BibiCallRoomBlob room;
    private int channelId;
    private List<Long> members = new ArrayList<Long>();
    private long talkerId;
    private boolean canceled;
    /**
     * Codes as listed above updateState, plus -1 after cancel and 0 before anything is set.
     */
    private int state;
    private boolean talking;
    /**
     * -2 after reset, 0 when the talker is not a member, 2 when the talker is a member, 6 while
     * speaking.
     */
    private int speakerState;
    private long lastTime;
    private CallControl connection;
    private boolean stopped;

    private boolean ready;
    private boolean connected;
    /**
     * Heartbeat failures since the last success; above 2 the room counts as disconnected.
     */
    private int lostCount;
    private boolean disconnected;
    /**
     * 0 while healthy, else the server time when loss was first noticed.
     */
    private long lostTime;
    private int mode;
    private int retryCount;

    public BibiTalkManager(int channelId, long talkerId) {
        this.channelId = channelId;
        this.talkerId = talkerId;
        room = new BibiCallRoomBlob();
    }

    /*得到当前通道号*/
    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /*得到当前讲话者*/
    public long getTalkerId() {
        return talkerId;
    }

    /*设置讲话模式*/
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /*保存信息*/
    public void applyRoom(WalkieTalkieRoom newRoom) {
        AZusLog.d("i", "BibiTalkManager--->roomId=" + newRoom.roomid + "----ip-->"
                + newRoom.serverIp);
        this.room.roomId = newRoom.roomid;
        this.room.serverIp = newRoom.serverIp;
        this.room.port = newRoom.port;
        this.room.aeskey = newRoom.aeskey;
        this.room.useAeskey = newRoom.useAeskey;
        this.room.solt = newRoom.solt;
    }

    public void setRoom(BibiCallRoomBlob room) {
        this.room = room;
    }

    /*
     * =====================================================================
     *
     * 房间相关
     * =====================================================================
     */
    public boolean getCanceled() {
        return canceled;
    }

    public int getState() {
        return state;
    }

    public int getSpeakerState() {
        return speakerState;
    }

    /**
     * A null list is ignored. The list is kept by reference, so addSelf later adds to the caller's
     * list.
     */
    public void setMembers(List<Long> newMembers) {
        if (newMembers != null) {
            this.members = newMembers;
            refreshFloorState();
            refreshState();
        }
    }

    /**
     * Adds the current user only once; with members null nothing is added.
     */
    public void addSelf() {
        if (this.members != null) {
            final long selfId = LoginedUserManager.getCurrentUser().getUserId();
            if (!this.members.contains(selfId)) {
                this.members.add(selfId);
            }
        }
    }

    public void cancel() {
        state = -1;
        canceled = true;
    }

    public void enterReadyState() {
        state = 1;
    }

    public void enterBusyState() {
        state = 3;
    }

    public void enterWaitState() {
        state = 5;
    }

    /**
     * Sets 6 without checking membership or connection; a later updateState(true) keeps 6 only
     * while talking is true and the room is connected with self and talker present.
     */
    public void requestTalk() {
        talking = true;
        state = 6;
    }

    /**
     * With isFloor false, a connected room with self and talker present drops to 2 even from 5 or
     * 6.
     */
    public void stopTalk() {
        talking = false;
        updateState(false);
    }

    public void startTalk() {
        updateState(true);
    }

    public void endTalk() {
        updateState(true);
    }

    public void refreshState() {
        updateState(true);
    }

    // states: 1 ready, 2 active, 3 busy, 5 wait, 6 talk
    private void updateState(boolean isFloor) {
        if (containsSelf()) {
            if (containsTalker()) {
                if (connected) {
                    if (!isFloor || (state != 5
                    && state != 6)) {
                        state = 2;
                    }
                    if (isFloor && talking) {
                        state = 6;
                    }
                } else {
                    state = 1;
                }
            } else {
                state = 3;
            }
        } else {
            state = 1;
        }
    }

    public void resetSpeakerState() {
        speakerState = -2;
    }

    public void updateSpeakerState(boolean speak) {
        if (speak) {
            speakerState = 6;
        } else if (containsTalker()) {
            speakerState = 2;
        } else {
            speakerState = 0;
        }
    }

    /**
     * Keeps 6 while the talker is still a member, so a member-list update does not cut off the
     * speaker.
     */
    private void refreshFloorState() {
        if (containsTalker()) {
            if (6 != speakerState) {
                speakerState = 2;
            }
        } else {
            speakerState = 0;
        }
    }

    public boolean containsSelf() {
        if (members != null) {
            final long selfId = LoginedUserManager.getCurrentUser().getUserId();
            for (long id : members) {
                if (id == selfId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsTalker() {
        if (members != null) {
            for (long id : members) {
                if (id == talkerId) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * =====================================================================
     *
     * 对讲机群聊相关
     * =====================================================================
     */
    public synchronized void startConnection() {
        // The client is built only once and reused; start runs on every call, also on an existing
        // client. stopConnection drops it, so the next call builds a new one from the current room
        // fields.
        if (connection == null) {
            connection = new WalkieTalkieClient(BabaApplication.getAppContext(),
                    LoginedUserManager.getCurrentUser().getUserId(), 
                    room.roomId, room.serverIp, room.port, new UdpConnector.ConnectCallback() {

                @Override
                public void onConnected() {
                    // getChannelId is read when the callback fires, so it reports the channel id
                    // current then, not the one at creation.
                    com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().onTalkieConnected(getChannelId());
                    AZusLog.d("BibiTalkManager", "send udp head pack success");
                }

                @Override
                public void onFailed(String desc) {
                    com.braranor.cocovoice.bizlogicservice.BibiTalkManager.getInstance().onTalkieConnectFailed(getChannelId());
                    AZusLog.d("BibiTalkManager", "send udp head pack fail:" + desc);
                }

                @Override
                public void onSocketFailed() {
                }
            }, room.aeskey, room.solt);
        }
        connection.start();
    }

    public synchronized void stopConnection() {
        stopped = true;
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }

    public synchronized void pauseConnection() {
        if (connection != null) {
            connection.pause();
        }
    }

    public synchronized void resumeConnection() {
        if (connection != null) {
            connection.resume();
        }
    }

    /**
     * Uses elapsedRealtime, while lostTime uses server time, so the two cannot be compared.
     */
    public long updateLastTime() {
        lastTime = SystemClock.elapsedRealtime();
        return lastTime;
    }

    public void resetLastTime() {
        lastTime = -1;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void setLostCount(int count) {
        this.lostCount = count;
        updateLostTime();
    }

    /**
     * Example: counts 1 and 2 change nothing; the third failure sets disconnected, clears
     * connected and stamps lostTime. setLostCount(0) does not clear disconnected, so lostTime
     * stays until disconnected is cleared and, with the talker a member, connected is set again.
     */
    public void increaseLostCount() {
        lostCount++;
        if (lostCount > 2) {
            disconnected = true;
            connected = false;
            updateLostTime();
        }
    }

    public boolean getDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
        updateLostTime();
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        updateLostTime();
    }

    /**
     * Healthy means no lost heartbeats and not disconnected, plus connected when the talker is a
     * member. lostTime is stamped only when it is 0, so repeated failures keep the time of the
     * first loss.
     */
    public void updateLostTime() {
        boolean isConnected = (lostCount == 0) && !disconnected;
        if (isConnected && containsTalker()) {
            isConnected = connected;
        }
        if (isConnected) {
            lostTime = 0;
            AZusLog.e("BibiTalkManager", "============= set lost time 0 0 0=============");
        } else if (lostTime == 0) {
            AZusLog.e("BibiTalkManager", "============= record lost time =============");
            lostTime = SessionManager.getInstance().getServerTime();
        }
    }

    public long getLostTime() {
        return lostTime;
    }

    public boolean getStopped() {
        return stopped;
    }

    /**
     * Mode 1 is what a close from the server leaves on the room.
     */
    public boolean isEnded() {
        return mode == 1;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
