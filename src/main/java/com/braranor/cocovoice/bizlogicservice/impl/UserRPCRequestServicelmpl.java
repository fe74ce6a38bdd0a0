/*
 * Sends account and profile RPCs for the logged-in user over SocketRpcProxy and reports each
 * outcome to the rest of the app as a local broadcast Intent. Every request method first reads the
 * current user from LoginedUserMgr and returns silently if there is none. It then builds a Wire
 * request carrying that user's uid and HelperFunc's base info, and sends it asynchronously under
 * an "accountproxy.*" method name. The callbacks decode the reply and change local state
 * (settings, user records, key models) when ret is 0. They then broadcast through
 * sendLocalBroadcast with a "code" extra and a value under "extra_errcode". Name, status and
 * avatar updates differ: on failure they still apply the new value locally and hand it to
 * UserSyncHelper as unsynced data.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.SelfEccHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserEccHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.helper.UserSyncHelper;
import com.braranor.cocovoice.activity.helper.usersync.UnSyncNickNameBean;
import com.braranor.cocovoice.bizlogicservice.UserRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.service.GCMHelper;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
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
import com.selvevik.javaserver.accountapp.proto.GetUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionRequest;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionResponse;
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
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Lazily created singleton; it holds no per-request state, so every call's data lives in the
 * request builder, Intent and anonymous callback created for that call.
 */
public class UserRPCRequestServicelmpl implements UserRPCRequestService
{
	/**
	 * Filled on the first getInstance call and returned from then on; nothing here ever resets it.
	 */
	private static UserRPCRequestServicelmpl instance       = null;
	private static final String              logTag         = UserRPCRequestServicelmpl.class.getSimpleName();
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call,
	 * with no locking around the check and assignment.
	 */
	public static UserRPCRequestServicelmpl getInstance() {
		if (instance != null)
			return instance;
		else {
			instance = new UserRPCRequestServicelmpl();
		}
		return instance;
	}
	
	 /**
	  * Renames the logged-in user. A zero ret with a non-empty name commits the name locally and
	  * broadcasts 165. The two name-validation error codes broadcast 181 or 182 and leave the
	  * local name untouched. Every other outcome, including transport failure, a null or
	  * unparsable reply, or an exception while sending, goes through broadcastNameUpdate, which
	  * stores the name locally anyway and records it as unsynced.
	  */
	 @Override
	public void updateName(final String name) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		
		// Created before the send so that whichever callback runs fills in and broadcasts the same
		// Intent; the "code" extra is written once or twice per path and the last write wins.
		final Intent intent = new Intent("action_updatename_end");
		final UpdateNameRequest.Builder request = new UpdateNameRequest.Builder();
		
		request.name(name);
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.e(logTag, "updateName loginedUser.getUserId() = " + loginedUser.getUserId() + " name = " + name);
			
