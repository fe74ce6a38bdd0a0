package com.obrilia.android.http;

import java.util.List;
import java.util.Map;

/**
 * What an HttpRequest tells while it runs, on its own thread.
 */
public interface HttpCallback {

	/**
	 * The request starts.
	 */
	void startProgress();

	/**
	 * The response body; null when there is none. A resource download gives the bytes of the
	 * downloaded file's path instead.
	 */
	void interpret(byte[] data);

	void interpret(byte[] data, Map<String, List<String>> responseHeaders);

	/**
	 * The request failed with this HTTP status, or a negative code when no response came.
	 */
	void serverFail(int code);

	void setCanceled(boolean canceled);

	boolean isCanceled();
}
