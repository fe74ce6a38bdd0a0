/*
 * Mutable record for one download: identity, source URL, byte counts and percent progress, retry
 * count, download kind, the related chat message, and whether the finished file goes into the
 * moments cache.
 */
package com.braranor.cocovoice.activity.chat.voip.download;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public class DownloadHolder {
	public enum DownloadType {		
		Image,
		DownLoadType,
		BigImage
	}

	/**
	 * ImageDownloader uses this id as the key in downloadingHolders and as the duplicate guard in
	 * pendingIds.
	 */
	public String downloadId;// 用于Map的主键
	public String selected;
	public String url;
	public long fileSize = 0;
	public long downloadedBytes = 0;
	/**
	 * Integer percent from 0 to 100, written by ImageDownloader.publishProgress.
	 */
	public int progress;
	public int retryCount = 0;// retry setting
	public DownloadType downloadType;
	public ChatMessageModel chatMessage;
	/**
	 * When true, a successful download is migrated into the moments cache under its URL.
	 */
	public boolean useMomentCache;

	@Override
	public String toString() {
		return "DownHolder{" +
				"id='" + downloadId + '\'' +
				", select='" + selected + '\'' +
				", urlString='" + url + '\'' +
				", fileSize=" + fileSize +
				", nowDown=" + downloadedBytes +
				", progress=" + progress +
				", retry=" + retryCount +
				", mDownLoadType=" + downloadType +
				", chatMessageModel=" + chatMessage +
				", useMomentCache=" + useMomentCache +
				'}';
	}
}
