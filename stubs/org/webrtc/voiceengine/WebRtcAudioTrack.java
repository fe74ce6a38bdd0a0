/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: the playout side of the voice engine: the Android audio stream type that calls are
 * played on, and the observer of playout errors (none occur, as nothing is played).
 */
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public interface Observer {
        void onAudioTrackError(int errorCode);
    }

    private static Observer observer;
    private static int streamType;

    public static void SetObserver(Observer audioTrackObserver) {
        observer = audioTrackObserver;
    }

    /**
     * The AudioManager stream type (STREAM_VOICE_CALL, STREAM_MUSIC...) calls are played on.
     */
    public static void setStreamType(int type) {
        streamType = type;
    }
}
