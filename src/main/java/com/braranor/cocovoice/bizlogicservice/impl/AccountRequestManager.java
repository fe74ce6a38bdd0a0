/*
 * Sends account and settings requests for the logged-in user to the accountproxy service through
 * SocketRpcClient, and reports each outcome as a broadcast Intent. Each request method reads the
 * current user from LoginedUserManager and returns silently when there is none. It then builds a
 * request carrying that user's uid and AppUtils.getBaseInfo(), and passes an anonymous
 * EmptyAsyncCallback, which in most methods parses the reply with WireUtils. On ret 0 the callback
 * updates local state (UserPrefs, the stored current user, UserDataManager, UserEccHelper or
 * SelfEccHelper) and calls sendResult with status 165 under "extra_errcode". Failures send 166 or
 * a mapped value, with "code" holding the RPC error code, the server ret, or 2 for an unreadable
 * reply or a thrown exception. Name, avatar and status changes differ: their failure paths still
 * write the new value locally and keep it for a later sync.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.PropertySyncService;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserEccHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.pending.PendingItem;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.service.PushMessageDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.accountapp.proto.DeleteAccountWithPhoneCheckRequest;
import com.selvevik.javaserver.accountapp.proto.DeleteAccountWithPhoneCheckResponse;
import com.selvevik.javaserver.accountapp.proto.EBabaAutoDownloadSettingType;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendRequest;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendResponse;
import com.selvevik.javaserver.accountapp.proto.GetBatchUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetBatchUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListRequest;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListResponse;
import com.selvevik.javaserver.accountapp.proto.GetUidByQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.GetUidByQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.GetUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.GetUserQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionRequest;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionResponse;
import com.selvevik.javaserver.accountapp.proto.RevokeQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.RevokeQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAutoSaveGalleryRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAutoSaveGalleryResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAutodownloadOptionRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateDeviceTokenRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateDeviceTokenResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;
import com.selvevik.javaserver.accountapp.proto.UpdatePreviewRequest;
import com.selvevik.javaserver.accountapp.proto.UpdatePreviewResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateProfilePhotoPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateProfilePhotoPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateRegionPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateRegionPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateStatusPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateStatusPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateUserMuteRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateVibrateRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateVibrateResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateWebAlertRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpResponse;
import com.selvevik.javaserver.accountapp.proto.UserEccPB;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Holds no per-request fields, only the log tag and the shared instance. Each call captures its
 * own user, intent and arguments in the anonymous callback it hands to SocketRpcClient, so
 * concurrent requests do not share result state.
 */
public class AccountRequestManager {

   /**
    * Tag used by most log calls in this class; the two profile fetches log some lines under
    * literal method-name tags instead.
    */
   private static final String logTag = "r";

   /**
    * Set by the first getInstance call and never reset anywhere in this class.
    */
   private static AccountRequestManager instance = null;

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static AccountRequestManager getInstance() {
      if (instance != null) {
         return instance;
      }
      instance = new AccountRequestManager();
      return instance;
   }

