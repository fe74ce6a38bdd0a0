/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: the recording side of the voice engine: the Android audio source that calls record from,
 * and the observer of recording errors (none occur, as nothing is recorded).
 */
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {

    public interface Observer {
        void onAudioRecordError(int errorCode);
    }

    private static Observer observer;
    private static int audioSourceType;

    public static void SetObserver(Observer audioRecordObserver) {
        observer = audioRecordObserver;
    }

    /**
     * The MediaRecorder.AudioSource (VOICE_COMMUNICATION, MIC...) calls record from.
     */
    public static void setAudioSourceType(int type) {
        audioSourceType = type;
    }
}
