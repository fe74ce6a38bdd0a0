/*
 * Matches the device's stored contacts against server accounts and saves and announces the
 * outcome. matchContact sends the contacts' phone numbers to the getMatchUsers RPC through
 * requestMatch and repeats with a random pause until an attempt succeeds or no user is logged in.
 * requestMatch blocks the calling thread on a monitor that it shares with the asynchronous
 * callback, and the callback fills a shared MatchResult before notifying. After every attempt
 * saveGetMatchUserResult stores a successful result and broadcastMatchResult then sends the
 * outcome as a local broadcast.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.CompressUtil;
import com.braranor.cocovoice.activity.cache.MatchContactFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.friendship.proto.ContactUnformatedPB;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersRequest;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersResponse;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.MatchUserPB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

public class ContactMatcher {
    private static final String TAG;
    private static ContactMatcher instance;

    private ContactMatcher() {
    }

    /**
     * Lazily creates the single instance under the class monitor.
     */
    public static synchronized ContactMatcher getInstance() {
        if (instance == null) {
            synchronized (ContactMatcher.class) {
                if (instance == null) {
                    instance = new ContactMatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread across RPC waits and back-off sleeps. Returns false only when no
     * user is logged in at the start of an attempt, and true as soon as one attempt reports
     * retCode 0.
     */
    public boolean matchContact(List<MatchContactModel> matchList) {
        AZusLog.i(TAG, " ~ -------------matchContact----------");
        // Retry until the match succeeds or the user is logged out
        while (true) {
            if (LoginedUserManager.getCurrentUser() == null) {
                return false;
            }
            MatchResult result = requestMatch(matchList);
            // The result is stored before the end broadcast goes out, and a broadcast is sent for
            // failed attempts as well.
            saveGetMatchUserResult(matchList, result);
            broadcastMatchResult(result);
            // A null result counts as a failure and leads to another attempt.
            if (result != null ? result.isSuccess() : false) {
                return true;
            }
            try {
                // Random back-off from 1000 to just under 6000 ms. For example, Math.random() of
                // 0.5 gives a pause of 3500 ms.
                Thread.sleep((long) ((Math.random() * 5000.0d) + 1000.0d));
            } catch (InterruptedException e) {
                // An interrupt only gets logged, and the loop carries on to the next attempt.
                AZusLog.e(TAG, e);
            }
        }
    }

    /**
     * Does nothing unless the result has retCode 0, which includes the shared EMPTY result.
     */
    public void saveGetMatchUserResult(List<MatchContactModel> matchList, MatchResult matchResult) {
        AZusLog.d(TAG, " ~ saveGetMatchUserResult ");
        if (matchResult == null) {
            return;
        }
        if (matchResult.isSuccess()) {
            FormatUserIdStore.cacheMatchedUsers(matchResult.matchUsers);
            if (!AppUtils.isEmpty(matchList)) {
                for (MatchContactModel m : matchList) {
                    // Every model passed in is marked matched, whether or not the server returned
                    // it. Its uid comes from the store that was filled just above, looked up by
                    // phone.
                    m.setMatched(true);
                    m.setUid(FormatUserIdStore.getStoredFormatUserId(m.getPhone()));
                }
                MatchContactFacade.saveMatchContacts(matchList, true);
            }
            // The synced flag is written only when it is not already set.
            if (!isContactsSynced()) {
                setContactsSynced(true);
            }
            saveMatchUsers(matchResult.matchUsers);
        }
    }

    public void broadcastMatchResult(MatchResult matchResult) {
        if (matchResult == null) {
            // A null result is reported as FAILURE, so receivers get extra_errcode 2 and code 0.
            matchResult = MatchResult.FAILURE;
        }
        AZusLog.d(TAG, "GetMatchUser Result Success " + matchResult.isSuccess());
        Intent ss = new Intent("action_getmatchusers_end");
        ss.putExtra("extra_errcode", matchResult.getErrCode());
        ss.putExtra("code", matchResult.getCode());
        LocalBroadcastHelper.sendLocalBroadcast(ss);
    }

    /**
     * Sends one request, then waits up to 60 s for the callback to fill result. It returns result
     * in every case, including a timeout or an exception.
     */
    private MatchResult requestMatch(List<MatchContactModel> models) {
        if (AppUtils.isEmpty(models)) {
            // EMPTY has retCode 0, so an empty list counts as a successful match without any
            // network call.
            return MatchResult.EMPTY;
        }
        final AtomicBoolean lock = new AtomicBoolean(false);
        final MatchResult result = new MatchResult();
        // If no callback arrives before the wait ends, errCode -1 is what gets broadcast, and
        // retCode keeps its default of -1.
        result.setErrCode(-1);
        try {
            List<ContactUnformatedPB> UnformatedContacts = buildUnformatedContacts(models);
            GetMatchUsersRequest matchRequest = buildMatchRequest(UnformatedContacts);
            // A final alias that the anonymous callback can capture.
            final MatchResult matchResult = result;
            EmptyAsyncCallback callback = new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int headResultCode, String headDesc, String strContent, byte[] bytes) {
                    AZusLog.d(ContactMatcher.TAG, " ~ getMatchuser ResponseFail Thread:" + Thread.currentThread().toString());
                    synchronized (lock) {
                        matchResult.setRetCode(-1);
                        matchResult.setErrCode(headResultCode);
                        matchResult.setErrMsg(headDesc);
                        // On a transport failure both errCode and code carry the header result
                        // code.
                        matchResult.setCode(headResultCode);
                        lock.set(true);
                        lock.notify();
                    }
                }

                @Override
                public void ResponseSuccess(String strContent, byte[] headExtra, byte[] encodingContent) {
                    int retCode;
                    int errCode;
                    AZusLog.d(ContactMatcher.TAG, " ~ getMatchuser ResponseSuccess Thread:" + Thread.currentThread().toString());
                    try {
                        GetMatchUsersResponse response = WireUtils.parseMessage(encodingContent, GetMatchUsersResponse.class);
                        // A missing response, a missing ret or a non-zero ret all give retCode -1
                        // and errCode 2.
                        if (response == null || response.ret == null || response.ret.intValue() != 0) {
                            retCode = -1;
                            errCode = 2;
                        } else {
                            // The response data is gzip-compressed. It is unzipped and parsed into
                            // the user list, and errCode 1 marks a reply with ret 0.
                            matchResult.setMatchUsers(WireUtils.parseMessage(CompressUtil.unGZip(response.data.toByteArray()), MatchUserListPB.class));
                            retCode = response.ret.intValue();
                            errCode = 1;
                        }
                        synchronized (lock) {
                            matchResult.setErrCode(errCode);
                            matchResult.setRetCode(retCode);
                            lock.set(true);
                            lock.notify();
                        }
                    } catch (Exception e) {
                        AZusLog.e(ContactMatcher.TAG, e);
                        synchronized (lock) {
                            matchResult.setErrCode(2);
                            matchResult.setRetCode(-1);
                            lock.set(true);
                            lock.notify();
                        }
                    } catch (Throwable e2) {
                        // Even an unexpected Throwable sets the failure values and wakes the
                        // waiting thread before it is rethrown.
                        synchronized (lock) {
                            matchResult.setErrCode(2);
                            matchResult.setRetCode(-1);
                            lock.set(true);
                            lock.notify();
                            throw e2;
                        }
                    }
                }
            };
            AZusLog.d(TAG, " ~ syncCallHttpChanel-- getMatchUsers " + Thread.currentThread().toString());
            // The RPC times out after 20 s, while the wait below allows up to 60 s.
            SocketRpcClient.callHttpMethodWithTimeout("friendsproxy.getMatchUsers", matchRequest.toByteArray(), callback, 20000);
            // Wait for the callback to deliver the result
            synchronized (lock) {
                // The callback may already have run on another thread before this block is
                // entered. The flag check keeps the thread from waiting the full 60 s for a notify
                // that has already happened.
                if (!lock.get()) {
                    AZusLog.d(TAG, " ~ getMatchUsers lock.wait  ");
                    lock.wait(60000);
                }
            }
        } catch (Exception e) {
            // Exceptions from building the request or from waiting are logged, and result comes
            // back with its current values.
            AZusLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Contacts with an empty phone are skipped, so the list can be shorter than models, or empty.
     */
    private static List<ContactUnformatedPB> buildUnformatedContacts(List<MatchContactModel> models) {
        List<ContactUnformatedPB> result = new ArrayList<>();
        if (AppUtils.isEmpty(models)) {
            return result;
        }
        for (MatchContactModel matchContactModel : models) {
            String phone = matchContactModel.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                result.add(new ContactUnformatedPB.Builder().phone(phone).build());
            }
        }
        return result;
    }

    private GetMatchUsersRequest buildMatchRequest(List<ContactUnformatedPB> unformatedlist) {
        GetMatchUsersRequest.Builder builder = new GetMatchUsersRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = AppUtils.getUid();
        long t1 = System.currentTimeMillis();
        // The phone list is serialized into a GetMatchUserParam and gzip-compressed below before
        // it is set as the request's data bytes. The timings and sizes are only logged.
        byte[] body = new GetMatchUserParam.Builder().phones(unformatedlist).build().toByteArray();
        long t2 = System.currentTimeMillis();
        AZusLog.d(TAG, "getMatchUsers toByteArray  " + (t2 - t1) + " length--" + body.length);
        byte[] bodyZipByte = CompressUtil.gZip(body);
        AZusLog.d(TAG, "getMatchUsers CompressUtil.gZip " + (System.currentTimeMillis() - t2) + " length--" + bodyZipByte.length);
        builder.data = ByteString.of(bodyZipByte);
        return builder.build();
    }

    /**
     * Reads and writes of the synced flag share the class monitor. The flag is the "first matched"
     * setting that the contacts list loader and the activation reset read.
     */
    public static boolean isContactsSynced() {
        synchronized (ContactMatcher.class) {
            return GetMatchUserManager.isFirstMatched();
        }
    }

    public static void setContactsSynced(boolean synced) {
        synchronized (ContactMatcher.class) {
            GetMatchUserManager.setFirstMatched(synced);
        }
    }

    /**
     * Saves nothing when no user is logged in.
     */
    public static void saveMatchUsers(MatchUserListPB userListPB) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        UserDataManager.saveBabaAccounts(extractAccounts(userListPB), null);
    }

    /**
     * Null or empty input gives an empty list. Entries without an account are dropped.
     */
    private static List<BabaAccountPB> extractAccounts(MatchUserListPB userListPB) {
        List<BabaAccountPB> accounts = new ArrayList<>();
        if (userListPB == null || userListPB.users == null || userListPB.users.isEmpty()) {
            return accounts;
        }
        for (MatchUserPB u : userListPB.users) {
            if (u.user != null) {
                accounts.add(u.user);
            }
        }
        return accounts;
    }

    /**
     * Re-runs matchContact on the stored match contacts on this thread, so it blocks until success
     * or logout. When nothing is stored, it only marks the match as ended.
     */
    public void checkUnmatchedContacts() {
        AZusLog.d(TAG, " ~   check last unMatch ");
        List<MatchContactModel> unmatched = MatchContactFacade.getMatchContacts();
        if (!AppUtils.isEmpty(unmatched)) {
            getInstance().matchContact(unmatched);
        } else {
            UserDataManager.setMatchEnd();
        }
    }

    static {
        TAG = "c";
    }
}
