/*
 * Drives the client side of push-to-talk voice rooms from server room-status notifications, user
 * actions and network changes, keeping at most one current room object in currentRoom.
 * handleRoomStatus dispatches each notification by status, either queuing it, declining it with a
 * BUSY or REJECT user action, or handing it to an instance callback. The callbacks post their
 * bodies to the shared work handler, so room state changes run one after another in post order. A
 * room passes through create or invite, accept and ENTER, transport connection via connectToRoom,
 * speak-token turns, and finally close, reject or leave, which end the call and stop both timers.
 * Call logs are written at each stage, and two small LRU caches remember rooms that were closed or
 * rejected.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.walkietalk.BibiFinishTask;
import com.braranor.baba.activity.walkietalk.BibiHeartbeatTask;
import com.braranor.baba.activity.walkietalk.WTInviteActivity;
import com.braranor.baba.activity.walkietalk.WalkieTalkieActivity;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.bizlogicservice.impl.WalkieTalkieManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.walkietalkie.SpeakAction;
import com.braranor.cocovoice.walkietalkie.UserAction;
import com.braranor.cocovoice.dao.BibiCallFullLogDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.blobs.BibiCallRoomBlob;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.LooperThread;
import com.braranor.cocovoice.service.WalkieTalkieService;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.SoundPlayer;
import com.braranor.cocovoice.utils.VibrateHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenResponse;
import com.selvevik.javaserver.walkietalkie.proto.UserActionResponse;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoom;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoomStatusNtf;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton coordinator; its static methods use the static caches and reach the single instance
 * through getInstance() whenever they need currentRoom or the timers.
 */
public final class BibiTalkManager {

    /**
     * Lazily created by getInstance(); creating it also registers the network receiver, so network
     * handling only starts after the first getInstance() call.
     */
    private static BibiTalkManager instance = null;
    /**
     * Incoming-room notifications set aside when handleRoomStatus gets delayed=true and
     * deferToQueue=true; flushPendingNotifies replays them and then empties the list.
     */
    private static List<WalkieTalkieRoomStatusNtf> pendingNotifies = new ArrayList<WalkieTalkieRoomStatusNtf>();
    /**
     * Ids of rooms whose close notification arrived (status 2), keyed by the room id as a string.
     * Only the presence of a key matters to isRoomEnded, and with a capacity of 30 the least
     * recently used id is evicted, so a room closed before 30 newer closes can be reported as not
     * ended again.
     */
    private static android.support.v4.util.LruCache<String, Integer> endedRooms = new android.support.v4.util.LruCache<String, Integer>(30);
    /**
     * Rooms the user rejected through rejectRoom, keyed the same way and capped at 30 entries;
     * resumeCall removes a room so that resuming it counts as a fresh entry, and isRoomRejected
     * reports presence only.
     */
    private static android.support.v4.util.LruCache<String, Integer> rejectedRooms = new android.support.v4.util.LruCache<String, Integer>(30);

    /**
     * The one room the client is in or being invited to. It is null when idle, and it is matched
     * against incoming callbacks by channel id and talker id so that replies for an older room are
     * ignored.
     */
    private com.braranor.baba.activity.walkietalk.BibiTalkManager currentRoom;

    /**
     * Thread that runs a BibiHeartbeatTask one second after each room start; replaced on every
     * start and quit by stopDurationTimer.
     */
    private LooperThread durationTimer;
    /**
     * Thread that runs a BibiFinishTask two minutes after an invite arrives; acceptRoom,
     * rejectRoom and resetCurrentRoom stop it before it fires.
     */
    private LooperThread rejectTimer;

    /**
     * Synchronized so that two threads calling at the same moment still create and register only
     * one instance.
     */
    public static synchronized BibiTalkManager getInstance() {
        if (instance == null) {
            instance = new BibiTalkManager();
        }
        return instance;
    }

    /**
     * Private so the only instance comes from getInstance(); the receiver is registered here once
     * for the life of that instance.
     */
    private BibiTalkManager() {
        registerNetworkReceiver();
    }

    /**
     * Forwards the app's local "action_network_on" and "action_network_off" broadcasts to
     * onNetworkOn and onNetworkOff, which post the real work to the work handler.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_network_on".equals(intent.getAction())) {
                AZusLog.d("BibiTalkManager", "net on");
                onNetworkOn();
            } else if ("action_network_off".equals(intent.getAction())) {
                AZusLog.d("BibiTalkManager", "net off");
                onNetworkOff();
            }
        }
    }

    /**
     * Registers through LocalBroadcastHelper, so only broadcasts sent inside the app reach this
     * receiver.
     */
    private void registerNetworkReceiver() {
        NetworkStateReceiver r = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_network_on");
        filter.addAction("action_network_off");
        LocalBroadcastHelper.registerReceiver(r, filter);
    }

