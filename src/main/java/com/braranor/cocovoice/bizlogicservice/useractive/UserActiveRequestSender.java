/*
 * Sends the three user-active RPCs through SocketRpcClient and reports each outcome as a local
 * broadcast on the method's own Intent action. Each public method returns early when no user is
 * logged in, then builds a request with the user's uid and base info. Its callbacks put a "code"
 * extra and broadcast extra_errcode 165 for a zero return code or 166 otherwise.
 * getLastSeenTimeAndSubscribe also merges the answer into the stored LastSeenModel and into
 * LastSeenUtil's in-memory UserActiveModel map. getInstance creates the singleton lazily.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.LastSeenFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeRequest;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeResponse;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveRequest;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveResponse;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusRequest;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusResponse;

public class UserActiveRequestSender {


    private static final String LOG_TAG = "d";

    private static UserActiveRequestSender instance = null;

    public static UserActiveRequestSender getInstance() {
        if (instance == null) {
            instance = new UserActiveRequestSender();
        }

        return instance;
    }

    /**
     * activeStatus is sent unchanged; the heartbeat passes STATUS_ONLINE (1). Nothing is cached
     * locally, so the ACTION_UPLOAD_USERACTIVE_STATUS broadcast is the only outcome.
     */
    public   void uploadUserActiveStatus(final int activeStatus ){
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }

        // The Intent is created before the call, so both callbacks and the outer catch report on
        // the same action.
        final Intent intent = new Intent("ACTION_UPLOAD_USERACTIVE_STATUS");
        UploadUserActiveStatusRequest.Builder builder = new UploadUserActiveStatusRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.activeStatus = activeStatus;
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.d(LOG_TAG, "uploadUserActiveStatus--loginedUser.getUserId() = " + loginedUser.getUserId()
                    + "  activeStatus  " + activeStatus);
            // If callMethod itself throws, the outer catch broadcasts failure with code 2, the
            // same code used for an unparsable response.
            SocketRpcClient.callMethod("useractiveproxy.uploadUserActiveStatus",builder.build().toByteArray(),10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errCode, String methodType, String params, byte[] payload) {
                    // On transport failure the callback's errCode becomes "code", and the result
                    // is 166.
                    intent.putExtra("code", errCode);
                    sendResultBroadcast(intent, "extra_errcode", 166);
                    AZusLog.d(LOG_TAG, "uploadUserActiveStatus-- =ResponseFail  errcode == " + errCode);

                }

                @Override
                public void ResponseSuccess(String methodType, byte[] payload, byte[] result) {
                    UploadUserActiveStatusResponse response = null;
                    try{
                        response = WireUtils.parseMessage(result, UploadUserActiveStatusResponse.class);
                        // A null parse result is reported as code 2 with 166.
                        if (response == null) {
                            intent.putExtra("code", 2);
                            sendResultBroadcast(intent, "extra_errcode", 166);
                            return;
                        }
                        int returnCode = response.ret;
                        AZusLog.i(LOG_TAG, "uploadUserActiveStatus-- returnCode = " + returnCode);
                        intent.putExtra("code", returnCode);
                        // Only ret 0 gives 165. For example, ret 3 is broadcast as code 3 with
                        // 166.
                        if (returnCode == 0) {
                            sendResultBroadcast(intent, "extra_errcode", 165);
                        } else {
                            sendResultBroadcast(intent, "extra_errcode", 166);
                        }
                    } catch (Exception e) {
                        // An exception while parsing or broadcasting is reported as code 2 with
                        // 166.
                        AZusLog.e(LOG_TAG, "uploadUserActiveStatus-- exception = " + e);
                        intent.putExtra("code", 2);
                        sendResultBroadcast(intent, "extra_errcode", 166);
                        return;
                    }
                }
            }, true, false);
        }catch(Exception e) {
            AZusLog.e(LOG_TAG, "uploadUserActiveStatus-- exception = " + e);
            intent.putExtra("code", 2);
            sendResultBroadcast(intent, "extra_errcode", 166);
        }

    }

    /**
     * Only targets that ContactsHelper reports as friends are queried. For anyone else, or when
     * logged out, the method returns with no request and no broadcast. subscribe is sent to the
     * server as isSubscribe.
     */
    public void getLastSeenTimeAndSubscribe(final long targetUid, final boolean subscribe) {
        boolean isFriend = ContactsHelper.isFriend(targetUid);
        if (!isFriend) {
            return;
        }
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }

        final Intent intent = new Intent("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        GetLastSeenTimeAndSubsribeRequest.Builder builder = new GetLastSeenTimeAndSubsribeRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.targetUid = targetUid;
        builder.isSubscribe = subscribe;
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.d(LOG_TAG, "getLastSeenTimeAndSubsribe--loginedUser.getUserId() = " + loginedUser.getUserId()
                    + "  targetUid  " + targetUid);
            SocketRpcClient.callMethod("useractiveproxy.getLastSeenTimeAndSubsribe",builder.build().toByteArray(),10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errCode, String methodType, String params, byte[] payload) {
                    intent.putExtra("code", errCode);
                    // On transport failure the in-memory UserActiveModel for the target is
                    // removed, while the stored LastSeenModel is left as it was.
                    LastSeenUtil.removeUserActive(targetUid);
                    sendResultBroadcast(intent, "extra_errcode", 166);
                    AZusLog.d(LOG_TAG, "getLastSeenTimeAndSubsribe-- =ResponseFail  errcode == " + errCode);

                }

                @Override
                public void ResponseSuccess(String methodType, byte[] payload, byte[] result) {
                    GetLastSeenTimeAndSubsribeResponse response = null;
                    try{
                        response = WireUtils.parseMessage(result, GetLastSeenTimeAndSubsribeResponse.class);
                        // A null response changes neither the stored row nor the in-memory map.
                        if (response == null) {
                            intent.putExtra("code", 2);
                            sendResultBroadcast(intent, "extra_errcode", 166);
                            return;
                        }
                        int returnCode = response.ret;
                        AZusLog.i(LOG_TAG, "getLastSeenTimeAndSubsribe-- returnCode = " + returnCode);
                        intent.putExtra("code", returnCode);
                        if (returnCode == 0) {
                            // The stored row is reused when present, or a new one is keyed to
                            // targetUid. Fields the response leaves null therefore keep their
                            // earlier values.
                            LastSeenModel lastSeenModel = LastSeenFacade.getLastSeen(targetUid);
                            if (lastSeenModel == null) {
                                lastSeenModel = new LastSeenModel();
                                lastSeenModel.setUserId(targetUid);
                            }
                            // allow_show is stored only for a target not on the block list. For a
                            // blocked user the stored flag keeps its earlier value.
                            if (response.allow_show != null && !BlockListHelper.isBlocked(targetUid)) {
                                lastSeenModel.setAllow_show_lastseen(response.allow_show);
                            }
                            if (response.activeStatus != null) {
                                lastSeenModel.setActiveStatus(response.activeStatus);
                            }
                            if (response.lastSeenTime != null) {
                                lastSeenModel.setLastseen(response.lastSeenTime);
                            }
                            // Only an explicit false for userExist deletes the user's data. The
                            // last-seen row is still saved below.
                            if (response.userExist != null && !response.userExist) {
                                UserDataManager.deleteUserById(targetUid);
                            }
                            LastSeenFacade.saveLastSeen(lastSeenModel);
                            // The in-memory map changes only when allow_show is present: true puts
                            // a merged entry and false removes it. This branch does not check the
                            // block list, so a blocked target with allow_show true still gets an
                            // entry.
                            if (response.allow_show != null) {
                                if (response.allow_show) {
                                    UserActiveModel userActive = LastSeenUtil.getUserActive(targetUid);
                                    // A fresh entry is marked showable, and an entry already in
                                    // the map is marked showable too.
                                    if (userActive == null) {
                                        // A new model keeps activeStatus and lastSeenTime at 0
                                        // unless the response supplies them below.
                                        userActive = new UserActiveModel();
                                        userActive.setAllowShowLastseen(true);
                                    } else {
                                        userActive.setAllowShowLastseen(true);
                                    }
                                    if (response.activeStatus != null) {
                                        userActive.setActiveStatus(response.activeStatus);
                                    }
                                    if(response.lastSeenTime != null) {
                                        userActive.setLastSeenTime(response.lastSeenTime);
                                    }
                                    // The entry is written back whether it was found in the map or
                                    // newly created.
                                    LastSeenUtil.putUserActive(targetUid,userActive);
                                }
                                else {
                                    LastSeenUtil.removeUserActive(targetUid);
                                }
                            }
                            // Only the success path adds cocoIdIndex, so receivers learn whose
                            // last-seen changed. Failure broadcasts carry no uid.
                            intent.putExtra("cocoIdIndex", targetUid);
                            sendResultBroadcast(intent, "extra_errcode", 165);
                        } else {
                            // A nonzero ret leaves both stores untouched and is broadcast as code
                            // ret with 166.
                            sendResultBroadcast(intent, "extra_errcode", 166);
                        }
                    } catch (Exception e) {
                        AZusLog.e(LOG_TAG, "getLastSeenTimeAndSubsribe-- exception = " + e);
                        intent.putExtra("code", 2);
                        sendResultBroadcast(intent, "extra_errcode", 166);
                        return;
                    }
                }
            }, true, false);
        }catch(Exception e) {
            AZusLog.e(LOG_TAG, "getLastSeenTimeAndSubsribe-- exception = " + e);
            intent.putExtra("code", 2);
            sendResultBroadcast(intent, "extra_errcode", 166);
        }
    }


    /**
     * Follows the same flow as uploadUserActiveStatus but sends targetUid. There is no friend
     * check, and no outcome changes any local store.
     */
    public   void unsubscribeUserActive(final long targetUid){
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }

        final Intent intent = new Intent("ACTION_UNSUBSCRIBE_USERACTIVE");
        UnsubscribeUserActiveRequest.Builder builder = new UnsubscribeUserActiveRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.targetUid = targetUid;
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.d(LOG_TAG, "unsubscribeUserActive--loginedUser.getUserId() = " + loginedUser.getUserId()
                    + "  targetUid  " + targetUid);
            SocketRpcClient.callMethod("useractiveproxy.unsubscribeUserActive",builder.build().toByteArray(),10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errCode, String methodType, String params, byte[] payload) {
                    intent.putExtra("code", errCode);
                    sendResultBroadcast(intent, "extra_errcode", 166);
                    AZusLog.d(LOG_TAG, "unsubscribeUserActive-- =ResponseFail  errcode == " + errCode);

                }

                @Override
                public void ResponseSuccess(String methodType, byte[] payload, byte[] result) {
                    UnsubscribeUserActiveResponse response = null;
                    try{
                        response = WireUtils.parseMessage(result, UnsubscribeUserActiveResponse.class);
                        if (response == null) {
                            intent.putExtra("code", 2);
                            sendResultBroadcast(intent, "extra_errcode", 166);
                            return;
                        }
                        int returnCode = response.ret;
                        AZusLog.i(LOG_TAG, "unsubscribeUserActive-- returnCode = " + returnCode);
                        intent.putExtra("code", returnCode);
                        if (returnCode == 0) {
                            sendResultBroadcast(intent, "extra_errcode", 165);
                        } else {
                            sendResultBroadcast(intent, "extra_errcode", 166);
                        }
                    } catch (Exception e) {
                        AZusLog.e(LOG_TAG, "unsubscribeUserActive-- exception = " + e);
                        intent.putExtra("code", 2);
                        sendResultBroadcast(intent, "extra_errcode", 166);
                        return;
                    }
                }
            }, true, false);
        }catch(Exception e) {
            AZusLog.e(LOG_TAG, "unsubscribeUserActive-- exception = " + e);
            intent.putExtra("code", 2);
            sendResultBroadcast(intent, "extra_errcode", 166);
        }

    }

    /**
     * Every outcome of the three RPCs passes through here, with 165 or 166 under the extra_errcode
     * key.
     */
    private void sendResultBroadcast(Intent intent, String action_key, int result) {
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, action_key, result);
    }

}
