/*
 * Sends web-session delete and sync requests for the logged-in user through SocketRpcProxy and
 * reports each outcome as a local broadcast. Each method builds a protobuf request, serialises it
 * and sends it with a timeout argument of 10. An anonymous callback parses the reply with Wire and
 * broadcasts status 165 when ret is 0 and 166 otherwise, with the code placed in the intent's
 * "code" extra. Deletes share sessionRetryCounts: deleteWebSession seeds the entry, each failure
 * calls retryDeleteWebSession, which may call deleteWebSession again, and the entry is removed on
 * success or once the retries run out.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;

import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.websession.proto.DeleteWebSessionRequest;
import com.selvevik.javaserver.websession.proto.DeleteWebSessionResponse;
import com.selvevik.javaserver.websession.proto.SyncWebSessionRequest;
import com.selvevik.javaserver.websession.proto.SyncWebSessionResponse;
import com.selvevik.javaserver.websession.proto.WebSessionPB;
import com.selvevik.javaserver.websession.proto.WebSessionType;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebSessionServiceImpl implements IWebSessionService {
	
	/**
	 * Attempt counts per session id. An entry is created on the first delete and removed after a
	 * successful delete or once the retries run out.
	 */
	private HashMap<Long, Integer> sessionRetryCounts = new HashMap<Long, Integer>();
	
	/**
	 * This limit is compared with the incremented count, not with the number of resends. Trace:
	 * the first send runs at count 1; a failure raises it to 2, which is below 3, so one resend
	 * goes out; a second failure raises it to 3 and removes the entry. That makes two sends in
	 * all.
	 */
	private final int maxRetryCount = 3;
	@Override
	public void deleteWebSession(final long sessionid) {
		// With no logged-in user nothing is sent and nothing is broadcast, so listeners get no
		// reply.
		CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(loginedUser == null){
			return;
		}
		
		// Retries re-enter this method, so an existing count must not be reset to 1 here. If the
		// retries run out, the entry is removed, so a later delete of the same id starts again at 1.
		if(!sessionRetryCounts.containsKey(sessionid)){
			sessionRetryCounts.put(sessionid, 1);
		}
		
		DeleteWebSessionRequest.Builder builder = new DeleteWebSessionRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.uid(loginedUser.getUserId());
		builder.peer_id(sessionid);

		// The callback captures this intent, so the "code" extra set in whichever branch runs is
		// the one broadcast. Each retry builds a fresh intent.
		final Intent intent = new Intent("action_websession_delete");
		SocketRpcProxy.asyncSendRequest("websession.deleteWebSession",
				builder.build().toByteArray(), 10,new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method,
							byte[] reqParam) {
						
						// Each failed attempt broadcasts before it retries, so a listener can
						// receive a 166 for every attempt and later a 165 if a resend succeeds.
						intent.putExtra("code", errorcode);
						broadcastResult(intent, "extra_errcode", 166);
						retryDeleteWebSession(sessionid);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] reqParam,
							byte[] rspParam) {
						try {
							Wire wire = new Wire();
							DeleteWebSessionResponse response = wire.parseFrom(rspParam, DeleteWebSessionResponse.class);
							// A null parse result and a parse exception are both reported with
							// code 2 and take the same retry path as a non-zero ret.
							if(response == null){
								intent.putExtra("code", 2);
								broadcastResult(intent, "extra_errcode", 166);
								retryDeleteWebSession(sessionid);
							}else{
								int result = response.ret;
								intent.putExtra("code", result);
								if(result == 0){
									broadcastResult(intent, "extra_errcode", 165);
									// Clearing the entry on success means a later delete of the
									// same id starts again at count 1.
									if(sessionRetryCounts.containsKey(sessionid)){
										sessionRetryCounts.remove(sessionid);
									}
								}else{
									broadcastResult(intent, "extra_errcode", 166);
									retryDeleteWebSession(sessionid);
								}
							}
						} catch (Exception e) {
							intent.putExtra("code", 2);
							broadcastResult(intent, "extra_errcode", 166);
							retryDeleteWebSession(sessionid);
						}
					}
				}, true, false);
	}
	
	private void broadcastResult(Intent intent, String code, int status) {
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, code, status);
	}
	
	// Resends the delete request while the attempt count stays below the limit
	private void retryDeleteWebSession(long sessionid){
		// With no entry, for example after a success has cleared it, nothing is resent.
		if(sessionRetryCounts.containsKey(sessionid)){
			int count = sessionRetryCounts.get(sessionid);
			count++;
			if(count < maxRetryCount){
				sessionRetryCounts.put(sessionid, count);
				deleteWebSession(sessionid);
			}else{
				sessionRetryCounts.remove(sessionid);
			}
		}
	}

	@Override
	public void syncWebSession() {
		CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(loginedUser == null){
			return;
		}
		
		SyncWebSessionRequest.Builder builder = new SyncWebSessionRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.uid(loginedUser.getUserId());
		
		// Every stored session is sent, not only changed ones; a null list produces an empty
		// websessions list.
		List<SessionModel> sessionList = SessionHelper.loadAll();
		List<WebSessionPB> unSyncList = new ArrayList<WebSessionPB>();
		if(sessionList != null){
			for(SessionModel session : sessionList){
				int type = 0;
				// Session type 0 maps to the P2P web type, and any other value maps to GROUP.
				if(session.getSessionType() == 0){
					type = (int)WebSessionType.WEB_SESSION_TYPE_P2P.getValue();
				}else{
					type = (int)WebSessionType.WEB_SESSION_TYPE_GROUP.getValue();
				}
				// The stored session id is a string, so it is parsed to a long for the request;
				// the update time is passed as stored.
				WebSessionPB webSession = new WebSessionPB(Long.parseLong(session.getSessionId()), type, session.getUpdateTime());
				unSyncList.add(webSession);
			}
		}
		builder.websessions(unSyncList);
		final Intent intent = new Intent("action_websession_sync");
		SocketRpcProxy.asyncSendRequest("websession.syncWebSession",
				builder.build().toByteArray(), 10,new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method,
							byte[] reqParam) {
						
						// Sync has no retry, so each call yields exactly one broadcast.
						intent.putExtra("code", errorcode);
						broadcastResult(intent, "extra_errcode", 166);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] reqParam,
							byte[] rspParam) {
						try {
							Wire wire = new Wire();
							SyncWebSessionResponse response = wire.parseFrom(rspParam, SyncWebSessionResponse.class);
							if(response == null){
								intent.putExtra("code", 2);
								broadcastResult(intent, "extra_errcode", 166);
							}else{
								int result = response.ret;
								intent.putExtra("code", result);
								if(result == 0){
									broadcastResult(intent, "extra_errcode", 165);
								}else{
									broadcastResult(intent, "extra_errcode", 166);
								}
							}
						} catch (Exception e) {
							intent.putExtra("code", 2);
							broadcastResult(intent, "extra_errcode", 166);
						}
					}
				}, true, false);
	}

}
