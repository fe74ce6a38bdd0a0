package com.obrilia.android.http;

import android.content.Context;

import org.json.JSONObject;

/**
 * A request whose answer is a JSON object, given to processResult. No body fails with -150, a
 * body that is not a JSON object with -200 (both EFAILTYPE_SYS); an HTTP error status fails as
 * EFAILTYPE_APP.
 */
public abstract class ActivityASyncJsonHttpRequestBase extends AsyncHttpRequestBase {

	public static final int ERROR_EMPTY_RESPONSE = -150;
	public static final int ERROR_BAD_JSON = -200;

	public ActivityASyncJsonHttpRequestBase(Context context) {
		super(context);
		mCallback = new JsonCallback();
	}

	public abstract void processResult(JSONObject result);

	private class JsonCallback extends RequestCallbackBase {
		@Override
		public void interpret(byte[] data) {
			if (data == null) {
				postFailure(EFailType.EFAILTYPE_SYS, ERROR_EMPTY_RESPONSE, "", null);
				return;
			}
			final JSONObject result;
			try {
				result = new JSONObject(new String(data, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				postFailure(EFailType.EFAILTYPE_SYS, ERROR_BAD_JSON, "", null);
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					processResult(result);
				}
			}, true);
		}
	}
}
