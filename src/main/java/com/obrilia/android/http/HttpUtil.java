package com.obrilia.android.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;

import java.util.List;
import java.util.Map;

public class HttpUtil {

	/**
	 * Downloads the url into the file cache on the calling thread (a cached file is used as it
	 * is); returns the cached file's path, or null when the download fails or the task is
	 * cancelled.
	 */
	public static String syncRequestResource2File(final String url, final AsyncTask<?, ?, ?> task) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		final String[] result = new String[1];
		HttpRequestGet request = new HttpRequestGet(url, url, new HttpProgressCallback() {
			@Override
			public void progressPublish(long transferred, long total) {
			}

			@Override
			public void startProgress() {
			}

			@Override
			public void interpret(byte[] data) {
				if (data != null) {
					String path = FileCacheStore.migrateFile(new String(data), url);
					if (!TextUtils.isEmpty(path)) {
						result[0] = path;
					}
				}
			}

			@Override
			public void interpret(byte[] data, Map<String, List<String>> responseHeaders) {
				interpret(data);
			}

			@Override
			public void serverFail(int code) {
			}

			@Override
			public void setCanceled(boolean canceled) {
			}

			@Override
			public boolean isCanceled() {
				return task != null && task.isCancelled();
			}
		}, null, true, false);
		request.execute();
		return result[0];
	}
}
