/*
 * Sends network timing and result reports to the server as serialized protobuf requests over
 * SocketRpcClient. Each send method builds its request from base info and IMSI, adds the user id
 * when someone is logged in, and fires an RPC. The RPC callbacks only log the outcome, so callers
 * get no result or error back. reportCostTime takes its duration from static timestamps that
 * markStart and markEnd set, so those two should run first, in that order. mapHttpErrorCode turns
 * negative client error numbers into NS_HTTP_ERRCODE values for the response_code field.
 */
package com.braranor.cocovoice.activity.news.report;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.NS_HTTP_ERRCODE;
import com.selvevik.javaserver.misc.proto.NetRequestPB;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsDetailResponse;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListRequest;
import com.selvevik.javaserver.misc.proto.ReportOpenSomaNewsListResponse;

import java.util.ArrayList;
import java.util.List;

public class NewsReporter {
    /**
     * Log tag shared with PicLoadReporter, which also passes it to AZusLog.
     */
    public static String logTag = "d";

    /**
     * Wall-clock millisecond timestamps written by markStart and markEnd and read by
     * reportCostTime. Both start at -1, so if neither mark has run, the reported duration is -1 -
     * (-1) = 0.
     */
    private static long startTime = -1;
    private static long endTime = -1;

    /**
     * Sends the single NetRequestPB in holder.request through the reportOpenSomaNewsDetail RPC.
     * holder must be non-null because its field is read directly.
     */
    public static void reportNewsDetail(ReportItemHolder holder) {
        ReportOpenSomaNewsDetailRequest.Builder builder = new ReportOpenSomaNewsDetailRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // uid is set only for a logged-in user; without one, the request still goes out, just
        // without a uid.
        if (user != null) {
            builder.uid(user.getUserId());
        }
        builder.request(holder.request);
        builder.imsi(AppUtils.getImsi());

        byte[] content = builder.build().toByteArray();
        // The RPC gets the method name, the serialized body, 10 and two flags whose meaning
        // SocketRpcClient defines. The outcome arrives only through the callback below.
        SocketRpcClient.callMethod("miscproxy.reportOpenSomaNewsDetail", content, 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int errorcode, String clientid, String url, byte[] content) {
                        // The base handling runs first, then the error code is logged; no retry is
                        // made.
                        super.ResponseFail(errorcode, clientid, url, content);
                        AZusLog.e(logTag, "reportOpenSomaNewsDetail ResponseFail errorcode = " + errorcode);

                    }

                    @Override
                    public void ResponseSuccess(String clientid, byte[] content, byte[] error) {
                        super.ResponseSuccess(clientid, content, error);
                        try {
                            // The response is decoded from the callback's third byte array, and
                            // its ret field decides what is logged: 0 counts as success, any other
                            // value as failure.
                            ReportOpenSomaNewsDetailResponse response = WireUtils.parseMessage(error,
                                    ReportOpenSomaNewsDetailResponse.class);
                            int ret = response.ret;
                            AZusLog.e(logTag, "ret =  " + ret);
                            if (ret != 0) {
                                AZusLog.e(logTag, "reportOpenSomaNewsDetail ResponseFail in return");
                            } else {
                                AZusLog.e(logTag, "reportOpenSomaNewsDetail ResponseSuccess");
                            }
                        } catch (Exception e) {
                            // Any exception from decoding or from reading ret is caught and
                            // logged, so nothing propagates out of the callback.
                            AZusLog.e(logTag, "exception = " + e);
                        }

                    }
                }, true, false);
    }

    /**
     * Sends a batch of NetRequestPB entries with the holder's request type through the
     * reportOpenSomaNewsList RPC. reportCostTime uses type 0 and reportPicCostTimes uses type 1
     * over the same method.
     */
    public static void reportNewsList(ReportListHolder holder) {
        ReportOpenSomaNewsListRequest.Builder builder = new ReportOpenSomaNewsListRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null) {
            builder.uid(user.getUserId());
        }
        builder.request_type(holder.requestType);
        // requests is assigned to the builder field directly, unlike the setter calls around it.
        builder.requests = holder.requests;
        builder.imsi(AppUtils.getImsi());

        byte[] content = builder.build().toByteArray();
        SocketRpcClient.callMethod("miscproxy.reportOpenSomaNewsList", content, 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int errorcode, String clientid, String url, byte[] content) {
                        super.ResponseFail(errorcode, clientid, url, content);
                        AZusLog.e(logTag, "reportOpenSomaNewsList ResponseFail");

                    }

                    @Override
                    public void ResponseSuccess(String clientid, byte[] content, byte[] error) {
                        super.ResponseSuccess(clientid, content, error);
                        AZusLog.e(logTag, "reportOpenSomaNewsList ResponseSuccess");
                        try {
                            ReportOpenSomaNewsListResponse response = WireUtils.parseMessage(error,
                                    ReportOpenSomaNewsListResponse.class);
                            int ret = response.ret;
                            AZusLog.e(logTag, "ret =  " + ret);
                            if (ret != 0) {
                                AZusLog.e(logTag, "reportOpenSomaNewsList ResponseFail in return");
                            } else {
                                AZusLog.e(logTag, "reportOpenSomaNewsList ResponseSuccess");
                            }
                        } catch (Exception e) {
                            AZusLog.e(logTag, "exception = " + e);
                        }

                    }
                }, true, false);
    }

    /**
     * Sends one batch of picture load reports with request type 1; PicLoadReporter.flush is the
     * caller.
     */
    public static void reportPicCostTimes(List<NetRequestPB> pendingReports) {
        // A null or empty batch sends nothing. This happens when a delayed flush runs after a
        // size-triggered flush has already emptied the list.
        if (pendingReports == null || pendingReports.isEmpty()) {
            return;
        }

        CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a logged-in user the batch is dropped, unlike the other send methods, which send
        // without a uid. The caller still discards its list afterwards.
        if (user == null) {
            return;
        }
        AZusLog.e(logTag, "reportPicCostTime batch size=" + pendingReports.size());
        ReportOpenSomaNewsListRequest.Builder builder = new ReportOpenSomaNewsListRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid(user.getUserId());
        builder.request_type(1);
        builder.requests(pendingReports);
        builder.imsi(AppUtils.getImsi());
        // Unlike the other two callbacks, these overrides do not call the EmptyAsyncCallback super
        // methods.
        SocketRpcClient.callMethod("miscproxy.reportOpenSomaNewsList", builder.build().toByteArray(), 10,
                new EmptyAsyncCallback() {
                    @Override
                    public void ResponseFail(int errorcode, String clientid, String url, byte[] content) {
                        AZusLog.e(logTag, "reportPicCostTime ResponseFail");
                    }

                    @Override
                    public void ResponseSuccess(String clientid, byte[] content, byte[] error) {
                        try {
                            ReportOpenSomaNewsListResponse response = WireUtils.parseMessage(error, ReportOpenSomaNewsListResponse.class);
                            AZusLog.e(logTag, "reportPicCostTime ret =  " + response.ret);
                        } catch (Exception e) {
                            AZusLog.e(logTag, "exception = " + e);
                        }
                    }
                }, true, false);
    }


    /**
     * Maps a negative client-side HTTP error number to an NS_HTTP_ERRCODE value. For example, -8
     * becomes the value of TYPE_TIME_OUT, and -4 and -5 both give TYPE_AUTHENTICATION.
     */
    public static int mapHttpErrorCode(int realError) {
        int value;

        switch (realError) {
            case -1:

                value = NS_HTTP_ERRCODE.TYPE_UNKNOWN.getValue();
                break;
            case -2:
                value = NS_HTTP_ERRCODE.TYPE_HOST_LOOKUP_FAIL.getValue();  //域名解析失败
                break;
            case -6:
                value = NS_HTTP_ERRCODE.TYPE_CONNECT_FAIL.getValue();   //连接服务器失败
                break;
            case -8:
                value = NS_HTTP_ERRCODE.TYPE_TIME_OUT.getValue();     //服务器超时
                break;
            case -11:
                value = NS_HTTP_ERRCODE.TYPE_SSL_HANDSHAKE.getValue();
                break;
            case -12:
                value = NS_HTTP_ERRCODE.TYPE_BAD_URL.getValue();
                break;
            case -5:
                value = NS_HTTP_ERRCODE.TYPE_AUTHENTICATION.getValue();     //身份认证失败
                break;
            case -4:
                value = NS_HTTP_ERRCODE.TYPE_AUTHENTICATION.getValue();
                break;
            // Any other number, including -3, -7, -9, -10 and all positive values, falls back to
            // TYPE_UNKNOWN, the same as -1.
            default:
                value = NS_HTTP_ERRCODE.TYPE_UNKNOWN.getValue();
                break;

        }

        return value;
    }

    /**
     * Stores the current time as the start of the interval that reportCostTime reports; call it
     * before markEnd.
     */
    public static void markStart() {
        startTime = System.currentTimeMillis();
    }


    /**
     * Stores the end time. reportCostTime subtracts startTime from it, so markEnd after markStart
     * gives a non-negative duration unless the system clock moves back.
     */
    public static void markEnd() {
        endTime = System.currentTimeMillis();
    }


    /**
     * Reports one timing entry built from the last markStart/markEnd pair and the given response
     * code, such as a value from mapHttpErrorCode.
     */
    public static void reportCostTime(int httpErrorCode) {
        // While isNewsReportEnabled is off, nothing is sent and the timestamps are left unchanged.
        if (!SomaConfigManager.getInstance().isNewsReportEnabled()) {
            return;
        }

        ReportListHolder reportListHolder = new ReportListHolder();
        reportListHolder.requestType = 0;
        NetRequestPB.Builder builder = new NetRequestPB.Builder();
        // This entry carries an empty URL, unlike picture reports.
        builder.url = "";
        builder.response_code = httpErrorCode;
        // For example, markStart at 1000 ms and markEnd at 1450 ms give a whole_time of 450. The
        // timestamps are not reset afterwards, so a second call without new marks repeats the same
        // duration.
        builder.whole_time = endTime - startTime;
        builder.nettype = AppUtils.getNetType(BabaApplication.getAppContext());
        List<NetRequestPB> requests = new ArrayList<>();
        requests.add(builder.build());
        reportListHolder.requests = requests;
        // Routed through reportNewsList, so it is sent even with no logged-in user, and uid is
        // included only when a user is logged in.
        reportNewsList(reportListHolder);
    }

}
