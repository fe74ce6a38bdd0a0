/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: constraints on a session or a source.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();
}
