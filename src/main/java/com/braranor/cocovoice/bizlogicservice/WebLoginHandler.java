/*
 * Runs the three web login RPCs (check, confirm and remove) for the logged-in user. Each method
 * returns silently when there is no user or no stored web login key. Otherwise it builds a request
 * and calls SocketRpcClient, and the callback sets "code" on an intent with its own action and
 * broadcasts it with extra_errcode 165 for ret 0 and 166 otherwise. A failed transport passes its
 * error code, while a reply that does not parse, or an exception while handling it, passes code 2.
 * Callers learn the results only from these broadcasts.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckResponse;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmResponse;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthRequest;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthResponse;

public class WebLoginHandler implements WebLoginTask
{

	/**
	 * Broadcasts on action_weblogin_check; the request carries the base info, the stored key and
	 * the uid.
	 */
	@Override
	public void checkWebLogin()
	{
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey()))
		{
			return;
		}
		WebLoginCheckRequest.Builder builder = new WebLoginCheckRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.login_key(loginedUser.getWebloginkey());
		builder.uid(loginedUser.getUserId());
		final Intent intent = new Intent("action_weblogin_check");
		SocketRpcClient.callMethod("weblogin.webLoginCheck", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
		{

			@Override
			public void ResponseFail(int errcode, String url, String reason, byte[] calltag)
			{
				// The RPC layer's error code is passed on as is; unlike the background fetch, no
				// toast is shown.
				intent.putExtra("code", errcode);
				sendResultExtra(intent, "extra_errcode", 166);
			}

			@Override
			public void ResponseSuccess(String url, byte[] calltag, byte[] response)
			{
				try
				{
					WebLoginCheckResponse resp = WireUtils.parseMessage(response, WebLoginCheckResponse.class);
					if (resp == null)
					{
						intent.putExtra("code", 2);
						sendResultExtra(intent, "extra_errcode", 166);
						return;
					}
					int returncode = resp.ret;
					intent.putExtra("code", returncode);
					// For example, ret 0 gives code 0 with 165, and ret 7 gives code 7 with 166,
					// so the server's value is passed through unchanged.
					if (returncode == 0)
					{
						sendResultExtra(intent, "extra_errcode", 165);
					}
					else
					{
						sendResultExtra(intent, "extra_errcode", 166);
					}
				}
				catch (Exception e)
				{
					// Any exception while reading the reply is reported as code 2.
					intent.putExtra("code", 2);
					sendResultExtra(intent, "extra_errcode", 166);
				}
			}

		}, true, false);
	}

	/**
	 * Same flow as checkWebLogin with a confirm request, broadcast on action_weblogin_confirm.
	 */
	@Override
	public void confirmWebLogin()
	{
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey()))
		{
			return;
		}
		WebLoginConfirmRequest.Builder builder = new WebLoginConfirmRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.login_key(loginedUser.getWebloginkey());
		builder.uid(loginedUser.getUserId());
		final Intent intent = new Intent("action_weblogin_confirm");
		SocketRpcClient.callMethod("weblogin.webLoginConfirm", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
		{

			@Override
			public void ResponseFail(int errcode, String url, String reason, byte[] calltag)
			{
				// Confirm failures are reported exactly like check failures, differing only in the
				// intent action.
				intent.putExtra("code", errcode);
				sendResultExtra(intent, "extra_errcode", 166);
			}

			@Override
			public void ResponseSuccess(String url, byte[] calltag, byte[] response)
			{
				try
				{
					WebLoginConfirmResponse resp = WireUtils.parseMessage(response, WebLoginConfirmResponse.class);
					if (resp == null)
					{
						intent.putExtra("code", 2);
						sendResultExtra(intent, "extra_errcode", 166);
						return;
					}
					int returncode = resp.ret;
					intent.putExtra("code", returncode);
					if (returncode == 0)
					{
						sendResultExtra(intent, "extra_errcode", 165);
					}
					else
					{
						sendResultExtra(intent, "extra_errcode", 166);
					}
				}
				catch (Exception e)
				{
					intent.putExtra("code", 2);
					sendResultExtra(intent, "extra_errcode", 166);
				}
			}

		}, true, false);
	}

	/**
	 * Needs a stored key like the other two methods, though the request carries only the uid;
	 * broadcasts on action_web_removeauth.
	 */
	@Override
	public void removeWebAuth()
	{
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null || TextUtils.isEmpty(loginedUser.getWebloginkey()))
		{
			return;
		}
		WebRemoveAuthRequest.Builder builder = new WebRemoveAuthRequest.Builder();
		builder.uid(loginedUser.getUserId());
		final Intent intent = new Intent("action_web_removeauth");
		SocketRpcClient.callMethod("weblogin.webRemoveAuth", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
		{

			@Override
			public void ResponseFail(int errcode, String url, String reason, byte[] calltag)
			{
				intent.putExtra("code", errcode);
				sendResultExtra(intent, "extra_errcode", 166);
			}

			@Override
			public void ResponseSuccess(String url, byte[] calltag, byte[] response)
			{
				try
				{
					// Parsed as WebRemoveAuthResponse; the result handling below matches the other
					// two methods.
					WebRemoveAuthResponse resp = WireUtils.parseMessage(response, WebRemoveAuthResponse.class);
					if (resp == null)
					{
						intent.putExtra("code", 2);
						sendResultExtra(intent, "extra_errcode", 166);
						return;
					}
					int returncode = resp.ret;
					intent.putExtra("code", returncode);
					if (returncode == 0)
					{
						sendResultExtra(intent, "extra_errcode", 165);
					}
					else
					{
						sendResultExtra(intent, "extra_errcode", 166);
					}
				}
				catch (Exception e)
				{
					intent.putExtra("code", 2);
					sendResultExtra(intent, "extra_errcode", 166);
				}
			}

		}, true, false);
	}

	/**
	 * Wraps LocalBroadcastHelper so that every callback sends its intent with a single extra.
	 */
	private void sendResultExtra(Intent intent, String key, int value)
	{
		LocalBroadcastHelper.sendBroadcastWithExtra(intent, key, value);
	}

}
