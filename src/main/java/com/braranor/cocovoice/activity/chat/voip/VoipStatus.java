/*
 * Mutable holder for one call's audio and video network figures and route text. Numeric fields
 * start at -1, and connTime at -2, until a measurement is assigned. toString prints them with
 * snake_case labels under the name ReportVoipStatusBean, quotes the three strings and prints null
 * for unset ones.
 */
package com.braranor.cocovoice.activity.chat.voip;

public class VoipStatus {
    public double videoLossRate = -1.0d;
    public double audioLossRate = -1.0d;
    public int videoRtt = -1;
    public int audioRtt = -1;
    public int videoJitter = -1;
    public int audioJitter = -1;
    public double videoBitrate = -1.0d;
    public double audioBitrate = -1.0d;
    /**
     * Starts at -2, unlike the -1 of the other numeric fields.
     */
    public int connTime = -2;
    public String routeBegin;
    public String routePath;
    public String connInfo;

    @Override
    public String toString() {
        return "ReportVoipStatusBean{" +
                "video_loss_rate=" + videoLossRate +
                ", audio_loss_rate=" + audioLossRate +
                ", video_rtt=" + videoRtt +
                ", audio_rtt=" + audioRtt +
                ", video_jitter=" + videoJitter +
                ", audio_jitter=" + audioJitter +
                ", video_bitrate=" + videoBitrate +
                ", audio_bitrate=" + audioBitrate +
                ", conn_time=" + connTime +
                ", route_begin='" + routeBegin + '\'' +
                ", route_path='" + routePath + '\'' +
                ", conn_info='" + connInfo + '\'' +
                '}';
    }
}
