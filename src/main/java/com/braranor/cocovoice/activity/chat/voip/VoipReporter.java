/*
 * Sends one call-quality report to the server over socket RPC. It copies the logged-in user, the
 * base info, the call parameters and the audio, video and route figures from VoipStatus into a
 * ReportVoipStatusRequest and calls msgproxy.reportVoipStatus. A transport failure or a non-zero
 * ret in the response triggers one resend of the same request. Parse errors and exceptions are
 * only logged.
 */
package com.braranor.cocovoice.activity.chat.voip;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusResponse;

public class VoipReporter {
    
    private static final String TAG = "l";
    
    static String getTag(){
        return TAG;
    }
    
    /**
     * Returns without sending when no user is logged in. The arguments map as written: peerId to
     * room_id, TalkTime to created, isInCome to caller, partUid to part_uid.
     */
    public static void reportVoipStatus(VoipStatus voipStatus, final int peerId, final long TalkTime, final boolean isInCome, final long partUid, final int badNetWorkRatio) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if(loginedUser == null){
            return ;
        }
        
        final ReportVoipStatusRequest.Builder builder = new ReportVoipStatusRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.room_id(peerId);
        builder.created(TalkTime);
        builder.caller(isInCome);
        builder.part_uid(partUid);
        builder.audio_loss_rate(voipStatus.audioLossRate);
        builder.audio_bitrate(voipStatus.audioBitrate);
        builder.audio_jitter(voipStatus.audioJitter);
        builder.audio_rtt(voipStatus.audioRtt);
        builder.video_loss_rate(voipStatus.videoLossRate);
        builder.video_jitter(voipStatus.videoJitter);
        builder.video_bitrate(voipStatus.videoBitrate);
        builder.video_rtt(voipStatus.videoRtt);
        // A connTime of -1 or less leaves conn_time unset in the request.
        if (voipStatus.connTime > -1) {
            builder.conn_time(voipStatus.connTime);
        }
        builder.route_begin(voipStatus.routeBegin);
        builder.route_path(voipStatus.routePath);
        builder.conn_info(voipStatus.connInfo);
        builder.badNetWorkRatio(badNetWorkRatio);
        
        try {
            AZusLog.e(TAG, "reportVoipStatus loginedUser.getUserId() = " + loginedUser.getUserId() 
                    + " ReportVoipStatusBean = "
                    + voipStatus.toString());
            
            // The builder is final so the retry can rebuild identical request bytes from it; the
            // callback passes itself on retry, so its counter carries across attempts.
            SocketRpcClient.callMethod("msgproxy.reportVoipStatus", builder.build().toByteArray(), 10, new EmptyAsyncCallback(){
                
                // Counter is per callback instance: with maxRetries 1 there are at most two
                // attempts for each report.
                final int  maxRetries = 1;
                int retryCount = 0;
                
                private void retry(){
                    if(retryCount<maxRetries){
                        retryCount++;
                     // retry
                        SocketRpcClient.callMethod("msgproxy.reportVoipStatus", builder.build().toByteArray(), 10, this, true, true);
                    }
                }
                
                @Override  
                public void ResponseFail(int errorCode, String errorMsg, String reqMethod, byte[] header) {
                    AZusLog.e(getTag(), "reportVoipStatus  ResponseFail");
                    retry();
                }
                
                @Override
                public void ResponseSuccess(String method, byte[] header, byte[] body) {
                    try {
                        
                        ReportVoipStatusResponse reportVoipStatusResponse = WireUtils.parseMessage(body, ReportVoipStatusResponse.class);
                        int ret = reportVoipStatusResponse.ret;
                        AZusLog.e(VoipReporter.getTag(), "ret =  " + ret);
                        if(ret != 0){
                            retry();
                        }
                    } catch (Exception e) {
                        AZusLog.e(getTag(), "exception = " + e);
                    }
                }
            }, true, true);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
        }
    }
}
