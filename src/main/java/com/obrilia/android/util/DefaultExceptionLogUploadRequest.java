/*
 * An HTTP request to a URL given by the caller that deletes a given local file once the request
 * reports a result or finishes. A failure leaves the file in place, and cancellation only runs the
 * base handling.
 */
package com.obrilia.android.util;

import android.content.Context;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.AsyncPlainHttpRequestBase;

import java.io.File;

public class DefaultExceptionLogUploadRequest extends AsyncPlainHttpRequestBase {
	/**
	 * Path of the file removed when the request completes; it is not read here.
	 */
	private String logFileName ;
	private String mUrl ;
	public DefaultExceptionLogUploadRequest(Context ctx,String logFileName, String url) {
		super(ctx);
		this.logFileName = logFileName ;
		this.mUrl = url ;
	}

	@Override
	public void processCanceled() {
		super.processCanceled();
	}

	/**
	 * Failure does nothing, so the file remains available for another upload attempt.
	 */
	@Override
	public void processFailed(AsyncHttpRequestBase.EFailType type, int cmd, String describeStr) {
		
	}

	@Override
	public void processFinish() {
		new File(logFileName).delete() ;
	}


	@Override
	public void processResult(byte[] data) {
		new File(logFileName).delete() ;

	}


	@Override
	public String getUrl() {
		return mUrl ;
	}

}
