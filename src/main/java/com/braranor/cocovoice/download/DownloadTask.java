package com.braranor.cocovoice.download;

import java.io.Serializable;

/**
 * State of one download run by DownloadManager2, passed to every DownloadListener2 callback. The
 * URL is the download's key.
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String url;

    /** Bytes received so far. */
    public long downloadedSize = 0;

    /** Total bytes expected, 0 while unknown. */
    public long totalSize = 0;

    public DownloadTask(String url) {
        this.url = url;
    }

    void updateProgress(long received, long expected) {
        downloadedSize = received;
        totalSize = expected;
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
