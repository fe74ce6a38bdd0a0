/*
 * Builds a ReportVoipStatusRequest from the logged-in user's id, the caller's call identifiers and
 * the quality metrics in a ReportVoipStatusBean. It sends the request asynchronously through
 * SocketRpcProxy to "msgproxy.reportVoipStatus", with a callback that parses the response. If no
 * user is logged in, nothing is sent. A nonzero ret or a transport failure triggers a resend built
 * from the same builder, limited by a retry counter kept in the callback.
 */
package com.braranor.cocovoice.activity.chat.util;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusResponse;
import com.squareup.wire.Wire;

public class ReportVoipStatusUtil {

    private static final String TAG = ReportVoipStatusUtil.class.getSimpleName();

    /**
     * The parameters are mapped as code to room_id, duration to created and badNetwork to
     * badNetWorkRatio; beanP's fields are read directly, so it must not be null.
     */
    public static void reportVoipStatus(ReportVoipStatusBean beanP, int code, long duration, boolean caller,
            long part_uid, int badNetwork) {

        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        // Without a logged-in user the report is dropped and no callback runs.
        if (null != loginedUser) {
            ReportVoipStatusRequest.Builder builder = new ReportVoipStatusRequest.Builder();
            builder.uid = loginedUser.getUserId();
            builder.baseinfo(HelperFunc.getMobRequestBase());
            builder.room_id(code);
            builder.created(duration);
            builder.caller(caller);
            builder.part_uid(part_uid);

            builder.audio_loss_rate(beanP.audio_loss_rate);
            builder.audio_bitrate(beanP.audio_bitrate);
            builder.audio_jitter(beanP.audio_jitter);
            builder.audio_rtt(beanP.audio_rtt);
            builder.video_loss_rate(beanP.video_loss_rate);
            builder.video_jitter(beanP.video_jitter);
            builder.video_bitrate(beanP.video_bitrate);
            builder.video_rtt(beanP.video_rtt);
            // A conn_time of -1 or lower is not set on the builder, so only non-negative
            // connection times are reported.
            if (beanP.conn_time > -1) {
                builder.conn_time(beanP.conn_time);
            }
            builder.route_begin(beanP.route_begin);
            builder.route_path(beanP.route_path);
            builder.conn_info(beanP.conn_info);
            builder.badNetWorkRatio(badNetwork);
            try {
                // This logs at error level for every report, whatever the outcome.
                AZusLog.e(TAG, "reportVoipStatus loginedUser.getUserId() = " + loginedUser.getUserId()
                        + " ReportVoipStatusBean = " + beanP.toString());
                // The same callback instance is passed again on retry, so its retryCount persists
                // across attempts.
                SocketRpcProxy.asyncSendRequest("msgproxy.reportVoipStatus", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            // With maxRetryCount at 1, at most two sends happen: the original and
                            // one retry.
                            final int maxRetryCount = 1;
                            int retryCount = 0;

                            @Override
                            public void ResponseSuccess(String aMethod, byte[] reqParam, byte[] rspParam) {
                                try {
                                    Wire wire = new Wire();
                                    // If parsing throws, the exception is logged and no retry is
                                    // made.
                                    ReportVoipStatusResponse response = (ReportVoipStatusResponse) wire
                                            .parseFrom(rspParam, ReportVoipStatusResponse.class);
                                    int ret = response.ret;
                                    AZusLog.e(TAG, "ret =  " + ret);
                                    //if not 0 ,retry
                                    if (ret != 0) {
                                        retryRequest();
                                    }
                                } catch (Exception e) {
                                    AZusLog.e(TAG, "exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorCode, String errMsg, String aMethod, byte[] reqParam) {
                                AZusLog.e(TAG, "reportVoipStatus  ResponseFail");
                                //retry
                                retryRequest();
                            }

                            // The retry rebuilds the bytes from the same builder, so the content
                            // is identical. Passing this means a second failure comes back here,
                            // where retryCount already equals 1 and sending stops.
                            private void retryRequest() {
                                if (retryCount < maxRetryCount) {
                                    retryCount++;
                                    SocketRpcProxy.asyncSendRequest("msgproxy.reportVoipStatus",
                                            builder.build().toByteArray(), 10, this, true, true);
                                }
                            }
                        }, true, true);

            } catch (Exception e) {
                // Exceptions thrown synchronously while logging or queuing the send are logged and
                // swallowed.
                AZusLog.e(TAG, "exception = " + e);

            }
        }
    }
}
