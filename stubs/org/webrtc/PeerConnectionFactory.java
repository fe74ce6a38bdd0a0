/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: it makes peer connections, streams, sources and tracks, and keeps the settings that the
 * fork takes for its native transport. There is no transport, so no route is ever taken and no
 * ping response received.
 */
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {

    private static Context applicationContext;
    private static String fieldTrials;
    private static boolean sendVideo;
    private static int rtcType;
    private static boolean adjustVoicePacket;
    private static int voicePacketSize;
    private static int connectingType;
    private static int strongPingDelay;
    private static int maxStrongPingDelay;
    private static int opusCodecPacketSize;
    private static int videoMinBitrate;
    private static int videoMinQp;
    private static int videoMaxQp;
    private static int startDownscaleShift;
    private static int lowestDownscaleShift;
    private static int highestDownscaleShift;
    private static int lowQpThreshold;
    private static int frameDropPercentThreshold;
    private static String udpEncryptKey = "";
    private static boolean udpEncrypt2;
    private static String stunEncryptKey = "";
    private static String channelRtpEncryptKey = "";
    private static String routePath = "";
    private static String receivedPingResponse = "";

    /** The thread on which the connections of this factory call their observers back. */
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PeerConnectionFactory signaling");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Sets the engine up for this application; returns true when done.
     */
    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration) {
        applicationContext = context.getApplicationContext();
        return true;
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
        fieldTrials = fieldTrialsInitString;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(this, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /**
     * A source that starts capturing from the capturer at once.
     */
    public VideoSource createVideoSource(VideoCapturerAndroid capturer, MediaConstraints constraints) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /**
     * Ends the factory; its connections call no observer after this.
     */
    public void dispose() {
        signalingThread.shutdown();
    }

    /** Whether local video is sent (the fork holds it back until a call is accepted). */
    public static void setSendVideo(boolean send) {
        sendVideo = send;
    }

    /** 0 for a voice call, 1 for a video call. */
    public static void setRtcType(int type) {
        rtcType = type;
    }

    public static void setVoiceCallOption(boolean adjustPacket, int packetSize) {
        adjustVoicePacket = adjustPacket;
        voicePacketSize = packetSize;
    }

    public static void setConnectingType(int type) {
        connectingType = type;
    }

    public static void setStrongPingDelay(int delay) {
        strongPingDelay = delay;
    }

    public static void setMaxStrongPingDelay(int delay) {
        maxStrongPingDelay = delay;
    }

    public static void setOpusCodecPacketSize(int packetSizeMs) {
        opusCodecPacketSize = packetSizeMs;
    }

    public static void setVideoMinBitrate(int bitrate) {
        videoMinBitrate = bitrate;
    }

    public static void setVideoQp(int minQp, int maxQp) {
        videoMinQp = minQp;
        videoMaxQp = maxQp;
    }

    public static void setDownscaleShift(int start, int lowest, int highest) {
        startDownscaleShift = start;
        lowestDownscaleShift = lowest;
        highestDownscaleShift = highest;
    }

    public static void setResolutionThreshold(int lowQp, int frameDropPercent) {
        lowQpThreshold = lowQp;
        frameDropPercentThreshold = frameDropPercent;
    }

    public static void setUdpEncryptKey(String key) {
        udpEncryptKey = key;
    }

    public static void setUdpEncrypt2(boolean encrypt) {
        udpEncrypt2 = encrypt;
    }

    public static void setStunEncryptKey(String key) {
        stunEncryptKey = key;
    }

    public static void setChannelRtpEncryptKey(String key) {
        channelRtpEncryptKey = key;
    }

    /** The route the media took, its first character the route type; empty while there is none. */
    public static String getRoutePath() {
        return routePath;
    }

    public static void clearRoute() {
        routePath = "";
    }

    /** The candidates that answered pings, one a line; empty while none has. */
    public static String getReceivedPingResponse() {
        return receivedPingResponse;
    }

    public static void clearReceivedPingResponse() {
        receivedPingResponse = "";
    }
}
