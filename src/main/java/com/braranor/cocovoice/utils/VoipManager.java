/*
 * Runs one VoIP call at a time on the device side. It routes audio between earpiece, speakerphone,
 * wired headset and Bluetooth SCO, holds wake and Wi-Fi locks, and drives the call timers through
 * a main-looper Handler. It feeds signalling to one of two media back ends, chosen by getRtcFlag()
 * on the voip-package VoipManager: an AbsRTCManager that reports through rtcObserver, or the Agora
 * engine reached through AgoraManager. The usual order is initAudioMode, then startCall, which
 * arms the 120 s call timeout and registers this object as that VoipManager's listener; room
 * responses (onVoipRoom, onAgoraRoom, onRoomKeys) then connect media, and acceptCall or
 * onCallAccepted records acceptance. A call counts as established only in tryEstablishCall, once
 * callAccepted, connected and rtcConnected are all true; callStartTime then starts the one-second
 * MSG_CALL_TIMER loop, and teardown runs through closeCallView or forceEndCall into
 * resetAndCleanup.
 */
package com.braranor.cocovoice.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.AgoraHelp;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.agora.AgoraKeyGenerator;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.activity.chat.feedback.FeedbackActivity;
import com.braranor.cocovoice.activity.chat.call.VoipPingBean;
import com.braranor.cocovoice.activity.chat.call.VoipPingUtil;
import com.braranor.cocovoice.activity.chat.call.VoipTimer;
import com.braranor.cocovoice.activity.chat.voip.CallReportBean;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.chat.voip.VoipReporter;
import com.braranor.cocovoice.activity.chat.voip.VoipStatus;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.VoipSoundManager;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.rtc.AbsRTCManager;
import com.braranor.cocovoice.rtc.CandidateManager;
import com.braranor.cocovoice.rtc.ConnectParams;
import com.braranor.cocovoice.rtc.RTCConfig;
import com.braranor.cocovoice.rtc.RtcHelper;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.GetAgoraVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.IceServerPB;
import com.selvevik.javaserver.imchatserver.proto.VideoCallParameter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that also serves as the listener of the voip-package VoipManager.
 * registerCallReceivers adds it as that listener and cleanupCall removes it, so room, accept,
 * cancel and switch callbacks reach it only between those two calls. Most fields are plain and are
 * read from the main thread, from background threads and from back-end callbacks; only rtcMessages
 * and pendingMessages have a fixed access discipline.
 */
public class VoipManager implements com.braranor.cocovoice.activity.chat.voip.VoipManager.VoipListener {

    /**
     * Created lazily by getInstance. destroyInstance unregisters it and releases the RTC manager
     * but leaves this reference set, so later getInstance calls return the same object with its
     * old field values.
     */
    private static VoipManager instance;
    /**
     * Static, so it is shared across calls; each onVoipRoom response overwrites it with the
     * response's voice_mail_id.
     */
    public static String voiceMailId;
    /**
     * Starts at -1. computeAgoraUids compares it with the login id, copyRtcMessages builds the
     * buffered-message key from it, sendCallState reports it as partUid, and rejectCall clears the
     * unread count for it.
     */
    public long peerId = -1L;
    /**
     * Set to true only in tryEstablishCall, when acceptance and both connection flags hold, and
     * set back to false in cleanupCall. Hang-up records, the call timeout and IP-change handling
     * all branch on it.
     */
    public boolean callEstablished;
    /**
     * Stored by initAudioMode. It picks the ringing path (ringtone mode, speakerphone, vibration)
     * over the dialing path, and decides whether startCall connects at once or first requests a
     * room.
     */
    public boolean incoming;
    /**
     * Set by acceptCall, onCallAccepted, onCallAcceptedAgora and onRoomKeys. The two
     * onCallAccepted variants return early once it is true, which makes repeated accept callbacks
     * harmless.
     */
    private boolean callAccepted;
    /**
     * Media-path flag. It becomes true on an RTC Connected event, or immediately on the Agora path
     * when the call is accepted, and false on Disconnected, Failed or releaseRtcManager.
     */
    public boolean connected;
    /**
     * Makes the ad lookup in MSG_CALL_TIMER run at most once per call; resetCallFields clears it.
     */
    private boolean adShown;
    /**
     * True when the lookup found an ad. cleanupCall then opens that ad 1.8 s after the call ends,
     * but only when the feedback page is not shown.
     */
    private boolean adAvailable;
    /**
     * Copied from peerUser in cleanupCall before the delayed ad runnable executes, so the runnable
     * has the peer id ready when it runs.
     */
    private long adUserId;
    /**
     * While true, onCallEnded does nothing for voice calls. Video calls end regardless.
     */
    private boolean hangupPending = false;
    /**
     * Set by PhoneStateReceiver when a cellular call leaves the idle state; startCall and
     * cleanupCall clear it.
     */
    public boolean phoneCallActive;
    /**
     * Guards connectRtc so rtcManager.connect runs once per manager instance. releaseRtcManager
     * and resetCallFields clear it, which lets a replacement manager connect again.
     */
    private boolean connecting;
    /**
     * Stops the MSG_LAST_CALL_TIMER loop and makes onAgoraError ignore errors. isCallEnded exposes
     * it, and resetCallFields puts it back to false.
     */
    public boolean callEnded = false;
    /**
     * Makes finishAudioSetup run once per call, whichever comes first of the delayed call from
     * initAudioMode or a direct call.
     */
    private boolean audioSetupDone;
    /**
     * Snapshot of the speakerphone state, taken in acceptCall, in toggleSpeakerphone and when a
     * headset is plugged. MSG_HEADSET_UNPLUGGED restores it for voice calls.
     */
    boolean speakerphoneOn;
    /**
     * Becomes true once the user toggles the speaker. refreshSpeakerRoute then keeps the engine in
     * step with the current route instead of forcing the earpiece.
     */
    private boolean speakerToggled;
    boolean speakerphoneBefore;
    /**
     * Video containers. startCall sets both to null when callType is 0, and cleanupCall empties
     * and drops them.
     */
    ViewGroup localView;
    ViewGroup remoteView;
    /**
     * Elapsed-seconds threshold read once at construction. After a call passes it, the call-ad
     * lookup in MSG_CALL_TIMER runs.
     */
    private int adThreshold = AdsManager.getInterval(AdsManager.getCallAdKey());
    /**
     * Agora channel uids for this side and the peer. computeAgoraUids fills them and cleanupCall
     * zeroes them; onAgoraUserJoined and onAgoraUserOffline compare incoming uids with them.
     */
    private int localAgoraUid;
    private int remoteAgoraUid;
    /**
     * Present only on the RTC path. It is created by createRtcManager with the video views, or by
     * RtcHelper without views when it has to be rebuilt, and it is nulled by releaseRtcManager or
     * cleanupCall.
     */
    public AbsRTCManager rtcManager;
    /**
     * Token used to join the Agora channel. createAgoraToken regenerates it from each room
     * response or key message.
     */
    private String agoraToken;

    private UserModel peerUser;
    public long createdTime = 0L;
    /**
     * 0 is a voice call and 1 a video call: video enables speakerphone by default, keeps the view
     * containers and sends the videocall accept broadcast. switchToVoice, onCallSwitch and
     * applyPendingSwitchToVoice set it back to 0.
     */
    public int callType = 0;
    /**
     * -1 means unset. setReportType only accepts the first value after cleanupCall resets it, and
     * buildCallReport maps it to voipType.
     */
    public int reportType = -1;

    private BaseCallActivity callView;
    /**
     * Server time in milliseconds when the call became established, with 0 meaning not yet. It is
     * the base for every elapsedSeconds duration and is cleared after the final duration is
     * written.
     */
    private long callStartTime;
    private long lastCallTime;
    /**
     * Latest formatted duration from MSG_CALL_TIMER, handed to the call ad when it opens after the
     * call.
     */
    private String callTimeText;
    /**
     * Intent that reopens the call screen. It is set by showCallNotification and started by
     * startPendingActivity; resetCallFields drops it.
     */
    Intent pendingIntent;

    /**
     * acceptTime is the server time of acceptCall. connectDelay is the milliseconds from accept
     * until RTC connect: 0 when the connection already existed, -1 when unknown. For example,
     * accept at 10000 and connect at 10450 give 450, which reportCallStats sends as connTime.
     */
    private long acceptTime = -1L;
    private int connectDelay = -1;

    /**
     * Desired microphone state, pushed to the active back end by applyMicState; resetCallFields
     * restores it to true.
     */
    public boolean micOn = true;
    /**
     * Server-provided ICE and relay lists. They come from applyRtcConfig or onVoipRoom and are
     * passed to connect and to every saved call record.
     */
    private List<IceServerBolb> iceServers;
    private List<String> relayCandidates;
    /**
     * Counts packet-loss samples. Every onPacketLostRate sample increments the total, and those
     * above 20 % also increment the bad count; reportCallStats turns them into a percentage.
     */
    private int badPacketCount;
    private int totalPacketCount;

    /**
     * Kept as text. "0" means no room, and reportCallStats must be able to parse it as an int or
     * it skips the report.
     */
    public String roomId = "0";
    private boolean isCaller;

    /**
     * Parsed as a user id by updateHangupMessage when it is called with toId -1.
     */
    private String peerIdText;

    /**
     * While true, applyRtcConfig, startCall and initAudioMode return early; initAudioMode still
     * stores callType first. resetCallFields clears it.
     */
    public boolean sessionBlocked = false;

    /**
     * A switch-to-voice request that arrived before this side knew the call's createdTime.
     * applyPendingSwitchToVoice applies it once the room response sets a matching room and time.
     */
    private long pendingCreated;
    private boolean pendingCall = false;
    private String pendingRoomId;

    /**
     * Both locks are created non-reference-counted, so a single release frees them however many
     * acquire calls ran.
     */
    private WifiManager.WifiLock wifiLock;

    PowerManager.WakeLock wakeLock;

    private AudioManager audioManager;

    private PowerManager powerManager;

    /**
     * True once the media path has actually connected: an RTC Connected event, or a remote Agora
     * uid joining. tryEstablishCall requires it in addition to connected.
     */
    private boolean rtcConnected = false;

    /**
     * Agora join state per side. The 90 s hangup timeout is cancelled only when both are true, and
     * an offline event clears one of them.
     */
    private boolean localUserJoined = false;

    private boolean remoteUserJoined = false;

    /**
     * Source of the nonce in createAgoraToken, drawn from 0 up to 99,999,999.
     */
    private Random random = new Random();

    /**
     * Stream that the volume keys adjust when no ringtone is playing. connectRtc takes it from the
     * server config and falls back to 0 when the value lies outside -1..9.
     */
    private int audioStreamType = 0;

    /**
     * Local address list recorded at startCall. handleIpChange compares it with the current list
     * to detect a network change during an established call.
     */
    private String lastIp = "";

    private PhoneStateReceiver phoneStateReceiver;

    /**
     * One worker thread, so every read and write of rtcMessages in this class runs in submission
     * order on that thread. The HashMap is therefore never touched from two threads at once.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Sent RTC messages by message time, resent once the peer accepts
     */
    private Map<Long, RtcChatMessage> rtcMessages = new HashMap<Long, RtcChatMessage>();

    /**
     * Incoming RTC messages buffered by sender and creation time
     */
    HashMap<String, List<RtcChatMessage>> pendingMessages = new HashMap<String, List<RtcChatMessage>>();

    /**
     * True only while the voip-package VoipManager reports a call in progress and a relaunch
     * intent has been stored.
     */
    public boolean hasPendingCallIntent() {
        return com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && pendingIntent != null;
    }

