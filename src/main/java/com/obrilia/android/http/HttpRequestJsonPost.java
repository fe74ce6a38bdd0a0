/*
 * Posts a JSON object as the request body over a connection obtained from ServiceMappingManager
 * and hands the raw response bytes to the callback. When a callback is set, it is called with
 * interpret(null) for an empty URL or a missing JSON object, and with interpret(bytes) on HTTP
 * 200. In every other case it gets serverFail with the last status read, or -1 if none was read.
 */
package com.obrilia.android.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestJsonPost extends HttpRequest {
	private JSONObject jsonParam;
        
	public HttpRequestJsonPost(String origUrl, String url, HttpCallback callback,
			Map<String, String> extraHead, JSONObject jsonParam) {
		super(origUrl, url, callback, extraHead, null);
		this.jsonParam = jsonParam;
	}

	@Override
	public void execute() {
		// This early exit uses interpret rather than serverFail, so the caller sees a null payload
		// instead of a failure code.
		if (TextUtils.isEmpty(url)||jsonParam == null) {
			if (this.callback != null) {
				this.callback.interpret(null);
			}
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream baos = null;
		boolean informedCaller = false;
		int httpStatus = -1;
		try {
			conn = ServiceMappingManager.getSingleton().openURLConnection(url, true).connection;
			// Prepare a request object
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			if (mExtraHeader != null) {
				Iterator<Map.Entry<String, String>> it = mExtraHeader.entrySet()
						.iterator();
				while (it != null && it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					// Extra headers are set first, so the Charset and Content-type below replace
					// any entries of the same name.
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			conn.setRequestProperty("Charset", "UTF-8");

			conn.setRequestProperty("Content-type", "application/binary");

			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);

			// Prepare connection and write data
			conn.connect();
			os = conn.getOutputStream();
			// getBytes() with no argument encodes with the platform default charset.
			os.write(jsonParam.toString().getBytes());
			os.flush();
			httpStatus = conn.getResponseCode();
			if (httpStatus == 200) {
				baos = new ByteArrayOutputStream();
				is = conn.getInputStream();
				byte[] b = new byte[1024];
				int n = -1;
				int coutn = 0;
				// Reads to end of stream in 1024-byte chunks; the whole body is held in memory
				// before interpret is called.
				while ((n = is.read(b)) >= 0) {
					baos.write(b, 0, n);
					if (++coutn > UPLOAD_FILE_SIZE) {
						baos.flush();
						coutn = 0;
					}
				}
				baos.flush();
				if (this.callback != null) {
					// Set before interpret so an exception thrown inside the callback does not
					// also trigger serverFail in finally.
					informedCaller = true;
					this.callback.interpret(baos.toByteArray());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Throwable e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Covers non-200 statuses and exceptions alike: a failure after a 200 was read reports
			// 200, and one before any response reports -1.
			if (!informedCaller && this.callback != null) {
				this.callback.serverFail(httpStatus);
			}
		}
	}

}
