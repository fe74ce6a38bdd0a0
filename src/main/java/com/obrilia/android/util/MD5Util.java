package com.obrilia.android.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, and the check of an HTTP Content-MD5 value.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits; null for null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		MessageDigest digest = newDigest();
		return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	/**
	 * True when md5 (the Content-MD5 header: Base64 of the digest, RFC 1864; hex is accepted too)
	 * matches the content. The content is a downloaded file's path when that file exists (the
	 * resource download hands over the path), else the text itself.
	 */
	public static boolean checkHttpContentMd5(String content, String md5) {
		if (content == null || md5 == null) {
			return false;
		}
		byte[] digest;
		File file = new File(content);
		if (file.isFile()) {
			try {
				digest = digestFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			digest = newDigest().digest(content.getBytes(Charset.forName("UTF-8")));
		}
		String expected = md5.trim();
		return expected.equals(Base64.encodeToString(digest, Base64.NO_WRAP))
				|| expected.equalsIgnoreCase(toHex(digest));
	}

	private static byte[] digestFile(File file) throws IOException {
		MessageDigest digest = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return digest.digest();
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
