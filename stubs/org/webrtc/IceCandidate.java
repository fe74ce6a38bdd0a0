/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: an ICE candidate of a media line.
 */
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
