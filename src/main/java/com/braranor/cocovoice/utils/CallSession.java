package com.braranor.cocovoice.utils;

/**
 * The one-to-one call in progress: it is kept by VoipManager (peerId, callType...).
 */
public class CallSession {

    public static VoipManager getInstance() {
        return VoipManager.getInstance();
    }
}
