/*
 * Handles the server's UserActiveStatusChangeNtf push for a watched user. The payload is parsed on
 * the calling thread. If it parses, carries a uid and a user is logged in, the work is posted to
 * the shared work handler. There the stored LastSeenModel and the in-memory UserActiveModel map
 * are updated, and a broadcast names the uid. The subscription is then dropped unless that user's
 * chat is the current session. A parse exception or null result ends the call without any
 * broadcast.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import android.content.Intent;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.LastSeenFacade;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.useractive.proto.UserActiveStatusChangeNotify;

public class UserActiveStatusChangeNotifyImpl extends ServerNotifyImplBase {

    private final static String TAG = "UserActiveRpcServiceImpl";

    @RpcServerNotifyMethod(methodName = "UserActiveStatusChangeNtf")
    public void onReceivedUserActiveStatusChange(final String destination, final byte[] payload) {
        AZusLog.d(TAG, "onReceivedUserActiveStatusChange");
        final UserActiveStatusChangeNotify notify;
        try{
            notify = WireUtils.parseMessage(payload, UserActiveStatusChangeNotify.class);
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (notify == null) {
            return;
        }

        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // Both notify.uid and a logged-in user are required; otherwise the push is only logged.
        if (notify.uid != null && currentUser != null) {
            // The update runs later on the work handler's thread. Any exception there is logged
            // and dropped inside the runnable.
            CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AZusLog.d(TAG, "UserActiveStatusChangeNotify from ntf");
                        handleMessageNotify(notify);
                    }
                    catch (Exception e) {
                        AZusLog.e(TAG, e);
                    }
                }
            });
        } else {
            AZusLog.i(TAG, "UserActiveStatus failed with not same touid");
        }
    }

    private void handleMessageNotify(UserActiveStatusChangeNotify msgNtf) {
        // As on the response path, the stored row is reused, or a new one is keyed to the pushed
        // uid.
        LastSeenModel lastSeenModel = LastSeenFacade.getLastSeen(msgNtf.uid);
        if (lastSeenModel == null) {
            lastSeenModel = new LastSeenModel();
            lastSeenModel.setUserId(msgNtf.uid);
        }

        // A fresh model is always built here, unlike the response path, which merges into an
        // existing one. It replaces any map entry: fields the push omits stay 0, and
        // allowShowLastseen stays false even though the stored row is marked showable below.
        UserActiveModel userActive = new UserActiveModel();
        if (msgNtf.activeStatus != null) {
            userActive.setActiveStatus(msgNtf.activeStatus);
            lastSeenModel.setActiveStatus(msgNtf.activeStatus);
        }
        if (msgNtf.lastSeenTime != null) {
            userActive.setLastSeenTime(msgNtf.lastSeenTime);
            lastSeenModel.setLastseen(msgNtf.lastSeenTime);
        }
        // The stored row is always marked showable here, with no block-list check, unlike the
        // response path.
        lastSeenModel.setAllow_show_lastseen(true);
        LastSeenFacade.saveLastSeen(lastSeenModel);
        LastSeenUtil.putUserActive(msgNtf.uid, userActive);
        // Broadcast the updated last-seen state for this user
        Intent intent = new Intent("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        intent.putExtra("cocoIdIndex", msgNtf.uid);
        // This reuses the action of a successful last-seen response, but only cocoIdIndex is put
        // on the Intent here. No code or extra_errcode extras are added.
        LocalBroadcastHelper.sendLocalBroadcast(intent);

        // Unless this uid's chat (type 0) is the open one, the subscription is dropped. Pushes then keep
        // flowing only for the user whose chat is open.
        boolean has = SessionMessageUtil.isCurrentSession("" + msgNtf.uid, 0);
        if (!has) {
            // The unsubscribe is sent after local state and the broadcast, so this push's data is
            // still stored and shown.
            UserActiveHelper.unsubscribeUserActive(msgNtf.uid);
            AZusLog.d(TAG, "unsubscribeUserActive " + "  msgNtf.uid " + msgNtf.uid);
        }

        AZusLog.d(TAG, "handleMessageNotify " + "  success " + "  msgNtf.uid " + msgNtf.uid + " activeStatus== " + msgNtf.activeStatus);
    }
}
