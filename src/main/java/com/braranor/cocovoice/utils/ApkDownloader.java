/*
 * Starts an APK download through DownloadManager2 and records where the finished file lives.
 * download() registers this single instance as a listener, remembers the URL and returns the
 * expected local path. Each callback ignores tasks for any other URL. Completion stores the path,
 * notifies DaoBroadcasts and asks AppUpdateManager to delete older APKs. Cancellation clears the
 * stored path. Failure clears it and retries a bounded number of times.
 */
package com.braranor.cocovoice.utils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;

/**
 * 	APK包下载工具类
 *
 */
public class ApkDownloader implements DownloadEvents.DownloadListener2{
	
	/**
	 * Created lazily in getInstance, whose synchronized modifier keeps creation to a single
	 * object.
	 */
	private static ApkDownloader instance = null;
	private static final String logTag = "b";
	
	/**
	 * Only one URL is followed at a time, and each download() call replaces it.
	 */
	private String url = "";
	/**
	 * Counts consecutive failed attempts. Success, cancellation and giving up each reset it to 0.
	 */
	private int retryCount = 0;
	
	
	private long lastProgressTime = 0;
	private long totalSize = 0L;
	
	private ApkDownloader() {
	}
	
	/**
	 * 获取实例.
	 * 
	 * @return 实例
	 */
	public static synchronized ApkDownloader getInstance() {
		if (instance == null) {
			instance = new ApkDownloader();
		}
		return instance;
	}
	
	/**
	 * 下载APK包
	 * @param urlString 下载链接
	 * 
	 */	
	public String download(String urlString) {
		// 检测 SDCARD
		if (!FileCacheStore.isSDCardAvailable())
			return null;
		
		// The listener is added before the download starts. Every terminal callback removes it
		// again, and a retry adds it back through download().
		DownloadManager2.getInstance().addListener(this);
		this.url = urlString;
		DownloadManager2.startDownload(urlString);
		// This is the path the file will occupy, not a finished file. Null is returned only when
		// no SD card is available.
		return DownloadManager2.getLocalPath(urlString);
		
	}
	
	@Override
	public void onDownloadComplete(DownloadTask task) {
		if (url != null && url.equals(task.url)) {
			DownloadManager2.getInstance().removeListener(this);
			
			retryCount = 0;
			AZusLog.d(logTag, "downLoaded url = " + task.url);
			String path = DownloadManager2.getLocalPath(task.url);
			saveApkPath(path);
			AppUpdateManager.getInstance().deleteOldApks(url);
		}
	}
	
	@Override
	public void onDownloadCancelled(DownloadTask task) {
		if (url != null && url.equals(task.url)) {
			DownloadManager2.getInstance().removeListener(this);
			retryCount = 0;
			clearApkPath();
		}
	}
	
	@Override
	public void onDownloadProgress(DownloadTask task) {
		if (url != null && url.equals(task.url)) {
			
			AZusLog.d(logTag,
					"publishProgress : file.size = " + task.totalSize
							+ ", download.size = " + task.downloadedSize
							+ ", download.urlString = " + task.url);
			
			DaoBroadcasts.notifyVersionUpdateProgress(task, 0);
			
		}
	}
	
	@Override
	public void onDownloadFailed(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
		if (url != null && url.equals(task.url)) {
			DownloadManager2.getInstance().removeListener(this);
			
			AZusLog.d(logTag, "downLoad failed + failtype = " + failType
					+ " , resultCode = " + resultCode + " , errMsg = " + errMsg);
			clearApkPath();
			// Retries happen while the count is 0 to 3. The first download plus four retries makes
			// five attempts; the fifth failure sees 4, resets to 0 and stops.
			if (retryCount <= 3) {
				retryCount++;
				// If the SD card has gone, download() returns null and no further event arrives
				// for this URL.
				download(url);
				AZusLog.d(logTag, " processFailed retry== " + retryCount
						+ " start downlaod again");
			} else {
				retryCount = 0;
			}
		}
	}
	
	/**
	 * 保存apk位置 -- 持久化到share-prefered.
	 * 
	 * @param path
	 *            apk包路径
	 */
	private void saveApkPath(String path) {
		// clearApkPath removes this same key, so both strings must stay identical.
		BabaApplication.getPreferences().putString("prefence_apk_sdcard_url", path);
		DaoBroadcasts.notifyApkDownloaded();
	}
	
	/**
	 * 清除apk包位置
	 */
	private void clearApkPath() {
		BabaApplication.getPreferences().remove("prefence_apk_sdcard_url");
	}
	
}
