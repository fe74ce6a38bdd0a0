/*
 * Holds the ICE servers and relay server candidates for a call and converts them to and from
 * RtcBlob.
 */
package com.braranor.cocovoice.rtc;

import com.braranor.cocovoice.dao.model.blobs.IceServerBolb;
import com.braranor.cocovoice.dao.model.blobs.RtcBlob;

import java.util.ArrayList;
import java.util.List;

public class RTCConfig {

    /**
     * Both lists start out empty rather than null.
     */
    List<String> relayServerCandidate = new ArrayList<String>();
    List<IceServerBolb> iceServers = new ArrayList<IceServerBolb>();
    public List<String> getRelayServerCandidate() {
        return relayServerCandidate;
    }
    /**
     * A null argument is replaced with a new empty list before assignment; a non-null list is
     * stored as given, so the caller and this config share it.
     */
    public void setRelayServerCandidate(List<String> relayServerCandidate) {
        if (relayServerCandidate == null) {
            relayServerCandidate = new ArrayList<String>();
        }
        this.relayServerCandidate = relayServerCandidate;
    }
    /**
     * Returns the stored list itself, so a caller's changes to it show up in this config.
     */
    public List<IceServerBolb> getIceServers() {
        return iceServers;
    }
    public void setIceServers(List<IceServerBolb> iceServers) {
        if (iceServers == null) {
            iceServers = new ArrayList<IceServerBolb>();
        }
        this.iceServers = iceServers;
    }

    public RtcBlob toRtcBlob()
    {
        RtcBlob blob = new RtcBlob();
        blob.setIceServes(iceServers);
        blob.setRelayServerCandidate(relayServerCandidate);
        return blob;
    }


    /**
     * A null blob gives a config with empty lists, and null lists inside a blob also become empty
     * through the setters.
     */
    public static RTCConfig fromBlob(RtcBlob blob){
        RTCConfig config = new RTCConfig();
        if (blob != null) {
            config.setIceServers(blob.getIceServes());
            config.setRelayServerCandidate(blob.getRelayServerCandidate());
        }

        return config;
    }


}