   /** 修改用户昵称 */
   public void updateName(final String name) {
      // Sends the new nickname and broadcasts the outcome on "action_updatename_end". Success is
      // confirmed only by ret 0 with a non-empty name. Every other outcome except the two server
      // validation codes goes through notifyNameChanged: a transport error, an unreadable reply,
      // an unknown ret, or an exception in parsing or in sending. That helper writes the name into
      // the stored user anyway and queues it for a later sync. Returns without any broadcast when
      // nobody is logged in.
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      // Created once before the call and captured by the callback, so whichever outcome fires
      // broadcasts this same object with every extra put on it so far.
      final Intent intent = new Intent("action_updatename_end");

      final UpdateNameRequest.Builder requestBuilder = new UpdateNameRequest.Builder();
      requestBuilder.name = name;
      requestBuilder.uid = loginedUser.getUserId();
      // Each request in this class is stamped with AppUtils.getBaseInfo() at the moment it is
      // built, not when the reply arrives.
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      // An exception while encoding or sending lands in the outer catch below. That catch takes
      // the same local-save path as a server failure, so the caller never sees the exception.
      try {
         AZusLog.e(logTag,
            "updateName loginedUser.getUserId() = " + loginedUser.getUserId()
               + " name = " + name);
         // The remote method is chosen by its string name. Every call in this class passes the
         // arguments 10, true and false in the same positions. Results come back only through the
         // callback, so this method itself reports nothing to its caller.
         SocketRpcClient.callMethod("accountproxy.updateName",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // Transport-level failure. The errorCode put under "code" here does not survive,
                  // because notifyNameChanged overwrites "code" with 2 before it broadcasts status
                  // 166.
                  AZusLog.e(logTag, "updateName  ResponseFail");
                  intent.putExtra("code", errorCode);
                  notifyNameChanged(intent, "extra_errcode",
                     166, name, loginedUser);

               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateNameResponse response = WireUtils.parseMessage(responseData,
                        UpdateNameResponse.class);
                     // A reply that parses to null is handled exactly like a failed call: the name
                     // is still saved locally and queued for sync.
                     if (response == null) {
                        notifyNameChanged(intent, "extra_errcode",
                           166, name, loginedUser);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, "returnCode = " + returnCode);

                     // From here on "code" carries the server ret, unless a branch below calls
                     // notifyNameChanged, which replaces it with 2.
                     intent.putExtra("code", returnCode);
                     // Only ret 0 together with a non-empty name counts as confirmed. The name is
                     // written to the stored user and status 165 is broadcast, with no sync
                     // queued. A ret 0 with an empty name is checked against the two name error
                     // codes below and otherwise ends on the optimistic failure path.
                     if (returnCode == 0 && (!TextUtils.isEmpty(name))) {
                        loginedUser.setName(name);
                        // setCurrentUser stores the mutated user object, so the confirmed name
                        // becomes part of the persisted current user before the broadcast goes
                        // out.
                        LoginedUserManager.setCurrentUser(loginedUser);
                        sendResult(intent, "extra_errcode",
                           165);
                     } else if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH.getValue() == returnCode) {
                        //名字长度不对
                        sendResult(intent, "extra_errcode",
                           181);
                     } else if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI.getValue() == returnCode) {
                        // Like the length error above, which broadcasts 181, this emoji rejection
                        // broadcasts 182. Neither validation branch touches the stored user or
                        // UnsyncUserStore, so a name the server rejected as invalid is never saved
                        // locally or retried later.
                        sendResult(intent, "extra_errcode",
                           182);
                     } else {
                        // Any other ret falls back to the optimistic path: the name is saved
                        // locally, "code" is forced to 2, status 166 is broadcast, and a pending
                        // name sync is queued.
                        notifyNameChanged(intent, "extra_errcode",
                           166, name, loginedUser);
                     }
                  } catch (Exception e) {
                     // Errors while parsing or storing the confirmed name also take the optimistic
                     // path, so the user keeps the new name on screen.
                     notifyNameChanged(intent, "extra_errcode",
                        166, name, loginedUser);

                     AZusLog.e(logTag, "exception = " + e);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         // Reached when encoding or sending throws, on the caller's own thread rather than in a
         // callback.
         AZusLog.e(logTag, "exception = " + e);

         notifyNameChanged(intent, "extra_errcode",
            166, name, loginedUser);

      }
   }

   /**
    * Optimistic fallback for a name change that was not confirmed. Every caller passes
    * "extra_errcode" and 166. It runs from the callbacks and from updateName's outer catch. The
    * steps run in order: write the name, store the user, force "code" to 2, broadcast, record the
    * pending item, then request the sync.
    */
   private void notifyNameChanged(Intent intent, String sendParamType,
                                  int errorCode, String name, CurrentUser loginedUser) {
      // The user object captured when the request started is mutated and stored again, so the
      // stored name matches what was typed even though the server did not accept it.
      loginedUser.setName(name);
      LoginedUserManager.setCurrentUser(loginedUser);
      // Overwrites any errorCode or server ret the caller put on the intent earlier, so receivers
      // of this path always see "code" 2.
      intent.putExtra("code", 2);

      sendResult(intent, sendParamType, errorCode);
      // The pending item holds uid, name and the server time read at this moment, after the
      // failure, not the time the request was sent.
      UnsyncUserStore.setUnsyncNickName(new PendingItem(
         loginedUser.getUserId(), name, SessionManager.getInstance()
         .getServerTime()));
      // The pending item is stored before the sync is requested.
      PropertySyncService.getInstance().requestNameSync();

   }

   /**
    * Optimistic fallback for a status change. It stamps the user's other-data time with the server
    * clock and clears its other-data-updated flag. It applies note and status_type with the same
    * rule as the success path, stores the user, adds it to UnsyncUserStore, forces "code" to 2 and
    * broadcasts. Unlike the name and avatar helpers, it asks PropertySyncService for no sync.
    */
   private void notifyStatusChanged(Intent intent, String SendParamType,
                                    int errorCode, int status_type, String note, int status,
                                    CurrentUser loginedUser) {
      loginedUser
         .setOhterdataUpdatedTime(SessionManager.getInstance().getServerTime());
      loginedUser.setOtherDataUpdated(false);
      // status_type 1 keeps the custom note text. status_type 0 stores the preset number as text,
      // so status 3 becomes the note "3". Any other type leaves the note as it was but still
      // records the type below.
      if (status_type == 1) {
         loginedUser.setNote(note);
      } else if (status_type == 0) {
         loginedUser.setNote(status + "");
      }
      loginedUser.setStatus_type(status_type);
      LoginedUserManager.setCurrentUser(loginedUser);
      UnsyncUserStore.setUnsyncUser(loginedUser);

      intent.putExtra("code", 2);
      sendResult(intent, SendParamType, errorCode);

   }

   /**
    * Optimistic fallback for an avatar change. It stores both URLs and the current server time as
    * the avatar update time on the user, persists the user, adds it to UnsyncUserStore, forces
    * "code" to 2, broadcasts the given status, and only then asks PropertySyncService for an
    * avatar sync.
    */
   private void notifyAvatarChanged(Intent intent, String sendParamType,
                                    int errorCode, String avatarUrl, String avatarUrllow,
                                    CurrentUser loginedUser) {
      // avatarUrllow receives the caller's avatarPrevUrl argument and is stored as the preview
      // URL; only the full URL was part of the request.
      loginedUser.setAvatarPrevUrl(avatarUrllow);
      loginedUser.setAvatarUrl(avatarUrl);
      loginedUser.setAvatarUpdatedTime(SessionManager.getInstance()
         .getServerTime());

      LoginedUserManager.setCurrentUser(loginedUser);
      UnsyncUserStore.setUnsyncUser(loginedUser);
      intent.putExtra("code", 2);
      sendResult(intent, sendParamType, errorCode);
      PropertySyncService.getInstance().requestAvatarSync();

   }

   /**
    * Registers a push registration id for the logged-in user and broadcasts on
    * "action_updatedevicetoken_end". Nothing is sent or broadcast when the id is empty, nobody is
    * logged in, or PushMessageDispatcher already holds this exact id for this uid. The id reaches
    * that cache only after ret 0, so a failed upload is sent again the next time the same id is
    * passed in.
    */
   public void updateDeviceToken(final String registrationId) {
      if (TextUtils.isEmpty(registrationId)) {
         return;
      }
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final long myUid = loginedUser.getUserId();
      // The cache is keyed by uid. A missing or null entry never equals a non-empty id, so a first
      // registration always goes out.
      if (registrationId.equals(PushMessageDispatcher.loadRpcCache(myUid))) {
         return;
      }

      final Intent intent = new Intent(
         "action_updatedevicetoken_end");

      // Both type values are fixed and sent unchanged on every call; the shown code gives them no
      // further meaning.
      final int appType = 0;
      final int deviceType = 1;
      UpdateDeviceTokenRequest.Builder requestBuilder = new UpdateDeviceTokenRequest.Builder();
      requestBuilder.device_token = registrationId;
      requestBuilder.app_type = appType;
      requestBuilder.device_type = deviceType;
      requestBuilder.uid = myUid;
      // The OS version is sent as the SDK level in decimal text, so SDK level 29 is sent as "29".
      requestBuilder.osversion = String
         .valueOf(android.os.Build.VERSION.SDK_INT);
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(logTag,
            "updateDeviceToken loginedUser.getUserId() = "
               + loginedUser.getUserId() + " registrationId = "
               + registrationId + " appType = " + appType);

         SocketRpcClient.callMethod("accountproxy.updateDeviceToken",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // On a transport failure the token cache stays unchanged and "code" keeps the
                  // RPC errorCode next to status 166.
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.e(logTag, "updateDeviceToken fail");
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateDeviceTokenResponse response = WireUtils.parseMessage(responseData,
                        UpdateDeviceTokenResponse.class);
                     // An unreadable reply leaves the cache untouched, so the same id will be sent
                     // again later.
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent, "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, "updateDeviceToken returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // The only write to the token cache. After it, the early-return check
                        // above skips this id for this uid until the cached value changes.
                        PushMessageDispatcher.saveRpcCache(myUid,
                           registrationId);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        // A non-zero ret also leaves the cache as it was; "code" holds that ret.
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     // Exceptions from parsing or from saving the cache report "code" 2 and status
                     // 166. A save that threw may leave the id uncached, so it is retried.
                     intent.putExtra("code", 2);
                     sendResult(intent, "extra_errcode",
                        166);
                     AZusLog.e(logTag, "exception = " + e);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "exception = " + e);

         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Fetches reduced profiles for the given uids and saves them through UserDataManager on the
    * global queue. Broadcasts on "action_get_babaAccount_end" come only from failure paths. A ret
    * of 0 schedules the save and sends nothing from this method, so no 165 status is ever produced
    * here.
    */
   public void fetchSimpleAccounts(final List<Long> uids) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_get_babaAccount_end");
      GetSimpleBabaAccountListRequest.Builder builder = new GetSimpleBabaAccountListRequest.Builder();
      builder.uid = loginedUser.getUserId();
      // The uid list goes into the request as given, with no emptiness or duplicate check in this
      // method.
      builder.friendUids(uids);
      builder.baseinfo(AppUtils.getBaseInfo());

      try {
         AZusLog.e(logTag, "getSimpleBabaAccountList loginedUser.getUserId() = "
            + loginedUser.getUserId());
         SocketRpcClient.callMethod("accountproxy.getSimpleBabaAccountList",
            builder.build().toByteArray(), 10,
            new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // These failure logs use the method name as their tag instead of logTag.
                  AZusLog.d("getSimpleBabaAccountList", "fail");
                  AZusLog.d("getSimpleBabaAccountList,errorcode===", errorCode
                     + "");
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {

                     GetSimpleBabaAccountListResponse response = WireUtils.parseMessage(responseData,
                        GetSimpleBabaAccountListResponse.class);
                     // An unreadable reply broadcasts "code" 2 with status 166 and saves nothing.
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, " getSimpleBabaAccountList returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        final List<BabaAccountPB> profiles = response.profiles;
                        if (profiles == null) {
                           intent.putExtra("code", 2);

                           sendResult(intent,
                              "extra_errcode",
                              166);
                        }
                        // The save runs as a Runnable on GlobalQueueHolder.globalQueue, so it
                        // happens after this callback returns. Exceptions thrown inside it are not
                        // caught by the catch below. The second argument to saveBabaAccounts is
                        // always null here.
                        GlobalQueueHolder.globalQueue.execute(new Runnable() {
                           public void run() {
                              UserDataManager
                                 .saveBabaAccounts(profiles, null);
                           }
                        });
                     } else {
                        // A non-zero ret is passed through as the status itself rather than mapped
                        // to 166. For example, ret 7 broadcasts extra_errcode 7, with 7 under
                        // "code" as well.
                        sendResult(intent,
                           "extra_errcode", returnCode);
                     }

                  } catch (Exception e) {
                     // Only parsing and scheduling errors reach this catch, since the save itself
                     // runs later on the queue.
                     AZusLog.e(logTag, "exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         // Encoding or sending errors broadcast "code" 2 and status 166 on the caller's thread.
         AZusLog.e(logTag, "exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Fetches one friend's full profile and broadcasts on "action_getsimple_end". A profile for a
    * friend who is not blocked is converted, saved, and broadcast with status 165. A blocked
    * friend ends silently, with nothing saved or sent. A ret of 0 without a profile, or the
    * user-not-existed code, deletes the local user and last-seen entry and broadcasts status 1000
    * with a placeholder. Any other ret is broadcast as its own value.
    */
   public void fetchBabaAccount(final long friendUid) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_getsimple_end");
      // friendUid travels both in the request and, captured by the callback, in the delete and
      // placeholder branches.
      GetBabaAccountPBFriendRequest.Builder builder = new GetBabaAccountPBFriendRequest.Builder();
      builder.uid = loginedUser.getUserId();
      builder.friendUid = friendUid;
      builder.baseinfo(AppUtils.getBaseInfo());

      try {
         AZusLog.e(logTag, "getCocoAccountPB loginedUser.getUserId() = "
            + loginedUser.getUserId() + " friendUid = " + friendUid);
         SocketRpcClient.callMethod("accountproxy.getBabaAccountPBFriend",
            builder.build().toByteArray(), 10,
            new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  AZusLog.d("getCocoAccountPB", "fail");
                  AZusLog.d("getCocoAccountPB,errorcode===", errorCode + "");
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {

                     GetBabaAccountPBFriendResponse response = WireUtils.parseMessage(responseData,
                        GetBabaAccountPBFriendResponse.class);
                     // An unreadable reply broadcasts "code" 2 with status 166 and changes nothing
                     // locally.
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag,
                        " getBabaAccountPBFriend returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     // "code" was already set to ret, so every branch below broadcasts 0 under
                     // "code" except the not-existed and pass-through branches, which carry the
                     // server ret.
                     if (returnCode == 0) {
                        BabaAccountPB mCocoAccountPB = response.profile;
                        if (mCocoAccountPB != null) {
                           // The block check comes before any write. A blocked friend's stored
                           // record is neither refreshed nor deleted, and no broadcast is sent at
                           // all, not even a failure.
                           if (BlockListHelper.isBlocked(friendUid)) {
                              return;
                           }
                           // The profile is converted to a UserModel before saving. "cocoIdIndex"
                           // then takes the converted model's id, not friendUid directly.
                           UserModel user = UserDataManager
                              .fromBabaAccount(mCocoAccountPB);
                           AZusLog.e(logTag, "mCocoAccountPB " + user.toString());
                           UserDataManager.saveUser(user);
                           // Receivers of status 165 find the saved user's id under "cocoIdIndex".
                           intent.putExtra(
                              "cocoIdIndex",
                              user.getUserId());
                           sendResult(intent,
                              "extra_errcode",
                              165);
                        } else {
                           //delete
                           UserDataManager.deleteUserById(friendUid);
                           LastSeenUtil.removeUserActive(friendUid);
                           // The placeholder carries only the uid and status_type 2, and it goes
                           // out under "user" with status 1000. The not-existed branch below
                           // builds the same placeholder.
                           UserModel user = new UserModel();
                           user.setUserId(friendUid);
                           user.setStatus_type(2);
                           intent.putExtra("user", user);
                           sendResult(intent,
                              "extra_errcode",
                              1000);
                        }
                     } else if (ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue() == returnCode) {
                        //delete
                        UserDataManager.deleteUserById(friendUid);
                        // Same cleanup and status 1000 as a ret 0 without a profile: the server's
                        // not-existed code and an empty success are treated alike.
                        LastSeenUtil.removeUserActive(friendUid);
                        UserModel user = new UserModel();
                        user.setUserId(friendUid);
                        user.setStatus_type(2);
                        intent.putExtra("user", user);
                        sendResult(intent,
                           "extra_errcode",
                           1000);
                     } else {
                        // Any other code is broadcast unchanged as the status, for example ret 9
                        // gives extra_errcode 9.
                        sendResult(intent,
                           "extra_errcode", returnCode);
                     }
                  } catch (Exception e) {
                     // Conversion or save errors in the success branch also end here, with "code"
                     // 2 and status 166.
                     AZusLog.e(logTag, "exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }
 

   /** 修改记录提醒 */
   public void updateAlert(final boolean enable_alert) {
      // Sends the notification-alert switch. Only after ret 0 does it store the value with
      // UserPrefs.setNotificationAlert and broadcast 165 on "action_updatealert_end". Every
      // failure leaves the stored preference unchanged and broadcasts 166. "code" holds the RPC
      // errorCode, the server ret, or 2 when the reply could not be read or an exception was
      // thrown. Most settings methods below follow this same shape, each with its own action and
      // setter.
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_updatealert_end");

      UpdateAlertRequest.Builder requestBuilder = new UpdateAlertRequest.Builder();
      // The requested value is captured as a final argument, so the callback stores exactly what
      // was sent, not whatever the UI shows when the reply arrives.
      requestBuilder.enable_alert = enable_alert;
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(
            logTag,
            "updateNotificationAlert loginedUser.getUserId() = "
               + loginedUser.getUserId() + " enable_alert = " + enable_alert);
         SocketRpcClient.callMethod("accountproxy.updateAlert",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // Transport failure: the RPC error code stays under "code" for receivers, and
                  // the preference is not written.
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.e(logTag, "updateNotificationAlert ResponseFail");

               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateAlertResponse response = WireUtils.parseMessage(responseData,
                        UpdateAlertResponse.class);
                     if (response == null) {
                        // "code" 2 marks a reply that could not be parsed; the catch blocks below
                        // use the same value for exceptions.
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag,
                        "updateNotificationAlert returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     // The preference is written before the broadcast, so a receiver that reads
                     // UserPrefs on status 165 already sees the new value.
                     if (returnCode == 0) { // 成功
                        UserPrefs.setNotificationAlert(enable_alert);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        // A non-zero ret leaves the preference as it was; receivers find that ret
                        // under "code".
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateNotificationAlert exception = "
                        + e);

                     // Covers errors in parsing and in writing the preference, so a failed write
                     // is reported as 166.
                     intent.putExtra("code", 2);

                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateNotificationAlert exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改震动设置 */
   public void updateVibrate(final boolean enable_vibrate) {
      // Same flow as updateAlert for the vibration switch. UserPrefs.setNotificationVibrate runs
      // only on ret 0, and the result goes out on "action_updatevibrate_end".
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_updatevibrate_end");

      UpdateVibrateRequest.Builder requestBuilder = new UpdateVibrateRequest.Builder();
      requestBuilder.enable_vibrate = enable_vibrate;
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(
            logTag,
            "updateVibrate loginedUser.getUserId() = "
               + loginedUser.getUserId() + " enable_vibrate = "
               + enable_vibrate);
         SocketRpcClient.callMethod("accountproxy.updateVibrate",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);

                  AZusLog.e(logTag, "updateNotificationVibrate ResponseFail");
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateVibrateResponse response = WireUtils.parseMessage(
                        responseData, UpdateVibrateResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, "updateVibrate returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Written only after the server accepted the change; on any failure path
                        // the previously stored value remains.
                        UserPrefs.setNotificationVibrate(enable_vibrate);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateVibrate exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateVibrate exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /** 修改预览设置 */
   public void updatePreview(final boolean preview) {
      // Same flow for the message-preview switch, with one extra mapping: the server's
      // invalid-birthday error code is broadcast as status 179 instead of 166. The preference is
      // left unchanged in that case too.
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_updatepreview_end");

      UpdatePreviewRequest.Builder requestBuilder = new UpdatePreviewRequest.Builder();
      requestBuilder.preview = preview;
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(
            logTag,
            "updatePreview loginedUser.getUserId() = "
               + loginedUser.getUserId() + " preview = " + preview);
         SocketRpcClient.callMethod("accountproxy.updatePreview",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);

                  AZusLog.e(logTag, "updatePreview ResponseFail");
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdatePreviewResponse response = WireUtils.parseMessage(
                        responseData, UpdatePreviewResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog
                        .e(logTag, "updatePreview returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // UserPrefs.setMessagePreview is the only local write and happens only on
                        // ret 0, before the 165 broadcast.
                        UserPrefs.setMessagePreview(preview);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else if (returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_INVALID_BIRTHDAY
                        .getValue()) {
                        // Status 179 goes out with that server code under "code", so receivers can
                        // tell this rejection apart from a generic 166.
                        sendResult(intent,
                           "extra_errcode",
                           179);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updatePreview exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updatePreview exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

    

   /**
    * Every broadcast in this class passes through here, and every caller uses the key
    * "extra_errcode". The other extras ("code", "cocoIdIndex" and so on) must already be on the
    * intent, because this only adds the status before handing off.
    */
   private void sendResult(Intent intent, String paramType, int status) {

      // LocalBroadcastHelper puts status under paramType and sends the intent in one step.
      LocalBroadcastHelper.sendBroadcastWithExtra(intent, paramType, status);

   }

   /** 上传头像 */
   public void updateAvatar(final String avatarUrl, final String avatarPrevUrl) {
      // Sends the new avatar URL and broadcasts on "action_updateavatar_end". Only avatarUrl goes
      // into the request; avatarPrevUrl is kept locally beside it. On ret 0 both URLs are written
      // to the stored user, 165 is broadcast, and then UnsyncUserStore.markUserDataUpdated(true)
      // is called. Every other outcome uses notifyAvatarChanged, which saves the URLs anyway and
      // requests an avatar sync.
      final CurrentUser user = LoginedUserManager.getCurrentUser();
      if (user == null) {
         return;
      }

      final Intent intent = new Intent(
         "action_updateavatar_end");
      UpdateAvatarRequest.Builder builder = new UpdateAvatarRequest.Builder();
      // The preview URL is not part of this request.
      builder.avatarUrl = avatarUrl;
      builder.uid = user.getUserId();
      builder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(logTag,
            " updateAvatar  loginedUser.getUserId() = " + user.getUserId()
               + " url = " + avatarUrl);
         SocketRpcClient.callMethod("accountproxy.updateAvatar",
            builder.build().toByteArray(), 10,
            new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // This errorCode is replaced with 2 inside notifyAvatarChanged before the
                  // broadcast, so receivers see "code" 2 here.
                  intent.putExtra("code", errorCode);
                  notifyAvatarChanged(intent,
                     "extra_errcode",
                     166, avatarUrl, avatarPrevUrl, user);
                  AZusLog.e(logTag, " updateAvatar  ResponseFail");
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateAvatarResponse response = WireUtils.parseMessage(responseData,
                        UpdateAvatarResponse.class);
                     // An unreadable reply still stores both URLs locally and queues an avatar
                     // sync.
                     if (response == null) {
                        intent.putExtra("code", 2);
                        notifyAvatarChanged(intent,
                           "extra_errcode",
                           166, avatarUrl, avatarPrevUrl,
                           user);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, " updateAvatar  returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // The success path sets both URLs but not the avatar update time; only
                        // notifyAvatarChanged stamps that time.
                        user.setAvatarPrevUrl(avatarPrevUrl);
                        user.setAvatarUrl(avatarUrl);

                        LoginedUserManager.setCurrentUser(user);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                        // Called after the broadcast, so receivers may see status 165 before this
                        // flag is set.
                        UnsyncUserStore.markUserDataUpdated(true);
                     } else {
                        // A non-zero ret is treated as unconfirmed: the URLs are kept locally and
                        // a sync is requested, with "code" ending up 2.
                        notifyAvatarChanged(intent,
                           "extra_errcode",
                           166, avatarUrl, avatarPrevUrl,
                           user);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, " updateAvatar  exception = " + e);
                     notifyAvatarChanged(intent,
                        "extra_errcode",
                        166, avatarUrl, avatarPrevUrl, user);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, " updateAvatar  exception = " + e);
         notifyAvatarChanged(intent,
            "extra_errcode", 166,
            avatarUrl, avatarPrevUrl, user);
      }
   }

   /**
    * Sends a status change and broadcasts on "action_updatestatus_end". status_type chooses which
    * of the preset number or the custom note is applied locally, but both fields are sent every
    * time. On ret 0 the note and type are stored and markUserDataUpdated(false) is called. Every
    * other outcome uses notifyStatusChanged, which stores the same values and adds the user to
    * UnsyncUserStore.
    */
   public void updateWhatsUp(final int status_type, final String note,
                             final int status) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent("action_updatestatus_end");
      UpdateWhatsUpRequest.Builder requestBuilder = new UpdateWhatsUpRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      // The caller's status goes out as sysWhatsUpNum, status_type as whatsUpType and note as
      // customWhatsUpContent.
      requestBuilder.sysWhatsUpNum = status;
      requestBuilder.whatsUpType = status_type;
      requestBuilder.customWhatsUpContent = note;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.e(logTag, "updateStatus--loginedUser.getUserId() = "
            + loginedUser.getUserId());
         SocketRpcClient.callMethod("accountproxy.updateWhatsUp",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // As with names and avatars, this errorCode is overwritten with 2 by
                  // notifyStatusChanged.
                  intent.putExtra("code", errorCode);
                  notifyStatusChanged(intent,
                     "extra_errcode",
                     166, status_type, note, status,
                     loginedUser);
                  AZusLog.e(logTag, "updateStatus-- =ResponseFail");
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateWhatsUpResponse response = WireUtils.parseMessage(responseData,
                        UpdateWhatsUpResponse.class);
                     // An unreadable reply keeps the new status locally through the optimistic
                     // helper.
                     if (response == null) {
                        intent.putExtra("code", 2);
                        notifyStatusChanged(intent,
                           "extra_errcode",
                           166, status_type, note, status,
                           loginedUser);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.e(logTag, "updateStatus-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Same note rule as notifyStatusChanged: type 1 stores the text, and type
                        // 0 stores the preset number as text, so 5 becomes "5".
                        if (status_type == 1) {
                           loginedUser.setNote(note);
                        } else if (status_type == 0) {
                           loginedUser.setNote(status + "");
                        }
                        loginedUser.setStatus_type(status_type);
                        LoginedUserManager.setCurrentUser(loginedUser);
                        // Passed false here, whereas the avatar success path passes true; the
                        // stored user and the broadcast are already done or about to be.
                        UnsyncUserStore.markUserDataUpdated(false);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        // A non-zero ret is treated as unconfirmed: the status is kept locally and
                        // the user is added to UnsyncUserStore.
                        notifyStatusChanged(intent,
                           "extra_errcode",
                           166, status_type, note, status,
                           loginedUser);
                     }
                  } catch (Exception e) {
                     intent.putExtra("code", 2);
                     notifyStatusChanged(intent,
                        "extra_errcode",
                        166, status_type, note, status,
                        loginedUser);
                     AZusLog.e(logTag, "updateStatus-- exception = " + e);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         // An encoding or sending error still stores the status locally through the optimistic
         // helper.
         AZusLog.e(logTag, "updateAutoAccept exception = " + e);
         intent.putExtra("code", 2);
         notifyStatusChanged(intent, "extra_errcode",
            166, status_type, note, status, loginedUser);

      }
   }

   /** 修改lastseen设置 */
   public void updateLastSeenPrivacy(final int lastSeenPrivacy) {
      // Sends the last-seen privacy level as an int. After ret 0 it stores the level via
      // UserPrefs.setLastSeenType, and results go out on "action_update_lastseenPrivacy". The
      // value is passed through without any range check here, so only the server limits it.
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_lastseenPrivacy");
      UpdateLastSeenPrivacyRequest.Builder requestBuilder = new UpdateLastSeenPrivacyRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      // The int goes into the request unchanged; the same value is stored locally on success.
      requestBuilder.lastseenPrivacyType = lastSeenPrivacy;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " lastSeenPrivacy = "
            + lastSeenPrivacy);
         SocketRpcClient.callMethod("accountproxy.updateLastSeenPrivacy",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateLastSeenPrivacy-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateLastSeenPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateLastSeenPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Stored only after ret 0 and before the 165 broadcast.
                        UserPrefs.setLastSeenType(lastSeenPrivacy);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改头像隐私设置 */
   public void updateProfilePhotoPrivacy(final int avatarPrivacy) {
      // Same flow for the profile-photo privacy level: UserPrefs.setAvatarPrivacyType runs on ret
      // 0, and the result is broadcast on "action_update_avatarPrivacy".
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_avatarPrivacy");
      UpdateProfilePhotoPrivacyRequest.Builder requestBuilder = new UpdateProfilePhotoPrivacyRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.profilePhotoPrivacy = avatarPrivacy;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " lastSeenPrivacy = "
            + avatarPrivacy);
         SocketRpcClient.callMethod("accountproxy.updateProfilePhotoPrivacy",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateLastSeenPrivacy-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateProfilePhotoPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateProfilePhotoPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // The stored avatar privacy changes only here, after the server accepted
                        // the level.
                        UserPrefs.setAvatarPrivacyType(avatarPrivacy);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改所在地隐私设置 */
   public void updateRegionPrivacy(final int regionPrivacy) {
      // Same flow for region privacy: UserPrefs.setRegionPrivacyType runs after ret 0, with the
      // broadcast on "action_update_regionPrivacy".
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_regionPrivacy");
      UpdateRegionPrivacyRequest.Builder requestBuilder = new UpdateRegionPrivacyRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.regionPrivacy = regionPrivacy;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateRegionPrivacy--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " regionPrivacy = " + regionPrivacy);
         SocketRpcClient.callMethod("accountproxy.updateRegionPrivacy",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateRegionPrivacy-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateRegionPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateRegionPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateRegionPrivacy-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Written only on ret 0; every other outcome keeps the previous region
                        // privacy.
                        UserPrefs.setRegionPrivacyType(regionPrivacy);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateRegionPrivacy-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateRegionPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改状态隐私设置 */
   public void updateStatusPrivacy(final int statusPrivacy) {
      // Same flow for status privacy: UserPrefs.setStatusPrivacyType runs after ret 0, with the
      // broadcast on "action_update_statusPrivacy".
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_statusPrivacy");
      UpdateStatusPrivacyRequest.Builder requestBuilder = new UpdateStatusPrivacyRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.statusPrivacy = statusPrivacy;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " lastSeenPrivacy = "
            + statusPrivacy);
         SocketRpcClient.callMethod("accountproxy.updateStatusPrivacy",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateLastSeenPrivacy-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateStatusPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateStatusPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Stored only on ret 0, before status 165 goes out.
                        UserPrefs.setStatusPrivacyType(statusPrivacy);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改保存照片设置 */
   public void updateAutoSaveGallery(final boolean enable) {
      // Same flow for the auto-save-to-gallery switch: UserPrefs.setAutoSave runs after ret 0,
      // with the broadcast on "action_update_Auto_SaveGallery".
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_Auto_SaveGallery");
      UpdateAutoSaveGalleryRequest.Builder requestBuilder = new UpdateAutoSaveGalleryRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.enable = enable;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog
            .d(logTag,
               "updateAutoSaveGallery--loginedUser.getUserId() = "
                  + loginedUser.getUserId() + " autoSaveGalleryOption = "
                  + enable);
         SocketRpcClient.callMethod("accountproxy.updateAutoSaveGallery",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateAutoSaveGallery-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateAutoSaveGalleryResponse response = WireUtils.parseMessage(responseData,
                        UpdateAutoSaveGalleryResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag,
                        "updateAutoSaveGallery-- returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // The switch is written locally only once the server has accepted it.
                        UserPrefs.setAutoSave(enable);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }

                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateAutoSaveGallery-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateAutoSaveGallery-- exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /** 修改已读隐私设置 */
   public void updateHaveReadPrivacy(final boolean privacy) {
      // Same flow for the read-receipt privacy switch, broadcast on
      // "action_update_haveread_privacy". The boolean is sent as is but stored as an int type.
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_haveread_privacy");
      UpdateHaveReadPrivacyRequest.Builder requestBuilder = new UpdateHaveReadPrivacyRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.enable = privacy;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateHaveReadPrivacy--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " eanble = " + privacy);
         SocketRpcClient.callMethod("accountproxy.updateHaveReadPrivacy",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "updateHaveReadPrivacy-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateHaveReadPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateHaveReadPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag,
                        "updateHaveReadPrivacy-- returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // true is stored as 1 and false as 0.
                        UserPrefs.setHaveReadPrivacyType(privacy ? 1 : 0);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateHaveReadPrivacy-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /**
    * Mutes or unmutes one user and reports on "action_update_user_silent". Besides the usual
    * statuses, it puts 505 (success) or 506 (failure) under "action_updatefriendsilent_errcode"
    * and shows toasts for the outcome. The local silent state is changed only after ret 0.
    */
   public void updateUserMute(final long uid, final boolean isSilent) {

      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_user_silent");
      // Put before the call, so every broadcast from this method, success or failure, carries the
      // target uid under "cocoIdIndex" and the requested state under "silent".
      intent.putExtra("cocoIdIndex", uid);
      intent.putExtra("silent", isSilent);

      final UpdateUserMuteRequest.Builder requestBuilder = new UpdateUserMuteRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.isMute = isSilent;
      requestBuilder.targetUid = uid;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "updateUserMute--loginedUser.getUserId() = "
            + loginedUser.getUserId() + " uid = " + uid + " isSilent = "
            + isSilent);
         SocketRpcClient.callMethod("accountproxy.updateUserMute",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  // Failures carry 506 under "action_updatefriendsilent_errcode" next to status
                  // 166; the success branch carries 505 instead.
                  intent.putExtra(
                     "action_updatefriendsilent_errcode",
                     506);
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  // The toast shows the RPC errorCode through showNetworkError; only -1 would use
                  // the network_error text.
                  showNetworkError(R.string.network_error, errorCode);
                  AZusLog.d(logTag,
                     "updateUserMute-- =ResponseFail errorcode = " + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateHaveReadPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateHaveReadPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra(
                           "action_updatefriendsilent_errcode",
                           506);
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateUserMute-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // No mute toast is shown for target uid 10001, but its state is still
                        // saved and broadcast like any other uid.
                        if (10001 != uid) {
                           if (isSilent) {
                              showToastRes(R.string.baba_chats_chatmute);
                           } else {
                              showToastRes(R.string.baba_chats_mutecancelled);
                           }
                        }
                        // SilentUserHelper records the new state for the uid, with 0 as the middle
                        // argument, before the 505/165 broadcast.
                        SilentUserHelper.setSilentState(uid,
                           0, isSilent);
                        intent.putExtra(
                           "action_updatefriendsilent_errcode",
                           505);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        // A non-zero ret shows the error-code toast; for example, ret 12 shows
                        // baba_errorcode formatted with "(12)".
                        showNetworkError(R.string.network_error, returnCode);
                        intent.putExtra(
                           "action_updatefriendsilent_errcode",
                           506);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     // Parse and save errors show the toast with 2, which showNetworkError formats
                     // like a server code, "(2)".
                     showNetworkError(R.string.network_error,
                        2);
                     AZusLog.e(logTag, "updateUserMute-- exception = " + e);
                     intent.putExtra("code", 2);
                     intent.putExtra(
                        "action_updatefriendsilent_errcode",
                        506);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         // This path puts neither "code" nor the 505/506 extra before broadcasting 166; only
         // "cocoIdIndex" and "silent" are on the intent.
         showNetworkError(R.string.network_error,
            2);
         AZusLog.e(logTag, "updateUserMute exception = " + e);
         sendResult(intent, "extra_errcode",
            166);

      }
   }

   /**
    * Uploads the key with page -1, which is what receivers see under "cocoFromPage" when no page
    * is given.
    */
   public void updateUserEcc(SelfEccModel selfEcc) {
      updateUserEccWithPage(selfEcc, -1);
   }

   /**
    * Uploads this device's public ECC key for the logged-in user and broadcasts on
    * "action_update_user_ecc". On ret 0 it broadcasts 165, then marks selfEcc uploaded and saves
    * it through SelfEccHelper. On every other outcome the model is left exactly as it was.
    */
   public void updateUserEccWithPage(final SelfEccModel selfEcc, final int currentPage) {

      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_update_user_ecc");
      // The own uid goes under "cocoIdIndex" and the caller's page under "cocoFromPage", so every
      // broadcast of this method carries both.
      intent.putExtra("cocoIdIndex", loginedUser.getUserId());
      intent.putExtra("cocoFromPage", currentPage);

      // Built outside the try, so selfEcc and its public key must be non-null; a null here throws
      // straight to the caller with no broadcast. The message holds uid, key version, expiry time
      // and the key bytes as a ByteString.
      UserEccPB userEccPB = new UserEccPB(loginedUser.getUserId(), selfEcc.getKeyversion(), selfEcc.getExpiredtime(), ByteString.of(selfEcc.getPublickey()));

      final UpdateUserEccRequest.Builder requestBuilder = new UpdateUserEccRequest.Builder();
      requestBuilder.uid(loginedUser.getUserId());
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      // The key message is attached to the request alongside the uid and base info.
      requestBuilder.userEccPB(userEccPB);
      try {
         AZusLog.d(logTag, "updateUserEcc--");
         SocketRpcClient.callMethod("accountproxy.updateUserEcc",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag, "updateUserEcc-- =ResponseFail errorcode = " + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateUserEccResponse response = WireUtils.parseMessage(responseData,
                        UpdateUserEccResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "updateUserEcc-- returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功

                        sendResult(intent,
                           "extra_errcode",
                           165);
                        // The uploaded flag is set and saved after the success broadcast, on the
                        // same selfEcc object the caller passed in.
                        selfEcc.setUploaded(true);
                        SelfEccHelper.saveSelfEccModel(selfEcc);

                     } else {
                        // A non-zero ret leaves the model not marked as uploaded, so a later check
                        // of that flag can send it again.
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "updateUserEcc-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         // Unlike the inner failures, this path broadcasts 166 without any "code" extra.
         AZusLog.e(logTag, "updateUserRSA exception = " + e);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Shows literal text as a toast on the application context, passing 0 as the duration argument.
    */
   private void showToastText(String text) {
      AppUtils.makeToast(BabaApplication.getAppContext(), text, 0)
         .show();
   }

   /**
    * Same as showToastText but takes a string resource id; used for the mute and favorite-group
    * confirmations.
    */
   private void showToastRes(int id) {
      AppUtils.makeToast(BabaApplication.getAppContext(), id, 0)
         .show();
   }

   /**
    * Builds and shows an error toast. With returnCode -1 the text is the string for id followed by
    * "(-1)". With any other code the id is ignored and baba_errorcode is formatted with the code
    * in brackets, so 503 shows baba_errorcode with "(503)". The favorite-group methods pass -1 for
    * unreadable replies and exceptions, so those show network_error.
    */
   public static void showNetworkError(int id, int returnCode) {
      String text = "";
      // -1 is the only value that uses the id argument.
      if (returnCode == -1)
         text = BabaApplication.getAppContext().getString(id) + "("
            + returnCode + ")";
      else
         text = BabaApplication.getAppContext().getString(
            R.string.baba_errorcode, "(" + returnCode + ")");
      AppUtils.makeToast(BabaApplication.getAppContext(), text,
         0).show();
   }

   /**
    * Asks the server to delete the logged-in account, sending the country code and phone number
    * along. It broadcasts on "action_delete_account": 165 on ret 0, 183 for the invalid-mobile
    * code, and 166 otherwise. No local data is cleared by this method, even on success.
    */
   public void deleteAccount(int countryCode, String phoneNum) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent("action_delete_account");
      DeleteAccountWithPhoneCheckRequest.Builder requestBuilder = new DeleteAccountWithPhoneCheckRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      // Both numbers go into the request unchanged, with no format check here.
      requestBuilder.countryCode = countryCode;
      requestBuilder.phoneNum = phoneNum;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag,
            "deleteAccountWithPhoneCheck--loginedUser.getUserId() = "
               + loginedUser.getUserId());
         SocketRpcClient.callMethod("accountproxy.deleteAccountWithPhoneCheck",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag,
                     "deleteAccountWithPhoneCheck-- =ResponseFail errorcode = "
                        + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     DeleteAccountWithPhoneCheckResponse response = WireUtils.parseMessage(responseData,
                        DeleteAccountWithPhoneCheckResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog
                        .d(logTag,
                           "deleteAccountWithPhoneCheck-- returnCode = "
                              + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else if (returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_MOBILE_INVALID
                        .getValue()) {
                        // 手机号码不对
                        sendResult(
                           intent,
                           "extra_errcode",
                           183);
                     } else {
                        // Any other server code, and every transport or parse failure, broadcasts
                        // 166; only the invalid-mobile code gets its own status, 183.
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag,
                        "deleteAccountWithPhoneCheck-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "deleteAccount exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Fetches public ECC keys for several uids and stores them via UserEccHelper, broadcasting on
    * "action_get_batch_user_ecc". The broadcast carries the own uid under "cocoIdIndex", not the
    * requested uids. Uids absent from the reply are not deleted locally, unlike in fetchUserEcc.
    */
   public void fetchBatchUserEcc(final List<Long> touids) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_get_batch_user_ecc");
      // The logged-in uid, not any requested uid, identifies this broadcast.
      intent.putExtra("cocoIdIndex", loginedUser.getUserId());

      final GetBatchUserEccRequest.Builder requestBuilder = new GetBatchUserEccRequest.Builder();
      requestBuilder.uid(loginedUser.getUserId());
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      requestBuilder.touids(touids);
      try {
         AZusLog.d(logTag, "getBatchUserEcc--");
         SocketRpcClient.callMethod("accountproxy.getBatchUserEcc",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag, "getBatchUserEcc-- =ResponseFail errorcode = " + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     GetBatchUserEccResponse response = WireUtils.parseMessage(responseData,
                        GetBatchUserEccResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "getBatchUserEcc-- returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        List<UserEccPB> userEccPBList = response.userEccPBList;
                        List<UserEccModel> userEccModels = new ArrayList<>();
                        // An empty or missing list saves nothing, but still counts as success and
                        // broadcasts 165.
                        if (!AppUtils.isEmpty(userEccPBList)) {
                           for (UserEccPB userEccPB : userEccPBList) {
                              UserEccModel eccModel = UserEccHelper.fromUserEccPB(userEccPB);
                              // Entries that fromUserEccPB turns into null are dropped, so the
                              // saved list can be shorter than the reply.
                              if (eccModel != null) {
                                 userEccModels.add(eccModel);
                              }
                           }
                           // The whole converted list is saved in one call after the loop.
                           UserEccHelper.saveUserEccList(userEccModels);
                        }
                        // 165 is sent after saving, so receivers can read the stored keys right
                        // away.
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "getBatchUserEcc-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateUserRSA exception = " + e);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Fetches one user's public key and broadcasts on "action_get_user_ecc", with the own uid under
    * "cocoIdIndex" as in the batch call. Local storage follows the reply: a returned key is saved,
    * and a ret 0 without a key deletes the stored key for uid.
    */
   public void fetchUserEcc(final Long uid) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_get_user_ecc");
      // As in the batch call, the logged-in uid is broadcast, not the uid that was queried.
      intent.putExtra("cocoIdIndex", loginedUser.getUserId());

      final GetUserEccRequest.Builder requestBuilder = new GetUserEccRequest.Builder();
      requestBuilder.uid(loginedUser.getUserId());
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      requestBuilder.touid(uid);
      try {
         AZusLog.d(logTag, "getUserEcc--");
         SocketRpcClient.callMethod("accountproxy.getUserEcc",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  AZusLog.d(logTag, "getUserEcc-- =ResponseFail errorcode = " + errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     GetUserEccResponse response = WireUtils.parseMessage(responseData,
                        GetUserEccResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "getUserEcc-- returnCode = " + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // A present key is converted and saved through
                        // UserEccHelper.saveUserEccModel before 165 goes out.
                        if (response.userEccPB != null) {
                           UserEccModel eccModel = UserEccHelper.fromUserEccPB(response.userEccPB);
                           UserEccHelper.saveUserEccModel(eccModel);
                        } else {
                           // A success without a key removes any stored key for this uid, so a key
                           // withdrawn on the server also disappears locally.
                           UserEccHelper.deleteUserEcc(uid);
                        }
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "getUserEcc-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateUserRSA exception = " + e);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Sends one auto-download setting, identified by settingType. After ret 0 it writes the value
    * to the matching UserPrefs setter: photo, video, full image (stored as the original-photo
    * option), GIF, music or file. A settingType that matches none of these still broadcasts 165 on
    * "action_updateAutodownloadOption" but writes nothing locally.
    */
   public void updateAutodownloadOption(final int settingType, final int autoDownloadOption) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_updateAutodownloadOption");
      UpdateAutodownloadOptionRequest.Builder requestBuilder = new UpdateAutodownloadOptionRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.settingType = settingType;
      // Both ints go into the request unchanged; no range or type check happens before sending.
      requestBuilder.autoDownloadOption = autoDownloadOption;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog
            .d(logTag, "updateAutodownloadOption-- settingType = " + settingType + " autoDownloadOption = " + autoDownloadOption);
         SocketRpcClient.callMethod("accountproxy.updateAutodownloadOption",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog
                     .d(logTag,
                        "updateAutodownloadOption-- =ResponseFail errorcode = "
                           + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     UpdateLastSeenPrivacyResponse response = WireUtils.parseMessage(responseData,
                        UpdateLastSeenPrivacyResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog
                        .d(logTag,
                           "updateAutodownloadOption-- returnCode = "
                              + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // Compared against each enum constant's getValue(). For example, passing
                        // the VIDEO value updates only the video option, and the chain stops at
                        // the first match.
                        if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_PHOTO
                           .getValue()) {
                           UserPrefs.setPhotoAutoDownloadOption(autoDownloadOption);
                        } else if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_VIDEO
                           .getValue()) {
                           UserPrefs.setVideoAutoDownloadOption(autoDownloadOption);
                        } else if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_FULL_IMAGE
                           .getValue()) {
                           UserPrefs.setOriginalPhotoAutoDownloadOption(autoDownloadOption);
                        } else if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_GIF
                           .getValue()) {
                           UserPrefs.setGifAutoDownloadOption(autoDownloadOption);
                        } else if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_MUSIC
                           .getValue()) {
                           UserPrefs.setMusicAutoDownloadOption(autoDownloadOption);
                        } else if (settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_FILE
                           .getValue()) {
                           UserPrefs.setFileAutoDownloadOption(autoDownloadOption);
                        }
                        // Sent for every ret 0, whether or not a setter ran.
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog
                        .e(logTag, "updateAutodownloadOption-- exception = "
                           + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Asks the server to reset every auto-download option and broadcasts on
    * "action_resetAutodownloadOption". After ret 0 it writes fixed values locally rather than
    * reading them from the reply: photo and GIF get 2, while video, original photo, music and file
    * get 1.
    */
   public void resetAutodownloadOption() {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_resetAutodownloadOption");
      ResetAutodownloadOptionRequest.Builder requestBuilder = new ResetAutodownloadOptionRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "resetAutodownloadOption--");
         SocketRpcClient.callMethod("accountproxy.resetAutodownloadOption",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  AZusLog.d(logTag, "resetAutodownloadOption-- =ResponseFail errorcode = " + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     ResetAutodownloadOptionResponse response = WireUtils.parseMessage(responseData,
                        ResetAutodownloadOptionResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "resetAutodownloadOption-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) { // 成功
                        // All six settings are written before the 165 broadcast, so receivers
                        // reading UserPrefs see the reset values; no failure path changes any of
                        // them.
                        UserPrefs.setPhotoAutoDownloadOption(2);
                        UserPrefs.setVideoAutoDownloadOption(1);
                        UserPrefs.setOriginalPhotoAutoDownloadOption(1);
                        UserPrefs.setGifAutoDownloadOption(2);
                        UserPrefs.setMusicAutoDownloadOption(1);
                        UserPrefs.setFileAutoDownloadOption(1);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag,
                        "resetAutodownloadOption-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);

                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "resetAutodownloadOption exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
      }
   }

   /**
    * Adds a group to the favorites, shows a toast for each outcome, and broadcasts on
    * "action_dealgroup_to_fav". On ret 0 the gid is stored via UserPrefs.addFavouriteGroup and a
    * confirmation toast is shown. The too-many-favorites code shows the limit from the reply.
    * Other failures show a network-error toast. The intent holds no gid, and
    * removeGroupFromFavorite uses the same action.
    */
   public void addGroupToFavorite(final long gid) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      final Intent intent = new Intent(
         "action_dealgroup_to_fav");
      AddGroupToFavoriteRequest.Builder requestBuilder = new AddGroupToFavoriteRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.gid = gid;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "addGroupToFavorite--");
         SocketRpcClient.callMethod("accountproxy.addGroupToFavorite",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  // The toast shows the RPC errorCode in brackets through the baba_errorcode text.
                  showNetworkError(R.string.network_error, errorCode);
                  AZusLog.d(logTag, "addGroupToFavorite-- =ResponseFail errorcode = " + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     AddGroupToFavoriteResponse response = WireUtils.parseMessage(
                        responseData, AddGroupToFavoriteResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        // -1 makes showNetworkError use network_error followed by "(-1)".
                        showNetworkError(R.string.network_error, -1);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag, "addGroupToFavorite-- returnCode = "
                        + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // The favorite is stored locally only after ret 0, before the toast and
                        // the broadcast.
                        UserPrefs.addFavouriteGroup(gid);
                        showToastRes(R.string.baba_grpchat_savetocontacts_toast);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        // The 166 broadcast has already gone out before this toast is chosen.
                        if (returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_TOO_MANY_FAV_GROUP.getValue()) {
                           // The limit message is filled with response.maxmumGroup, or an empty
                           // string when the reply leaves it null; a limit of 20 fills in "20".
                           showToastText(BabaApplication
                              .getAppContext()
                              .getString(
                                 R.string.baba_fav_grpchat_maxnum,
                                 response.maxmumGroup == null ? ""
                                    : String.valueOf(response.maxmumGroup)));
                        } else {
                           showNetworkError(
                              R.string.network_error, returnCode);
                        }
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag, "addGroupToFavorite-- exception = "
                        + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                     // Parse or storage errors show network_error with "(-1)", after the 166
                     // broadcast.
                     showNetworkError(R.string.network_error, -1);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "addGroupToFavorite exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
         showNetworkError(R.string.network_error, -1);
      }
   }

   /**
    * Mirrors addGroupToFavorite. On ret 0 the gid is removed via UserPrefs.removeFavouriteGroup
    * and a toast is shown. Every failure broadcasts 166 and shows a network-error toast, since
    * there is no special-case server code here.
    */
   public void removeGroupFromFavorite(final long gid) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      // Same action as addGroupToFavorite, and no gid is added, so the intent alone does not say
      // which of the two calls produced it.
      final Intent intent = new Intent(
         "action_dealgroup_to_fav");
      RemoveGroupFromFavoriteRequest.Builder requestBuilder = new RemoveGroupFromFavoriteRequest.Builder();
      requestBuilder.uid = loginedUser.getUserId();
      requestBuilder.gid = gid;
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      try {
         AZusLog.d(logTag, "removeGroupFromFavorite--");
         SocketRpcClient.callMethod("accountproxy.removeGroupFromFavorite",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {

               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode",
                     166);
                  showNetworkError(R.string.network_error, errorCode);
                  AZusLog
                     .d(logTag,
                        "removeGroupFromFavorite-- =ResponseFail errorcode = "
                           + errorCode);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     RemoveGroupFromFavoriteResponse response = WireUtils.parseMessage(
                        responseData,
                        RemoveGroupFromFavoriteResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        showNetworkError(R.string.network_error, -1);
                        return;
                     }
                     int returnCode = response.ret;
                     AZusLog.d(logTag,
                        "removeGroupFromFavorite-- returnCode = "
                           + returnCode);
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // Removed from the local favorites only after the server confirmed the
                        // removal.
                        UserPrefs.removeFavouriteGroup(gid);
                        showToastRes(R.string.baba_grpchat_dltfromcontacts_toast);
                        sendResult(intent,
                           "extra_errcode",
                           165);
                     } else {
                        sendResult(intent,
                           "extra_errcode",
                           166);
                        // Server codes are shown in brackets, for example ret 4 shows
                        // baba_errorcode with "(4)".
                        showNetworkError(R.string.network_error, returnCode);
                     }
                  } catch (Exception e) {
                     AZusLog.e(logTag,
                        "removeGroupFromFavorite-- exception = " + e);
                     intent.putExtra("code", 2);
                     sendResult(intent,
                        "extra_errcode",
                        166);
                     showNetworkError(R.string.network_error, -1);
                  }
               }

            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "removeGroupFromFavorite exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode",
            166);
         showNetworkError(R.string.network_error, -1);
      }
   }

   /**
    * Sends the web alert switch without reporting anything back. Both callbacks are empty,
    * exceptions from the call are dropped, no preference is written and no broadcast is sent, so
    * callers get no signal of the outcome.
    */
   public void updateWebAlert(final boolean enable_web_alert) {
      final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
      if (loginedUser == null) {
         return;
      }
      UpdateWebAlertRequest.Builder requestBuilder = new UpdateWebAlertRequest.Builder();
      requestBuilder.baseinfo(AppUtils.getBaseInfo());
      requestBuilder.uid(loginedUser.getUserId());
      requestBuilder.enable_web_alert(enable_web_alert);
      try {
         // The reply is ignored entirely, so a server rejection and a success look the same to
         // this code.
         SocketRpcClient.callMethod("accountproxy.updateWebAlert",
            requestBuilder.build().toByteArray(),
            10, new EmptyAsyncCallback() {
               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
               }
            }, true, false);
      } catch (Exception e) {
      }
   }

   /**
    * Requests the user's QR code. On ret 0 it puts response.qr_code under "extra_qr_code" with
    * status 165 on "action_get_user_qr_code_end". Failures broadcast 166 with "code" as usual.
    * Nothing is stored locally.
    */
   public void fetchUserQRCode() {

      final CurrentUser self = LoginedUserManager.getCurrentUser();
      if (self == null) {
         return;
      }

      final GetUserQRCodeRequest.Builder builder = new GetUserQRCodeRequest.Builder();
      builder.baseinfo(AppUtils.getBaseInfo());
      builder.uid(self.getUserId());

      // Created after the request is built and captured by the callback, like the intents in the
      // other methods.
      final Intent intent = new Intent("action_get_user_qr_code_end");

      try {
         SocketRpcClient.callMethod("accountproxy.getUserQRCode", builder.build().toByteArray(),
            10, new EmptyAsyncCallback() {
               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode", 166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     GetUserQRCodeResponse response = WireUtils.parseMessage(responseData, GetUserQRCodeResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent, "extra_errcode", 166);
                        return;
                     }

                     int returnCode = response.ret;
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // Receivers find the code only on status 165; failure broadcasts carry no
                        // "extra_qr_code".
                        intent.putExtra("extra_qr_code", response.qr_code);
                        sendResult(intent, "extra_errcode", 165);
                     } else {
                        sendResult(intent, "extra_errcode", 166);
                     }
                  } catch (Exception e) {
                     intent.putExtra("code", 2);
                     sendResult(intent, "extra_errcode", 166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "fetchUserQRCode exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode", 166);
      }
   }

   /**
    * Asks the server to replace the user's QR code. The replacement arrives as new_qr_code and is
    * put under the same "extra_qr_code" key, on "action_revoke_qr_code_end" this time. Nothing is
    * cached locally.
    */
   public void revokeQRCode() {
      final CurrentUser self = LoginedUserManager.getCurrentUser();
      if (self == null) {
         return;
      }

      final RevokeQRCodeRequest.Builder builder = new RevokeQRCodeRequest.Builder();
      builder.baseinfo(AppUtils.getBaseInfo());
      builder.uid(self.getUserId());

      final Intent intent = new Intent("action_revoke_qr_code_end");

      try {
         SocketRpcClient.callMethod("accountproxy.revokeQRCode", builder.build().toByteArray(),
            10, new EmptyAsyncCallback() {
               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode", 166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     RevokeQRCodeResponse response = WireUtils.parseMessage(responseData, RevokeQRCodeResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent, "extra_errcode", 166);
                        return;
                     }

                     int returnCode = response.ret;
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // Same extra key as the fetch result, so a receiver reads the code the
                        // same way for both actions.
                        intent.putExtra("extra_qr_code", response.new_qr_code);
                        sendResult(intent, "extra_errcode", 165);
                     } else {
                        sendResult(intent, "extra_errcode", 166);
                     }
                  } catch (Exception e) {
                     intent.putExtra("code", 2);
                     sendResult(intent, "extra_errcode", 166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "revokeQRCode exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode", 166);
      }
   }

   /**
    * Resolves a scanned QR code to a uid. On ret 0 the uid goes under "cocoIdIndex" on
    * "action_get_uid_by_qr_code_end"; failures broadcast 166 with "code" set.
    */
   public void fetchUidByQRCode(String qr_code) {

      final CurrentUser self = LoginedUserManager.getCurrentUser();
      if (self == null) {
         return;
      }

      final GetUidByQRCodeRequest.Builder builder = new GetUidByQRCodeRequest.Builder();
      builder.baseinfo(AppUtils.getBaseInfo());
      builder.uid(self.getUserId());
      // qr_code is sent as given; this method does no null or empty check.
      builder.qr_code(qr_code);

      final Intent intent = new Intent("action_get_uid_by_qr_code_end");

      try {
         SocketRpcClient.callMethod("accountproxy.getUidByQRCode", builder.build().toByteArray(),
            10, new EmptyAsyncCallback() {
               @Override
               public void ResponseFail(int errorCode, String reqMethodName,
                                        String error, byte[] responseData) {
                  intent.putExtra("code", errorCode);
                  sendResult(intent, "extra_errcode", 166);
               }

               @Override
               public void ResponseSuccess(String reqMethodName,
                                           byte[] responseHeader, byte[] responseData) {
                  try {
                     GetUidByQRCodeResponse response = WireUtils.parseMessage(responseData, GetUidByQRCodeResponse.class);
                     if (response == null) {
                        intent.putExtra("code", 2);
                        sendResult(intent, "extra_errcode", 166);
                        return;
                     }

                     int returnCode = response.ret;
                     intent.putExtra("code", returnCode);
                     if (returnCode == 0) {
                        // Put only on success, so receivers of 166 find no uid on the intent.
                        intent.putExtra("cocoIdIndex", response.uid);
                        sendResult(intent, "extra_errcode", 165);
                     } else {
                        sendResult(intent, "extra_errcode", 166);
                     }
                  } catch (Exception e) {
                     intent.putExtra("code", 2);
                     sendResult(intent, "extra_errcode", 166);
                  }
               }
            }, true, false);
      } catch (Exception e) {
         AZusLog.e(logTag, "fetchUidByQRCode exception = " + e);
         intent.putExtra("code", 2);
         sendResult(intent, "extra_errcode", 166);
      }
   }

   /**
    * Empty body; calling it has no effect beyond initializing the class on first use.
    */
   public static void noOp() {
   }

}
