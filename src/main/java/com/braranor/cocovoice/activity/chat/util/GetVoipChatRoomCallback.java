/*
 * Handles the server's reply to a request that sets up a voice or video call and turns it into
 * VoipUtil notifications. On failure it reports a block according to rtcType and passes the error
 * code on. On success it decodes a GetVoipCallResponse with Wire and picks the WebRTC or Agora
 * sub-response by voipcalltype. Known receiver, country and friendship error codes become
 * notifyNotSupport calls, and other outcomes record the room id and then report success or
 * failure. A WebRTC success is posted to the main thread after 100 ms, once completeResponse has
 * filled in any missing offer and relay candidates; an Agora success is reported at once.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.os.Handler;
import android.os.Looper;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.BlockCocoCheckUtil;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.GetAgoraVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipCallResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;

public class GetVoipChatRoomCallback implements IMAsyncCallbackBase {
    // 0: voice call, 1: video call
    private int rtcType;
    /**
     * toId identifies the callee in every notifyNotSupport and notifySuccess call below.
     */
    private long fromId, toId;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread delivers
     * the response.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A field rather than a local, so the delayed runnable can read it and, on plain success,
     * replace it with the completed copy.
     */
    GetVoipChatRoomResponse chatRoomRsp = null;

    public GetVoipChatRoomCallback(int rtcType, long fromId, long toId) {
        super();
        this.rtcType = rtcType;
        this.fromId = fromId;
        this.toId = toId;
    }

    @Override
    public void onSent() {


    }

    @Override
    public void onSending(long totalBytes, long sendBytes) {

    }

    @Override
    public void onReceiving(long totalBytes, long receiveBytes) {
    }

    @Override
    public void ResponseFail(int errorcode, String header, String packetId,
                             byte[] extend) {
        // The block report depends on rtcType; any value other than 0 or 1 skips the report but
        // still reaches notifyFail.
        AZusLog.d("VOIPUtil", " ResponseFail ,errorcode=" + errorcode);
        if (rtcType == 0)
            BlockCocoCheckUtil.reportVoiceVoipBlocked();
        else if (rtcType == 1)
            BlockCocoCheckUtil.reportVedioVoipBlocked();
        VoipUtil.notifyFail(errorcode);
    }

    @Override
    public void ResponseSuccess(String header, byte[] packetId, byte[] payload) {

        try {
            // A malformed payload throws IOException and ends in the catch below, which reports
            // failure code 2.
            GetVoipCallResponse res = new Wire().parseFrom(payload, GetVoipCallResponse.class);

            chatRoomRsp = res.webrtcRsp;
            GetAgoraVoipChatRoomResponse mainRsp = res.agoraRsp;

            // 0: WebRTC response, 1: Agora response
            final int voipcalltype = res.voipcalltype.intValue();
            // RTC mode is switched on only for WebRTC; for example, voipcalltype 1 stores false.
            VoipUtil.setRtc(voipcalltype == 0 ? true : false);
            // ret comes from the sub-response matching the call type; for example, voipcalltype 1
            // reads mainRsp.ret.
            int ret = voipcalltype == 0 ? chatRoomRsp.ret : mainRsp.ret;
            // Each of these codes maps to its own notifyNotSupport reason, and none of them
            // records a room id.
            if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VOIP.getValue()) {
                VoipUtil.notifyNotSupport(1, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_EXIST_VOIP.getValue()) {
                VoipUtil.notifyNotSupport(4, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_ONEWAY_FRIENDSHIP.getValue()) {
                VoipUtil.notifyNotSupport(3, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_COUNTRY_NOT_SUPPORT_VOIP.getValue()) {
                VoipUtil.notifyNotSupport(11, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_NOT_SUPPORT_VOIP.getValue()) {
                VoipUtil.notifyNotSupport(12, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_COUNTRY_NOT_SUPPORT_VOIP.getValue()) {
                VoipUtil.notifyNotSupport(13, toId);
            } else if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VIDEO.getValue()
                    || ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_DEVICE_NOT_SUPPORT_VIDEO.getValue()) {
                VoipUtil.notifyNotSupport(2, toId);
            } else {
                // The WebRTC room id is turned into a string by concatenation, and the Agora one
                // is stored as is; a null id leaves callingRoomId unchanged.
                if (voipcalltype == 0 && null != chatRoomRsp.room_id)
                    VoipUtil.callingRoomId = chatRoomRsp.room_id + "";
                else if (voipcalltype == 1 && null != mainRsp.room_id)
                    VoipUtil.callingRoomId = mainRsp.room_id;


                if (ret == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VIDEO.getValue()) {


                    if (voipcalltype == 0) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoipUtil.notifySuccess(chatRoomRsp, toId);
                                VoipUtil.notifySwitchVoice(chatRoomRsp.room_id + "", chatRoomRsp.created, true, false);
                            }
                        }, 100);
                    } else if (voipcalltype == 1) {
                        VoipUtil.notifySuccess(mainRsp, toId);
                    }
                } else if (ret == 0) {

                    // WebRTC success is deferred 100 ms on the main thread, and completeResponse
                    // runs inside the runnable so its result replaces chatRoomRsp before
                    // notifySuccess reads it.
                    if (voipcalltype == 0) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatRoomRsp = completeResponse(chatRoomRsp);
                                VoipUtil.notifySuccess(chatRoomRsp, toId);
                            }
                        }, 100);
                    } else if (voipcalltype == 1) {
                        // Agora success is reported immediately, on the thread that delivered the
                        // response.
                        VoipUtil.notifySuccess(mainRsp, toId);
                    }

                } else {
                    // Any other non-zero ret is forwarded unchanged as the failure code.
                    VoipUtil.notifyFail(ret);
                }
            }
        } catch (IOException e) {
            AZusLog.d("VOIPUtil", e);
            VoipUtil.notifyFail(2);
        }

    }

    // Fills in the RTC offer and relay server candidates when the server left them out
    GetVoipChatRoomResponse completeResponse(GetVoipChatRoomResponse response) {
        // rtcType 1 makes the generated offer a video offer; any other value builds it without
        // video.
        boolean isVideo = rtcType == 1;
        // The builder starts as a copy of the response, so fields not set below pass through
        // unchanged.
        GetVoipChatRoomResponse.Builder builder = new GetVoipChatRoomResponse.Builder(response);
        if (response.rtcoffer == null) {
            builder.rtcoffer(VoipUtil.buildRTCOffer(isVideo, response.icePwd,
                    response.inline, response.voicecodetype, response.enableFec, response.enableNack, response.videoparameter));
        }
        // The list is built fresh, audio candidate first and then video, each using the response's
        // speedyPriority.
        ArrayList<String> relayservercandidate = new ArrayList<String>();
        if (response.audiorelaysrv != null) {
            relayservercandidate.add(VoipUtil.buildAudioCandidate(response.audiorelaysrv, response.speedyPriority));
        }
        if (response.videorelaysrv != null) {
            relayservercandidate.add(VoipUtil.buildVideoCandidate(response.videorelaysrv, response.speedyPriority));
        }
        // The candidate field is replaced only when at least one relay server exists; with only
        // audiorelaysrv set, it becomes a one-element list.
        if (relayservercandidate.size() > 0) {
            builder.relayservercandidate(relayservercandidate);
        }
        return builder.build();
    }

}
