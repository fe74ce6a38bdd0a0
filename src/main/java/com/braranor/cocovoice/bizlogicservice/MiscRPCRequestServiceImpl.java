/*
 * Sends fire-and-forget tracing requests to the server for ad shows and clicks, SOMA Team clicks
 * and file-transfer events. Public entry points fix the source and action codes and hand off to a
 * private builder. Each builder does nothing unless a user is logged in. Otherwise it fills a
 * protobuf request with the user id, device, locale and network details and a fresh random UUID,
 * serializes it, and sends it through SocketRpcProxy.asyncSendRequest. The callbacks only log the
 * outcome, and a response that fails to parse is ignored.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.track.FileTrackBean;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.misc.proto.ClientAdTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientAdTraceResponse;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceRequest;
import com.selvevik.javaserver.misc.proto.ClientSomaTeamTraceResponse;
import com.selvevik.javaserver.misc.proto.FileTransferTraceRequest;
import com.selvevik.javaserver.misc.proto.FileTransferTraceResponse;
import com.squareup.wire.Wire;

import java.util.UUID;

public final class MiscRPCRequestServiceImpl
{

	/**
	 * Action codes, sent as the request's pageAction field.
	 */
	public static final int ADACTION_SHOW = 0;
	public static final int ADACTION_CLICK = 1;

	/**
	 * Source codes, sent as adSource; their numeric values go on the wire, so renumbering them
	 * changes what the server receives.
	 */
	public static final int ADSOURCE_SOMA = 0;
	public static final int ADSOURCE_FACEBOOK = 1;
	public static final int ADSOURCE_GOOGLE = 2;
	public static final int ADSOURCE_ELVIRIO = 3;

	/**
	 * The private constructor keeps the class static-only.
	 */
	private MiscRPCRequestServiceImpl()
	{
	}

	/**
	 * Facebook, Google and Tim entry points have no ad id to give, so they always send adId 0.
	 */
	public static void trackFacebookAdShow(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_FACEBOOK, ADACTION_SHOW);
	}

	public static void trackFacebookAdClick(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_FACEBOOK, ADACTION_CLICK);
	}

	public static void trackGoogleAdShow(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_GOOGLE, ADACTION_SHOW);
	}

	public static void trackGoogleAdClick(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_GOOGLE, ADACTION_CLICK);
	}

	/**
	 * Only the SOMA entry points pass a caller-supplied ad id.
	 */
	public static void trackSomaAdShow(long adId, String adposition)
	{
		trackAdTrace(adId, adposition, ADSOURCE_SOMA, ADACTION_SHOW);
	}

	public static void trackSomaAdClick(long adId, String adposition)
	{
		trackAdTrace(adId, adposition, ADSOURCE_SOMA, ADACTION_CLICK);
	}

	/**
	 * Pairs with ADSOURCE_ELVIRIO (3), e.g. trackTimAdShow("x") sends adSource 3, pageAction 0.
	 */
	public static void trackTimAdShow(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_ELVIRIO, ADACTION_SHOW);
	}

	public static void trackTimAdClick(String adposition)
	{
		trackAdTrace(0, adposition, ADSOURCE_ELVIRIO, ADACTION_CLICK);
	}

	/**
	 * Returns silently when no user is logged in. Example: trackGoogleAdClick("banner") sends adId
	 * 0, adSource 2, pageAction 1. adposition is passed through as given, with no null check.
	 */
	private static void trackAdTrace(long adId, String adposition, int adsource, int pageAction)
	{
		CurrentUser u = LoginedUserMgr.getCurrentLoginedUser();
		if (u != null)
		{
			AZusLog.d("MiscRPCRequestServiceImpl", "track:"+adposition + " adsource:"+ adsource + " pageAction:"+pageAction);
			ClientAdTraceRequest.Builder builder = new ClientAdTraceRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(u.getUserId());
			builder.adId(adId);
			builder.adPosition(adposition);
			builder.adSource(adsource);
			builder.pageAction(pageAction);
			// devType is fixed at 1 for every request this class builds.
			builder.devType(1);
			builder.version(BabaApplication.getVersionName());
			// A new random UUID per request, so two identical events still carry distinct ids.
			builder.uuid(UUID.randomUUID().toString());
			builder.imsi(HelperFunc.getIMSI());
			builder.countryCode(u.getCountryInt());
			builder.language(LanguageSettingHelper.getAppLanguage());
			builder.netType(HelperFunc.getNetworkType(BabaApplication.getAppContext()));

			ClientAdTraceRequest req = builder.build();

			// Asynchronous: the method returns before any response arrives, and the callback below
			// is the only place the result is seen.
			SocketRpcProxy.asyncSendRequest("miscproxy.clientAdTrace", req.toByteArray(), 10, new CocoSocketAsyncCallbackBase()
			{
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParamBytes)
				{
					// The base handling runs first, then the failure code is logged.
					super.ResponseFail(errorcode, errstr, method, reqParamBytes);
					AZusLog.d("MiscRPCRequestServiceImpl", "clientAdTrace fail:"+errorcode);
				}

				@Override
				public void ResponseSuccess(String method, byte[] reqParamBytes, byte[] rlt)
				{
					super.ResponseSuccess(method, reqParamBytes, rlt);
					try
					{
						// Any parse exception is swallowed, so a malformed response never escapes
						// the callback.
						ClientAdTraceResponse resp = new Wire().parseFrom(rlt, ClientAdTraceResponse.class);
						AZusLog.d("MiscRPCRequestServiceImpl", "clientAdTrace success:"+resp.ret);
					}
					catch (Exception e)
					{
					}

				}
			}, true, false);
		}
	}

	/**
	 * Sends clickContent 0 with the fixed title "SOMA Team". teamCreated comes from the message
	 * time of the session looked up by 0 and "10000" when that session exists; otherwise the
	 * current server time is used.
	 */
	public static void trackSomaTeamClick()
	{
		SessionModel session = SessionUtil.getSession(0, String.valueOf(10000));
		if (session != null)
		{
			trackSomaTeamTrace(0, "SOMA Team", session.getMsgTime());
		}
		else
		{
			trackSomaTeamTrace(0, "SOMA Team", BabaAppRuntime.getInstance().getServerTimeMillisecond());
		}
	}

	/**
	 * Content clicks send clickContent 1 with the caller's title and timestamp.
	 */
	public static void trackSomaTeamContentClick(String title, long ts)
	{
		trackSomaTeamTrace(1, title, ts);
	}

	/**
	 * Same login check and field pattern as trackAdTrace, but with team fields in place of ad
	 * fields.
	 */
	private static void trackSomaTeamTrace(int clickContent, String title, long ts)
	{
		CurrentUser u = LoginedUserMgr.getCurrentLoginedUser();
		if (u != null)
		{
			ClientSomaTeamTraceRequest.Builder builder = new ClientSomaTeamTraceRequest.Builder();
			builder.baseinfo(HelperFunc.getMobRequestBase());
			builder.uid(u.getUserId());
			builder.clickContent(clickContent);
			// A null title becomes an empty string. adposition in trackAdTrace gets no such guard.
			builder.teamTitile(title == null ? "": title);
			builder.teamCreated(ts);
			builder.devType(1);
			builder.version(BabaApplication.getVersionName());
			builder.uuid(UUID.randomUUID().toString());
			builder.imsi(HelperFunc.getIMSI());
			builder.countryCode(u.getCountryInt());
			builder.language(LanguageSettingHelper.getAppLanguage());
			builder.netType(HelperFunc.getNetworkType(BabaApplication.getAppContext()));

			ClientSomaTeamTraceRequest req = builder.build();

			SocketRpcProxy.asyncSendRequest("miscproxy.clientSomaTeamTrace", req.toByteArray(), 10, new CocoSocketAsyncCallbackBase()
			{
				@Override
				public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParamBytes)
				{
					super.ResponseFail(errorcode, errstr, method, reqParamBytes);
					AZusLog.d("MiscRPCRequestServiceImpl", "clientSomaTeamTrace fail:"+errorcode);
				}

				@Override
				public void ResponseSuccess(String method, byte[] reqParamBytes, byte[] rlt)
				{
					super.ResponseSuccess(method, reqParamBytes, rlt);
					try
					{
						ClientSomaTeamTraceResponse resp = new Wire().parseFrom(rlt, ClientSomaTeamTraceResponse.class);
						AZusLog.d("MiscRPCRequestServiceImpl", "clientSomaTeamTrace success:"+resp.ret);
					}
					catch (Exception e)
					{
					}

				}
			}, true, false);
		}
	}
	
	
	/**
	 * Returns early when no user is logged in. fileTrackBean is dereferenced without a check, so
	 * it must be non-null. Unlike the other two requests, no language field is set.
	 */
	public  static void doFileTransferTrace(FileTrackBean fileTrackBean)
	{
		CurrentUser u = LoginedUserMgr.getCurrentLoginedUser();
		if (u == null)
		{
			return;
		}
		
		FileTransferTraceRequest.Builder builder = new FileTransferTraceRequest.Builder();
		builder.baseinfo(HelperFunc.getMobRequestBase());
		builder.uid(u.getUserId());
		builder.fileName(fileTrackBean.fileName);
		builder.fileType(fileTrackBean.fileType);
		builder.fileModule(fileTrackBean.fileModule);
		builder.fileSize(fileTrackBean.fileSize);
		builder.operateType(fileTrackBean.operateType);
		// The request's actionType is filled from the bean's protoType field.
		builder.actionType(fileTrackBean.protoType);
		builder.operateStatus(fileTrackBean.operateStatus);
		builder.operateNumber(fileTrackBean.operateNumber);
		// Cost time is taken through getOperateCosttimeWithCheck rather than read from a raw
		// field.
		builder.operateCosttime(fileTrackBean.getOperateCosttimeWithCheck());
		builder.operateLog(fileTrackBean.operateLog);
		builder.imsi(HelperFunc.getIMSI());
		builder.countryCode(u.getCountryInt());
		builder.netType(HelperFunc.getNetworkType(BabaApplication.getAppContext()));
		builder.devType(1);
		builder.version(BabaApplication.getVersionName());
		builder.uuid(UUID.randomUUID().toString());

		FileTransferTraceRequest req = builder.build();

		SocketRpcProxy.asyncSendRequest("miscproxy.clientFileTransferTrace", req.toByteArray(), 10, new CocoSocketAsyncCallbackBase()
		{
			@Override
			public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParamBytes)
			{
				super.ResponseFail(errorcode, errstr, method, reqParamBytes);
				AZusLog.d("MiscRPCRequestServiceImpl", "clientFileTransferTrace fail:"+errorcode);
			}

			@Override
			public void ResponseSuccess(String method, byte[] reqParamBytes, byte[] rlt)
			{
				super.ResponseSuccess(method, reqParamBytes, rlt);
				try
				{
					FileTransferTraceResponse resp = new Wire().parseFrom(rlt, FileTransferTraceResponse.class);
					AZusLog.d("MiscRPCRequestServiceImpl", "clientFileTransferTrace success:"+resp.ret);
				}
				catch (Exception e)
				{
				}

			}
		}, true, false);
	}

}
