/*
 * Coordinates one-to-one voice and video calls from static state. It launches the outgoing or
 * incoming call screen, asks the server for a call room, and turns incoming call signaling into
 * replies, saved chat records and listener events. Notifications enter through dealRtcNotify,
 * which either passes them straight to dealRtcMessage or parks them in pendingP2PNotifies for a
 * delayed batch pass in processOfflineMessages. Most decisions compare a message's created time
 * and sender with VoipManager's createdTime and peerId, and listener events are mostly posted to
 * the main thread. All call tones share one MediaPlayer, so stopRingTone must run before a
 * different tone can load.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.VideoActivity;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.VoipConfigMgr;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.httpservice.action.CheckVersionHelper;
import com.braranor.cocovoice.rtc.AbsRTCManager;
import com.braranor.cocovoice.rtc.RTCConfig;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.VibratorUtil;
import com.braranor.cocovoice.utils.VoipManager;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.GetAgoraVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomRequest;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.IceServerPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.VideoCallParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.conn.util.InetAddressUtils;

public class VoipUtil {

    /**
     * Results of getSupportType. NONE means the hardware check failed or neither call kind is
     * allowed; ALL, VOICEONLY or VIDEOONLY follow from the two settings.
     */
    public final static int VOIP_SUPPORT_TYPE_NONE      = 0;
    public final static int VOIP_SUPPORT_TYPE_ALL       = 1;
    public final static int VOIP_SUPPORT_TYPE_VOICEONLY = 2;
    public final static int VOIP_SUPPORT_TYPE_VIDEOONLY = 3;

    /**
     * Reason codes for VoipCallback.onNotSupport. Within this class, only DEVICE_NOT_SUPPORT is
     * passed, when a peer answers an offer with action 7.
     */
    public static final int VERSION_NOT_SUPPORT = 1;
    public static final int DEVICE_NOT_SUPPORT  = 2;
    public static final int ONE_WAY_FRIEND      = 3;
    public static final int NUMBER_ERROR        = 4;

    public static final int OPERATORS_NOT_SUPPORT_VOIP_VALUE_BASE = 10;

    public static final int COUNTRY_NOT_SUPPORT_VOIP_VALUE        = 11; // 当前国家不能打出电话

    public static final int NOT_SUPPORT_VOIP_VALUE                = 12;

    public static final int RECEIVER_COUNTRY_NOT_SUPPORT_VOIP_VALUE = 13; // 对方国家不接收电话

    public static final int RECEIVER_NOT_SUPPORT_VOIP_VALUE         = 14;

    /**
     * Listener for call events. Each notify method below calls the matching method on every
     * registered instance while holding the callbacks lock, so one slow implementation delays the
     * others. isVoipEnd is asked only of the first registered instance, by isVoipEnded.
     */
    public interface VoipCallback {
        public void onReceiveNetworkChanged();

        public void onNetworkChanged();

        public void onHangup(String roomId, long create, boolean normalHangup);

        // connectted
        public void onAccept(String roomId, long createdTime, boolean concurrent);

        public void onRTCMessage(String msg);

        // switch the call between video and voice
        public void onSwitchVoice(String roomId, long createdTime, boolean showToast, boolean notifyOthers);

        public void onBusy();

        public void onReject();

        public void onResponseFail();

        public void onResponseFail(long created, int errorcode);

        public void onNotSupport(int what, long uId);

        public void onResponseSuccess(GetVoipChatRoomResponse rsp);

        public void onResponseSuccess(GetAgoraVoipChatRoomResponse rsp);

        public void onKillOut();

        public void onSignalChanged(int VOIPSignalStrengthType);

        public boolean isVoipEnd();

        void updateAgoraCall(String roomId, long created, boolean call, String venderKey, String signKey, String aesKey);
    }

    /**
     * Call record that updateDuration and delteteVoipAction act on. It is set by addVoipAction and
     * by dealRtcMessage when an incoming offer opens the call screen.
     */
    private static ChatMessageModel toUpdateMessage;
    /**
     * Single player shared by every play method. Each method loads its own sound only when this is
     * null; otherwise it resumes whatever is already loaded, so stopRingTone has to run between
     * two different tones.
     */
    private static MediaPlayer      mediaPlayer;
    /**
     * Set by pause() and read by isPause, so a paused tone can be told apart from one that
     * finished or never started.
     */
    private static boolean          playbackPaused = false;
    /**
     * Evaluated once at class load. When true, the dial and hangup tones use the ring stream
     * instead of the voice-call stream.
     */
    public static final boolean needUseRingMode = needUseRingMode();

    public static ChatMessageModel getToUpdateMessage() {
        return toUpdateMessage;
    }

    /**
     * Guards the single save of an incoming offer's record. The delayed task in dealRtcMessage and
     * updateDuration both check and set it, so whichever runs first saves the record and the other
     * skips.
     */
    private static boolean messageSaved = false;

    /**
     * Registered listeners. The list is also the lock for every traversal, and when it is empty
     * notifySuccess cancels the room it just received.
     */
    private static List<VoipCallback> callbacks              = new ArrayList<VoipCallback>(2);
    /**
     * Cleared just before the incoming call screen is launched and logged when an offer is
     * handled.
     */
    public static boolean             isActivityCreated      = false;
    /**
     * Maps a room id to the created time (both as strings) of the last cancel or hangup handled
     * for that room. hasHangupMessage uses it to tell whether a given call already ended; only the
     * latest created time per room is kept.
     */
    private static Map<String, String> hangupMessageCache    = new HashMap<>();
    /**
     * Same shape as hangupMessageCache. It is filled through saveCacheSwitchMessage and read by
     * hasSwitchMessage.
     */
    private static Map<String, String> switchMessageCache    = new HashMap<>();


    /**
     * Room id of the incoming call last launched through the long startVoip overload.
     */
    public static String callingRoomId;

    /**
     * Starts an outgoing call with key_hidetomaintab set to false.
     */
    public static void startVoip(Context acticityContext, long toUid, int voipType) {
        startVoip(acticityContext, toUid, voipType, false);
    }
    /**
     * Outgoing call entry point. Any open Bibi room is closed first, and nothing happens at all
     * when isHardwareSupport rejects the device.
     */
    public static void startVoip(Context acticityContext, long toUid, int voipType, boolean hidetoMaintab) {
        if (SomaVoipManager.getInstance().isInBibiCall()) {
            BibiTalkManager.autoCloseRoom(BibiTalkManager.getInstance()
                    .getRoomById(SomaVoipManager.getInstance().getBibiCallingRoomId()), true);
        }
        if (isHardwareSupport(acticityContext)) {

            // While a call screen is pending, calling the same peer brings that screen back;
            // calling anyone else only shows a toast and starts nothing.
            if (VoipManager.getInstance().hasPendingCallIntent()) {
                if (toUid == VoipManager.getInstance().peerId) {
                    VoipManager.getInstance().startPendingActivity(acticityContext);
                } else {
                    HelperFunc.makeToast(acticityContext, R.string.voip_during_call, Toast.LENGTH_SHORT).show();
                }

            } else {
                // voipType 0 opens AudioActivity and any other value opens VideoActivity. income
                // false marks the call as outgoing for the screen.
                Intent intent = new Intent(acticityContext, voipType == 0 ? AudioActivity.class : VideoActivity.class);
                intent.putExtra("uId", toUid);
                intent.putExtra("income", false);
                intent.putExtra("voipType", voipType);
                intent.putExtra("key_hidetomaintab", hidetoMaintab);

                String networkType = HelperFunc.getNetworkType(acticityContext);
                // Without internet only the no-network notice is shown and no screen is launched.
                if (!HelperFunc.hasInternet()) {
                    HelperFunc.showNoNetwork(acticityContext);
                } else {
                    if ("WIFI".equals(networkType)) {
                       startActivityForVoip(acticityContext, intent);
                    } else {
                        startActivityForVoip(acticityContext, intent);
                    }
                }
            }
        }
    }

    /**
     * 处理没有处理完的消息
     */
    private static boolean receiverRegistered = false;
    /**
     * Registers offlineMessageReceiver at most once. dealRtcNotify calls this on every
     * notification, and receiverRegistered is never cleared.
     */
    private static void registerOfflineMessageReceiver() {
        if (!receiverRegistered) {
            IntentFilter offlinefilter = new IntentFilter();
            offlinefilter.addAction("message_load_finish");
            CocoLocalBroadcastUtil.registerLocalBroadCast(offlineMessageReceiver, offlinefilter);
            receiverRegistered = true;
        }
    }

    /**
     * When the local broadcast message_load_finish arrives, this schedules one pass of
     * processOfflineMessages. Notifications parked with isBatch set in dealRtcNotify depend on
     * this trigger, because they schedule nothing themselves.
     */
    private static BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("message_load_finish".equals(action)) {
                AZusLog.d("VoipManager", "Off line message " + action);
                synchronized (pendingP2PNotifies) {
                    scheduleOfflineMessageProcessing();
                }
            }
        }
    };

    /**
     * Signaling notifications waiting for the batch pass, keyed by sender uid and message id. A
     * redelivered notify with the same pair replaces the earlier entry instead of being handled
     * twice; access is synchronized on the map itself.
     */
    private static Map<String, P2PMessageNotify> pendingP2PNotifies = new HashMap<>(10);

    /**
     * Runs processOfflineMessages on the server-notify work handler after 1000 ms, so related
     * notifications can collect and an offer and its cancel or hangup are settled in one pass.
     * Several runs can be pending at once; a run that finds the map empty returns at once.
     */
    private static void scheduleOfflineMessageProcessing() {
        CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                processOfflineMessages();
            }
        }, 1000);
    }
    static int playbackState = 1;

    /**
     * Settles the parked notifications in one pass. Offers are paired with cancels and hangups by
     * room id, and settled or stale messages are only saved. Parked actions that remain are
     * dispatched through dealRtcMessage, and at most one fresh offer is dispatched after them.
     */
    private static void processOfflineMessages() {
        if (pendingP2PNotifies.size() == 0) {
            return;
        }
        Map<String, RtcChatMessage> actions = new HashMap<>();
        Map<String, RtcChatMessage> offerList = new HashMap<>();
        Map<String, P2PMessageNotify> takenNotifies;
        synchronized (pendingP2PNotifies) {
            // Works on a copy so new notifications can be added while this pass runs. Only the
            // copied entries are removed at the end.
            takenNotifies = new HashMap<>(pendingP2PNotifies);
        }
        for (P2PMessageNotify msgNtf : takenNotifies.values()) {
            RtcChatMessage voipMessage = null;
            try {
                // A notify that fails to parse or is not an RtcChatMessage is skipped here. It is
                // still removed with the other taken entries at the end.
                voipMessage = (RtcChatMessage) ChatMessageUtil.parseP2PNotify(msgNtf);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (!(voipMessage instanceof RtcChatMessage)) {
                continue;
            }

            // Pairing key: the room id for RTC-type messages and "0" otherwise. All non-RTC
            // messages therefore share one key, and that case is only logged.
            String key = "0";

            if (voipMessage.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
                key = voipMessage.getRoomId();
            }
            if(key.equals("0")){
                AZusLog.d("VoipManager", "exception roomid ... ");
            }
            AZusLog.d("VoipManager", "off line message " + key + " " + voipMessage.getCreated());
            key = key + "";
            // Copies the sender details onto the message, because the later saves and
            // dealRtcMessage calls read them from the message rather than from the notify.
            voipMessage.fromavatar = msgNtf.fromavatar;
            voipMessage.fromnickname = msgNtf.fromnickname;
            voipMessage.isVip = msgNtf.isVip;
            String actionKey = String.valueOf(voipMessage.getCreated());
            // Iteration over the copied HashMap has no defined order, so a cancel or hangup can
            // come up before its offer. actionTypeByCreated, keyed by created time, remembers what
            // was seen so that a later offer can still be matched.
            switch (voipMessage.getActiontype()) {

                // Offer. If a cancel or hangup with the same created time was already recorded,
                // the offer is rewritten to that action type and saved, and any parked action for
                // its room is dropped.
                case 0: {
                    AZusLog.e("VoipManager", "voip process issued");
                    Integer actionId = actionTypeByCreated.get(actionKey);
                    if (actionId != null && actionId > 0) {
                        voipMessage.setActiontype(actionId);
                        actions.remove(key);
                        CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, voipMessage, msgNtf.fromnickname, msgNtf.fromavatar, true, true, false, msgNtf.isVip);
                        continue;
                    }

                    // A second offer for a room already in offerList removes the first one, saves
                    // this one and drops the room's parked action, so neither offer remains a
                    // candidate for dispatch.
                    if (offerList.remove(key) != null) {
                        actions.remove(key);
                        CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, voipMessage, msgNtf.fromnickname, msgNtf.fromavatar, true, true, false, msgNtf.isVip);
                    } else {
                        offerList.put(key, voipMessage);
                    }
                }
                break;

                // Cancel. It is recorded by created time and parked as the room's action. If the
                // room's offer is already known, that offer is acknowledged and removed from
                // offerList, and the cancel is saved instead of dispatched, so neither of them is
                // dispatched.
                case 1: {
                    actionTypeByCreated.put(actionKey, 1);
                    actions.put(key, voipMessage);
                    RtcChatMessage offer = offerList.remove(key);
                    if (offer != null) {
                        CocoBizServiceMgr.getP2PChatMessageService().sendAckMessage(offer.getFromuid(), offer.getMsgtime(),
                                offer.getSrvtime(), false, true);
                        actions.remove(key);
                        CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, voipMessage, msgNtf.fromnickname, msgNtf.fromavatar, true, true, false, msgNtf.isVip);
                    }
                }
                break;

                // Hangup. It is recorded and parked like a cancel. When the room's offer is known,
                // the hangup is saved without dispatch, while the offer stays in offerList and
                // goes through the age check below.
                case 4:
                    actionTypeByCreated.put(actionKey, 4);
                    actions.put(key, voipMessage);
                    RtcChatMessage targetHangup = offerList.get(key);
                    if (targetHangup != null) {
                        actions.remove(key);
                        CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, voipMessage, msgNtf.fromnickname, msgNtf.fromavatar, true, false, false, msgNtf.isVip);
                    }
                    break;

                // Action 8 is saved directly, never dispatched, and clears any parked action of
                // its room.
                case 8:
                    actions.remove(key);
                    CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, voipMessage, msgNtf.fromnickname, msgNtf.fromavatar, false, true, false, msgNtf.isVip);
                    break;
                // Any other action type is left out of this pass, but its notify is still removed
                // from the pending map at the end.
                default:
                    continue;
            }
        }

        // These are the offers that no cancel or hangup settled. Any older than 120 * 1000 ms (two
        // minutes) by server time are only saved. Among the fresh ones, an offer whose msgtime is
        // not later than the kept candidate is saved; a later one replaces it and the replaced one is saved. Only the
        // final candidate is dispatched.
        long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        // Despite the name, this holds the candidate with the latest msgtime among fresh offers.
        // For fresh offers at msgtime 5000 and then 7000, 5000 is kept first and is saved when
        // 7000 replaces it; an offer at 6000 that comes afterwards is saved directly.
        RtcChatMessage oldest = null;
        for (RtcChatMessage rtcMessage : offerList.values()) {
            // Age test against server time. With now = 200000, an offer at msgtime 70000 is 130000
            // ms old, so it is only saved and never dispatched.
            if (now - rtcMessage.getMsgtime() >= 120 * 1000 || oldest != null && oldest.getMsgtime() >= rtcMessage.getMsgtime()) {
                String key = "0";

                if (rtcMessage.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
                    key = rtcMessage.getRoomId();
                }
                actions.remove(key + "");
                CocoBizServiceMgr.getP2PChatMessageService()
                        .saveReceivedMessage(true, rtcMessage, rtcMessage.fromnickname, rtcMessage.fromavatar, true, false,
                                false, rtcMessage.isVip);
            } else {
                if (oldest != null) {
                    actions.remove((oldest.getMsgtype() == ChatMessageModel.kChatMsgType_RTC ? oldest.getRoomId() : "0") + "");
                    CocoBizServiceMgr.getP2PChatMessageService()
                            .saveReceivedMessage(true, oldest, oldest.fromnickname, oldest.fromavatar, true, false,
                                    false, oldest.isVip);
                }
                oldest = rtcMessage;
            }
        }

        // Cancels and hangups that found no offer in this pass are dispatched first, before the
        // final offer candidate.
        for (RtcChatMessage rtcMessage : actions.values()) {
            if (rtcMessage.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {

                dealRtcMessage(rtcMessage, rtcMessage.fromnickname, rtcMessage.fromavatar, rtcMessage.isVip);
            }
        }
        if (oldest != null && oldest.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
            dealRtcMessage(oldest, oldest.fromnickname, oldest.fromavatar, oldest.isVip);
        }
        // Every notify taken for this pass is consumed by it.
        synchronized (pendingP2PNotifies) {
            pendingP2PNotifies.entrySet().removeAll(takenNotifies.entrySet());
        }
        offerList.clear();
        actions.clear();
    }


    public static String getLocalHostIps() {
        String ipAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            ipAddress += inetAddress.getHostAddress() + ";";
                        }
                    }
                }
            }
        } catch (SocketException e) {
            AZusLog.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * Launches the call screen only when no call is pending. It marks the call active and resets
     * hadUpdate, so updateDuration clears the unread count once for this call.
     */
    private static void startActivityForVoip(Context acticityContext, Intent intent) {
        if (!VoipManager.getInstance().hasPendingCallIntent()) {
            calling = true;
            hadUpdate = false;
            acticityContext.startActivity(intent);
        }
    }

    /**
     * Opens the incoming call screen with the given call parameters.
     */
    public static void startVoip(Context acticityContext, final long toUid, RTCConfig rtcConfig, String roomId,
                                 int type,
                                 int iscall, long time,
                                 boolean caller, boolean broadbandNet, AbsRTCManager.VoipConfig voipConfig,
                                 int voicecodetype, String rtcOffer, long relayrandkey, String aesKey,
                                 boolean disableP2P, String vendorKey, String signKey, boolean enableRtpCrypt,
                                 int encryptType, String realm, boolean generalVoipEncrypt, boolean udpEncrypt2,
                                 int relaytype, boolean onlyP2p, boolean adjustpacket, int packetsize) {
        // Does nothing while another call screen is pending. Otherwise any Bibi room is closed,
        // the call is marked active, and the call parameters are packed into intent extras, with
        // rtcConfig stored as the JSON of its blob form.
        AZusLog.d("VoipManager", "startVoip ....");
        if (!VoipManager.getInstance().hasPendingCallIntent()) {
            if (SomaVoipManager.getInstance().isInBibiCall()) {
                BibiTalkManager.autoCloseRoom(BibiTalkManager.getInstance()
                        .getRoomById(SomaVoipManager.getInstance().getBibiCallingRoomId()), true);
            }
            AZusLog.d("VoipManager", "startVoip ....+++");
            hadUpdate = false;
            setCalling(true);
            final Intent intent = new Intent(acticityContext, type == 0 ? AudioActivity.class : VideoActivity.class);
            // dealRtcMessage passes the application context here. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uId", toUid);
            intent.putExtra("serverBlobs", JSONUtils.toJson(rtcConfig.toRtcBlob()));
            intent.putExtra("chatRoomId", roomId);
            intent.putExtra("income", true);
            intent.putExtra("voipType", type);
            intent.putExtra("type", iscall);
            intent.putExtra("created", time);
            intent.putExtra("caller", caller);
            intent.putExtra("broadbandnet", broadbandNet);
            intent.putExtra("venderKey", vendorKey);
            intent.putExtra("signKey", signKey);
            // Local wall-clock time of the launch, unlike created, which comes from the message.
            intent.putExtra("time", System.currentTimeMillis());
            intent.putExtra("realm", realm);
            intent.putExtra("generalVoipEncrypt", generalVoipEncrypt);

            intent.putExtra("key_voipconfig", voipConfig);
            intent.putExtra("key_voicecodetype", voicecodetype);
            intent.putExtra("key_rtcoffer", rtcOffer);
            intent.putExtra("key_relayrandkey", relayrandkey);
            intent.putExtra("key_aeskey", aesKey);
            intent.putExtra("key_enableertpcrypt", enableRtpCrypt);
            intent.putExtra("key_disablep2p", disableP2P);
            intent.putExtra("key_encrypttype", encryptType);
            intent.putExtra("udpEncrypt2", udpEncrypt2);
            intent.putExtra("relaytype", relaytype);
            intent.putExtra("onlyp2p", onlyP2p);
            intent.putExtra("adjustpacket", adjustpacket);
            intent.putExtra("packetsize", packetsize);

            callingRoomId = roomId;

            // Registers the utils VoipManager singleton as a listener on the voip package's
            // VoipManager, which is a different class with the same simple name.
            com.braranor.cocovoice.activity.chat.voip.VoipManager.addListener(VoipManager.getInstance());
            isActivityCreated = false;
            HelperFunc.wakeUpScreen();
            acticityContext.startActivity(intent);
        }

    }

    /**
     * Adds a listener once; registering the same instance again has no effect.
     */
    public static void registCallback(VoipCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

    }

    /**
     * Any non-idle telephony state, ringing or off-hook, counts as in use. dealRtcMessage answers
     * new offers busy in that case.
     */
    public static boolean phoneIsInUse(Context context) {
        // 得到系统的电话管理对象
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = manager.getCallState();
        // 只要不是闲置状态就认为电话正在使用
        boolean phoneInUse = state != TelephonyManager.CALL_STATE_IDLE;
        return phoneInUse;
    }

    /**
     * Asks the server for a call room between uId and toUId. The reply goes to a
     * GetVoipChatRoomCallback built with the same three values.
     */
    public static void GetRTCChatRoom(int type, long uId, long toUId) {
        GetVoipChatRoomRequest.Builder builder = new GetVoipChatRoomRequest.Builder();
        builder.to_uid(toUId);
        builder.uid(uId);
        builder.rtc_type(type);
        builder.imsi(HelperFunc.getIMSI());
        String networkType = HelperFunc.getNetworkType(BabaApplication.getAppContext());
        // The network counts as broadband unless its type is UNKNOWN or starts with 2G; a type
        // such as WIFI counts as broadband.
        if ("UNKNOWN".equals(networkType) || networkType.startsWith("2G")) {
            builder.broadbandnet = false;
        } else {
            builder.broadbandnet = true;
        }
        builder.machinemodel = Build.MODEL;
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.cpucorenum = HelperFunc.getCpuCoreNumber();
        long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        // The message id is the current server time in milliseconds.
        builder.msgid = now;
        // forceHttp is used only on the HTTP channel, where every type other than 1 forces HTTP.
        // The socket call does not take it.
        boolean forceHttp =  type != 1;
        if (SomaConfigMgr.getInstance().voipUseHttp()){
            SocketRpcProxy.asyncCallVoipHttpChanel("msgproxy.getVoipCall", builder.build().toByteArray(),
                    new GetVoipChatRoomCallback(type, uId, toUId), forceHttp);
        } else {
            SocketRpcProxy.asyncSendRequest("msgproxy.getVoipCall", builder.build().toByteArray(),
                    10, new GetVoipChatRoomCallback(type, uId, toUId), true, true);
        }

    }

    /**
     * Removing a listener that was never registered has no effect; the remaining count is logged.
     */
    public static void unRegistCallback(VoipCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
            AZusLog.d("VoipManager", " size " + callbacks.size());
        }
    }

    public static void notifyKillOut() {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onKillOut();
            }
        }
    }

    /**
     * Shows the network error for errorCode first. Listeners then get only the onResponseFail
     * variant without a code.
     */
    public static void notifyFail(final int errorCode) {
        VoipManager.getInstance().showNetworkError(errorCode);
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onResponseFail();
            }
        }
    }

    /**
     * Reports that the signaling message with the given created time failed to send, together with
     * its error code.
     */
    public static void notifySendMessageFail(long created, int errorCode) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onResponseFail(created, errorCode);
            }
        }
    }

    public static void notifyNotSupport(int what, long uId) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onNotSupport(what, uId);
            }
        }
    }

    /**
     * When no listener is registered, the new room is cancelled at once by sending a cancel action
     * to touid. The response's ICE servers are copied into blob form for that message, and a null
     * list gives an empty one.
     */
    public static void notifySuccess(GetVoipChatRoomResponse resp, long touid) {
        synchronized (callbacks) {
            if (callbacks.size() == 0) {
                List<IceServerPB> iceServes = resp.ice_server;
                List<IceServerBolb> iceServesbolb = new ArrayList<IceServerBolb>();
                if (iceServes != null) {
                    for (IceServerPB iceServer : iceServes) {
                        IceServerBolb iceServerBolb = new IceServerBolb();
                        iceServerBolb.uri = iceServer.uri;
                        iceServerBolb.username = iceServer.username;
                        iceServerBolb.password = iceServer.password;
                        iceServesbolb.add(iceServerBolb);
                    }
                }

                VoipUtil.sendVoipAction(true, touid, EVoipActionType.EVoipActionType_Cancel.getValue(), -1, 0, resp.room_id + "",
                        iceServesbolb, "",
                        resp.created, resp.caller, System.currentTimeMillis(), System.currentTimeMillis(),
                        System.currentTimeMillis());

            }

            for (VoipCallback callback : callbacks) {
                callback.onResponseSuccess(resp);
            }
        }
    }

    /**
     * Room response for the updateAgoraCall path. If a call with a known created time already
     * exists, the current call is not RTC and the peer's uid is larger than ours, the call is
     * moved to this new room through updateAgoraCall. dealRtcMessage applies the opposite uid test
     * to a crossing offer, so when both sides dial at once, the side with the larger uid adopts
     * the peer's room and the other side keeps its own.
     */
    public static void notifySuccess(final GetAgoraVoipChatRoomResponse resp, final long touid) {
        //兼容更新agora的时候，在更新通知的时候，对方连接上
        if (VoipManager.getInstance().createdTime != 0 && !VoipUtil.rtc
                && VoipManager.getInstance().peerId > HelperFunc.getUserId()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    VoipUtil.notifyUpdateAgoraCall(resp.room_id, resp.created, resp.caller, resp.vendorkey, resp.signkey, resp.aeskey);
                }
            });
        }

        // The dial message is addressed to resp.receiver. When there are no listeners, the room is
        // then cancelled as in the other notifySuccess, but without ICE servers.
        CocoBizServiceMgr.getP2PChatMessageService().sendVoipDialMessage(resp.receiver, touid);
        synchronized (callbacks) {
            if (callbacks.size() == 0) {
                VoipUtil.sendVoipAction(false, touid, EVoipActionType.EVoipActionType_Cancel.getValue(), -1, 0, resp.room_id + "", null, "",
                        resp.created, resp.caller, System.currentTimeMillis(), System.currentTimeMillis(),
                        System.currentTimeMillis());
            }

            for (VoipCallback callback : callbacks) {
                callback.onResponseSuccess(resp);
            }
        }

    }

    /**
     * dealRtcMessage passes normalHangup true for action 1 and takes it from the message for
     * action 4.
     */
    public static void notifyHangup(String roomid, long create, boolean normalHangup) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onHangup(roomid, create, normalHangup);
            }
        }
    }

    /**
     * concurrent is true when the accept comes from a crossing offer by the same peer, and false
     * for a regular accept of action 2.
     */
    public static void notifyAccept(String roomid, long createdTime, boolean concurrent) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onAccept(roomid, createdTime, concurrent);
            }
        }
    }

    /**
     * Posts to the main thread itself, so even a caller already on the main thread gets the
     * listeners called on a later loop pass, under the callbacks lock.
     */
    public static void notifyUpdateAgoraCall(final String roomId, final long created, final boolean call, final String venderKey, final String signKey, final String aesKey){
        mainHandler.post(new Runnable() {
            @Override public void run() {
                synchronized (callbacks) {
                    for (VoipCallback callback : callbacks) {
                        callback.updateAgoraCall(roomId, created, call, venderKey, signKey, aesKey);
                    }
                }
            }
        });
    }

    /**
     * Sent when the peer replies with action 5 for the current call's created time.
     */
    public static void notifyBusy() {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onBusy();
            }
        }
    }

    /**
     * Sent when the peer replies with action 3 for the current call's created time.
     */
    public static void notifyRejcet() {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onReject();
            }
        }
    }

    /**
     * Hands the raw RTC payload text of action 9 to every listener.
     */
    public static void notifyRTCMessage(String msg) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onRTCMessage(msg);
            }
        }
    }

    /**
     * dealRtcMessage passes notifyOthers true when the current call type is not 1, and false for a
     * received switch-to-voice action; showToast is false in both cases.
     */
    public static void notifySwitchVoice(String roomId, long createdTime, boolean showToast, boolean notifyOthers) {
        synchronized (callbacks) {
            for (VoipCallback callback : callbacks) {
                callback.onSwitchVoice(roomId, createdTime, showToast, notifyOthers);
            }

        }
    }

    /**
     * Builds an RTC record with an empty rtcMsg and stores it for uId through ChatMessageHelper.
     * The returned model is kept as toUpdateMessage for later duration updates or deletion.
     */
    public static void addVoipAction(long uId, final int action, final int duration, final int rtcType,
                                     final String roomId, List<IceServerBolb> iceServes) {
        final RtcChatMessage rtcMsg = new RtcChatMessage();
        rtcMsg.setRtcType(rtcType);
        rtcMsg.setRoomId(roomId);
        rtcMsg.setActiontype(action);
        rtcMsg.setDuration(duration);
        rtcMsg.setRtcMsg("");
        rtcMsg.setIceServes(iceServes);
        toUpdateMessage = ChatMessageHelper.addVoipMessage(rtcMsg, uId);
    }

    /**
     * Deletes the record held in toUpdateMessage. The field keeps pointing at the deleted record.
     */
    public static void delteteVoipAction() {
        if (toUpdateMessage != null) {
            CocoDBFactory.getInstance().getP2PMessageDao().removeMessage(toUpdateMessage);
        }
    }

    /**
     * Shortest send form: it leaves the caller, timing, hangup and packet-loss fields unset.
     */
    public static void sendVoipAction(final boolean isRTC, final long uId, final int action, final int duration,
                                      final int rtcType, final String roomId, List<IceServerBolb> iceServes, String rtcMsg,
                                      final long created) {
        final RtcChatMessage rtcMessage = new RtcChatMessage();
        rtcMessage.setIsRtc(isRTC);
        rtcMessage.setRtcType(rtcType);
        rtcMessage.setRoomId(roomId);
        rtcMessage.setActiontype(action);
        rtcMessage.setDuration(duration);
        rtcMessage.setRtcMsg(rtcMsg);
        rtcMessage.setIceServes(iceServes);
        rtcMessage.setCreated(created);
        ChatMessageHelper.sendVoipAction(rtcMessage, uId);
    }

    /**
     * Delegates with normalHangup true and packetLossRate 0.
     */
    public static void sendVoipAction(final boolean isRTC, final long uId, final int action, final int duration,
                                      final int rtcType, final String roomId, List<IceServerBolb> iceServes, String rtcMsg,
                                      final long created, boolean caller, long connected_time, long begin_time, long closed_time) {
        sendVoipAction(isRTC, uId, action, duration, rtcType, roomId, iceServes, rtcMsg, created, caller, connected_time, begin_time, closed_time, true, 0.0f);
    }

    /**
     * Full form. Every argument is copied onto a new RtcChatMessage, which is handed to
     * ChatMessageHelper for sending to uId.
     */
    public static void sendVoipAction(final boolean isRTC, final long uId, final int action, final int duration,
                                      final int rtcType, final String roomId, List<IceServerBolb> iceServes, String rtcMsg,
                                      final long created, boolean caller, long connected_time, long begin_time, long closed_time, boolean normalHangup, float packetLossRate) {
        final RtcChatMessage rtcMessage = new RtcChatMessage();
        rtcMessage.setIsRtc(isRTC);
        rtcMessage.setRtcType(rtcType);
        rtcMessage.setRoomId(roomId);
        rtcMessage.setActiontype(action);
        rtcMessage.setDuration(duration);
        rtcMessage.setRtcMsg(rtcMsg);
        rtcMessage.setIceServes(iceServes);
        rtcMessage.setCreated(created);
        rtcMessage.setCaller(caller);
        rtcMessage.setConnected_time(connected_time);
        rtcMessage.setBegin_time(begin_time);
        rtcMessage.setClosed_time(closed_time);
        rtcMessage.setNormalhangup(normalHangup);
        rtcMessage.setPacketLossRate(packetLossRate);
        ChatMessageHelper.sendVoipAction(rtcMessage, uId);
    }

    /**
     * Same fields as the 13-argument sendVoipAction, plus msgtime set to the current server time.
     * The message is returned instead of sent.
     */
    public static RtcChatMessage buidRtcMsg(final boolean isRTC, final long uId, final int action, final int duration,
                                            final int rtcType, final String roomId, List<IceServerBolb> iceServes, String rtcMsg,
                                            final long created, boolean caller, long connected_time, long begin_time, long closed_time) {
        final RtcChatMessage rtcMessage = new RtcChatMessage();
        rtcMessage.setIsRtc(isRTC);
        rtcMessage.setRtcType(rtcType);
        rtcMessage.setRoomId(roomId);
        rtcMessage.setActiontype(action);
        rtcMessage.setDuration(duration);
        rtcMessage.setRtcMsg(rtcMsg);
        rtcMessage.setIceServes(iceServes);
        rtcMessage.setCreated(created);
        rtcMessage.setMsgtime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        rtcMessage.setCaller(caller);
        rtcMessage.setConnected_time(connected_time);
        rtcMessage.setBegin_time(begin_time);
        rtcMessage.setClosed_time(closed_time);
        return rtcMessage;
    }

    /**
     * Sends an already built message, for example one from buidRtcMsg.
     */
    public static void sendVoipAction(RtcChatMessage rtcMessage, long touid) {
        ChatMessageHelper.sendVoipAction(rtcMessage, touid);
    }

    /**
     * Cached result of the cpuinfo check. hardwareChecked becomes true only after a successful
     * read, so after an IOException the check runs again on the next call and the default true is
     * returned meanwhile.
     */
    private static boolean hardwareSupported = true;
    private static boolean hardwareChecked   = false;

    /**
     * Returns false below API level 14. Otherwise it reads the first two lines of /proc/cpuinfo,
     * joins the first line's tokens from the third one on, and rejects any chip text containing
     * ARMv6 or x86. For example, the line "Processor : ARMv7 Processor rev 2 (v7l)" yields "ARMv7
     * Processor rev 2 (v7l) ", which passes.
     */
    public static boolean isHardwareSupport(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (hardwareChecked) {
                return hardwareSupported;
            }
            String[] results = {"", ""};
            try {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr, 8192);
                String[] cpuInfo = br.readLine().split("\\s+");
                for (int i = 2; i < cpuInfo.length; i++) {
                    results[0] += cpuInfo[i] + " ";
                }

                cpuInfo = br.readLine().split("\\s+");
                results[1] += cpuInfo[2];

                br.close();
                String chipset = results[0];
                if (chipset.equalsIgnoreCase("ARMv6") || chipset.startsWith("ARMv6") || chipset.contains("ARMv6")
                        || chipset.contains("x86")) {
                    hardwareSupported = false;
                }
                hardwareChecked = true;
            } catch (IOException e) {

            }
            AZusLog.i("VoipManager", "cpuinfo:" + results[0] + " " + results[1]);
            return hardwareSupported;
        } else {
            return false;
        }
    }

    /**
     * Entry point for one signaling notify. A notify that fails to parse is dropped after its
     * stack trace is printed. Non-RTC or already stored messages are only acknowledged. Every
     * other RTC message except action 9 is first saved to the cache DAO.
     */
    public static void dealRtcNotify(P2PMessageNotify node, boolean isBatch, boolean fromGCM) {
        registerOfflineMessageReceiver();
        ChatMessageModel messageModel = null;
        try {
            messageModel = ChatMessageUtil.parseP2PNotify(node);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        if (!(messageModel instanceof RtcChatMessage)) {
            CocoBizServiceMgr.getP2PChatMessageService().sendAckMessage(messageModel.getFromuid(), messageModel.getMsgtime(),
                    messageModel.getSrvtime(), false, true);
        } else if (ChatMessageUtil.isStored(messageModel)) {
            CocoBizServiceMgr.getP2PChatMessageService().sendAckMessage(messageModel.getFromuid(), messageModel.getMsgtime(),
                    messageModel.getSrvtime(), false, true);

        } else {
            RtcChatMessage voipMessage = (RtcChatMessage) messageModel;
            int actiontype = voipMessage.getActiontype();
            if (actiontype != 9) {
                CocoDBFactory.getInstance().getP2PCacheMessageDao().saveMessageToCache(messageModel);

            }
            if (actiontype == 4) {
                AZusLog.e("voiplog", "收到挂断消息 roomId = " + voipMessage.getRoomId() + " created = " + voipMessage.getCreated()
                        + " toid = " + voipMessage.getFromuid());

            }
            if (actiontype == 1) {
                AZusLog.e("voiplog", "收到取消消息 roomId = " + voipMessage.getRoomId() + " created = " + voipMessage.getCreated()
                        + " toid = " + voipMessage.getFromuid());

            }

            // Actions 0, 1 and 4 go straight to dealRtcMessage only while a call with this sender
            // is active. Otherwise they are parked for processOfflineMessages, so an offer can be
            // paired with a cancel or hangup that arrives together with it. When no call is
            // active, the thread first sleeps 200 ms and calling is then read again.
            if (actiontype == 1 || actiontype == 4
                    || actiontype == 0) {
                if (!calling) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        AZusLog.d("VoipManager", e.toString());
                    }
                }
                if(calling && VoipManager.getInstance().peerId == messageModel.getFromuid()){
                    dealRtcMessage(messageModel,node.fromnickname, node.fromavatar, node.isVip);
                } else {
                    synchronized (pendingP2PNotifies) {
                        String key = node.fromuid + "_" + node.msgid;
                        pendingP2PNotifies.put(key, node);
                    }

                    // A batch caller gets no schedule here; the message_load_finish broadcast
                    // starts the pass instead.
                    if (!isBatch) {
                        scheduleOfflineMessageProcessing();
                    }
                }
            } else {
                dealRtcMessage(messageModel, node.fromnickname, node.fromavatar, node.isVip);
            }
        }

    }

    /**
     * Dialog shown by showCameraAccessFail. It is reset only by its OK button.
     */
    private static Dialog cameraAccessDialog = null;

    /**
     * Asks only the first registered listener whether its call has ended. With no listener, the
     * call counts as ended.
     */
    private static boolean isVoipEnded() {
        boolean end = true;
        synchronized (callbacks) {
            if (!callbacks.isEmpty()) {
                for (VoipCallback callback : callbacks) {
                    end = callback.isVoipEnd();
                    break;
                }
            }
        }
        return end;
    }


    /**
     * Acts on one RTC signaling message. The message is always acknowledged first, with the last
     * flag false only for action 9. On unsupported hardware, or for a video message on API level
     * 14 or lower, only the first offer per created time is answered, with action 7, and
     * everything else is ignored. Otherwise the action type selects the handling, and listener
     * events are posted to the main thread.
     */
    public static void dealRtcMessage(final ChatMessageModel messageModel, final String fromnickname, final String fromavatar, final Boolean isVip) {
        final RtcChatMessage voipMessage = (RtcChatMessage) messageModel;
        CocoBizServiceMgr.getP2PChatMessageService().sendAckMessage(messageModel.getFromuid(), messageModel.getMsgtime(),
                messageModel.getSrvtime(), false, voipMessage.getActiontype() != 9);

        if (!VoipUtil.isHardwareSupport(BabaApplication.getAppContext())
                || (!isApiLevelSupportVideoCall() && voipMessage.getRtcType() == 1)) {
            if (voipMessage.getActiontype() == 0) {
                final String key = String.valueOf(voipMessage.getCreated());
                Integer previous = actionTypeByCreated.get(key);
                if (previous == null) {
                    actionTypeByCreated.put(key, 0);
                    // device not supported
                    sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 7, -1,
                            voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                            voipMessage.getRtcMsg(), voipMessage.getCreated());
                }
            }

        } else {
            AZusLog.d("VoipManager", "voipMessage.getActiontype():" + voipMessage.getActiontype() + " " + voipMessage.getCreated() + " " + voipMessage.fromuid);
            switch (voipMessage.getActiontype()) {
                // Offer. actionTypeByCreated lets only the first offer per created time be
                // handled; repeats get the acknowledgement above and nothing else.
                case 0: {
                    final String key = String.valueOf(voipMessage.getCreated());
                    Integer previous = actionTypeByCreated.get(key);
                    if (previous == null) {
                        actionTypeByCreated.put(key, 0);
                        // During a normal phone call the busy tone plays, action 5 is sent back
                        // and the offer is saved.
                        if (phoneIsInUse(BabaApplication.getAppContext())) {
                            playSysBusy(BabaApplication.getAppContext());
                            sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                                    voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                                    voipMessage.getRtcMsg(), voipMessage.getCreated());
                            CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, true, true, false, isVip);
                        } else if (BabaAppRuntime.getInstance().getServerTimeMillisecond() - messageModel.getMsgtime()
                                > 120 * 1000) {
                            // offer older than two minutes, only save it
                            CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, true, true, false, isVip);
                        } else {
                            // If a call is marked active but its listener reports that it ended,
                            // this thread waits 2500 ms. calling is read again below, so a call
                            // that is cleared during the wait lets this offer open a new screen
                            // instead of being answered busy.
                            if (calling) {
                                if (isVoipEnded()) {
                                    try {
                                        Thread.sleep(2500);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            AZusLog.d("VoipManager", "startVoip -------------" + calling + " " + isActivityCreated + " type = "
                                    + voipMessage.getRtcType() + " type2=" + VoipManager.getInstance().callType);
                            // With an expired app version, the reply is action 3, which the peer's
                            // dealRtcMessage turns into a reject, and the offer is saved.
                            if (CheckVersionHelper.getInstance().isVersionExpireTime()) {
                                sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 3,
                                        -1, voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                                        voipMessage.getRtcMsg(), voipMessage.getCreated());
                                CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, true, true, false, isVip);
                            } else if (SomaVoipManager.getInstance().isInGroupCallRoom()) {
                                sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 5,
                                        -1, voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                                        voipMessage.getRtcMsg(), voipMessage.getCreated());
                                CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, true, true, false, isVip);
                            } else if (calling) {
                                // Offer from the peer of the current call.
                                if (VoipManager.getInstance().peerId == voipMessage.getFromuid()) {
                                    // If a call with a known created time is live and this
                                    // offer has a different created time, it is treated as a
                                    // separate call.
                                    if (VoipManager.getInstance().createdTime != 0
                                            && VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                                        AZusLog.e("VoipManager", "voip busy busy");
                                        // Only a non-RTC outgoing call whose peer has the smaller
                                        // uid moves to the peer's room. Any other crossing offer
                                        // with a new created time gets action 5.
                                        if (!VoipUtil.rtc && !VoipManager.getInstance().incoming && VoipManager.getInstance().peerId < HelperFunc.getUserId()) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyUpdateAgoraCall(voipMessage.getRoomId(), voipMessage.getCreated(), voipMessage.isCaller(), voipMessage.getVendorkey(), voipMessage.getSignkey(), voipMessage.getAeskey());
                                                }
                                            });
                                        } else {
                                            sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                                                    voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                                                    voipMessage.getRtcMsg(), voipMessage.getCreated());
                                        }
                                    } else {
                                        // Same call: if the offer's type differs from the current
                                        // call type, a switch is posted first, and then the call
                                        // is accepted with concurrent set.
                                        if (voipMessage.getRtcType() != VoipManager.getInstance().callType) {
                                            mainHandler.post(new Runnable() {
                                                @Override public void run() {
                                                    AZusLog.e("switch", "switch");
                                                    VoipUtil.notifySwitchVoice(voipMessage.getRoomId(), voipMessage.getCreated(),
                                                            false,
                                                            VoipManager.getInstance().callType != 1);
                                                }
                                            });
                                        }
                                        mainHandler.post(new Runnable() {
                                            @Override public void run() {
                                                notifyAccept(voipMessage.getRoomId(), voipMessage.getCreated(), true);
                                            }
                                        });

                                    }
                                } else {
                                    // Offer from a different user while in a call: a busy reply is
                                    // sent and the offer is saved.
                                    AZusLog.e("VoipManager", "voip busy busy");
                                    sendVoipAction(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                                            voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(),
                                            voipMessage.getRtcMsg(), voipMessage.getCreated());
                                    CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, true, true, false, isVip);
                                }

                            } else {
                                // not in a call: open the incoming call screen
                                VoipUtil.toUpdateMessage = messageModel;
                                // The save is delayed by 200 ms and skipped if updateDuration
                                // already saved the record meanwhile. Here the fifth save argument
                                // is false, unlike the other saves of this offer.
                                messageSaved = false;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Records whether this call uses RTC before the screen
                                        // starts. The updateAgoraCall checks in notifySuccess and
                                        // in the crossing-offer branch read this flag.
                                        VoipUtil.rtc = voipMessage.isRtc();
                                        startVoip(BabaApplication.getAppContext(), messageModel.getFromuid(), voipMessage.getRtcConfig(),
                                                voipMessage.getRoomId(), voipMessage.getRtcType(), 1,
                                                voipMessage.getCreated(), voipMessage.isCaller(), voipMessage.broadbandnet,
                                                voipMessage.getVideoConfig(), voipMessage.getVoicecodetype(),
                                                (voipMessage.isUserRtcOffer() ? voipMessage.getRtcOffer() : null),
                                                voipMessage.getRelayrandkey(), voipMessage.getAeskey(),
                                                voipMessage.isDisableP2P(), voipMessage.getVendorkey(), voipMessage.getSignkey(),
                                                voipMessage.isEnableRtpCrypt(), voipMessage.getEncryptType(), voipMessage.getRealm(),
                                                voipMessage.isGeneralVoipEncrypt(), voipMessage.isUdpEncrypt2(),
                                                voipMessage.getRelaytype(), voipMessage.isOnlyP2p(), voipMessage.isAdjustpacket(),
                                                voipMessage.getPacketsize());
                                    }
                                });

                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!messageSaved) {
                                            CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, false, true, false, isVip);
                                        }
                                        messageSaved = true;
                                    }
                                }, 200);
                            }
                        }
                    }
                }
                break;
                case 1:
                    // Cancel. It is ignored when a different call, identified by created time, is
                    // active. With no active call (createdTime 0), it is still cached and
                    // reported.
                    if (VoipManager.getInstance().createdTime != 0 && VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                        //no handler
                        break;
                    }
                    // The hangup cache is written before the listeners run in the same task, so a
                    // listener that checks hasHangupMessage during onHangup already sees the
                    // entry.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCacheHangupMessage(voipMessage.getRoomId(), voipMessage.getCreated());
                            notifyHangup(voipMessage.getRoomId(), voipMessage.getCreated(), true);
                        }
                    });

                    break;
                case 2:
                    // Accept, reject, busy and not-supported replies count only for the call whose
                    // created time matches; for example, a late accept for an earlier call is
                    // dropped.
                    if (VoipManager.getInstance().createdTime == voipMessage.getCreated()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyAccept(voipMessage.getRoomId(), voipMessage.getCreated(), false);
                            }
                        });
                    }

                    break;
                case 3:
                    if (VoipManager.getInstance().createdTime == voipMessage.getCreated()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRejcet();
                            }
                        });
                    }
                    break;
                case 4:
                    // Hangup: the same created-time filter as for a cancel, but normalHangup comes
                    // from the message.
                    if (VoipManager.getInstance().createdTime != 0 && VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                        //no handler
                        break;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCacheHangupMessage(voipMessage.getRoomId(), voipMessage.getCreated());
                            notifyHangup(voipMessage.getRoomId(), voipMessage.getCreated(), voipMessage.isNormalhangup());
                        }
                    });
                    break;
                case 5:
                    if (VoipManager.getInstance().createdTime == voipMessage.getCreated()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyBusy();
                            }
                        });
                    }
                    break;
                // Action 6 gets the acknowledgement and nothing more.
                case 6:
                    break;
                case 7:
                    if (VoipManager.getInstance().createdTime == voipMessage.getCreated()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyNotSupport(VoipUtil.DEVICE_NOT_SUPPORT, messageModel.getFromuid());
                            }
                        });
                    }

                    break;

                // Action 8 is only saved.
                case 8:
                    CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, messageModel, fromnickname, fromavatar, false, true, false, isVip);
                    break;

                case 9:
                    // RTC payload. It is accepted when its room and created time match the current
                    // call, with "0" and 0 acting as wildcards, so room "0" with created 0 always
                    // passes. Duplicates by sender and msgtime are dropped; any other payload is
                    // queued per room until drainEarlyArriveRTCMessage.
                    if ((voipMessage.getRoomId().equals("0") || voipMessage.getRoomId().equals(VoipManager.getInstance().roomId))
                            && (voipMessage.getCreated() == 0 || voipMessage.getCreated() == VoipManager.getInstance().createdTime)) {
                        if (isRTCMessageCached(voipMessage)) {
                            AZusLog.d("VideoActivity",  "rtc contain  " + voipMessage.getDisplaytime() + " " + voipMessage.getMsgtime() + " " + voipMessage.getSessionid() + " "+ voipMessage.getRoomId() + " "+ voipMessage.getFromuid());
                        } else {
                            cacheRTCMessage(voipMessage);
                            VoipManager.getInstance().addRtcMessage(voipMessage);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AZusLog.d("VideoActivity",  "rtc  " + voipMessage.getDisplaytime() + " " + voipMessage.getMsgtime() + " " + voipMessage.getSessionid() + " "+ voipMessage.getRoomId() + " "+ voipMessage.getFromuid());
                                    notifyRTCMessage(voipMessage.getRtcMsg());
                                }
                            });
                        }
                    } else {
                        queueEarlyArriveRTCMessage(fromnickname, fromavatar, voipMessage, isVip);
                    }


                    break;

                default:
                    // Among the remaining types, only the switch-to-voice action is handled. It
                    // reports a switch without a toast and without notifying others.
                    if (voipMessage.getActiontype() == EVoipActionType.EVoipActionType_SwitchToVoice.getValue()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifySwitchVoice(voipMessage.getRoomId(), voipMessage.getCreated(), false, false);
                            }
                        });
                    }

                    break;
            }
        }
    }

    /**
     * Keys, each sender uid + "_" + msgtime, of RTC payloads already delivered. The set is emptied
     * only by clearCacheMessage.
     */
    private static HashSet<String> cachedRTCMessageKeys = new HashSet<String>();

    /**
     * True above API level 14.
     */
    public static boolean isApiLevelSupportVideoCall() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The key for sender 1001 and msgtime 1700000000000 is "1001_1700000000000"; cacheRTCMessage
     * builds the same form.
     */
    private static boolean isRTCMessageCached(RtcChatMessage voipMessage) {
        Long mgsTime = voipMessage.getMsgtime();
        Long fromId = voipMessage.getFromuid();

        synchronized (cachedRTCMessageKeys) {
            return cachedRTCMessageKeys.contains(fromId + "_" + mgsTime);
        }
    }

    private static void cacheRTCMessage(RtcChatMessage voipMessage) {
        Long mgsTime = voipMessage.getMsgtime();
        Long fromId = voipMessage.getFromuid();

        synchronized (cachedRTCMessageKeys) {
            cachedRTCMessageKeys.add(fromId + "_" + mgsTime);
        }
    }

    public static void clearCacheMessage() {
        synchronized (cachedRTCMessageKeys) {
            cachedRTCMessageKeys.clear();
        }
    }

    /**
     * Keeps only the latest created time for each room.
     */
    private static void saveCacheHangupMessage(String room, long create){
        synchronized (hangupMessageCache) {
            hangupMessageCache.put(room + "", create + "");
        }
    }

    public static void clearCacheHangupMessage() {
        synchronized (hangupMessageCache) {
            hangupMessageCache.clear();
        }
    }
    public static void clearCacheSwitchMessage() {
        synchronized (switchMessageCache) {
            switchMessageCache.clear();
        }
    }


    public static void saveCacheSwitchMessage(String room, long create){
        synchronized (switchMessageCache) {
            switchMessageCache.put(room + "", create + "");
        }
    }

    /**
     * True only when the created time cached for the room equals create; for example, room "42"
     * cached with 500 matches create 500 but not 501.
     */
    public static boolean hasSwitchMessage(String room, long create){
        synchronized (switchMessageCache) {
            String cache = switchMessageCache.get(room + "");
            AZusLog.d("VoipManager", cache+" "+room + " " +create);
            return cache!=null && cache.equals(create+"");
        }
    }
    /**
     * Same test against the hangup cache.
     */
    public static boolean hasHangupMessage(String room, long create) {
        synchronized (hangupMessageCache) {
            String cache = hangupMessageCache.get(room);
            AZusLog.d("VoipManager", cache + " " + room+" "+create);
            return cache != null && cache.equals(create + "");
        }
    }

    public static void dealKillOut(){
        notifyKillOut();
    }

    /**
     * Writes the call length into toUpdateMessage and leaves a record with fromuid -1 alone. If
     * the incoming offer's record was not saved yet, it is saved first. The unread count is
     * cleared only once until hadUpdate is reset, and then the record is stored and the session
     * and call log are updated.
     */
    public static void updateDuration(int duration){
        if (CocoDBFactory.getInstance().getP2PMessageDao() != null && toUpdateMessage != null) {
            if(toUpdateMessage.getFromuid() == -1){
                return;
            }
            RtcChatMessage toUpdateRTCMessage = (RtcChatMessage) toUpdateMessage;
            if(!messageSaved){
                if (!ChatMessageUtil.isStored(toUpdateRTCMessage)) {
                    if(!messageSaved) {
                        CocoBizServiceMgr.getP2PChatMessageService().saveReceivedMessage(true, toUpdateRTCMessage, null, null, true, true, false, null);
                        messageSaved = true;
                    }
                }
            }
            toUpdateRTCMessage.setDuration(duration);
            if (!hadUpdate) {
                CallLogHelper.clearUnReadCount(toUpdateRTCMessage.getSessionid());
                hadUpdate = true;
            }
            ChatMessageDao p2PMessageDao = CocoDBFactory.getInstance().getP2PMessageDao();
            if (p2PMessageDao != null) {
                p2PMessageDao.saveMessage(toUpdateRTCMessage);
            }
            SessionUtil.updateVoipSession(toUpdateRTCMessage);
            CallLogHelper.updateP2pCallDuration(toUpdateRTCMessage);
        }

    }

    /**
     * Plays the looping dial tone, on the ring stream when needUseRingMode is set. Playback starts
     * in the prepared callback, which reads the field again because stopRingTone may release and
     * clear the player before preparation finishes.
     */
    public static void playInCallRingTone(Context mContext) {
        try {
            if (mediaPlayer == null) {
                playbackState = 1;
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.dial);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(needUseRingMode ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
            } else {
                mediaPlayer.start();

            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }
    /**
     * One-shot invalid-dial tone on the voice-call stream; the listener runs when it ends. If a
     * player already exists, that player is resumed instead and the listener is not attached.
     */
    public static void playDialInvalid(Context mContext, MediaPlayer.OnCompletionListener listener) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.dial_invalid);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Uses the configured "invalid" sound file when its path exists and falls back to the bundled
     * resource otherwise.
     */
    public static void playInvalid(Context mContext, MediaPlayer.OnCompletionListener listener) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                String path = VoipConfigMgr.getInstance().getVoipVoiceByKey("invalid");
                if(!TextUtils.isEmpty(path) && new File(path).exists()){
                    mediaPlayer.setDataSource(path);
                } else {
                    AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.invalid);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer!= null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }
    /**
     * One-shot hangup tone, on the ring stream when needUseRingMode is set.
     */
    public static void playHangup(Context mContext) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.hangup);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(needUseRingMode?AudioManager.STREAM_RING:AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Looping tone that keeps playing until stopRingTone.
     */
    public static void playBlind(Context mContext) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.blind);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();

                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * One-shot tone that dealRtcMessage plays when an offer arrives during a normal phone call.
     */
    public static void playSysBusy(Context mContext) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.systemcall);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();

                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Unlike the other tones, this stops and releases any current player first, so it always loads
     * the busy sound. It prefers the configured "unavailable" file when that file exists.
     */
    public static void playBusy(Context mContext, MediaPlayer.OnCompletionListener listener) {
        try {
            stopRingTone();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                String path = VoipConfigMgr.getInstance().getVoipVoiceByKey("unavailable");
                if(!TextUtils.isEmpty(path) && new File(path).exists()){
                    mediaPlayer.setDataSource(path);
                } else {
                    AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.busy);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Looping default device ringtone. earPhone selects the ring stream; otherwise the voice-call
     * stream is used.
     */
    public static void playOutCallRingTone(Context mContext, boolean earPhone) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Uri ringtoneUri = VoipUtil.getDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
                mediaPlayer.setDataSource(mContext, ringtoneUri);
                mediaPlayer.setAudioStreamType(earPhone ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();

                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
                playbackPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Pauses only a tone that is playing and records that, so isPause can report it.
     */
    public static void pause() {
        if (isPlaying()) {
            try {
                mediaPlayer.pause();
                playbackPaused = true;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Resumes any existing player, paused or not; errors are ignored.
     */
    public static void reStart() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception ex) {
            }

        }
    }

    public static boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }
    /**
     * True only when a player exists, is not playing, and pause() set the flag.
     */
    public static boolean isPause(){
        return mediaPlayer == null ? false : !mediaPlayer.isPlaying() ? playbackPaused : false;
    }

    /**
     * Seconds since startTime by the server clock, rounded up; a startTime of 0 means not started
     * and gives 0. For example, 61500 ms elapsed gives 62.
     */
    public static int genDuration(long startTime) {
        if (startTime == 0) {
            return 0;
        }
        long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        long timeSpan = now - startTime;
        int duration = (int) Math.ceil(((float) timeSpan) / 1000);
        return duration;
    }

    /**
     * Formats seconds as MM:SS below one hour and as HH:MM:SS otherwise, capped at "99:59:59" from
     * 100 hours on. For example, 125 gives "02:05" and 3725 gives "01:02:05"; 0 or less gives
     * "00:00".
     */
    public static String secToTime(int timeCount) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (timeCount <= 0)
            return "00:00";
        else {
            minute = timeCount / 60;
            if (minute < 60) {
                second = timeCount % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                second = timeCount - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero; negative or larger values are printed unchanged.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) retStr = "0" + Integer.toString(i);
        else retStr = "" + i;
        return retStr;
    }

    /**
     * Releases the shared player even if pause or stop throws, then clears it so the next play
     * method loads its own sound. Vibration is cancelled as well.
     */
    public static void stopRingTone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (Exception ex) {
                AZusLog.e("VoipManager", ex);
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            VibratorUtil.cancel();

        }
    }

    public static Uri getDefaultRingtoneUri(Context mContext, int ringtoneType) {
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, ringtoneType);
        return ringtoneUri;
    }

    /**
     * Main-thread handler. dealRtcMessage and the notify helpers post listener events through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Localized length text. 0 or less gives "", 1 the singular second, 2 to 59 plural seconds, 60
     * to 119 one minute, and up to 3599 whole minutes; above that it gives hours plus any
     * remaining minutes. For example, 3900 is 65 minutes, which gives the one-hour text plus 5
     * minutes, and 3630 gives the hour text alone because no minutes remain.
     */
    public static String getDuration(int duration) {
        String time_str = "";
        if (duration <= 0) {
        } else if (duration <= 1) {
            time_str = BabaApplication.getAppContext().getResources()
                    .getString(R.string.secret_photo_timer_second, Integer.valueOf(1));
        } else if (duration <= 59) {
            time_str = BabaApplication.getAppContext().getResources()
                    .getString(R.string.secret_photo_timer_seconds, Integer.valueOf(duration));
        } else {
            int minuteNum = duration / 60;
            if (minuteNum <= 1) {
                time_str = BabaApplication.getAppContext().getResources()
                        .getString(R.string.nearby_minute, "1");
            } else if (minuteNum <= 59) {
                time_str = BabaApplication.getAppContext().getResources()
                        .getString(R.string.nearby_minutes, minuteNum + "");
            } else {
                int hourNum = minuteNum / 60;
                minuteNum = minuteNum % 60;
                String hourStr = "", minuteStr = "";
                if (hourNum <= 1) {
                    hourStr = BabaApplication.getAppContext().getResources()
                            .getString(R.string.nearby_hour, hourNum + "");
                } else {
                    hourStr = BabaApplication.getAppContext().getResources()
                            .getString(R.string.nearby_hours, hourNum + "");
                }
                if (minuteNum > 1) {
                    minuteStr = BabaApplication.getAppContext().getResources()
                            .getString(R.string.nearby_minutes, minuteNum + "");
                } else if (minuteNum > 0 && minuteNum <= 1) {
                    minuteStr = BabaApplication.getAppContext().getResources()
                            .getString(R.string.nearby_minute, minuteNum + "");
                }
                time_str = hourStr + minuteStr;
            }
        }
        return time_str;
    }

    /**
     * Combines the hardware check, the API level and the two settings. Video and voice allowed
     * gives ALL, and video alone gives VIDEOONLY. Voice alone, or voice with video allowed on API
     * level 14 or lower, gives VOICEONLY; anything else gives NONE.
     */
    public static int getSupportType() {
        int result = VOIP_SUPPORT_TYPE_NONE;
        if (VoipUtil.isHardwareSupport(BabaApplication.getAppContext())) {
            if (SettingHelper.getEnableVideoCall() && isApiLevelSupportVideoCall()) {
                if (SettingHelper.getEnableVoiceCall()) {
                    result = VOIP_SUPPORT_TYPE_ALL;
                } else {
                    result = VOIP_SUPPORT_TYPE_VIDEOONLY;
                }
            } else if (SettingHelper.getEnableVoiceCall()) {
                result = VOIP_SUPPORT_TYPE_VOICEONLY;
            }
        }
        return result;
    }

    public static boolean isSupportVoice() {
        return VoipUtil.isHardwareSupport(BabaApplication.getAppContext()) && SettingHelper.getEnableVoiceCall();
    }

    public static boolean isSupportVideo() {
        return VoipUtil.isHardwareSupport(BabaApplication.getAppContext()) && isApiLevelSupportVideoCall() && SettingHelper
                .getEnableVideoCall();
    }

    /**
     * Per-room queues of RTC payloads that arrived before their call matched. Each entry holds the
     * message, nickname, avatar and VIP flag, in that order.
     */
    static ConcurrentHashMap<String, Queue<Object[]>> earlyArriveRTCQueues = new ConcurrentHashMap<>();

    /**
     * Queues an RTC message whose room or call does not match the current call yet.
     */
    private static void queueEarlyArriveRTCMessage(String fromnickname, String fromavatar, RtcChatMessage message, Boolean isVip) {
        try {
            String rtmId = message.getRoomId();
            // Room "0" cannot be queued; the exception is caught below and the message is dropped
            // after logging.
            if (rtmId.equals("0")) {
                throw new Exception("received room id == 0");
            }
            AZusLog.d("VoipManager", "queueEarlyArriveRTCMessage of room " + rtmId);
            Queue<Object[]> droppedMessages = earlyArriveRTCQueues.get(rtmId);
            if (droppedMessages == null) {
                droppedMessages = new ConcurrentLinkedQueue<>();
                earlyArriveRTCQueues.put(rtmId, droppedMessages);
            }
            droppedMessages.offer(new Object[]{message, fromnickname, fromavatar, isVip});
        } catch (Exception e) {
            AZusLog.e("VoipManager", "error while queueEarlyArriveRTCMessage : " + e.getClass().getSimpleName() + ". " + e.getMessage());
        }
    }

    /**
     * Handles the queued RTC messages of the current room and clears all queues.
     */
    public static void drainEarlyArriveRTCMessage() {
        try {
            // Room "0" means there is no current room. The exception is caught and logged, and the
            // queues are kept.
            String rtmId = VoipManager.getInstance().roomId;
            if (rtmId.equals("0")) {
                throw new Exception("local room id == 0");
            }
            Queue<Object[]> droppedMessages = earlyArriveRTCQueues.get(rtmId);

            // The queues of every other room are discarded here, before the replay, so a replayed
            // message that still does not match is queued afresh.
            earlyArriveRTCQueues.clear();

            if (droppedMessages != null) {
                AZusLog.d("VoipManager", "drainEarlyArriveRTCMessage of room " + rtmId + ", queue " + droppedMessages.size());
                for (Object[] payload : droppedMessages) {
                    ChatMessageModel message = (ChatMessageModel) payload[0];
                    String fromnickname = (String) payload[1];
                    String fromavatar = (String) payload[2];
                    Boolean isvip = (Boolean) payload[3];
                    dealRtcMessage(message, fromnickname, fromavatar, isvip);
                }
            }
        } catch (Exception e) {
            AZusLog.e("VoipManager", "error while drainEarlyArriveRTCMessage : " + e.getClass().getSimpleName() + ". " + e.getMessage());
        }
    }

    /**
     * Compares Build.MODEL with one model string, ignoring case.
     */
    public static boolean needUseRingMode() {
        return Build.MODEL.equalsIgnoreCase("I9300");
    }

    /**
     * Marks a call screen as active. It is set when a screen is launched and cleared by resetParam
     * or setCalling.
     */
    private static boolean calling           = false;
    /**
     * Limits the unread-count clearing in updateDuration to once per call.
     */
    private static boolean hadUpdate         = false;
    /**
     * Whether the current call uses RTC; it is set from each offer that opens the incoming screen.
     */
    private static boolean rtc               = true;
    /**
     * Maps a created time to the last action recorded for it. It is used to drop repeated offers
     * and to match offers with cancels or hangups that came earlier; this class only ever adds
     * entries.
     */
    private static Map<String, Integer> actionTypeByCreated = new HashMap<>();

    public static void resetParam() {
        calling = false;
    }

    public static boolean isCalling() {
        return calling;
    }

    public static void setCalling(boolean s) {
        calling = s;
    }

    public static boolean isHadUpdate() {
        return hadUpdate;
    }

    public static void setHadUpdate(boolean had) {
        hadUpdate = had;
    }

    public static boolean isRtc() {
        return rtc;
    }

    public static void setRtc(boolean r) {
        rtc = r;
    }

    /**
     * Shows the camera access notice on the referenced activity if it still exists. While a dialog
     * instance is held, further calls do nothing, and because touches outside are ignored, only
     * the OK button clears it.
     */
    public static void showCameraAccessFail(WeakReference<CocoBaseActivity> target) {
        CocoBaseActivity mContext = null;
        if (target == null || (mContext = target.get()) == null) {
            return;
        }
        if (cameraAccessDialog == null) {
            cameraAccessDialog = CocoAlertDialog.newBuilder(mContext).setTitle(R.string.profile_settings_alerttones_note).
                    setMessage(R.string.baba_huawei_cameraaccess_tip)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            cameraAccessDialog = null;
                        }
                    }).create();
            cameraAccessDialog.setCanceledOnTouchOutside(false);
            if (!cameraAccessDialog.isShowing()) {
                cameraAccessDialog.show();
            }
        }
    }

    public static String buildAudioCandidate(String address, Integer priority) {
        String[] splitTokens = address.split(":");
        String targetIp = splitTokens[0];
        int targetPort = Integer.parseInt(splitTokens[1]);
        int actualPriority;
        if (priority == null) {
            actualPriority = 987654321;
        } else {
            actualPriority = priority;
        }
        AZusLog.d("VoipManager", "buildAudioCandidate priority:" + actualPriority);
        return String.format(Locale.ENGLISH, "{\"id\":\"audio\",\"type\":\"candidate\",\"candidate\":\"candidate:%d 1 udp %d %s %d typ host generation 0\",\"label\":0}", 123456789, actualPriority, targetIp, targetPort);
    }

    /**
     * Same as buildAudioCandidate, with id video and label 1.
     */
    public static String buildVideoCandidate(String address, Integer priority) {
        String[] splitTokens = address.split(":");
        String targetIp = splitTokens[0];
        int targetPort = Integer.parseInt(splitTokens[1]);
        int actualPriority;
        if (priority == null) {
            actualPriority = 987654321;
        } else {
            actualPriority = priority;
        }
        AZusLog.d("VoipManager", "buildVideoCandidate priority:" + actualPriority);
        return String.format(Locale.ENGLISH, "{\"id\":\"video\",\"type\":\"candidate\",\"candidate\":\"candidate:%d 1 udp %d %s %d typ host generation 0\",\"label\":1}", 123456789, actualPriority, targetIp, targetPort);
    }


    /**
     * Builds an SDP offer text with an audio section and, when supportVideo is set, a video
     * section bundled with it. sslAesKey is written as the ICE password and connectionAesKey as
     * the SRTP key in each section.
     */
    public static String buildRTCOffer(boolean supportVideo, String sslAesKey, String connectionAesKey, int voicecodetype, Boolean supportFec,
                                       Boolean supportNack, VideoCallParameter videoCallParameter) {

        // NACK feedback for VP8 is offered only when supportNack is TRUE; null or FALSE leaves
        // frames lossable.
        boolean canLoseFrame = true;
        if (null != supportNack) {
            canLoseFrame = !supportNack;
        }
        // The bitrate defaults apply to video only and are overridden field by field from
        // videoCallParameter. For example, maxBitrate 500 with a null start bitrate gives 500 and
        // 30.
        int maxBitrate = 280;
        int startBitrate = 30;
        if (supportVideo && (null != videoCallParameter)) {
            if (null != videoCallParameter.maxBitrate) {
                maxBitrate = videoCallParameter.maxBitrate;
            }
            if (null != videoCallParameter.videoStartBitrate) {
                startBitrate = videoCallParameter.videoStartBitrate;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- 404839469134457927 2 IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        sb.append("a=group:BUNDLE audio");
        if (supportVideo) {
            sb.append(" video");
        }
        sb.append("\r\n");
        sb.append("a=msid-semantic: WMS ARDAMS\r\n");

        // Picks which payload type is listed first in the audio line, which in SDP marks the
        // preferred codec. 0 puts 103 (ISAC, per the rtpmap lines below) first, 1 puts 102 (ILBC)
        // first, and any other value puts 111 (opus) first.
        switch (voicecodetype) {
            case 0:
                sb.append("m=audio 9 RTP/SAVPF 103 111 9 102 0 8 106 105 13 127 126\r\n");
                break;
            case 1:
                sb.append("m=audio 9 RTP/SAVPF 102 111 103 9 0 8 106 105 13 127 126\r\n");
                break;
            default:
                sb.append("m=audio 9 RTP/SAVPF 111 103 9 102 0 8 106 105 13 127 126\r\n");
                break;
        }

        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:Ml6SApMFJBHHzz+8\r\n");
        sb.append(String.format(Locale.ENGLISH, "a=ice-pwd:%s\r\n", sslAesKey));
        sb.append("a=mid:audio\r\n");
        sb.append("a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\r\n");
        sb.append("a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\r\n");
        sb.append("a=sendrecv\r\n");
        sb.append("a=rtcp-mux\r\n");
        sb.append(String.format(Locale.ENGLISH, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:%s\r\n", connectionAesKey));

        sb.append("a=rtpmap:111 opus/48000/2\r\n");
        // Types 0 to 2 get plain opus parameters. Any other type, including a negative one, adds
        // mono, DTX and caps of 8000 Hz playback rate and 12000 bit/s average bitrate.
        if (voicecodetype >= 0 && voicecodetype < 3) {
            sb.append("a=fmtp:111 minptime=10; useinbandfec=1\r\n");
        } else {
            sb.append("a=fmtp:111 minptime=10; useinbandfec=1; stereo=0; sprop-stereo=0; usedtx=1; maxplaybackrate=8000; maxaveragebitrate=12000\r\n");
        }
        sb.append("a=rtpmap:103 ISAC/16000\r\n"
                + "a=rtpmap:9 G722/8000\r\n"
                + "a=rtpmap:102 ILBC/8000\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "a=rtpmap:8 PCMA/8000\r\n"
                + "a=rtpmap:106 CN/32000\r\n"
                + "a=rtpmap:105 CN/16000\r\n"
                + "a=rtpmap:13 CN/8000\r\n"
                + "a=rtpmap:127 red/8000\r\n"
                + "a=rtpmap:126 telephone-event/8000\r\n"
                + "a=maxptime:60\r\n");
        sb.append("a=ssrc:4607051 cname:0MHp/0F0dRgAoVjP\r\n");
        sb.append("a=ssrc:4607051 msid:ARDAMS ARDAMSa0\r\n");
        sb.append("a=ssrc:4607051 mslabel:ARDAMS\r\n");
        sb.append("a=ssrc:4607051 label:ARDAMSa0\r\n");

        if (supportVideo) {
            // Video payload types are listed in the same order as their rtpmap lines: VP8, VP9,
            // red, ulpfec and rtx, with rtx tied to VP8 by apt=100.
            sb.append("m=video 9 RTP/SAVPF 100 101 116 117 96\r\n");
            sb.append("c=IN IP4 0.0.0.0\r\n");
            sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");

            sb.append("a=ice-ufrag:Ml6SApMFJBHHzz+8\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=ice-pwd:%s\r\n", sslAesKey));
            sb.append("a=mid:video\r\n");
            sb.append("a=extmap:2 urn:ietf:params:rtp-hdrext:toffset\r\n");
            sb.append("a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\r\n");
            sb.append("a=extmap:4 urn:3gpp:video-orientation\r\n");
            sb.append("a=sendrecv\r\n");
            sb.append("a=rtcp-mux\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:%s\r\n", connectionAesKey));

            sb.append("a=rtpmap:100 VP8/90000\r\n" +
                    "a=rtcp-fb:100 ccm fir\r\n");
            if (!canLoseFrame) {
                sb.append("a=rtcp-fb:100 nack\r\n" +
                        "a=rtcp-fb:100 nack pli\r\n");
            }
            sb.append("a=rtcp-fb:100 goog-remb\r\n" +
                    "a=rtcp-fb:100 transport-cc\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=fmtp:100 x-google-max-bitrate=%d\r\n", maxBitrate));
            sb.append(String.format(Locale.ENGLISH, "a=fmtp:100 x-google-start-bitrate=%d\r\n", startBitrate));

            sb.append("a=rtpmap:101 VP9/90000\r\n" +
                    "a=rtcp-fb:101 ccm fir\r\n" +
                    "a=rtcp-fb:101 nack\r\n" +
                    "a=rtcp-fb:101 nack pli\r\n" +
                    "a=rtcp-fb:101 goog-remb\r\n" +
                    "a=rtcp-fb:101 transport-cc\r\n");

            sb.append("a=rtpmap:116 red/90000\r\n" +
                    "a=rtpmap:117 ulpfec/90000\r\n" +
                    "a=rtpmap:96 rtx/90000\r\n" +
                    "a=fmtp:96 apt=100\r\n");

            sb.append("a=ssrc-group:FID 2965253606 904096354\r\n"
                    + "a=ssrc:2965253606 cname:0MHp/0F0dRgAoVjP\r\n"
                    + "a=ssrc:2965253606 msid:ARDAMS ARDAMSv0frontFacing\r\n"
                    + "a=ssrc:2965253606 mslabel:ARDAMS\r\n"
                    + "a=ssrc:2965253606 label:ARDAMSv0frontFacing\r\n"
                    + "a=ssrc:904096354 cname:0MHp/0F0dRgAoVjP\r\n"
                    + "a=ssrc:904096354 msid:ARDAMS ARDAMSv0frontFacing\r\n"
                    + "a=ssrc:904096354 mslabel:ARDAMS\r\n"
                    + "a=ssrc:904096354 label:ARDAMSv0frontFacing\r\n");
        }
        return sb.toString();
    }

    /**
     * Separate player for the push-triggered ring, so it does not touch the shared call-tone
     * player.
     */
    private static MediaPlayer gcmRingPlayer               = null;

    /**
     * Plays the default ringtone once on the ring stream, unless a call is active or this player
     * is already ringing. Once it is prepared, a 15000 ms timer stops it. If setup fails, the
     * player is released and cleared so a later call can try again.
     */
    public static void playGcmRingTone() {
        if (SomaVoipManager.getInstance().isInCall()) {
            return;
        }
        if (gcmRingPlayer != null) {
            return;
        }

        try {
            gcmRingPlayer = new MediaPlayer();
            Context mContext = BabaApplication.getAppContext();
            Uri ringtoneUri = VoipUtil.getDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
            gcmRingPlayer.setDataSource(mContext, ringtoneUri);
            gcmRingPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            gcmRingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (gcmRingPlayer != null) {
                        gcmRingPlayer.start();
                        BabaApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopGcmRingTone();
                            }
                        }, 15000);
                    }
                }
            });
            gcmRingPlayer.prepareAsync();
            gcmRingPlayer.setLooping(false);
        } catch (Exception ex) {
            AZusLog.e("VoipManager", ex);
            if (gcmRingPlayer != null) {
                gcmRingPlayer.release();
                gcmRingPlayer = null;
            }
        }
    }

    /**
     * Stops and releases the player. If pause or stop throws, the player is still released and
     * cleared.
     */
    public static void stopGcmRingTone() {
        if (gcmRingPlayer != null) {
            try {
                gcmRingPlayer.pause();
                gcmRingPlayer.stop();
                gcmRingPlayer.release();
                gcmRingPlayer = null;
            } catch (Exception ex) {
                AZusLog.e("VoipManager", ex);
                gcmRingPlayer.release();
                gcmRingPlayer = null;
            }
        }
    }

}
