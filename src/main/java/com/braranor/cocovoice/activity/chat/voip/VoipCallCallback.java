/*
 * Receives the server's reply to a VoIP call request and hands the result to VoipManager.
 * ResponseFail reports a blocked voice or video call by callType and passes the failure code on.
 * ResponseSuccess parses a GetVoipCallResponse, records whether the WebRTC or the Agora answer
 * applies, maps known refusal codes to notifyCallAction codes and stores the room id. For WebRTC
 * it posts the room response to the main thread after 100 ms, filling in a missing SDP offer and
 * relay candidates through fillRtcFields when err is 0. The progress callbacks do nothing.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.os.Handler;
import android.os.Looper;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.BlockReporter;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.GetAgoraVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipCallResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoipCallCallback implements IMAsyncCallbackBase {
    private int callType;
    private long chatId;
    private long peerId;
    /**
     * Bound to the main looper, so posted room callbacks run on the UI thread whatever thread
     * delivers the response.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A field so the posted Runnables can read it and replace it with the filled copy.
     */
    GetVoipChatRoomResponse chatRoomResponse = null;

    /**
     * callType 0 means voice and 1 video, as read by ResponseFail and fillRtcFields.
     */
    public VoipCallCallback(int callType, long chatId, long peerId) {
        this.callType = callType;
        this.chatId = chatId;
        this.peerId = peerId;
    }

    @Override
    public void onReceiving(long totalSize, long receivedSize) {

    }

    @Override
    public void onSending(long totalSize, long sentSize) {

    }

    @Override
    public void onSent() {

    }

    @Override
    public void ResponseFail(int missCode, String reqId, String phrase, byte[] extra) {
        AZusLog.d("VOIPUtil", " ResponseFail ,errorcode=" + missCode);
        // A callType other than 0 or 1 reports no block but still forwards missCode.
        if (callType == 0) {
            BlockReporter.blockVoiceVoip();
        } else if (callType == 1) {
            BlockReporter.blockVideoVoip();
        }
        VoipManager.notifyCallConnected(missCode);

    }

    @Override
    public void ResponseSuccess(String reqId, byte[] head, byte[] extra) {
        try {
            // A parse failure throws IOException, which the catch turns into
            // notifyCallConnected(2).
            GetVoipCallResponse response = WireUtils.parseMessage(extra, GetVoipCallResponse.class);
            chatRoomResponse = response.webrtcRsp;
            GetAgoraVoipChatRoomResponse agoraRsp = response.agoraRsp;
            int voipcalltype = response.voipcalltype;
            // voipcalltype 0 selects the WebRTC answer and any other value the Agora one, both for
            // this flag and for the error code read next.
            VoipManager.setRtcFlag(voipcalltype == 0);

            int err = voipcalltype == 0 ? chatRoomResponse.ret : agoraRsp.ret;
            // Each known refusal ends the request with a notifyCallAction code for peerId and
            // stores no room id; e.g. a receiver that cannot do video, under either error code,
            // maps to 2.
            if (err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VOIP.getValue()) {
                VoipManager.notifyCallAction(1, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_EXIST_VOIP.getValue()) {
                VoipManager.notifyCallAction(4, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_ONEWAY_FRIENDSHIP.getValue()) {
                VoipManager.notifyCallAction(3, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_COUNTRY_NOT_SUPPORT_VOIP.getValue()) {
                VoipManager.notifyCallAction(11, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_NOT_SUPPORT_VOIP.getValue()) {
                VoipManager.notifyCallAction(12, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_COUNTRY_NOT_SUPPORT_VOIP.getValue()) {
                VoipManager.notifyCallAction(13, peerId);
                return;
            } else if (err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VIDEO.getValue() || err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_DEVICE_NOT_SUPPORT_VIDEO.getValue()) {
                VoipManager.notifyCallAction(2, peerId);
                return;
            } else {
                // The room id is stored before err is checked, so an unmatched non-zero error
                // still leaves currentRoomId set; the WebRTC id is converted to a string.
                if (voipcalltype == 0 && chatRoomResponse.room_id != null) {
                    VoipManager.currentRoomId = chatRoomResponse.room_id + "";
                } else if (voipcalltype == 1 && agoraRsp.room_id != null) {
                    VoipManager.currentRoomId = agoraRsp.room_id;
                }

                if (err == ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_SUPPORT_VIDEO.getValue()) {
                    if (voipcalltype == 0) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VoipManager.onRoomResponse(chatRoomResponse, peerId);
                                VoipManager.notifyCallSwitch(chatRoomResponse.room_id + "", chatRoomResponse.created, true, false);
                            }
                        }, 100);
                    } else if (voipcalltype == 1) {

                        VoipManager.onAgoraRoomResponse(agoraRsp, peerId);
                    }
                } else {
                    // Only err 0 sets up the call; any other unmatched code goes to
                    // notifyCallConnected.
                    if (err == 0) {
                        if (voipcalltype == 0) {
                            // The WebRTC answer is filled and delivered on the main thread 100 ms
                            // later, while Agora answers are delivered at once on the current
                            // thread.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatRoomResponse = fillRtcFields(chatRoomResponse);
                                    VoipManager.onRoomResponse(chatRoomResponse, peerId);
                                }
                            }, 100);
                        } else if (voipcalltype == 1) {

                            VoipManager.onAgoraRoomResponse(agoraRsp, peerId);

                        }
                    } else {
                        VoipManager.notifyCallConnected(err);
                    }
                }
            }
        } catch (IOException e) {
            AZusLog.d("VOIPUtil", e);
            VoipManager.notifyCallConnected(2);
        }
    }

    GetVoipChatRoomResponse fillRtcFields(GetVoipChatRoomResponse response) {
        boolean isVideoCall = callType == 1;
        // Copies the response into a builder, so only the fields set below change.
        GetVoipChatRoomResponse.Builder ret = new GetVoipChatRoomResponse.Builder(response);

        // An offer is built only when the server sent none; voicecodetype is unboxed, so it must
        // be present in that case.
        if (response.rtcoffer == null) {
            String rtcsdp = VoipManager.buildSdpOffer(isVideoCall, response.icePwd, response.inline, response.voicecodetype.intValue(), response.enableFec, response.enableNack, response.videoparameter);
            ret.rtcoffer(rtcsdp);
        }

        // Candidates are ordered audio then video; with neither relay server the list stays empty
        // and the response's own relayservercandidate is kept.
        List<String> relayservercandidate = new ArrayList<String>();
        if (response.audiorelaysrv != null) {
            relayservercandidate.add(VoipManager.buildAudioCandidate(response.audiorelaysrv, response.speedyPriority));
        }
        if (response.videorelaysrv != null) {
            relayservercandidate.add(VoipManager.buildVideoCandidate(response.videorelaysrv, response.speedyPriority));
        }
        if (relayservercandidate.size() > 0) {
            ret.relayservercandidate(relayservercandidate);
        }
        return ret.build();
    }
}
