/*
 * Sends the server a snapshot of the local session list, each entry with its id, type and update
 * time. The outcome is reported as an action_websession_sync broadcast, using the same code and
 * 165/166 convention as the web login handler.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.content.Intent;

import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.websession.proto.SyncWebSessionRequest;
import com.selvevik.javaserver.websession.proto.SyncWebSessionResponse;
import com.selvevik.javaserver.websession.proto.WebSessionPB;
import com.selvevik.javaserver.websession.proto.WebSessionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebSessionSyncer implements WebSessionTask
{
	private final int retryLimit = 3;
	private HashMap<Long, Integer> sessionTypes = new HashMap<Long, Integer>();

	private void sendResultExtra(Intent intent, String key, int value)
	{
		LocalBroadcastHelper.sendBroadcastWithExtra(intent, key, value);
	}

	/**
	 * Returns with no request and no broadcast when no user is logged in.
	 */
	@Override
	public void syncWebSessions()
	{
		final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
		if (loginedUser == null)
		{
			return;
		}
		SyncWebSessionRequest.Builder builder = new SyncWebSessionRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.uid(loginedUser.getUserId());
		// Session ids must parse as long values; Long.parseLong throws otherwise, before any
		// request is sent and with no broadcast.
		List<SessionModel> sessions = SessionHelper.getSessions();
		List<WebSessionPB> webSessions = new ArrayList<WebSessionPB>();
		if (sessions != null)
		{
			for (SessionModel session : sessions)
			{
				// 跳过与自己的会话
				if (Long.parseLong(session.getSessionId()) == loginedUser.getUserId())
				{
					continue;
				}
				int sessionType;
				// Local type 0 becomes the P2P web type and 1 the group type; sessions of any
				// other type are left out.
				if (session.getSessionType() == 0)
				{
					sessionType = WebSessionType.WEB_SESSION_TYPE_P2P.getValue();
				}
				else if (session.getSessionType() == 1)
				{
					sessionType = WebSessionType.WEB_SESSION_TYPE_GROUP.getValue();
				}
				else
				{
					continue;
				}
				webSessions.add(new WebSessionPB(Long.parseLong(session.getSessionId()), sessionType, session.getUpdateTime()));
			}
		}

		// The session with oneself, skipped above, is looked up as type 0 and put first. For
		// example, own id 5 with local sessions 5 (type 0), 42 (type 0), 7 (type 1) and 9 (type 2)
		// sends [5, 42, 7] and drops 9.
		SessionModel currentSession = SessionHelper.getSession(0, String.valueOf(loginedUser.getUserId()));
		if (currentSession != null)
		{
			webSessions.add(0, new WebSessionPB(loginedUser.getUserId(), WebSessionType.WEB_SESSION_TYPE_P2P.getValue(), currentSession.getUpdateTime()));
		}

		// An empty list is still sent when there are no sessions.
		builder.websessions(webSessions);

		final Intent intent = new Intent("action_websession_sync");
		SocketRpcClient.callMethod("websession.syncWebSession", builder.build().toByteArray(), 10, new EmptyAsyncCallback()
		{

			@Override
			public void ResponseFail(int errcode, String url, String reason, byte[] calltag)
			{
				// A transport failure passes its error code; a failed parse or an exception below
				// passes code 2.
				intent.putExtra("code", errcode);
				sendResultExtra(intent, "extra_errcode", 166);
			}

			@Override
			public void ResponseSuccess(String url, byte[] calltag, byte[] response)
			{
				try
				{
					SyncWebSessionResponse resp = WireUtils.parseMessage(response, SyncWebSessionResponse.class);
					if (resp == null)
					{
						intent.putExtra("code", 2);
						sendResultExtra(intent, "extra_errcode", 166);
						return;
					}
					// ret 0 gives 165; any other value is passed as the code with 166.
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

}
