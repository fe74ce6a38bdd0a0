/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: a source of audio or video and its state.
 */
package org.webrtc;

public class MediaSource {

    public enum State {
        LIVE, MUTED, ENDED
    }

    State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
