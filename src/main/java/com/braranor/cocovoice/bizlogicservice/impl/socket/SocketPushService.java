/*
 * Acknowledges a received push to the push proxy for the logged-in user, sending the push id and
 * push server id through asyncCallSocketChanel with a timeout of 10. A null id or no logged-in
 * user makes it return without sending. The callback only logs success or failure, so a failed
 * acknowledgement is not retried here.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.cocopush.proto.AckPushRequest;

public final class SocketPushService {
    public static void ackPush(Long pushid, Long serverid) {
        if (null == pushid || null == serverid) {
            return;
        }
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (null == user) {
            return;
        }
        AckPushRequest.Builder ex = new AckPushRequest.Builder();
        ex.uid(user.getUserId());
        ex.baseinfo(HelperFunc.getMobRequestBase());
        ex.pushid(pushid);
        ex.pushserver(serverid);
        // Exceptions thrown while sending are printed and swallowed, so the caller never sees a
        // failure.
        try {
            SocketRpcProxy.asyncCallSocketChanel("pushproxy.ackPush", ex.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {

                @Override
                public void ResponseFail(int code, String msg, String recmd, byte[] data) {
                    AZusLog.e("GCMIntentService", "ack push fail");
                }

                @Override
                public void ResponseSuccess(String recmd, byte[] sendData, byte[] recvData) {
                    AZusLog.d("GCMIntentService", "ack push ok");
                }
            });
        } catch (Exception eSndException) {
            eSndException.printStackTrace();
        }
    }

}
