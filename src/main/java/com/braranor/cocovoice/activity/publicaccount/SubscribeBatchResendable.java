/*
 * Sends one batch subscribe request for a list of account ids as an item managed by the resend
 * service. doResendWork saves the ids through SettingHelper. It drops this item when there is no
 * network or when a retry counter stored in settings goes above 3. Otherwise SubscribeBatch sends
 * the request over the socket RPC asynchronously. Every outcome is sent as a local broadcast on
 * "ACTION_SUBSCRIBEBATCH" with a "code" extra. Failures put this object back into the resend
 * service. Success removes it, passes the ids to PublicAccountManager, shows a toast and clears
 * the saved ids.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Intent;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.Resendable;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBatchResendable implements Resendable{

    /**
     * A private copy of the caller's list, so later changes to that list do not alter what is
     * sent. It is only assigned here, so it is never null.
     */
    private List<Long> oids = new ArrayList<Long>();
    /**
     * Taken once from the runtime's row id counter when the object is built, and returned
     * unchanged by getRowid.
     */
    private long rowId = BabaAppRuntime.getInstance().getNextRowId();
    /**
     * Only caches the value read from settings. The real count lives in SettingHelper, so it
     * carries over between instances and between retries.
     */
    private int retryCount;

    public SubscribeBatchResendable(List<Long> oids) {
        if (oids != null) {
            this.oids.addAll(oids);
        }
    }

    @Override
    public long getRowid() {
        return rowId;
    }

    @Override
    public void doResendWork() {
        // With no ids to send, the item leaves the resend queue without any request or broadcast.
        if (oids == null || oids.isEmpty()) {
            CocoBizServiceMgr.getResendService().removeResendablePost(this);
            return;
        }

        // The ids are saved before the network check, so they stay stored even when this attempt
        // stops below.
        SettingHelper.setSubscribeBatchOids(oids);

        // Without internet the item is removed rather than kept for later. Any stored ids remain
        // in settings.
        if (!HelperFunc.hasInternet()) {
            CocoBizServiceMgr.getResendService().removeResendablePost(this);
            return;
        }
        // The stored count is incremented before each send. A stored 0 becomes 1 and the send goes
        // ahead. A stored 3 becomes 4, which is greater than 3, so the item is removed without
        // sending.
        retryCount = SettingHelper.getSubscribeRetryCount();
        retryCount++;
        AZusLog.d("SubscribeBatchResendable", "retryCount == " + retryCount);
        SettingHelper.setSubscribeRetryCount(retryCount);
        if (retryCount > 3) {
            CocoBizServiceMgr.getResendService().removeResendablePost(this);
            return;
        }
        SubscribeBatch();
    }

    public void SubscribeBatch(){
        // With no logged-in user the item is dropped silently, without a broadcast or a re-queue.
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser == null) {
            CocoBizServiceMgr.getResendService().removeResendablePost(this);
            return;
        }
        final Intent intent = new Intent("ACTION_SUBSCRIBEBATCH");
        SubscribeBatchRequest.Builder builder = new SubscribeBatchRequest.Builder();
        builder.uid = loginedUser.getUserId();
        // The request takes this object's own id list, and the same list later goes to
        // PublicAccountManager on success.
        builder.oid = this.oids;
        builder.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.d("SubscribeBatchResendable", "SubscribeBatch--loginedUser.getUserId() = " + loginedUser.getUserId() + " oids.size() == " + oids.size());
            SocketRpcProxy.asyncSendRequest("offudbproxy.SubscribeBatch", builder
                    .build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int code, String msg, String method,
                        byte[] reqParam) {
                    // On transport failure the "code" extra holds the code given by the socket
                    // layer.
                    intent.putExtra("code", code);
                    // 166: failed, 165: succeeded
                    broadcastResult(intent, "extra_errcode", 166);
                    AZusLog.d("SubscribeBatchResendable", "SubscribeBatch-- =ResponseFail  errcode == " + code);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] obj) {
                    try {
                        SubscribeBatchResponse res = new Wire().parseFrom(obj, SubscribeBatchResponse.class);
                        if (res  != null) {
                            int returnCode = res.ret;
                            AZusLog.i("SubscribeBatchResendable", "SubscribeBatch--" + " returnCode = " + returnCode);
                            intent.putExtra("code", returnCode);
                            // Only a ret of 0 counts as success. Any other server code is
                            // broadcast as a failure and re-queued.
                            if (returnCode == 0) {
                                // On success the item is removed from the resend service, the
                                // followed state is updated and success is broadcast. The toast is
                                // posted on the main handler 1000 ms later, and the saved ids are
                                // cleared.
                                CocoBizServiceMgr.getResendService().removeResendable(SubscribeBatchResendable.this);
                                PublicAccountManager.subscribeBath(oids);
                                broadcastResult(intent, "extra_errcode", 165);
                                BabaApplication.mainHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        Toast.makeText(BabaApplication.getAppContext(),
                                                R.string.baba_publicaccount_followedtoast, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }, 1000);
                                SettingHelper.setSubscribeBatchOids(null);
                            } else {
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        } else {
                            // Code 2 marks a local failure: a null parsed response here, a parse
                            // exception below, or an exception thrown while sending.
                            intent.putExtra("code", 2);
                            broadcastResult(intent, "extra_errcode", 166);                        }
                    } catch (Exception e) {
                        AZusLog.e("SubscribeBatchResendable", "SubscribeBatch-- exception = "+e);
                        intent.putExtra("code", 2);
                        broadcastResult(intent, "extra_errcode", 166);                    }
                }
            }, true, false);
        } catch (Exception e) {
            // This catches exceptions raised synchronously while building or sending the request.
            // They go down the same failure path as a failed response.
            AZusLog.e("SubscribeBatchResendable", "SubscribeBatch-- exception = "+e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);        }
    }

    private void broadcastResult(Intent intent, String key, int status) {
        // The broadcast goes out before any re-queue, so listeners hear of a failure even when the
        // item is added back.
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, key,status);
        // a failed attempt is queued again for resending
        if (status == 166) {
            CocoBizServiceMgr.getResendService().addResendable(this);
        }
    }

}
