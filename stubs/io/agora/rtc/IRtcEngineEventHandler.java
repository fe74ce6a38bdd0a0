/*
 * Stand-in for io.agora.rtc.IRtcEngineEventHandler of the Agora RTC SDK 1.x (the registry serves
 * only 3.x/4.x, whose API the code does not call): the callbacks through which RtcEngine reports
 * what happens in a call. Each does nothing unless overridden.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Statistics of a call, given when the channel is left.
     */
    public static class RtcStats {
    }

    /**
     * The volume of one speaker, 0 to 255.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onNetworkQuality(int quality) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRemoteVideoStat(int uid, int delay, int lost, int rxKBitRate) {
    }

    public void onLocalVideoStat(int width, int height) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onConnectionLost() {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
