/*
 * Acknowledges a received push to the push proxy by sending an AckPushRequest over the raw socket
 * channel. It calls callSocketMethod directly, so there is no TimeoutRpcCallback wrapper, no http
 * resend and no retry, and the outcome is only logged.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.cocopush.proto.AckPushRequest;

/**
 * ------------------------------------------------------
 * <p/>
 * 说明： 调用socket 的IMAysncCallbackBase接口
 * ------------------------------------------------------
 */
public final class PushAckService {

    /**
     * 确认consumer处理push消息
     *
     * @param pushId     透传过来的pushId
     * @param pushServer 透传过来的PUSH Server
     */
    public static void ackPush(Long pushId, Long pushServer) {

        // A missing pushId or pushServer, or no signed-in user, drops the ack silently.
        if (pushId == null || pushServer == null) {
            return;
        }
        CurrentUser me = LoginedUserManager.getCurrentUser();
        if(me == null) {
            return;
        }
        AckPushRequest.Builder builder = new AckPushRequest.Builder();

        builder.uid(me.getUserId());
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.pushid(pushId);
        builder.pushserver(pushServer);
        try {
            SocketRpcClient.callSocketMethod("pushproxy.ackPush", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

                // Neither override calls super, so EmptyAsyncCallback's own handling is skipped
                // for this ack.
                @Override
                public void ResponseFail(int status, String errormsg, String method,
                                         byte[] out) {
                    AZusLog.e("GCMIntentService", "ack push fail");
                }

                @Override
                public void ResponseSuccess(String method, byte[] in, byte[] out) {
                    AZusLog.d("GCMIntentService", "ack push ok");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
