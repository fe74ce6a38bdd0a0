/*
 * A mutable per-URL download record shared by a DownLoader, DownLoadManager and listeners; both
 * sizes stay 0 until the first progress report fills them in.
 */
package com.braranor.cocovoice.download;

import java.io.Serializable;

public class DownloadHolder implements Serializable{

	public String urlString;
	public long fileSize = 0;
	public long downedSize = 0;

	public DownloadHolder(String url) {
		urlString = url;
	}

    @Override
    public String toString() {
        return "DownloadHolder{" +
                "urlString='" + urlString + '\'' +
                ", fileSize=" + fileSize +
                ", downedSize=" + downedSize +
                '}';
    }
}
