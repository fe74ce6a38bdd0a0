/*
 * Tracks whether a group call or a walkie-talk session is running and, while either is, listens
 * for phone-state and headset-plug broadcasts. startGroupCall and startWalkieTalk store their
 * arguments in a GroupCallMemberInfo or a FrameState and register both receivers; the stop methods
 * drop that object and unregister them. The receivers act on the stored objects. A non-idle phone
 * call hands the group call to GroupCallManager.setVoipEnded and the walkie-talk room to
 * BibiTalkManager.autoCloseRoom, and a headset plug change switches GroupCallManager's self voip
 * mode. The is* queries combine this state with VoipManager.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.groupcall.model.GroupCallMemberInfo;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.walkietalk.session.FrameState;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class CallStateManager {

    private BroadcastReceiver headsetPlugReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * True from a registration in either start method until the next stop call; it keeps both
     * receivers from being registered twice when a group call and a walkie-talk are both started.
     */
    private boolean receiversRegistered = false;
    private IntentFilter phoneStateFilter;
    private IntentFilter headsetPlugFilter;
    private static CallStateManager instance;
    /**
     * Non-null exactly while a group call is active; its uid holds startGroupCall's localId and
     * its name holds the token.
     */
    private GroupCallMemberInfo groupCallInfo;
    /**
     * Non-null exactly while a walkie-talk is active; sequence holds startWalkieTalk's state and
     * timestamp holds roomId.
     */
    private FrameState frameState;

    /**
     * The filters are built once here and reused on every registration.
     */
    private CallStateManager() {
        phoneStateReceiver = new PhoneStateReceiver();
        headsetPlugReceiver = new HeadsetPlugReceiver();
        phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction("android.intent.action.HEADSET_PLUG");

    }

    public synchronized static CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    /**
     * Returns the token passed to startGroupCall, or null when no group call is active.
     */
    public String getGroupCallId() {
        if (groupCallInfo != null) {
            return groupCallInfo.getName();
        }
        return null;
    }

    /**
     * Returns the localId passed to startGroupCall, or -1 when no group call is active.
     */
    public long getGroupCallDuration() {
        if (groupCallInfo != null) {
            return groupCallInfo.getUid();
        }
        return -1;
    }

    /**
     * Calling again during an active call overwrites both values in place and registers nothing
     * new.
     */
    public void startGroupCall(long localId, String token) {
        if (groupCallInfo == null) {
            groupCallInfo = new GroupCallMemberInfo();
        }
        groupCallInfo.setUid(localId);
        groupCallInfo.setName(token);
        if (!receiversRegistered) {
            // HEADSET_PLUG is a sticky broadcast, so registering normally delivers the current
            // plug state to HeadsetPlugReceiver at once.
            BabaApplication.getAppContext().registerReceiver(phoneStateReceiver, phoneStateFilter);
            BabaApplication.getAppContext().registerReceiver(headsetPlugReceiver, headsetPlugFilter);
            receiversRegistered = true;
        }
    }

    public void stopGroupCall() {
        groupCallInfo = null;
        if (receiversRegistered) {
            // unregisterReceiver throws for a receiver that is not registered; that is swallowed
            // and the flag is cleared either way.
            try {
                BabaApplication.getAppContext().unregisterReceiver(phoneStateReceiver);
                BabaApplication.getAppContext().unregisterReceiver(headsetPlugReceiver);
            } catch (Exception ignored) {

            }
            receiversRegistered = false;
        }
    }

    public boolean isInVoipCall() {
        return VoipManager.isInCall() || isGroupCallActive();
    }

    /**
     * Unlike isInVoipCall, a running walkie-talk also counts here.
     */
    public boolean isInAnyCall() {
        return VoipManager.isInCall() || isGroupCallActive() || isWalkieTalkActive();
    }

    public boolean isGroupCallActive() {
        return groupCallInfo != null;
    }

    /**
     * Returns the state passed to startWalkieTalk, or -1 when none is active; getWalkieTalkId
     * likewise returns roomId or -1.
     */
    public int getWalkieTalkState() {
        if (frameState != null) {
            return frameState.getSequence();
        }
        return -1;
    }

    public long getWalkieTalkId() {
        if (frameState != null) {
            return frameState.getTimestamp();
        }
        return -1;
    }

    public void startWalkieTalk(int state, long roomId) {
        if (frameState == null) {
            frameState = new FrameState();
        }
        frameState.setSequence(state);
        frameState.setTimestamp(roomId);
        if (!receiversRegistered) {
            BabaApplication.getAppContext().registerReceiver(phoneStateReceiver, phoneStateFilter);
            BabaApplication.getAppContext().registerReceiver(headsetPlugReceiver, headsetPlugFilter);
            receiversRegistered = true;
        }
    }

    public void stopWalkieTalk() {
        frameState = null;
        if (receiversRegistered) {
            try {
                BabaApplication.getAppContext().unregisterReceiver(phoneStateReceiver);
                BabaApplication.getAppContext().unregisterReceiver(headsetPlugReceiver);
            } catch (Exception ignored) {

            }
            receiversRegistered = false;
        }
    }

    public boolean isWalkieTalkActive() {
        return frameState != null;
    }

    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(AppUtils.shouldIgnoreHeadsetPlug()) {
                return;
            }
            // A missing extra reads as 0 and is handled as an unplug; values other than 0 and 1
            // change nothing.
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                /**
                 * Headset is unplugged
                 */
                GroupCallManager.getInstance().setSelfVoipMode(true);
            } else if (1 == state) {
                /**
                 * Headset is plugged
                 */
                GroupCallManager.getInstance().setSelfVoipMode(false);
            }
        }

    }

    public class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Outgoing-call broadcasts are ignored; only PHONE_STATE intents reach the call-state
            // check below.
            if (!Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any non-idle state, ringing or off-hook, passes the call data for the stored uid
                // to setVoipEnded and the room found for the stored walkie-talk state to
                // autoCloseRoom.
                if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    //have phone in call
                    if (groupCallInfo != null) {
                        //stop group call
                        GroupCallManager.setVoipEnded(false,
                                GroupCallManager.getInstance().getCallData(groupCallInfo.getUid()));
                    }
                    if (frameState != null) {
                        //stop Walkie talk call
                        BibiTalkManager.autoCloseRoom(
                                BibiTalkManager.getInstance().getRoomById(frameState.getSequence()), true);
                    }
                }
            }

        }
    }

    /**
     * True while the phone is ringing or off-hook, independent of this manager's stored state.
     */
    public static boolean isPhoneInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }


    /**
     * Sends an ACTION_VOIPSTART intent with no extras through LocalBroadcastHelper.
     */
    public static void startVoipAction() {
        Intent voipAction = new Intent("ACTION_VOIPSTART");
        LocalBroadcastHelper.sendLocalBroadcast(voipAction);
    }
}
