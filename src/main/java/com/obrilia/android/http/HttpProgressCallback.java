package com.obrilia.android.http;

/**
 * An HttpCallback that is also told how much has been transferred.
 */
public interface HttpProgressCallback extends HttpCallback {

	void progressPublish(long transferred, long total);
}
