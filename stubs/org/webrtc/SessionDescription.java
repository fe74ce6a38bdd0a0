/*
 * Stand-in for org.webrtc (the WebRTC Android library in the fork that RTCManager calls: libjingle
 * 11139 plus the fork's own members; the registry has no build of the fork, and the engine is
 * native). A plain stand-in of a media engine: a session description (SDP text) and its type.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        OFFER, ANSWER;

        /** "offer" or "answer". */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
