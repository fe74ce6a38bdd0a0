package com.obrilia.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrilia.android.util.NetworkUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * An HTTP request to getUrl() that runs on a shared pool and tells its outcome through the
 * process* hooks on the main thread: launchProgress, publishProgress, then a result (the
 * subclass's processResult) or processFailed, then processFinish; or processCanceled after
 * cancel(). A request that carries a session tag is told nothing once that tag is no longer the
 * global valid one (another user's session).
 */
public abstract class AsyncHttpRequestBase {

	public enum EFailType {
		/** no answer: no network, a connection error, an empty or unreadable body */
		EFAILTYPE_SYS,
		/** the server answered with an error: an HTTP status or the body's own code */
		EFAILTYPE_APP
	}

	/**
	 * Codes given to processFailed when the request could not be sent: no network, or any other
	 * error.
	 */
	public static final int ERROR_NETWORK_UNAVAILABLE = -150;
	public static final int ERROR_REQUEST = -101;

	/**
	 * Headers sent with every request; the request families fill it when they find it null.
	 */
	protected static Map<String, String> gExtraHeader = null;

	private static volatile String gGlobalSessionValidTag = null;

	private static final ExecutorService gThreadPool = Executors.newFixedThreadPool(5);

	protected Context mContext;
	protected Handler mHandler;
	protected Executor mThreadPool;
	protected HttpProgressCallback mCallback;
	private String mSessionTag;

	public AsyncHttpRequestBase(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mThreadPool = gThreadPool;
	}

	public abstract String getUrl();

	/**
	 * Parameters added to the query string of every request; null for none.
	 */
	public Map<String, String> getExtraUrlParam() {
		return null;
	}

	/**
	 * getUrl() with getExtraUrlParam() and the given parameters added to its query string.
	 */
	public String buildUrl(RequestParams params) {
		String url = getUrl();
		if (url == null) {
			return null;
		}
		RequestParams all = new RequestParams(getExtraUrlParam());
		if (params != null) {
			all.urlParams.putAll(params.urlParams);
		}
		String query = all.getParamString();
		if (query.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		return (url.endsWith("?") || url.endsWith("&")) ? url + query : url + "&" + query;
	}

	public void setSessionTag(String sessionTag) {
		mSessionTag = sessionTag;
	}

	public String getSessionTag() {
		return mSessionTag;
	}

	public static String getGlobalSessionValidTag() {
		return gGlobalSessionValidTag;
	}

	public static void setGlobalSessionValidTag(String tag) {
		gGlobalSessionValidTag = tag;
	}

	/**
	 * True when the request has no session tag, or its tag is the global valid one.
	 */
	public boolean checkSessionTag() {
		return mSessionTag == null || mSessionTag.equals(gGlobalSessionValidTag);
	}

	/**
	 * GETs buildUrl(params).
	 */
	public void aGet(RequestParams params) {
		try {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				failNow(ERROR_NETWORK_UNAVAILABLE);
				return;
			}
			String url = buildUrl(params);
			mThreadPool.execute(new HttpRequestGet(url, url, mCallback, gExtraHeader, null));
		} catch (Exception e) {
			e.printStackTrace();
			failNow(ERROR_REQUEST);
		}
	}

	/**
	 * POSTs the parameters as a form to buildUrl(null).
	 */
	public void aPost(RequestParams params) {
		try {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				failNow(ERROR_NETWORK_UNAVAILABLE);
				return;
			}
			String url = buildUrl(null);
			mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, params));
		} catch (Exception e) {
			e.printStackTrace();
			failNow(ERROR_REQUEST);
		}
	}

	/**
	 * POSTs the JSON object as the body to buildUrl(null).
	 */
	public void aPost(JSONObject json) {
		try {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				failNow(ERROR_NETWORK_UNAVAILABLE);
				return;
			}
			String url = buildUrl(null);
			mThreadPool.execute(new HttpRequestJsonPost(url, url, mCallback, gExtraHeader, json));
		} catch (Exception e) {
			e.printStackTrace();
			failNow(ERROR_REQUEST);
		}
	}

	/**
	 * Uploads the file at path under key (multipart), with the extra fields, to buildUrl(null).
	 */
	public void aPostFile(String key, String path, String contentType, Map<String, String> extraParams) {
		try {
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				failNow(ERROR_NETWORK_UNAVAILABLE);
				return;
			}
			RequestParams params = new RequestParams(extraParams);
			params.put(key, path, contentType);
			String url = buildUrl(null);
			mThreadPool.execute(new HttpRequestPost(url, url, mCallback, gExtraHeader, params));
		} catch (Exception e) {
			e.printStackTrace();
			failNow(ERROR_REQUEST);
		}
	}

	/**
	 * Stops the request: it is told processCanceled and nothing else afterwards.
	 */
	public void cancel() {
		if (mCallback != null) {
			mCallback.setCanceled(true);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					processCanceled();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void launchProgress() {
	}

	public void publishProgress(long transferred, long total) {
	}

	public void processFailed(EFailType failType, int code, String message) {
	}

	/**
	 * data is the parsed answer when the server answered with an error code in it. By default
	 * this hands on to processFailed(failType, code, message).
	 */
	public void processFailed(EFailType failType, int code, String message, JSONObject data) {
		processFailed(failType, code, message);
	}

	public void processFinish() {
	}

	public void processCanceled() {
	}

	/**
	 * The request could not be sent: processFailed and processFinish on the calling thread.
	 */
	private void failNow(int code) {
		try {
			processFailed(EFailType.EFAILTYPE_SYS, code, "", null);
			processFinish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback of the request families: passes what the HttpRequest tells to the hooks on
	 * the main thread. A family turns the body into its result in interpret(byte[]).
	 */
	protected abstract class RequestCallbackBase implements HttpProgressCallback {

		private volatile boolean canceled = false;

		@Override
		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		@Override
		public boolean isCanceled() {
			return canceled;
		}

		@Override
		public void startProgress() {
			post(new Runnable() {
				@Override
				public void run() {
					launchProgress();
				}
			}, false);
		}

		@Override
		public void progressPublish(final long transferred, final long total) {
			post(new Runnable() {
				@Override
				public void run() {
					publishProgress(transferred, total);
				}
			}, false);
		}

		@Override
		public void interpret(byte[] data, Map<String, List<String>> responseHeaders) {
			interpret(data);
		}

		@Override
		public void serverFail(int code) {
			postFailure(EFailType.EFAILTYPE_APP, code, "", null);
		}

		protected void postFailure(final EFailType failType, final int code, final String message,
				final JSONObject data) {
			post(new Runnable() {
				@Override
				public void run() {
					processFailed(failType, code, message, data);
				}
			}, true);
		}

		/**
		 * Runs the hook on the main thread unless the request was cancelled or its session is
		 * gone; then processFinish when finish.
		 */
		protected void post(final Runnable hook, final boolean finish) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (canceled || !checkSessionTag()) {
						return;
					}
					try {
						hook.run();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (finish) {
						try {
							processFinish();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