    /**
     * Handles one room-status notification and returns it only when case 0 declined it, otherwise
     * null. delayed marks a notification fetched after the fact, and deferToQueue asks for such
     * incoming rooms to be queued instead of handled now.
     */
    public static WalkieTalkieRoomStatusNtf handleRoomStatus(WalkieTalkieRoomStatusNtf ntf, boolean delayed,
                    boolean deferToQueue) {
        WalkieTalkieRoomStatusNtf handled = null;
        switch (ntf.status) {
        case 0:
            // incoming room
            if (delayed && deferToQueue) {
                pendingNotifies.add(ntf);
                break;
            }
            // A room id equal to the active walkie-talkie room is a repeat of the room already in
            // use, so nothing is done.
            if (ntf.roomid == CallStateManager.getInstance().getWalkieTalkState()) {
                break;
            }

            // A room created by the current user reports this user's own call, not an invite, so
            // it is ignored here.
            boolean incomingCall = ntf.fromuid != LoginedUserManager.getCurrentUser().getUserId();
            if (!incomingCall) {
                break;
            }

            boolean shouldDecline = false;
            boolean isBusy = false;
            // A phone call or VoIP call in progress makes the invite busy, which leads to a BUSY
            // action rather than REJECT below.
            if (VoipManager.isPhoneInCall(BabaApplication.getAppContext())
                            || CallStateManager.getInstance().isInVoipCall()) {
                shouldDecline = true;
                isBusy = true;
            }

            AZusLog.w("BibiTalkManager", "room create notify from:" + ntf.fromuid);
            AZusLog.w("BibiTalkManager", "room create notify id:" + ntf.roomid);

            // With a walkie-talkie session already active, an invite from the same partner is
            // treated as the same call when either the room id matches or this side still holds
            // -1, the id initOutgoingCall sets before the server returns a room. For example,
            // partner 42 with myBibiRoom -1 and an invite for room 900 from 42 re-enters room 900;
            // any other invite is answered BUSY.
            if (CallStateManager.getInstance().isWalkieTalkActive()) {
                int myBibiRoom = CallStateManager.getInstance().getWalkieTalkState();
                long partUid = CallStateManager.getInstance().getWalkieTalkId();
                AZusLog.w("BibiTalkManager", "check same call, myBibiRoom:" + myBibiRoom);
                AZusLog.w("BibiTalkManager", "check same call, partUid:" + partUid);
                if (ntf.fromuid == partUid && (myBibiRoom == -1 || ntf.roomid == myBibiRoom)) {
                    AZusLog.w("BibiTalkManager", "same call, need re-enter bibi room");
                    getInstance().reEnterRoom(ntf.roomid);
                    break;
                }
                shouldDecline = true;
                isBusy = true;
            }

            // Delayed notifications older than two minutes by server time are declined. For
            // example, server time 1,000,000 and srvtime 850,000 differ by 150,000 ms, which
            // exceeds 120,000, so the invite is rejected.
            if (delayed) {
                if (Math.abs(SessionManager.getInstance().getServerTime() - ntf.srvtime) > (2 * 60 * 1000)) {
                    shouldDecline = true;
                }
                // The ended-room check only runs when replaying from the queue, so a close
                // notification that arrived while the invite waited in the queue turns it into a
                // REJECT.
                if (!deferToQueue) {
                    getInstance();
                    if (BibiTalkManager.isRoomEnded(ntf.roomid)) {
                        shouldDecline = true;
                    }
                }
            }

            // The second phone-call check uses CallStateManager; when it alone triggers, isBusy
            // stays false and the answer is REJECT, not BUSY.
            if (shouldDecline || CallStateManager.isPhoneInCall(BabaApplication.getAppContext())) {
                if (isBusy) {
                    WalkieTalkieManager.sendUserAction(ntf.roomid, UserAction.ACTION_BUSY, null);
                } else {
                    WalkieTalkieManager.sendUserAction(ntf.roomid, UserAction.ACTION_REJECT, null);
                }
                // Only declined invites are returned and logged below; invites that are accepted
                // for ringing are logged in onIncomingRoom.
                handled = ntf;
                break;
            }
            getInstance().onIncomingRoom(ntf);
            break;
        case 1:
            // member list changed
            AZusLog.d("BibiTalkManager", "on receive member state change:" + (ntf.uid == null ? 0 : ntf.uid.size()));
            // uid may be null, which is logged as 0 members and passed through unchanged.
            getInstance().onMemberStateChanged(ntf.uid, ntf.roomid);
            break;
        case 2:
            // room closed
            endedRooms.put(String.valueOf(ntf.roomid), 1);
            getInstance().onRoomClosed(ntf.roomid);
            break;
        // Status 3 resets the speaker state when the sender is the current talker.
        case 3:
            getInstance().onRoomRefresh(ntf.roomid, ntf.fromuid);
            break;
        // Status 4 only shows the line-busy toast and touches no room state.
        case 4:
            AppUtils.showToast(BabaApplication.getAppContext(), R.string.call_line_busy, 0).show();
            break;
        // Statuses 5 and 6 report the talker's microphone starting and stopping.
        case 5:
            getInstance().onMicStateChanged(ntf.roomid, ntf.fromuid, true);
            break;
        case 6:
            getInstance().onMicStateChanged(ntf.roomid, ntf.fromuid, false);
            break;
        default:
            break;
        }

        // A declined invite is saved both as a room log marked actioned and as a call-log entry,
        // so it still shows in history.
        if (handled != null) {
            saveRoomLog(handled.room, ntf.fromuid, false, true);
            CallLogHelper.saveBibiCallLog(ntf.fromuid, ntf.srvtime, ntf.roomid, ntf.fromuid, true);
        }
        return handled;
    }

    /**
     * Replays each queued notification with delayed=true and deferToQueue=false, so none is queued
     * again and the ended-room check applies; the list is cleared only after every entry has been
     * handled.
     */
    public static void flushPendingNotifies() {
        if (pendingNotifies.size() > 0) {
            List<WalkieTalkieRoomStatusNtf> rejectedNtfs = new ArrayList<WalkieTalkieRoomStatusNtf>();
            for (WalkieTalkieRoomStatusNtf bn : pendingNotifies) {
                WalkieTalkieRoomStatusNtf rejectedNtf = BibiTalkManager.handleRoomStatus(bn, true, false);
                if (rejectedNtf != null) {
                    rejectedNtfs.add(rejectedNtf);
                }
            }

            pendingNotifies.clear();
        }
    }

