/*
 * Coordinates one-to-one voice and video calls through static state and static methods. An
 * outgoing call first closes any walkie-talk room, then passes a CPU and API check, a pending-call
 * check and a permission request before a call activity starts. Incoming RTC notifies enter
 * through handleOfflineNotify and are either handled at once or buffered and paired per room by a
 * delayed flush. Both paths end in handleRtcMessage, which dispatches by action type and posts
 * VoipListener callbacks to the main thread; maps keyed by created time, room id, or sender and
 * message time drop repeats, and call state read from the utils VoipManager singleton decides
 * whether a message belongs to the held call. Call records go through ChatMessageSender, tones
 * play through one shared MediaPlayer plus a separate ringback player, and text helpers build
 * durations, ICE candidate JSON and an SDP offer.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.VideoActivity;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.VoipConfigManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.VibrateHelper;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Voip管理类
 */
public class VoipManager {
    /**
     * Evaluated once when the class loads, by a case-insensitive comparison with Build.MODEL; when
     * true, playDialTone and playHangupTone use STREAM_RING instead of STREAM_VOICE_CALL.
     */
    public static final boolean isSamsungI9300 = isSamsungI9300Model();
    /**
     * Cleared when handleRtcMessage stashes an incoming call. The 200 ms delayed runnable there
     * and updateCallDuration each process the stashed message only while this is false, and then
     * set it, so whichever runs first processes the message and the other skips it.
     */
    private static boolean messageHandled = false;

    /**
     * Returns the message stashed by the action 0 path of handleRtcMessage or saved by
     * saveCallRecord; null until one of those runs.
     */
    public static ChatMessageModel getPendingMessage() {
        return pendingMessage;
    }

    /***
     * running voip room
     */
    public static String currentRoomId;

    /**
     * Within this class it is written only by startIncomingCall, which sets it false, and read
     * only for logging in handleRtcMessage; being public, other classes may set it.
     */
    public static boolean isVoipActive = false;
    /**
     * Call message of the current call.
     */
    private static ChatMessageModel pendingMessage;
    /**
     * Every notify method iterates this list while holding its monitor, and addListener and
     * removeListener lock it too. The lock is reentrant, so a callback that removes itself on the
     * same thread would change the list during iteration; that is why notifyRoomCancel walks a
     * copy. An empty list makes both room-response handlers write a cancel record and makes
     * isListenerCallEnded return true.
     */
    private static List<VoipListener> listeners = new ArrayList<VoipManager.VoipListener>(2);
    /**
     * Room id to created time, both stored as strings; written by rememberRoomCreated when a
     * cancel (action 1) or hangup (action 4) is dispatched, and read by isRoomCreatedMatch.
     */
    private static Map<String, String> roomCreatedTimes = new HashMap<String, String>();
    /**
     * Same shape as roomCreatedTimes, written through rememberPeerCreated and read through
     * isPeerCreatedMatch; both build the key with "" + roomId, so a null id becomes the key
     * "null".
     */
    private static Map<String, String> peerCreatedTimes = new HashMap<String, String>();

    /**
     * Set on the main thread from the incoming message's isRtc just before startIncomingCall.
     * While it is false, two cases deliver room keys instead of recording busy: a room response
     * handled by the method after onRoomResponse, or a new call from the current peer with a
     * different created time. Which case applies depends on whether the peer uid is larger or
     * smaller than the local uid.
     */
    private static boolean rtcFlag = true;
    /**
     * Holds keys of the form fromuid + "_" + msgtime for action 9 messages already applied by
     * handleRtcMessage, so a repeat with the same sender and message time is dropped. Only
     * clearHandledMessages empties it, so it grows until that is called.
     */
    private static HashSet<String> handledMessageKeys = new HashSet<String>();
    /**
     * 临时用的消息对象
     */
    private static Map<String, P2PMessageNotify> offlineNotifies = new HashMap<String, P2PMessageNotify>(10);
    /**
     * room-created时间对应的消息记录
     */
    private static Map<String, Integer> actionByCreated = new HashMap<String, Integer>();
    /**
     * Cached verdict of the /proc/cpuinfo check; it starts true, so a read that fails with
     * IOException leaves RTC allowed.
     */
    private static boolean cpuSupportsRtc = true;
    /**
     * Set only after the cpuinfo read and parse finish; after an IOException it stays false, and
     * the next isRtcSupported call reads the file again.
     */
    private static boolean cpuChecked = false;

    /**
     * Set once the session of the current call has been marked as read.
     */
    private static boolean callPending = false;

    /**
     * Handler on the main looper; handleRtcMessage and notifyRoomKeys post listener callbacks
     * through it, so those callbacks run on the UI thread whatever thread received the message.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks received by the call screens and by the utils VoipManager singleton, which
     * startIncomingCall registers. Each notify method below calls one of these on every registered
     * listener, while isCallEnded is asked of the first listener only.
     */
    public interface VoipListener {

        void onAgoraRoom(GetAgoraVoipChatRoomResponse room);

        void onRoomCancel(String roomId, long uid, boolean normalhangup);

        void onRoomSwitch(String newroomId);

        void onRoomKeys(String roomId, long created, boolean caller, String vendorkey, String signkey, String aeskey);

        void onRoomEnd(String roomId, long uid, boolean normalhangup);

        void onBusy();

        void onPeerAction(long uid, int action);

        void onCallAction(int action, long uid);

        void onCallEnded();

        void onVoipRoom(GetVoipChatRoomResponse room);

        void onPeerBusy();

        void onCallSwitch(String roomid, long uid, boolean video, boolean income);

        boolean isCallEnded();
    }

    /**
     * Reset to 1 each time playDialTone builds a new player.
     */
    static int playState = 1;

    /**
     * Same as startCallChecked with hidetomaintab false.
     */
    public static void startCall(final Context context, final long peerId, final int voipType) {
        startCallChecked(context, peerId, voipType, false);
    }

    /**
     * The checks run in a fixed order: any active walkie-talk room is closed, an unsupported
     * device returns silently, and an existing pending call intent either reopens its screen (same
     * peer) or shows a toast (other peer). The context is cast to Activity for the permission
     * requests, so it has to be an Activity when voipType is 0 or 1.
     */
    public static void startCallChecked(final Context context, final long peerId, final int voipType, final boolean hidetomaintab) {
        // The walkie-talk room is closed before the RTC check, so it is closed even when the call
        // is then refused.
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            BibiTalkManager.autoCloseRoom(
                    BibiTalkManager.getInstance().getRoomById(CallStateManager.getInstance().getWalkieTalkState()), true);
        }

        if (!isRtcSupported(context)) {
            return;
        }
        // A pending call intent blocks any new call; when peerId equals the pending peer, the
        // pending screen is brought back instead.
        if (com.braranor.cocovoice.utils.VoipManager.getInstance().hasPendingCallIntent()) {
            if (peerId == com.braranor.cocovoice.utils.VoipManager.getInstance().peerId) {
                com.braranor.cocovoice.utils.VoipManager.getInstance().startPendingActivity(context);
            } else {
                AppUtils.makeToast(context, R.string.voip_during_call, 0).show();
            }
            return;
        }

        // 0: audio, 1: video
        if (voipType == 0) {
            // When the request method returns true, the launch is left to the callback, which
            // checks the permission again and launches only if it is granted. When it returns
            // false, the code falls through to the direct launch at the end.
            if (PermissionUtils.requestMicrophonePermission((Activity) context, true, new PermissionUtils.PermissionCallback() {
                @Override
                public void onComplete() {
                    if (PermissionUtils.checkAudioPermission((Activity) context)) {
                        launchCallActivity(context, peerId, voipType, hidetomaintab);
                    }
                }
            })) {
                return;
            }
        }

        if (voipType == 1) {
            // Same pattern for video, with microphone and camera checked together.
            if (PermissionUtils.requestMicCameraPermission((Activity) context, true, new PermissionUtils.PermissionCallback() {
                @Override
                public void onComplete() {
                    if (PermissionUtils.checkMicCameraPermission((Activity) context)) {
                        launchCallActivity(context, peerId, voipType, hidetomaintab);
                    }
                }
            })) {
                return;
            }
        }

