/*
 * Handles the server's push telling the client that a user's active status or last-seen time
 * changed. The registered method parses the payload. When it has a uid and someone is logged in,
 * it hands the message to the shared work handler. handleMessageNotify then updates the stored
 * LastSeenModel and the in-memory LastSeenTimeManager map, and broadcasts the same action a single
 * last-seen fetch uses. Finally, unless that user's uid is the current session, it unsubscribes
 * from the user.
 */
package com.braranor.baba.useractive;

import android.content.Intent;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.LastSeenHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.selvevik.javaserver.useractive.proto.UserActiveStatusChangeNotify;
import com.squareup.wire.Wire;

public class UserActiveStatusChangeNotifyImpl extends ServerNotifyImplBase {
    private static final String TAG = "UserActiveRpcServiceImpl";

    @RpcServerNotifyMethod(methodName = "UserActiveStatusChangeNtf")
    public void onReceivedUserActiveStatusChange(final String method, byte[] reqbytes) {

        AZusLog.d(TAG, "onReceivedUserActiveStatusChange");
        final UserActiveStatusChangeNotify notifyMsg;
        try {
            // A parse error or a null result drops the notification silently, with no broadcast.
            notifyMsg = new Wire().parseFrom(reqbytes, UserActiveStatusChangeNotify.class);
            if (notifyMsg == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        // A notification without a uid, or one arriving while nobody is logged in, is only logged
        // and changes nothing.
        if (notifyMsg.uid != null && currentUser != null) {
            // Handling runs later on the work handler's thread. Any exception there is logged and
            // goes no further.
            CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                public void run() {
                    try {
                        AZusLog.d(TAG, "UserActiveStatusChangeNotify from ntf");
                        handleMessageNotify(notifyMsg);

                    } catch (Exception e) {
                        AZusLog.e(TAG, e);
                    }
                }
            });
        } else {
            AZusLog.i(TAG, "UserActiveStatus failed with not same touid");
        }
    }

    private void handleMessageNotify(final UserActiveStatusChangeNotify msgNtf) {

        LastSeenModel lastSeenModel = LastSeenHelper.getLastSeenModel(msgNtf.uid);
        if (lastSeenModel == null) {
            lastSeenModel = new LastSeenModel();
            lastSeenModel.setUserId(msgNtf.uid);
        }
        // A fresh UserActiveModel replaces the map entry, so fields missing from the notification
        // are not carried over. The stored row, by contrast, keeps its old values for them.
        UserActiveModel userActiveModel = new UserActiveModel();
        if (msgNtf.activeStatus != null) {
            userActiveModel.setActiveStatus(msgNtf.activeStatus);
            lastSeenModel.setActiveStatus(msgNtf.activeStatus);
        }
        if (msgNtf.lastSeenTime != null) {
            userActiveModel.setLastSeenTime(msgNtf.lastSeenTime);
            lastSeenModel.setLastseen(msgNtf.lastSeenTime);
        }
        // Any pushed change marks the stored row as allowed to show last-seen, whatever it held
        // before.
        lastSeenModel.setAllow_show_lastseen(true);
        LastSeenHelper.saveLastSeen(lastSeenModel);
        LastSeenTimeManager.putLastSeenTime(msgNtf.uid, userActiveModel);
        Intent intent = new Intent("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        // The broadcast carries the uid under cocoIdIndex but no extra_errcode.
        intent.putExtra("cocoIdIndex", msgNtf.uid);

        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);

        // The uid is turned into a string session id. If that session is not the current one, the
        // subscription to this user is dropped through UserActiveHelper.
        if (!SessionUtil.isCurrentSession(msgNtf.uid + "",0)) {
            UserActiveHelper.unsubscribeUserActive(msgNtf.uid);
            AZusLog.d(TAG, "unsubscribeUserActive   msgNtf.uid " + msgNtf.uid);

        }
        AZusLog.d(TAG, "handleMessageNotify   success   msgNtf.uid " + msgNtf.uid + " activeStatus== " + msgNtf.activeStatus);
    }

}
