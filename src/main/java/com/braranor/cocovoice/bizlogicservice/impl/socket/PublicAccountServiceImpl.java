/*
 * Sends the official-account RPCs for the logged-in user and reports every outcome as a local
 * broadcast. Each public operation builds a Wire protobuf request carrying the user's id and the
 * common request base info, then sends it asynchronously to a named offudbproxy service. A
 * callback parses the reply, updates local storage through PublicAccountHelper or SilentHelper
 * only when ret is 0, and broadcasts an action-specific Intent with a "code" extra, using event
 * 165 on success and 166 otherwise. The only state shared between calls is the lazily created
 * singleton and the static supportCache, which AcquireOfficialProfile fills and
 * isPublicAccountSupport reads.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.bizlogicservice.impl.PublicAccountService;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileRequest;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileResponse;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageRequest;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageResponse;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.SubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeResponse;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeResponse;
import com.squareup.wire.Wire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every operation follows the same pattern, so a new RPC should copy its three failure paths. If
 * the reply is null or throws while parsing, the broadcast carries code 2. If the proxy reports a
 * failure, it carries the proxy's error code. If sending itself throws, it also carries code 2.
 * Success carries the server's ret value.
 */
public class PublicAccountServiceImpl implements PublicAccountService {
    private static final String TAG = PublicAccountServiceImpl.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused; the class holds no per-instance
     * fields, so every instance behaves the same.
     */
    private static PublicAccountServiceImpl instance;
    /**
     * Keyed by official account id. Holds true after a successful profile fetch and false after
     * the region-not-supported error; ids never fetched have no entry.
     */
    private static Map<Long, Boolean> supportCache = new HashMap();
    /**
     * Public mutable ints that nothing in this class reads; callers compare against them, so
     * changing their values changes what those callers match.
     */
    public static int TypeSubscribeBatch = 1;
    public static int TypeListRecommendedOfficial = 2;

    /**
     * Returns the shared instance, creating it on first use; the check-then-assign is not
     * synchronized.
     */
    public static PublicAccountServiceImpl getInstance() {
        if (instance == null) {
            instance = new PublicAccountServiceImpl();
        }
        return instance;
    }

    /**
     * Reads the tri-state answer cached by AcquireOfficialProfile for this id, so it reflects only
     * profile fetches made earlier in this process.
     */
    public static int isPublicAccountSupport(long oid) {
        Boolean bool = (Boolean) supportCache.get(Long.valueOf(oid));
        // Maps a missing entry to -1, true to 1 and false to 0. For example, an id that got the
        // region error returns 0, and an id never fetched returns -1.
        return bool == null ? -1 : bool.booleanValue() ? 1 : 0;
    }

