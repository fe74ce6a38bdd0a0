/*
 * Retries sending a locally stored nickname change to the server in the background. Getting the
 * singleton starts a Timer, and the timer's task checks for a pending change for the logged-in
 * user. A change that is stale or that the server would reject is dropped locally. Any other
 * change goes to updateName, which sends an async request. The pending entry is removed on success
 * or on a name-length or emoji error. In every other case it stays stored, so a later timer tick
 * sends it again.
 */
package com.braranor.cocovoice.activity.helper.usersync;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.UserSyncHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.EmojiUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;
import com.squareup.wire.Wire;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateNickNameManager {

    /**
     * Created lazily by getInstance, and creating it is what starts the periodic checks.
     */
    private static UpdateNickNameManager instance;
    private static final String TAG = UpdateNickNameManager.class.getSimpleName();
    private Timer timer;
    /**
     * Wall-clock time of the last check that ran; a check within 3000 ms of it returns without
     * doing anything.
     */
    private long lastCheckTime = 0;

    private UpdateNickNameManager() {
        startTimer();
    }

    public static UpdateNickNameManager getInstance() {
        if (instance == null) {
            instance = new UpdateNickNameManager();
        }
        return instance;
    }

    private void startTimer() {
        timer = new Timer();
        // The first run is after 60,000 ms, then every 120,000 ms on the Timer's own thread. Each
        // exception is caught inside run, because an uncaught one would end the Timer thread and
        // stop all later retries.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    checkUnsyncNickName();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 60*1000, 2*60 * 1000);
    }

    private void checkUnsyncNickName() {
        if(System.currentTimeMillis()-lastCheckTime<3000){
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        // Nothing is done while no user is logged in. The pending change is read per user id, so
        // only the current user's entry is checked.
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            long uid = currentUser.getUserId();
            UnSyncNickNameBean bean = UserSyncHelper.getUnsyncNickName(uid);
            if (bean != null) {
                AZusLog.d(TAG,"updatetime "+bean.updateTime+"  "+currentUser.getUpdated()+" "+ (bean.updateTime-currentUser.getUpdated()));
                // A pending change counts as stale when it is not newer than the user's last
                // update. For example, bean.updateTime 1000 and getUpdated() 1500 means the entry
                // is removed and no request is sent.
                if (bean.updateTime <= currentUser.getUpdated()) {
                    UserSyncHelper.removeUnsyncNickName(uid);
                } else {
                    // Empty names, names with emoji, and names over 25 characters are dropped
                    // instead of retried forever. These match the two server error codes handled
                    // in updateName.
                    if (TextUtils.isEmpty(bean.nickName) || EmojiUtil.hasEmoji(bean.nickName)||bean.nickName.length()>25) {
                        UserSyncHelper.removeUnsyncNickName(uid);
                    } else {
                        updateName(bean.nickName);
                    }
                }
            }
        }
    }


    public void updateName(final String name) {
        // The user is read once here and captured by the callback, so a success updates the user
        // who was logged in when the request was sent.
        final CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null) {
            UpdateNameRequest.Builder req = new UpdateNameRequest.Builder();
            req.name = name;
            req.uid = currentUser.getUserId();
            req.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.e(TAG, "updateName  " + name);
                // The serialized request is sent under the method name "accountproxy.updateName".
                // The result arrives later in one of the two callbacks below.
                SocketRpcProxy.asyncSendRequest("accountproxy.updateName", req.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String method, byte[] req, byte[] rsp) {
                        try {
                            UpdateNameResponse response = new Wire().parseFrom(rsp, UpdateNameResponse.class);
                            if (response != null) {
                                int ret = response.ret;
                                // ret 0 means success. The new name is stored on the user and
                                // saved back through LoginedUserMgr, and only then is the pending
                                // entry cleared.
                                if (ret == 0 && !TextUtils.isEmpty(name)) {
                                    currentUser.setName(name);
                                    LoginedUserMgr.setCurrentLoginedUser(currentUser);
                                    UserSyncHelper.removeUnsyncNickName(currentUser.getUserId());
                                }else if(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH.getValue()==ret||ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI.getValue()==ret){
                                    UserSyncHelper.removeUnsyncNickName(currentUser.getUserId());
                                }
                            }
                        } catch (Exception ex) {
                            AZusLog.e(TAG, "exception = " + ex);
                        }
                    }

                    @Override
                    public void ResponseFail(int ret, String msg, String method, byte[] request) {
                        // A failed send does not clear the pending entry, so the timer tries again
                        // later.
                        AZusLog.e(TAG, "updateName  ResponseFail");
                    }

                }, true, false);
            } catch (Exception ex) {
                AZusLog.e(TAG, "exception = " + ex);
            }
        }
    }
}
