/*
 * Collects the two ping delays and the Opus packet size for a call, filled either from a chat room
 * response whose fields may be null or from Intent extras, with the same defaults in both cases.
 */
package com.braranor.cocovoice.rtc;

import android.content.Intent;

import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;

public final class ConnectParams {

    static public final int DEFAULT_VOIP_PING_DEALY = 480;
    static public final int DEFAULT_VOIP_MAX_PING_DEALY = 900;
    static public final int DEFAULT_OPUS_PACKET_SIZE_MS = 20;

    // voip ping delay, voip max ping delay, opus packet size
    private int voipPingDelay;
    private int voipMaxPingDelay;
    private int opusPacketSizeMs;

    /**
     * A null field takes its default, so a response without opusPacketSizeMs gives 20.
     */
    public ConnectParams(GetVoipChatRoomResponse roomResponse) {
        voipPingDelay = (roomResponse.voipPingDelay == null) ? DEFAULT_VOIP_PING_DEALY : roomResponse.voipPingDelay;
        voipMaxPingDelay = (roomResponse.voipMaxPingDelay == null) ? DEFAULT_VOIP_MAX_PING_DEALY : roomResponse.voipMaxPingDelay;
        opusPacketSizeMs = (roomResponse.opusPacketSizeMs == null) ? DEFAULT_OPUS_PACKET_SIZE_MS : roomResponse.opusPacketSizeMs;
    }

    /**
     * Extras missing under these exact key names fall back to the defaults. Neither constructor
     * checks ranges, so zero or negative values are kept as given.
     */
    public ConnectParams(Intent intent) {
        voipPingDelay = intent.getIntExtra("voipPingDelay", DEFAULT_VOIP_PING_DEALY);
        voipMaxPingDelay = intent.getIntExtra("voipMaxPingDelay", DEFAULT_VOIP_MAX_PING_DEALY);
        opusPacketSizeMs = intent.getIntExtra("opusPacketSizeMs", DEFAULT_OPUS_PACKET_SIZE_MS);
    }

    public int getVoipPingDelay() {
        return voipPingDelay;
    }

    public int getVoipMaxPingDelay() {
        return voipMaxPingDelay;
    }

    public int getOpusPacketSizeMs() {
        return opusPacketSizeMs;
    }
}
