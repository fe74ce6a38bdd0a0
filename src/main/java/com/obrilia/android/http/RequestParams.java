package com.obrilia.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request: name/value pairs (the query string of a GET, the form of a POST)
 * and files to upload.
 */
public class RequestParams {

	/**
	 * A file to upload.
	 */
	static final class FileParam {
		final String path;
		final String contentType;

		FileParam(String path, String contentType) {
			this.path = path;
			this.contentType = contentType;
		}
	}

	public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final Map<String, FileParam> fileParams = new LinkedHashMap<String, FileParam>();

	public RequestParams() {
	}

	public RequestParams(Map<String, String> source) {
		if (source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Sets a name/value pair; the value is sent as its string form.
	 */
	public void put(String key, Object value) {
		if (key != null) {
			urlParams.put(key, value == null ? null : String.valueOf(value));
		}
	}

	/**
	 * Adds the file at filePath, sent under key with the given content type.
	 */
	public void put(String key, String filePath, String contentType) {
		if (key != null && filePath != null) {
			fileParams.put(key, new FileParam(filePath, contentType));
		}
	}

	/**
	 * The name/value pairs URL-encoded (UTF-8) as "a=1&b=2".
	 */
	public String getParamString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return getParamString();
	}

	private static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
