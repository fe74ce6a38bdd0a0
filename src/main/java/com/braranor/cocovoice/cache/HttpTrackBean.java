/*
 * Per-URL HTTP timing record that MediaTrackManager.setHttpInfo fills in and that addHttpSegment
 * and finishHttp turn into one report segment.
 */
package com.braranor.cocovoice.cache;

public final class HttpTrackBean {

    public String mappingUrl;

    public long tcpConnectTime;

    public long totalTime;

    @Override
    public String toString() {
        return "HttpTrackBean{" +
                "mappingUrl='" + mappingUrl + '\'' +
                ", tcpConnectTime=" + tcpConnectTime +
                ", totalTime=" + totalTime +
                '}';
    }
}
