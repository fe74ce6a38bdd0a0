/*
 * Collects one media transfer's report. The caller sets type, source, size and direction, and
 * calls start and stop around the transfer to time it. Timed segments are appended through
 * addSegment, which builds a semicolon-separated report string and a running total.
 */
package com.braranor.cocovoice.cache;

import android.text.TextUtils;

/**
 数据上报结构
 *
 */
public final class HttpTrackStats {

    public String url;

    public int type = -1;

    public int source = -1;  // 0 p2p, 1 group

    public long fileSize = -1;

    public int direction = -1;

    public int result = -1;

    public int status = -1; // 0 success , 1 fail

    public int count = 0; // 片段个数

    public long duration = -1L;

    public String report;

    private long totalBytes = 0L;

    private long startTime;

    public HttpTrackStats() {

    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Falls back to the segment total when stop was never called (duration still -1) or when that
     * total is larger; e.g. duration 500 and totalBytes 800 returns 800.
     */
    public long getDuration() {
        if (duration < 0 || duration < totalBytes) {
            return totalBytes;
        }
        return duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        //0 图片 1 声音 2 视频
        this.type = type;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        // 0 success , 1 fail
        this.status = status;
    }

    public void stop() {
        duration = System.currentTimeMillis() - startTime;
    }

    /**
     * The query string is cut at the first '?' unless that is the first character. E.g. count 0,
     * url 'a/b?x=1', start 10, duration 40 gives report '0,a/b,10,40;', raises count to 1 and adds
     * 50 to totalBytes.
     */
    public void addSegment(long start, long duration, String url) {
        if (url == null) {
            url = "";
        } else {
            final int idx = url.indexOf("?");
            if(idx > 0) {
                url = url.substring(0, idx);
            }
        }
        if (TextUtils.isEmpty(report)) {
            report = "" + count +"," + url + "," +start + "," +duration + ";";
        } else {
            report +=(count +"," + url + "," +start + "," +duration) + ";";
        }
        count++;
        totalBytes +=  (start + duration);
    }
}
