/*
 * Declares the contract for a real-time call engine together with the types passed across it:
 * relay and codec choices, connection states, a tuning bundle and an observer interface. Callers
 * register an RTCManagerObserver, start a session with connect, and then steer media with the mic,
 * camera and voice methods and pass incoming signalling text to receiveRTCMessage. Results, state
 * changes and errors come back through the observer callbacks.
 */
package com.braranor.cocovoice.rtc;

import android.os.Handler;

import com.braranor.cocovoice.activity.chat.voip.VoipStatus;
import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.List;

public interface AbsRTCManager {
    /**
     * Each relay type carries an explicit number from getValue, 0, 1 or 2, so reordering the
     * constants changes ordinal() but not that number.
     */
    enum RTCVoipRelayType {
        RTCVoipRelayType_speedy(0),
        RTCVoipRelayType_coturn(1),
        RTCVoipRelayType_speedyAndCoturn(2);

        private final int value;
        RTCVoipRelayType(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These constants have no explicit values, so their ordinal() changes if they are reordered.
     */
    enum RTCVoiceCodecType {
        RTCVoiceCodecType_ISAC,
        RTCVoiceCodecType_ILBC,
        RTCVoiceCodecType_OPUS,
        RTCVoiceCodecType_OPUS8K
    }

    /**
     * Passed to RTCManagerObserver.onConnectionChange.
     */
    enum RTCConnectionState {
        RTCConnectionState_Connected,
        RTCConnectionState_Disconnected,
        RTCConnectionState_AudioData_Received,
        RTCConnectionState_Failed,
        RTCConnectionState_Accepted,
        RTCConnectionState_Quit
    };

    /**
     * Serializable tuning bundle: the video limits are final and fixed at construction, while the
     * two audio type fields stay public and mutable. The static k constants are the defaults and
     * are not part of the serialized state.
     */
    class VoipConfig implements Serializable {
        final public int   maxFramerate;
        final public int   maxBitrate;
        final public int   minBitrate;
        final public int   startBitrate;
        final public int minQp;
        final public int maxQp;
        final public int startVideoQuality;
        final public int lowestVideoQuality;
        final public int highestVideoQuality;

        public int audioRecordSourceType;
        public int audioTrackStreamType;

        public final int lowQpThreshold;
        public final int frameDropPercentThreshold;

        public static final int kHighestVideoQuality = 1;
        public static final int kLowestVideoQuality = 2;
        public static final int kStartVideoQuality = 2;
        public static final int kMaxBitrate = 280;
        public static final int kMinBitrate = 20;
        public static final int kStartBitrate = 30;
        public static final int kMaxFramerate = 30;
        public static final int kMinQp = 22;
        public static final int kMaxQp = 45;
        public static final int kLowQpThreshold = 25;
        public static final int kFrameDropPercentThreshold = 70;

        /**
         * Takes only the audio types; every video limit and threshold gets its k default, for
         * example maxBitrate 280 and minQp 22.
         */
        public VoipConfig(int audioRecordSourceType, int audioTrackStreamType) {
            this.audioRecordSourceType = audioRecordSourceType;
            this.audioTrackStreamType = audioTrackStreamType;

            this.maxFramerate = kMaxFramerate;
            this.maxBitrate = kMaxBitrate;
            this.minBitrate = kMinBitrate;
            this.startBitrate = kStartBitrate;
            this.minQp = kMinQp;
            this.maxQp = kMaxQp;
            this.startVideoQuality = kStartVideoQuality;
            this.lowestVideoQuality = kLowestVideoQuality;
            this.highestVideoQuality = kHighestVideoQuality;
            this.lowQpThreshold = kLowQpThreshold;
            this.frameDropPercentThreshold = kFrameDropPercentThreshold;
        }

        /**
         * maxFramerate and maxBitrate are primitives and must be given, while each Integer falls
         * back to its k constant when null: minQp null gives 22, and minQp 18 keeps 18. No range
         * or ordering check is made, so a minBitrate above maxBitrate is stored as given.
         */
        public VoipConfig(int audioRecordSourceType, int audioTrackStreamType, final int maxFramerate, int maxBitrate, Integer minBitrate,
                   Integer startBitrate, Integer minQp, Integer maxQp, Integer startVideoQuality,
                   Integer lowestVideoQuality, Integer highestVideoQuality, Integer lowQpThreshold, Integer frameDropPercentThreshold) {
            this.audioRecordSourceType = audioRecordSourceType;
            this.audioTrackStreamType = audioTrackStreamType;

            this.maxFramerate = maxFramerate;
            this.maxBitrate = maxBitrate;
            this.minBitrate = (minBitrate != null) ? minBitrate : kMinBitrate;
            this.startBitrate = (startBitrate != null) ? startBitrate : kStartBitrate;
            this.minQp = (minQp != null) ? minQp : kMinQp;
            this.maxQp = (maxQp != null) ? maxQp : kMaxQp;
            this.startVideoQuality = (startVideoQuality != null) ? startVideoQuality : kStartVideoQuality;
            this.lowestVideoQuality = (lowestVideoQuality != null) ? lowestVideoQuality : kLowestVideoQuality;
            this.highestVideoQuality = (highestVideoQuality != null) ? highestVideoQuality : kHighestVideoQuality;
            this.lowQpThreshold = (lowQpThreshold != null) ? lowQpThreshold : kLowQpThreshold;
            this.frameDropPercentThreshold = (frameDropPercentThreshold != null) ? frameDropPercentThreshold : kFrameDropPercentThreshold;
        }
    }

    /**
     * The implementation reports to this interface after setRTCManagerObserver. It covers
     * signalling text, connection state, camera, audio and SDP errors, packet loss, traffic
     * counters and the ICE addresses in use.
     */
    interface RTCManagerObserver {
        void onSendRTCMessage(String mesaage);
        void onConnectionChange(RTCConnectionState state);
        void onPeerConnectionError(String description);
        void onOpenCameraFail();
        void onCameraResolotionFail();
        void onAudioTrackError(int error);
        void onAudioRecordError(int error);
        void onSdpError(String description);
        void onPacketLostRate(final float rate);
        void onAudioVideoData(long videoBytesReceived, long videoBytesSent, long rxpacketsLost, long rxpacketsReceived);
        void onIceIPAddress(String localeIp, String remoteIp);
    }

    void onPause();
    void onResume();
    void openMic(boolean open);
    void openCamera(boolean open);
    void switchCamera();
    void switchLocalRemote();
    void enableVoice(boolean enable);
    void setVideoSupport(boolean videoSupport);
    void receiveRTCMessage(String message);
    void disconnect();
    void accceptCall();
    void setCallAcceptd();
    /**
     * Starts a session in a single call that takes the server flag, ICE servers, relay candidates,
     * target addresses, retry and ping counts, and packet size. ConnectParams adds the ping delays
     * and Opus packet size, built from a room response or an Intent.
     */
    void connect(boolean isServer, List<IceServerBolb> iceServers, RTCVoiceCodecType voiceCodecType,
                            VoipConfig voipConfig, List<String> relayServerCandidate, InetSocketAddress[] targetServers, String context, long sessid,
                            String droidType, boolean isPublic, boolean isVideoCall, int maxRetries, boolean enableRelay, boolean enableIceTrickle, int pingCount,
                            boolean disbaleRecord, boolean disablePlayout, int packetSizeMs, ConnectParams connectParams);

    float getPacketLostRate();
    /**
     * Returns nothing, so any status can only come back through the VoipStatus object passed in.
     */
    void getVoipStatus(VoipStatus status);

    void setRTCManagerObserver (RTCManagerObserver observer);
    Handler getHandler();
}
