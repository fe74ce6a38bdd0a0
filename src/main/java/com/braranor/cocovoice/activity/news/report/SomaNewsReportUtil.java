/*
 * Sends news network reports to the server through the socket RPC proxy and maps WebView errors to
 * the server's error codes. Each report method builds a request from the common base info, the
 * logged-in user id, the IMSI and the records. It sends the request asynchronously with a callback
 * that only logs the outcome. reportListRpc turns the timestamps kept by the record methods into
 * one record with request type 0. Image batches from NewsImageReportManager go through
 * reportPicCostTime with type 1.
 */
package com.braranor.cocovoice.activity.news.report;

import android.webkit.WebViewClient;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.misc.proto.NS_HTTP_ERRCODE;
import com.selvevik.javaserver.misc.proto.NetRequestPB;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailResponse;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class SomaNewsReportUtil {
	public static String TAG = SomaNewsReportUtil.class.getSimpleName();
	
	
	/**
	 * The uid is set only when a user is logged in; without one, the report is still sent, just
	 * without a uid. beanParam must not be null, since its request field is read.
	 */
	public static void reportOpenSomaNewsDetail(final ReportOpenSomaNewsDetailBean beanParam) {
		ReportOpenSomaNewsDetailRequest.Builder request = new ReportOpenSomaNewsDetailRequest.Builder();
		request.baseinfo(HelperFunc.getMobRequestBase());
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			request.uid(currentUser.getUserId());
		}
		request.request(beanParam.request);
		request.imsi(HelperFunc.getIMSI());

		CocoSocketAsyncCallbackBase handler = new CocoSocketAsyncCallbackBase() {
			@Override
			public void ResponseFail(int errorcode, String errstr,
					String methodName, byte[] reqParam) {
				super.ResponseFail(errorcode, errstr, methodName, reqParam);
				AZusLog.e(TAG, "reportOpenSomaNewsDetail ResponseFail errorcode = " + errorcode);
			}
			
			@Override
			public void ResponseSuccess(String methodName, byte[] reqParam,
					byte[] rspParam) {
				super.ResponseSuccess(methodName, reqParam, rspParam);
				ReportOpenSomaNewsDetailResponse response;
				// Wire parse failures are caught and logged here, so they do not propagate out of
				// the callback.
				try {
					response= new Wire().parseFrom(rspParam, ReportOpenSomaNewsDetailResponse.class);
					int ret = response.ret;
					AZusLog.e(TAG, "ret =  " + ret);
					// A ret of 0 is logged as success and any other value as a failure; nothing is
					// retried.
					if (ret != 0) {
						AZusLog.e(TAG, "reportOpenSomaNewsDetail ResponseFail in return");
					} else {
						AZusLog.e(TAG, "reportOpenSomaNewsDetail ResponseSuccess");
					}
				} catch (Exception e) {
					AZusLog.e(TAG, "exception = " + e);
				} 
			}
		};
		SocketRpcProxy.asyncSendRequest("miscproxy.reportOpenSomaNewsDetail",
				request.build().toByteArray(), 10, handler ,true, false);
	}
	
	/**
	 * Follows the same flow as reportOpenSomaNewsDetail but carries a list of records and a
	 * request type. The requests field is assigned directly on the builder, and beanParam must not
	 * be null.
	 */
	public static void reportOpenSomaNewsList(final ReportOpenSomaNewsListBean beanParam) {
		ReportOpenSomaNewsListRequest.Builder request = new ReportOpenSomaNewsListRequest.Builder();
		request.baseinfo(HelperFunc.getMobRequestBase());
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			request.uid(currentUser.getUserId());
		}
		request.request_type(beanParam.request_type);
		request.requests = beanParam.requests;
		request.imsi(HelperFunc.getIMSI());

		CocoSocketAsyncCallbackBase handler = new CocoSocketAsyncCallbackBase() {
			@Override
			public void ResponseFail(int errorcode, String errstr,
					String methodName, byte[] reqParam) {
				super.ResponseFail(errorcode, errstr, methodName, reqParam);
				AZusLog.e(TAG, "reportOpenSomaNewsList ResponseFail");
			}
			
			@Override
			public void ResponseSuccess(String methodName, byte[] reqParam,
					byte[] rspParam) {
				super.ResponseSuccess(methodName, reqParam, rspParam);
				AZusLog.e(TAG, "reportOpenSomaNewsList ResponseSuccess");
				ReportOpenSomaNewsListResponse response;
				try {
					response= new Wire().parseFrom(rspParam, ReportOpenSomaNewsListResponse.class);
					int ret = response.ret;
					AZusLog.e(TAG, "ret =  " + ret);
					if (ret != 0) {
						AZusLog.e(TAG, "reportOpenSomaNewsList ResponseFail in return");
					} else {
						AZusLog.e(TAG, "reportOpenSomaNewsList ResponseSuccess");
					}
				} catch (Exception e) {
					AZusLog.e(TAG, "exception = " + e);
				} 
			}
		};
		SocketRpcProxy.asyncSendRequest("miscproxy.reportOpenSomaNewsList",
				request.build().toByteArray(), 10, handler ,true, false);
	}
	
	/**
	 * Unlike the other senders, this returns without sending when the list is null or empty, or
	 * when no user is logged in. An empty list arrives when the timer fires after a size-triggered
	 * flush. When no user is logged in, the batch is dropped, because the caller has already
	 * replaced its list.
	 */
	public static void reportPicCostTime(final List<NetRequestPB> data) {
		if(data == null || data.isEmpty()) {
			return;
		}
		
		CurrentUser current = LoginedUserMgr.getCurrentLoginedUser();
		if(current == null) {
			return;
		}
		
		AZusLog.e(TAG, "reportPicCostTime batch size=" + data.size());
		
		// Request type 1 marks image timing batches, while reportListRpc sends list RPC timings
		// with type 0.
		ReportOpenSomaNewsListRequest.Builder request = new ReportOpenSomaNewsListRequest.Builder();
		request.baseinfo(HelperFunc.getMobRequestBase());
		request.uid(current.getUserId());
		// 报图像
		request.request_type(1);
		request.requests(data);
		request.imsi(HelperFunc.getIMSI());
		
		CocoSocketAsyncCallbackBase handler = new CocoSocketAsyncCallbackBase() {
			// Both callbacks only log, so a failed batch is neither kept nor resent.
			@Override
			public void ResponseFail(int errorcode, String errstr,
					String methodName, byte[] reqParam) {
				AZusLog.e(TAG, "reportPicCostTime ResponseFail");
			}
			
			@Override
			public void ResponseSuccess(String methodName, byte[] reqParam,
					byte[] rspParam) {
				ReportOpenSomaNewsListResponse response;
				try {
					response= new Wire().parseFrom(rspParam, ReportOpenSomaNewsListResponse.class);
					int ret = response.ret;
					AZusLog.e(TAG, "reportPicCostTime ret =  " + ret);
				} catch (Exception e) {
					AZusLog.e(TAG, "exception = " + e);
				} 
			}
		};
		SocketRpcProxy.asyncSendRequest("miscproxy.reportOpenSomaNewsList",
				request.build().toByteArray(), 10, handler ,true, false);
	}
	
	/**
	 * Maps a WebViewClient ERROR_* code to the server's NS_HTTP_ERRCODE value. Both plain and
	 * proxy authentication errors become TYPE_AUTHENTICATION. Any code not listed, such as
	 * ERROR_FILE, falls to TYPE_UNKNOWN.
	 */
	public static int getNsHttpErrorCode(int webViewErrorCode) {
		switch (webViewErrorCode) {
		case WebViewClient.ERROR_AUTHENTICATION:
			return NS_HTTP_ERRCODE.TYPE_AUTHENTICATION.getValue();

		case WebViewClient.ERROR_BAD_URL:
			return NS_HTTP_ERRCODE.TYPE_BAD_URL.getValue();
			
		case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			return NS_HTTP_ERRCODE.TYPE_SSL_HANDSHAKE.getValue();
			
		case WebViewClient.ERROR_CONNECT:
			return NS_HTTP_ERRCODE.TYPE_CONNECT_FAIL.getValue();
			
		case WebViewClient.ERROR_HOST_LOOKUP:
			return NS_HTTP_ERRCODE.TYPE_HOST_LOOKUP_FAIL.getValue();
			
		case WebViewClient.ERROR_PROXY_AUTHENTICATION :
			return NS_HTTP_ERRCODE.TYPE_AUTHENTICATION.getValue();
			
		case WebViewClient.ERROR_TIMEOUT:
			return NS_HTTP_ERRCODE.TYPE_TIME_OUT.getValue();
			
		case WebViewClient.ERROR_UNKNOWN:
			return NS_HTTP_ERRCODE.TYPE_UNKNOWN.getValue();
			
		default:
			return NS_HTTP_ERRCODE.TYPE_UNKNOWN.getValue();
		}
	}
	
	/**
	 * These are shared static timestamps in milliseconds, with -1 meaning not yet recorded.
	 * reportListRpc reads whatever values they hold, so the start and end records should come
	 * before it.
	 */
	private static long listRpcStartTime = -1;
	private static long listRpcEndTime = -1;
	public static void recordListRpcStartTime() {
		listRpcStartTime = System.currentTimeMillis();
	}
	
	public static void recordListRpcEndTime() {
		listRpcEndTime = System.currentTimeMillis();
	}
	
	public static void reportListRpc(final int responseCode) {
		// Nothing is built or sent when news reporting is turned off in the config.
		if(SomaConfigMgr.getInstance().enableNewsReport()) {
			ReportOpenSomaNewsListBean bean = new ReportOpenSomaNewsListBean();
			bean.request_type = 0;
			NetRequestPB.Builder rpbBuilder = new NetRequestPB.Builder();
			rpbBuilder.url = "";
			rpbBuilder.response_code = responseCode;
			// A start of 1000 and an end of 1350 give a whole time of 350 ms. If neither was
			// recorded, both are -1 and the result is 0. Values from an earlier call are reused if
			// the pair was not set again.
			rpbBuilder.whole_time = listRpcEndTime - listRpcStartTime;
			rpbBuilder.nettype = HelperFunc.getNetworkType(BabaApplication.getAppContext());
			List<NetRequestPB> requests = new ArrayList<NetRequestPB>();
			requests.add(rpbBuilder.build());
			bean.requests = requests;
			reportOpenSomaNewsList(bean);
		}
	}
}
