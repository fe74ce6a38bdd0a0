package com.obrilia.android.http;

import android.content.Context;

/**
 * A request whose answer body is given as it is to processResult. No body fails with -150
 * (EFAILTYPE_SYS); an HTTP error status fails as EFAILTYPE_APP.
 */
public abstract class AsyncPlainHttpRequestBase extends AsyncHttpRequestBase {

	public static final int ERROR_EMPTY_RESPONSE = -150;

	public AsyncPlainHttpRequestBase(Context context) {
		super(context);
		mCallback = new PlainCallback();
	}

	public abstract void processResult(byte[] data);

	private class PlainCallback extends RequestCallbackBase {
		@Override
		public void interpret(final byte[] data) {
			if (data == null) {
				postFailure(EFailType.EFAILTYPE_SYS, ERROR_EMPTY_RESPONSE, "", null);
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					processResult(data);
				}
			}, true);
		}
	}
}