    /**
     * Only the RTC manager has resume and pause hooks here; on the Agora path both methods do
     * nothing to media.
     */
    public void resumeRtc() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.onResume();
        }
    }

    public void pauseRtc() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.onPause();
        }

        // When the screen pauses during an established call, the current elapsed seconds are
        // written off the main thread, so a duration is stored even if the call is never resumed.
        if (callEstablished && callStartTime != 0L) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
                }
            }).start();
        }
    }

    /**
     * Returns false when no intent was stored, and lets the caller decide what to show instead.
     */
    public boolean startPendingActivity(Context context) {
        if (pendingIntent != null) {
            context.startActivity(pendingIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A lock is released and nulled only when it is held. A lock that exists but is not held stays
     * set and is reused by the next acquireWakeLocks. Any exception is logged and swallowed.
     */
    private void releaseWakeLocks() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }

    }

    /**
     * Holds a partial wake lock so the CPU keeps running with the screen off. The Wi-Fi lock is
     * taken only when the supplicant is obtaining an address or connected, so a call on mobile
     * data holds no Wi-Fi lock. Failures are logged and the call continues without the locks.
     */
    private void acquireWakeLocks() {
        try {
            // Keep the CPU running
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoipManager");
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            // Locks wifi
            WifiManager wm = (WifiManager) BabaApplication.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiLock == null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "VoipManager");
                wifiLock.setReferenceCounted(false);
            }
            if (!wifiLock.isHeld()) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(info
                            .getSupplicantState());
                    if ((ds == NetworkInfo.DetailedState.OBTAINING_IPADDR
                            || ds == NetworkInfo.DetailedState.CONNECTED)
                            && !wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                }
            }
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
    }

    /**
     * Caches the audio and power services from the application context. The constructor is private
     * so instances come only from getInstance.
     */
    private VoipManager() {
        audioManager = (AudioManager) BabaApplication.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
        powerManager = (PowerManager) BabaApplication.getAppContext().getSystemService(
                Context.POWER_SERVICE);
    }

    /**
     * Double-checked creation. The unsynchronised first read lets calls after the first skip the
     * lock.
     */
    public static VoipManager getInstance() {
        if (instance == null) {
            synchronized (VoipManager.class) {
                if (instance == null) {
                    instance = new VoipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops callbacks and disconnects the RTC manager without touching the audio routing or the
     * timers.
     */
    public static void destroyInstance() {
        if (instance != null) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.removeListener(instance);
            instance.releaseRtcManager();
        }
    }

    /**
     * Showing the elapsed time at once on an established call keeps a reopened screen from
     * displaying a stale status until the next timer tick.
     */
    public void attachCallView(BaseCallActivity view) {
        callView = view;
        if (callView != null && callEstablished) {
            callView.showStatus(com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime)));
        }
    }

    /**
     * Only clears the reference when the same activity detaches, so a new call screen that
     * attached first is not dropped when the old one finishes.
     */
    public void detachCallView(BaseCallActivity activity) {
        if (callView != null && callView.equals(activity))
            callView = null;
    }

    /**
     * Stores server-provided room identity and candidate lists ahead of startCall. With a vendor
     * key it also builds the Agora token and sets the AES key, which a later Agora channel join
     * needs.
     */
    public void applyRtcConfig(RTCConfig config, String roomId, boolean isCaller, long createdTime,
            String vendorKey, String vendorSign, String sessionKey) {
        if (sessionBlocked) {
            return;
        }
        if (vendorKey != null) {
            createAgoraToken(vendorKey, vendorSign, roomId, sessionKey);
        }
        iceServers = config.getIceServers();
        relayCandidates = config.getRelayServerCandidate();
        this.roomId = roomId;
        this.isCaller = isCaller;
        this.createdTime = createdTime;
    }

    /**
     * On the RTC path without a manager nothing happens; without the RTC flag the Agora engine
     * switches cameras.
     */
    public void switchCamera() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.switchCamera();
        } else {
            if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                AgoraManager.getInstance().getEngine().switchCamera();
            }
        }
    }

    /**
     * The view arguments are not used; the manager swaps its own rendering surfaces.
     */
    public void swapLocalRemoteViews(ViewGroup localView, ViewGroup remoteView) {
        if (rtcManager == null) {
            return;
        }
        rtcManager.switchLocalRemote();
    }

    /**
     * Entry point once the call screen exists. It needs isInCall() to be true and peerUser is
     * required: outgoing calls dereference it immediately. Incoming calls connect at once with the
     * offer and keys already received; outgoing calls save an action-0 record and request a room,
     * and the response arrives later in onVoipRoom or onAgoraRoom.
     */
    public void startCall(boolean needAudio, UserModel userModel, ViewGroup realLocalView,
            ViewGroup realRemoteView, AbsRTCManager.VoipConfig config,
            AbsRTCManager.RTCVoiceCodecType codec, String offer, long relayRandKey, String aesKey,
            boolean disableP2p, boolean rtpCrypt, int rtcVersion, String accountsid,
            boolean generalEncrypt, boolean udpEncrypt2, int relayType, boolean onlyP2p,
            boolean adjustPacket, int packetSize, ConnectParams connectParams) {
        if (sessionBlocked) {
            return;
        }
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }
        // Voice calls never pass video containers to the RTC manager.
        if (callType == 0) {
            realLocalView = null;
            realRemoteView = null;
        }

        localView = realLocalView;
        remoteView = realRemoteView;
        acquireWakeLocks();
        // Baseline for handleIpChange; without it the first login event would look like an IP
        // change.
        lastIp = com.braranor.cocovoice.activity.chat.voip.VoipManager.getLocalIpAddresses();
        // The manager is created only when audio is wanted and none exists yet, so a manager made
        // earlier by onVoipRoom or onCallAccepted is reused.
        if (needAudio && com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager == null) {
            createRtcManager();
        }

        peerUser = userModel;
        phoneCallActive = false;
        retryCount = 10;
        reconnectCount = 1;

        if (incoming) {
            connectRtc(config, codec, offer, relayRandKey, aesKey, disableP2p, rtpCrypt,
                    rtcVersion, generalEncrypt, udpEncrypt2, relayType, onlyP2p, adjustPacket,
                    packetSize, connectParams);
            ChatUsageCounter.incrementIncomeCall();
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecord(peerUser.getUserId(), 0, -1,
                    callType, roomId, iceServers);
            // A peer id of -1 means there is no peer to request a room for, so the outgoing call
            // then waits only on its timeout.
            if (peerUser.getUserId() != -1L) {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.requestVoipRoom(callType, AppUtils.getLoginUserId(), peerUser.getUserId());
            }
            ChatUsageCounter.incrementOutCall();
        }

        // Clears any hangup timeout left from before, then arms the 120 s call timeout.
        // MSG_CALL_TIMER removes that timeout once the call is established, and MSG_CALL_TIMEOUT
        // ends the call if it fires first.
        handler.removeMessages(MSG_HANGUP_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, 120 * 1000L);
        registerCallReceivers();
    }

    private void createRtcManager() {
        rtcManager = RtcHelper.getAbsRTCManager(BabaApplication.getAppContext(), rtcObserver,
                localView, remoteView);
    }

    /**
     * Sets the initial audio mode before ringing or dialing starts. An incoming call uses ringtone
     * mode with the speakerphone on so the ring is heard; an outgoing call uses communication mode
     * on API 11 and above (normal mode below) with the earpiece. A wired headset halves any loud
     * volume in either case.
     */
    public void initAudioMode(boolean incoming, int callType) {
        long time = System.currentTimeMillis();
        this.callType = callType;
        if (sessionBlocked) {
            return;
        }
        speakerToggled = false;

        this.incoming = incoming;

        AZusLog.d("VoipManager", "initAudioModel1 " + (System.currentTimeMillis() - time));

        if (!this.incoming) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            audioManager.setMode(AudioManager.MODE_RINGTONE);

        }

        AZusLog.d("VoipManager", "initAudioModel2 " + (System.currentTimeMillis() - time));

        if (this.incoming) {
            enableSpeakerphone();
            if (isWiredHeadsetOn()) {
                lowerVolumeIfWiredHeadset();
            }
        } else {
            disableSpeakerphone();
            AZusLog.d("VoipManager", "initAudioModel3 " + (System.currentTimeMillis() - time));
            if (isWiredHeadsetOn()) {
                lowerVolumeIfWiredHeadset();
            }
            AZusLog.d("VoipManager", "initAudioModel4 " + (System.currentTimeMillis() - time));
        }

        // The 300 ms delay lets the mode change settle. The runnable stops any earlier ringtone,
        // brings up Bluetooth SCO for outgoing calls, and then lets finishAudioSetup start the
        // ring or dial tone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
                if (!VoipManager.this.incoming) {
                    if (isBluetoothHeadsetConnected()) {
                        audioManager.startBluetoothSco();
                        audioManager.setBluetoothScoOn(true);
                    }
                }
                VoipManager.getInstance().finishAudioSetup();
            }
        }, 300);

        AZusLog.d("VoipManager", "initAudioModel5 " + (System.currentTimeMillis() - time));
    }

    /**
     * Caps the stream for the current mode at half its maximum. Communication mode uses the
     * voice-call stream, normal and ringtone modes use the ring stream, and any other mode keeps
     * the voice-call stream. For example, a maximum of 15 gives 15 / 2 = 7, so a volume of 12
     * drops to 7 and a volume of 5 stays.
     */
    private void lowerVolumeIfWiredHeadset() {
        if (!isWiredHeadsetOn()) {
            return;
        }

        int mode = audioManager.getMode();
        int streamType = AudioManager.STREAM_VOICE_CALL;

        if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        } else if (mode == AudioManager.MODE_NORMAL || mode == AudioManager.MODE_RINGTONE) {
            streamType = AudioManager.STREAM_RING;
        }

        int volume = audioManager.getStreamVolume(streamType);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        int halfVolume = maxVolume / 2;
        if (volume > halfVolume) {
            VoipSoundManager.setVolumeSafely(audioManager, streamType, halfVolume,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        lowerRingVolume();
    }

    /**
     * Applies the same half-maximum cap to the ring stream, but only while a ringtone is playing.
     */
    private void lowerRingVolume() {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isRingtonePlaying()) {
            return;
        }

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int halfVolume = maxVolume / 2;
        if (volume > halfVolume) {
            VoipSoundManager.setVolumeSafely(audioManager, AudioManager.STREAM_RING,
                    halfVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Local user answers. On the RTC path it requires an existing manager, otherwise it does
     * nothing. It records acceptance before any tryEstablishCall so whichever of accept or connect
     * arrives second establishes the call; a connection that already exists gives connectDelay 0.
     */
    public void acceptCall() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager == null) {
            return;
        }
        acceptTime = SessionManager.getInstance().getServerTime();
        if (rtcConnected) {
            connectDelay = 0;
        }
        callAccepted = true;
        connected = true;
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            rtcManager.openMic(true);
            rtcManager.accceptCall();
            enableVoiceIfConnected();
        } else {
            scheduleHangupTimeout();
            connected = true;
            if (incoming) {
                startAgoraCall(false);
            }
        }

        tryEstablishCall();

        // Routing after answering. Without any headset, video goes to the speaker and voice to the
        // earpiece; with a headset the speaker is turned off. Either way the mode becomes
        // communication (normal below API 11).
        if (!isBluetoothHeadsetConnected() && !isWiredHeadsetOn()) {
            if (callType == 1) {
                enableSpeakerphone();
            } else {
                disableSpeakerphone();
            }

            if (android.os.Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            disableSpeakerphone();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        if (isBluetoothHeadsetConnected()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        speakerphoneOn = audioManager.isSpeakerphoneOn();

        // Duration 0 marks the call as answered. The Accept and TimeCount records and the ping
        // loop follow, in that order.
        com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(0);
        com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                EVoipActionType.EVoipActionType_Accept.getValue(), -1, callType, roomId, iceServers, "",
                createdTime, isCaller, System.currentTimeMillis(), callStartTime, System.currentTimeMillis());

        sendTimeCountMessage();
        sendCallState();

        if (callType == 1) {
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_videocall_accept"));
        }
    }

    /**
     * Sets the voice-call stream to its maximum. toggleSpeakerphone calls it when the speaker is
     * turned on during an established call.
     */
    void raiseVoiceCallVolume() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        VoipSoundManager.setVolumeSafely(audioManager, AudioManager.STREAM_VOICE_CALL, maxVolume,
                AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    /**
     * On the Agora path the engine keeps its own speaker setting, so it is told as well; that
     * needs the engine to exist.
     */
    public void enableSpeakerphone() {
        audioManager.setSpeakerphoneOn(true);

        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && AgoraManager.getInstance().getEngine() != null) {
            AgoraManager.getInstance().getEngine().setEnableSpeakerphone(true);
        }
    }

    /**
     * Delay before MSG_CALL_PENDING_LAUNCH refreshes the running-call notification.
     */
    private static final int PENDING_LAUNCH_DELAY = 1 * 1000;

    /**
     * What codes for the main-looper handler below. Each handler method removes or schedules only
     * the code it names.
     */
    private static final int MSG_CALL_TIMER = 1;

    private static final int MSG_CALL_TIMEOUT = 2;

    private static final int MSG_HANGUP_TIMEOUT = 3;

    private static final int MSG_CALL_END = 4;

    private static final int MSG_LAST_CALL_TIMER = 5;

    private static final int MSG_CALL_PENDING_LAUNCH = 6;

    private static final int MSG_HEADSET_UNPLUGGED = 7;

    private static final int MSG_HEADSET_PLUGGED = 8;

    private static final int MSG_CALL_BUSY = 9;

    /**
     * Needs a call in progress and peerUser set. It stores the relaunch intent and shows the
     * running-call notification with the elapsed time, or the calling text before the call is
     * established, with the user id used when the display name is empty. It then reposts itself
     * after 1 s through MSG_CALL_PENDING_LAUNCH, and the handler keeps that loop going only while
     * no call screen is attached, so the text ticks every second while the app is in the
     * background.
     */
    public void showCallNotification(Intent pendingIntent) {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }

        // Dropping the queued refresh first keeps repeated calls from stacking several one-second
        // loops.
        handler.removeMessages(MSG_CALL_PENDING_LAUNCH);

        pendingIntent.putExtra("fromNotification", true);
        String subject = (callEstablished && callStartTime != 0L)
                ? com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime))
                : BabaApplication.getAppContext().getString(
                        R.string.phone_verification_call_calling);
        this.pendingIntent = pendingIntent;
        String displayName = peerUser.getDisplayName(false);
        if (TextUtils.isEmpty(displayName))
            displayName = "" + peerUser.getUserId();

        NotificationHelper.getInstance().showRunningCallNotification(displayName, pendingIntent, subject);

        // Writes the current duration each refresh, so the stored value stays near the real length
        // if the app is killed in the background.
        if (callStartTime > 0L) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
        }

        handler.sendEmptyMessageDelayed(MSG_CALL_PENDING_LAUNCH, PENDING_LAUNCH_DELAY);
    }

    /**
     * Both readers depend on callStartTime, which is 0 before the call is established and after
     * teardown.
     */
    public String getCallTimeText() {
        return com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
    }

    public int getCallDurationSeconds() {
        return com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime);
    }

    public void cancelPendingLaunch() {
        handler.removeMessages(MSG_CALL_PENDING_LAUNCH);
    }

    /**
     * The audio manager is only touched when the speaker is on; the Agora engine, if present, is
     * always told to turn it off.
     */
    public void disableSpeakerphone() {
        if (isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && AgoraManager.getInstance().getEngine() != null) {
            AgoraManager.getInstance().getEngine().setEnableSpeakerphone(false);
        }
    }

    /**
     * Both SCO helpers act only while a Bluetooth headset profile is connected.
     */
    public void stopBluetoothSco() {
        if (isBluetoothHeadsetConnected()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }

    public void startBluetoothSco() {
        if (isBluetoothHeadsetConnected()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    /**
     * Posted to the main thread and active only on the Agora path during a call. If the user has
     * toggled the speaker, the engine is made to match the audio manager; otherwise the earpiece
     * is forced.
     */
    public void refreshSpeakerRoute() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
                    return;
                }

                if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                    return;
                }

                if (speakerToggled) {
                    if (AgoraManager.getInstance().getEngine() != null) {
                        AgoraManager.getInstance().getEngine()
                                .setEnableSpeakerphone(isSpeakerphoneOn());
                    }
                } else {
                    disableSpeakerphone();
                }
            }
        });
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * The ringtone is paused around the route change so it does not play through the wrong output.
     * Turning the speaker off hands audio to a Bluetooth headset when one is connected, and
     * turning it on stops SCO first. Marking speakerToggled makes refreshSpeakerRoute respect the
     * choice.
     */
    public void toggleSpeakerphone() {
        com.braranor.cocovoice.activity.chat.voip.VoipManager.pauseRingtone();
        speakerToggled = true;
        if (isSpeakerphoneOn()) {
            startBluetoothSco();
            disableSpeakerphone();
        } else {
            stopBluetoothSco();
            enableSpeakerphone();
            if (callEstablished) {
                raiseVoiceCallVolume();
            }
        }
        com.braranor.cocovoice.activity.chat.voip.VoipManager.resumeRingtone();
        speakerphoneOn = audioManager.isSpeakerphoneOn();
    }

    /**
     * Goes through toggleSpeakerphone, so a change made here also counts as a user toggle.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (isSpeakerphoneOn() == on) {
            return;
        }
        toggleSpeakerphone();
    }

    /**
     * Pushes micOn to the active back end. Muting the Agora local stream is the inverse of micOn.
     */
    public void applyMicState() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.openMic(micOn);
        } else if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            AgoraManager.getInstance().getEngine().muteLocalAudioStream(!micOn);
        }
    }

    /**
     * Hang-up initiated by the user.
     */
    public void hangUp() {
        hangUpWithFlag(true);
    }

    /**
     * Records why the call ended but does not tear it down; callers follow it with endCall or
     * closeCallView. Stats are reported first, while rtcManager still exists. An established call
     * sends action 4 with its elapsed seconds, for example 95 after 95 s, or -1 when callStartTime
     * is 0; otherwise a Cancel record with -1 is sent. isCancelByUser is false when a device or
     * engine error caused the end.
     */
    public void hangUpWithFlag(boolean isCancelByUser) {
        reportCallStats();
        // An unanswered incoming voice call rang on the speakerphone, so the route is set back to
        // the earpiece.
        if (incoming && !callEstablished) {
            if (callType == 0) {
                disableSpeakerphone();
            }
        }

        VoipPingUtil.getInstance().stop();
        handler.removeMessages(MSG_CALL_TIMEOUT);
        handler.removeMessages(MSG_CALL_TIMER);
        handler.removeMessages(MSG_HANGUP_TIMEOUT);

        // Requires peerUser to be set, because both records read its id.
        UserModel peerUser = this.peerUser;

        if (callEstablished) {
            int duration = (callStartTime != 0L) ? com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime) : -1;
            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordDetailed(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                    4, duration, callType, roomId,
                    iceServers, "", createdTime, isCaller, System.currentTimeMillis(), callStartTime,
                    System.currentTimeMillis(), isCancelByUser,
                    com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null ? rtcManager.getPacketLostRate() : 0.0F);
            AZusLog.e("voiplog", "发送挂断消息 roomId = " + roomId + " created = " + createdTime
                    + " toid = " + peerUser.getUserId());
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordDetailed(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                    EVoipActionType.EVoipActionType_Cancel.getValue(), -1,
                    callType, roomId, iceServers, "", createdTime, isCaller, System.currentTimeMillis(),
                    callStartTime, System.currentTimeMillis(), isCancelByUser,
                    com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null ? rtcManager.getPacketLostRate() : 0.0F);
            AZusLog.e("voiplog", "发送取消消息 roomId = " + roomId + " created = " + createdTime
                    + " toid = " + peerUser.getUserId());
        }
    }

    /**
     * First half of teardown, run from resetAndCleanup. It shows either the feedback page or the
     * call ad 1.8 s later, never both, stops both back ends, clears timers and per-call state, and
     * writes the final duration. peerUser must still be set here.
     */
    public void cleanupCall() {
        cancelBusyTip();

        if (isFeedbackRequired()) {
            final CallReportBean report = buildCallReport();
            final int feedbackType = report.voipType == 0 ? 1 : 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BabaApplication.getAppContext(),
                            FeedbackActivity.class);
                    intent.putExtra("INTENT_FEEDBACK_TYPE", feedbackType);
                    intent.putExtra("INTENT_REPORT_BEAN", report);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BabaApplication.getAppContext().startActivity(intent);
                }
            }, 1800);
        } else {
            if (adAvailable) {
                adUserId = peerUser.getUserId();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AdsManager.getInstance().findAd(AdsManager.getCallAdKey()) != null) {
                            AdsManager.getInstance().findAd(AdsManager.getCallAdKey())
                                    .openDetail(callTimeText, adUserId);
                        }
                    }
                }, 1800);
            }
        }

        // Calls longer than 100 s raise the long-call invite trigger when the remote config
        // enables it.
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime) > 100
                && SomaConfigManager.getInstance().isTriggerLongCall()) {
            InviteShareHelper.onInviteTriggered("do_long_call");
        }

        // The Agora channel is left on a new thread, after the AES key has been cleared.
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            AgoraHelp.safeSetAesKey(null);
            new Thread() {
                @Override
                public void run() {
                    AgoraManager.getInstance().leaveChannel();
                }
            }.start();
        }
        VoipTimer.getInstance().stop();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
        // The observer is detached before disconnect so late callbacks do not reach the state
        // being reset below. Exceptions are swallowed so teardown continues.
        try {
            if (rtcManager != null) {
                rtcManager.setRTCManagerObserver(null);
                rtcManager.disconnect();
                rtcManager = null;
            }
        } catch (Exception e) {
        }

        try {
            if (localView != null) {
                localView.removeAllViews();
                localView = null;
            }
            if (remoteView != null) {
                remoteView.removeAllViews();
                remoteView = null;
            }
        } catch (Exception e) {
        }

        // The end broadcast goes out, and the login receiver registered by tryEstablishCall is
        // removed.
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_BACKGROUD_VOIP_END"));
        LocalBroadcastHelper.unregisterReceiver(loginEventReceiver);
        handler.removeMessages(MSG_CALL_TIMER);
        handler.removeMessages(MSG_CALL_TIMEOUT);
        handler.removeMessages(MSG_HANGUP_TIMEOUT);
        callAccepted = false;
        callEstablished = false;
        phoneCallActive = false;
        roomId = "0";
        createdTime = 0L;
        localAgoraUid = 0;
        remoteAgoraUid = 0;
        retryCount = 0;
        signalStrength = -1;
        signalToastShown = false;
        rtcConnected = false;
        pendingCall = false;
        pendingRoomId = "";
        pendingCreated = 0L;
        audioStreamType = 0;
        connectDelay = -1;
        acceptTime = -1L;
        badPacketCount = 0;
        totalPacketCount = 0;
        reportType = -1;
        clearRtcMessages();

        // Three cases for the final duration. With no start time at all, a pending message whose
        // duration is still negative is posted as a chat message notification; with callStartTime
        // its elapsed seconds are written; otherwise the lastCallTime value is used. The field
        // used is then zeroed.
        if (this.callStartTime == 0L && lastCallTime == 0L) {
            if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getPendingMessage() != null) {
                RtcChatMessage msg = (RtcChatMessage) com.braranor.cocovoice.activity.chat.voip.VoipManager.getPendingMessage();
                if (msg.getDuration() < 0) {
                    MessageAlertNotifier.notifyChatMessage(msg, 0, msg.getSessionid());
                }
            }
        } else if (this.callStartTime != 0L) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
            this.callStartTime = 0L;
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(lastCallTime));
            this.lastCallTime = 0L;
        }

        com.braranor.cocovoice.activity.chat.voip.VoipManager.clearHandledMessages();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.removeListener(this);
        // All three receivers are unregistered in one try, so an exception on the first skips the
        // other two and is only logged.
        try {
            BabaApplication.getAppContext().unregisterReceiver(phoneStateReceiver);
            BabaApplication.getAppContext().unregisterReceiver(headsetReceiver);
            BabaApplication.getAppContext().unregisterReceiver(this.scoReceiver);
        } catch (Exception e) {
            AZusLog.d("VoipManager", e.toString());
        }
        DaoBroadcasts.notifyCallStateChanged();
    }

    /**
     * reportType 0 (a voice call) gives voipType 0; any other value, including the unset -1,
     * gives 1.
     */
    private CallReportBean buildCallReport() {
        CallReportBean report = new CallReportBean();
        report.baseInfo = AppUtils.getBaseInfo();
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // With no logged-in user the report's uid keeps its default.
        if (currentUser != null) {
            report.uid = currentUser.getUserId();
        }
        report.partUid = peerUser.getUserId();
        report.createdTime = createdTime;
        if (this.getReportType() == 0) {
            report.voipType = 0;
        } else {
            report.voipType = 1;
        }
        return report;
    }

    /**
     * Second half of teardown, called after cleanupCall. It resets the flags cleanupCall leaves
     * alone, cancels the notification refresh, drops the relaunch intent and releases the locks.
     * roomId and createdTime are reset again here.
     */
    public void resetCallFields() {
        sessionBlocked = false;
        callEnded = false;
        adShown = false;
        adAvailable = false;
        handler.removeMessages(MSG_CALL_PENDING_LAUNCH);
        pendingIntent = null;
        releaseWakeLocks();
        roomId = "0";
        createdTime = 0L;
        connecting = false;
        audioSetupDone = false;
        micOn = true;
        lastIp = "";
    }

    /**
     * Records a decline without ending the call itself. An unanswered voice call goes back to the
     * earpiece, and when the P2P message DAO exists the pending message is marked rejected with
     * duration 0, saved to the call log, and the peer's unread count is cleared. A Reject record
     * is then saved and the ringtone stopped.
     */
    public void rejectCall() {
        if (!callEstablished) {
            if (callType == 0) {
                disableSpeakerphone();
            }
        }

        if (DaoManager.getInstance().getP2pMessageDao() != null) {
            RtcChatMessage message = (RtcChatMessage) com.braranor.cocovoice.activity.chat.voip.VoipManager.getPendingMessage();
            if (message != null) {
                message.setReject(true);
                message.setDuration(0);
                com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(0);
                CallLogHelper.saveP2pCallMessage(message);
            }

            CallLogHelper.clearUnread("" + peerId);
        }
        com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                EVoipActionType.EVoipActionType_Reject.getValue(), -1,
                callType, roomId, iceServers, "", createdTime, isCaller, System.currentTimeMillis(),
                callStartTime, System.currentTimeMillis());
        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
    }

    /**
     * Runs once per call. It stops whatever is playing, then, only while a call is in progress,
     * either vibrates (when the calls-vibrate preference is on) and loops the ringtone for
     * incoming calls, or plays the dial tone for outgoing ones. An outgoing video call without any
     * headset goes to the speaker first.
     */
    public void finishAudioSetup() {
        if (audioSetupDone) {
            return;
        }

        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
        audioSetupDone = true;
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            if (incoming) {
                if (UserPrefs.isCallsVibrate()) {
                    VibrateHelper.vibrateAlert(true);
                }
                com.braranor.cocovoice.activity.chat.voip.VoipManager.playRingtone(BabaApplication.getAppContext(), true);
            } else {
                if (callType == 1 && !isWiredHeadsetOn()
                        && !isBluetoothHeadsetConnected()) {
                    enableSpeakerphone();
                }
                com.braranor.cocovoice.activity.chat.voip.VoipManager.playDialTone(BabaApplication.getAppContext());
            }
        }
    }

    /**
     * Voice needs both acceptance and a live connection, so acceptCall, onCallAccepted and the
     * Connected event all call this and whichever comes last switches voice on.
     */
    private void enableVoiceIfConnected() {
        if (rtcManager != null && connected && callAccepted) {
            AZusLog.d("VoipManager", "enableVoice ");
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            rtcManager.enableVoice(true);
        }
    }

    /**
     * On the RTC path without a manager nothing happens.
     */
    public void disableCamera() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.openCamera(false);
        } else if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            AgoraManager.getInstance().clearVideo();
        }

    }

    /**
     * Returns true when the key is consumed. With a Bluetooth headset connected it returns false
     * and the system handles the key. Back is always consumed so the call screen stays open.
     */
    public boolean handleVolumeKey(int keyCode, KeyEvent event) {
        if (isBluetoothHeadsetConnected()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // While a tone is playing, an incoming call adjusts the ring stream and an
                // outgoing call adjusts the voice-call stream. When the isSamsungI9300 flag is
                // set, the ring stream also moves one step, never below 1 and never above its
                // maximum. Otherwise the server-chosen audioStreamType is adjusted.
                if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isRingtonePlaying()) {
                    if (incoming) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } else {
                        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isSamsungI9300) {
                            int curVolume = audioManager
                                    .getStreamVolume(AudioManager.STREAM_RING);
                            if (curVolume - 1 > 0) {
                                VoipSoundManager.setVolumeSafely(audioManager,
                                        AudioManager.STREAM_RING, curVolume - 1,
                                        AudioManager.FLAG_ALLOW_RINGER_MODES);
                            }
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    audioManager.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isRingtonePlaying()) {
                    if (incoming) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } else {
                        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isSamsungI9300) {
                            int curVolume = audioManager
                                    .getStreamVolume(AudioManager.STREAM_RING);
                            int maxVolume = audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_RING);
                            if (curVolume + 1 <= maxVolume) {
                                VoipSoundManager.setVolumeSafely(audioManager,
                                        AudioManager.STREAM_RING, curVolume + 1,
                                        AudioManager.FLAG_ALLOW_RINGER_MODES);
                            }
                        }
                        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    audioManager.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Intent extra state is 0 for unplug and 1 for plug. The 500 ms delay lets the platform finish
     * switching routes before the handler reapplies speaker settings. The speaker state is sampled
     * before that switch so unplugging can restore it.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                handler.sendEmptyMessageDelayed(MSG_HEADSET_UNPLUGGED, 500);
            } else if (1 == state) {
                speakerphoneBefore = audioManager.isSpeakerphoneOn();
                speakerphoneOn = audioManager.isSpeakerphoneOn();
                handler.sendEmptyMessageDelayed(MSG_HEADSET_PLUGGED, 500);
            }
        }
    };

    /**
     * Only a disconnected SCO state matters. A video call without a wired headset then goes back
     * to the speakerphone; the other states are ignored.
     */
    BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    if (!audioManager.isWiredHeadsetOn() && callType == 1) {
                        enableSpeakerphone();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the executor like every other rtcMessages access, so it is ordered after puts that
     * are already queued.
     */
    private void clearRtcMessages() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                rtcMessages.clear();

            }
        });
    }

    /**
     * Sends every outgoing signalling message again once the peer accepts. peerUser is read when
     * the task runs, not when it is queued.
     */
    private void resendRtcMessages() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                for (Iterator iterator = rtcMessages.values().iterator(); iterator.hasNext();) {
                    RtcChatMessage rtcMsg = (RtcChatMessage) iterator.next();
                    com.braranor.cocovoice.activity.chat.voip.VoipManager.saveRtcMessage(rtcMsg, peerUser.getUserId());
                }

            }
        });
    }

    /**
     * Removes the message stored under that message time in onSendRTCMessage; an unknown time is a
     * no-op.
     */
    public void removeRtcMessage(final long time) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                rtcMessages.remove(time);

            }
        });
    }

    private String deviceManufacturer = Build.MANUFACTURER;
    private String deviceModel = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private String deviceProduct = Build.PRODUCT;

    /**
     * Reports a media start failure with device details under the kRtcInitAudio event. errorType
     * is 1 for the audio track, 2 for audio recording and 3 for an Agora engine error.
     */
    private void reportRtcInitError(int errorType, int errorCode) {
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("Manufacturer", deviceManufacturer);
        obj.put("Model", deviceModel);
        obj.put("OS", osVersion);
        obj.put("Product", deviceProduct);
        obj.put("errortype", "" + errorType);
        obj.put("errorcode", "" + errorCode);
        TrackingUtil.trackAdInstall("kRtcInitAudio", obj);
    }

    /**
     * Pairs with the unregister calls in cleanupCall. It is what adds this object as the
     * voip-package listener, and it registers the phone-state, wired-headset and SCO receivers on
     * the application context.
     */
    public void registerCallReceivers() {
        com.braranor.cocovoice.activity.chat.voip.VoipManager.addListener(this);
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        BabaApplication.getAppContext().registerReceiver(phoneStateReceiver, phoneStateFilter);
        BabaApplication.getAppContext().registerReceiver(headsetReceiver, headsetFilter);
        BabaApplication.getAppContext().registerReceiver(this.scoReceiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
    }

    /**
     * Any cellular call that is ringing or off-hook ends the VoIP call: a hang-up record first,
     * then endCall. Outgoing-call intents and the idle state are ignored.
     */
    public class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                TelephonyManager phoneMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int callState = phoneMgr.getCallState();
                if (callState == TelephonyManager.CALL_STATE_IDLE) {
                    return;
                }

                phoneCallActive = true;
                hangUp();
                endCall();
            }
        }
    }

    /**
     * -1 unknown, 0 good, 1 degraded, 2 poor. onPacketLostRate moves it between these, and
     * cleanupCall resets it to -1.
     */
    public int signalStrength = -1;

    /**
     * Limits the unstable-network toasts to one pair per call.
     */
    private boolean signalToastShown = false;

    /**
     * Passed to the call screen and incremented each time handleIpChange rebuilds the manager.
     */
    int reconnectCount = 1;

    boolean restarting = false;

    private boolean localUserJoinedPlaceholder;

    /**
     * Runs on the main looper, so timer ticks, timeouts and headset routing all execute on the UI
     * thread and can touch the call screen directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CALL_TIMER:
                    // Before the call is established this only polls once a second. Afterwards it
                    // refreshes the shown duration, looks up the call ad once past adThreshold,
                    // and cancels the 120 s call timeout.
                    if (callStartTime == 0L) {
                        handler.sendEmptyMessageDelayed(MSG_CALL_TIMER, 1000);
                        return;
                    }
                    int duration = com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime);
                    callTimeText = com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(duration);
                    showCallTime(callTimeText);

                    if (!adShown && duration > adThreshold) {
                        adShown = true;
                        adAvailable = AdsManager.getInstance().getOrLoadAd(
                                AdsManager.getCallAdKey()) != null;
                    }
                    showCallTime(com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(duration));

                    handler.sendEmptyMessageDelayed(MSG_CALL_TIMER, 1000);
                    handler.removeMessages(MSG_CALL_TIMEOUT);
                    break;
                // Fires 120 s after startCall, or after the restart in onRoomKeys, unless
                // MSG_CALL_TIMER removed it. An established call ignores it; otherwise an outgoing
                // call records a Cancel and the call ends.
                case MSG_CALL_TIMEOUT:
                    if (!callEstablished) {
                        if (callView != null) {
                            String callTimeoutText = callView
                                    .getString(R.string.call_timeout);
                            if (incoming && callAccepted) {
                                callView.showStatus(callTimeoutText);
                            }
                        }
                        if (!incoming) {
                            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordDetailed(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(),
                                    peerUser.getUserId(),
                                    EVoipActionType.EVoipActionType_Cancel.getValue(), -1,
                                    callType, roomId, iceServers,
                                    "", createdTime, isCaller, System.currentTimeMillis(),
                                    callStartTime, System.currentTimeMillis(), true, 0.0F);
                        }

                        endCall();
                    }
                    break;
                // Fires 90 s after scheduleHangupTimeout unless a reconnect or both Agora uids
                // joining removed it. It shows the timeout text, records the hang-up and ends the
                // call.
                case MSG_HANGUP_TIMEOUT:
                    if (callView != null) {
                        String callTimeoutText = callView
                                .getString(R.string.call_timeout);
                        callView.showStatus(callTimeoutText);
                    }
                    getInstance().hangUp();
                    endCall();
                    break;
                // Ends the call; the timeout text is shown only to an incoming call that was
                // already answered.
                case MSG_CALL_END:
                    if (callView != null) {
                        String callTimeoutText = callView
                                .getString(R.string.call_timeout);
                        if (incoming && callAccepted) {
                            callView.showStatus(callTimeoutText);
                        }
                    }
                    endCall();
                    break;
                // Runs its own 1 s loop from lastCallTime and stops the main timer. The loop ends
                // once callEnded is set.
                case MSG_LAST_CALL_TIMER:
                    if (!callEnded) {
                        handler.removeMessages(MSG_CALL_TIMER);
                        showCallTime(com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(
                                com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(lastCallTime)));
                        handler.sendEmptyMessageDelayed(MSG_LAST_CALL_TIMER, 1000);
                    }
                    break;
                // Keeps the notification loop of showCallNotification alive only while no call
                // screen is attached.
                case MSG_CALL_PENDING_LAUNCH:
                    if (callView == null && pendingIntent != null) {
                        showCallNotification(pendingIntent);
                    }
                    break;
                case MSG_HEADSET_UNPLUGGED:
                    if (isBluetoothHeadsetConnected()) {
                        return;
                    }

                    // With no Bluetooth headset, video always returns to the speaker; an
                    // established voice call restores the speakerphoneOn snapshot. Calls not yet
                    // established keep their ringing route.
                    if (callEstablished || callType == 1) {
                        if (callType == 1) {
                            enableSpeakerphone();
                        } else {
                            if (speakerphoneOn) {
                                enableSpeakerphone();
                            } else {
                                disableSpeakerphone();
                            }
                        }
                    }

                    if (callView != null) {
                        callView.updateSpeakerButton();
                    }
                    break;
                case MSG_HEADSET_PLUGGED:
                    if (isBluetoothHeadsetConnected()) {
                        return;
                    }

                    // Plugging in a headset on an established call or any video call turns the
                    // speaker off and caps the volume.
                    if (callEstablished || callType == 1) {
                        disableSpeakerphone();
                        if (isWiredHeadsetOn()) {
                            lowerVolumeIfWiredHeadset();
                        }
                    }
                    if (callView != null) {
                        callView.updateSpeakerButton();
                    }
                    break;
                // Busy tip posted 20 s after a room response; onCallAccepted and cleanupCall
                // cancel it before it shows.
                case MSG_CALL_BUSY:
                    AppUtils.makeToast(BabaApplication.getAppContext(), R.string.omg_call_busy_tip,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    int retryCount = 10;

    int stateCode = 0;

    /**
     * Callbacks from the RTC manager. The connection events hop to the main handler before
     * touching the call screen or timers; onPacketLostRate and onIceIPAddress run on the calling
     * thread.
     */
    private AbsRTCManager.RTCManagerObserver rtcObserver = new AbsRTCManager.RTCManagerObserver() {

        @Override
        public void onSendRTCMessage(final String rhsOffers) {
            // On the executor, this builds an action-9 call message carrying the offer and keeps
            // it in rtcMessages under its message time, so resendRtcMessages can send it again
            // after acceptance. It does nothing without a peer.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    AZusLog.d("VoipManager", "onSendRTCMessage " + rhsOffers);
                    if (peerUser == null) {
                        return;
                    }
                    RtcChatMessage message = com.braranor.cocovoice.activity.chat.voip.VoipManager.buildCallMessage(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(),
                            peerUser.getUserId(), 9,
                            0, 0, roomId,
                            iceServers, rhsOffers,
                            createdTime, isCaller, 0L, callStartTime, 0L);
                    rtcMessages.put(message.getMsgtime(), message);
                    com.braranor.cocovoice.activity.chat.voip.VoipManager.saveRtcMessage(message, peerUser.getUserId());
                }
            });
        }

        @Override
        public void onPacketLostRate(float packetLostRate) {
            AZusLog.d("VoipManager", "packetLostRate == " + packetLostRate);
            if (!callEstablished) {
                return;
            }
            // Loss of 5 % or less means 0, up to 20 % means 1, and above that means 2. The UI is
            // notified only on a change. For example, samples of 0.03, 0.10 and 0.35 move the
            // level 0, 1, 2 and notify three times, while a repeated 0.10 notifies once.
            if (packetLostRate <= 0.05f && signalStrength != 0) {
                signalStrength = 0;
                notifyCallStatus(0);
            } else if (packetLostRate > 0.05f && packetLostRate <= .2f
                    && signalStrength != 1) {
                AZusLog.d("VoipManager", "signal_toast_showed 1 == "
                        + signalToastShown + " signal_strenth == " + signalStrength);
                // The two toasts, the second 3 s later, appear only when quality first drops from
                // good or unknown and have not been shown yet in this call.
                if (!signalToastShown && (signalStrength == 0 || signalStrength == -1)) {

                    signalToastShown = true;
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.makeToast(
                                            BabaApplication.getAppContext(),
                                            BabaApplication.getAppContext().getString(
                                                            R.string.baba_unstable_network),
                                            Toast.LENGTH_LONG).show();
                        }
                    });
                    AppUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AppUtils.makeToast(
                                            BabaApplication.getAppContext(),
                                            BabaApplication
                                                    .getAppContext()
                                                    .getString(
                                                            R.string.baba_call_networkqual_videlay),
                                            Toast.LENGTH_LONG).show();
                        }
                    }, 3000L);
                }

                notifyCallStatus(1);
                signalStrength = 1;
            } else if (packetLostRate > .2f) {
                AZusLog.d("VoipManager", "signal_toast_showed 2 == "
                        + signalToastShown + " signal_strenth == " + signalStrength);
                if (!signalToastShown && (signalStrength == 0 || signalStrength == -1)) {
                    signalToastShown = true;
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.makeToast(
                                            BabaApplication.getAppContext(),
                                            BabaApplication.getAppContext().getString(
                                                            R.string.baba_unstable_network),
                                            Toast.LENGTH_LONG).show();
                        }
                    });
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.makeToast(
                                            BabaApplication.getAppContext(),
                                            BabaApplication
                                                    .getAppContext()
                                                    .getString(
                                                            R.string.baba_call_networkqual_videlay),
                                            Toast.LENGTH_LONG).show();
                        }
                    }, 3000L);
                }
                notifyCallStatus(2);
                signalStrength = 2;
            }

            // Every sample counts toward the total and those above 20 % count as bad. For example,
            // 3 bad out of 40 samples give a ratio of 3 * 100 / 40 = 7 in reportCallStats.
            if (packetLostRate > 0.2f) {
                badPacketCount++;
            }
            totalPacketCount++;
        }

        @Override
        public void onIceIPAddress(String iceIpLocal, String iceIpRemote) {
            // Tells the peer which local and remote addresses the connection settled on, as a
            // HalfConnected message whose pair is "local,remote".
            final RtcChatMessage message = new RtcChatMessage();
            message.setRtcType(callType);
            message.setRoomId(roomId);
            message.setActiontype(EVoipActionType.EVoipActionType_HalfConnected.getValue());
            message.setCandidatepair(iceIpLocal + "," + iceIpRemote);
            message.setCreated(createdTime);
            message.setCaller(isCaller);
            ChatMessageSender.updateRtcMessage(message, peerId);
        }

        @Override
        public void onAudioVideoData(long aIn, long aOut, long vIn, long vOut) {
            // The four byte counters are summed into the ping utility's data-usage total.
            VoipPingUtil.getInstance().addDataConsumed(aIn + aOut + vIn + vOut);

        }

        @Override
        public void onPeerConnectionError(String errMsg) {

        }

        // Only an attached call screen can show the camera warning. Touching outside does not
        // dismiss it, and OK just closes it.
        @Override
        public void onOpenCameraFail() {

            if (callView != null) {
                Dialog dialog = AlertDialogBuilder.with(callView)
                        .setTitle(R.string.profile_settings_alerttones_note)
                        .setMessage(R.string.baba_huawei_cameraaccess_tip)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        }

        @Override
        public void onSdpError(String sdpError) {

        }

        @Override
        public void onCameraResolotionFail() {
        }

        // Audio track and audio record failures both end the call as if the peer closed it, with
        // the user-cancel flag false, on the main thread. The failure is reported with type 1 or
        // 2.
        @Override
        public void onAudioTrackError(final int errorType) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hangUpWithFlag(false);
                    closeCallView(true, true);
                }
            });
            reportRtcInitError(1, errorType);
        }

        @Override
        public void onAudioRecordError(final int errorType) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hangUpWithFlag(false);
                    closeCallView(true, true);
                }
            });
            reportRtcInitError(2, errorType);
        }

        @Override
        public void onConnectionChange(AbsRTCManager.RTCConnectionState state) {
            switch (state) {
                // Marks both connection flags, cancels any pending hangup timeout and enables
                // voice. tryEstablishCall runs on the main thread; if acceptance came first, the
                // accept-to-connect delay is measured then, once.
                case RTCConnectionState_Connected:
                    connected = true;
                    rtcConnected = true;
                    AZusLog.d("VoipManager", " enableVoice onConnectionChange " + callAccepted
                            + callAccepted);
                    handler.removeMessages(MSG_HANGUP_TIMEOUT);
                    enableVoiceIfConnected();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tryEstablishCall();
                            if (connectDelay < 0 && acceptTime > 0L) {
                                connectDelay = (int) (SessionManager.getInstance().getServerTime() - acceptTime);
                            }
                        }
                    });
                    break;
                // Losing the connection on an established call starts the 90 s hangup timeout; a
                // reconnect removes it.
                case RTCConnectionState_Disconnected:
                    connected = false;
                    if (callEstablished) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scheduleHangupTimeout();
                            }
                        });
                    }
                    break;
                case RTCConnectionState_Failed:
                    connected = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleConnectionFailed(incoming);
                        }
                    });
                    break;
                // Peer acceptance signalled through the media channel goes through the same
                // onCallAccepted path as the server's notice.
                case RTCConnectionState_Accepted:
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onCallAccepted();
                        }
                    });

                    break;
                // The peer quitting is handled as a cancel of the current room and created time.
                case RTCConnectionState_Quit:
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onRoomCancel(roomId, createdTime, true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    private void handleConnectionFailed(boolean incoming) {

    }

    /**
     * Any earlier hangup timeout is removed, so the 90 s always count from the most recent call.
     */
    void scheduleHangupTimeout() {
        if (handler.hasMessages(MSG_HANGUP_TIMEOUT)) {
            handler.removeMessages(MSG_HANGUP_TIMEOUT);
        }
        handler.sendEmptyMessageDelayed(MSG_HANGUP_TIMEOUT, 90 * 1000L);
    }

    public boolean hasCallStarted() {
        return callStartTime > 0L;
    }

    public boolean isCallEstablished() {
        return callEstablished;
    }

    /**
     * TimeCount record with duration 0 and the current time, sent right after accepting.
     */
    private void sendTimeCountMessage() {
        com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                EVoipActionType.EVoipActionType_TimeCount.getValue(), 0, callType, roomId, iceServers, "",
                createdTime, isCaller, 0L, System.currentTimeMillis(), 0L);
    }

    /**
     * Establishes the call once, when it is accepted and in progress and both connection flags are
     * true. The first time it takes server time as callStartTime, starts VoipTimer, registers the
     * login receiver for IP changes and starts the timer 900 ms later. A later call with a start
     * time already set only restarts a stopped timer, which a reconnect relies on. While the
     * connection is still pending, the screen shows connecting.
     */
    private void tryEstablishCall() {
        if (callAccepted && com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            if (connected && rtcConnected) {
                callEstablished = true;
                com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
                if (callStartTime == 0L) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCallTime(com.braranor.cocovoice.activity.chat.voip.VoipManager.formatDuration(0));
                        }
                    });
                    callStartTime = SessionManager.getInstance().getServerTime();
                    VoipTimer.getInstance().start(callStartTime);
                    if (callView != null) {
                        callView.refreshUi();
                    }
                    registerLoginEventReceiver();
                    handler.sendEmptyMessageDelayed(MSG_CALL_TIMER, 900L);
                } else if (!handler.hasMessages(MSG_CALL_TIMER) && rtcConnected) {
                    handler.sendEmptyMessage(MSG_CALL_TIMER);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callView != null) {
                            callView.showConnecting();
                        }
                    }
                });
            }
        }
    }

    /**
     * These local broadcasts arrive through LocalBroadcastHelper; cleanupCall unregisters the
     * receiver.
     */
    private void registerLoginEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baba.ACTION_KILL_ACTIVITY");
        filter.addAction("com.baba.ACTION_KICK_OUT");
        filter.addAction("action_loginserver_resuccess");
        filter.addAction("action_loginserver_success");
        filter.addAction("action_loginserver_loging");
        filter.addAction("action_loginserver_fail");
        filter.addAction("action_network_off");
        filter.addAction("action_network_on");
        filter.addAction("action_checkversion_end");
        filter.addAction("action_friends_reach_limit");
        LocalBroadcastHelper.registerReceiver(loginEventReceiver, filter);
    }

    /**
     * Login success and re-success always trigger an IP check. Logging in and network-on trigger
     * one only while the connection service is connected. Every other registered action is
     * ignored.
     */
    private final BroadcastReceiver loginEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AZusLog.d("VoipManager", "dealEvent----" + intent.getAction());
            if (!"action_loginserver_success".equals(intent.getAction())
                    && !"action_loginserver_resuccess".equals(intent.getAction())) {
                if ("action_loginserver_loging".equals(intent.getAction())
                        && ServiceLocator.getConnectionService().isConnected()) {
                    handleIpChange();
                }
                if ("action_network_on".equals(intent.getAction())
                        && ServiceLocator.getConnectionService().isConnected()) {
                    handleIpChange();
                }
                return;
            }
            handleIpChange();
        }
    };

    private void showCallTime(String text) {
        if (callView != null) {
            callView.showStatus(text);
        }
    }

    /**
     * Records the switch to voice with the current room and start time; it does not change the
     * screen or the media.
     */
    public void switchToVoice() {
        callType = 0;
        com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                EVoipActionType.EVoipActionType_SwitchToVoice.getValue(), 0, callType,
                roomId, iceServers, "", createdTime, isCaller, 0L, callStartTime, 0L);
    }

    /**
     * Local downgrade. Without a call screen, the room and created time are remembered so a later
     * screen can pick up the switch. On the RTC path the manager must exist, because video is
     * turned off on it.
     */
    public void downgradeToVoice() {
        callType = 0;
        switchToVoice();
        if (callView != null) {
            callView.fallbackToAudio(false);
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.rememberPeerCreated(roomId, createdTime);
        }
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            rtcManager.setVideoSupport(false);

        }
    }

    /**
     * Matching rule: a createdTime of 0 matches by roomId, anything else by createdTime. If this
     * side has no createdTime yet, the request is kept as pending and returns. sendSwitch only
     * records this side's own switch.
     */
    @Override
    public void onCallSwitch(String roomId, long createdTime, boolean byPeer, boolean sendSwitch) {
        if (sendSwitch) {
            switchToVoice();
            return;
        }
        if (createdTime == 0L) {
            if (!this.roomId.equals(roomId)) {
                return;
            }
        } else {
            // The room response has not arrived yet; apply the switch once it does
            if (this.createdTime == 0L) {
                pendingCall = true;
                pendingCreated = createdTime;
                pendingRoomId = roomId;
                return;
            }
            if (this.createdTime != createdTime) {
                return;
            }
        }
        callType = 0;
        if (callView != null) {
            callView.fallbackToAudio(byPeer);
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.rememberPeerCreated(this.roomId, createdTime);
        }
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            rtcManager.setVideoSupport(false);
        }
    }

    /**
     * From API 14 the headset profile state decides. Older versions fall back to scanning bonded
     * devices.
     */
    @SuppressLint("NewApi")
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 14) {
            return BluetoothProfile.STATE_CONNECTED == defaultAdapter
                    .getProfileConnectionState(BluetoothProfile.HEADSET);
        }
        return isBluetoothHeadsetAvailable(defaultAdapter);
    }

    /**
     * True only when the adapter is enabled, some bonded device matches one of the checked service
     * or device classes, and SCO audio is available outside calls. The first match ends the scan.
     */
    public boolean isBluetoothHeadsetAvailable(BluetoothAdapter adapter) {
        if (adapter == null) {
            return false;
        }
        boolean found = false;
        if (adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass != null) {
                    int deviceClass = bluetoothClass.getDeviceClass();
                    if (bluetoothClass.hasService(262144) || deviceClass == 1028 || deviceClass == 1056
                            || deviceClass == 1032) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found && audioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * The peer is busy. This happens only during a call: a Cancel record is saved, the call is
     * marked over and the busy text shown, and the call ends once the busy tone finishes.
     */
    @Override
    public void onPeerBusy() {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }
        com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordDetailed(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                EVoipActionType.EVoipActionType_Cancel.getValue(), -1,
                callType, roomId, iceServers, "", createdTime, isCaller, System.currentTimeMillis(),
                callStartTime, System.currentTimeMillis(), true, 0.0F);
        com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();

        if (callView != null) {
            callView.showStatus(callView.getString(R.string.call_line_busy));
        }

        if (this.callType == 1) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playBusyTone(BabaApplication.getAppContext(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endCall();
                }
            });
        } else {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playBusyTone(BabaApplication.getAppContext(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endCall();
                }
            });
        }
    }

    /**
     * The observer is detached before disconnect so no callback lands after the reference is gone.
     * Clearing connecting lets a new manager connect. On the Agora path this does nothing.
     */
    public void releaseRtcManager() {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null) {
            rtcManager.setRTCManagerObserver(null);

            rtcManager.disconnect();

            rtcManager = null;

            connecting = false;
            connected = false;
        }
    }

    /**
     * Runs on the calling thread. If the pending message is not there yet it sleeps 200 ms once
     * and reads again. toId -1 makes it take the recipient from peerIdText; a parse failure is
     * logged and leaves touid unchanged.
     */
    private void updateHangupMessage(long toId, boolean invalid) {
        if ((RtcChatMessage) com.braranor.cocovoice.activity.chat.voip.VoipManager.getPendingMessage() == null) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {

            }
        }
        RtcChatMessage msg = (RtcChatMessage) com.braranor.cocovoice.activity.chat.voip.VoipManager.getPendingMessage();

        if (msg != null) {
            msg.setInvalid(invalid);

            if (toId == -1L) {
                try {
                    msg.touid = Long.parseLong(peerIdText);
                } catch (Exception e) {
                    AZusLog.d("VoipManager", e.toString());
                }
            } else {
                msg.touid = toId;
            }
        }
        ChatMessageDao dao = DaoManager.getInstance().getP2pMessageDao();
        if (dao != null) {
            dao.save(msg);
        }
    }

    /**
     * Any action below 10 records a hang-up first. Action 4 then stops the RTC manager, plays the
     * error tone followed by the invalid tone, and saves the pending message as invalid. Action 3
     * shows nothing, and any other action shows the peer's error on the call screen.
     */
    @Override
    public void onCallAction(int action, long createdTime) {
        if (action < 10) {
            hangUp();
        }
        if (action == 4) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            releaseRtcManager();
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playErrorTone(BabaApplication.getAppContext(), firstCompletionListener);

            updateHangupMessage(-1L, true);
            return;
        }
        if (action != 3) {
            handler.removeMessages(MSG_CALL_END);

            if (callView != null) {
                callView.showPeerError(action, createdTime);
            }
        }
    }

    /**
     * Chains the invalid tone after the error tone; the second listener only stops playback.
     */
    MediaPlayer.OnCompletionListener firstCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playInvalidTone(BabaApplication.getAppContext(), secondCompletionListener);
        }
    };

    MediaPlayer.OnCompletionListener secondCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
        }
    };

    /**
     * Video calls end at once. Voice calls end unless hangupPending is set.
     */
    @Override
    public void onCallEnded() {
        if (callType == 1) {
            endCall();
        } else {
            if (!hangupPending) {
                dismissCall();
            }
        }
    }

    private void endCall() {
        closeCallView(false, false);
    }

    /**
     * With an open call screen the screen closes itself, at once when the peer ended the call,
     * after 2 s otherwise. Only when there is no screen, or it is already closing, does teardown
     * run here: notification, hang-up tone, resetAndCleanup, normal audio mode and SCO off.
     */
    private void closeCallView(boolean isPeer, boolean activityIsCreating) {
        VoipPingUtil.getInstance().stop();
        if (isPeer && callView != null && !callView.isClosing()) {
            callView.closeByPeer(activityIsCreating);
        } else if (!isPeer && callView != null && !callView.isClosing()) {
            callView.endCall(true, 2000L);
        } else {
            // An established call that still has a relaunch intent keeps its notification for 1 s
            // more before cancelling it.
            if (hasPendingCallIntent() && callEstablished) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.getInstance().cancelCallNotification();
                    }
                }, 1000);
            } else {
                NotificationHelper.getInstance().cancelCallNotification();
            }

            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playHangupTone(BabaApplication.getAppContext());

            resetAndCleanup();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

            com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
        }
    }

    /**
     * Order matters: cleanupCall reads peerUser and the per-call flags before resetCallFields
     * clears the rest.
     */
    public void resetAndCleanup() {
        cleanupCall();
        resetCallFields();
    }

    /**
     * Cancel from the peer or the room. It is ignored when the room does not match or no call is
     * in progress.
     */
    @Override
    public void onRoomCancel(String roomId, long createdTime, boolean activityIsCreating) {

        reportCallStats();

        // Stats are reported before the match check. After that, the same matching rule as
        // onCallSwitch applies.
        if (createdTime == 0L) {
            if (!this.roomId.equals(roomId)) {
                return;
            }
        } else {
            if (this.createdTime != createdTime) {
                return;
            }
        }
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }

        if (incoming && !callEstablished) {
            if (callType == 0) {
                disableSpeakerphone();
            }
        }
        AZusLog.e("voiplog", "处理挂断消息 roomId = " + this.roomId + " created = " + this.createdTime
                + " fromid = " + peerUser.getUserId());
        // An outgoing call that never connected just ends. Otherwise, while the call activity is
        // still being created it closes as a local end, and after that as a peer close.
        if (!incoming && !callEstablished) {
            dismissCall();
        } else {
            closeCallView(!activityIsCreating, activityIsCreating);
        }

        com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
    }

    /**
     * isAutomatic adds an Accept record first; both cases then run onCallAccepted.
     */
    @Override
    public void onRoomEnd(String roomId, long createdTime, boolean isAutomatic) {
        if (isAutomatic) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                    EVoipActionType.EVoipActionType_Accept.getValue(), -1,
                    callType, roomId, iceServers, "", this.createdTime, isCaller, System.currentTimeMillis(),
                    callStartTime, System.currentTimeMillis());
        }
        onCallAccepted();
    }

    /**
     * Peer acceptance, on either path. It needs a call in progress; on the RTC path it creates a
     * missing manager before the callAccepted check, so a repeat callback still leaves a manager
     * behind. The first acceptance opens the mic, enables voice and resends buffered signalling
     * messages (RTC), or marks connected and unmutes (Agora). It then tries to establish the call
     * and starts the ping.
     */
    public void onCallAccepted() {
        cancelBusyTip();

        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }

        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager == null) {
            createRtcManager();
        }

        if (callAccepted) {
            return;
        }
        callAccepted = true;
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            rtcManager.openMic(true);
            rtcManager.setCallAcceptd();
            enableVoiceIfConnected();
            resendRtcMessages();
        } else {
            connected = true;
            AgoraManager.getInstance().muteLocalStreams(false);
        }

        tryEstablishCall();
        sendCallState();

        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
    }

    /**
     * Agora-only acceptance, used when a remote uid joins; it has the same first-time-only rule as
     * onCallAccepted.
     */
    public void onCallAcceptedAgora() {
        cancelBusyTip();

        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }

        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            return;
        }

        if (callAccepted) {
            return;
        }
        callAccepted = true;
        connected = true;

        AgoraManager.getInstance().muteLocalStreams(false);

        tryEstablishCall();
        sendCallState();

        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
    }

    /**
     * Starts the ping loop with this call's identity; hangUpWithFlag and closeCallView stop it.
     */
    private void sendCallState() {
        VoipPingBean info = new VoipPingBean();
        info.createdTime = createdTime;
        info.caller = isCaller;
        info.roomId = roomId;
        info.partUid = peerId;
        info.type = callType;
        VoipPingUtil.getInstance().start(info);
    }

    /**
     * The new signalling message goes to the manager first, then any buffered messages for the
     * current peer and createdTime. The whole buffer is then cleared, including other keys.
     * Without a manager the message is dropped.
     */
    @Override
    public void onRoomSwitch(String message) {
        AZusLog.d("VoipManager", "onRTCMessage " + message);
        if (rtcManager == null) {
            return;
        }
        rtcManager.receiveRTCMessage(message);
        List<RtcChatMessage> list = copyRtcMessages();
        if (list != null) {
            for (RtcChatMessage rtcMessage : list) {
                rtcManager.receiveRTCMessage(rtcMessage.getRtcMsg());
            }
        }
        clearRtcMessageMap();
    }

    /**
     * Only an error for this call's createdTime shows the error and closes the screen after 2 s.
     */
    @Override
    public void onPeerAction(long createdTime, int errorCode) {
        if (this.createdTime == createdTime) {
            showNetworkError(errorCode);
            if (callView != null && !callView.isClosing()) {
                callView.endCall(true, 2000L);
            }
        }
    }

    @Override
    public void onBusy() {
        AZusLog.d("VoipManager", "onResponseFail  ");
        if (callView != null && !callView.isClosing()) {
            callView.endCall(true, 2000L);
        }
    }

    /**
     * Ends the call without hang-up records. It writes the final duration first, since
     * resetAndCleanup would otherwise write it from an already cleared start time.
     */
    public void forceEndCall() {
        if (callStartTime != 0L) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
            callStartTime = 0L;
        }
        if (callView != null) {
            callView.finish();
        }
        NotificationHelper.getInstance().cancelCallNotification();
        resetAndCleanup();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
    }

    /**
     * On the RTC path it connects once per manager. The answering side passes true as the first
     * argument, and an audioTrackStreamType outside -1..9 (for example 12) becomes 0. Messages
     * buffered before connect are fed in after it, then the buffer is cleared. On the Agora path
     * only an outgoing call joins here, with local streams muted until acceptance.
     */
    private void connectRtc(AbsRTCManager.VoipConfig config, AbsRTCManager.RTCVoiceCodecType codec,
            String offer, long relayRandKey, String aesKey, boolean disableP2p, boolean rtpCrypt,
            int rtcVersion, boolean generalEncrypt, boolean udpEncrypt2, int relayType,
            boolean onlyP2p, boolean adjustPacket, int packetSize, ConnectParams params) {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager != null && !connecting) {
            connecting = true;
            AZusLog.d("VoipManager", "connect  " + createdTime + " " + isCaller + " ");
            if (config != null) {
                audioStreamType = config.audioTrackStreamType;
                if (audioStreamType < -1 || audioStreamType > 9) {
                    audioStreamType = 0;
                }
            }
            rtcManager.connect(!isCaller, iceServers, codec, config, relayCandidates, relayAddresses(),
                    offer, relayRandKey, aesKey, disableP2p, rtpCrypt, rtcVersion, generalEncrypt,
                    udpEncrypt2, relayType, onlyP2p, adjustPacket, packetSize, params);
            List<RtcChatMessage> list = copyRtcMessages();
            if (list != null) {
                for (RtcChatMessage message : list) {
                    rtcManager.receiveRTCMessage(message.getRtcMsg());
                }
            }
            clearRtcMessageMap();
        } else if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && !incoming) {
            startAgoraCall(true);
        }
    }

    /**
     * New keys for the room. The token and room identity are replaced, and an outgoing call is
     * then treated as answered. A call timeout that is still pending restarts its 120 s. The
     * channel is left and joined again with the new token.
     */
    @Override
    public void onRoomKeys(String roomId, long createdTime, boolean isCaller, String vendorKey,
            String signKey, String aesKey) {
        createAgoraToken(vendorKey, signKey, roomId, aesKey);
        this.roomId = roomId;
        this.isCaller = isCaller;
        this.createdTime = createdTime;
        AZusLog.d("VoipManager", "updateAgoraCall " + createdTime + " " + this.isCaller + " ");
        // callAccepted is cleared first so onCallAccepted, reached through onRoomEnd, runs its
        // acceptance steps again.
        if (!incoming) {
            callAccepted = false;
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            onRoomEnd(roomId, createdTime, false);
        }
        if (handler.hasMessages(MSG_CALL_TIMEOUT)) {
            handler.removeMessages(MSG_CALL_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, 120 * 1000L);
        }
        if (!incoming) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
            callAccepted = true;
            tryEstablishCall();
            com.braranor.cocovoice.activity.chat.voip.VoipManager.saveCallRecordFull(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag(), peerUser.getUserId(),
                    EVoipActionType.EVoipActionType_Accept.getValue(), -1, callType, roomId, iceServers, "",
                    createdTime, this.isCaller, System.currentTimeMillis(), callStartTime,
                    System.currentTimeMillis());
            if (callView != null) {
                callView.onRemoteAnswered();
            }
            com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(0);
        } else {
            tryEstablishCall();
        }
        // The channel is left and rejoined using the computed local uid, with local streams
        // unmuted.
        AgoraManager.getInstance().leaveChannel();
        computeAgoraUids();
        AgoraManager.getInstance().joinChannel(agoraToken, roomId, "", localAgoraUid);
        AgoraManager.getInstance().muteLocalStreams(false);
        sendCallState();
    }

    /**
     * Room details for the RTC path. The ICE list is copied, and room, caller and created time are
     * updated. A created time different from the stored one replaces the manager, this time
     * without views. The codec defaults to ISAC without video parameters, otherwise voicecodetype
     * indexes the enum, so 0 selects its first constant. relayrandkey and disablep2p are unboxed
     * without a check.
     */
    @Override
    public void onVoipRoom(GetVoipChatRoomResponse response) {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && rtcManager == null) {
            createRtcManager();
        }
        List<IceServerPB> iceServerList = response.ice_server;
        if (iceServerList != null) {
            List<IceServerBolb> list = new ArrayList<IceServerBolb>();
            for (IceServerPB pb : iceServerList) {
                IceServerBolb bolb = new IceServerBolb();
                bolb.uri = pb.uri;
                bolb.username = pb.username;
                bolb.password = pb.password;
                list.add(bolb);
            }
            iceServers = list;
        }
        relayCandidates = response.relayservercandidate;
        roomId = "" + response.room_id;
        voiceMailId = response.voice_mail_id;
        if (response.caller != null) {
            isCaller = response.caller;
        }
        if (response.created != null) {
            if (createdTime != 0L && createdTime != response.created.longValue()) {
                AZusLog.d("VoipManager", "onResponseSuccess ++++++++++++++++++++++++++" + createdTime + " "
                        + response.created);
                if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                    releaseRtcManager();
                    rtcManager = RtcHelper.getAbsRTCManager(BabaApplication.getAppContext(), rtcObserver);
                }
            }
            createdTime = response.created;
        }
        AZusLog.d("VoipManager", "onResponseSuccess " + createdTime + " " + isCaller + " ");
        if (response.useoffer == null) {
            AZusLog.e("VoipManager", "useoffer == null");
        }
        boolean rtpCrypt = response.enableRtpCrypt != null ? response.enableRtpCrypt.booleanValue() : false;
        int rtcVersion = response.rtcversion == null ? 0 : response.rtcversion.intValue();
        AbsRTCManager.RTCVoiceCodecType codec = response.videoparameter == null
                ? AbsRTCManager.RTCVoiceCodecType.RTCVoiceCodecType_ISAC
                : AbsRTCManager.RTCVoiceCodecType.values()[response.voicecodetype.intValue()];
        ConnectParams params = new ConnectParams(response);
        connectRtc(buildVoipConfig(response), codec,
                response.useoffer != null && response.useoffer.booleanValue() ? response.rtcoffer : null,
                response.relayrandkey.longValue(), response.aeskey, response.disablep2p.booleanValue(),
                rtpCrypt, rtcVersion,
                response.generalVoipEncrypt == null ? false : response.generalVoipEncrypt.booleanValue(),
                response.udpEncrypt2 == null ? false : response.udpEncrypt2.booleanValue(),
                response.relaytype == null ? 0 : response.relaytype.intValue(),
                response.onlyp2p == null ? false : response.onlyp2p.booleanValue(),
                response.adjustpacket == null ? false : response.adjustpacket.booleanValue(),
                response.packetsize == null ? 0 : response.packetsize.intValue(), params);
        // A switch to voice that arrived early is applied once the room identity matches, and the
        // busy tip is armed.
        applyPendingSwitchToVoice();
        scheduleBusyTip();
    }

    /**
     * Applies the pending switch only when both created time and room id match the room response.
     * On the RTC path it needs a manager.
     */
    private void applyPendingSwitchToVoice() {
        if (pendingCall && pendingCreated == createdTime && pendingRoomId.equals(roomId)) {
            callType = 0;
            if (callView != null) {
                callView.fallbackToAudio(false);
            }
            if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                rtcManager.setVideoSupport(false);
            }
        }
    }

    /**
     * Room details for the Agora path. Video is set up on the call screen, or locally without one.
     * The channel is joined muted with the new room and created time, a pending switch is applied,
     * and the busy tip is armed.
     */
    @Override
    public void onAgoraRoom(GetAgoraVoipChatRoomResponse response) {
        // The token is built before setupAgoraVideo or setupLocalVideoByConfig, both of which need it.
        createAgoraToken(response.vendorkey, response.signkey, response.room_id, response.aeskey);
        if (callView != null) {
            callView.setupVideo();
        } else {
            AgoraManager.getInstance().setupLocalVideoByConfig(agoraToken, null);
        }
        roomId = response.room_id;
        if (response.caller != null) {
            isCaller = response.caller;
        }
        if (response.created != null) {
            createdTime = response.created;
        }
        startAgoraCall(true);
        applyPendingSwitchToVoice();
        scheduleBusyTip();
    }

    /**
     * The audio values are used only when both are present, otherwise the record source is 7 and
     * the track stream 0. Video parameters switch to the video constructor, and their maxFrameRate
     * and maxBitrate are unboxed directly.
     */
    public static AbsRTCManager.VoipConfig buildVoipConfig(GetVoipChatRoomResponse response) {
        int trackStreamType;
        int recordSourceType;
        if (response.audioparameter != null && response.audioparameter.audioTrackStreamType != null
                && response.audioparameter.audioRecordSourceType != null) {
            trackStreamType = response.audioparameter.audioTrackStreamType;
            recordSourceType = response.audioparameter.audioRecordSourceType;
        } else {
            recordSourceType = 7;
            trackStreamType = 0;
        }
        return response.videoparameter == null
                ? new AbsRTCManager.VoipConfig(recordSourceType, trackStreamType)
                : new AbsRTCManager.VoipConfig(recordSourceType, trackStreamType,
                        response.videoparameter.maxFrameRate.intValue(),
                        response.videoparameter.maxBitrate.intValue(), response.videoparameter.videoMinBitrate,
                        response.videoparameter.videoStartBitrate, response.videoparameter.minQp,
                        response.videoparameter.maxQp, response.videoparameter.startVideoQuality,
                        response.videoparameter.lowestVideoQuality, response.videoparameter.highestVideoQuality,
                        response.videoparameter.lowQpThreshold, response.videoparameter.frameDropPercentThreshold);
    }

    /**
     * Same mapping as above, from values the caller already extracted.
     */
    public static AbsRTCManager.VoipConfig buildVoipConfig(int recordSourceType, int trackStreamType,
            VideoCallParameter parameter) {
        return parameter == null ? new AbsRTCManager.VoipConfig(recordSourceType, trackStreamType)
                : new AbsRTCManager.VoipConfig(recordSourceType, trackStreamType,
                        parameter.maxFrameRate.intValue(), parameter.maxBitrate.intValue(),
                        parameter.videoMinBitrate, parameter.videoStartBitrate, parameter.minQp,
                        parameter.maxQp, parameter.startVideoQuality, parameter.lowestVideoQuality,
                        parameter.highestVideoQuality, parameter.lowQpThreshold,
                        parameter.frameDropPercentThreshold);
    }

    @Override
    public boolean isCallEnded() {
        return callEnded;
    }

    /**
     * Level 0, 1 or 2 from onPacketLostRate, shown only while a call screen is attached.
     */
    public void notifyCallStatus(int status) {
        if (callView != null) {
            callView.onSignalChanged(status);
        }
    }

    void dismissCall() {
        endCall();
    }

    /**
     * Runs only on the RTC path and only for an established call, so a change seen earlier is
     * detected again later, since lastIp is not updated then. An empty address list is stored but
     * not acted on, so the next real address counts as a change. The manager's own handler is
     * tried first; if it is missing or throws, the manager is rebuilt after 1 s and the room
     * requested again, and onVoipRoom reconnects it.
     */
    void handleIpChange() {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            return;
        }
        String curIp = com.braranor.cocovoice.activity.chat.voip.VoipManager.getLocalIpAddresses();
        if (!lastIp.equals(curIp)) {
            if (!callEstablished) {
                return;
            }

            lastIp = curIp;
            if (lastIp.equals("")) {
                return;
            }

            handler.removeMessages(MSG_CALL_TIMEOUT);
            handler.removeMessages(MSG_HANGUP_TIMEOUT);

            AZusLog.d("VoipManager", "IP Changed.....+++++++ " + lastIp);

            if (rtcManager != null) {
                try {
                    rtcManager.getHandler().sendEmptyMessage(1002);
                    return;
                } catch (Exception e) {

                }
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The duration so far is stored before the old manager goes away, and the new
                    // manager starts with the mic open and already accepted.
                    if (callStartTime != 0L) {
                        com.braranor.cocovoice.activity.chat.voip.VoipManager.updateCallDuration(com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime));
                    }
                    releaseRtcManager();

                    if (callView != null) {
                        callView.onCallEvent(lastIp, reconnectCount);
                    }

                    reconnectCount++;

                    rtcManager = RtcHelper.getAbsRTCManager(
                            BabaApplication.getAppContext(), rtcObserver);

                    rtcManager.openMic(true);

                    rtcManager.setCallAcceptd();
                    if (peerUser.getUserId() != -1L) {
                        com.braranor.cocovoice.activity.chat.voip.VoipManager.requestVoipRoom(callType, AppUtils.getLoginUserId(),
                                peerUser.getUserId());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Null when there are no candidates. Otherwise each candidate is converted in order.
     */
    public InetSocketAddress[] relayAddresses() {
        if (relayCandidates == null || relayCandidates.isEmpty()) {
            return null;
        } else {
            InetSocketAddress[] result = new InetSocketAddress[relayCandidates.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = CandidateManager.candidateToAddress(relayCandidates.get(i));
            }
            return result;
        }
    }

    /**
     * Joins the two numbers as decimal text, for example from id 12 and created time 345 give
     * "12345".
     */
    String buildMessageKey(long fromId, long createdTime) {
        return "" + fromId + createdTime;
    }

    public void addRtcMessage(RtcChatMessage rtcMessage) {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            return;
        }
        String key = buildMessageKey(rtcMessage.getFromuid(), rtcMessage.getCreated());
        // In this class, pendingMessages is only read or written under this instance's monitor.
        // Messages can arrive before the manager exists or has connected; connectRtc and
        // onRoomSwitch drain them later.
        synchronized (this) {
            List<RtcChatMessage> rtcMessageList = pendingMessages.get(key);
            if (rtcMessageList == null) {
                rtcMessageList = new ArrayList<RtcChatMessage>();
                pendingMessages.put(key, rtcMessageList);
            }
            rtcMessageList.add(rtcMessage);
        }
    }

    /**
     * Clears every key, not only the current call's.
     */
    void clearRtcMessageMap() {
        synchronized (this) {
            pendingMessages.clear();
        }
    }

    /**
     * Reads the key of the current peer and created time, and returns a copy so the caller can
     * iterate outside the lock, or null when nothing is buffered.
     */
    List<RtcChatMessage> copyRtcMessages() {
        String key = buildMessageKey(peerId, createdTime);
        synchronized (this) {
            List<RtcChatMessage> rtcMessageList = pendingMessages.get(key);
            if (rtcMessageList != null) {
                List<RtcChatMessage> copy = new ArrayList<RtcChatMessage>(rtcMessageList);
                return copy;
            } else {
                return null;
            }
        }
    }

    public boolean isCallAccepted() {
        return callAccepted;
    }

    /**
     * The toast is posted to the main thread and shows the error code in parentheses.
     */
    public void showNetworkError(final int errorCode) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.makeToast(BabaApplication.getAppContext(),
                            BabaApplication.getAppContext().getString(R.string.network_error)
                                    + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * On the main thread, during an Agora call only. The local uid marks the local side joined.
     * Any other uid counts as the peer and accepts, connects and establishes the call. The hangup
     * timeout is removed once both sides have joined.
     */
    public void onAgoraUserJoined(final int uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && !com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                    if (uid == localAgoraUid) {
                        localUserJoined = true;
                    } else {
                        AgoraManager.getInstance().muteLocalStreams(false);
                        remoteUserJoined = true;
                        rtcConnected = true;
                        onCallAcceptedAgora();
                        tryEstablishCall();
                    }
                    if (remoteUserJoined && localUserJoined) {
                        handler.removeMessages(MSG_HANGUP_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * Only for an established Agora call. An uid that is neither local nor remote is ignored;
     * otherwise that side is marked gone and the 90 s hangup timeout starts.
     */
    public void onAgoraUserOffline(final int uid) {
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && !com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() && callEstablished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (uid == localAgoraUid) {
                        localUserJoined = false;
                    } else {
                        if (uid != remoteAgoraUid) {
                            return;
                        }
                        remoteUserJoined = false;
                    }
                    scheduleHangupTimeout();
                }
            });
        }
    }

    public void onLocalUserOffline() {
        onAgoraUserOffline(localAgoraUid);
    }

    /**
     * computeAgoraUids must run before the join so the local uid is current.
     */
    private void startAgoraCall(boolean muteLocal) {
        computeAgoraUids();
        AgoraManager.getInstance().joinChannel(agoraToken, roomId, "", localAgoraUid);
        AgoraManager.getInstance().muteLocalStreams(muteLocal);
    }

    /**
     * Both sides derive distinct agora uids from the call's creation time;
     * the side with the lower user id takes the +200 uid.
     */
    public void computeAgoraUids() {
        if (AppUtils.getLoginUserId() < peerId) {
            localAgoraUid = (int) (createdTime % 10000000L + 200L);
            remoteAgoraUid = (int) (createdTime % 10000000L + 100L);
        } else {
            localAgoraUid = (int) (createdTime % 10000000L + 100L);
            remoteAgoraUid = (int) (createdTime % 10000000L + 200L);
        }
    }

    /**
     * The report runs at once on the calling thread, even when the posted check then finds the
     * call ended.
     */
    public void onAgoraError(final int errorCode) {
        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callEnded) {
                    return;
                }
                // Error 1021 ends the call as if the peer closed it, with the user-cancel flag
                // false. Error 1003 is shown on the call screen. A call that has already
                // ended ignores both.
                if (errorCode == 1021) {
                    if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() || !com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hangUpWithFlag(false);
                            closeCallView(true, true);
                        }
                    });
                } else if (errorCode == 1003 && callView != null) {
                    callView.showEngineError(errorCode);
                }
            }
        });
        reportRtcInitError(3, errorCode);
    }

    /**
     * The AES key is set before the token. The token uses server time in seconds and a random
     * nonce; if generation throws, the previous token stays.
     */
    public void createAgoraToken(String vendorKey, String signKey, String channel, String aesKey) {
        AgoraHelp.safeSetAesKey(aesKey);
        try {
            agoraToken = AgoraKeyGenerator.generateKey(vendorKey, signKey, channel,
                    (int) (SessionManager.getInstance().getServerTime() / 1000L), random.nextInt(100000000));
        } catch (Exception e) {
            AZusLog.e("VoipManager", e);
        }
    }

    public String getAgoraToken() {
        return agoraToken;
    }

    public boolean isFeedbackRequired() {
        return com.braranor.cocovoice.dao.SomaConfigMgr.getInstance().enableVoipFeedbackPage();
    }

    public int getReportType() {
        return reportType;
    }

    /**
     * Only on the RTC path with a manager. The status gets connTime from connectDelay. A room id
     * that is not an int stops the report. The bad-sample percentage uses integer division, so 3
     * of 40 gives 7.
     */
    private void reportCallStats() {
        com.braranor.cocovoice.activity.chat.voip.VoipManager.elapsedSeconds(callStartTime);
        if (rtcManager != null && com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {

            VoipStatus status = new VoipStatus();
            rtcManager.getVoipStatus(status);
            status.connTime = connectDelay;

            int roomInt = 0;
            try {
                roomInt = Integer.parseInt(roomId);
            } catch (Exception e) {
                AZusLog.e("VoipManager", e);
                return;
            }

            int ratio = 0;
            if (totalPacketCount > 0) {
                ratio = badPacketCount * 100 / totalPacketCount;
                AZusLog.e("VoipManager", "badCount:" + badPacketCount + " totalCount:"
                        + totalPacketCount + " ratio:" + ratio);
            }

            VoipReporter.reportVoipStatus(status, roomInt, createdTime, isCaller,
                    peerUser.getUserId(), ratio);
        }
    }

    /**
     * An already pending tip keeps its original 20 s deadline.
     */
    private void scheduleBusyTip() {
        if (handler.hasMessages(MSG_CALL_BUSY)) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_CALL_BUSY, 20 * 1000L);
    }

    private void cancelBusyTip() {
        handler.removeMessages(MSG_CALL_BUSY);
    }

    /**
     * First value wins until cleanupCall sets it back to -1.
     */
    public void setReportType(int reportType) {
        if (this.reportType == -1) {
            this.reportType = reportType;
        }
    }

}
