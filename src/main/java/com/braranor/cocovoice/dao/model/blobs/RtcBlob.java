/*
 * WebRTC setup payload holding ICE server entries and relay candidate strings. Both lists stay
 * null until set, and each setter keeps the caller's list.
 */
package com.braranor.cocovoice.dao.model.blobs;

import java.util.List;

public class RtcBlob extends BaseChatBlob {

    private List<IceServerBolb> iceServes;
    private List<String> relayServerCandidate;

    public List<IceServerBolb> getIceServes() {
        return iceServes;
    }

    public void setIceServes(List<IceServerBolb> iceServes) {
        this.iceServes = iceServes;
    }

    public List<String> getRelayServerCandidate() {
        return relayServerCandidate;
    }

    public void setRelayServerCandidate(List<String> relayServerCandidate) {
        this.relayServerCandidate = relayServerCandidate;
    }
}
