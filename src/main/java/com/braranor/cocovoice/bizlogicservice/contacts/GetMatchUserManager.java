/*
 * Sends the phone numbers of local contacts to the server to learn which belong to registered
 * users, then stores and announces the outcome. matchContact drives each round. fetchMatchUsers
 * builds a gzip-compressed request, fires an asynchronous socket call, and blocks the calling
 * thread until a callback fills a GetMatchUserResult or 60 seconds pass. saveGetMatchUserResult
 * then persists contacts, uids and user records, and notifyGetMatchUserResult broadcasts the
 * result locally. Failed rounds are retried after a random pause for as long as a user is logged
 * in, so callers must not run this on a thread that cannot block. The first-matched setting is
 * guarded by the class monitor, the same lock getInstance takes.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.CompressUtil;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.helper.MatchContactHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.friendship.proto.ContactUnformatedPB;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersRequest;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersResponse;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.MatchUserPB;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

public class GetMatchUserManager {

    private static GetMatchUserManager instance;

    private static final String TAG = GetMatchUserManager.class.getSimpleName();

    private GetMatchUserManager() {

    }

    /**
     * Lazily creates the single shared instance; the method itself holds the class monitor, so
     * concurrent first calls still create only one object.
     */
    public static synchronized GetMatchUserManager getInstance() {
        if (instance == null) {
            synchronized (GetMatchUserManager.class) {
                if (instance == null) {
                    instance = new GetMatchUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks until a round succeeds or no user is logged in, and returns true only after a
     * successful round. Every round, failed ones included, is saved and broadcast, so listeners
     * get one action_getmatchusers_end per attempt. If nobody is logged in on entry, nothing is
     * sent and false is returned.
     */
    public boolean matchContact(List<MatchContactModel> matchContactModels) {
        AZusLog.i(TAG, " ~ -------------matchContact----------");
        boolean result = false;
        while (LoginedUserMgr.getCurrentLoginedUser() != null) {
            GetMatchUserResult getMatchUserResult = fetchMatchUsers(matchContactModels);
            saveGetMatchUserResult(matchContactModels, getMatchUserResult);
            notifyGetMatchUserResult(getMatchUserResult);
            result = getMatchUserResult != null && getMatchUserResult.isSuccess();
            if (!result) {
                try {
                    // Random pause between 1000 and 6000 ms spreads out retries; for example,
                    // Math.random() of 0.4 gives 1000 + 2000 = 3000 ms.
                    long backoDelay = (long) (1000 + 5000 * Math.random());
                    Thread.sleep(backoDelay);
                } catch (InterruptedException e) {
                    AZusLog.e(TAG, e);
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Null or failed results are ignored. On success every passed contact is marked matched,
     * including ones the server did not return, and gets whatever uid the phone lookup yields. The
     * formatted ids from the response are saved before that per-contact lookup runs.
     */
    public void saveGetMatchUserResult(List<MatchContactModel> matchContactModels, GetMatchUserResult getMatchUserResult) {
        AZusLog.d(TAG, " ~ saveGetMatchUserResult ");
        if (getMatchUserResult != null && getMatchUserResult.isSuccess()) {
            MatchUserListPB resultListPB = getMatchUserResult.matchUserList;
            FormatUserIdHelper.saveFormatUserids(resultListPB);
            if (!HelperFunc.isEmpty(matchContactModels)) {
                for (MatchContactModel model : matchContactModels) {
                    model.setMatched(true);
                    model.setUid(FormatUserIdHelper.getUidByPhone(model.getPhone()));
                }
                MatchContactHelper.saveContacts(matchContactModels, true);
            }

            if (!isFirstMatched()) {
                setFirstMatched(true);
            }
            // For an empty contact list the result is the shared OK_RESULT with no user list,
            // which extractUsers turns into an empty list.
            processMatchUserListPB(resultListPB);
        }
    }

    public void notifyGetMatchUserResult(GetMatchUserResult r) {
        // A null result is reported as FAIL_RESULT, so receivers always get both extras.
        if (r == null)
            r = GetMatchUserResult.FAIL_RESULT;
        AZusLog.d(TAG, "GetMatchUser Result Success " + r.isSuccess() + "");
        Intent intent = new Intent("action_getmatchusers_end");
        // extra_errcode carries one of four values: 1 on success, 2 for an unparsable or non-zero
        // server reply, the transport error code on ResponseFail, or -1 when no callback arrived
        // in time. The code extra is set only by ResponseFail and otherwise stays 0.
        intent.putExtra("extra_errcode", r.getErrCode());
        intent.putExtra("code", r.getErrorCode());
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
    }

    /**
     * An empty or null list short-circuits to the shared OK_RESULT without any network call.
     * Otherwise ret starts out failed (retCode -1, errCode -1), so a timeout or an exception while
     * building the request returns a failure.
     */
    private GetMatchUserResult fetchMatchUsers(List<MatchContactModel> matchContactModels) {
        if (HelperFunc.isEmpty(matchContactModels)) {
            return GetMatchUserResult.OK_RESULT;
        } else {
            // Serves both as the completion flag and as the monitor the callbacks notify on.
            final AtomicBoolean a = new AtomicBoolean(false);
            final GetMatchUserResult ret = new GetMatchUserResult();
            ret.setErrCode(-1);
            try {
                final GetMatchUsersRequest request = buildRequest(buildContactList(matchContactModels));
                final GetMatchUserResult callbackResult = ret;
                CocoSocketAsyncCallbackBase callback = new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
                        AZusLog.d(TAG, " ~ getMatchuser ResponseFail Thread:" + Thread.currentThread().toString());
                        synchronized (a) {
                            callbackResult.setResponseRetCode(-1);
                            callbackResult.setErrCode(errorcode);
                            callbackResult.setErrorMessage(errstr);
                            callbackResult.setErrorCode(errorcode);
                            a.set(true);
                            a.notify();
                        }
                    }

                    @Override
                    public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                        AZusLog.d(TAG, " ~ getMatchuser ResponseSuccess Thread:" + Thread.currentThread().toString());
                        // These defaults mean failure unless the reply parses and its ret is 0.
                        // The finally block publishes the values in every case and wakes the
                        // waiting thread.
                        int errCode = 2;
                        int resultCode = -1;
                        GetMatchUsersResponse response;
                        try {
                            Wire wire = new Wire();
                            response = wire.parseFrom(rspParam, GetMatchUsersResponse.class);
                            if (response != null && response.ret != null && response.ret == 0) {
                                // The matched users come back gzip-compressed inside data,
                                // mirroring how the request payload is sent.
                                MatchUserListPB matchUserListPB = new Wire().parseFrom(CompressUtil.unGZip(response.data.toByteArray()), MatchUserListPB.class);
                                callbackResult.setMatchUserList(matchUserListPB);
                                errCode = 1;
                                resultCode = response.ret;
                            }
                        } catch (Exception e) {
                            AZusLog.e(TAG, e);
                        } finally {
                            synchronized (a) {
                                callbackResult.setErrCode(errCode);
                                callbackResult.setResponseRetCode(resultCode);
                                a.set(true);
                                a.notify();
                            }
                        }
                    }
                };
                AZusLog.d(TAG, " ~ syncCallHttpChanel-- getMatchUsers " + Thread.currentThread().toString());
                // The proxy is given a 20000 timeout, while the local wait below allows up to
                // 60000 ms.
                SocketRpcProxy.asyncCallHttpChanel("friendsproxy.getMatchUsers", request.toByteArray(), callback, 20000);
                synchronized (a) {
                    // Checking the flag under the lock covers a callback that finished before this
                    // thread reached wait. Without the check, that notify would be lost and the
                    // thread would sit out the full minute.
                    if (!a.get()) {
                        AZusLog.d(TAG, " ~ getMatchUsers lock.wait  ");
                        a.wait(60000L);
                    }
                }
            } catch (Exception ex) {

                AZusLog.e(TAG, ex);
            }
            return ret;
        }
    }

    /**
     * Contacts with a null or empty phone are dropped, so the request can hold fewer entries than
     * the input list.
     */
    private static List<ContactUnformatedPB> buildContactList(List<MatchContactModel> matchContactModels) {
        List<ContactUnformatedPB> contactUnformatedPBList = new ArrayList<ContactUnformatedPB>();
        if (!HelperFunc.isEmpty(matchContactModels)) {
            for (MatchContactModel contactModel : matchContactModels) {
                String phone = contactModel.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    ContactUnformatedPB pb = new ContactUnformatedPB.Builder()
                            .phone(phone)
                            .build();
                    contactUnformatedPBList.add(pb);
                }
            }
        }
        return contactUnformatedPBList;
    }

    /**
     * The phones are placed in a GetMatchUserParam that is serialized and gzipped into data, while
     * uid and base info travel uncompressed.
     */
    private GetMatchUsersRequest buildRequest(List<ContactUnformatedPB> contactUnformatedPBList) {
        GetMatchUsersRequest.Builder builder = new GetMatchUsersRequest.Builder();
        builder.baseinfo(HelperFunc.getMobRequestBase());
        builder.uid = HelperFunc.getUserId();

        long t0 = System.currentTimeMillis();
        GetMatchUserParam getMatchUserParam = new GetMatchUserParam.Builder()
                .phones(contactUnformatedPBList)
                .build();
        byte[] data = getMatchUserParam.toByteArray();
        long t1 = System.currentTimeMillis();
        AZusLog.d(TAG, "getMatchUsers toByteArray  " + (t1 - t0) + " length--" + data.length);
        byte[] compresseddata = CompressUtil.gZip(data);
        long t2 = System.currentTimeMillis();
        AZusLog.d(TAG, "getMatchUsers CompressUtil.gZip " + (t2 - t1) + " length--" +compresseddata.length);
        builder.data = ByteString.of(compresseddata);
        return builder.build();
    }

    /**
     * Reads and writes of the first-matched setting share the class monitor, so a check-then-set
     * from another synchronized caller is not interleaved.
     */
    public static boolean isFirstMatched(){
        synchronized (GetMatchUserManager.class) {
            return SettingHelper.isContactFirstMatched();
        }
    }

    public static void setFirstMatched(boolean b){
        synchronized (GetMatchUserManager.class) {
            SettingHelper.setContactFirstMatched(b);
        }
    }

    /**
     * 将匹配到的用户保存到本地数据库
     * @param matchUserListPB 后台搜索结果
     */
    public static void processMatchUserListPB(MatchUserListPB matchUserListPB) {
        // Skipped entirely when nobody is logged in.
        if (LoginedUserMgr.getCurrentLoginedUser() != null) {
            List<BabaAccountPB> cocoAccountPBs = extractUsers(matchUserListPB);
            UserHelper.saveUserFromSimpleCocoAccountPBs(cocoAccountPBs, null);
        }
    }

    /**
     * Never returns null; entries whose user is null are skipped.
     */
    private static List<BabaAccountPB> extractUsers(MatchUserListPB result) {
        List<BabaAccountPB> cocoAccountPBs = new ArrayList<BabaAccountPB>();
        if (result != null && result.users != null && !result.users.isEmpty()) {
            for (MatchUserPB matchUserPB : result.users) {
                if (matchUserPB.user != null)
                    cocoAccountPBs.add(matchUserPB.user);
            }
        }
        return cocoAccountPBs;
    }

    /**
     * Retries contacts still stored as unmatched and blocks inside matchContact while doing so.
     * Only when none remain is the match phase marked as ended here.
     */
    public void checkMatchedContact(){
        AZusLog.d(TAG, " ~   check last unMatch ");
        List<MatchContactModel> unMatchedcontactModels = MatchContactHelper.loadUnMatchedContacts();
        if(!HelperFunc.isEmpty(unMatchedcontactModels))
            GetMatchUserManager.getInstance().matchContact(unMatchedcontactModels);
        else
            UserHelper.setIsMatchEnd();
    }
}
