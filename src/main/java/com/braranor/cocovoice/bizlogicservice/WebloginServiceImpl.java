/*
 * Runs three web-login RPCs for the logged-in user: check, confirm and remove-auth. Each one
 * returns early unless the user has a non-empty web login key, then builds a protobuf request,
 * sends it through SocketRpcProxy with a timeout argument of 10 and parses the reply with Wire in
 * the callback. Each outcome becomes one local broadcast on the call's own action: status 165 when
 * ret is 0 and 166 otherwise, with ret, the transport error code or 2 in the "code" extra. No
 * state is kept between calls and nothing is retried.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckResponse;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmResponse;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthRequest;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthResponse;
import com.squareup.wire.Wire;

public class WebloginServiceImpl implements IWebloginService {
	
	@Override
	public void webloginCheck() {
		CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		// A missing user or an empty key ends the call silently with no broadcast, so a waiting
		// screen gets no reply.
		if(loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey())){
			return;
		}
		
		WebLoginCheckRequest.Builder builder = new WebLoginCheckRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		// The stored key is sent together with the uid, and the server's verdict comes back only
		// as ret.
		builder.login_key(loginedUser.getWebloginkey());
		builder.uid(loginedUser.getUserId());

		final Intent intent = new Intent("action_weblogin_check");
		SocketRpcProxy.asyncSendRequest("weblogin.webLoginCheck",
				builder.build().toByteArray(), 10,new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method,
							byte[] reqParam) {
						
						// On a transport failure the proxy's error code is passed straight through
						// in "code".
						intent.putExtra("code", errorcode);
						broadcastResult(intent, "extra_errcode", 166);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] reqParam,
							byte[] rspParam) {
						try {
							Wire wire = new Wire();
							WebLoginCheckResponse response = wire.parseFrom(rspParam, WebLoginCheckResponse.class);
							// A null parse result and any parse exception both report code 2 with
							// status 166, the same status as a non-zero ret, so listeners must
							// read "code" to tell these cases apart.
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

	@Override
	public void webloginConfirm() {
		CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey())){
			return;
		}
		
		WebLoginConfirmRequest.Builder builder = new WebLoginConfirmRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.login_key(loginedUser.getWebloginkey());
		builder.uid(loginedUser.getUserId());

		// This action differs from the check action, so receivers can tell which step a result
		// belongs to.
		final Intent intent = new Intent("action_weblogin_confirm");
		SocketRpcProxy.asyncSendRequest("weblogin.webLoginConfirm",
				builder.build().toByteArray(), 10,new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method,
							byte[] reqParam) {
						
						intent.putExtra("code", errorcode);
						broadcastResult(intent, "extra_errcode", 166);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] reqParam,
							byte[] rspParam) {
						try {
							Wire wire = new Wire();
							WebLoginConfirmResponse response = wire.parseFrom(rspParam, WebLoginConfirmResponse.class);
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

	@Override
	public void webRemoveAuth() {
		CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey())){
			return;
		}
		
		// The request carries only the uid; the key checked above is not placed in it.
		WebRemoveAuthRequest.Builder builder = new WebRemoveAuthRequest.Builder();
		builder.uid(loginedUser.getUserId());

		final Intent intent = new Intent("action_web_removeauth");
		SocketRpcProxy.asyncSendRequest("weblogin.webRemoveAuth",
				builder.build().toByteArray(), 10,new CocoSocketAsyncCallbackBase() {
					
					@Override
					public void ResponseFail(int errorcode, String errstr, String method,
							byte[] reqParam) {
						
						intent.putExtra("code", errorcode);
						broadcastResult(intent, "extra_errcode", 166);
					}
					
					@Override
					public void ResponseSuccess(String method, byte[] reqParam,
							byte[] rspParam) {
						try {
							Wire wire = new Wire();
							WebRemoveAuthResponse response = wire.parseFrom(rspParam, WebRemoveAuthResponse.class);
							if(response == null){
								intent.putExtra("code", 2);
								broadcastResult(intent, "extra_errcode", 166);
							}else{
								int result = response.ret;
								intent.putExtra("code", result);
								// Only ret is read from the reply.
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
	
	/**
	 * Forwards the intent, the extra key and the status value to the local broadcast helper; the
	 * caller has already put "code" into the intent.
	 */
	private void broadcastResult(Intent intent, String code, int status) {
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent, code, status);
	}

}
