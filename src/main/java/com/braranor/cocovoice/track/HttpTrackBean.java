/*
 * Holds the HTTP timing and resolved mapping URL for one download URL; TrackManager fills it in
 * and reads it.
 */
package com.braranor.cocovoice.track;

public final class HttpTrackBean {
	public String mappingUrl;

	public long tcpConnectTime = 0;

	public long totalTime = 0;

	@Override
	public String toString() {
		return "HttpTrackBean{mappingUrl='" + mappingUrl + "', tcpConnectTime=" + tcpConnectTime + ", totalTime="
				+ totalTime + "}";
	}
}
