/*
 * Sends the user-activity requests to the server through SocketRpcProxy and reports each outcome
 * as a local broadcast. Every method first requires a logged-in user and returns silently without
 * one. It then fills a Wire request builder with that user's id and the common request base, sends
 * it, and handles the reply in a callback. Each outcome goes out on a per-request Intent whose
 * action names the call. Its "code" extra carries the server's ret, the transport error code, or 2
 * for a local exception, and extra_errcode is 165 on the success path and 166 on every failure
 * path. The two last-seen calls also merge server data into stored LastSeenModel records.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.LastSeenHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenRequest;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenResponse;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeRequest;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeResponse;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveRequest;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveResponse;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusRequest;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusResponse;
import com.selvevik.javaserver.useractive.proto.UserLastSeenKV;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class UserActiveRpcServiceImpl implements UserActiveRpcService{
	private static UserActiveRpcServiceImpl instance;
	private static final String TAG = UserActiveRpcServiceImpl.class.getSimpleName();	
	
    /**
     * Lazily creates the shared instance on first call; later calls return the same object.
     */
    public static UserActiveRpcServiceImpl getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new UserActiveRpcServiceImpl();
            return instance;
        }
    }
    
	/**
	 * Reports the given status for the logged-in user; the result is only broadcast, and nothing
	 * is stored locally.
	 */
	@Override
	public void uploadUserActiveStatus(int activeStatus){
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}

		final UploadUserActiveStatusRequest.Builder builder = new UploadUserActiveStatusRequest.Builder();
		// Created before sending and captured by the callback, so every outcome of this request,
		// including a send-time exception, reports on the same action.
		final Intent intent = new Intent("ACTION_UPLOAD_USERACTIVE_STATUS");

		builder.uid = loginedUser.getUserId();
                builder.activeStatus = activeStatus;
		builder.baseinfo(HelperFunc.getMobRequestBase());
		try {
			AZusLog.d(TAG,"uploadUserActiveStatus--loginedUser.getUserId() = " + loginedUser.getUserId() +"  activeStatus  " + activeStatus);
			// The reply is handled in the callback below rather than here; the method string
			// selects the server handler.
			SocketRpcProxy.asyncSendRequest("useractiveproxy.uploadUserActiveStatus", builder.build().toByteArray(), 10,
					new CocoSocketAsyncCallbackBase() {
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
							// On transport failure the proxy's error code, not a server ret, goes
							// into "code".
							intent.putExtra("code", errorcode);
							sendResultBroadcast(intent, "extra_errcode", 166);
							AZusLog.d(TAG, "uploadUserActiveStatus-- =ResponseFail  errcode == " + errorcode);
						}

						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
							try {
								UploadUserActiveStatusResponse responseData = new Wire().parseFrom(rspParam, UploadUserActiveStatusResponse.class);
								// A null parse result is reported like a local error, with code 2.
								if (responseData == null) {
									intent.putExtra("code", 2);
									sendResultBroadcast(intent, "extra_errcode", 166);
								}else{
									int returnCode = responseData.ret;
									AZusLog.i(TAG, "uploadUserActiveStatus-- returnCode = " + returnCode);
									intent.putExtra("code", returnCode);
									// Only ret 0 counts as success; any other ret is forwarded as
									// is, e.g. ret 5 gives code=5 and extra_errcode=166.
									if(returnCode == 0){
										sendResultBroadcast(intent, "extra_errcode", 165);
									}else{
										sendResultBroadcast(intent, "extra_errcode", 166);
									}
								}
							} catch (Exception e) {
								// Reached when the reply bytes cannot be parsed into the response
								// type.
								AZusLog.e(TAG, "uploadUserActiveStatus-- exception = " + e);
								intent.putExtra("code", 2);
								sendResultBroadcast(intent, "extra_errcode", 166);
							}
						}
					},true, false);
		} catch (Exception e) {
			// Catches failures while building, serializing or handing off the request; exceptions
			// raised inside the callback are handled there instead.
			AZusLog.e(TAG, "uploadUserActiveStatus-- exception = " + e);
			intent.putExtra("code", 2);			
			sendResultBroadcast(intent, "extra_errcode", 166);
			return;
		}
	}
	
	/**
	 * Fetches the target's last-seen data and passes isSubscribe to the server with it. Nothing
	 * happens, not even a broadcast, unless ContactsHelper.isBabaUser accepts targetUid.
	 */
	@Override
	public void getLastSeenTimeAndSubsribe(final long targetUid, boolean isSubscribe) {		
		if (ContactsHelper.isBabaUser(targetUid)) {
			final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
			if (loginedUser == null) {
				return;
			}

			final GetLastSeenTimeAndSubsribeRequest.Builder builder = new GetLastSeenTimeAndSubsribeRequest.Builder();
			final Intent intent = new Intent("ACTION_GETLASTSEEN_AND_SUBSRIBE");
			builder.uid = loginedUser.getUserId();
			builder.targetUid = targetUid;
			builder.isSubscribe = isSubscribe;
			builder.baseinfo(HelperFunc.getMobRequestBase());
			try {
				AZusLog.d(TAG,"getLastSeenTimeAndSubsribe--loginedUser.getUserId() = " + loginedUser.getUserId() + "  targetUid  " + targetUid);
				SocketRpcProxy.asyncSendRequest("useractiveproxy.getLastSeenTimeAndSubsribe", builder.build().toByteArray(), 10,
						new CocoSocketAsyncCallbackBase() {
							@Override
							public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
								intent.putExtra("code", errorcode);
								// A failed request drops the cached last-seen time for the target,
								// so the cache holds no value for it afterwards.
								LastSeenTimeManager.deleteLastSeenTime(targetUid);
								sendResultBroadcast(intent, "extra_errcode", 166);
								AZusLog.d(TAG, "getLastSeenTimeAndSubsribe-- =ResponseFail  errcode == " + errorcode);
							}

							@Override
							public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
								try {
									GetLastSeenTimeAndSubsribeResponse responseData = new Wire().parseFrom(rspParam, GetLastSeenTimeAndSubsribeResponse.class);
									if (responseData == null) {
										intent.putExtra("code", 2);
										sendResultBroadcast(intent, "extra_errcode", 166);
									}else{
										int returnCode = responseData.ret;
										AZusLog.i(TAG, "getLastSeenTimeAndSubsribe-- returnCode = " + returnCode);
										intent.putExtra("code", returnCode);
										if(returnCode == 0){
											// Merge into the stored record, or into a new one
											// keyed by targetUid; each response field that is null
											// leaves the stored value unchanged.
											LastSeenModel lastSeenModel = LastSeenHelper.getLastSeenModel(targetUid);
											if(lastSeenModel == null){
												lastSeenModel = new LastSeenModel();
												lastSeenModel.setUserId(targetUid);
											}
											if(responseData.allow_show != null){
												// For a blocked target the visibility flag is not
												// updated, so the stored value stays as it was.
												if(!BlockHelper.isBlock(targetUid)){
													lastSeenModel.setAllow_show_lastseen(responseData.allow_show);
												}
											}
											if(responseData.activeStatus != null){
												lastSeenModel.setActiveStatus(responseData.activeStatus);
											}
											if(responseData.lastSeenTime != null){
												lastSeenModel.setLastseen(responseData.lastSeenTime);
											}
											
											// Only an explicit false removes the user; a null
											// userExist removes nothing.
											if(responseData.userExist != null && !responseData.userExist){
												UserHelper.deleteBaba(targetUid);
											}
											// The record is saved even when the user was just
											// deleted above.
											LastSeenHelper.saveLastSeen(lastSeenModel);
											
											// The in-memory cache follows allow_show: true puts
											// the new values, false removes the entry, and null
											// leaves the cache as it was.
											if (responseData.allow_show != null) {
												if (responseData.allow_show) {
													UserActiveModel userActiveModel = LastSeenTimeManager.getLastSeenTimeModel(targetUid);
													// isUpdated is true only when no cached model
													// existed before this response, and false when an
													// existing one is overwritten.
													if (userActiveModel == null) {
														userActiveModel = new UserActiveModel();
														userActiveModel.setIsUpdated(true);
													}else{
														userActiveModel.setIsUpdated(false);
													}
													if(responseData.activeStatus != null){
														userActiveModel.setActiveStatus(responseData.activeStatus);
													}
													if(responseData.lastSeenTime != null){
														userActiveModel.setLastSeenTime(responseData.lastSeenTime);
													}	
													LastSeenTimeManager.putLastSeenTime(targetUid, userActiveModel);
												} else {
													LastSeenTimeManager.deleteLastSeenTime(targetUid);
												}
											}											
											// cocoIdIndex tells receivers which target the success
											// refers to; failure broadcasts from this call carry
											// no target id.
											intent.putExtra("cocoIdIndex", targetUid);
											sendResultBroadcast(intent, "extra_errcode", 165);
										}else{
											sendResultBroadcast(intent, "extra_errcode", 166);
										}
									}
								} catch (Exception e) {
									AZusLog.e(TAG, "getLastSeenTimeAndSubsribe-- exception = " + e);
									intent.putExtra("code", 2);
									sendResultBroadcast(intent, "extra_errcode", 166);
								}
							}
						},true, false);
			} catch (Exception e) {
				AZusLog.e(TAG, "getLastSeenTimeAndSubsribe-- exception = " + e);
				intent.putExtra("code", 2);			
				sendResultBroadcast(intent, "extra_errcode", 166);
				return;
			}
		}
	}
	
	
	/**
	 * Sends the unsubscribe request for targetUid; unlike the last-seen call it has no contact
	 * check and changes no local data.
	 */
	@Override
	public void unsubscribeUserActive(final long targetUid) {		
		final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if (loginedUser == null) {
			return;
		}
		final UnsubscribeUserActiveRequest.Builder builder = new UnsubscribeUserActiveRequest.Builder();
		final Intent intent = new Intent("ACTION_UNSUBSCRIBE_USERACTIVE");
		builder.uid = loginedUser.getUserId();
		builder.targetUid = targetUid;
		builder.baseinfo(HelperFunc.getMobRequestBase());
		try {
			AZusLog.d(TAG,"unsubscribeUserActive--loginedUser.getUserId() = " + loginedUser.getUserId() +"  targetUid  " + targetUid);
			SocketRpcProxy.asyncSendRequest("useractiveproxy.unsubscribeUserActive", builder.build().toByteArray(), 10,
					new CocoSocketAsyncCallbackBase() {
						@Override
						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
							intent.putExtra("code", errorcode);
							sendResultBroadcast(intent, "extra_errcode", 166);
							AZusLog.d(TAG, "unsubscribeUserActive-- =ResponseFail  errcode == " + errorcode);
						}

						@Override
						public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
							try {
								UnsubscribeUserActiveResponse responseData = new Wire().parseFrom(rspParam, UnsubscribeUserActiveResponse.class);
								if (responseData == null) {
									intent.putExtra("code", 2);
									sendResultBroadcast(intent, "extra_errcode", 166);
								}else{
									int returnCode = responseData.ret;
									AZusLog.i(TAG, "unsubscribeUserActive-- returnCode = " + returnCode);
									intent.putExtra("code", returnCode);
									if(returnCode == 0){
										sendResultBroadcast(intent, "extra_errcode", 165);
									}else{
										sendResultBroadcast(intent, "extra_errcode", 166);
									}
								}
							} catch (Exception e) {
								AZusLog.e(TAG, "unsubscribeUserActive-- exception = " + e);
								intent.putExtra("code", 2);
								sendResultBroadcast(intent, "extra_errcode", 166);
							}
						}
					},true, false);
		} catch (Exception e) {
			AZusLog.e(TAG, "unsubscribeUserActive-- exception = " + e);
			intent.putExtra("code", 2);			
			sendResultBroadcast(intent, "extra_errcode", 166);
			return;
		}
	}
	
	
	/**
	 * Requests last-seen data for many users in one call; targetUids goes into the request as
	 * given, and one broadcast covers the whole batch.
	 */
	@Override
        public void getBatchUserLastSeenRequest(List<Long> targetUids) {
	    final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
            if (loginedUser == null) {
                return;
    	    }
    	
    	    final GetBatchUserLastSeenRequest.Builder builder = new GetBatchUserLastSeenRequest.Builder();
    	    final Intent intent = new Intent("ACTION_GET_BATCHUSER_LASTSEEN");
    	    builder.uid = loginedUser.getUserId();
    	    builder.targetUids = targetUids;
    	    builder.baseinfo(HelperFunc.getMobRequestBase());
    	    try {
    		    AZusLog.d(TAG,"GetBatchUserLastSeenRequest--loginedUser.getUserId() = " + loginedUser.getUserId() );
    		    SocketRpcProxy.asyncSendRequest("useractiveproxy.getBatchUserLastSeen", builder.build().toByteArray(), 10,
    					new CocoSocketAsyncCallbackBase() {
    						@Override
    						public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
    							intent.putExtra("code", errorcode);
    							sendResultBroadcast(intent, "extra_errcode", 166);
    							AZusLog.d(TAG, "GetBatchUserLastSeenRequest-- =ResponseFail  errcode == " + errorcode);
    						}
    						
    							@Override
    							public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
    								try {
    									GetBatchUserLastSeenResponse responseData = new Wire().parseFrom(rspParam, GetBatchUserLastSeenResponse.class);
    									if (responseData == null) {
    										intent.putExtra("code", 2);
    										sendResultBroadcast(intent, "extra_errcode", 166);
    									}else{
    										int returnCode = responseData.ret;
    										AZusLog.i(TAG, "GetBatchUserLastSeenRequest-- returnCode = " + returnCode);
    										intent.putExtra("code", returnCode);
    										if(returnCode == 0){
    											List<UserLastSeenKV> userLastSeenKVs = responseData.userLastSeenKVs;
    											// A ret of 0 without a list is still a failure: code
    											// stays 0, but extra_errcode is 166.
    											if(userLastSeenKVs == null){
    												sendResultBroadcast(intent, "extra_errcode", 166);
    											}else{
    												List<LastSeenModel> lastSeenModels = new ArrayList<LastSeenModel>();
    												LastSeenModel lastSeenModel = null;
    												// Null entries are skipped; every other entry is
    												// merged into its stored record, or into a new one
    												// keyed by its uid, and null fields keep stored
    												// values.
    												for(UserLastSeenKV userLastSeenKV:userLastSeenKVs){
    													if(userLastSeenKV != null){
    														lastSeenModel = LastSeenHelper.getLastSeenModel(userLastSeenKV.uid);
        													if(lastSeenModel == null){
        														lastSeenModel = new LastSeenModel();
        														lastSeenModel.setUserId(userLastSeenKV.uid);
        													}
        													
        													// Unlike the single-user call, allowShow is applied
        													// here without a block check.
        													if(userLastSeenKV.allowShow != null){
        														lastSeenModel.setAllow_show_lastseen(userLastSeenKV.allowShow);
        													}
        													
        													if(userLastSeenKV.online != null){
        														// The boolean online flag maps to the two status
        														// constants: true gives STATUS_ONLINE, false gives
        														// STATUS_OFFLINE.
        														lastSeenModel.setActiveStatus(userLastSeenKV.online?UserActiveModel.STATUS_ONLINE:UserActiveModel.STATUS_OFFLINE);   														
        													}
        													
        													if(userLastSeenKV.lastSeenTime != null){
        														lastSeenModel.setLastseen(userLastSeenKV.lastSeenTime);
        													}
        													lastSeenModels.add(lastSeenModel);        												
        												}
    													
    												}
    												// All merged records are saved in one call, and the
    												// LastSeenTimeManager cache is not touched on this
    												// path; an empty list still gets here and is
    												// reported as success.
    												LastSeenHelper.saveLastSeen(lastSeenModels);
    												sendResultBroadcast(intent, "extra_errcode", 165);
    											}
    										}else{
    											sendResultBroadcast(intent, "extra_errcode", 166);
    										}
    									}
    								} catch (Exception e) {
    									AZusLog.e(TAG, "GetBatchUserLastSeenRequest-- exception = " + e);
    									intent.putExtra("code", 2);
    									sendResultBroadcast(intent, "extra_errcode", 166);
    								}
    							}
    						},true, false);
    			} catch (Exception e) {
    				AZusLog.e(TAG, "GetBatchUserLastSeenRequest-- exception = " + e);
    				intent.putExtra("code", 2);			
    				sendResultBroadcast(intent, "extra_errcode", 166);
    				return;
    			}	
	}
	
	/**
	 * Sends the Intent through CocoLocalBroadcastUtil with the given extra; every outcome in this
	 * class goes out through here.
	 */
	private void sendResultBroadcast(final Intent intent, String extra_name,int extra_value) {
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, extra_name, extra_value);
	}
}
