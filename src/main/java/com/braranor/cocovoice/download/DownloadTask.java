package com.braranor.cocovoice.download;

import java.io.Serializable;

/**
 * State of one download run by DownloadManager2, passed to every DownloadListener2 callback. The
 * URL is the download's key; callers read it as url, urlString or key. The byte counts are
 * updated together on each progress step, under the names the callers read them by.
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String url;
    public final String urlString;
    public final String key;

    /** Bytes received so far. */
    public long downloadedSize = 0;
    public long downloadSize = 0;
    public long currentSize = 0;
    public long currentBytes = 0;
    public long progress = 0;

    /** Total bytes expected, 0 while unknown. */
    public long totalSize = 0;
    public long fileSize = 0;
    public long totalBytes = 0;
    public long total = 0;

    public DownloadTask(String url) {
        this.url = url;
        this.urlString = url;
        this.key = url;
    }

    void updateProgress(long received, long expected) {
        downloadedSize = received;
        downloadSize = received;
        currentSize = received;
        currentBytes = received;
        progress = received;
        totalSize = expected;
        fileSize = expected;
        totalBytes = expected;
        total = expected;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "url='" + url + '\'' +
                ", downloadedSize=" + downloadedSize +
                ", totalSize=" + totalSize +
                '}';
    }
}
