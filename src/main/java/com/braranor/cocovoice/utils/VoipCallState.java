package com.braranor.cocovoice.utils;

/**
 * The state of the one-to-one call in progress: it is kept by VoipManager (callType, peerId...).
 */
public class VoipCallState {

    public static VoipManager getInstance() {
        return VoipManager.getInstance();
    }
}
