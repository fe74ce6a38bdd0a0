package com.obrilia.android.http;

import android.os.AsyncTask;

/**
 * A download that an image view may use in place of HttpUtil.syncRequestResource2File.
 */
public interface HttpResourceRequest {

	/**
	 * Downloads the url into the file cache on the calling thread; returns the cached file's path,
	 * or null. Stops when the task is cancelled.
	 */
	String syncRequestResource2File(String url, AsyncTask<?, ?, ?> task) throws Exception;
}
