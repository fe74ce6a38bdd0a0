/*
 * Sends one POST on the calling thread. execute sets up the connection and headers, then writes
 * either a fixed-length URL-encoded form body or, when files are present, hands the connection to
 * writeMultipart. writeMultipart computes the whole multipart length before writing any byte, and
 * between file chunks it reports progress and checks for cancellation. The callback hears at most
 * one outcome: interpret with the body and headers on a 200, serverFail with the status otherwise,
 * and nothing after a cancel.
 */
package com.obrilia.android.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs the parameters as a form; with files, as multipart/form-data, telling the upload's
 * progress to a progress callback. A 200 answer goes to interpret; anything else to serverFail.
 */
public class HttpRequestPost extends HttpRequest {

	/**
	 * Each multipart line ends in these two ASCII bytes, so CRLF.length() is also its byte count
	 * in the precomputed body size.
	 */
	private static final String CRLF = "\r\n";

	public HttpRequestPost(String origUrl, String url, HttpProgressCallback callback,
			Map<String, String> extraHead, RequestParams params) {
		super(origUrl, url, callback, extraHead, params);
	}

	@Override
	public void execute() {
		// This return comes before the try, so the finally block does not run and serverFail is
		// not called as well.
		if (TextUtils.isEmpty(url)) {
			if (this.callback != null) {
				this.callback.interpret(null);
			}
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		// The finally block calls serverFail only while this is false; it is set before interpret
		// runs, so an exception from interpret does not also report a failure.
		boolean informedCaller = false;
		// Stays -1 when the request fails before any response code arrives.
		int httpStatus = -1;
		try {
			conn = ServiceMappingManager.getSingleton().openURLConnection(url, true).connection;
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			if (!TextUtils.isEmpty(userAgent)) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (mExtraHeader != null) {
				Iterator<Map.Entry<String, String>> it = mExtraHeader.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);

			if (params != null && !params.fileParams.isEmpty()) {
				if (!writeMultipart(conn)) {
					// cancelled: nothing more is told
					informedCaller = true;
					return;
				}
			} else {
				// Null params send an empty body, and the fixed length must equal the bytes
				// written.
				byte[] body = params == null ? new byte[0] : params.getParamString().getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setFixedLengthStreamingMode(body.length);
				os = conn.getOutputStream();
				os.write(body);
				os.flush();
			}

			httpStatus = conn.getResponseCode();
			// Only 200 counts as success; any other status, including other 2xx codes, ends in
			// serverFail.
			if (httpStatus == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				is = conn.getInputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = is.read(b)) >= 0) {
					baos.write(b, 0, n);
				}
				// With no callback the body is read and dropped.
				if (this.callback != null) {
					informedCaller = true;
					this.callback.interpret(baos.toByteArray(), conn.getHeaderFields());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
			if (!informedCaller && this.callback != null) {
				this.callback.serverFail(httpStatus);
			}
		}
	}

	/**
	 * Writes the fields and files; false when the callback was cancelled on the way.
	 */
	private boolean writeMultipart(HttpURLConnection conn) throws Exception {
		// The dashes are removed, leaving "----" plus 32 hex digits, 36 characters in all.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		List<byte[]> heads = new ArrayList<byte[]>();
		List<File> files = new ArrayList<File>();

		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			fields.append("--").append(boundary).append(CRLF)
					.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"').append(CRLF)
					.append(CRLF)
					.append(entry.getValue() == null ? "" : entry.getValue()).append(CRLF);
		}
		byte[] fieldBytes = fields.toString().getBytes("UTF-8");
		// Example: a 100-byte field part and one 5000-byte file with a 150-byte header give 100 +
		// 150 + 5000 + 2 for the CRLF, plus a 42-byte tail ("--" + 36 + "--" + CRLF), which is
		// 5294.
		long total = fieldBytes.length;
		for (Map.Entry<String, RequestParams.FileParam> entry : params.fileParams.entrySet()) {
			File file = new File(entry.getValue().path);
			String contentType = TextUtils.isEmpty(entry.getValue().contentType) ? "application/octet-stream"
					: entry.getValue().contentType;
			byte[] head = ("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: " + contentType + CRLF
					+ CRLF).getBytes("UTF-8");
			heads.add(head);
			files.add(file);
			// File lengths are read here, before sending, so the declared total depends on them.
			total += head.length + file.length() + CRLF.length();
		}
		byte[] tail = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
		total += tail.length;

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		// A callback that is not a progress callback still gets the cancellation checks, but no
		// progress.
		HttpProgressCallback progress = callback instanceof HttpProgressCallback ? (HttpProgressCallback) callback : null;
		OutputStream out = conn.getOutputStream();
		boolean cancelled = false;
		try {
			out.write(fieldBytes);
			long sent = fieldBytes.length;
			int lastPercent = -1;
			byte[] buffer = new byte[4096];
			for (int i = 0; i < files.size(); i++) {
				out.write(heads.get(i));
				sent += heads.get(i).length;
				InputStream in = new FileInputStream(files.get(i));
				try {
					int n;
					// Cancellation is checked before each 4096-byte chunk, so a file can be cut
					// off partway and no response is read.
					while ((n = in.read(buffer)) > 0) {
						if (callback != null && callback.isCanceled()) {
							cancelled = true;
							return false;
						}
						out.write(buffer, 0, n);
						sent += n;
						// Example: 2647 of 5294 sent gives 50; a progress report is made only when
						// this whole percent changes.
						int percent = (int) (sent * 100 / total);
						if (progress != null && percent != lastPercent) {
							progress.progressPublish(sent, total);
							lastPercent = percent;
						}
					}
				} finally {
					in.close();
				}
				out.write(CRLF.getBytes("UTF-8"));
				sent += CRLF.length();
			}
			out.write(tail);
			out.flush();
			if (progress != null) {
				// After the tail, the final report always equals the total, even when the last
				// chunk's percent was already reported.
				progress.progressPublish(total, total);
			}
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// After a cancel, the body is shorter than the declared length, so close can
				// throw; that error is swallowed so false is returned, while on the normal path it
				// is passed on to execute.
				if (!cancelled) {
					throw e;
				}
			}
		}
		return true;
	}
}
