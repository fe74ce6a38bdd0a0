package com.braranor.cocovoice.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PChatServerNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ServerMessageNotifyImpl;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlAccessNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlActionType;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlDnsNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlHttpNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlTcpNtf;
import com.selvevik.javaserver.remotecontrol.proto.RemoteControlUdpNtf;

import java.util.Map;

/**
 * Routes push parameter maps to auto-login, notices, chat messages or remote-control handling.
 * Parsing runs on the work handler, and session and UI changes are posted to the main thread.
 */
public final class PushMessageDispatcher {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void dispatchRemoteControl(String payload) {
        handleRemoteControlNtf(payload);
    }

    static void dispatchMessage(String method, String content) {
        handleC2dmMessage(method, content);
    }

    public static void onPushMessage(final Map<String, String> params) {
        CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final String type = params.get("msgtype");
                if ("autologin".equals(type)) {
                    // Auto-login pushes are ignored while the app is in the foreground.
                    if (BackgroundService.getInstance() != null && BackgroundService.getInstance().isAppInForeground()) {
                        return;
                    }

                    final String uid = params.get("uid");
                    final String token = params.get("token");
                    final String logintype = params.get("logintype");
                    // All three fields are required, and a non-numeric uid drops the push.
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(logintype)) {
                        return;
                    }
                    final long userId;
                    try {
                        userId = Long.parseLong(uid);
                    }catch (Exception e){
                        return;
                    }

                    // Only login types "0" and "1" are acted on. The parseInt below therefore only
                    // ever sees those two values.
                    if ("0".equals(logintype) || "1".equals(logintype)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CurrentUser currentUser = new CurrentUser();
                                currentUser.setLoginId(uid);
                                currentUser.setLoginToken(token);
                                currentUser.setUserId(userId);
                                currentUser.setLoginAccount(uid);
                                // The session user is set before the login cache is cleared and
                                // auto-login starts.
                                SessionManager.getInstance().setCurrentUser(currentUser);

                                MobRpcJNet.sharedInstance().clearLastLoginServerCache();
                                ServiceLocator.getConnectionService().startLogin(uid, token, Integer.parseInt(logintype));
                            }
                        });
                    }
                } else if ("cocoteammsg".equals(type)) {
                    final String title = params.get("title");
                    final String desc = params.get("desc");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NotificationHelper.getInstance().showBuzzNotification(desc, title);
                        }
                    });

                } else if ("messages".equals(type)) {
                    final String method = params.get("method");
                    // Remote-control payloads are handled even when an activity is open. Other
                    // message pushes are dropped while any activity is active.
                    if ("RemoteControlNtf".equals(method)) {
                        dispatchRemoteControl(params.get("cmdata"));
                    } else {
                        if (CocoBaseActivity.activeActivityCount > 0) {
                            return;
                        }

                        dispatchMessage(method, params.get("cmdata"));
                    }

                }
            }
        });
    }

    private static void handleC2dmMessage(String method, String content) {
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(content)) {
            return;
        }

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        byte[] contentbytes = Base64.decode(content, Base64.NO_WRAP);
        AZusLog.e("GCMIntentService", "Receive C2DM Message, Method Is:" + method);
        if ("P2PNtf".equals(method)) {
            try {
                P2PMessageNotify p2pMessage = (P2PMessageNotify) WireUtils.parseMessage(contentbytes, P2PMessageNotify.class);

                // Messages missing a sender, recipient or id are dropped, as are messages
                // addressed to anyone but the logged-in user.
                if (null == p2pMessage.fromuid || null == p2pMessage.touid || null == p2pMessage.msgid) {
                    return;
                }

                if (currentUser.getUserId() != p2pMessage.touid.longValue())
                    return;

                switch (p2pMessage.type) {
                    // these types may be shown as a call notification instead of being delivered directly
                    case 21:
                    case 29:
                        // When call notifications apply, only a notification is shown, once per
                        // stored message id. The message is not delivered here.
                        if (AppUtils.shouldShowCallNotification()) {
                            if(!(ChatMessageUtil.hasMessage(p2pMessage.fromuid.longValue(), p2pMessage.msgid.longValue()))){
                                NotificationHelper.getInstance().showVoipCallNotification(p2pMessage.fromuid.longValue());
                                // Ringback plays only if the server timestamp is less than 120000
                                // ms (two minutes) old by the server clock. A missing timestamp
                                // never rings.
                                if (p2pMessage.msgsrvtime != null && SessionManager.getInstance().getServerTime() - p2pMessage.msgsrvtime < 120000L) {
                                    VoipManager.startRingbackTone();
                                }
                            }
                            return;
                        }
                        // Delivered here without the duplicate check that the other types use.
                        P2PChatServerNotifyImpl.getInstance().dealMsgNotifyFromGcm(p2pMessage, false);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 15:
                    case 17:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 30:
                        // Skips messages already stored, so a repeated push is not delivered
                        // twice.
                        if(!(ChatMessageUtil.hasMessage(p2pMessage.fromuid.longValue(), p2pMessage.msgid.longValue()))){
                            P2PChatServerNotifyImpl.getInstance().dealMsgNotifyFromGcm(p2pMessage, false);
                        }
                        break;

                    // other types are not handled
                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("MsgNtf".equals(method)) {

            try {
                MessageNtfPB messageNotify = (MessageNtfPB) WireUtils.parseMessage(contentbytes, MessageNtfPB.class);

                // Delivered only when touid is present and matches the logged-in user.
                if (null != messageNotify.touid && currentUser.getUserId() == messageNotify.touid.longValue()) {
                    ServerMessageNotifyImpl.dealMessageNtfFromGcm(messageNotify);
                } else {
                    AZusLog.i("GCMIntentService", "MsgNtf failed with not same touid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleRemoteControlNtf(final String payload) {
        // Remote-control work runs on its own handler, not on the work handler.
        CocoServerNotifyImplBase.getRemoteControlHandler().post(new Runnable() {

            @Override
            public void run() {

                if(TextUtils.isEmpty(payload)){
                    return;
                }

                CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                if (currentUser == null) {
                    return;
                }

                byte[] contentbytes;
                try {
                    contentbytes = Base64.decode(payload, Base64.NO_WRAP);

                    AZusLog.e("GCMIntentService", "Receive C2DM Message, Method Is RemoteControlNtf");
                    RemoteControlNtf remoteControl = WireUtils.parseMessage(contentbytes, RemoteControlNtf.class);

                    // actionType selects which nested message is parsed from data. Unknown types
                    // do nothing, and any parse failure is swallowed by the catch.
                    if (null != remoteControl.touid && currentUser.getUserId() == remoteControl.touid.longValue()) {

                        if (RemoteControlActionType.ActionType_TCP.getValue() == remoteControl.actionType){
                            RemoteControlTcpNtf tcpNtf = WireUtils.parseMessage(remoteControl.data.toByteArray(), RemoteControlTcpNtf.class);
                            RemoteControlReporter.reportTcp(tcpNtf, remoteControl.taskid,remoteControl.fromuid.longValue());

                        }else if (RemoteControlActionType.ActionType_UDP.getValue() == remoteControl.actionType){
                            RemoteControlUdpNtf udpNtf = WireUtils.parseMessage(remoteControl.data.toByteArray(),RemoteControlUdpNtf.class);
                            RemoteControlReporter.reportUdp(udpNtf,remoteControl.taskid,remoteControl.fromuid.longValue());

                        }else if (RemoteControlActionType.ActionType_HTTP.getValue() == remoteControl.actionType){
                            RemoteControlHttpNtf httpNtf = WireUtils.parseMessage(remoteControl.data.toByteArray(),RemoteControlHttpNtf.class);
                            RemoteControlReporter.reportHttp(httpNtf, remoteControl.taskid,remoteControl.fromuid.longValue());

                        }else if (RemoteControlActionType.ActionType_DNS.getValue() == remoteControl.actionType){
                            RemoteControlDnsNtf dnsNtf = WireUtils.parseMessage(remoteControl.data.toByteArray(),RemoteControlDnsNtf.class);
                            RemoteControlReporter.reportDns(dnsNtf, remoteControl.taskid,remoteControl.fromuid.longValue());

                        }else if(RemoteControlActionType.ActionType_ACCESS.getValue() == remoteControl.actionType){
                            RemoteControlAccessNtf accessNtf = WireUtils.parseMessage(remoteControl.data.toByteArray(),RemoteControlAccessNtf.class);
                            RemoteControlReporter.reportAccess(accessNtf,remoteControl.taskid,remoteControl.fromuid.longValue());
                        }
                    } else {
                        AZusLog.i("GCMIntentService", "RemoteControlNtf failed with not same touid");
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Entries are keyed per rpc id in preferences. Ids of zero or less return null, and an id with
     * no entry returns the default.
     */
    public static String loadRpcCache(long rpcId) {
        if (rpcId <= 0){
            return null;
        }

        String rpc = BabaApplication.getPreferences().getString(rpcKey(rpcId), "");
        return rpc;
    }

    public static void saveRpcCache(long rpcId, String uuid) {
        // Non-positive ids and empty uuids are not stored.
        if (rpcId <= 0 || TextUtils.isEmpty(uuid)){
            return;
        }

        BabaApplication.getPreferences().putString(rpcKey(rpcId), uuid);
    }

    public static void removeRpcCache(long rpcId) {
        BabaApplication.getPreferences().remove(rpcKey(rpcId));
    }

    private static String rpcKey(long rpcId) {
        // For example, id 42 gives "GCMRPC_KEY_42".
        return "GCMRPC_KEY_" + rpcId;
    }

    /**
     * Stops the ringback and removes the call notification that P2PNtf handling can start.
     */
    public static void resetPushState() {
        VoipManager.stopRingbackTone();
        NotificationHelper.getInstance().cancelVoipCallNotification();
    }
}
