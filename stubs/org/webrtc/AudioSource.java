/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: the source of the microphone's audio.
 */
package org.webrtc;

public class AudioSource extends MediaSource {

    AudioSource() {
    }
}
