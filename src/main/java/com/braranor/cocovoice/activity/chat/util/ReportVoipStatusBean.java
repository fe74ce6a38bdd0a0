/*
 * Plain holder for call-quality figures: loss rate, round-trip time, jitter and bitrate for the
 * audio and video streams, plus connection time and three route and connection strings. Its
 * toString prints every field.
 */
package com.braranor.cocovoice.activity.chat.util;

public class ReportVoipStatusBean {
    /**
     * Numeric fields start at -1, and conn_time starts at -2, so a field that is never assigned
     * prints that default in toString instead of zero.
     */
    public double video_loss_rate = -1;
    public double audio_loss_rate = -1;
    public int video_rtt = -1;
    public int audio_rtt = -1;
    public int video_jitter = -1;
    public int audio_jitter = -1;
    public double video_bitrate = -1;
    public double audio_bitrate = -1;
    public int conn_time = -2;

    public String route_begin;
    public String route_path;
    public String conn_info;

    @Override
    public String toString() {
        return "ReportVoipStatusBean{" +
                "video_loss_rate=" + video_loss_rate +
                ", audio_loss_rate=" + audio_loss_rate +
                ", video_rtt=" + video_rtt +
                ", audio_rtt=" + audio_rtt +
                ", video_jitter=" + video_jitter +
                ", audio_jitter=" + audio_jitter +
                ", video_bitrate=" + video_bitrate +
                ", audio_bitrate=" + audio_bitrate +
                ", conn_time=" + conn_time +
                ", route_begin='" + route_begin + '\'' +
                ", route_path='" + route_path + '\'' +
                ", conn_info='" + conn_info + '\'' +
                '}';
    }
}
