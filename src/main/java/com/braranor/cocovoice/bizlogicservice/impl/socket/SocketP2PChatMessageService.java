/*
 * Sends one-to-one chat, acknowledgement, diagnostic and read-mark requests for the logged-in user
 * through SocketRpcProxy. Each method builds a protobuf request from the current user and its
 * arguments, serializes it and calls asyncSendRequest with TIMEOUT. Every method does nothing when
 * no user is logged in. Only sendMessage chooses the last two flags by message type; every other
 * request passes true and false. The acknowledgement and SMS requests pass a null callback, and
 * the ping and read-mark callbacks only log or defer to the base class.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SimUtil;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelOffMessageListRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadRequest;
import com.selvevik.javaserver.imchatserver.proto.PingResultRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendSms4SystemCallRequest;

import java.util.List;

import okio.ByteString;

public class SocketP2PChatMessageService {
    /**
     * Shared with SocketGroupChatMessageService, so changing it also changes the timeout of group
     * sends.
     */
    public static final int TIMEOUT = 10;

    /**
     * Unlike the group sender, this method has no try block, so any exception from building or
     * sending the request reaches the caller through the declared throws clause.
     */
    public static void sendMessage(ChatMessageModel chatMessage, CocoSocketAsyncCallbackBase socketcb) throws Exception {

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            SendP2PMessageRequest.Builder builder = new SendP2PMessageRequest.Builder();
            builder.uid(user.getUserId());
            builder.touid(chatMessage.getTouid());
            builder.msgid(chatMessage.getMsgtime());
            builder.retrycount(chatMessage.getRetryCount());
            builder.baseinfo(HelperFunc.getMobRequestBase());
            String username = user.getName();
            // The nickname field is left unset for a null or empty name rather than sent empty.
            if (!TextUtils.isEmpty(username)) {
                builder.fromnickname(username);
            }
            if (chatMessage.relatedPbData != null) {
                builder.relatemsg(ByteString.of(chatMessage.relatedPbData));
            }
            ChatMessageUtil.fillP2PRequest(chatMessage, builder);
            AZusLog.d("CocoMsg", "SendMessage to server, touid=" + chatMessage.getTouid() + ",msgtype=" + chatMessage.getMsgtype() + ",msgid=" + chatMessage.getMsgtime());
            // Both flags default to true for ordinary messages. The branches below set both to
            // false for the Input_Text and Input_Voice types, and for RTC messages whose action is
            // RtcMsg.
            boolean needEncrypt = true;
            boolean isValidRequest = true;
            if (chatMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Input_Text || chatMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Input_Voice) {
                needEncrypt = false;
                isValidRequest = false;
            } else if (chatMessage.getMsgtype() == ChatMessageModel.kChatMsgType_RTC && ((RtcChatMessage) chatMessage).getActiontype() == EVoipActionType.EVoipActionType_RtcMsg.getValue()) {
                needEncrypt = false;
                isValidRequest = false;
            }
            SocketRpcProxy.asyncSendRequest("msgproxy.SendP2P", builder.build().toByteArray(), TIMEOUT, socketcb, needEncrypt, isValidRequest);
        }
    }

    /**
     * The five lists are set on the request's repeated fields as given; this method does not check
     * that their lengths match.
     */
    public static void sendBatchAckMessages(List<Long> fromuids, List<Long> msgtimes, List<Long> msgsrvtimes,
                                            List<Boolean> msgReaded, List<Boolean> needSave,
                                            CocoSocketAsyncCallbackBase cb) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            AckReceivedsP2POffMessageRequest.Builder builder = new AckReceivedsP2POffMessageRequest.Builder();
            builder.uid(user.getUserId());
            builder.partuids(fromuids);
            builder.msgid(msgtimes);
            builder.msgsrvtime(msgsrvtimes);
            builder.msgreaded(msgReaded);
            builder.needsave(needSave);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            SocketRpcProxy.asyncSendRequest("msgproxy.AckReceiveds", builder.build().toByteArray(), TIMEOUT, cb, true, false);
        }

    }

    /**
     * Acknowledges deletion of a single message identified by partner uid, message time and server
     * time; with a null callback the outcome is not observed.
     */
    public static void deleteAckMessages(long partUid, long msgtime, long srvtime) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            AZusLog.d("SocketP2PChatMessageService", "delete ack: partuid:" + partUid);
            AZusLog.d("SocketP2PChatMessageService", "delete ack: msgtime:" + msgtime);
            AZusLog.d("SocketP2PChatMessageService", "delete ack: srvtime:" + srvtime);
            AZusLog.d("SocketP2PChatMessageService", "------------------------------------");
            final AckReceivedDelMessageRequest.Builder builder = new AckReceivedDelMessageRequest.Builder();
            builder.uid(user.getUserId());
            builder.msgid(msgtime);
            builder.partuid(partUid);
            builder.msgsrvtime(srvtime);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            SocketRpcProxy.asyncSendRequest("msgproxy.AckReceivedDel", builder.build().toByteArray(), TIMEOUT, null, true, false);
        }
    }

    /**
     * Batch form of deleteAckMessages: the three lists are set as given and no callback is
     * attached.
     */
    public static void deleteBatchAckMessages(List<Long> touids, List<Long> msgids, List<Long> msgsrvtimes) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            final AckReceivedDelOffMessageListRequest.Builder builder = new AckReceivedDelOffMessageListRequest.Builder();
            builder.uid(user.getUserId());
            builder.msgid(msgids);
            builder.touid(touids);
            builder.msgsrvtime(msgsrvtimes);
            SocketRpcProxy.asyncSendRequest("msgproxy.AckBatchReceivedDel", builder.build().toByteArray(), TIMEOUT, null, true, false);
        }
    }

    /**
     * 发送 sendSms4SystemCall 请求
     *
     * @param touid 目标Uid
     */
    public static void sendSms4SystemCallRequest(Long touid) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            // The request carries the caller's uid and nickname along with the target uid; as in
            // sendMessage, the nickname is left out when empty.
            SendSms4SystemCallRequest.Builder builder = new SendSms4SystemCallRequest.Builder();
            builder.uid(user.getUserId());
            builder.touid(touid);
            String username = user.getName();
            if (!TextUtils.isEmpty(username)) {
                builder.fromnickname(username);
            }
            builder.baseinfo(HelperFunc.getMobRequestBase());
            SocketRpcProxy.asyncSendRequest("msgproxy.sendSms4SystemCall", builder.build().toByteArray(), TIMEOUT, null, true, false);
        }
    }


    /**
     * 发送 ping 结果
     *
     * @param srvIp   ping 的服务器ip
     * @param srvPort ip对应的端口号
     * @param avgCost ping消耗的时间
     */
    public static void sendPingResult(String srvIp, Integer srvPort, int avgCost, float loss) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            PingResultRequest.Builder builder = new PingResultRequest.Builder();
            builder.uid(user.getUserId());
            builder.pingsrvip(srvIp);
            builder.srvport(srvPort);
            builder.avgcosttime(avgCost);
            builder.packetlostrate(loss);
            // The SIM operator is added so the report includes the carrier along with the measured
            // cost and loss.
            builder.teleoperator(SimUtil.getSimOperator());
            builder.baseinfo(HelperFunc.getMobRequestBase());
            // The callback only logs the outcome after the base class handles it; a failed report
            // is not retried.
            SocketRpcProxy.asyncSendRequest("msgproxy.pingntf", builder.build().toByteArray(), TIMEOUT, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
                    super.ResponseFail(errorcode, errstr, method, reqParam);
                    AZusLog.d("SocketP2PChatMessageService", "send ping result fail:" + errorcode + " " + errstr);

                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    AZusLog.d("SocketP2PChatMessageService", "send ping result ok");

                }
            }, true, false);
        }

    }

    public static void markP2PSessionReadForWeb(long toUid) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        // As with the group read mark, nothing is sent unless the user also has an active web
        // login.
        if (user == null || !user.isWebHasLogin()) {
            return;
        }

        MarkP2PReadRequest.Builder builder = new MarkP2PReadRequest.Builder();
        builder.uid(user.getUserId());
        builder.peer_uid(toUid);
        // The current server time bounds the read mark for the conversation with toUid.
        builder.maxsrvtime(BabaAppRuntime.getInstance().getServerTimeMillisecond());

        try {
            SocketRpcProxy.asyncSendRequest("msgproxy.markP2PRead", builder.build().toByteArray(), TIMEOUT, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
                    super.ResponseFail(errorcode, errstr, method, reqParam);

                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                }
            }, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