			// Passed to asyncSendRequest as its timeout argument; every request in this class
			// passes the same 10.
			int overTime = 10;
			// The reply arrives later through the callback below, so this method returns before
			// the server answers. The outer catch only sees exceptions thrown while building or
			// handing off the request, not failures reported through ResponseFail.
			SocketRpcProxy.asyncSendRequest("accountproxy.updateName", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					AZusLog.e(logTag, "updateName  ResponseFail");
					// This errorcode does not survive: broadcastNameUpdate writes "code" = 2 over
					// it. For example, a transport error 7 is stored here and then replaced, so
					// receivers of this Intent see code 2 and value 166.
					intent.putExtra("code", errorcode);
					broadcastNameUpdate(intent, "extra_errcode", 166, name, loginedUser);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						// A malformed payload throws here and is handled by the catch below, which
						// takes the same fallback as an explicit failure.
						UpdateNameResponse response = new Wire().parseFrom(response_data, UpdateNameResponse.class);
						
						if (response == null) {
							broadcastNameUpdate(intent, "extra_errcode", 166, name, loginedUser);
							return;
						}
						int returnCode = response.ret;
						AZusLog.e(logTag, "returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						// Both conditions are needed for the commit path. With ret 0 but an empty
						// name, control moves on to the error-code comparisons and, if neither
						// matches, to the fallback that stores the empty name locally and marks it
						// unsynced.
						if (returnCode == 0 && !TextUtils.isEmpty(name)) {
							loginedUser.setName(name);
							LoginedUserMgr.setCurrentLoginedUser(loginedUser);
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH.getValue() == returnCode) {
							sendLocalBroadcast(intent, "extra_errcode", 181);
						} else if (ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI.getValue() == returnCode) {
							sendLocalBroadcast(intent, "extra_errcode", 182);
						} else {
							broadcastNameUpdate(intent, "extra_errcode", 166, name, loginedUser);
						}
					} catch (Exception e) {
						broadcastNameUpdate(intent, "extra_errcode", 166, name, loginedUser);
						AZusLog.e(logTag, "exception = " + e);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "exception = " + e);
			broadcastNameUpdate(intent, "extra_errcode", 166, name, loginedUser);
		}

	}
	 
	 /**
	  * Applies the requested name locally even though the server did not confirm it, then
	  * broadcasts with code forced to 2 and the given failure value. Last, it records an
	  * UnSyncNickNameBean stamped with the runtime's server time so UserSyncHelper holds the
	  * pending name. The loginedUser passed in is the instance captured when updateName started,
	  * so it is changed even if the session changed meanwhile.
	  */
	 private void broadcastNameUpdate(Intent intent, String errcode, int messageFail,
				String name,CurrentUser loginedUser){
		 loginedUser.setName(name);
		 LoginedUserMgr.setCurrentLoginedUser(loginedUser);
		 intent.putExtra("code", 2);
		 sendLocalBroadcast(intent, errcode, messageFail);
		 UnSyncNickNameBean unsync = new UnSyncNickNameBean(loginedUser.getUserId(),name,BabaAppRuntime.getInstance().getServerTimeMillisecond());
		 UserSyncHelper.setUnsyncNickName(unsync);
	 }
	 /**
	  * Applies a status change locally after a failed updateWhatsUp. It stamps the other-data
	  * update time with server time, clears the other-data-updated flag, writes the note and
	  * status type, and passes the whole user to UserSyncHelper.setUnsyncUser. The broadcast then
	  * carries code 2.
	  */
	 private void broadcastStatusUpdate(Intent intent, String errcode, int messageFail,
				int whatsUpType,String whatsUpContent,int whatsUpSysNum,CurrentUser loginedUser){
		 loginedUser.setOhterdataUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
		 loginedUser.setOtherDataUpdated(false);
		 // The note is chosen by type. Type 1 stores the custom text. Type 0 stores the number as
		 // text, so whatsUpSysNum 3 becomes "3". Any other type leaves the note as it was but
		 // still records the new type.
		 if(whatsUpType == 1){
			 loginedUser.setNote(whatsUpContent);
		 }else if(whatsUpType == 0){
			 loginedUser.setNote(whatsUpSysNum + "");
		 }
		 loginedUser.setStatus_type(whatsUpType);
		 LoginedUserMgr.setCurrentLoginedUser(loginedUser);
		 UserSyncHelper.setUnsyncUser(loginedUser);
		 intent.putExtra("code", 2);
		 sendLocalBroadcast(intent, errcode, messageFail);
	 }
	 
	 /**
	  * Avatar counterpart of broadcastStatusUpdate. It stores both URLs and the avatar update time
	  * (server time) on the user, saves it, and queues it with UserSyncHelper.setUnsyncUser before
	  * broadcasting with code 2.
	  */
	 private void broadcastAvatarUpdate(Intent intent, String errcode, int messageFail,
				String avatarUrl,String avatarPreUrl,CurrentUser loginedUser){
		 loginedUser.setAvatarPrevUrl(avatarPreUrl);
		 loginedUser.setAvatarUrl(avatarUrl);
		 loginedUser.setAvatarUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
		 LoginedUserMgr.setCurrentLoginedUser(loginedUser);
		 UserSyncHelper.setUnsyncUser(loginedUser);
		 intent.putExtra("code", 2);
		 sendLocalBroadcast(intent, errcode, messageFail);
	 }

	/**
	 * Reports a push registration token to the server, skipping the RPC for an empty token, no
	 * logged-in user, or a token equal to the one last confirmed for this uid. The token is
	 * remembered only on ret 0, so any failure leaves the stored value unchanged and the next call
	 * with the same token sends it again.
	 */
	@Override
	public void updateGcmRegistrationId(final String registrationId) {
		if(TextUtils.isEmpty(registrationId))
			return;
		
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		//first check, if the value is same as previous RPC request, do nothing
		final long uid=loginedUser.getUserId();
		// Looked up per uid, so after switching accounts a token already reported for another uid
		// is still sent for the new one.
		String prevRpcReportedToken=GCMHelper.getRpcGcmTokenReported(uid);
		if(registrationId.equals(prevRpcReportedToken))
		{
			return;
		}
		
		final Intent intent = new Intent("action_updatedevicetoken_end");
		final UpdateDeviceTokenRequest.Builder request = new UpdateDeviceTokenRequest.Builder();

		request.device_token(registrationId);
		request.app_type(0);
		request.device_type(1);
		request.uid(uid);
		// Sent as the platform API level rendered as decimal text.
		request.osversion(String.valueOf(Build.VERSION.SDK_INT));
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.e(logTag, "updateDeviceToken loginedUser.getUserId() = " + loginedUser.getUserId()+" registrationId = "+registrationId +" appType = "+0);
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateDeviceToken", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
					AZusLog.e(logTag, "updateDeviceToken fail");
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						UpdateDeviceTokenResponse response = new Wire().parseFrom(response_data, UpdateDeviceTokenResponse.class);
						
						if (response == null) {
							// Unlike the name, status and avatar flows, failures here change no
							// local state; they only broadcast 166, with code 2 for local decode
							// problems or the transport errorcode otherwise.
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
						int returnCode = response.ret;
						AZusLog.e(logTag, "updateDeviceToken returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						// Zero is the only accepted result; any non-zero ret broadcasts 166 and
						// leaves the reported-token record as it was.
						if (returnCode == 0) {
							
							//save this rpc reported value
							GCMHelper.saveRpcGcmTokenReported(uid,registrationId);
							
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
					} catch (Exception e) {
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
						AZusLog.e(logTag, "exception = " + e);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}
	
	/**
	 * Convenience overload that passes a null callback, so only the broadcast reports the result.
	 */
	@Override
	public void getSimpleBabaAccountList(final List<Long> friends) {
		getSimpleBabaAccountList(friends, null);
	}
	 /**
	  * Fetches brief profiles for the given uids and saves them through
	  * UserHelper.saveUserFromSimpleCocoAccountPBs. The optional callback is called only on the
	  * ret-0 path and is never told about failures; those reach listeners of
	  * "action_get_babaAccount_end" only.
	  */
	 @Override
	public void getSimpleBabaAccountList(final List<Long> friends, final RequestCallBack callback) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("action_get_babaAccount_end");

		GetSimpleBabaAccountListRequest.Builder request = new GetSimpleBabaAccountListRequest.Builder();
		request.uid(loginedUser.getUserId());
		// The list is handed to the builder as given.
		request.friendUids(friends);
		request.baseinfo(HelperFunc.getMobRequestBase());

		try {
			AZusLog.e(logTag, "getSimpleBabaAccountList loginedUser.getUserId() = " + loginedUser.getUserId());

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.getSimpleBabaAccountList", request.build().toByteArray(), overTime,
					new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
							AZusLog.d("getSimpleBabaAccountList","fail");
							AZusLog.d("getSimpleBabaAccountList,errorcode===",""+errorcode);
							intent.putExtra("code", errorcode);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}

						@Override
						public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
							try {
								GetSimpleBabaAccountListResponse response = new Wire().parseFrom(response_data,
										GetSimpleBabaAccountListResponse.class);

								if (response == null) {
									intent.putExtra("code", 2);
									sendLocalBroadcast(intent, "extra_errcode", 166);
									return;
								}
								int returnCode = response.ret;
								AZusLog.e(logTag, " getSimpleBabaAccountList returnCode = " + returnCode);
								intent.putExtra("code", returnCode);

								// On ret 0 the broadcast value is 165. Any non-zero ret is
								// forwarded as the value itself instead of being folded into 166,
								// so a receiver sees the server's code twice, as "code" and under
								// "extra_errcode".
								if (returnCode == 0) {

									List<BabaAccountPB> mBabaAccountPBs = response.profiles;
									if (mBabaAccountPBs == null) {
										intent.putExtra("code", 2);
										sendLocalBroadcast(intent, "extra_errcode", 166);
									}
									 UserHelper.saveUserFromSimpleCocoAccountPBs(mBabaAccountPBs,null);
									// The 165 broadcast depends on a non-null profile list.
									if (mBabaAccountPBs != null)
										sendLocalBroadcast(intent, "extra_errcode", 165);

									if(null != callback)
										callback.onSuccess();
									 
								} else {
									sendLocalBroadcast(intent, "extra_errcode", returnCode);
								}
							} catch (Exception e) {
								AZusLog.e(logTag, "exception = " + e);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}
	 
	 
	 @Override
	public void getBabaAccountPBFriend(final long friendUid) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("action_getsimple_end");

		GetBabaAccountPBFriendRequest.Builder request = new GetBabaAccountPBFriendRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.friendUid(friendUid);
		request.baseinfo(HelperFunc.getMobRequestBase());

		try {
			AZusLog.e(logTag, "getCocoAccountPB loginedUser.getUserId() = " + loginedUser.getUserId() + " friendUid = " + friendUid);

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.getBabaAccountPBFriend", request.build().toByteArray(), overTime,
					new CocoSocketAsyncCallbackBase() {
						 @Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
							AZusLog.d("getCocoAccountPB","fail");
							AZusLog.d("getCocoAccountPB,errorcode===",""+errorcode);
							intent.putExtra("code", errorcode);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}

						@Override
						public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
							try {
								GetBabaAccountPBFriendResponse response = new Wire().parseFrom(response_data,
										GetBabaAccountPBFriendResponse.class);

								if (response == null) {
									intent.putExtra("code", 2);
									sendLocalBroadcast(intent, "extra_errcode", 166);
									return;
								}
								int returnCode = response.ret;
								AZusLog.e(logTag, " getBabaAccountPBFriend returnCode = " + returnCode);
								intent.putExtra("code", returnCode);

								if (returnCode == 0) {

									BabaAccountPB mBabaAccountPB = response.profile;
									// A blocked uid with a profile present takes neither branch:
									// nothing is saved and no broadcast is sent, even though
									// "code" was already set to 0.
									if (mBabaAccountPB != null) {
										if(!BlockHelper.isBlock(friendUid)){
											UserModel user = UserHelper.getUserModel(mBabaAccountPB);
											AZusLog.e(logTag, "mCocoAccountPB " + user.toString());
											UserHelper.saveUser(user);
											intent.putExtra("cocoIdIndex", user.getUserId());
											sendLocalBroadcast(intent, "extra_errcode", 165);
										}
									} else {
										// Deletes the local contact record before deleting its
										// last-seen entry. The broadcast model carries only the
										// uid and status type 2, so receivers get no profile
										// fields on this path.
										UserHelper.deleteBaba(friendUid);
										LastSeenTimeManager.deleteLastSeenTime(friendUid);
										UserModel mUser = new UserModel();
										mUser.setUserId(friendUid);
										mUser.setStatus_type(2);
										intent.putExtra("user", mUser);
										sendLocalBroadcast(intent, "extra_errcode", 1000);
									}

								} else {

									// The USER_NOT_EXISTED error is handled exactly like a ret-0
									// reply with no profile; any other non-zero ret is forwarded
									// as the broadcast value.
									if (ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue() == returnCode) {
										UserHelper.deleteBaba(friendUid);
										LastSeenTimeManager.deleteLastSeenTime(friendUid);
										UserModel mUser = new UserModel();
										mUser.setUserId(friendUid);
										mUser.setStatus_type(2);
										intent.putExtra("user", mUser);
										sendLocalBroadcast(intent, "extra_errcode", 1000);
									} else {
										sendLocalBroadcast(intent, "extra_errcode", returnCode);
									}
								}
							} catch (Exception e) {
								AZusLog.e(logTag, "exception = " + e);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}

	 /**
	  * Turns the notification alert on or off on the server. SettingHelper is updated only after a
	  * ret-0 reply, so the local setting follows the server and a failed call leaves the previous
	  * value in place.
	  */
	 @Override
	public void updateNotificationAlert(final boolean enable_alert) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("action_updatealert_end");
		final UpdateAlertRequest.Builder request = new UpdateAlertRequest.Builder();

		request.enable_alert(enable_alert);
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());

		try {
			AZusLog.e(logTag, "updateNotificationAlert loginedUser.getUserId() = " + loginedUser.getUserId() + " enable_alert = "
					+ enable_alert);

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateAlert", request.build().toByteArray(), overTime,
					new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
							intent.putExtra("code", errorcode);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							AZusLog.e(logTag, "updateNotificationAlert ResponseFail");
						}

						@Override
						public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
							try {
								UpdateAlertResponse response = new Wire().parseFrom(response_data, UpdateAlertResponse.class);
								
								if (response == null) {
									intent.putExtra("code", 2);
									sendLocalBroadcast(intent, "extra_errcode", 166);
									return;
								}
								int returnCode = response.ret;
								AZusLog.e(logTag, "updateNotificationAlert returnCode = " + returnCode);
								intent.putExtra("code", returnCode);
								// Zero is the only success; every non-zero ret is reduced to 166
								// here, with the server code kept only in the "code" extra.
								if (returnCode == 0) {
									SettingHelper.setNotificationAlert(enable_alert);
									sendLocalBroadcast(intent, "extra_errcode", 165);
								} else {
									sendLocalBroadcast(intent, "extra_errcode", 166);
								}
								
							} catch (Exception e) {
								AZusLog.e(logTag, "updateNotificationAlert exception = " + e);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateNotificationAlert exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}

	/**
	 * Same pattern as updateNotificationAlert, for vibration: the local setting changes only on
	 * ret 0.
	 */
	@Override
	public void updateNotificationVibrate(final boolean enable_vibrate) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("action_updatevibrate_end");
		final UpdateVibrateRequest.Builder request = new UpdateVibrateRequest.Builder();

		request.enable_vibrate(enable_vibrate);
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());

		try {
			AZusLog.e(logTag, "updateVibrate loginedUser.getUserId() = " + loginedUser.getUserId() + " enable_vibrate = "
					+ enable_vibrate);

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateVibrate", request.build().toByteArray(), overTime,
					new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
							intent.putExtra("code", errorcode);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							AZusLog.e(logTag, "updateNotificationVibrate ResponseFail");
						}

						@Override
						public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
							try {
								UpdateVibrateResponse response = new Wire().parseFrom(response_data, UpdateVibrateResponse.class);

								if (response == null) {
									intent.putExtra("code", 2);
									sendLocalBroadcast(intent, "extra_errcode", 166);
									return;
								}

								int returnCode = response.ret;
								AZusLog.e(logTag, "updateVibrate returnCode = " + returnCode);
								intent.putExtra("code", returnCode);
								if (returnCode == 0) {
									SettingHelper.setNotificationVibrate(enable_vibrate);
									sendLocalBroadcast(intent, "extra_errcode", 165);
								} else {
									sendLocalBroadcast(intent, "extra_errcode", 166);
								}
							} catch (Exception e) {
								AZusLog.e(logTag, "updateVibrate exception = " + e);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateVibrate exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}

	 /**
	  * Same pattern for the notification preview flag, with one more branch: the
	  * ACCOUNT_APP_INVALID_BIRTHDAY error gets its own broadcast value, 179, instead of 166.
	  */
	 @Override
	public void updateNotificationPreview(final boolean preview) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final Intent intent = new Intent("action_updatepreview_end");
		final UpdatePreviewRequest.Builder request = new UpdatePreviewRequest.Builder();

		request.preview(preview);
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());

		try {
			AZusLog.e(logTag, "updatePreview loginedUser.getUserId() = " + loginedUser.getUserId() + " preview = " + preview);

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updatePreview", request.build().toByteArray(), overTime,
					new CocoSocketAsyncCallbackBase() {

						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
							intent.putExtra("code", errorcode);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							AZusLog.e(logTag, "updatePreview ResponseFail");
						}

						@Override
						public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
							try {
								UpdatePreviewResponse response = new Wire().parseFrom(response_data, UpdatePreviewResponse.class);

								if (response == null) {
									intent.putExtra("code", 2);
									sendLocalBroadcast(intent, "extra_errcode", 166);
									return;
								}
								int returnCode = response.ret;
								AZusLog.e(logTag, "updatePreview returnCode = " + returnCode);
								intent.putExtra("code", returnCode);

								if (returnCode == 0) {
									SettingHelper.setNotificationPreview(preview);
									sendLocalBroadcast(intent, "extra_errcode", 165);
								} else if (returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_INVALID_BIRTHDAY.getValue()) {
									sendLocalBroadcast(intent, "extra_errcode", 179);
								} else {
									sendLocalBroadcast(intent, "extra_errcode", 166);
								}
							} catch (Exception e) {
								AZusLog.e(logTag, "updatePreview exception = " + e);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
						}

					}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updatePreview exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}
 /**
  * Every broadcast in this class goes through this wrapper, which passes the Intent, the extra key
  * and the value to CocoLocalBroadcastUtil unchanged.
  */
 private void sendLocalBroadcast(Intent intent, String extra_errcode2, int messageFail) {

		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, extra_errcode2, messageFail);
	}
	 
	/**
	 * Sends only the avatar URL to the server; preUrl is never sent and is only stored locally. On
	 * ret 0 both URLs are saved on the user and UserSyncHelper.clearUnsyncUserTag(true) runs after
	 * the 165 broadcast. Every failure path calls broadcastAvatarUpdate, which applies the URLs
	 * anyway and queues the user as unsynced.
	 */
	@Override
	public void updateAvatar(final String url,final String preUrl) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		
		final Intent intent = new Intent("action_updateavatar_end");
		final UpdateAvatarRequest.Builder request = new UpdateAvatarRequest.Builder();
		
		request.avatarUrl(url);
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.e(logTag, " updateAvatar  loginedUser.getUserId() = " + loginedUser.getUserId() + " url = " + url);
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateAvatar", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					// Replaced by code 2 in broadcastAvatarUpdate, so receivers never see the
					// transport errorcode on this path.
					intent.putExtra("code", errorcode);
					broadcastAvatarUpdate(intent, "extra_errcode", 166,url,preUrl,loginedUser);
					AZusLog.e(logTag, " updateAvatar  ResponseFail");
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						UpdateAvatarResponse response = new Wire().parseFrom(response_data, UpdateAvatarResponse.class);
						if (response == null) {
							intent.putExtra("code", 2);
							broadcastAvatarUpdate(intent, "extra_errcode", 166,url,preUrl,loginedUser);
							return;
						}
						int returnCode = response.ret;
						AZusLog.e(logTag, " updateAvatar  returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						if (returnCode == 0) {
							// The success path does not touch the avatar update time, which is set
							// only in the failure helper.
							loginedUser.setAvatarPrevUrl(preUrl);
							loginedUser.setAvatarUrl(url);
							LoginedUserMgr.setCurrentLoginedUser(loginedUser);
							
							sendLocalBroadcast(intent, "extra_errcode", 165);
							// Runs after the broadcast, so a receiver acting on 165 may still find
							// the unsynced tag set at that moment. The argument true differs from
							// the false passed in updateWhatsUp.
							UserSyncHelper.clearUnsyncUserTag(true);
						} else {
							broadcastAvatarUpdate(intent, "extra_errcode", 166,url,preUrl,loginedUser);
						}
					} catch (Exception e) {
						AZusLog.e(logTag, " updateAvatar  exception = " + e);
						broadcastAvatarUpdate(intent, "extra_errcode", 166,url,preUrl,loginedUser);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, " updateAvatar  exception = " + e);
			broadcastAvatarUpdate(intent, "extra_errcode", 166,url,preUrl,loginedUser);
		}
	}
	 
	 /**
	  * Updates the user's status: a type, custom text and a numeric status are all sent. On ret 0
	  * the note and type are stored locally using the same type-based choice as
	  * broadcastStatusUpdate, and the unsynced tag is cleared. Every failure path goes through
	  * broadcastStatusUpdate, which stores the status locally anyway and queues the user for sync.
	  */
	 @Override
	public void updateWhatsUp(final int statusType, final String status,final int statusNum) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}
		 final Intent intent = new Intent("action_updatestatus_end");
			final UpdateWhatsUpRequest.Builder request = new UpdateWhatsUpRequest.Builder();
			request.uid(loginedUser.getUserId());
			request.sysWhatsUpNum(statusNum);
			request.whatsUpType(statusType);
			request.customWhatsUpContent(status);
			request.baseinfo(HelperFunc.getMobRequestBase());
			
			try {
				AZusLog.e(logTag, "updateStatus--loginedUser.getUserId() = " + loginedUser.getUserId());
				
				int overTime = 10;
				SocketRpcProxy.asyncSendRequest("accountproxy.updateWhatsUp", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
						intent.putExtra("code", errorcode);
						broadcastStatusUpdate(intent, "extra_errcode", 166,statusType,status,statusNum,loginedUser);
						AZusLog.e(logTag, "updateStatus-- =ResponseFail");
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
						try {
							UpdateWhatsUpResponse response = new Wire().parseFrom(response_data, UpdateWhatsUpResponse.class);
							// A null reply is handled in this if/else rather than by an early
							// return, and it still takes the same optimistic fallback as other
							// failures.
							if (response == null) {
								intent.putExtra("code", 2);
								broadcastStatusUpdate(intent, "extra_errcode", 166,statusType,status,statusNum,loginedUser);
							} else {
								int returnCode = response.ret;
								AZusLog.e(logTag, "updateStatus-- returnCode = " + returnCode);
								intent.putExtra("code", returnCode);
								if (returnCode == 0) {
									// Same mapping as broadcastStatusUpdate. Type 1 keeps the text
									// and type 0 keeps the number as text, so statusNum 4 becomes
									// the note "4". Other types keep the old note.
									if(statusType == 1){
										loginedUser.setNote(status);
									}else if(statusType == 0){
										loginedUser.setNote(statusNum + "");
									}
									loginedUser.setStatus_type(statusType);
									LoginedUserMgr.setCurrentLoginedUser(loginedUser);
									// Clears the tag before broadcasting, the reverse of the order
									// in updateAvatar.
									UserSyncHelper.clearUnsyncUserTag(false);
									sendLocalBroadcast(intent, "extra_errcode", 165);
								} else {
									broadcastStatusUpdate(intent, "extra_errcode", 166,statusType,status,statusNum,loginedUser);
								}
							}
						} catch (Exception e) {
							intent.putExtra("code", 2);
							broadcastStatusUpdate(intent, "extra_errcode", 166,statusType,status,statusNum,loginedUser);
							AZusLog.e(logTag, "updateStatus-- exception = " + e);
						}
					}
					
				}, true, false);
			} catch (Exception e) {
				AZusLog.e(logTag, "updateAutoAccept exception = " + e);
				intent.putExtra("code", 2);
				broadcastStatusUpdate(intent, "extra_errcode", 166,statusType,status,statusNum,loginedUser);
			}
	 }
	 
	 public static void updateUserAgent(){
		 return;
	 }
	 
	 /**
	  * Sends the last-seen privacy choice. The int is passed through unchecked, and
	  * SettingHelper.saveLastSeenPrivacy runs only on ret 0.
	  */
	 @Override
	public void updateLastSeenPrivacy(final int privacy) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final Intent intent = new Intent("action_update_lastseenPrivacy");
		final UpdateLastSeenPrivacyRequest.Builder request = new UpdateLastSeenPrivacyRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.lastseenPrivacyType(privacy);
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = " + loginedUser.getUserId()+" lastSeenPrivacy = "+privacy);
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateLastSeenPrivacy", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
					AZusLog.d(logTag, "updateLastSeenPrivacy-- =ResponseFail errorcode = "+errorcode);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						UpdateLastSeenPrivacyResponse response = new Wire().parseFrom(response_data, UpdateLastSeenPrivacyResponse.class);
						
						if (response == null) {
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
							
						int returnCode = response.ret;
						AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						// As in the other settings methods, a non-zero ret is reduced to 166 for
						// the broadcast value, with the raw code still available under "code".
						if (returnCode == 0) {
							SettingHelper.saveLastSeenPrivacy(privacy);
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
						
					} catch (Exception e) {
						AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = " + e);
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}
	 
	 /**
	  * Profile-photo privacy counterpart of updateLastSeenPrivacy. It sends
	  * "accountproxy.updateProfilePhotoPrivacy" and on ret 0 stores the value through
	  * SettingHelper.saveAvatarPrivacy.
	  */
	 @Override
	public void updateAvatarPrivacy(final int privacy) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final Intent intent = new Intent("action_update_avatarPrivacy");
		final UpdateProfilePhotoPrivacyRequest.Builder request = new UpdateProfilePhotoPrivacyRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.profilePhotoPrivacy(privacy);
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = " + loginedUser.getUserId()+" lastSeenPrivacy = "+privacy);

			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.updateProfilePhotoPrivacy", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
					AZusLog.d(logTag, "updateLastSeenPrivacy-- =ResponseFail errorcode = "+errorcode);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						UpdateProfilePhotoPrivacyResponse response = new Wire().parseFrom(response_data, UpdateProfilePhotoPrivacyResponse.class);

						if (response == null) {
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
						int returnCode = response.ret;
						AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = " + returnCode);
						intent.putExtra("code", returnCode);

						if (returnCode == 0) {
							SettingHelper.saveAvatarPrivacy(privacy);
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}

					} catch (Exception e) {
						AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = " + e);
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
					}
				}

			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
	}
	 
	 /**
	  * Status privacy counterpart: sends "accountproxy.updateStatusPrivacy" and on ret 0 stores
	  * the value with SettingHelper.saveStatusPrivacy.
	  */
	 @Override
	public void updateStatusPrivacy(final int privacy) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}
			final Intent intent = new Intent("action_update_statusPrivacy");
			final UpdateStatusPrivacyRequest.Builder request = new UpdateStatusPrivacyRequest.Builder();
			request.uid(loginedUser.getUserId());
			request.statusPrivacy(privacy);
			request.baseinfo(HelperFunc.getMobRequestBase());
			
			try {
				AZusLog.d(logTag, "updateLastSeenPrivacy--loginedUser.getUserId() = " + loginedUser.getUserId()+" lastSeenPrivacy = "+privacy);
				
				int overTime = 10;
				SocketRpcProxy.asyncSendRequest("accountproxy.updateStatusPrivacy", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
						intent.putExtra("code", errorcode);
						sendLocalBroadcast(intent, "extra_errcode", 166);
						AZusLog.d(logTag, "updateLastSeenPrivacy-- =ResponseFail errorcode = "+errorcode);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
						try {
							UpdateStatusPrivacyResponse response = new Wire().parseFrom(response_data, UpdateStatusPrivacyResponse.class);
							
							if (response == null) {
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
								return;
							}
							int returnCode = response.ret;
							AZusLog.d(logTag, "updateLastSeenPrivacy-- returnCode = " + returnCode);
							intent.putExtra("code", returnCode);
							
							if (returnCode == 0) {
								SettingHelper.saveStatusPrivacy(privacy);
								sendLocalBroadcast(intent, "extra_errcode", 165);
							} else {
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
							
						} catch (Exception e) {
							AZusLog.e(logTag, "updateLastSeenPrivacy-- exception = " + e);
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
					}
					
				}, true, false);
			} catch (Exception e) {
				AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
				intent.putExtra("code", 2);
				sendLocalBroadcast(intent, "extra_errcode", 166);
			}
	 }
	 
	 /**
	  * Sends whether received media should be saved to the gallery. Not part of the implemented
	  * interface, so callers reach it through this class directly. The option is stored locally
	  * only on ret 0.
	  */
	 public void updateAutoSaveGallery(final boolean autoSaveGalleryOption) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}
			final Intent intent = new Intent("action_update_Auto_SaveGallery");
			final UpdateAutoSaveGalleryRequest.Builder request = new UpdateAutoSaveGalleryRequest.Builder();
			request.uid(loginedUser.getUserId());
			request.enable(autoSaveGalleryOption);
			request.baseinfo(HelperFunc.getMobRequestBase());
			
			try {
				AZusLog.d(logTag, "updateAutoSaveGallery--loginedUser.getUserId() = " + loginedUser.getUserId()+" autoSaveGalleryOption = "+autoSaveGalleryOption);
				
				int overTime = 10;
				SocketRpcProxy.asyncSendRequest("accountproxy.updateAutoSaveGallery", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
						intent.putExtra("code", errorcode);
						sendLocalBroadcast(intent, "extra_errcode", 166);
						AZusLog.d(logTag, "updateAutoSaveGallery-- =ResponseFail errorcode = "+errorcode);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
						try {
							UpdateAutoSaveGalleryResponse response = new Wire().parseFrom(response_data, UpdateAutoSaveGalleryResponse.class);
							
							if (response == null) {
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
								return;
							}
							int returnCode = response.ret;
							AZusLog.d(logTag, "updateAutoSaveGallery-- returnCode = " + returnCode);
							intent.putExtra("code", returnCode);
							
							if (returnCode == 0) {
								SettingHelper.saveAutoSaveGalleryOption(autoSaveGalleryOption);
								sendLocalBroadcast(intent, "extra_errcode", 165);
							} else {
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
							
						} catch (Exception e) {
							AZusLog.e(logTag, "updateAutoSaveGallery-- exception = " + e);
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
					}
					
				}, true, false);
			} catch (Exception e) {
				AZusLog.e(logTag, "updateAutoSaveGallery-- exception = " + e);
				intent.putExtra("code", 2);
				sendLocalBroadcast(intent, "extra_errcode", 166);
			}
	 }
	 
	 /**
	  * Sends the read-receipt privacy flag. On ret 0 it is stored as an int, true becoming 1 and
	  * false 0, because SettingHelper keeps this setting as a type number rather than a boolean.
	  */
	 @Override
		public void updateHaveReadPrivacy(final boolean enable) {
			final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}
			final Intent intent = new Intent("action_update_haveread_privacy");
			final UpdateHaveReadPrivacyRequest.Builder request = new UpdateHaveReadPrivacyRequest.Builder();
			request.uid(loginedUser.getUserId());
			request.enable(enable);
			request.baseinfo(HelperFunc.getMobRequestBase());
			
			try {
				AZusLog.d(logTag, "updateHaveReadPrivacy--loginedUser.getUserId() = " + loginedUser.getUserId()+" eanble = "+enable);
				
				int overTime = 10;
				SocketRpcProxy.asyncSendRequest("accountproxy.updateHaveReadPrivacy", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
						intent.putExtra("code", errorcode);
						sendLocalBroadcast(intent, "extra_errcode", 166);
						AZusLog.d(logTag, "updateHaveReadPrivacy-- =ResponseFail errorcode = "+errorcode);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
						try {
							UpdateHaveReadPrivacyResponse response = new Wire().parseFrom(response_data, UpdateHaveReadPrivacyResponse.class);
							if (response == null) {
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
								return;
							}
							int returnCode = response.ret;
							AZusLog.d(logTag, "updateHaveReadPrivacy-- returnCode = " + returnCode);
							intent.putExtra("code", returnCode);
							
							if (returnCode == 0) {
								// The boolean is converted here only, so a local reader sees 1 or
								// 0 and never the boolean itself.
								SettingHelper.saveHaveReadPrivacyType(enable?1:0);
								sendLocalBroadcast(intent, "extra_errcode", 165);
							} else {
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
							
						} catch (Exception e) {
							AZusLog.e(logTag, "updateHaveReadPrivacy-- exception = " + e);
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
					}
					
				}, true, false);
			} catch (Exception e) {
				AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
				intent.putExtra("code", 2);
				sendLocalBroadcast(intent, "extra_errcode", 166);
			}
	 }
	 
	 
	 /**
	  * Mutes or unmutes notifications from one target uid for the logged-in user. The Intent
	  * carries the target uid and the requested state before sending, so every broadcast
	  * identifies the target. A second extra, "action_updatefriendsilent_errcode", is 505 on
	  * success and 506 on failure. Unlike most methods here, it also shows toasts on both
	  * outcomes.
	  */
	 @Override
	 public void updateUserMute(final long uid,final boolean isSilent) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}
			final Intent intent = new Intent("action_update_user_silent");
			// Set before the send so that failure broadcasts also tell receivers which uid and
			// which mute state the attempt was for.
			intent.putExtra("cocoIdIndex", uid);
			intent.putExtra("silent", isSilent);
			final UpdateUserMuteRequest.Builder request = new UpdateUserMuteRequest.Builder();
			request.uid(loginedUser.getUserId());
			request.isMute(isSilent);
			request.targetUid(uid);
			request.baseinfo(HelperFunc.getMobRequestBase());
			
			try {
				AZusLog.d(logTag, "updateUserMute--loginedUser.getUserId() = " + loginedUser.getUserId()+" uid = "+uid+" isSilent = "+isSilent);
				
				int overTime = 10;
				SocketRpcProxy.asyncSendRequest("accountproxy.updateUserMute", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
						intent.putExtra("action_updatefriendsilent_errcode", 506);
						intent.putExtra("code", errorcode);
						sendLocalBroadcast(intent, "extra_errcode", 166);
						// Shows the error toast with the transport code. Since the code is not -1,
						// showToast uses the generic error-code string and ignores the
						// network_error resource.
						showToast(R.string.network_error,errorcode);
						AZusLog.d(logTag, "updateUserMute-- =ResponseFail errorcode = "+errorcode);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
						try {
							UpdateHaveReadPrivacyResponse response = new Wire().parseFrom(response_data, UpdateHaveReadPrivacyResponse.class);
							
							if (response == null) {
								intent.putExtra("action_updatefriendsilent_errcode", 506);
								intent.putExtra("code", 2);
								sendLocalBroadcast(intent, "extra_errcode", 166);
								return;
							}
							int returnCode = response.ret;
							AZusLog.d(logTag, "updateUserMute-- returnCode = " + returnCode);
							intent.putExtra("code", returnCode);
							
							if (returnCode == 0) {
								
								// On success the confirmation toast is skipped only for uid 10001;
								// the mute state is still saved and broadcast for that uid.
								if (10001L != uid) {
									if (isSilent)
										showToastResId(R.string.baba_chats_chatmute);
									else
										showToastResId(R.string.baba_chats_mutecancelled);
								}
								// The local mute record is written only after the server accepts
								// the change, keyed by the target uid with 0 as its second
								// argument.
								SilentHelper.saveSilent(uid,0, isSilent);
								intent.putExtra("action_updatefriendsilent_errcode", 505);
								sendLocalBroadcast(intent, "extra_errcode", 165);
							} else {
								// A non-zero ret triggers a toast with the server code in
								// parentheses, then a broadcast with 506 and value 166; the local
								// mute record is left as it was.
								showToast(R.string.network_error, returnCode);
								intent.putExtra("action_updatefriendsilent_errcode", 506);
								sendLocalBroadcast(intent, "extra_errcode", 166);
							}
							
						} catch (Exception e) {
							showToast(R.string.network_error,  2);
							AZusLog.e(logTag, "updateUserMute-- exception = " + e);
							intent.putExtra("code", 2);
							intent.putExtra("action_updatefriendsilent_errcode", 506);
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
					}
					
				}, true, false);
			} catch (Exception e) {
				showToast(R.string.network_error,  2);
				AZusLog.e(logTag, "updateUserMute exception = " + e);
				sendLocalBroadcast(intent, "extra_errcode", 166);
			}
	 }
	 
	 
	 /**
	  * Convenience overload; -1 is placed in the "cocoFromPage" extra so receivers can tell this
	  * call from ones that pass a page.
	  */
	 public void updateUserEcc(SelfEccModel model) {
		 updateUserEcc(model, -1);
	 }
	 
	 /**
	  * Uploads the user's own public key record (key version, expiry time and public key bytes)
	  * taken from a SelfEccModel. On ret 0 the model is marked uploaded and saved through
	  * SelfEccHelper, so the uploaded flag reflects server acceptance. The page value only travels
	  * in the broadcast Intent.
	  */
	 public void updateUserEcc(final SelfEccModel model, final int page) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		 if (loginedUser == null) {
			 return;
		 }
		 final Intent intent = new Intent("action_update_user_ecc");
		 intent.putExtra("cocoIdIndex", loginedUser.getUserId());
		 intent.putExtra("cocoFromPage", page);
		 // Built outside the try block, so a null model or any exception while reading it reaches
		 // the caller directly instead of becoming a 166 broadcast.
		 UserEccPB userRSAPB = new UserEccPB(loginedUser.getUserId(), model.getKeyversion(), model.getExpiredtime(), ByteString.of(model.getPublickey()));
		 
		 final UpdateUserEccRequest.Builder request = new UpdateUserEccRequest.Builder();
		 request.uid(loginedUser.getUserId());
		 request.baseinfo(HelperFunc.getMobRequestBase());
		 request.userEccPB(userRSAPB);
		 
		 try {
			 AZusLog.d(logTag, "updateUserEcc--");
			 
			 int overTime = 10;
			 SocketRpcProxy.asyncSendRequest("accountproxy.updateUserEcc", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				 
				 @Override
				 public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					 intent.putExtra("code", errorcode);
					 sendLocalBroadcast(intent, "extra_errcode", 166);
					 AZusLog.d(logTag, "updateUserEcc-- =ResponseFail errorcode = "+errorcode);
				 }
				 
				 @Override
				 public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					 try {
						 UpdateUserEccResponse response = new Wire().parseFrom(response_data, UpdateUserEccResponse.class);
						 
						 if (response == null) {
							 intent.putExtra("code", 2);
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 return;
						 }
						 int returnCode = response.ret;
						 AZusLog.d(logTag, "updateUserEcc-- returnCode = " + returnCode);
						 intent.putExtra("code", returnCode);
						 
						 if (returnCode == 0) {
							 // The 165 broadcast goes out before setUploaded and saveModel run, so
							 // the stored model may still show not uploaded when a receiver
							 // handles this broadcast.
							 sendLocalBroadcast(intent, "extra_errcode", 165);
							 model.setUploaded(true);
							 SelfEccHelper.saveModel(model);
						 } else {
							 sendLocalBroadcast(intent, "extra_errcode", 166);
						 }
						 
					 } catch (Exception e) {
						 AZusLog.e(logTag, "updateUserEcc-- exception = " + e);
						 intent.putExtra("code", 2);
						 sendLocalBroadcast(intent, "extra_errcode", 166);
					 }
				 }
				 
			 }, true, false);
		 } catch (Exception e) {
			 AZusLog.e(logTag, "updateUserRSA exception = " + e);
			 sendLocalBroadcast(intent, "extra_errcode", 166);
		 }
	 }
	 /**
	  * Shows a raw string as a short toast using the application context, so it works without an
	  * Activity.
	  */
	 private void showToastMessage(String msg) {
		 HelperFunc.makeToast(BabaApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
	 }
	 /**
	  * Short toast from a string resource id, also using the application context.
	  */
	 private void showToastResId(int content) {
		 HelperFunc.makeToast(BabaApplication.getAppContext(), content, Toast.LENGTH_SHORT).show();
	 }
	/**
	 * Builds an error toast in one of two ways. When errocde is -1 it shows the res string with
	 * "(-1)" appended. Any other code ignores res and formats R.string.baba_errorcode with the
	 * code in parentheses; for errocde 12 the argument is "(12)". Static, so code outside this
	 * class can call it.
	 */
	public static void showToast(int res, int errocde) {
		String errorString;
		if (errocde == -1)
			errorString = BabaApplication.getAppContext().getString(res) + "(" + errocde + ")";
		else
			errorString = BabaApplication.getAppContext().getString(R.string.baba_errorcode, "(" + errocde + ")");
		
		HelperFunc.makeToast(BabaApplication.getAppContext(), errorString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Requests deletion of the logged-in account, sending the country code and phone number for
	 * the server to check. On ret 0 it only broadcasts 165 and clears no local data; any follow-up
	 * is left to receivers of "action_delete_account". A MOBILE_INVALID error gets its own value,
	 * 183.
	 */
	@Override
	public void deleteAccountWithPhoneCheck(final int countryCode, final String phoneNumber) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final Intent intent = new Intent("action_delete_account");
		final DeleteAccountWithPhoneCheckRequest.Builder request = new DeleteAccountWithPhoneCheckRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.countryCode(countryCode);
		request.phoneNum(phoneNumber);
		request.baseinfo(HelperFunc.getMobRequestBase());
		
		try {
			AZusLog.d(logTag, "deleteAccountWithPhoneCheck--loginedUser.getUserId() = " + loginedUser.getUserId());
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.deleteAccountWithPhoneCheck", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
					AZusLog.d(logTag, "deleteAccountWithPhoneCheck-- =ResponseFail errorcode = "+errorcode);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						DeleteAccountWithPhoneCheckResponse response = new Wire().parseFrom(response_data, DeleteAccountWithPhoneCheckResponse.class);
						
						if (response == null) {
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
						int returnCode = response.ret;
						AZusLog.d(logTag, "deleteAccountWithPhoneCheck-- returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						if (returnCode == 0) {
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else if(returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_MOBILE_INVALID.getValue()){
							sendLocalBroadcast(intent, "extra_errcode", 183);
						}
						else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
						
					} catch (Exception e) {
						AZusLog.e(logTag, "deleteAccountWithPhoneCheck-- exception = " + e);
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "deleteAccount exception = " + e);
			intent.putExtra("code", 2);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}

	}
	/**
	 * Fetches public key records for several uids and saves every entry that converts. An empty or
	 * null list, as judged by HelperFunc.isEmpty, still broadcasts 165 but saves nothing and
	 * deletes nothing, so uids missing from the reply keep whatever is stored locally.
	 */
	public void getBatchUserEcc(List<Long> touids) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final Intent intent = new Intent("action_get_batch_user_ecc");
		// Carries the logged-in user's uid, not any of the requested uids.
		intent.putExtra("cocoIdIndex", loginedUser.getUserId());
		
		final GetBatchUserEccRequest.Builder request = new GetBatchUserEccRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());
		request.touids(touids);
		try {
			AZusLog.d(logTag, "getBatchUserEcc--");
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.getBatchUserEcc", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
					AZusLog.d(logTag, "getBatchUserEcc-- =ResponseFail errorcode = "+errorcode);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						GetBatchUserEccResponse response = new Wire().parseFrom(response_data, GetBatchUserEccResponse.class);
						
						if (response == null) {
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
						int returnCode = response.ret;
						AZusLog.d(logTag, "getBatchUserEcc-- returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						if (returnCode == 0) {
							List<UserEccPB> userEccPBList = response.userEccPBList;
							List<UserEccModel> userEccModels = new ArrayList<UserEccModel>();
							if (!HelperFunc.isEmpty(userEccPBList)) {
								for (UserEccPB userEccPB : userEccPBList) {
									// pbToModel may return null; those entries are dropped, so two
									// good entries and one null yield a two-element save and the
									// 165 broadcast still follows.
									UserEccModel userEccModel = UserEccHelper.pbToModel(userEccPB);
									if(userEccModel != null) {
										userEccModels.add(userEccModel);
									}
								}
								UserEccHelper.saveUserEcc(userEccModels);
							}
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
						
					} catch (Exception e) {
						AZusLog.e(logTag, "getBatchUserEcc-- exception = " + e);
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateUserRSA exception = " + e);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
		
	}
	 
	/**
	 * Fetches one contact's public key record. On ret 0 a present record replaces the local one
	 * and an absent record deletes the local entry, so the server's answer is mirrored. The
	 * broadcast's "cocoIdIndex" is the logged-in uid, not touid.
	 */
	public void getUserEcc(final Long touid) {
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final Intent intent = new Intent("action_get_user_ecc");
		intent.putExtra("cocoIdIndex", loginedUser.getUserId());
		
		final GetUserEccRequest.Builder request = new GetUserEccRequest.Builder();
		request.uid(loginedUser.getUserId());
		request.baseinfo(HelperFunc.getMobRequestBase());
		request.touid(touid);
		try {
			AZusLog.d(logTag, "getUserEcc--");
			
			int overTime = 10;
			SocketRpcProxy.asyncSendRequest("accountproxy.getUserEcc", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					intent.putExtra("code", errorcode);
					AZusLog.d(logTag, "getUserEcc-- =ResponseFail errorcode = "+errorcode);
					sendLocalBroadcast(intent, "extra_errcode", 166);
				}
				
				@Override
				public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					try {
						GetUserEccResponse response = new Wire().parseFrom(response_data, GetUserEccResponse.class);
						
						if (response == null) {
							intent.putExtra("code", 2);
							sendLocalBroadcast(intent, "extra_errcode", 166);
							return;
						}
						int returnCode = response.ret;
						AZusLog.d(logTag, "getUserEcc-- returnCode = " + returnCode);
						intent.putExtra("code", returnCode);
						
						if (returnCode == 0) {
							if(response.userEccPB != null) {
								UserEccHelper.saveUserEcc(UserEccHelper.pbToModel(response.userEccPB));
							} else {
								// Unboxes touid; a null touid throws here, and the catch below
								// turns that into code 2 and 166.
								UserEccHelper.deleteUserEcc(touid.longValue());
							}
							sendLocalBroadcast(intent, "extra_errcode", 165);
						} else {
							sendLocalBroadcast(intent, "extra_errcode", 166);
						}
						
					} catch (Exception e) {
						AZusLog.e(logTag, "getUserEcc-- exception = " + e);
						intent.putExtra("code", 2);
						sendLocalBroadcast(intent, "extra_errcode", 166);
					}
				}
				
			}, true, false);
		} catch (Exception e) {
			AZusLog.e(logTag, "updateUserRSA exception = " + e);
			sendLocalBroadcast(intent, "extra_errcode", 166);
		}
		
	}
	 /**
	  * Stores one media type's auto-download choice after the server accepts it. settingType is
	  * compared against five EBabaAutoDownloadSettingType values to pick which SettingHelper field
	  * to write.
	  */
	 public void updateAutodownloadOption(final int settingType, final int autoDownloadOption) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		 if (loginedUser == null) {
			 return;
		 }
		 final Intent intent = new Intent("action_updateAutodownloadOption");
		 final UpdateAutodownloadOptionRequest.Builder request = new UpdateAutodownloadOptionRequest.Builder();
		 request.uid(loginedUser.getUserId());
		 request.settingType(settingType);
		 request.autoDownloadOption(autoDownloadOption);
		 request.baseinfo(HelperFunc.getMobRequestBase());
		 
		 try {
			 AZusLog.d(logTag, "updateAutodownloadOption-- settingType = "+settingType+" autoDownloadOption = " + autoDownloadOption);
			 
			 int overTime = 10;
			 SocketRpcProxy.asyncSendRequest("accountproxy.updateAutodownloadOption", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				 
				 @Override
				 public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					 intent.putExtra("code", errorcode);
					 sendLocalBroadcast(intent, "extra_errcode", 166);
					 AZusLog.d(logTag, "updateAutodownloadOption-- =ResponseFail errorcode = "+errorcode);
				 }
				 
				 @Override
				 public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					 try {
						 UpdateLastSeenPrivacyResponse response = new Wire().parseFrom(response_data, UpdateLastSeenPrivacyResponse.class);
						 
						 if (response == null) {
							 intent.putExtra("code", 2);
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 return;
						 }
						 int returnCode = response.ret;
						 AZusLog.d(logTag, "updateAutodownloadOption-- returnCode = " + returnCode);
						 intent.putExtra("code", returnCode);
						 
						 if (returnCode == 0) {
							 // Only one branch can run. For example, a settingType equal to the
							 // VIDEO value writes only the video option. A type matching none of
							 // the five still reaches the 165 broadcast with no local write.
							 if(settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_PHOTO.getValue()){
								 SettingHelper.savePhotoAutoDownloadOption(autoDownloadOption);
							 }else if(settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_VIDEO.getValue()){
								 SettingHelper.saveVideoAutoDownloadOption(autoDownloadOption);
							 }else if(settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_FULL_IMAGE.getValue()){
								 SettingHelper.saveOriginalPhtoAutoDownloadOption(autoDownloadOption);
							 }else if(settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_GIF.getValue()){
								 SettingHelper.saveGifAutoDownloadOption(autoDownloadOption);
							 }else if(settingType == EBabaAutoDownloadSettingType.EBabaAutoDownloadSettingType_MUSIC.getValue()){
								 SettingHelper.saveMusicAutoDownloadOption(autoDownloadOption);
							 }
							 sendLocalBroadcast(intent, "extra_errcode", 165);
						 } else {
							 sendLocalBroadcast(intent, "extra_errcode", 166);
						 }
						 
					 } catch (Exception e) {
						 AZusLog.e(logTag, "updateAutodownloadOption-- exception = " + e);
						 intent.putExtra("code", 2);
						 sendLocalBroadcast(intent, "extra_errcode", 166);
					 }
				 }
				 
			 }, true, false);
		 } catch (Exception e) {
			 AZusLog.e(logTag, "updateLastSeenPrivacy exception = " + e);
			 intent.putExtra("code", 2);
			 sendLocalBroadcast(intent, "extra_errcode", 166);
		 }
	 }
	 
	 
	 /**
	  * Asks the server to reset every auto-download option. On ret 0 it writes fixed local values
	  * for all five media types at once rather than reading them from the reply, so these numbers
	  * must match what the server restores.
	  */
	 public void resetAutodownloadOption() {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		 if (loginedUser == null) {
			 return;
		 }
		 final Intent intent = new Intent("action_resetAutodownloadOption");
		 final ResetAutodownloadOptionRequest.Builder request = new ResetAutodownloadOptionRequest.Builder();
		 request.uid(loginedUser.getUserId());
		 request.baseinfo(HelperFunc.getMobRequestBase());
		 
		 try {
			 AZusLog.d(logTag, "resetAutodownloadOption--");
			 
			 int overTime = 10;
			 SocketRpcProxy.asyncSendRequest("accountproxy.resetAutodownloadOption", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				 
				 @Override
				 public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					 intent.putExtra("code", errorcode);
					 sendLocalBroadcast(intent, "extra_errcode", 166);
					 AZusLog.d(logTag, "resetAutodownloadOption-- =ResponseFail errorcode = "+errorcode);
				 }
				 
				 @Override
				 public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					 try {
						 ResetAutodownloadOptionResponse response = new Wire().parseFrom(response_data, ResetAutodownloadOptionResponse.class);
						 
						 if (response == null) {
							 intent.putExtra("code", 2);
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 return;
						 }
						 int returnCode = response.ret;
						 AZusLog.d(logTag, "resetAutodownloadOption-- returnCode = " + returnCode);
						 intent.putExtra("code", returnCode);
						 
						 if (returnCode == 0) {
							 // Photo and GIF get 2, while video, full image and music get 1. The
							 // local values change only on ret 0, so failure leaves all five as
							 // they were.
							 SettingHelper.savePhotoAutoDownloadOption(2);
							 SettingHelper.saveVideoAutoDownloadOption(1);
							 SettingHelper.saveOriginalPhtoAutoDownloadOption(1);
							 SettingHelper.saveGifAutoDownloadOption(2);
							 SettingHelper.saveMusicAutoDownloadOption(1);
							 sendLocalBroadcast(intent, "extra_errcode", 165);
						 } else {
							 sendLocalBroadcast(intent, "extra_errcode", 166);
						 }
						 
					 } catch (Exception e) {
						 AZusLog.e(logTag, "resetAutodownloadOption-- exception = " + e);
						 intent.putExtra("code", 2);
						 sendLocalBroadcast(intent, "extra_errcode", 166);
					 }
				 }
				 
			 }, true, false);
		 } catch (Exception e) {
			 AZusLog.e(logTag, "resetAutodownloadOption exception = " + e);
			 intent.putExtra("code", 2);
			 sendLocalBroadcast(intent, "extra_errcode", 166);
		 }
	 }
	 /**
	  * Adds a group to the user's favorites. On ret 0 the gid is stored through SettingHelper and
	  * a confirmation toast is shown. Every failure also toasts, and the
	  * ACCOUNT_APP_TOO_MANY_FAV_GROUP error toasts the server's limit.
	  */
	 @Override
	 public void addGroupToFavorite(final long gid) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		 if (loginedUser == null) {
			 return;
		 }
		 // Shared with removeGroupFromFavorite, so one receiver gets both outcomes and cannot tell
		 // add from remove by action alone.
		 final Intent intent = new Intent("action_dealgroup_to_fav");
		 final AddGroupToFavoriteRequest.Builder request = new AddGroupToFavoriteRequest.Builder();
		 request.uid(loginedUser.getUserId());
		 request.gid(gid);
		 request.baseinfo(HelperFunc.getMobRequestBase());
		 
		 try {
			 AZusLog.d(logTag, "addGroupToFavorite--");
			 
			 int overTime = 10;
			 SocketRpcProxy.asyncSendRequest("accountproxy.addGroupToFavorite", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				 
				 @Override
				 public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					 intent.putExtra("code", errorcode);
					 sendLocalBroadcast(intent, "extra_errcode", 166);
					 showToast(R.string.network_error, errorcode);
					 AZusLog.d(logTag, "addGroupToFavorite-- =ResponseFail errorcode = "+errorcode);
				 }
				 
				 @Override
				 public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					 try {
						 AddGroupToFavoriteResponse response = new Wire().parseFrom(response_data, AddGroupToFavoriteResponse.class);

						 if (response == null) {
							 intent.putExtra("code", 2);
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 // Passes -1, so showToast uses the network_error text with "(-1)"
							 // appended rather than the generic error-code string.
							 showToast(R.string.network_error, -1);
							 return;
						 }
						 int returnCode = response.ret;
						 AZusLog.d(logTag, "addGroupToFavorite-- returnCode = " + returnCode);
						 intent.putExtra("code", returnCode);

						 if (returnCode == 0) {
							 SettingHelper.saveGroupToFav(gid);
							 showToastResId(R.string.baba_grpchat_savetocontacts_toast);
							 sendLocalBroadcast(intent, "extra_errcode", 165);
						 } else {
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 if (returnCode == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_TOO_MANY_FAV_GROUP.getValue()) {
								 // Fills the limit message with the reply's maxmumGroup; a limit
								 // of 50 gives the argument "50", and a missing value gives an
								 // empty string.
								 showToastMessage(BabaApplication.getAppContext().getString(R.string.baba_fav_grpchat_maxnum, (response.maxmumGroup == null ? "" : String.valueOf(response.maxmumGroup))));
							 } else
								 showToast(R.string.network_error, returnCode);
						 }

					 } catch (Exception e) {
						 AZusLog.e(logTag, "addGroupToFavorite-- exception = " + e);
						 intent.putExtra("code", 2);
						 sendLocalBroadcast(intent, "extra_errcode", 166);
						 showToast(R.string.network_error, -1);
					 }
				 }

			 }, true, false);
		 } catch (Exception e) {
			 AZusLog.e(logTag, "addGroupToFavorite exception = " + e);
			 intent.putExtra("code", 2);
			 sendLocalBroadcast(intent, "extra_errcode", 166);
			 showToast(R.string.network_error, -1);
		 }
	 }
	 /**
	  * Inverse of addGroupToFavorite. It removes the gid locally only after ret 0 and uses the
	  * same toasts for failures, with no special error code.
	  */
	 @Override
	 public void removeGroupFromFavorite(final long gid) {
		 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		 if (loginedUser == null) {
			 return;
		 }
		 final Intent intent = new Intent("action_dealgroup_to_fav");
		 final RemoveGroupFromFavoriteRequest.Builder request = new RemoveGroupFromFavoriteRequest.Builder();
		 request.uid(loginedUser.getUserId());
		 request.gid(gid);
		 request.baseinfo(HelperFunc.getMobRequestBase());
		 
		 try {
			 AZusLog.d(logTag, "removeGroupFromFavorite--");
			 
			 int overTime = 10;
			 SocketRpcProxy.asyncSendRequest("accountproxy.removeGroupFromFavorite", request.build().toByteArray(), overTime, new CocoSocketAsyncCallbackBase() {
				 
				 @Override
				 public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
					 intent.putExtra("code", errorcode);
					 sendLocalBroadcast(intent, "extra_errcode", 166);
					 showToast(R.string.network_error, errorcode);
					 AZusLog.d(logTag, "removeGroupFromFavorite-- =ResponseFail errorcode = "+errorcode);
				 }
				 
				 @Override
				 public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
					 try {
						 RemoveGroupFromFavoriteResponse response = new Wire().parseFrom(response_data, RemoveGroupFromFavoriteResponse.class);

						 if (response == null) {
							 intent.putExtra("code", 2);
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 showToast(R.string.network_error, -1);
							 return;
						 }
						 int returnCode = response.ret;
						 AZusLog.d(logTag, "removeGroupFromFavorite-- returnCode = " + returnCode);
						 intent.putExtra("code", returnCode);

						 if (returnCode == 0) {
							 // The local favorite entry is removed only after the server confirms,
							 // so a failed call leaves the group listed.
							 SettingHelper.deleteGroupFromFav(gid);
							 showToastResId(R.string.baba_grpchat_dltfromcontacts_toast);
							 sendLocalBroadcast(intent, "extra_errcode", 165);

						 } else {
							 sendLocalBroadcast(intent, "extra_errcode", 166);
							 showToast(R.string.network_error, returnCode);
						 }
					 } catch (Exception e) {
						 AZusLog.e(logTag, "removeGroupFromFavorite-- exception = " + e);
						 intent.putExtra("code", 2);
						 sendLocalBroadcast(intent, "extra_errcode", 166);
						 showToast(R.string.network_error, -1);
					 }
				 }

			 }, true, false);
		 } catch (Exception e) {
			 AZusLog.e(logTag, "removeGroupFromFavorite exception = " + e);
			 intent.putExtra("code", 2);
			 sendLocalBroadcast(intent, "extra_errcode", 166);
			 showToast(R.string.network_error, -1);
		 }
	 }
	 /**
	  * Sends the web alert flag without an Intent, toast or local write. Any outcome, including an
	  * exception while sending, is left unreported here.
	  */
	 @Override
	 public void updateWebAlert(final boolean alert) {
			 final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser != null) {
				UpdateWebAlertRequest.Builder request = new UpdateWebAlertRequest.Builder();
				request.baseinfo(HelperFunc.getMobRequestBase());
				request.uid(loginedUser.getUserId());
				request.enable_web_alert(alert);

				try {
					SocketRpcProxy.asyncSendRequest("accountproxy.updateWebAlert", request.build().toByteArray(), 10,
							new CocoSocketAsyncCallbackBase() {
								@Override
								public void ResponseFail(int errorcode, String errstr, String method, byte[] request_data) {
								}

								@Override
								public void ResponseSuccess(String method, byte[] request_data, byte[] response_data) {
								}

							}, true, false);
				} catch (Exception e) {
					
				}
			}
		}

	
}
