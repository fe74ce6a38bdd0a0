/*
 * Builds one-to-one chat, acknowledgement, SMS, ping-report, read and recall requests for the
 * signed-in user and sends them as socket RPCs through SocketRpcClient.callMethod. Every method
 * first fetches the current user and returns quietly when there is none, so no callback fires in
 * that case. sendP2PMessage is the only method that chooses the retry and tracking flags per
 * message. All the others pass retryOnFail true and trackMessage false, so they never start the
 * timeout resend but may be resent once over http on failure. Methods that pass a null callback
 * get only logging from the wrapper.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.SimUtil;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelOffMessageListRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.CancelSentP2PRequest;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadRequest;
import com.selvevik.javaserver.imchatserver.proto.PingResultRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendSms4SystemCallRequest;

import java.util.List;

import okio.ByteString;

public class P2PChatSocketService {
    
    public static void sendP2PMessage(ChatMessageModel chatmessage,final EmptyAsyncCallback callback) throws Exception {
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        SendP2PMessageRequest.Builder builder = new SendP2PMessageRequest.Builder();
        builder.uid(me.getUserId());
        builder.touid(chatmessage.getTouid());
        // The local message time doubles as msgid, and the model's own retry counter is copied
        // into the request.
        builder.msgid(chatmessage.getMsgtime());
        builder.retrycount(chatmessage.getRetryCount());
        builder.baseinfo(AppUtils.getBaseInfo());
        String name = me.getName();
        // The sender nickname is set only when non-empty; otherwise the field is left absent.
        if (!TextUtils.isEmpty(name)) {
            builder.fromnickname(name);
        }
        if(chatmessage.relatedPbData != null) {
            builder.relatemsg(ByteString.of(chatmessage.relatedPbData));
        }
        
        // ChatMessageUtil.fillP2PRequest completes the request from the message after the common
        // fields, before the log and the send.
        ChatMessageUtil.fillP2PRequest(chatmessage, builder);
        
        AZusLog.d("CocoMsg", "SendMessage to server, touid=" + chatmessage.getTouid() + ",msgtype="+chatmessage.getMsgtype() + ",msgid=" + chatmessage.getMsgtime());
        // Message types 110 and 111, and RTC messages, are neither retried nor tracked
        boolean retryOnFail = true;
        boolean trackMessage = true;
        // Any other message type keeps both flags true. An RTC message is exempt only when its
        // action type is EVoipActionType_RtcMsg; other RTC actions are retried and tracked.
        switch (chatmessage.getMsgtype()) {
            case ChatMessageModel.kChatMsgType_Input_Text:
            case ChatMessageModel.kChatMsgType_Input_Voice:
                retryOnFail = false;
                trackMessage = false;
                break;
            case ChatMessageModel.kChatMsgType_RTC:
                // The cast requires every kChatMsgType_RTC model to be an RtcChatMessage; any
                // other class would throw ClassCastException out of this method.
                if (((RtcChatMessage) chatmessage).getActiontype() == EVoipActionType.EVoipActionType_RtcMsg.getValue()) {
                    retryOnFail = false;
                    trackMessage = false;
                }
        }
        // This call is not wrapped in try/catch. callMethod catches socket errors itself and
        // reports them to callback as status -1.
        SocketRpcClient.callMethod("msgproxy.SendP2P", builder.build().toByteArray(), 10, callback, retryOnFail, trackMessage);
    }
    
    public static void ackReceivedsP2POffMessage(List<Long> uids, List<Long> msgIds, List<Long> msgServerTimes, List<Boolean> msgreaded, List<Boolean> needsave, final EmptyAsyncCallback callback){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        AckReceivedsP2POffMessageRequest.Builder builder = new AckReceivedsP2POffMessageRequest.Builder();
        builder.uid(me.getUserId());
        // The five lists go into the request as given, with no check here on their sizes or on
        // null.
        builder.partuids(uids);
        builder.msgid(msgIds);
        builder.msgsrvtime(msgServerTimes);
        builder.msgreaded(msgreaded);
        builder.needsave(needsave);
        builder.baseinfo(AppUtils.getBaseInfo());
        SocketRpcClient.callMethod("msgproxy.AckReceiveds", builder.build().toByteArray(), 10, callback, true, false);
    }
    
    public static void ackReceivedDelMessage(long sender,long msgId,long senderTimeId){
        
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        
        AZusLog.d("SocketP2PChatMessageService", "delete ack: partuid:" + String.valueOf(sender));
        AZusLog.d("SocketP2PChatMessageService", "delete ack: msgtime:" + String.valueOf(msgId));
        AZusLog.d("SocketP2PChatMessageService", "delete ack: srvtime:" + String.valueOf(senderTimeId));
        AZusLog.d("SocketP2PChatMessageService", "------------------------------------");
        
        AckReceivedDelMessageRequest.Builder builder=new AckReceivedDelMessageRequest.Builder();
        builder.uid(me.getUserId());
        builder.msgid(msgId);
        // Watch the mapping: sender goes to partuid and senderTimeId goes to msgsrvtime, while
        // msgId stays msgid.
        builder.partuid(sender);
        builder.msgsrvtime(senderTimeId);
        builder.baseinfo(AppUtils.getBaseInfo());
        // With a null callback the wrapper only logs the outcome. A failure is still resent once
        // over http when the network is available, and that resend also has no callback.
        SocketRpcClient.callMethod("msgproxy.AckReceivedDel", builder.build().toByteArray(), 10, null, true, false);

    }
    
    public static void ackBatchReceivedDel(List<Long> touids, List<Long> msgIds, List<Long> msgServerTimes){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        AckReceivedDelOffMessageListRequest.Builder builder = new AckReceivedDelOffMessageListRequest.Builder();
        builder.uid(me.getUserId());
        builder.msgid(msgIds);
        builder.touid(touids);
        builder.msgsrvtime(msgServerTimes);
        // The null-callback handling is the same as in ackReceivedDelMessage, but here the request
        // carries lists of peer ids, message ids and server times.
        SocketRpcClient.callMethod("msgproxy.AckBatchReceivedDel", builder.build().toByteArray(), 10, null, true, false);
    }
    
    public static void sendSms4SystemCall(Long touid) {
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        
        SendSms4SystemCallRequest.Builder reqBuilder = new SendSms4SystemCallRequest.Builder();
        reqBuilder.uid(me.getUserId());
        // touid is a boxed Long and is passed as given, with no null check here.
        reqBuilder.touid(touid);
        String name = me.getName();
        if (!TextUtils.isEmpty(name)) {
            reqBuilder.fromnickname(name);
        }
        reqBuilder.baseinfo(AppUtils.getBaseInfo());
        SocketRpcClient.callMethod("msgproxy.sendSms4SystemCall", reqBuilder.build().toByteArray(), 10, null, true, false);
    }
    
    public static void sendPingResult(String pingSrvIp,Integer srvPort,int avgCostTme,float packetLostRatio){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        PingResultRequest.Builder pingBuilder=new PingResultRequest.Builder();
        pingBuilder.uid(me.getUserId());
        pingBuilder.pingsrvip(pingSrvIp);
        pingBuilder.srvport(srvPort);
        pingBuilder.avgcosttime(avgCostTme);
        pingBuilder.packetlostrate(packetLostRatio);
        pingBuilder.teleoperator(SimUtil.getSimOperator());
        pingBuilder.baseinfo(AppUtils.getBaseInfo());
        // The callback only logs the status and error text; the caller never learns the outcome.
        SocketRpcClient.callMethod("msgproxy.pingntf", pingBuilder.build().toByteArray(), 10, new EmptyAsyncCallback(){

            @Override
            public void ResponseFail(int status, String errormsg,
                                     String method, byte[] out) {
                super.ResponseFail(status, errormsg, method, out);

                AZusLog.d("SocketP2PChatMessageService", "send ping result fail:" + status + " " + errormsg);
            }

            @Override
            public void ResponseSuccess(String method, byte[] in, byte[] out) {
                super.ResponseSuccess(method, in, out);
                AZusLog.d("SocketP2PChatMessageService", "send ping result ok");
            }
        }, true, false);
    }

    public static void markP2PRead(long uid){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        // As with group reads, nothing is sent unless isWebHasLogin() is true.
        if(me == null || !me.isWebHasLogin()) {
            return;
        }

        MarkP2PReadRequest.Builder builder = new MarkP2PReadRequest.Builder();
        builder.uid(me.getUserId());
        builder.peer_uid(uid);
        builder.maxsrvtime(SessionManager.getInstance().getServerTime());
        try {
            SocketRpcClient.callMethod("msgproxy.markP2PRead", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){

                @Override
                public void ResponseFail(int status, String errormsg, String method, byte[] out) {
                    super.ResponseFail(status, errormsg, method, out);
                }

                @Override
                public void ResponseSuccess(String method, byte[] in, byte[] out) {
                    super.ResponseSuccess(method, in, out);
                }

            }, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelSentP2P(long partUid,long msgId, long srvTime, final EmptyAsyncCallback callback){
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }

        CancelSentP2PRequest.Builder builder = new CancelSentP2PRequest.Builder();
        builder.uid(me.getUserId());
        // partUid is the receiver of the original message, and msgId together with srvTime
        // identify which sent message to recall.
        builder.recv_uid(partUid);
        builder.sent_msgid(msgId);
        builder.sent_srvtime(srvTime);

        try {
            // The caller's callback receives the raw reply. Unlike the group recall, no reply is
            // decoded and no toast is shown here.
            SocketRpcClient.callMethod("msgproxy.cancelSentP2P", builder.build().toByteArray(), 10, callback, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
