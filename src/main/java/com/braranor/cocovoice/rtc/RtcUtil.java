package com.braranor.cocovoice.rtc;

import com.braranor.cocovoice.rtc.AbsRTCManager.RTCVoiceCodecType;

/**
 * Session description (SDP) edits for a call.
 */
public final class RtcUtil {

    private RtcUtil() {
    }

    /**
     * Moves the payload type of the chosen voice codec to the front of the audio media line, so
     * that both sides prefer it. An SDP without that codec or without an audio line comes back
     * unchanged.
     */
    public static String preferVoiceCodec(String sdp, RTCVoiceCodecType codecType) {
        if (sdp == null || codecType == null) {
            return sdp;
        }
        String codec;
        String clockRate;
        switch (codecType) {
            case RTCVoiceCodecType_ISAC:
                codec = "ISAC";
                clockRate = "16000";
                break;
            case RTCVoiceCodecType_ILBC:
                codec = "ILBC";
                clockRate = "8000";
                break;
            case RTCVoiceCodecType_OPUS8K:
                codec = "opus";
                clockRate = "8000";
                break;
            default:
                codec = "opus";
                clockRate = "48000";
                break;
        }
        String[] lines = sdp.split("\r\n");
        int audioLine = -1;
        String payload = null;
        String rtpmap = "a=rtpmap:";
        String codecName = " " + codec.toLowerCase() + "/" + clockRate;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=audio ")) {
                audioLine = i;
            } else if (payload == null && lines[i].startsWith(rtpmap)
                    && lines[i].toLowerCase().contains(codecName)) {
                payload = lines[i].substring(rtpmap.length(), lines[i].indexOf(' '));
            }
        }
        if (audioLine < 0 || payload == null) {
            return sdp;
        }
        // m=audio <port> <proto> <payload types...>
        String[] fields = lines[audioLine].split(" ");
        if (fields.length < 4) {
            return sdp;
        }
        StringBuilder media = new StringBuilder();
        media.append(fields[0]).append(' ').append(fields[1]).append(' ').append(fields[2]).append(' ').append(payload);
        for (int i = 3; i < fields.length; i++) {
            if (!fields[i].equals(payload)) {
                media.append(' ').append(fields[i]);
            }
        }
        lines[audioLine] = media.toString();
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line).append("\r\n");
        }
        return result.toString();
    }
}
