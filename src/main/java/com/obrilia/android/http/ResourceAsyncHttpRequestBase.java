package com.obrilia.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.NetworkUtils;

/**
 * Downloads getUrl() into the file cache, resuming a broken download where the server allows it
 * (HttpRequestGet), and gives the file's path to processResult. A file already cached is given
 * without a download. A download that ends without a file fails with -150 (EFAILTYPE_SYS); an
 * HTTP error status fails as EFAILTYPE_APP.
 */
public abstract class ResourceAsyncHttpRequestBase extends AsyncHttpRequestBase {

	public static final int ERROR_NO_FILE = -150;

	public ResourceAsyncHttpRequestBase(Context context) {
		super(context);
		mCallback = new ResourceCallback();
	}

	public abstract void processResult(String filePath);

	@Override
	public void aGet(RequestParams params) {
		aGet(params, false);
	}

	/**
	 * With checkServerModify, a cached file is given only when the server says it has not
	 * changed since (If-Modified-Since); else it is given as it is.
	 */
	public void aGet(RequestParams params, boolean checkServerModify) {
		try {
			String url = getUrl();
			// a cached file is given without the network
			if ((checkServerModify || TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(url)))
					&& !NetworkUtils.isNetworkAvailable(mContext)) {
				processFailed(EFailType.EFAILTYPE_SYS, ERROR_NETWORK_UNAVAILABLE, "", null);
				processFinish();
				return;
			}
			mThreadPool.execute(new HttpRequestGet(url, buildUrl(params), mCallback, gExtraHeader, true,
					checkServerModify));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				processFailed(EFailType.EFAILTYPE_SYS, ERROR_REQUEST, "", null);
				processFinish();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Moves the downloaded file at from to where it is kept, for the url to; returns its path
	 * there (empty when the move fails). Runs on the download's thread. By default the file
	 * becomes the url's file in the file cache.
	 */
	protected String doMigrateFile(String from, String to) {
		return FileCacheStore.migrateFile(from, to);
	}

	private class ResourceCallback extends RequestCallbackBase {
		@Override
		public void interpret(byte[] data) {
			String path = data == null ? null : new String(data);
			if (!TextUtils.isEmpty(path)) {
				path = doMigrateFile(path, getUrl());
			}
			if (TextUtils.isEmpty(path)) {
				postFailure(EFailType.EFAILTYPE_SYS, ERROR_NO_FILE, "", null);
				return;
			}
			final String filePath = path;
			post(new Runnable() {
				@Override
				public void run() {
					processResult(filePath);
				}
			}, true);
		}
	}
}
