/*
 * Singleton that records at most one group call room and one bibi call room. While either room is
 * set, it keeps a phone-state receiver and a headset-plug receiver registered on the application
 * context. The set methods register the receivers once, guarded by a flag. The clear methods
 * unregister them. When the system call state turns non-idle, PhoneStatReceiver ends whichever
 * rooms are active. HeadsetReceiver switches the group call voice mode when a wired headset is
 * plugged in or out, but only while no Bluetooth headset is connected.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.model.GroupCallRoom;
import com.braranor.baba.activity.walkietalk.model.BibiCallRoom;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

public class SomaVoipManager {

    /**
     * Intent action of the local broadcast sent by broadcastVoipStart.
     */
    public static final String ACTION_VOIPSTART = "ACTION_VOIPSTART";
    /**
     * Created lazily in getInstance.
     */
    private static SomaVoipManager instance;
    /**
     * A single flag covers both rooms. Clearing the bibi room unregisters both receivers, even while
     * the group room is still set.
     */
    private boolean receiversRegistered = false;
    /**
     * soma groupCal
     */
    private GroupCallRoom groupCallRoom;
    /**
     * bibi call
     */
    private BibiCallRoom bibiCallRoom;

    /**
     * Receivers are created once and reused, because unregisterReceiver needs the same instances
     * that were registered.
     */
    private PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    private BroadcastReceiver headsetReceiver = new HeadsetReceiver();
    private IntentFilter phoneIntentFilter = new IntentFilter();
    private IntentFilter headsetIntentFilter;

    private SomaVoipManager() {
        phoneIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneIntentFilter.addAction("android.intent.action.PHONE_STATE");
        headsetIntentFilter = new IntentFilter();
        headsetIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The other methods are
     * not synchronized.
     */
    public static synchronized SomaVoipManager getInstance() {
        if (instance == null) {
            instance = new SomaVoipManager();
        }
        return instance;
    }

    public String getGroupCallingRoomId() {
        return groupCallRoom != null ? groupCallRoom.getRoomId() : null;
    }

    /**
     * Returns -1 when no group room is set, 0 or more otherwise.
     */
    public long getGroupCallingGroupId() {
        return groupCallRoom != null ? groupCallRoom.getGid() : -1;
    }

    /**
     * Reuses an existing room object and overwrites its gid and roomId. The flag check stops
     * repeated calls from registering the receivers twice.
     */
    public void setGroupCallingRoom(long gId, String roomId) {
        if (groupCallRoom == null) {
            groupCallRoom = new GroupCallRoom();
        }
        groupCallRoom.setGid(gId);
        groupCallRoom.setRoomId(roomId);
        if (!receiversRegistered) {
            BabaApplication.getAppContext().registerReceiver(phoneStatReceiver, phoneIntentFilter);
            BabaApplication.getAppContext().registerReceiver(headsetReceiver, headsetIntentFilter);
            receiversRegistered = true;
        }
    }

    /**
     * Receivers stay registered while a bibi room remains, so an ongoing bibi call keeps its phone
     * and headset handling.
     */
    public void clearGroupCallingRoom() {
        groupCallRoom = null;
        if (receiversRegistered && bibiCallRoom == null) {
            try {
                BabaApplication.getAppContext().unregisterReceiver(phoneStatReceiver);
                BabaApplication.getAppContext().unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
            }
            // The flag is reset even when unregistering throws, and the exception is ignored.
            receiversRegistered = false;
        }
    }

    public boolean isInP2pOrGroupCall() {
        return VoipUtil.isCalling() || isInGroupCallRoom();
    }

    /**
     * Unlike isInP2pOrGroupCall, this also counts a bibi call.
     */
    public boolean isInCall() {
        return VoipUtil.isCalling() || isInGroupCallRoom()
                || isInBibiCall();
    }

    public boolean isInGroupCallRoom() {
        return groupCallRoom != null;
    }

    public BibiCallRoom getBibiCallingRoom() {
        return bibiCallRoom;
    }

    /**
     * Both bibi getters return -1 as the no-room value.
     */
    public int getBibiCallingRoomId() {
        return bibiCallRoom != null ? bibiCallRoom.getRoomId() : -1;
    }

    public long getBibiCallingPartId() {
        return bibiCallRoom != null ? bibiCallRoom.getPartUid() : -1;
    }

    public void setBibiRoom(int bibiRoomId, long bibiPartId) {
        if (bibiCallRoom == null) {
            bibiCallRoom = new BibiCallRoom();
        }
        bibiCallRoom.setRoomId(bibiRoomId);
        bibiCallRoom.setPartUid(bibiPartId);
        if (!receiversRegistered) {
            BabaApplication.getAppContext().registerReceiver(phoneStatReceiver, phoneIntentFilter);
            BabaApplication.getAppContext().registerReceiver(headsetReceiver, headsetIntentFilter);
            receiversRegistered = true;
        }
    }

    public void clearBibiCallingRoom() {
        bibiCallRoom = null;
        if (receiversRegistered) {
            try {
                BabaApplication.getAppContext().unregisterReceiver(phoneStatReceiver);
                BabaApplication.getAppContext().unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
            }
            receiversRegistered = false;
        }
    }

    public boolean isInBibiCall() {
        return bibiCallRoom != null;
    }

    /**
     * True for ringing or off-hook, meaning any call state other than idle.
     */
    public static boolean phoneIsInUse(Context pContext) {
        TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static void broadcastVoipStart() {
        CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_VOIPSTART));
    }

    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Outgoing-call broadcasts are ignored, so only phone-state changes reach the
            // call-state check.
            if (intent != null
                    && !Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // phone status changed other than call out
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If both rooms are set, both are ended: the group call through
                // setVoipEnded(false, ...) and the bibi room through autoCloseRoom(..., true).
                if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    // Reads the outer manager's fields; this works because PhoneStatReceiver is a
                    // non-static inner class.
                    if (groupCallRoom != null) {
                        GroupCallManager.setVoipEnded(false, GroupCallManager.getInstance().getCallData(groupCallRoom.getGid()));
                    }
                    if (bibiCallRoom != null) {
                        BibiTalkManager.autoCloseRoom(BibiTalkManager.getInstance().getRoomById(bibiCallRoom.getRoomId()), true);
                    }
                }
            }
        }

    }

    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wired headset events are ignored while a Bluetooth headset is connected.
            if (!HelperFunc.isBTHeadsetConnected()) {
                // A missing state extra defaults to 0, so such a broadcast is handled as an
                // unplug.
                int state = intent.getIntExtra("state", 0);
                if (0 == state) {
                    // headphone plug out
                    GroupCallManager.getInstance().setSelfVoipMode(true);
                } else if (1 == state) {
                    // headphone plug in
                    GroupCallManager.getInstance().setSelfVoipMode(false);
                }
            }
        }
    }

}
