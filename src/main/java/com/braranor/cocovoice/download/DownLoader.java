/*
 * Adapts the resource request base to a single URL's download. Each lifecycle override forwards to
 * the matching static DownLoadManager handler, passing the DownloadHolder supplied at
 * construction, so every event for a URL reaches listeners through one shared holder.
 */
package com.braranor.cocovoice.download;

import android.content.Context;

import com.obrilia.android.http.AsyncHttpRequestBase.EFailType;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;

public class DownLoader extends ResourceAsyncHttpRequestBase {

	private String url;
	private DownloadHolder holder = null;

	/**
	 * 下载回调
	 */
	public interface DownloadCallBack {

		void processResult(DownloadHolder holder);

		void publishProgress(DownloadHolder holder);

		void processFailed(DownloadHolder holder,EFailType failtype, int resultCode, String errMsg);

		void processCanceled(DownloadHolder holder);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DownLoader(Context context, String url, DownloadHolder downloadHolder) {
		super(context);
		this.url = url;
		this.holder = downloadHolder;

	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void launchProgress() {

	}

	@Override
	public void processResult(String fileName) {
		// The return value is unused; the call only makes sure the singleton exists before the
		// static handler runs.
		DownLoadManager.getInstance();
		DownLoadManager.processResult(holder);
	}

	@Override
	public void publishProgress(long fileTransferSize, long fileTotalSize) {
		// The sizes are written into the shared holder before forwarding; listeners and the
		// progress log read them from there.
		holder.downedSize = fileTransferSize;
		holder.fileSize = fileTotalSize;
		DownLoadManager.getInstance();
		DownLoadManager.publishProgress(holder);

	}

	@Override
	public void processFailed(EFailType failtype, int resultCode,String errMsg) {
		DownLoadManager.getInstance();
		DownLoadManager.processFailed(holder, failtype, resultCode, errMsg);
	}

	@Override
	public void processCanceled() {
		DownLoadManager.getInstance();
		DownLoadManager.processCanceled(holder);
	}
}