    /**
     * Single funnel for every result: the Intent, with the extras already set, is sent under the
     * given extra key and event id. Here the key is always "extra_errcode" and the event is 165 or
     * 166.
     */
    private void broadcastResult(Intent in, String key, int eventId) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(in, key, eventId);
    }

    /**
     * Subscribes the logged-in user to official account oid. On ret 0 it records the subscribed
     * state locally before broadcasting success, so a receiver reading local state during the
     * broadcast already sees it. With no logged-in user, nothing is sent and no broadcast happens,
     * so callers get no reply at all.
     */
    @Override
    public void Subscribe(final long oid) {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser != null) {
            // The Intent is created before sending and captured by the callback, so extras added
            // later in any path go onto this same object.
            final Intent in = new Intent("ACTION_SUBSCRIBE");
            SubscribeRequest.Builder builder = new SubscribeRequest.Builder();
            builder.uid = Long.valueOf(loginedUser.getUserId());
            builder.oid = Long.valueOf(oid);
            // Base info comes from HelperFunc and is attached to every request this class sends.
            builder.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.d(TAG, "Subscribe--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
                // The request is serialized before sending. The service name string must match the
                // server method exactly, and the response class parsed below must match that
                // method's reply.
                SocketRpcProxy.asyncSendRequest("offudbproxy.Subscribe", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                        // A parse exception and a null result are both reported as code 2 with
                        // event 166, the same as a local send failure.
                        try {
                            SubscribeResponse res = (SubscribeResponse) new Wire().parseFrom(responseBytes, SubscribeResponse.class);
                            if (res == null) {
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                return;
                            }
                            // Assumes ret is present; if it is null, unboxing throws and the catch
                            // below reports code 2.
                            int returnCode = res.ret.intValue();
                            AZusLog.i(PublicAccountServiceImpl.TAG, "Subscribe-- returnCode = " + returnCode);
                            in.putExtra("code", returnCode);
                            // Local subscription state changes only on an explicit ret of 0; any
                            // other server code leaves it as it was.
                            if (returnCode == 0) {
                                PublicAccountHelper.saveSubscribeStatus(oid, true);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                return;
                            }
                            // A non-zero ret is broadcast as failure, with the server's own code
                            // already placed in "code".
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        } catch (Exception ex) {
                            AZusLog.e(PublicAccountServiceImpl.TAG, "Subscribe-- exception = " + ex);
                            in.putExtra("code", 2);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        }
                    }

                    // Transport or proxy failures arrive here instead of ResponseSuccess, and the
                    // proxy's error code is passed on unchanged as "code".
                    @Override
                    public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                        in.putExtra("code", iErrorCode);
                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        AZusLog.d(PublicAccountServiceImpl.TAG, "Subscribe-- =ResponseFail  errcode == " + iErrorCode);
                    }
                }, true, false);
            } catch (Exception ex) {
                // Reached if building or sending the request throws synchronously; listeners still
                // get a failure broadcast, so every attempt made with a user logged in gets
                // exactly one result.
                AZusLog.e(TAG, "Subscribe-- exception = " + ex);
                in.putExtra("code", 2);
                broadcastResult(in, "extra_errcode", 166);
            }
        }
    }

    /**
     * Unsubscribes the logged-in user from oid. On success it broadcasts first, then clears local
     * data for that account. A non-zero ret or any failure leaves the stored profile and silent
     * setting untouched.
     */
    @Override
    public void Unsubscribe(final long oid) {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser != null) {
            // Uses its own action string, so receivers of subscribe results do not get unsubscribe
            // results.
            final Intent in = new Intent("ACTION_UNSUBSCRIBE");
            UnsubscribeRequest.Builder builder = new UnsubscribeRequest.Builder();
            builder.uid = Long.valueOf(loginedUser.getUserId());
            builder.oid = Long.valueOf(oid);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.d(TAG, "Unsubscribe--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
                SocketRpcProxy.asyncSendRequest("offudbproxy.Unsubscribe", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                        try {
                            UnsubscribeResponse res = (UnsubscribeResponse) new Wire().parseFrom(responseBytes, UnsubscribeResponse.class);
                            if (res == null) {
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                return;
                            }
                            int returnCode = res.ret.intValue();
                            AZusLog.i(PublicAccountServiceImpl.TAG, "Unsubscribe-- returnCode = " + returnCode);
                            in.putExtra("code", returnCode);
                            // Order on success: look up the stored platform info, broadcast event
                            // 165, delete the stored profile for oid, then save the silent setting
                            // for oid as 0/false. The deletion and silent reset come after the
                            // broadcast, so receivers that run synchronously still find the old
                            // record.
                            if (returnCode == 0) {
                                PublicAccountHelper.getPlatformInfoById(oid);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                PublicAccountHelper.deletePlatformInfo(oid);
                                SilentHelper.saveSilent(oid, 0, false);
                                return;
                            }
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        } catch (Exception ex) {
                            // Because local cleanup happens after the broadcast inside this try,
                            // an exception during cleanup also sends a second, failure broadcast
                            // with code 2 after the success one.
                            AZusLog.e(PublicAccountServiceImpl.TAG, "Unsubscribe-- exception = " + ex);
                            in.putExtra("code", 2);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        }
                    }

                    @Override
                    public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                        in.putExtra("code", iErrorCode);
                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        AZusLog.d(PublicAccountServiceImpl.TAG, "Unsubscribe-- =ResponseFail  errcode == " + iErrorCode);
                    }
                }, true, false);
            } catch (Exception ex) {
                AZusLog.e(TAG, "Unsubscribe-- exception = " + ex);
                in.putExtra("code", 2);
                broadcastResult(in, "extra_errcode", 166);
            }
        }
    }

    /**
     * Switches whether the user receives messages from oid (receMsg true or false). On success it
     * stores the new flag locally, broadcasts, and shows an "Updated" toast.
     */
    @Override
    public void AlterReceiveOfficialMessage(final long oid, final boolean receMsg) {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser != null) {
            final Intent in = new Intent("ACTION_ALERTRECEIVE_OFFICALMSG");
            // The account id is put on the Intent before sending, so every result, including
            // failures and send exceptions, tells receivers which account it concerns.
            in.putExtra("KEY_SESSIONID", oid);
            AlterReceiveOfficialMessageRequest.Builder builder = new AlterReceiveOfficialMessageRequest.Builder();
            builder.uid = Long.valueOf(loginedUser.getUserId());
            builder.oid = Long.valueOf(oid);
            // Boxed into the request field; the same primitive is captured for the local save on
            // success.
            builder.receive_message = Boolean.valueOf(receMsg);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.d(TAG, "AlterReceiveOfficialMessage--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid + " receMsg == " + receMsg);
                SocketRpcProxy.asyncSendRequest("offudbproxy.AlterReceiveOfficialMessage", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                        try {
                            AlterReceiveOfficialMessageResponse res = (AlterReceiveOfficialMessageResponse) new Wire().parseFrom(responseBytes, AlterReceiveOfficialMessageResponse.class);
                            if (res == null) {
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                return;
                            }
                            int returnCode = res.ret.intValue();
                            AZusLog.i(PublicAccountServiceImpl.TAG, "AlterReceiveOfficialMessage-- returnCode = " + returnCode);
                            in.putExtra("code", returnCode);
                            if (returnCode == 0) {
                                // The flag is saved only after the server accepts it; on failure
                                // the stored flag keeps its old value, so the UI should re-read it
                                // instead of assuming the toggle applied.
                                PublicAccountHelper.saveReceMsgStatus(oid, receMsg);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                // The toast runs after the broadcast, on whatever thread delivers
                                // this callback; showToast uses the application context, not an
                                // Activity.
                                PublicAccountServiceImpl.this.showToast(HelperFunc.getString(R.string.Updated));
                                return;
                            }
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        } catch (Exception ex) {
                            AZusLog.e(PublicAccountServiceImpl.TAG, "AlterReceiveOfficialMessage-- exception = " + ex);
                            in.putExtra("code", 2);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        }
                    }

                    @Override
                    public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                        in.putExtra("code", iErrorCode);
                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        AZusLog.d(PublicAccountServiceImpl.TAG, "AlterReceiveOfficialMessage-- =ResponseFail  errcode == " + iErrorCode);
                    }
                }, true, false);
            } catch (Exception ex) {
                AZusLog.e(TAG, "AlterReceiveOfficialMessage-- exception = " + ex);
                in.putExtra("code", 2);
                broadcastResult(in, "extra_errcode", 166);
            }
        }
    }

    /**
     * Fetches the user's subscribed official accounts and reconciles local storage with them. It
     * does nothing at all unless the config reports public-account support and a user is logged
     * in.
     */
    @Override
    public void ListSubOfficial() {
        if (SomaConfigMgr.getInstance().supportPublicAccount()) {
            CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
            if (loginedUser != null) {
                final Intent in = new Intent("ACTION_LISTSUB_OFFICALMSG");
                ListSubOfficialRequest.Builder builder = new ListSubOfficialRequest.Builder();
                builder.uid = Long.valueOf(loginedUser.getUserId());
                builder.baseinfo(HelperFunc.getMobRequestBase());
                try {
                    AZusLog.d(TAG, "ListSubOfficial--loginedUser.getUserId() = " + loginedUser.getUserId());
                    SocketRpcProxy.asyncSendRequest("offudbproxy.ListSubOfficial", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                            try {
                                ListSubOfficialResponse res = (ListSubOfficialResponse) new Wire().parseFrom(responseBytes, ListSubOfficialResponse.class);
                                if (res == null) {
                                    in.putExtra("code", 2);
                                    PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                    return;
                                }
                                int returnCode = res.ret.intValue();
                                AZusLog.i(PublicAccountServiceImpl.TAG, "ListSubOfficial-- returnCode = " + returnCode);
                                in.putExtra("code", returnCode);
                                if (returnCode == 0) {
                                    // Each returned profile is converted to a model; a null or
                                    // empty profile list yields an empty resList, which is then
                                    // treated as the server saying "no subscriptions".
                                    List<PublicAccountModel> resList = new ArrayList();
                                    if (res.profiles != null && res.profiles.size() > 0) {
                                        for (OfficialProfilePB modelPB : res.profiles) {
                                            PublicAccountModel model = PublicAccountModel.getModelFromPB(modelPB);
                                            resList.add(model);
                                        }
                                        AZusLog.i(PublicAccountServiceImpl.TAG, "ListSubOfficial-- res.profiles.size() = " + res.profiles.size());
                                    }
                                    // Loaded after the server list is built, so the comparison
                                    // uses the stored state at reply time, not at request time.
                                    List<PublicAccountModel> localList = PublicAccountHelper.loadAllPlatformInfo();
                                    // Rewrites local data when the sizes differ, when nothing is
                                    // stored locally, or when some stored account is missing from
                                    // the server list; containsAll depends on PublicAccountModel
                                    // equality. Examples: server 3, local 2 → rewrite; server 0,
                                    // local 0 → still rewritten and broadcast because local size
                                    // is 0; server and local holding the same 2 accounts → no
                                    // write.
                                    if (resList.size() != localList.size() || localList.size() <= 0 || !resList.containsAll(localList)) {
                                        // Mark stored accounts as unfollowed, then store the server's list
                                        for (PublicAccountModel publicAccountModel : localList) {
                                            publicAccountModel.setFollow(false);
                                        }
                                        // The stored list, now marked unfollowed, is written back
                                        // before the server list, so any account present in both
                                        // is written a second time from server data, and accounts
                                        // no longer on the server stay stored but unfollowed.
                                        PublicAccountHelper.savePlatformInfoList(localList);
                                        PublicAccountHelper.savePlatformInfoList(resList);
                                        // Success is broadcast only when local data changed.
                                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                        return;
                                    }
                                    // When the lists match, nothing is broadcast, not even
                                    // success, so a caller waiting for this action must not rely
                                    // on getting a reply in this case.
                                    AZusLog.d(PublicAccountServiceImpl.TAG, "ListSubOfficial--Gets the Same PublicAccount List");
                                    return;
                                }
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                            } catch (Exception ex) {
                                AZusLog.e(PublicAccountServiceImpl.TAG, "ListSubOfficial-- exception = " + ex);
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                            }
                        }

                        @Override
                        public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                            in.putExtra("code", iErrorCode);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                            AZusLog.d(PublicAccountServiceImpl.TAG, "ListSubOfficial-- =ResponseFail  errcode == " + iErrorCode);
                        }
                    }, true, false);
                } catch (Exception ex) {
                    AZusLog.e(TAG, "ListSubOfficial-- exception = " + ex);
                    in.putExtra("code", 2);
                    broadcastResult(in, "extra_errcode", 166);
                }
            }
        }
    }

    /**
     * Fetches one official account's profile, stores it, and records in supportCache whether the
     * account is available in the user's region. The from value is only echoed back on the Intent
     * so the caller can tell which screen asked.
     */
    @Override
    public void AcquireOfficialProfile(final long oid, final int from) {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser != null) {
            final Intent in = new Intent("ACTION_ACQUIRE_OFFICALPROFILE");
            // Set before sending, so every result for this request, including failures, carries
            // it.
            in.putExtra("from", from);
            AcquireOfficialProfileRequest.Builder builder = new AcquireOfficialProfileRequest.Builder();
            builder.uid = Long.valueOf(loginedUser.getUserId());
            builder.oid = Long.valueOf(oid);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.d(TAG, "AcquireOfficialProfile--loginedUser.getUserId() = " + loginedUser.getUserId() + "  oid  " + oid);
                SocketRpcProxy.asyncSendRequest("offudbproxy.AcquireOfficialProfile", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                        try {
                            AcquireOfficialProfileResponse res = (AcquireOfficialProfileResponse) new Wire().parseFrom(responseBytes, AcquireOfficialProfileResponse.class);
                            if (res == null) {
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                return;
                            }
                            int returnCode = res.ret.intValue();
                            AZusLog.i(PublicAccountServiceImpl.TAG, "AcquireOfficialProfile-- returnCode = " + returnCode);
                            in.putExtra("code", returnCode);
                            // Added only after a reply is parsed, so ResponseFail, null replies
                            // and send exceptions broadcast without "cocoIdIndex" and without any
                            // supportCache change.
                            in.putExtra("cocoIdIndex", oid);
                            AZusLog.e(PublicAccountServiceImpl.TAG, "oid is " + oid);
                            // ret 0 marks the account supported even when the profile field is
                            // null; in that case nothing is saved, but success is still broadcast.
                            if (returnCode == 0) {
                                if (res.profile != null) {
                                    PublicAccountHelper.savePlatformInfo(PublicAccountModel.getModelFromPB(res.profile));
                                }
                                PublicAccountServiceImpl.supportCache.put(Long.valueOf(oid), Boolean.valueOf(true));
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                return;
                            }
                            // Only this specific error code caches false; any other non-zero code
                            // leaves the cache as it was, so isPublicAccountSupport can keep
                            // returning -1 or an earlier answer.
                            if (ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue() == returnCode) {
                                PublicAccountServiceImpl.supportCache.put(Long.valueOf(oid), Boolean.valueOf(false));
                                // Writes the same value that was already put in "code" above, so
                                // the broadcast code equals the server's ret in both branches.
                                in.putExtra("code", ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue());
                            }
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        } catch (Exception ex) {
                            AZusLog.e(PublicAccountServiceImpl.TAG, "AcquireOfficialProfile-- exception = " + ex);
                            in.putExtra("code", 2);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        }
                    }

                    @Override
                    public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                        in.putExtra("code", iErrorCode);
                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        AZusLog.d(PublicAccountServiceImpl.TAG, "AcquireOfficialProfile-- =ResponseFail  errcode == " + iErrorCode);
                    }
                }, true, false);
            } catch (Exception ex) {
                AZusLog.e(TAG, "AcquireOfficialProfile-- exception = " + ex);
                in.putExtra("code", 2);
                broadcastResult(in, "extra_errcode", 166);
            }
        }
    }

    /**
     * Searches official accounts by the keyword in reqBean for the given page and broadcasts the
     * results as a serializable list with the server's last-page value. reqBean must be non-null,
     * because its keyword is read before any check.
     */
    @Override
    public void SearchOfficial(SearchRequestBean reqBean, int page) {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser != null) {
            String key = reqBean.keyword;
            final Intent in = new Intent("ACTION_SEARCHOFFICIAL");
            SearchOfficialRequest.Builder builder = new SearchOfficialRequest.Builder();
            builder.uid = Long.valueOf(loginedUser.getUserId());
            builder.baseinfo(HelperFunc.getMobRequestBase());
            builder.query = key;
            builder.page = Integer.valueOf(page);
            // The request bean goes back to receivers on every path, so results can be matched to
            // the query that produced them.
            in.putExtra("extra_bean", reqBean);
            // An empty or null keyword is answered locally and sends no request: success 165 with
            // an empty list and lastpage 0. This path puts no "code" extra on the Intent.
            if (TextUtils.isEmpty(builder.query)) {
                ArrayList<PublicAccountModel> data = new ArrayList();
                in.putExtra("extra_lastpage", 0);
                in.putExtra("extra_data", (Serializable) data);
                broadcastResult(in, "extra_errcode", 165);
                return;
            }
            try {
                AZusLog.d(TAG, "SearchOfficial--loginedUser.getUserId() = " + loginedUser.getUserId() + " query == " + key + " page == " + page);
                SocketRpcProxy.asyncSendRequest("offudbproxy.SearchOfficial", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String retServiceName, byte[] requestParams, byte[] responseBytes) {
                        try {
                            SearchOfficialResponse res = (SearchOfficialResponse) new Wire().parseFrom(responseBytes, SearchOfficialResponse.class);
                            if (res == null) {
                                in.putExtra("code", 2);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                                return;
                            }
                            int returnCode = res.ret.intValue();
                            AZusLog.i(PublicAccountServiceImpl.TAG, "SearchOfficial-- returnCode = " + returnCode);
                            in.putExtra("code", returnCode);
                            if (returnCode == 0) {
                                // Results arrive in server order, one model per returned profile;
                                // no local storage is touched, so search never changes saved
                                // accounts.
                                List<PublicAccountModel> resList = new ArrayList();
                                if (res.profiles != null && res.profiles.size() > 0) {
                                    for (OfficialProfilePB modelPB : res.profiles) {
                                        PublicAccountModel model = PublicAccountModel.getModelFromPB(modelPB);
                                        resList.add(model);
                                    }
                                    AZusLog.i(PublicAccountServiceImpl.TAG, "SearchOfficial-- res.profiles.size() = " + res.profiles.size());
                                }
                                // Passed as the boxed value from the response and may be null if
                                // the server omits it; receivers should read it with that in mind.
                                in.putExtra("extra_lastpage", res.lastpage);
                                // ArrayList is Serializable, so the cast lets the whole list
                                // travel as one Intent extra.
                                in.putExtra("extra_data", (Serializable) resList);
                                PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 165);
                                return;
                            }
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        } catch (Exception ex) {
                            AZusLog.e(PublicAccountServiceImpl.TAG, "SearchOfficial-- exception = " + ex);
                            in.putExtra("code", 2);
                            PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        }
                    }

                    @Override
                    public void ResponseFail(int iErrorCode, String retServiceName, String inParam, byte[] reqBytes) {
                        in.putExtra("code", iErrorCode);
                        PublicAccountServiceImpl.this.broadcastResult(in, "extra_errcode", 166);
                        AZusLog.d(PublicAccountServiceImpl.TAG, "SearchOfficial-- =ResponseFail  errcode == " + iErrorCode);
                    }
                }, true, false);
            } catch (Exception ex) {
                AZusLog.e(TAG, "SearchOfficial-- exception = " + ex);
                in.putExtra("code", 2);
                broadcastResult(in, "extra_errcode", 166);
            }
        }
    }

    /**
     * Builds the toast through HelperFunc with the application context and 0 as the duration
     * argument, then shows it at once.
     */
    private void showToast(String message) {
        HelperFunc.makeToast(BabaApplication.getAppContext(), message, 0).show();
    }
}