        // Reached when no permission request was left pending, or for a voipType other than 0 and
        // 1, which launchCallActivity treats as video.
        launchCallActivity(context, peerId, voipType, hidetomaintab);
    }

    /**
     * Any voipType other than 0 opens VideoActivity. The WIFI and non-WIFI branches both call
     * startActivityIfIdle, so the network type matters only in the no-network case, which shows a
     * message and starts nothing.
     */
    private static void launchCallActivity(Context context, long peerId, int voipType, boolean hidetomaintab) {
        Intent intent;
        if (voipType == 0) {
            intent = new Intent(context, AudioActivity.class);
        } else {
            intent = new Intent(context, VideoActivity.class);
        }
        intent.putExtra("uId", peerId);
        intent.putExtra("income", false);
        intent.putExtra("voipType", voipType);
        intent.putExtra("key_hidetomaintab", hidetomaintab);
        String network = AppUtils.getNetworkType(context);
        if (AppUtils.isNetworkAvailable() == false) {
            AppUtils.showNetworkUnavailable(context);
        } else if ("WIFI".equals(network) == false) {
            startActivityIfIdle(context, intent);
        } else {
            startActivityIfIdle(context, intent);
        }
    }

    /**
     * 是否注册了offlineReceiver
     */
    private static boolean receiverRegistered = false;
    /**
     * Reacts only to "message_load_finish", by scheduling a flush. The lock on offlineNotifies is
     * held only while the flush is posted; the flush itself runs later on the work handler.
     */
    private static BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("message_load_finish".equals(action)) {
                AZusLog.d("VoipManager", "Off line message " + action);
                synchronized (offlineNotifies) {
                    scheduleOfflineFlush();
                }
            }
        }
    };

    /**
     * Made idempotent by receiverRegistered, so handleOfflineNotify can call it for every notify
     * it receives.
     */
    private static void registerOfflineReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_load_finish");
        LocalBroadcastHelper.registerReceiver(offlineReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * 处理离线消息的线程
     */
    private static void scheduleOfflineFlush() {
        // Posts to the CocoServerNotifyImplBase work handler with a 1000 ms delay, so
        // flushOfflineMessages runs on that handler's thread rather than the main thread. Each
        // call posts a separate flush; a later flush sees only the entries that earlier flushes
        // did not remove.
        CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flushOfflineMessages();
            }
        }, 1000);
    }

    /**
     * Pairs buffered calls (action 0) with cancels (1) and hangups (4) of the same room, so calls
     * that are already over are stored instead of ringing. The snapshot is a HashMap, so visit
     * order is not arrival order, and each case handles both orders. Example, a call and a cancel
     * both for room "R" with created 5. Cancel first: it records actionByCreated["5"]=1 and
     * becomes the output; the call then sees stored action 1, takes that action type, drops the
     * output and is processed. Call first: it waits in pedding; the cancel then acks it, drops the
     * output and is processed. Either way nothing rings.
     */
    private static void flushOfflineMessages() {
        // The empty check runs without the lock; a notify added just after it waits for the next
        // scheduled flush.
        if (offlineNotifies.size() == 0) {
            return;
        }

        Map<String, RtcChatMessage> pedding = new HashMap<String, RtcChatMessage>();
        Map<String, RtcChatMessage> output = new HashMap<String, RtcChatMessage>();
        Map<String, P2PMessageNotify> taken;
        synchronized (offlineNotifies) {
            // The snapshot is copied under the lock and processed outside it, so
            // handleOfflineNotify can keep adding notifies while this one works.
            taken = new HashMap<String, P2PMessageNotify>(offlineNotifies);
        }
        for (P2PMessageNotify notify : taken.values()) {
            ChatMessageModel model = null;
            try {
                // A notify that fails to parse is skipped here but stays in the snapshot, so it is
                // removed from the buffer at the end without being acked.
                model = ChatMessageUtil.parseP2PNotify(notify);
            } catch (Throwable e) {
                e.printStackTrace();
                continue;
            }

            if (model instanceof RtcChatMessage == false) {
                continue;
            }
            RtcChatMessage m = (RtcChatMessage) model;
            // Non-RTC message types keep room id "0", so all of them share one key in pedding and
            // output.
            String roomid = "0";
            if (m.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
                roomid = m.getRoomId();
            }
            if (roomid.equals("0")) {
                AZusLog.d("VoipManager", "exception roomid ... ");
            }

            AZusLog.d("VoipManager", "off line message " + roomid + " " + m.getCreated());
            String roomhashkey = "" + roomid;
            m.fromavatar = notify.fromavatar;
            m.fromnickname = notify.fromnickname;
            m.isVip = notify.isVip;
            // The created time, as a string, keys actionByCreated. That map is static and also
            // read by handleRtcMessage, so a cancel or hangup recorded here also stops a later
            // action 0 with the same created time from ringing there.
            String created = String.valueOf(m.getCreated());

            switch (m.getActiontype()) {
            // A hangup becomes the room's output. When a call for the room is already waiting, the
            // hangup is processed at once, and the call stays in pedding for the cleanup below.
            case 4:
                actionByCreated.put(created, 4);
                output.put(roomhashkey, m);
                if (pedding.get(roomhashkey) != null) {
                    output.remove(roomhashkey);
                    ServiceLocator.getMessageService().processMessage(true, m, notify.fromnickname, notify.fromavatar, true, false, false,
                            notify.isVip);
                }
                break;
            // Action 8 is processed directly with its own flags and clears any output for the
            // room.
            case 8:
                output.remove(roomhashkey);
                ServiceLocator.getMessageService().processMessage(true, m, notify.fromnickname, notify.fromavatar, false, true, false, notify.isVip);
                break;
            // Three outcomes. A call whose created time already carries a positive stored action
            // (a cancel or hangup) is rewritten to that action and processed. A call for a room
            // that already has one waiting removes the earlier call from pedding and is processed
            // itself. Any other call waits in pedding.
            case 0:
                AZusLog.e("VoipManager", "voip process issued");
                Integer storedAction = actionByCreated.get(created);
                if (storedAction != null && storedAction > 0) {
                    m.setActiontype(storedAction);
                    output.remove(roomhashkey);
                    ServiceLocator.getMessageService().processMessage(true, m, notify.fromnickname, notify.fromavatar, true, true, false, notify.isVip);
                } else {
                    RtcChatMessage pending1 = pedding.remove(roomhashkey);
                    if (pending1 != null) {
                        output.remove(roomhashkey);
                        ServiceLocator.getMessageService().processMessage(true, m, notify.fromnickname, notify.fromavatar, true, true, false, notify.isVip);
                    } else {
                        pedding.put(roomhashkey, m);
                    }
                }
                break;
            // A cancel records action 1 and becomes the room's output. If a call is waiting for
            // the room, that call is acked and removed from pedding, and the cancel is processed
            // in its place.
            case 1:
                actionByCreated.put(created, 1);
                output.put(roomhashkey, m);
                RtcChatMessage pending = pedding.remove(roomhashkey);
                if (pending != null) {
                    ServiceLocator.getMessageService().ackMessage(pending.getFromuid(), pending.getMsgtime(), pending.getSrvtime(), false, true);
                    output.remove(roomhashkey);
                    ServiceLocator.getMessageService().processMessage(true, m, notify.fromnickname, notify.fromavatar, true, true, false, notify.isVip);
                }
                break;
            default:
                break;
            }

        }

        // clean overtimed pedding rooms, keeping the newest one that has not timed out
        RtcChatMessage tracedPedding = null;
        // A waiting action 0 that is 120000 ms or more older than server time is recorded only.
        // For example, msgtime three minutes back gives 180000, so it is recorded. A younger one
        // is also recorded when it is seen after a newer one has already been kept, and a kept one
        // is recorded when a newer one replaces it.
        long timenow = SessionManager.getInstance().getServerTime();
        for (RtcChatMessage left : pedding.values()) {
            long deltams = (timenow - left.getMsgtime());
            if (deltams < 120000L && (tracedPedding == null || tracedPedding.getMsgtime() < left.getMsgtime())) {
                if (tracedPedding != null) {
                    output.remove("" + (tracedPedding.getMsgtype() == ChatMessageModel.kChatMsgType_RTC ? tracedPedding.getRoomId() : "0"));
                    ServiceLocator.getMessageService().processMessage(true, tracedPedding, tracedPedding.fromnickname,
                            tracedPedding.fromavatar, true, false, false, tracedPedding.isVip);
                }
                tracedPedding = left;
            } else {
                String roomid = "0";
                if (left.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
                    roomid = left.getRoomId();
                }
                output.remove("" + roomid);
                ServiceLocator.getMessageService().processMessage(true, left, left.fromnickname, left.fromavatar, true, false, false, left.isVip);
            }
        }
        // What remains in output is, per room, a cancel or hangup that found no waiting call in
        // this snapshot. handleRtcMessage delivers it to the listeners when its created time fits
        // the held call.
        for (RtcChatMessage toHandle : output.values()) {
            if (toHandle.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
                handleRtcMessage(toHandle, toHandle.fromnickname, toHandle.fromavatar, toHandle.isVip);
            }
        }
        // The single young waiting call goes through handleRtcMessage last, after the unpaired
        // cancels and hangups, and its action 0 path may open the incoming call screen.
        if (tracedPedding != null && tracedPedding.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
            handleRtcMessage(tracedPedding, tracedPedding.fromnickname, tracedPedding.fromavatar, tracedPedding.isVip);

        }

        // Only the snapshot entries are removed, matched by key and value, so notifies that
        // handleOfflineNotify added during this flush are kept; clearing the map would lose them.
        synchronized (offlineNotifies) {
            offlineNotifies.entrySet().removeAll(taken.entrySet());
        }
        pedding.clear();
        output.clear();
    }

    /**
     * Returns every non-loopback IPv4 address of every interface, each followed by ";", so two
     * addresses give "first;second;" and none gives an empty string. A SocketException is logged,
     * and whatever was collected before it is returned.
     */
    public static String getLocalIpAddresses() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Enumeration<NetworkInterface> enIntf = NetworkInterface.getNetworkInterfaces(); enIntf.hasMoreElements();) {
                NetworkInterface networkInterface = enIntf.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped because their text form fails
                    // InetAddressUtils.isIPv4Address.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        builder.append(inetAddress.getHostAddress()).append(";");
                    }
                }
            }
        } catch (SocketException ex) {
            AZusLog.e("voipdev", "获取本地ip地址失败");
            ex.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Does nothing while a call intent is pending. Setting inCallScreen before the screen starts
     * sends later incoming messages down the in-call branches, and clearing callPending lets
     * updateCallDuration clear the unread count once for this new call.
     */
    private static void startActivityIfIdle(Context context, Intent intent) {
        if (com.braranor.cocovoice.utils.VoipManager.getInstance().hasPendingCallIntent()) {
            return;
        }
        inCallScreen = true;
        callPending = false;
        context.startActivity(intent);
    }

    /**
     * Opens the incoming call screen for an action 0 message. handleRtcMessage calls it with the
     * application context, and FLAG_ACTIVITY_NEW_TASK is added because Android requires that flag
     * when an activity is started from a non-Activity context. A pending call intent makes it
     * return before any state changes.
     */
    public static void startIncomingCall(Context context, RtcChatMessage m) {
        AZusLog.d("VoipManager", "startVoip ....");
        if (com.braranor.cocovoice.utils.VoipManager.getInstance().hasPendingCallIntent()) {
            return;
        }

        // Closes any walkie-talk room before the screen opens, as startCallChecked does for
        // outgoing calls.
        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            BibiTalkManager.autoCloseRoom(
                    BibiTalkManager.getInstance().getRoomById(CallStateManager.getInstance().getWalkieTalkState()), true);
        }
        AZusLog.d("VoipManager", "startVoip ....+++");
        // inCallScreen is set before the activity starts, so RTC messages that arrive while the
        // screen opens already see a call in progress.
        callPending = false;
        setInCall(true);
        Intent intent;
        if (m.getRtcType() == 0) {
            intent = new Intent(context, AudioActivity.class);
        } else {
            intent = new Intent(context, VideoActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uId", m.getFromuid());
        // getRtcConfig() is dereferenced here, so an incoming call message needs its RTC config
        // set; the config blob reaches the screen as JSON.
        intent.putExtra("serverBlobs", JSONUtils.toJson(m.getRtcConfig().toRtcBlob()));
        intent.putExtra("chatRoomId", m.getRoomId());
        intent.putExtra("income", true);
        intent.putExtra("voipType", m.getRtcType());
        intent.putExtra("type", 1);
        intent.putExtra("created", m.getCreated());
        intent.putExtra("caller", m.isCaller());
        intent.putExtra("broadbandnet", m.broadbandnet);
        intent.putExtra("venderKey", m.getVendorkey());
        intent.putExtra("signKey", m.getSignkey());
        intent.putExtra("time", System.currentTimeMillis());
        intent.putExtra("realm", m.getRealm());

        intent.putExtra("generalVoipEncrypt", m.isGeneralVoipEncrypt());

        intent.putExtra("key_voipconfig", m.getVideoConfig());
        intent.putExtra("key_voicecodetype", m.getVoicecodetype());
        // The offer is passed only when isUserRtcOffer is true; otherwise the extra is null.
        intent.putExtra("key_rtcoffer", m.isUserRtcOffer() ? m.getRtcOffer() : null);

        intent.putExtra("key_relayrandkey", m.getRelayrandkey());

        intent.putExtra("key_aeskey", m.getAeskey());
        intent.putExtra("key_enableertpcrypt", m.isEnableRtpCrypt());
        intent.putExtra("key_disablep2p", m.isDisableP2P());
        intent.putExtra("key_encrypttype", m.getEncryptType());
        intent.putExtra("udpEncrypt2", m.isUdpEncrypt2());
        intent.putExtra("relaytype", m.getRelaytype());
        intent.putExtra("onlyp2p", m.isOnlyP2p());
        intent.putExtra("adjustpacket", m.isAdjustpacket());
        intent.putExtra("packetsize", m.getPacketsize());
        intent.putExtra("voipPingDelay", m.getVoipPingDelay());
        intent.putExtra("voipMaxPingDelay", m.getVoipMaxPingDelay());
        intent.putExtra("opusPacketSizeMs", m.getOpusPacketSizeMs());
        // currentRoomId records the incoming room. addListener skips the singleton if it is
        // already registered, so repeated incoming calls do not duplicate its callbacks.
        currentRoomId = m.getRoomId();
        addListener(com.braranor.cocovoice.utils.VoipManager.getInstance());
        isVoipActive = false;
        AppUtils.prepareForIncomingCall();
        context.startActivity(intent);
    }

    /**
     * Adds the listener unless an equal one is already present, so each listener gets each
     * callback once.
     */
    public static void addListener(VoipListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * @名称: isPhoneInCall
     * @描述: 判断当前手机是否在通话中，不包括VOIP
     * @param context
     * @return
     */
    public static boolean isPhoneInCall(Context context) {
        // Any state other than CALL_STATE_IDLE, that is ringing or off-hook, counts as a phone
        // call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        int state = tm.getCallState();
        return state != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * 呼叫服务器，申请一个房间，然后执行呼叫
     */

    public static void requestVoipRoom(int rtcType, long uid, long toUid) {

        // The request carries both uids, the call type, device data, and the current server time
        // as msgid.
        GetVoipChatRoomRequest.Builder builder = new GetVoipChatRoomRequest.Builder();
        builder.to_uid(toUid);
        builder.uid(uid);
        builder.rtc_type(rtcType);
        builder.imsi(AppUtils.getImsi());
        String nettype = AppUtils.getNetworkType(BabaApplication.getAppContext());
        // broadbandnet is true for any network type except "UNKNOWN" and types starting with "2G";
        // for example, "WIFI" gives true.
        if (!"UNKNOWN".equals(nettype) && !nettype.startsWith("2G")) {
            builder.broadbandnet = true;
        } else {
            builder.broadbandnet = false;
        }
        builder.machinemodel = android.os.Build.MODEL;
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.cpucorenum = AppUtils.getCpuCoreCount();
        builder.msgid = SessionManager.getInstance().getServerTime();

        // The config flag chooses the HTTP variant, whose last argument is true for every type
        // except video (1), over the socket call. Both report through a VoipCallCallback built
        // from the same type and uids.
        if (SomaConfigManager.getInstance().isFlagEnabled()) {
            SocketRpcClient.callHttpVoipMethod("msgproxy.getVoipCall", builder.build().toByteArray(), new VoipCallCallback(rtcType, uid,
                    toUid), rtcType != 1);
        } else {
            SocketRpcClient.callMethod("msgproxy.getVoipCall", builder.build().toByteArray(), 10,
                    new VoipCallCallback(rtcType, uid, toUid), true, true);
        }

    }

    /**
     * Removing an absent listener changes nothing; the remaining size is logged afterwards.
     */
    public static void removeListener(VoipListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);

            AZusLog.d("VoipManager", " size " + listeners.size());
        }
    }

    /**
     * Shows the network error for the given reason through the singleton, then calls onBusy on
     * each listener.
     */
    public static void notifyCallConnected(int reason) {
        com.braranor.cocovoice.utils.VoipManager.getInstance().showNetworkError(reason);
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onBusy();
            }
        }
    }

    /**
     * Passes the uid and state to onPeerAction of each listener, in registration order.
     */
    public static void notifyPeerState(long uid, int state) {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onPeerAction(uid, state);
            }
        }
    }

    /**
     * handleRtcMessage calls this for action 7 with action 2 and the sender uid.
     */
    public static void notifyCallAction(int action, long uid) {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onCallAction(action, uid);
            }
        }
    }

    public static void onRoomResponse(final GetVoipChatRoomResponse response, long uid) {
        // The callee's call item goes out first, as in the Agora path, so a cancel follows it.
        com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr.getP2PChatMessageService().sendVoipDialMessage(response.receiver, uid);
        // With no listener registered, a cancel record (length -1) is written with the ICE servers
        // copied from the response; any listeners get the response through onVoipRoom.
        synchronized (listeners) {
            if (listeners.size() == 0) {
                List<IceServerBolb> list = new ArrayList<IceServerBolb>();
                // A null ice_server list leaves an empty server list in the record.
                List<IceServerPB> iceServerList = response.ice_server;
                if (iceServerList != null) {
                    for (IceServerPB iceServerPB : iceServerList) {
                        IceServerBolb iceServerBolb = new IceServerBolb();
                        iceServerBolb.uri = iceServerPB.uri;
                        iceServerBolb.username = iceServerPB.username;
                        iceServerBolb.password = iceServerPB.password;
                        list.add(iceServerBolb);
                    }
                }

                saveCallRecordFull(true, uid, EVoipActionType.EVoipActionType_Cancel.getValue(), -1, 0, "" + response.room_id, list, "",
                        response.created, response.caller, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());

            }
            for (VoipListener listener : listeners) {
                listener.onVoipRoom(response);
            }
        }
    }

    /**
     * Room keys are pushed early only when a call is held (non-zero created time), rtcFlag is
     * false and the peer uid is larger than the local uid; the action 0 path of handleRtcMessage
     * uses the opposite uid comparison. notifyRoomKeys posts again, so the listeners run two
     * main-thread hops later.
     */
    public static void onAgoraRoomResponse(final GetAgoraVoipChatRoomResponse response, long uid) {
        if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != 0 && rtcFlag == false
                && com.braranor.cocovoice.utils.VoipManager.getInstance().peerId > AppUtils.getCurrentUid()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyRoomKeys(response.room_id, response.created, response.caller, response.vendorkey, response.signkey, response.aeskey);
                }
            });
        }
        // The receiver is updated before the listeners hear of the room; with no listener, a
        // cancel record is written with isrtc false and no ICE servers.
        ServiceLocator.getMessageService().updateReceiver(response.receiver, uid);

        synchronized (listeners) {

            if (listeners.size() == 0) {

                saveCallRecordFull(false, uid, EVoipActionType.EVoipActionType_Cancel.getValue(), -1, 0, "" + response.room_id, null, "",
                        response.created, response.caller, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());

            }

            for (VoipListener listener : listeners) {
                listener.onAgoraRoom(response);
            }
        }
    }

    public static void notifyRoomCancel(String room, long uid, boolean normalhangup) {
        synchronized (listeners) {
            // a copy: the call's listener leaves the list when its room is cancelled
            for (VoipListener listener : new ArrayList<VoipListener>(listeners)) {
                listener.onRoomCancel(room, uid, normalhangup);
            }
        }
    }

    /**
     * Passes normalhangup through; handleRtcMessage passes true for a repeated call from the
     * current peer and false for action 2.
     */
    public static void notifyRoomEnd(String room, long uid, boolean normalhangup) {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onRoomEnd(room, uid, normalhangup);
            }
        }
    }

    /**
     * Posts to the main thread even when called from it, so callbacks never run inside the
     * caller's stack; the parameters are captured as effectively final values.
     */
    public static void notifyRoomKeys(String roomId, long created, boolean caller, String vendorkey, String signkey, String aeskey) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (VoipListener listener : listeners) {
                        listener.onRoomKeys(roomId, created, caller, vendorkey, signkey, aeskey);
                    }
                }
            }
        });

    }

    /**
     * Called for action 5 of the held call.
     */
    public static void notifyCallBusy() {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onPeerBusy();
            }
        }
    }

    /**
     * Called for action 3 of the held call.
     */
    public static void notifyCallHangup() {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onCallEnded();
            }
        }
    }

    /**
     * handleRtcMessage calls this for action 9 with the message's RTC text, not its room id.
     */
    public static void notifyRoomSwitch(String newroomId) {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onRoomSwitch(newroomId);
            }
        }
    }

    /**
     * Both callers in handleRtcMessage pass the created time as the uid argument and false for
     * video.
     */
    public static void notifyCallSwitch(String newroomId, long uid, boolean video, boolean income) {
        synchronized (listeners) {
            for (VoipListener listener : listeners) {
                listener.onCallSwitch(newroomId, uid, video, income);
            }
        }
    }

    /**
     * Unlike the other save methods, this one stores the saved result in pendingMessage, so
     * updateCallDuration later updates this record.
     */
    public static void saveCallRecord(long uid, int action, int length, int rtcType, String roomId, List<IceServerBolb> servers) {
        RtcChatMessage chatMessage = new RtcChatMessage();
        chatMessage.setRtcType(rtcType);
        chatMessage.setRoomId(roomId);
        chatMessage.setActiontype(action);
        chatMessage.setDuration(length);
        chatMessage.setRtcMsg("");
        chatMessage.setIceServes(servers);
        pendingMessage = ChatMessageSender.saveRtcMessage(chatMessage, uid);
    }

    /**
     * Used for calls refused on arrival, each with length -1: action 7 on unsupported devices, 5
     * for busy, 3 for an expired app.
     */
    public static void saveCallRecordWithCreated(boolean isrtc, long uid, int action, int length, int rtcType, String roomId,
            List<IceServerBolb> servers, String rtcmsg, long created) {
        RtcChatMessage chatMessage = new RtcChatMessage();
        chatMessage.setIsRtc(isrtc);
        chatMessage.setRtcType(rtcType);
        chatMessage.setRoomId(roomId);
        chatMessage.setActiontype(action);
        chatMessage.setDuration(length);
        chatMessage.setRtcMsg(rtcmsg);
        chatMessage.setIceServes(servers);
        chatMessage.setCreated(created);
        ChatMessageSender.updateRtcMessage(chatMessage, uid);
    }

    /**
     * Fills normalhangup with true and packet loss with 0, then delegates.
     */
    public static void saveCallRecordFull(boolean isrtc, long uid, int action, int length, int rtcType, String roomId, List<IceServerBolb> servers,
            String rtcmsg, long created, boolean caller, long connectedTime, long begin_time, long close_time) {
        saveCallRecordDetailed(isrtc, uid, action, length, rtcType, roomId, servers, rtcmsg, created, caller, connectedTime, begin_time,
                close_time, true, 0);
    }

    /**
     * Builds the fullest record and stores it through ChatMessageSender.updateRtcMessage; the
     * shorter variants set a subset of these fields.
     */
    public static void saveCallRecordDetailed(boolean isrtc, long uid, int action, int length, int rtcType, String roomId, List<IceServerBolb> servers,
            String rtcmsg, long created, boolean caller, long connectedTime, long begin_time, long close_time, boolean normalhangup, float packetLossRate) {
        RtcChatMessage chatMessage = new RtcChatMessage();
        chatMessage.setIsRtc(isrtc);
        chatMessage.setRtcType(rtcType);
        chatMessage.setRoomId(roomId);
        chatMessage.setActiontype(action);
        chatMessage.setDuration(length);
        chatMessage.setRtcMsg(rtcmsg);
        chatMessage.setIceServes(servers);
        chatMessage.setCreated(created);
        chatMessage.setCaller(caller);
        chatMessage.setConnected_time(connectedTime);
        chatMessage.setBegin_time(begin_time);
        chatMessage.setClosed_time(close_time);
        chatMessage.setNormalhangup(normalhangup);
        chatMessage.setPacketLossRate(packetLossRate);
        ChatMessageSender.updateRtcMessage(chatMessage, uid);
    }

    /**
     * Builds the same kind of record with msgtime set to the current server time, but does not
     * store it.
     */
    public static RtcChatMessage buildCallMessage(boolean isrtc, long uid, int action, int length, int rtcType, String roomId, List<IceServerBolb> servers,
                                                  String rtcmsg, long created, boolean caller, long connectedTime, long begin_time, long close_time) {
        RtcChatMessage chatMessage = new RtcChatMessage();
        chatMessage.setIsRtc(isrtc);
        chatMessage.setRtcType(rtcType);
        chatMessage.setRoomId(roomId);
        chatMessage.setActiontype(action);
        chatMessage.setDuration(length);
        chatMessage.setRtcMsg(rtcmsg);
        chatMessage.setIceServes(servers);
        chatMessage.setCreated(created);
        chatMessage.setMsgtime(SessionManager
                .getInstance().getServerTime());
        chatMessage.setCaller(caller);
        chatMessage.setConnected_time(connectedTime);
        chatMessage.setBegin_time(begin_time);
        chatMessage.setClosed_time(close_time);
        return chatMessage;
    }

    /**
     * Stores a ready message without changing any field.
     */
    public static void saveRtcMessage(RtcChatMessage message, long uid) {
        ChatMessageSender.updateRtcMessage(message, uid);
    }

    /**
     * Devices below API 14 are refused without caching. Otherwise the first successful call reads
     * the first two lines of /proc/cpuinfo: tokens from the third onward of line one form the
     * architecture string, and the third token of line two is only logged. A first line "Processor
     * : ARMv7 Processor rev 0" gives "ARMv7 Processor rev 0 ", which is allowed. A string
     * containing "ARMv6" or "x86" turns RTC off for the life of the process.
     */
    public static boolean isRtcSupported(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        if (cpuChecked) {
            return cpuSupportsRtc;
        }

        String[] cs = new String[] { "", "" };

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);

            String firstRead = br.readLine();
            String[] results = firstRead.split("\\s+");
            for (int i = 2; i < results.length; i++) {
                cs[0] += results[i] + " ";
            }

            firstRead = br.readLine();
            results = firstRead.split("\\s+");
            cs[1] += results[2];

            br.close();

            String arch = cs[0];
            if (arch.equalsIgnoreCase("ARMv6") || arch.startsWith("ARMv6") || arch.contains("ARMv6") || arch.contains("x86")) {
                cpuSupportsRtc = false;
            }
            cpuChecked = true;
        } catch (IOException ex) {
        }
        AZusLog.i("VoipManager", "cpuinfo:" + cs[0] + " " + cs[1]);

        return cpuSupportsRtc;
    }

    /**
     * Entry point for pushed RTC notifies. Parse failures are dropped without an ack; non-RTC and
     * already stored messages are acked and dropped. Calls, cancels and hangups (0, 1, 4) go
     * straight to handleRtcMessage when they come from the current peer while a call screen is
     * open; otherwise they are buffered for the delayed flush, and every other action is handled
     * at once. When scheduled is true, no flush is posted here.
     */
    public static void handleOfflineNotify(P2PMessageNotify p2pMessageNotify, boolean scheduled, boolean offline) {

        registerOfflineReceiver();
        ChatMessageModel messageModel = null;
        try {
            messageModel = ChatMessageUtil.parseP2PNotify(p2pMessageNotify);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        if (messageModel instanceof RtcChatMessage == false) {
            ServiceLocator.getMessageService().ackMessage(messageModel.getFromuid(), messageModel.getMsgtime(), messageModel.getSrvtime(), false, true);
            return;
        }

        if (ChatMessageUtil.isStored(messageModel)) {
            ServiceLocator.getMessageService().ackMessage(messageModel.getFromuid(), messageModel.getMsgtime(), messageModel.getSrvtime(), false, true);
            return;
        }

        RtcChatMessage rtcModel = (RtcChatMessage) messageModel;

        int ponentialAction = rtcModel.getActiontype();

        // Action 9 is the only action not saved to the p2p message cache before handling.
        if (ponentialAction != 9) {
            DaoManager.getInstance().getP2pMessageCache().update(messageModel);
        }

        if (ponentialAction == 4) {
            AZusLog.e("voiplog", "收到挂断消息 roomId = " + rtcModel.getRoomId() + " created = " + rtcModel.getCreated() + " toid = "
                    + rtcModel.getFromuid());
        }
        if (ponentialAction == 1) {
            AZusLog.e("voiplog", "收到取消消息 roomId = " + rtcModel.getRoomId() + " created = " + rtcModel.getCreated() + " toid = "
                    + rtcModel.getFromuid());
        }

        if (ponentialAction == 1 || ponentialAction == 4 || ponentialAction == 0) {
            // With no call screen open, the calling thread sleeps 200 ms before the check below,
            // so a screen opened in that window is seen and the message goes straight to it.
            if (inCallScreen == false) {
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    AZusLog.d("VoipManager", ex.toString());
                }
            }

            if (inCallScreen == true && com.braranor.cocovoice.utils.VoipManager.getInstance().peerId == messageModel.getFromuid()) {
                handleRtcMessage(messageModel, p2pMessageNotify.fromnickname, p2pMessageNotify.fromavatar, p2pMessageNotify.isVip);
                return;
            }

            synchronized (offlineNotifies) {
                // Keyed by sender and msgid, so a resent notify replaces the buffered one instead
                // of adding a second.
                String key = p2pMessageNotify.fromuid + "_" + p2pMessageNotify.msgid;
                offlineNotifies.put(key, p2pMessageNotify);
            }

            if (!scheduled) {
                scheduleOfflineFlush();
            }

        } else {
            // Actions other than 0, 1 and 4 skip buffering; this includes action 9, which was not
            // saved to the cache above.
            handleRtcMessage(messageModel, p2pMessageNotify.fromnickname, p2pMessageNotify.fromavatar, p2pMessageNotify.isVip);
        }
    }

    /**
     * No listeners counts as ended. Otherwise only the first registered listener is asked.
     */
    private static boolean isListenerCallEnded() {
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return true;
            }

            for (VoipListener listener : listeners) {
                return listener.isCallEnded();
            }
        }
        return true;
    }

    /**
     * Every message is acked first; the last ack flag is false only for action 9. Most non-zero
     * actions act only when their created time fits the call held by
     * com.braranor.cocovoice.utils.VoipManager. Listener notifications are posted to the main
     * thread.
     */
    public static void handleRtcMessage(ChatMessageModel messageModel, String nickname, String photoUrl, Boolean isVip) {
        final RtcChatMessage voipMessage = (RtcChatMessage) messageModel;
        final ChatMessageModel chatMessage = messageModel;
        ServiceLocator.getMessageService().ackMessage(chatMessage.getFromuid(), chatMessage.getMsgtime(), chatMessage.getSrvtime(), false,
                !(voipMessage.getActiontype() == 9));

        // video calls need API level above 14
        if (!isRtcSupported(BabaApplication.getAppContext())
                || (false == isAndroidAbove14() && voipMessage.getRtcType() == 1)) {
            if (voipMessage.getActiontype() == 0) {
                String created = String.valueOf(voipMessage.getCreated());
                if (actionByCreated.get(created) != null) {
                    return;
                }
                actionByCreated.put(created, 0);
                saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 7, -1, voipMessage.getRtcType(),
                        voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(), voipMessage.getCreated());
            }
            return;
        }
        AZusLog.d("VoipManager", "voipMessage.getActiontype():" + voipMessage.getActiontype() + " " + voipMessage.getCreated() + " "
                + voipMessage.fromuid);

        switch (voipMessage.getActiontype()) {
        case 0: {

            // The first action 0 for a created time claims it in actionByCreated. Repeats, replays
            // from drainEarlyMessages, and calls whose created time already carries a flushed
            // cancel or hangup all stop here.
            String created = String.valueOf(voipMessage.getCreated());
            if (actionByCreated.get(created) != null) {
                break;
            }
            actionByCreated.put(created, 0);

            // If a native phone call is in progress, the system-call tone plays and the call is
            // recorded as busy (action 5).
            if (isPhoneInCall(BabaApplication.getAppContext())) {
                playSystemCallTone(BabaApplication.getAppContext());
                saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                        voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(),
                        voipMessage.getCreated());
                ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, true, true, false, isVip);
                break;
            }

            // A call more than 120000 ms older than server time is stored without ringing. For
            // example, server time 1000000 and msgtime 850000 give 150000, which is over the
            // limit.
            if ((SessionManager
                    .getInstance().getServerTime() - chatMessage.getMsgtime()) > 120000L) {
                ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, true, true, false, isVip);
                break;
            }

            // Blocks the calling thread for 2500 ms when a call screen is open and isListenerCallEnded
            // is true, before the busy checks below read the state again.
            if (inCallScreen && isListenerCallEnded()) {
                try {
                    // 呼叫是否准备好
                    Thread.sleep(2500);
                } catch (Exception ex) {
                }
            }

            AZusLog.d("VoipManager", "startVoip -------------" + inCallScreen + " " + isVoipActive + " type = " + voipMessage.getRtcType()
                    + " type2=" + com.braranor.cocovoice.utils.VoipManager.getInstance().callType);

            // An expired app records action 3 instead of ringing.
            if (AppUpdateManager.getInstance().isExpired()) {
                saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 3, -1,
                        voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(),
                        voipMessage.getCreated());
                ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, true, true, false, isVip);
                break;
            }

            // An active group call records the incoming call as busy (5).
            if (CallStateManager.getInstance().isGroupCallActive()) {
                saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                        voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(),
                        voipMessage.getCreated());
                ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, true, true, false, isVip);
                break;
            }

            // With a call screen open: if the sender is the current peer and its created time is a
            // different non-zero one, action 5 is recorded (or, for a non-RTC call, the room keys
            // may be updated). Otherwise the same peer gets an optional type switch and then a room
            // end. A different peer always gets action 5 recorded.
            if (inCallScreen) {
                if (com.braranor.cocovoice.utils.VoipManager.getInstance().peerId == voipMessage.getFromuid()) {
                    if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != 0
                            && com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {

                        AZusLog.e("VoipManager", "voip busy busy");
                        // Instead of a busy record, the room keys go to the listeners when rtcFlag
                        // is false, the held call is not connected and the peer uid is below the
                        // local uid. The room-response handler after onRoomResponse uses the
                        // opposite comparison.
                        if (!rtcFlag && !com.braranor.cocovoice.utils.VoipManager.getInstance().connected
                                && com.braranor.cocovoice.utils.VoipManager.getInstance().peerId < AppUtils.getCurrentUid()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyRoomKeys(voipMessage.getRoomId(), voipMessage.getCreated(), voipMessage.isCaller(),
                                            voipMessage.getVendorkey(), voipMessage.getSignkey(), voipMessage.getAeskey());
                                }
                            });
                            break;
                        }
                        saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                                voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(),
                                voipMessage.getCreated());
                        break;
                    }
                    // When the call type differs from the held one, the switch is posted before
                    // the room end, and the main thread runs them in that order.
                    if (voipMessage.getRtcType() != com.braranor.cocovoice.utils.VoipManager.getInstance().callType) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AZusLog.e("switch", "switch");
                                notifyCallSwitch(voipMessage.getRoomId(), voipMessage.getCreated(), false, (com.braranor.cocovoice.utils.VoipManager
                                        .getInstance().callType != 1));

                            }
                        });
                    }
                    // A call from the same peer with the same or an unset created time ends the
                    // room with normalhangup true, and no busy record is written.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyRoomEnd(voipMessage.getRoomId(), voipMessage.getCreated(), true);
                        }
                    });

                    break;
                } else {
                    AZusLog.e("VoipManager", "voip busy busy");

                    saveCallRecordWithCreated(voipMessage.isRtc(), voipMessage.getFromuid(), 5, -1,
                            voipMessage.getRtcType(), voipMessage.getRoomId(), voipMessage.getIceServes(), voipMessage.getRtcMsg(),
                            voipMessage.getCreated());
                    ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, true, true, false, isVip);
                }
                break;
            }
            // 暂存
            pendingMessage = chatMessage;
            // The stash lets updateCallDuration update this call's record later, and clearing
            // messageHandled arms the 200 ms fallback below.
            messageHandled = false;

            // rtcFlag is taken from this message on the main thread right before the screen
            // starts, so later messages of this call read it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rtcFlag = voipMessage.isRtc();
                    startIncomingCall(BabaApplication.getAppContext(), voipMessage);
                }
            });
            // If updateCallDuration has not processed the stashed message within 200 ms, it is
            // processed here with the first flag false; either way, messageHandled ends true.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!messageHandled) {
                        ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, false, true, false, isVip);
                    }
                    messageHandled = true;
                }
            }, 200);
        }
            break;
        // A cancel is ignored only when a call is held with a different created time; with no held
        // call (created time 0) it still reaches the listeners. The room and created time are
        // remembered first, so isRoomCreatedMatch can confirm them during the callback.
        case 1:
            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != 0
                    && com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rememberRoomCreated(voipMessage.getRoomId(), voipMessage.getCreated());
                    notifyRoomCancel(voipMessage.getRoomId(), voipMessage.getCreated(), true);
                }
            });

            break;
        // Same rule as a cancel, but the normalhangup flag comes from the message.
        case 4:

            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != 0
                    && com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rememberRoomCreated(voipMessage.getRoomId(), voipMessage.getCreated());
                    notifyRoomCancel(voipMessage.getRoomId(), voipMessage.getCreated(), voipMessage.isNormalhangup());
                }
            });
            break;
        // Actions 3, 2, 5 and 7 need an exact created-time match, so with no held call (0) only a
        // message with created time 0 passes; cancels and hangups let 0 through.
        case 3:
            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallHangup();
                }
            });

            break;
        case 2:
            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyRoomEnd(voipMessage.getRoomId(), voipMessage.getCreated(), false);
                }
            });

            break;
        case 5:
            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallBusy();
                }
            });
            break;
        // Action 6 is acked above and otherwise ignored.
        case 6:
            break;
        case 7:
            if (com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime != voipMessage.getCreated()) {
                break;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallAction(2, chatMessage.getFromuid());
                }
            });

            break;

        // Action 8 is processed with the first flag false and notifies no listener.
        case 8:
            ServiceLocator.getMessageService().processMessage(true, chatMessage, nickname, photoUrl, false, true, false, isVip);

            break;

        case 9:

        /**
         * 更换房间
         */
        if (!voipMessage.getRoomId().equals("0")
                && !voipMessage.getRoomId().equals(com.braranor.cocovoice.utils.VoipManager.getInstance().roomId) || 0 != voipMessage.getCreated()
                && voipMessage.getCreated() != com.braranor.cocovoice.utils.VoipManager.getInstance().createdTime) {

            // && binds tighter than ||. The message is queued when its room id is not "0" and
            // differs from the held room, or when its created time is non-zero and differs from
            // the held one. drainEarlyMessages replays it once the room is known.
            queueEarlyMessage(nickname, photoUrl, voipMessage, isVip);

            break;
        }
        // A repeat with the same sender and message time is dropped after the ack, before it
        // reaches the singleton.
        if (isMessageHandled(voipMessage)) {
            AZusLog.d("VideoActivity", "rtc contain " + " " + voipMessage.getDisplaytime() + " " + voipMessage.getMsgtime() + " "
                    + voipMessage.getSessionid() + " " + voipMessage.getRoomId() + " " + voipMessage.getFromuid());
            break;
        }
        markMessageHandled(voipMessage);

        // The singleton stores the message first; then the listeners get its RTC text on the main
        // thread.
        com.braranor.cocovoice.utils.VoipManager.getInstance().addRtcMessage(voipMessage);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AZusLog.d("VideoActivity", "rtc " + " " + voipMessage.getDisplaytime() + " " + voipMessage.getMsgtime() + " "
                        + voipMessage.getSessionid() + " " + voipMessage.getRoomId() + " " + voipMessage.getFromuid());
                notifyRoomSwitch(voipMessage.getRtcMsg());
            }
        });

        break;
        default: {
            // Any other action is ignored unless it equals the switch-to-voice value, which posts
            // a switch with both flags false.
            if (voipMessage.getActiontype() == EVoipActionType.EVoipActionType_SwitchToVoice.getValue()) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallSwitch(voipMessage.getRoomId(), voipMessage.getCreated(), false, false);

                    }
                });
            }
            break;
        }
        }
    }

    /**
     * True only strictly above ICE_CREAM_SANDWICH (API 14), so API 14 gives false here while
     * isRtcSupported accepts it: such a device can take audio calls but not video ones.
     */
    public static boolean isAndroidAbove14() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same key format as markMessageHandled, fromuid + "_" + msgtime; for example, uid 42
     * and msgtime 1000 give "42_1000".
     */
    private static boolean isMessageHandled(RtcChatMessage message) {
        long msgid = message.getMsgtime();
        long uid = message.getFromuid();

        synchronized (handledMessageKeys) {
            return handledMessageKeys.contains(uid + "_" + msgid);
        }
    }

    private static void markMessageHandled(RtcChatMessage message) {
        long msgid = message.getMsgtime();
        long uid = message.getFromuid();

        synchronized (handledMessageKeys) {
            handledMessageKeys.add(uid + "_" + msgid);
        }
    }

    /**
     * The only way this set shrinks; otherwise each entry lasts as long as the process.
     */
    public static void clearHandledMessages() {
        synchronized (handledMessageKeys) {
            handledMessageKeys.clear();
        }
    }

    /**
     * Called on the main thread for cancels and hangups, just before the listeners hear of them.
     */
    private static void rememberRoomCreated(String roomId, long created) {
        synchronized (roomCreatedTimes) {
            roomCreatedTimes.put("" + roomId, "" + created);
        }
    }

    public static void clearRoomCreated() {
        synchronized (roomCreatedTimes) {
            roomCreatedTimes.clear();
        }
    }

    public static void clearPeerCreated() {
        synchronized (peerCreatedTimes) {
            peerCreatedTimes.clear();
        }
    }

    public static void rememberPeerCreated(String roomId, long created) {
        synchronized (peerCreatedTimes) {
            peerCreatedTimes.put("" + roomId, "" + created);
        }
    }

    /**
     * True only when a created time was stored for the room and its string form equals created; an
     * unknown room gives false.
     */
    public static boolean isPeerCreatedMatch(String roomId, long created) {
        synchronized (peerCreatedTimes) {
            String timen = peerCreatedTimes.get("" + roomId);
            AZusLog.d("VoipManager", timen + " " + roomId + " " + created);
            if (timen != null && timen.equals("" + created)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Looks the room up without the "" + conversion used on write, which yields the same key for
     * any non-null id; a match needs the same string form of created.
     */
    public static boolean isRoomCreatedMatch(String roomId, long created) {
        synchronized (roomCreatedTimes) {
            String timen = roomCreatedTimes.get(roomId);
            AZusLog.d("VoipManager", timen + " " + roomId + " " + created);
            if (timen != null && timen.equals("" + created)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs only when the message DAO exists and a stashed call has a sender other than -1. The
     * first run processes the message if it is neither handled nor stored. Every run writes the
     * new duration to the DAO, deletes the session copy and saves the call log entry. The cast
     * assumes the stash is an RtcChatMessage.
     */
    public static void updateCallDuration(int duration) {
        if (DaoManager.getInstance().getP2pMessageDao() == null) {
            return;
        }
        if (pendingMessage != null && pendingMessage.getFromuid() != -1) {
            RtcChatMessage message = (RtcChatMessage) pendingMessage;

            if (!messageHandled && ChatMessageUtil.isStored(message) == false && messageHandled == false) {
                ServiceLocator.getMessageService().processMessage(true, message, null, null, true, true, false, null);
                messageHandled = true;
            }
            message.setDuration(duration);

            // startActivityIfIdle and startIncomingCall clear callPending, so each call lowers the
            // session's unread count and clears the call log's unread mark once.
            if (!callPending) {
                SessionHelper.decrementUnreadCount(message.getSessionid(), 0);
                CallLogHelper.clearUnread(message.getSessionid());
                callPending = true;
            }

            ChatMessageDao messageCache = DaoManager.getInstance().getP2pMessageDao();
            if (messageCache != null) {
                messageCache.save(message);
            }
            SessionMessageUtil.deleteMessage(message);
            CallLogHelper.saveP2pCallMessage(message);

        }
    }

    /**
     * One player serves the dial, error, invalid, hangup, system-call, busy and ring tones. Each
     * play method builds a source only when this field is null; otherwise it calls start on the
     * player already held, whatever sound it holds. To change tones, stopRingtone has to release
     * the current player first.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Kept apart from mediaPlayer, so stopRingtone does not touch it and the ringback stops on its
     * own timer.
     */
    private static MediaPlayer ringbackPlayer;
    /**
     * Set by pauseRingtone and cleared whenever a tone player is built.
     */
    private static boolean playerPaused;
    /**
     * Set by startActivityIfIdle and setInCall, cleared by resetInCall. handleOfflineNotify and
     * handleRtcMessage read it to decide whether a message belongs to an open call screen.
     */
    private static boolean inCallScreen;
    /**
     * Held until its OK button clears it; while it is set, showAlertDialog shows nothing new.
     */
    private static Dialog alertDialog = null;

    /**
     * Loops until stopped. prepareAsync returns at once, and the listener starts playback when
     * preparation finishes, but only while the field still holds a player, so a stopRingtone in
     * between keeps the tone silent.
     */
    public static void playDialTone(Context context) {
        try {
            if (mediaPlayer == null) {
                playState = 1;
                AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.dial);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                rawfd.close();
                // The device-model flag selects the ring stream; other devices use the voice-call
                // stream.
                int stype = isSamsungI9300 ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
                mediaPlayer.setAudioStreamType(stype);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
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

        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * Plays once and calls the given listener on completion, but only when it builds a new player;
     * a held player is restarted without the listener being attached.
     */
    public static void playErrorTone(Context context, OnCompletionListener listener) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.dial_invalid);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                rawfd.close();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }

        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * Uses the cached "invalid" sound file when its path is non-empty and the file exists;
     * otherwise the bundled raw resource plays. The completion listener is attached only to a
     * newly built player.
     */
    public static void playInvalidTone(Context context, OnCompletionListener listener) {
        try {

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                String cached = VoipConfigManager.getInstance().getCachedConfigPath("invalid");
                if (!TextUtils.isEmpty(cached) && new File(cached).exists()) {
                    mediaPlayer.setDataSource(cached);
                } else {
                    AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.invalid);
                    mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                    rawfd.close();
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }

        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * One-shot hangup tone, played on the ring stream for the flagged device model.
     */
    public static void playHangupTone(Context context) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.hangup);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                rawfd.close();

                int stype = isSamsungI9300 ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
                mediaPlayer.setAudioStreamType(stype);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * handleRtcMessage plays this when an incoming call arrives during a native phone call.
     */
    public static void playSystemCallTone(Context context) {
        try {
            if (mediaPlayer == null) {
                AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.systemcall);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                rawfd.close();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * stopRingtone runs first and nulls the field, so a fresh player is built here and the
     * listener is attached. The cached "unavailable" file is preferred over the bundled busy
     * sound.
     */
    public static void playBusyTone(Context context, OnCompletionListener listener) {
        try {
            stopRingtone();

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                String cached = VoipConfigManager.getInstance().getCachedConfigPath("unavailable");
                if (!TextUtils.isEmpty(cached) && new File(cached).exists()) {
                    mediaPlayer.setDataSource(cached);
                } else {
                    AssetFileDescriptor rawfd = context.getResources().openRawResourceFd(R.raw.busy);
                    mediaPlayer.setDataSource(rawfd.getFileDescriptor(), rawfd.getStartOffset(), rawfd.getLength());
                    rawfd.close();
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                mediaPlayer.setOnCompletionListener(listener);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }

        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }
    }

    /**
     * Plays the user's default ringtone in a loop, on the ring stream when useSpeaker is true and
     * on the voice-call stream otherwise.
     */
    public static void playRingtone(Context context, boolean useSpeaker) {
        try {
            if (mediaPlayer == null) {

                mediaPlayer = new MediaPlayer();
                Uri ringtoneUri = getRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

                mediaPlayer.setDataSource(context, ringtoneUri);
                mediaPlayer.setAudioStreamType(useSpeaker ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(true);
                playerPaused = false;
            } else {
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            AZusLog.d("VoipManager", ex.toString());
        }

    }

    /**
     * Pauses only a player that is playing. A paused player stays held, so resumeRingtone or any
     * play method restarts the same sound.
     */
    public static void pauseRingtone() {
        if (isRingtonePlaying()) {
            try {
                mediaPlayer.pause();
                playerPaused = true;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Starts whatever player is held; any error is swallowed.
     */
    public static void resumeRingtone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * False when no player is held, or while the held one is still preparing or is paused.
     */
    public static boolean isRingtonePlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * consider timebegin == 0 return zero
     * 
     * @param timebegin
     * @return
     */
    public static int elapsedSeconds(long timebegin) {
        int second = 0;
        if (timebegin != 0) {
            second = (int) Math.ceil((SessionManager
                    .getInstance().getServerTime() - timebegin) / 1000.0f);
        }

        return second;
    }

    /**
     * Under one hour gives "MM:SS", so 125 gives "02:05". From one hour on it gives "HH:MM:SS", so
     * 3725 gives "01:02:05". 100 hours (360000 s) or more gives "99:59:59", and zero or negative
     * input gives "00:00".
     */
    public static String formatDuration(int second) {
        if (second <= 0) {
            return "00:00";
        }

        String time = "";
        int t2 = (int) (second / 60);
        if (t2 < 60) {
            time = twoDigits(t2);
            time = time + ":";

            t2 = (int) (second % 60);
            time = time + twoDigits(t2);
        } else {
            int t3 = (int) (t2 / 60);
            if (t3 > 99) {
                time = "99:59:59";
                return time;
            }
            time = twoDigits(t3);
            time = time + ":";

            t3 = (int) (t2 % 60);
            time = time + twoDigits(t3);
            time = time + ":";

            // Seconds left after whole hours and minutes; for 3725 this is 3725 - 1*3600 - 2*60 =
            // 5.
            t3 = (int) (second - (t2 / 60) * 3600 - t3 * 60);
            time = time + twoDigits(t3);
        }

        return time;
    }

    /**
     * Pads 0 to 9 to two digits; 10 and above, and negative values, are returned as they are, so
     * -3 gives "-3".
     */
    public static String twoDigits(int var) {
        if (var >= 0 && var < 10) {
            return "0" + Integer.toString(var);
        }
        return "" + var;
    }

    /**
     * pause and stop can throw IllegalStateException in some player states. Release and nulling
     * run in finally regardless, and any vibration is cancelled afterwards.
     */
    public static void stopRingtone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (Exception e) {
                AZusLog.e("VoipManager", e);
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            VibrateHelper.cancelVibration();
        }
    }

    /**
     * Returns the user's default sound of the given type, which is null where none is set.
     */
    public static Uri getRingtoneUri(Context context, int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    /**
     * Returns 0 when RTC is unsupported or nothing is enabled, 1 for video and voice, 3 for video
     * only, and 2 for voice only. Video counts only above API 14, so a device at API 14 with both
     * enabled gives 2.
     */
    public static int getRtcMode() {
        if (isRtcSupported(BabaApplication.getAppContext()) == false) {
            return 0;
        }

        if (UserPrefs.isVideoCallEnabled() && isAndroidAbove14()) {
            if (UserPrefs.isVoiceCallEnabled()) {
                return 1;
            } else {
                return 3;
            }
        } else {
            if (UserPrefs.isVoiceCallEnabled()) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Same conditions as the video part of getRtcMode.
     */
    public static boolean isVideoCapable() {
        return isRtcSupported(BabaApplication.getAppContext()) && isAndroidAbove14() && UserPrefs.isVideoCallEnabled();
    }

    /**
     * Has no API-level check beyond the API 14 floor inside isRtcSupported.
     */
    public static boolean isAudioCapable() {
        return isRtcSupported(BabaApplication.getAppContext()) && UserPrefs.isVoiceCallEnabled();
    }

    public static boolean isSamsungI9300Model() {
        return android.os.Build.MODEL.equalsIgnoreCase("I9300");
    }

    public static void resetInCall() {
        inCallScreen = false;
        // the call flag that VoipUtil.startVoip set when it opened the call screen
        com.braranor.cocovoice.activity.chat.util.VoipUtil.resetParam();
    }

    public static boolean isInCall() {
        return inCallScreen;
    }

    /**
     * startIncomingCall uses this; startActivityIfIdle writes the field directly.
     */
    public static void setInCall(boolean inCall) {
        inCallScreen = inCall;
    }

    public static boolean getRtcFlag() {
        return rtcFlag;
    }

    public static void setRtcFlag(boolean rtcFlag) {
        VoipManager.rtcFlag = rtcFlag;
    }

    /**
     * Returns when the activity is gone. The dialog is built and shown only while none is held; it
     * cannot be dismissed by touching outside, and only its OK button clears the field.
     */
    public static void showAlertDialog(WeakReference<CocoBaseActivity> refAct) {
        if (refAct == null || refAct.get() == null) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = AlertDialogBuilder.from(refAct.get()).setTitle(R.string.profile_settings_alerttones_note)
                    .setMessage(R.string.baba_huawei_cameraaccess_tip)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog = null;
                        }
                    }).build();
            alertDialog.setCanceledOnTouchOutside(false);
            if (alertDialog.isShowing() == false) {
                alertDialog.show();
            }

        }
    }

    /**
     * domain has to be "host:port": the part after the first colon must parse as an int, or
     * NumberFormatException is thrown. A null priority uses the default 987654321, and the JSON
     * marks the candidate with id "audio" and label 0.
     */
    public static String buildAudioCandidate(String domain, Integer priority) {
        String[] split = domain.split(":");
        String ip = split[0];
        int port = Integer.parseInt(split[1]);
        int p = 987654321;
        if (priority != null) {
            p = priority;
        }
        AZusLog.d("VoipManager", "buildAudioCandidate priority:" + p);
        return String.format(Locale.ENGLISH,
                "{\"id\":\"audio\",\"type\":\"candidate\",\"candidate\":\"candidate:%d 1 udp %d %s %d typ host generation 0\",\"label\":0}",
                123456789, p, ip, port);

    }

    /**
     * Same as buildAudioCandidate, but with id "video" and label 1.
     */
    public static String buildVideoCandidate(String domain, Integer priority) {
        String[] split = domain.split(":");
        String ip = split[0];
        int port = Integer.parseInt(split[1]);
        int p = 987654321;
        if (priority != null) {
            p = priority;
        }
        AZusLog.d("VoipManager", "buildVideoCandidate priority:" + p);
        return String.format(Locale.ENGLISH,
                "{\"id\":\"video\",\"type\":\"candidate\",\"candidate\":\"candidate:%d 1 udp %d %s %d typ host generation 0\",\"label\":1}",
                123456789, p, ip, port);

    }

    /**
     * Builds an SDP offer with CRLF line endings: one audio section and, when video is true, a
     * video section, both using the given ICE password and SRTP inline key. A null enableNack
     * counts as false and adds NACK lines only to VP8; VP9 always carries them.
     */
    public static String buildSdpOffer(boolean video, String icepwd, String cryptoKey, int mobType, Boolean enableMider, Boolean enableNack,
            VideoCallParameter videoConfig) {

        if (enableNack == null) {
            enableNack = false;
        }

        // Defaults that videoConfig replaces only for video calls; startbitrate feeds
        // x-google-max-bitrate, and videostartbitrate feeds x-google-start-bitrate.
        int startbitrate = 280;
        int videostartbitrate = 30;
        if (video) {
            if (videoConfig != null) {
                if (videoConfig.maxBitrate != null) {
                    startbitrate = videoConfig.maxBitrate;
                }

                if (videoConfig.videoStartBitrate != null) {
                    videostartbitrate = videoConfig.videoStartBitrate;
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        sb.append("v=0\r\n");
        sb.append("o=- 404839469134457927 2 IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        sb.append("a=group:BUNDLE audio");
        if (video) {
            sb.append(" video");
        }
        sb.append("\r\n");
        sb.append("a=msid-semantic: WMS ARDAMS\r\n");

        // mobType orders the audio payloads: 0 puts 103 (ISAC) first, 1 puts 102 (ILBC) first, and
        // any other value puts 111 (Opus) first; the rtpmap lines below name each number.
        switch (mobType) {
        case 0: {
            sb.append("m=audio 9 RTP/SAVPF 103 111 9 102 0 8 106 105 13 127 126\r\n");
            break;
        }
        case 1: {
            sb.append("m=audio 9 RTP/SAVPF 102 111 103 9 0 8 106 105 13 127 126\r\n");
            break;
        }
        default: {
            sb.append("m=audio 9 RTP/SAVPF 111 103 9 102 0 8 106 105 13 127 126\r\n");
            break;
        }
        }

        sb.append("c=IN IP4 0.0.0.0\r\n");
        sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:Ml6SApMFJBHHzz+8\r\n");
        sb.append(String.format(Locale.ENGLISH, "a=ice-pwd:%s\r\n", icepwd));
        sb.append("a=mid:audio\r\n");
        sb.append("a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\r\n");
        sb.append("a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\r\n");
        sb.append("a=sendrecv\r\n");
        sb.append("a=rtcp-mux\r\n");
        sb.append(String.format(Locale.ENGLISH, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:%s\r\n", cryptoKey));
        sb.append("a=rtpmap:111 opus/48000/2\r\n");
        // mobType 0, 1 or 2 gets plain Opus parameters; any other value, negatives included, gets
        // mono, DTX, an 8000 Hz playback limit and a 12000 bit/s average limit.
        if (mobType >= 0 && mobType < 3) {
            sb.append("a=fmtp:111 minptime=10; useinbandfec=1\r\n");
        } else {
            sb.append("a=fmtp:111 minptime=10; useinbandfec=1; stereo=0; sprop-stereo=0; usedtx=1; maxplaybackrate=8000; maxaveragebitrate=12000\r\n");
        }

        sb.append("a=rtpmap:103 ISAC/16000\r\n");
        sb.append("a=rtpmap:9 G722/8000\r\n");
        sb.append("a=rtpmap:102 ILBC/8000\r\n");
        sb.append("a=rtpmap:0 PCMU/8000\r\n");
        sb.append("a=rtpmap:8 PCMA/8000\r\n");
        sb.append("a=rtpmap:106 CN/32000\r\n");
        sb.append("a=rtpmap:105 CN/16000\r\n");
        sb.append("a=rtpmap:13 CN/8000\r\n");
        sb.append("a=rtpmap:127 red/8000\r\n");
        sb.append("a=rtpmap:126 telephone-event/8000\r\n");
        sb.append("a=maxptime:60\r\n");
        sb.append("a=ssrc:4607051 cname:0MHp/0F0dRgAoVjP\r\n");
        sb.append("a=ssrc:4607051 msid:ARDAMS ARDAMSa0\r\n");
        sb.append("a=ssrc:4607051 mslabel:ARDAMS\r\n");
        sb.append("a=ssrc:4607051 label:ARDAMSa0\r\n");

        // The video section offers VP8, VP9, red, ulpfec and rtx; rtx (96) is bound to VP8 (100)
        // through apt, and both SSRCs are tied in one FID group.
        if (video) {
            sb.append("m=video 9 RTP/SAVPF 100 101 116 117 96\r\n");
            sb.append("c=IN IP4 0.0.0.0\r\n");
            sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            sb.append("a=ice-ufrag:Ml6SApMFJBHHzz+8\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=ice-pwd:%s\r\n", icepwd));
            sb.append("a=mid:video\r\n");
            sb.append("a=extmap:2 urn:ietf:params:rtp-hdrext:toffset\r\n");
            sb.append("a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time\r\n");
            sb.append("a=extmap:4 urn:3gpp:video-orientation\r\n");
            sb.append("a=sendrecv\r\n");
            sb.append("a=rtcp-mux\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:%s\r\n", cryptoKey));
            sb.append("a=rtpmap:100 VP8/90000\r\n");
            sb.append("a=rtcp-fb:100 ccm fir\r\n");
            if (enableNack) {
                sb.append("a=rtcp-fb:100 nack\r\n");
                sb.append("a=rtcp-fb:100 nack pli\r\n");
            }
            sb.append("a=rtcp-fb:100 goog-remb\r\n");
            sb.append("a=rtcp-fb:100 transport-cc\r\n");
            sb.append(String.format(Locale.ENGLISH, "a=fmtp:100 x-google-max-bitrate=%d\r\n", startbitrate));
            sb.append(String.format(Locale.ENGLISH, "a=fmtp:100 x-google-start-bitrate=%d\r\n", videostartbitrate));
            sb.append("a=rtpmap:101 VP9/90000\r\n");
            sb.append("a=rtcp-fb:101 ccm fir\r\n");
            sb.append("a=rtcp-fb:101 nack\r\n");
            sb.append("a=rtcp-fb:101 nack pli\r\n");
            sb.append("a=rtcp-fb:101 goog-remb\r\n");
            sb.append("a=rtcp-fb:101 transport-cc\r\n");
            sb.append("a=rtpmap:116 red/90000\r\n");
            sb.append("a=rtpmap:117 ulpfec/90000\r\n");
            sb.append("a=rtpmap:96 rtx/90000\r\n");
            sb.append("a=fmtp:96 apt=100\r\n");
            sb.append("a=ssrc-group:FID 2965253606 904096354\r\n");
            sb.append("a=ssrc:2965253606 cname:0MHp/0F0dRgAoVjP\r\n");
            sb.append("a=ssrc:2965253606 msid:ARDAMS ARDAMSv0frontFacing\r\n");
            sb.append("a=ssrc:2965253606 mslabel:ARDAMS\r\n");
            sb.append("a=ssrc:2965253606 label:ARDAMSv0frontFacing\r\n");
            sb.append("a=ssrc:904096354 cname:0MHp/0F0dRgAoVjP\r\n");
            sb.append("a=ssrc:904096354 msid:ARDAMS ARDAMSv0frontFacing\r\n");
            sb.append("a=ssrc:904096354 mslabel:ARDAMS\r\n");
            sb.append("a=ssrc:904096354 label:ARDAMSv0frontFacing\r\n");
        }

        return sb.toString();
    }

    /**
     * Does nothing during any call or while a ringback player exists. It plays the default
     * ringtone once on the ring stream and, once prepared, schedules stopRingbackTone 15000 ms
     * later on the application's main handler, so a longer ringtone is cut at 15 s. A setup
     * failure releases the half-built player and clears the field, so the next call can try again.
     */
    public static void startRingbackTone() {
        if (CallStateManager.getInstance().isInAnyCall()) {
            return;
        }
        if (ringbackPlayer != null) {
            return;
        }
        try {
            ringbackPlayer = new MediaPlayer();

            Context ctx = BabaApplication.getAppContext();
            Uri ringtoneUri = getRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);

            ringbackPlayer.setDataSource(ctx, ringtoneUri);
            ringbackPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringbackPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (ringbackPlayer != null) {
                        ringbackPlayer.start();
                        BabaApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRingbackTone();
                            }
                        }, 15000);
                    }
                }
            });
            ringbackPlayer.prepareAsync();
            ringbackPlayer.setLooping(false);
        } catch (Exception e) {
            AZusLog.e("VoipManager", e);
            if (ringbackPlayer != null) {
                ringbackPlayer.release();
                ringbackPlayer = null;
            }
        }
    }

    /**
     * pause or stop can throw for a player that is still preparing; the catch still releases it
     * and clears the field.
     */
    public static void stopRingbackTone() {
        if (ringbackPlayer != null) {
            try {
                ringbackPlayer.pause();
                ringbackPlayer.stop();
                ringbackPlayer.release();
                ringbackPlayer = null;
            } catch (Exception e) {
                AZusLog.e("VoipManager", e);
                ringbackPlayer.release();
                ringbackPlayer = null;
            }
        }
    }

    // RTC messages for a room other than the local one, queued per room id until drained
    static ConcurrentHashMap<String, Queue<Object[]>> earlyMessages = new ConcurrentHashMap<String, Queue<Object[]>>();

    /**
     * Room id "0" is refused by throwing into this method's own catch, which logs and drops the
     * message. Each entry is an Object[4] of message, nickname, photo URL and isVip, in the order
     * drainEarlyMessages casts them.
     */
    private static void queueEarlyMessage(String nickname, String photoUrl, RtcChatMessage voipMessage, Boolean isVip) {
        try {
            String roomId = voipMessage.getRoomId();
            if (roomId.equals("0")) {
                throw new Exception("received room id == 0");
            }
            AZusLog.d("VoipManager", "queueEarlyArriveRTCMessage of room " + roomId);
            Queue<Object[]> queue = earlyMessages.get(roomId);
            if (queue == null) {
                queue = new ConcurrentLinkedQueue<Object[]>();
                earlyMessages.put(roomId, queue);
            }
            Object[] arr = new Object[4];
            arr[0] = voipMessage;
            arr[1] = nickname;
            arr[2] = photoUrl;
            arr[3] = isVip;
            queue.offer(arr);
        } catch (Exception e) {
            AZusLog.e("VoipManager", "error while queueEarlyArriveRTCMessage : " + e.getClass().getSimpleName() + ". " + e.getMessage());
        }
    }

    /**
     * Takes the queue for the held room id, then clears every queue, so queued messages for other
     * rooms are dropped. Because the map is cleared before replay, a message that handleRtcMessage
     * queues again lands in a new queue rather than the one being iterated. Each replayed message
     * is acked again. A held room id of "0", or a null one, ends in the catch and is logged.
     */
    public static void drainEarlyMessages() {
        try {
            String roomId = com.braranor.cocovoice.utils.VoipManager.getInstance().roomId;
            if (roomId.equals("0")) {
                throw new Exception("local room id == 0");
            }
            Queue<Object[]> queue = earlyMessages.get(roomId);
            earlyMessages.clear();
            if (queue == null) {
                return;
            }
            AZusLog.d("VoipManager", "drainEarlyArriveRTCMessage of room " + roomId + ", queue " + queue.size());
            Iterator<Object[]> iterator = queue.iterator();
            while (iterator.hasNext()) {
                Object[] arr = iterator.next();
                handleRtcMessage((ChatMessageModel) arr[0], (String) arr[1], (String) arr[2], (Boolean) arr[3]);
            }
        } catch (Exception e) {
            AZusLog.e("VoipManager", "error while drainEarlyArriveRTCMessage : " + e.getClass().getSimpleName() + ". " + e.getMessage());
        }
    }
}
