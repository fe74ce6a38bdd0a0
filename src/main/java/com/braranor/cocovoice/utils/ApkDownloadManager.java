/*
 * Downloads an application package through the shared DownLoadManager and registers this singleton
 * as a download listener for the duration. Callbacks for any URL other than the stored apkUrl are
 * ignored. On success the file path is saved to preferences and a completion broadcast is sent. On
 * cancel or failure the saved path is cleared, and failures trigger a limited number of automatic
 * restarts.
 */
package com.braranor.cocovoice.utils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.httpservice.action.CheckVersionHelper;

public class ApkDownloadManager implements DownLoader.DownloadCallBack {
	private static final String logTag = ApkDownloadManager.class
			.getSimpleName();

	/**
	 * Lazily created under the class lock in getInstance. The constructor is private, so this is
	 * the only instance.
	 */
	private static ApkDownloadManager instance;

	public static synchronized ApkDownloadManager getInstance() {
		if (instance == null) {
			instance = new ApkDownloadManager();
		}
		return instance;
	}

	private ApkDownloadManager() {
	}

	private String apkUrl = "";

	/**
	 * Returns null when no SD card is available. Otherwise it adds this listener, remembers the
	 * URL for callback filtering, and returns whatever DownLoadManager.downloadFile returns.
	 */
	public String downLoadApk(String ApkUrl) {
		if (!FileCacheStore.isSDCardAvailable()) {
			return null;
		} else {
			DownLoadManager.getInstance().addListener(this);
			apkUrl = ApkUrl;
			return DownLoadManager.downloadFile(ApkUrl);
		}
	}

	/**
	 * Counts automatic restarts of the current download. It is reset to 0 on success, on cancel,
	 * and once the retries are used up.
	 */
	private int retryCount = 0;

	private long downloadStartTime = 0;
	private long downloadEndTime = 0;

	@Override
	public void processResult(DownloadHolder download) {
		// Filters out callbacks for downloads started by other components, which share the same
		// listener list.
		if (apkUrl == null || !apkUrl.equals(download.urlString))
			return;

		// Unregisters first, so a later downLoadApk call registers exactly once again.
		DownLoadManager.getInstance().removeListener(this);
		retryCount = 0;
		AZusLog.d(logTag, "downLoaded url = " + download.urlString);
		// The saved path is derived from the download URL by DownLoadManager.
		saveApkPath(DownLoadManager.getDownloadFilePathByUrl(download.urlString));
		
		CheckVersionHelper.getInstance().deleteApkInFile(apkUrl);
		
	}

	@Override
	public void processCanceled(DownloadHolder download) {
		if (apkUrl == null || !apkUrl.equals(download.urlString))
			return;

		DownLoadManager.getInstance().removeListener(this);
		retryCount = 0;
		clearApkPath();
	}

	@Override
	public void publishProgress(DownloadHolder download) {
		if (apkUrl == null || !apkUrl.equals(download.urlString))
			return;

		AZusLog.d(logTag, "publishProgress : file.size = " + download.fileSize
				+ ", download.size = " + download.downedSize
				+ ", download.urlString = " + download.urlString);

		CocoDaoBroadcastUtil.sendVersionProgressIntent(download, 0);
	}

	@Override
	public void processFailed(DownloadHolder download,
			AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
		if (apkUrl == null || !apkUrl.equals(download.urlString))
			return;
		// Removed before a retry, because downLoadApk adds the listener back.
		DownLoadManager.getInstance().removeListener(this);
		AZusLog.d(logTag, "downLoad failed + failtype = " + failtype
				+ " , resultCode = " + resultCode + " , errMsg = " + errMsg);
		
		clearApkPath();
		// Restarts happen while retryCount is 0, 1, 2 and 3, so at most four retries follow the
		// first failure. On the next failure the counter resets and downloading stops.
		if (retryCount <= 3) {
			retryCount++;
			downLoadApk(apkUrl);
			AZusLog.d(logTag, " processFailed retry== " + retryCount
					+ " start downlaod again");
		} else {
			retryCount = 0;
		}
	}

	/*
	 * 保存downLoaded的文件路径
	 */
	private void saveApkPath(String path) {
		// Stored under a fixed preference key, followed by a broadcast announcing that the package
		// is ready.
		BabaApplication.getPreferences().putString("prefence_apk_sdcard_url", path);
		CocoDaoBroadcastUtil.sendApkDownloadedIntent();
	}

	/**
	 * 清除路径
	 */
	private void clearApkPath() {
		// Removes the same key that saveApkPath writes.
		BabaApplication.getPreferences().removeKey("prefence_apk_sdcard_url");
	}

}
