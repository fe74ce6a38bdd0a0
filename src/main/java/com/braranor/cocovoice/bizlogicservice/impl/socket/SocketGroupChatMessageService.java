/*
 * Builds group-chat protobuf requests for the logged-in user and sends them asynchronously through
 * SocketRpcProxy. It uses the timeout from SocketP2PChatMessageService and passes true and false
 * as the last two flags. Both methods do nothing when no user is logged in, and send errors are
 * caught and printed rather than reported to the caller.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;

import okio.ByteString;

public class SocketGroupChatMessageService {

    /**
     * The group id is taken from the message's touid field and the message time serves as msgid;
     * ChatMessageUtil.fillGroupRequest adds the content-specific fields after the common ones are
     * set.
     */
    public static void sendMessage(ChatMessageModel chatMessage, IMAsyncCallbackBase socketcb) throws Exception {

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            SendGroupMessageRequest.Builder builder = new SendGroupMessageRequest.Builder();
            builder.baseinfo(HelperFunc.getMobRequestBase());
            builder.gid(chatMessage.getTouid());
            builder.uid(user.getUserId());
            builder.msgid(chatMessage.getMsgtime());
            if (chatMessage.relatedPbData != null) {
                builder.relatemsg(ByteString.of(chatMessage.relatedPbData));
            }
            ChatMessageUtil.fillGroupRequest(chatMessage, builder);

            try {
                SocketRpcProxy.asyncSendRequest("grpproxy.sendGroupMessage",
                        builder.build().toByteArray(), SocketP2PChatMessageService.TIMEOUT, socketcb, true, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void markGroupSessionReadForWeb(long gid) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        // A read mark is sent only when the user also has an active web login.
        if (user == null || !user.isWebHasLogin()) {
            return;
        }
        MarkGroupReadRequest.Builder builder = new MarkGroupReadRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.gid(gid);
        builder.uid(user.getUserId());
        // The current server time is sent as maxsrvtime, the upper bound of the read mark.
        builder.maxsrvtime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        try {
            // The anonymous callback only defers to the base class, so the result is not acted on
            // here.
            SocketRpcProxy.asyncSendRequest("grpproxy.markGroupRead", builder.build().toByteArray(), SocketP2PChatMessageService.TIMEOUT, new CocoSocketAsyncCallbackBase() {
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
