/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: the source of a camera's video. It captures while LIVE; stop mutes it, restart resumes it,
 * dispose ends it.
 */
package org.webrtc;

public class VideoSource extends MediaSource {

    private final VideoCapturerAndroid capturer;

    VideoSource(VideoCapturerAndroid capturer) {
        this.capturer = capturer;
        capturer.startCapture();
    }

    public void stop() {
        if (state == State.LIVE) {
            capturer.stopCapture();
            state = State.MUTED;
        }
    }

    public void restart() {
        if (state == State.MUTED) {
            capturer.startCapture();
            state = State.LIVE;
        }
    }

    @Override
    public void dispose() {
        stop();
        super.dispose();
    }
}