    /**
     * Server reply for a room this client asked for with fetchRoom. The room is only used if
     * currentRoom is still a live outgoing attempt to the same uid.
     */
    public void onRoomCreated(final WalkieTalkieRoom room, final long uid) {
        AZusLog.d("BibiTalkManager", "room create success:" + room.roomid);
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                // When the user hung up or started a call to someone else before the reply came,
                // the else branch leaves the new room on the server so it is not left open.
                if ((currentRoom != null) && !currentRoom.getStopped() && (uid == currentRoom.getTalkerId())) {
                    // Sets the real room id in CallStateManager, replacing the -1 set in
                    // initOutgoingCall.
                    CallStateManager.getInstance().startWalkieTalk(room.roomid, uid);

                    currentRoom.applyRoom(room);
                    currentRoom.setChannelId(room.roomid);
                    currentRoom.addSelf();
                    currentRoom.enterBusyState();
                    currentRoom.setDisconnected(false);

                    // Code 0 in "ACTION_GETWALKIETALKIEROOM" tells listeners the room is ready;
                    // onRoomCreateFailed sends the same action with the error code.
                    Intent notifyIntent = new Intent("ACTION_GETWALKIETALKIEROOM");
                    notifyIntent.putExtra("code", 0);
                    LocalBroadcastHelper.sendLocalBroadcast(notifyIntent);

                    startDurationTimer(currentRoom.getChannelId());
                } else {
                    AZusLog.d("BibiTalkManager", "room create success, response late, should leave");
                    WalkieTalkieManager.sendUserAction(room.roomid, UserAction.ACTION_LEAVE, null);
                }

                // The room log and call log are written whether the room was kept or left.
                saveRoomLog(room, uid, true, false);
                CallLogHelper.saveBibiCallLog(uid, -1L, room.roomid, LoginedUserManager.getCurrentUser()
                                .getUserId(), false);
            }
        });
    }

    /**
     * Failure reply for fetchRoom. The error code is stored on the room object and broadcast, and
     * the walkie-talkie state is cleared only when the attempt is still current.
     */
    public void onRoomCreateFailed(final int code, final long uid) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom != null) && !currentRoom.getStopped() && (uid == currentRoom.getTalkerId())) {
                    currentRoom.setDisconnected(false);
                    currentRoom.setRetryCount(code);
                    CallStateManager.getInstance().stopWalkieTalk();

                    Intent notifyIntent = new Intent("ACTION_GETWALKIETALKIEROOM");
                    notifyIntent.putExtra("code", code);
                    LocalBroadcastHelper.sendLocalBroadcast(notifyIntent);
                }

                // A cancelled outgoing entry with no room id is always logged, even for an attempt
                // that is no longer current.
                saveCancelledCallLog(uid);
                CallLogHelper.saveBibiCallLog(uid, -1L, -1, LoginedUserManager.getCurrentUser().getUserId(),
                                false);
            }
        });
    }

    /**
     * Starts ringing for an invite that passed handleRoomStatus; it re-checks the state on the
     * work handler because another room may have become active, or this one ended, since the
     * notification was read.
     */
    private void onIncomingRoom(final WalkieTalkieRoomStatusNtf notify) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if (CallStateManager.getInstance().isWalkieTalkActive()) {
                    return;
                }

                if (BibiTalkManager.isRoomEnded(notify.roomid)) {
                    return;
                }

                CallStateManager.getInstance().startWalkieTalk(notify.roomid, notify.fromuid);

                // An existing room object is reused and reset with setMode, cancel and applyRoom
                // instead of being replaced.
                if (currentRoom == null) {
                    currentRoom = new com.braranor.baba.activity.walkietalk.BibiTalkManager(notify.roomid, notify.fromuid);
                }
                currentRoom.setMode(0);

                currentRoom.cancel();
                currentRoom.applyRoom(notify.room);
                // Arms the two-minute BibiFinishTask before showing the invite screen; acceptRoom
                // or rejectRoom stop it.
                startRejectTimer(notify.roomid);
                startInviteActivity(notify.roomid, true);

                saveRoomLog(notify.room, notify.fromuid, false, false);
                CallLogHelper.saveBibiCallLog(notify.fromuid, notify.srvtime, notify.roomid, notify.fromuid,
                                false);
                ChatUsageCounter.incrementWalkieReceived();
            }
        });
    }

    /**
     * Replaces the member list of the current room and then tries to connect, since connectToRoom
     * only starts the connection once the talker is among the members.
     */
    public void onMemberStateChanged(final List<Long> uids, final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                    return;
                }

                currentRoom.setMembers(uids);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));

                connectToRoom(currentRoom);
            }
        });
    }

    /**
     * Handles a server close for a room that has a call log; a room with no log is ignored
     * completely, even when it is current.
     */
    private void onRoomClosed(final int roomId) {
        AZusLog.w("BibiTalkManager", "on receive room close:" + roomId);
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                BibiCallFullLogModel bibiCallLog = getCallLogDao().getCallLog(roomId);
                if (bibiCallLog == null) {
                    return;
                }

                AZusLog.w("BibiTalkManager", "on receive room close in deal hanlder====:" + roomId);
                // Only the current room is closed locally; for any other room the stored log is
                // just marked closed.
                if ((currentRoom != null) && (currentRoom.getChannelId() == roomId)) {
                    currentRoom.setMode(1);
                    closeRoom(currentRoom);

                    BabaApplication.mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            AppUtils.showToast(BabaApplication.getAppContext(), R.string.sem_ended_mode, 0).show();
                        }
                    });

                    // State -1 on the room being closed marks the log as a missed call and
                    // actioned; any other state only updates the room state to 1.
                    if (currentRoom.getState() == -1) {
                        CallLogHelper.updateBibiRoomStateAndMissCall(bibiCallLog.getSessionId(), roomId, 1,
                                        true);
                        bibiCallLog.setActioned(1);
                    } else {
                        CallLogHelper.updateBibiRoomState(bibiCallLog.getSessionId(), roomId, 1);
                    }
                } else {
                    CallLogHelper.updateBibiRoomState(bibiCallLog.getSessionId(), roomId, 1);
                }

                // Status 1 is the closed status that startCall checks (it offers resume only for
                // status 0), so a closed room is not offered again.
                bibiCallLog.setStatus(1L);
                getCallLogDao().save(bibiCallLog);
            }
        });
    }

    /**
     * Acts only when both the channel and the talker match the current room, so a refresh for
     * another room or another speaker is ignored.
     */
    private void onRoomRefresh(final int roomId, final long speakerId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom != null) && (currentRoom.getChannelId() == roomId)
                                && (currentRoom.getTalkerId() == speakerId)) {
                    currentRoom.resetSpeakerState();
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
                }
            }
        });
    }

    /**
     * Ignores mic changes for other rooms or speakers and for rooms whose state is below 2;
     * otherwise it plays a sound, updates the speaker flag and asks the screen to refresh.
     */
    private void onMicStateChanged(final int roomId, final long speakerId, final boolean start) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)
                                || (currentRoom.getTalkerId() != speakerId)) {
                    return;
                }
                if (currentRoom.getState() < 2) {
                    return;
                }

                SoundPlayer.getInstance().playSemOthersBegin();
                currentRoom.updateSpeakerState(start);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
            }
        });
    }

    /**
     * When the network returns, the room goes back to ready, is marked not connected, and
     * checkConnection decides whether to re-enter the room or only reconnect.
     */
    private void onNetworkOn() {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if (currentRoom != null) {
                    if (-1 == currentRoom.getState()) {
                        return;
                    }
                    // A room that was cancelled and never made ready, as an invite is in
                    // onIncomingRoom, is still ringing and must not reconnect.
                    if (currentRoom.getCanceled() && !currentRoom.getReady()) {
                        return;
                    }

                    currentRoom.enterReadyState();
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));

                    currentRoom.setConnected(false);
                    checkConnection();
                }
            }
        });
    }

    /**
     * Same guards as onNetworkOn; the room is flagged disconnected, so the next checkConnection
     * re-enters through reEnterRoom instead of reconnecting only.
     */
    private void onNetworkOff() {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if (currentRoom != null) {
                    if (-1 == currentRoom.getState()) {
                        return;
                    }
                    if (currentRoom.getCanceled() && !currentRoom.getReady()) {
                        return;
                    }

                    currentRoom.setDisconnected(true);
                    currentRoom.enterReadyState();
                    currentRoom.updateSpeakerState(false);
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
                }
            }
        });
    }

    /**
     * Accepts an invite. Audio mode, ready flag and timers change before the ENTER request is
     * sent, so the two-minute reject timer cannot fire while the reply is pending.
     */
    public static void acceptRoom(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        if (bibiRoom == null) {
            return;
        }
        VoipSoundManager.getInstance().setNormalAudioMode();
        bibiRoom.setReady(true);
        bibiRoom.enterReadyState();
        getInstance().stopRejectTimer();
        getInstance().startDurationTimer(bibiRoom.getChannelId());

        WalkieTalkieManager.sendUserAction(bibiRoom.getChannelId(), UserAction.ACTION_ENTER,
                        new EmptyAsyncCallback() {

                            @Override
                            public void ResponseFail(int aRet, String aErrorMsg, String aOption, byte[] aOptionData) {
                                // A failed ENTER marks the room disconnected through
                                // onRoomEnterFailed, which makes checkConnection re-enter it
                                // later.
                                getInstance().onRoomEnterFailed(bibiRoom.getChannelId());
                            }

                            @Override
                            public void ResponseSuccess(String aKey, byte[] aCompleteData, byte[] aBodyData) {
                                try {
                                    UserActionResponse enterResp = WireUtils.parseMessage(aBodyData,
                                                    UserActionResponse.class);
                                    AZusLog.d("BibiTalkManager", "accept response:" + enterResp.ret);
                                    // Only ret 0 continues to onRoomEntered; any other ret leaves
                                    // the room in its ready state with no further step here.
                                    if (enterResp.ret == 0) {
                                        getInstance().onRoomEntered(bibiRoom.getChannelId());
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        });
    }

    /**
     * Completes acceptRoom on the work handler: clears the disconnected flag, adds the local user
     * as a member and starts the room connection.
     */
    public void onRoomEntered(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || currentRoom.getStopped() || (currentRoom.getChannelId() != roomId)) {
                    return;
                }
                currentRoom.setDisconnected(false);
                currentRoom.addSelf();

                // getInstance() here only makes sure the singleton and its network receiver exist
                // before connecting.
                BibiTalkManager.getInstance();
                BibiTalkManager.connectToRoom(currentRoom);
            }
        });
    }

    public void onRoomEnterFailed(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || currentRoom.getStopped() || (currentRoom.getChannelId() != roomId)) {
                    return;
                }
                currentRoom.setDisconnected(true);
            }
        });
    }

    /**
     * Records the rejection before ending the call, because endCurrentCall resets currentRoom
     * asynchronously and the room id is read from the passed object, not from currentRoom.
     */
    public static void rejectRoom(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        if (bibiRoom == null) {
            return;
        }

        rejectedRooms.put(String.valueOf(bibiRoom.getChannelId()), -2);
        int roomId = bibiRoom.getChannelId();

        getInstance().endCurrentCall();
        getInstance().stopTimers();

        WalkieTalkieManager.sendUserAction(bibiRoom.getChannelId(), UserAction.ACTION_REJECT, null);

        // Call type 3 is written to the log for this room id after the REJECT action is sent.
        getCallLogDao().updateCallType(roomId, 3);
    }

    /**
     * Hang-up from the close button: stops the connection, ends the call and sends LEAVE, but
     * releases no speak token, unlike autoCloseRoom.
     */
    public static void closeRoomByUser(com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        if (bibiRoom == null) {
            return;
        }

        AZusLog.d("BibiTalkManager", "on click close activity");
        bibiRoom.stopConnection();
        getInstance().endCurrentCall();
        WalkieTalkieManager.sendUserAction(bibiRoom.getChannelId(), UserAction.ACTION_LEAVE, null);

        AnalyticsTracker.logCloseClick();
    }

    /**
     * Same as autoCloseRoom with isOnCreate false, so it always ends with LEAVE.
     */
    public static void closeRoom(com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        autoCloseRoom(bibiRoom, false);
    }

    /**
     * Closes a room that the code, not the user, is closing. The speak token is released first so
     * the room is not left held by this client.
     */
    public static void autoCloseRoom(com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom,
                    boolean isOnCreate) {
        if (bibiRoom == null) {
            return;
        }

        AZusLog.d("BibiTalkManager", "on auto close activity");
        bibiRoom.stopConnection();
        getInstance().endCurrentCall();
        WalkieTalkieManager.requestSpeakToken(bibiRoom.getChannelId(), SpeakAction.ACTION_RELEASE, null);
        // A ringing invite (cancelled and not ready) closed while its screen is being created is
        // answered REJECT; every other case sends LEAVE.
        if (isOnCreate && bibiRoom.getCanceled() && !bibiRoom.getReady()) {
            WalkieTalkieManager.sendUserAction(bibiRoom.getChannelId(), UserAction.ACTION_REJECT, null);
        } else {
            WalkieTalkieManager.sendUserAction(bibiRoom.getChannelId(), UserAction.ACTION_LEAVE, null);
        }
        // Broadcasts "ACTION_BIBI_FINISHACTIVITY" after the server actions, so room screens close
        // once the leave or reject has been sent.
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_FINISHACTIVITY"));

        AnalyticsTracker.logCloseOther();
    }

    /**
     * Opens the invite screen from the application context; room ids of 0 or below do nothing,
     * including the ring.
     */
    public static void startInviteActivity(int roomId, boolean withRing) {
        if (roomId > 0) {
            if (withRing) {
                VoipSoundManager.getInstance().playRingSound();
                AppUtils.resetAudioForInvite();
            }

            Context context = BabaApplication.getAppContext();
            if (context != null) {
                Intent intent = new Intent(context, WTInviteActivity.class);
                intent.putExtra("KEY_ROOMID", roomId);
                // NEW_TASK is required because the application context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Before Lollipop the invite screen is also kept out of the recent-apps list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * Reopens the talk screen for the room id held in CallStateManager, which is -1 while an
     * outgoing room is still being fetched.
     */
    public static void startWalkieTalkieActivity(Context context) {
        Intent intent = new Intent(context, WalkieTalkieActivity.class);
        intent.putExtra("KEY_ROOMID", CallStateManager.getInstance().getWalkieTalkState());

        // Only a non-Activity context needs NEW_TASK; setFlags replaces any flags already on the
        // intent.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Entry point for a user starting a talk with partUid. The checks run in order: network, an
     * active walkie-talkie session, other calls, block list, and an open room to resume. The first
     * that applies decides the outcome.
     */
    public static void startCall(final CocoBaseActivity actContext, final long partUid,
                    String source) {
        // Analytics and the sent counter are updated before any check, so attempts that fail the
        // checks are counted too.
        AnalyticsTracker.logEnterFrom(source);
        ChatUsageCounter.incrementWalkieSent();

        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showNetworkError(actContext);
            return;
        }

        // An active session with the same partner just reopens its screen; any other active
        // session shows a toast and starts nothing.
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            if (CallStateManager.getInstance().getWalkieTalkId() == partUid) {
                startWalkieTalkieActivity(actContext);
            } else {
                CallUtil.showSemInModeToast();
            }
            return;
        }
        if (CallStateManager.getInstance().isInAnyCall()) {
            CallUtil.showVoipDuringCallToast();
            return;
        }

        boolean isBlocked = BlockListHelper.isBlocked(partUid);
        // A blocked partner gets an unblock dialog and the method returns, so no call is started
        // in this pass whichever button is pressed.
        if (isBlocked) {
            AlertDialogBuilder.create(actContext).setMessage(R.string.sem_unblock_start).setPositiveButton(
                            R.string.unblock_user, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    actContext.showCancelableLoading();
                                    BlockListHelper.unblockUser(partUid);
                                }
                            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).build().show();
            return;
        }

        final BibiCallFullLogModel model = getCallLogDao().getCallLogByCallId(partUid);
        // Resume is offered only for a logged room with a positive id, status 0 (still open) and
        // no close notification received; otherwise a new outgoing call starts.
        if ((model != null) && (model.getRoomId() > 0) && (0 == model.getStatus())
                        && !BibiTalkManager.isRoomEnded(model.getRoomId())) {
            AlertDialogBuilder
                            .create(actContext)
                            .setTitle(R.string.confirm_tag)
                            .setMessage(R.string.sem_proceed)
                            .setNegativeButton(R.string.sem_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.sem_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Network and ended state are checked again when OK is
                                    // pressed, since either can change while the dialog is open.
                                    if (!AppUtils.isNetworkConnected()) {
                                        AppUtils.showNetworkError(actContext);
                                        return;
                                    }

                                    if (BibiTalkManager.isRoomEnded(model.getRoomId())) {
                                        AppUtils.showToast(BabaApplication.getAppContext(), R.string.sem_ended_mode, 0)
                                                        .show();
                                    } else {
                                        getInstance().resumeCall(model);

                                        Intent intent = new Intent(actContext, WalkieTalkieActivity.class);
                                        intent.putExtra("KEY_ROOMID", model.getRoomId());
                                        actContext.startActivity(intent);
                                    }
                                }
                            }).build().show();
        } else {
            // The room object is created before the screen opens, so the screen finds currentRoom
            // set; the screen gets the partner uid and KEY_OUTGOING rather than a room id.
            getInstance().initOutgoingCall(partUid);

            Intent intent = new Intent(actContext, WalkieTalkieActivity.class);
            intent.putExtra("KEY_OUTGOING", true);
            intent.putExtra("KEY_PARTUID", partUid);
            actContext.startActivity(intent);
        }
    }

    /**
     * Starts an outgoing attempt with room id -1 and asks the server for a room; onRoomCreated or
     * onRoomCreateFailed completes it. This replaces currentRoom directly rather than through the
     * work handler.
     */
    public void initOutgoingCall(long uid) {
        currentRoom = new com.braranor.baba.activity.walkietalk.BibiTalkManager(-1, uid);

        currentRoom.enterReadyState();
        CallStateManager.getInstance().startWalkieTalk(-1, uid);
        WalkieTalkieManager.fetchRoom(uid);
    }

    /**
     * Rebuilds the room from a stored log, including its saved connection blob, then sends ENTER.
     * The reply is handled by onCallReEnterResponse or onCallReEnterFailed.
     */
    public void resumeCall(final BibiCallFullLogModel model) {
        rejectedRooms.remove(String.valueOf(model.getRoomId()));

        currentRoom = new com.braranor.baba.activity.walkietalk.BibiTalkManager(model.getRoomId(), model.getSessionId());
        currentRoom.enterReadyState();
        currentRoom.setRoom(model.getBlobObj());
        CallStateManager.getInstance().startWalkieTalk(model.getRoomId(), model.getSessionId());
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CALLSTATE_CHANGED"));

        WalkieTalkieManager.sendUserAction(model.getRoomId(), UserAction.ACTION_ENTER, new EmptyAsyncCallback() {

            @Override
            public void ResponseFail(int aRet, String aErrorMsg, String aOption, byte[] aOptionData) {
                AZusLog.w("BibiTalkManager", "re-enter fail:" + aRet);
                onCallReEnterFailed(model.getRoomId());
            }

            @Override
            public void ResponseSuccess(String aKey, byte[] aCompleteData, byte[] aBodyData) {
                onCallReEnterResponse(aBodyData, model.getRoomId());
            }
        });
    }

    /**
     * Handles the ENTER reply for resumeCall. A ROOM_CLOSED result marks the log closed before the
     * current-room check, so the log is updated even if the user has already left.
     */
    private void onCallReEnterResponse(final byte[] aBodyData, final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    AZusLog.w("BibiTalkManager", "re-enter from call success");
                    UserActionResponse enterResp = WireUtils.parseMessage(aBodyData, UserActionResponse.class);
                    if (ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_CLOSED.getValue() == enterResp.ret) {
                        AZusLog.w("BibiTalkManager",
                                        "re-enter from call success, but room close, update call log status");
                        getCallLogDao().updateCallStatus(roomId, 1);
                    }

                    if ((currentRoom == null) || currentRoom.getStopped() || (currentRoom.getChannelId() != roomId)) {
                        AZusLog.w("BibiTalkManager", "re-enter from call success, check data fail, need return");
                        return;
                    }
                    AZusLog.w("BibiTalkManager", "re-enter from call success, check data ok");

                    // On success the local user joins, talking state starts, the heartbeat timer
                    // restarts and the connection is opened.
                    if (enterResp.ret == 0) {
                        currentRoom.addSelf();
                        currentRoom.setDisconnected(false);
                        currentRoom.startTalk();
                        LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                        "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                        getInstance().startDurationTimer(currentRoom.getChannelId());
                        connectToRoom(currentRoom);
                    } else {
                        // Any non-zero ret closes the room; ROOM_CLOSED also shows the ended toast
                        // on the main thread.
                        if (ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_CLOSED.getValue() == enterResp.ret) {
                            AZusLog.w("BibiTalkManager", "re-enter from call success, but room close, give a toast");
                            BabaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(BabaApplication.getAppContext(), R.string.sem_ended_mode, 0)
                                                    .show();
                                }
                            });
                        }
                        AZusLog.w("BibiTalkManager", "re-enter from call, has error, close this room");
                        getInstance();
                        closeRoom(currentRoom);
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * A transport failure keeps the resumed room open as disconnected and ready, and still
     * restarts the heartbeat timer, so checkConnection can re-enter later.
     */
    private void onCallReEnterFailed(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                    return;
                }
                if (currentRoom.getStopped()) {
                    return;
                }

                currentRoom.setDisconnected(true);
                currentRoom.enterReadyState();
                getInstance().startDurationTimer(currentRoom.getChannelId());
            }
        });
    }

    /**
     * Decides how to recover the current room: a disconnected room is re-entered with a new ENTER,
     * while a room that is entered but not connected only reconnects its transport. Rooms that are
     * stopped, in state -1, or still ringing are skipped.
     */
    public void checkConnection() {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || currentRoom.getStopped()) {
                    return;
                }
                if (-1 == currentRoom.getState()) {
                    return;
                }
                if (currentRoom.getCanceled() && !currentRoom.getReady()) {
                    return;
                }

                AZusLog.d("BibiTalkManager", "check connection status");
                if (currentRoom.getDisconnected()) {
                    AZusLog.d("BibiTalkManager", "check connection status: need connect room");
                    BibiTalkManager.this.reEnterRoom(currentRoom.getChannelId());
                } else if (!currentRoom.getConnected()) {
                    AZusLog.d("BibiTalkManager", "check connection status: need connect udp");
                    BibiTalkManager.connectToRoom(currentRoom);
                }
            }
        });
    }

    /**
     * Sends a new ENTER for the current room. When the room still holds a non-positive channel id,
     * the given room id is adopted first. For example, channel -1 and roomId 900 makes the room
     * channel 900 before ENTER is sent.
     */
    private void reEnterRoom(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if (currentRoom == null) {
                    return;
                }
                if (-1 == currentRoom.getState()) {
                    return;
                }

                currentRoom.enterReadyState();
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));

                int channelId = currentRoom.getChannelId();
                if ((channelId <= 0) && (roomId > 0)) {
                    channelId = roomId;
                    currentRoom.setChannelId(channelId);
                }
                AZusLog.d("BibiTalkManager", "re-enter BibiRoom, start===" + channelId);

                // The target id is captured so the reply is matched against the room it was sent
                // for, even if currentRoom changes meanwhile.
                final int targetRoomId = channelId;
                WalkieTalkieManager.sendUserAction(channelId, UserAction.ACTION_ENTER, new EmptyAsyncCallback() {

                    @Override
                    public void ResponseFail(int aRet, String aErrorMsg, String aOption, byte[] aOptionData) {
                        AZusLog.d("BibiTalkManager", "re-enter BibiRoom fail, ret:" + aRet);
                        onReEnterFailed(targetRoomId);
                    }

                    @Override
                    public void ResponseSuccess(String aKey, byte[] aCompleteData, byte[] aBodyData) {
                        onReEnterResponse(aBodyData, targetRoomId);
                    }
                });
            }
        });
    }

    /**
     * Reply handler for reEnterRoom; it follows the same order as onCallReEnterResponse but does
     * not restart the heartbeat timer.
     */
    private void onReEnterResponse(final byte[] aBodyData, final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    UserActionResponse enterResp = WireUtils.parseMessage(aBodyData, UserActionResponse.class);
                    AZusLog.d("BibiTalkManager", "re-enter-2 BibiRoom success, ret:" + enterResp.ret);
                    if (ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_CLOSED.getValue() == enterResp.ret) {
                        AZusLog.w("BibiTalkManager",
                                        "re-enter-2 from call success, but room close, update call log status");
                        getCallLogDao().updateCallStatus(roomId, 1);
                    }

                    if ((currentRoom == null) || currentRoom.getStopped() || (currentRoom.getChannelId() != roomId)) {
                        AZusLog.w("BibiTalkManager", "re-enter-2 from call success, check data fail, need return");
                        return;
                    }
                    AZusLog.w("BibiTalkManager", "re-enter-2 from call success, check data ok");

                    if (enterResp.ret == 0) {
                        if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                            return;
                        }
                        currentRoom.setDisconnected(false);
                        currentRoom.addSelf();
                        currentRoom.startTalk();
                        LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                        "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                        connectToRoom(currentRoom);
                    } else {
                        if (ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_CLOSED.getValue() == enterResp.ret) {
                            AZusLog.w("BibiTalkManager", "re-enter-2 from call success, but room close, give a toast");
                            BabaApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(BabaApplication.getAppContext(), R.string.sem_ended_mode, 0)
                                                    .show();
                                }
                            });
                        }
                        AZusLog.w("BibiTalkManager", "re-enter-2 from call, has error, close this room");
                        getInstance();
                        closeRoom(currentRoom);
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * A failed re-enter leaves the room disconnected and ready, so the next checkConnection, for
     * example after the network returns, tries again.
     */
    private void onReEnterFailed(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                    return;
                }
                currentRoom.setDisconnected(true);
                currentRoom.enterReadyState();
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
            }
        });
    }

    public static void onRoomHandled(com.braranor.baba.activity.walkietalk.BibiTalkManager room) {
    }

    /**
     * All posted work goes to the work handler of CocoServerNotifyImplBase, so these callbacks run
     * in order on that handler's thread.
     */
    private static Handler workHandler() {
        return CocoServerNotifyImplBase.getWorkHandler();
    }

    /**
     * Any previous timer thread is quit first, so at most one heartbeat thread exists; the new
     * task receives its own thread.
     */
    private void startDurationTimer(int roomId) {
        stopDurationTimer();

        durationTimer = new LooperThread("bibiduration");
        durationTimer.postDelayed(new BibiHeartbeatTask(roomId, durationTimer), 1000);
    }

    private void stopDurationTimer() {
        if (durationTimer != null) {
            durationTimer.quit();
            durationTimer = null;
        }
    }

    /**
     * Same replace-then-start pattern as the heartbeat; the finish task for roomId runs after 2 *
     * 60 * 1000 = 120,000 ms unless stopped first.
     */
    private void startRejectTimer(int roomId) {
        stopRejectTimer();

        rejectTimer = new LooperThread("bibireject");
        rejectTimer.postDelayed(new BibiFinishTask(roomId), 2 * 60 * 1000);
    }

    /**
     * Quitting the thread drops the pending finish task, which is why accepting or rejecting stops
     * it.
     */
    public void stopRejectTimer() {
        if (rejectTimer != null) {
            rejectTimer.quit();
            rejectTimer = null;
        }
    }

    public void stopTimers() {
        stopDurationTimer();
        stopRejectTimer();
    }

    /**
     * Tears down the room on the work handler: audio, connection, state and timers, then asks the
     * walkie service to hide its top bar.
     */
    public void resetCurrentRoom() {
        // The room current when the reset is asked for; a room started after it is left alone.
        final com.braranor.baba.activity.walkietalk.BibiTalkManager room = currentRoom;
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                // Only a room still ringing (cancelled and not ready) has its player stopped; the
                // audio reset is scheduled in every case.
                if (room != null && room.getCanceled() && !room.getReady()) {
                    VoipSoundManager.getInstance().stopPlayer();
                }
                VoipSoundManager.getInstance().scheduleAudioReset();
                closeRoomQuietly(room);
                if (currentRoom == room) {
                    currentRoom = null;
                    CallStateManager.getInstance().stopWalkieTalk();
                }
                getInstance().stopTimers();
                startWalkieService();
            }
        });
    }

    /**
     * Clears the walkie-talkie state at once and sends the state-change broadcasts now, while the
     * room teardown in resetCurrentRoom runs later on the work handler.
     */
    public void endCurrentCall() {
        CallStateManager.getInstance().stopWalkieTalk();
        resetCurrentRoom();
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CALLSTATE_CHANGED"));
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_CALLDETAIL_CHANGED"));
    }

    /**
     * Null-tolerant, because resetCurrentRoom may capture a null currentRoom.
     */
    private static void closeRoomQuietly(com.braranor.baba.activity.walkietalk.BibiTalkManager room) {
        if (room != null) {
            room.stopConnection();
        }
    }

    /**
     * Requests the floor for the local user. The value returned by updateLastTime is captured so
     * that a reply is only applied while the room's last time still equals it.
     */
    public static void acquireSpeakToken(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        // No request is sent until the talker is among the room's members.
        if ((bibiRoom == null) || !bibiRoom.containsTalker()) {
            return;
        }

        final long lastTime = bibiRoom.updateLastTime();

        // The wait state and refresh are shown before the request, so the button reacts before the
        // server replies.
        bibiRoom.enterWaitState();
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));

        SoundPlayer.getInstance().playSemPress();
        WalkieTalkieManager.requestSpeakToken(bibiRoom.getChannelId(), SpeakAction.ACTION_ACQUIRE,
                        new EmptyAsyncCallback() {

                            @Override
                            public void ResponseFail(int aRet, String aErrorMsg, String aOption, byte[] aOptionData) {
                                AZusLog.w("BibiTalkManager", "WalkieTalkie.getSpeakToken fail:" + aRet);
                                if (bibiRoom.getStopped()) {
                                    return;
                                }
                                // A failure only stops talking when the press this request belongs
                                // to is still the latest one.
                                if ((bibiRoom.getLastTime() > 0) && (bibiRoom.getLastTime() == lastTime)) {
                                    bibiRoom.stopTalk();
                                    LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                                    "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                                }
                            }

                            @Override
                            public void ResponseSuccess(String aKey, byte[] aCompleteData, byte[] aBodyData) {
                                try {
                                    if (bibiRoom.getStopped()) {
                                        return;
                                    }
                                    // A reply arriving after the last time was reset or changed is
                                    // dropped, so a stale grant cannot start talking.
                                    if ((bibiRoom.getLastTime() <= 0) || (bibiRoom.getLastTime() != lastTime)) {
                                        return;
                                    }

                                    GetSpeakTokenResponse speakTokenResp = WireUtils.parseMessage(aBodyData,
                                                    GetSpeakTokenResponse.class);

                                    if (speakTokenResp.ret == 0) {
                                        // A null speakUid or one equal to the current user means
                                        // the token is granted: a start sound, a 100 ms vibration,
                                        // talking state, then the connection is paused. Any other
                                        // speakUid means someone else holds it.
                                        if ((speakTokenResp.speakUid == null)
                                                        || (speakTokenResp.speakUid == LoginedUserManager
                                                                        .getCurrentUser().getUserId())) {
                                            AZusLog.w("BibiTalkManager", "WalkieTalkie.getSpeakToken success");
                                            SoundPlayer.getInstance().playSemBegin();
                                            VibrateHelper.vibrate(100);
                                            bibiRoom.requestTalk();
                                            bibiRoom.updateSpeakerState(false);
                                            LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                                            "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                                            bibiRoom.pauseConnection();
                                        } else {
                                            SoundPlayer.getInstance().playSemSasasa();
                                            bibiRoom.stopTalk();
                                            LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                                            "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                                        }
                                    } else {
                                        AZusLog.w("BibiTalkManager", "WalkieTalkie.userAction fail:"
                                                        + speakTokenResp.ret);
                                        bibiRoom.stopTalk();
                                        LocalBroadcastHelper.sendLocalBroadcast(new Intent(
                                                        "ACTION_BIBI_REFRESHMEMBERSTATUS"));
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        });
    }

    /**
     * Ends the local user's turn. The last time is reset first, so a grant still in flight for
     * this press is ignored by acquireSpeakToken's reply handler.
     */
    public static void releaseSpeakToken(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        bibiRoom.resetLastTime();
        SoundPlayer.getInstance().playSemPress();
        WalkieTalkieManager.requestSpeakToken(bibiRoom.getChannelId(), SpeakAction.ACTION_RELEASE, null);
        bibiRoom.resumeConnection();
        bibiRoom.stopTalk();
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
    }

    /**
     * Quiet version of releaseSpeakToken with no sound or refresh broadcast; it releases only when
     * the last time is positive, meaning a press has not been released yet.
     */
    public static void releaseSpeakTokenIfHeld(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        if (bibiRoom.getLastTime() > 0) {
            bibiRoom.resetLastTime();
            WalkieTalkieManager.requestSpeakToken(bibiRoom.getChannelId(), SpeakAction.ACTION_RELEASE, null);
            bibiRoom.resumeConnection();
            bibiRoom.stopTalk();
        }
    }

    /**
     * Only asks WalkieTalkieService to hide its top bar; resetCurrentRoom calls this after
     * teardown.
     */
    public static void startWalkieService() {
        WalkieTalkieService.requestHideTopBar(BabaApplication.getAppContext());
    }

    /**
     * Starts the room connection when the room is neither ringing (cancelled and not ready) nor
     * missing its talker among the members; otherwise it does nothing and a later member change or
     * checkConnection retries.
     */
    public static void connectToRoom(final com.braranor.baba.activity.walkietalk.BibiTalkManager bibiRoom) {
        AZusLog.d("BibiTalkManager", "try connectToRoom");
        if (bibiRoom.getCanceled() && !bibiRoom.getReady()) {
            return;
        }

        if (bibiRoom.containsTalker()) {
            bibiRoom.startConnection();
            AZusLog.d("BibiTalkManager", "========= ask send udp head pack");
        }
    }

    /**
     * Connection success for the current room: marks it connected and ends the talk state before
     * refreshing the screen.
     */
    public void onTalkieConnected(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                    return;
                }

                AZusLog.d("BibiTalkManager", "TalkieClient connect success");
                currentRoom.setConnected(true);
                currentRoom.endTalk();
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
            }
        });
    }

    /**
     * Connection failure leaves the room entered but not connected, so checkConnection retries
     * with connectToRoom rather than a full ENTER.
     */
    public void onTalkieConnectFailed(final int roomId) {
        workHandler().post(new Runnable() {

            @Override
            public void run() {
                if ((currentRoom == null) || (currentRoom.getChannelId() != roomId)) {
                    return;
                }

                AZusLog.d("BibiTalkManager", "TalkieClient connect fail");
                currentRoom.setConnected(false);
                currentRoom.enterReadyState();
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BIBI_REFRESHMEMBERSTATUS"));
            }
        });
    }

    /**
     * Writes a new log row for a room, copying the room's server address, port, key fields and
     * salt into the blob so that resumeCall can rebuild the room later. beenHandled marks a
     * declined invite as actioned.
     */
    private static void saveRoomLog(WalkieTalkieRoom room, long uid, boolean outgoing, boolean beenHandled) {
        BibiCallFullLogModel bibiCallLog = new BibiCallFullLogModel();
        bibiCallLog.setRowid(SessionManager.getInstance().allocateRowId());
        bibiCallLog.setRoomId(room.roomid);
        bibiCallLog.setSessionId(uid);
        bibiCallLog.setCreated(room.created);
        bibiCallLog.setOutGo(outgoing);
        if (beenHandled) {
            bibiCallLog.setActioned(1);
        }

        // The fields are set on the object returned by getBlobObj, and the model is saved
        // afterwards.
        BibiCallRoomBlob bibiCallRoom = bibiCallLog.getBlobObj();
        bibiCallRoom.roomId = room.roomid;
        bibiCallRoom.serverIp = room.serverIp;
        bibiCallRoom.port = room.port;
        bibiCallRoom.aeskey = room.aeskey;
        bibiCallRoom.useAeskey = room.useAeskey;
        bibiCallRoom.solt = room.solt;

        getCallLogDao().save(bibiCallLog);
    }

    /**
     * Log row for an outgoing attempt that got no room: no room id, created at the current server
     * time, status 1 (closed), so startCall never offers to resume it.
     */
    private static void saveCancelledCallLog(long uid) {
        BibiCallFullLogModel bibiCallModel = new BibiCallFullLogModel();
        bibiCallModel.setRowid(SessionManager.getInstance().allocateRowId());
        bibiCallModel.setSessionId(uid);
        bibiCallModel.setCreated(SessionManager.getInstance().getServerTime());
        bibiCallModel.setOutGo(true);
        bibiCallModel.setStatus(1L);
        getCallLogDao().save(bibiCallModel);
    }

    private static BibiCallFullLogDao getCallLogDao() {
        return DaoManager.getInstance().getBibiCallLogCache();
    }

    /**
     * True only while the id is still in the 30-entry cache; the stored value is never read.
     */
    public static boolean isRoomEnded(int roomId) {
        Integer value = endedRooms.get(String.valueOf(roomId));
        return value != null;
    }

    public static boolean isRoomRejected(int roomId) {
        Integer value = rejectedRooms.get(String.valueOf(roomId));
        return value != null;
    }

    // returns null only when a different room is current
    public com.braranor.baba.activity.walkietalk.BibiTalkManager getRoomById(int roomId) {
        // When currentRoom is null the method returns that null field, so callers get null both
        // when no room is current and when another channel is current. For example, roomId 12 with
        // current channel 12 returns the room, and 15 returns null.
        if (currentRoom != null && currentRoom.getChannelId() != roomId) {
            return null;
        }
        return currentRoom;
    }

    // returns null only when the current room belongs to another partner
    public com.braranor.baba.activity.walkietalk.BibiTalkManager getRoomByPartUid(long uid) {
        // Same rule keyed by talker id: null when no room is current or when the current room's
        // talker differs from uid.
        if (currentRoom != null && currentRoom.getTalkerId() != uid) {
            return null;
        }
        return currentRoom;
    }

}
