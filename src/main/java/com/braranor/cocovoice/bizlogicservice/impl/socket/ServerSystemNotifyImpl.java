package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.util.Base64;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.service.PushMessageDispatcher;

/**
 * Handles the system pushes of the socket that no chat handler takes: the remote-control tasks
 * (RemoteControlNtf), which are run the same way as when they arrive by push message.
 */
public class ServerSystemNotifyImpl extends ServerNotifyImplBase {

    private static final String TAG = "ServerSystemNotifyImpl";

    @RpcServerNotifyMethod(methodName = "RemoteControlNtf")
    public void onReceivedRemoteControl(String method, byte[] body) {
        AZusLog.d(TAG, "onReceivedNotify " + method);
        if (body == null || body.length == 0) {
            return;
        }
        PushMessageDispatcher.dispatchRemoteControl(Base64.encodeToString(body, Base64.NO_WRAP));
    }
}
