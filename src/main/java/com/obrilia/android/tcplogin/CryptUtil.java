/*
 * Static helpers for the TCP login protocol: IP formatting, GZIP compression, RSA public-key
 * encryption, DES key generation, AES-CBC with zero padding and SHA-1. The methods do not call
 * each other, except that rsaEncrypt relies on getRSAPublic. Failures in key parsing, key
 * generation and hashing are printed and turned into null, while cipher and compression errors are
 * thrown to the caller.
 */
package com.obrilia.android.tcplogin;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {

	private static final String DES = "DES/ECB/NoPadding";
	private static final String RSA = "RSA";

	/**
	 * The lowest byte becomes the first octet; for example, 0x0A0B0C0D gives 13.12.11.10. Bits
	 * above the low 32 are ignored.
	 */
	public static String IntIp2String(long ip) {
		StringBuilder os = new StringBuilder();

		os.append(String.valueOf((ip) & 0xff)).append('.');
		os.append(String.valueOf((ip >> 8) & 0xff)).append('.');
		os.append(String.valueOf((ip >> 16) & 0xff)).append('.');
		os.append(String.valueOf((ip >> 24) & 0xff));
		String ipstr = new String(os);

		return ipstr;
	}

	public static byte[] CompressData(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// finish and close write the GZIP trailer before the bytes are read out; without them the
		// result would be truncated.
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		gzip.finish();
		gzip.close();
		byte[] ret = bos.toByteArray();
		bos.close();
		return ret;
	}

	public static byte[] DeCompressData(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gzip = new GZIPInputStream(bis);
		ByteArrayOutputStream unzipbos = new ByteArrayOutputStream();
		byte[] bs = new byte[1024];

		int lenn = 0;
		// Reads 1024-byte chunks until read signals end of stream with -1.
		while ((lenn = gzip.read(bs)) > 0) {
			unzipbos.write(bs, 0, lenn);
		}
		gzip.close();
		byte[] ret = unzipbos.toByteArray();
		unzipbos.close();
		return ret;
	}

	static PublicKey getRSAPublic(String szBase64Key) {
		try {

			// For PEM input, the text is split on newline, the first and last lines (the BEGIN and
			// END markers) are dropped and the rest are joined. Fewer than three lines gives null,
			// and a trailing newline adds no element because split drops trailing empty strings.
			if (szBase64Key.indexOf("-----BEGIN PUBLIC KEY") != -1) {
				String[] part = szBase64Key.split("\n");
				if (part.length < 3) {
					return null;
				}
				StringBuffer os = new StringBuffer();
				for (int i = 1; i < part.length - 1; i++) {
					os.append(part[i]);
				}
				szBase64Key = os.toString();
			}

			// Any decode or key spec error is caught and printed, and the method returns null.
			byte[] pubkeybyte = Base64.decode(szBase64Key, Base64.DEFAULT);
			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(
					pubkeybyte);
			// RSA

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(bobPubKeySpec);
			return publicKey;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] rsaEncrypt(byte[] data, String szPubkey)
			throws Exception {
		PublicKey key = getRSAPublic(szPubkey);
		// Turns the null from getRSAPublic into an exception instead of encrypting with no key.
		if (key == null) {
			throw new IllegalArgumentException("malformed RSA public key");
		}
		// PKCS#1 padding limits data to the key size in bytes minus 11; longer input makes doFinal
		// throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] rsaEncrypt(byte[] data, byte[] key) throws Exception {
		// The key bytes are read as UTF-8 text holding either Base64 or PEM.
		return rsaEncrypt(data, new String(key, "utf-8"));
	}

	public static byte[] generateDESKey() {
		SecureRandom secureRandom = new SecureRandom();
		KeyGenerator kg;
		try {
			kg = KeyGenerator.getInstance("DES");
			kg.init(secureRandom);
			SecretKey secretKey = kg.generateKey();
			// The encoded DES key is 8 bytes; null is returned only when the DES algorithm is
			// unavailable.
			byte[] key = secretKey.getEncoded();
			return key;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static final byte[] iv = new byte[16];
	public static final String AESCIPHER_CBCALGORITHM = "AES/CBC/NoPadding";
	public static final String AESCIPHER_ECBALGORITHM = "AES/ECB/NoPadding";

	public static byte[] aesEncrypt(byte[] data, byte[] key, boolean isCbc)
			throws Exception {
		// Only CBC mode is accepted; false throws before any key is built.
		if (!isCbc) {
			throw new Exception("only support CBC now");
		}

		// The key must be 16, 24 or 32 bytes long, or init throws.
		Key secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance(AESCIPHER_CBCALGORITHM);
		// The IV comes from the bytes of a fixed 16-character string, so aesDecrypt must use the
		// same one to recover the data.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey,
				new IvParameterSpec("0102030405060708".getBytes()));
		int blocksize = cipher.getBlockSize();
		// Zero padding: for example, 20 bytes with a 16-byte block get toFill 12 and a 32-byte
		// buffer. Empty input is already aligned and encrypts to an empty array.
		if ((data.length % blocksize) == 0) {// 长度与blocksize正好对齐
			return cipher.doFinal(data);
		} else {
			int toFill = blocksize - (data.length % blocksize);
			byte[] temp = new byte[data.length + toFill];
			System.arraycopy(data, 0, temp, 0, data.length);
			return cipher.doFinal(temp);
		}

	}

	public static byte[] aesDecrypt(byte[] data, byte[] key, boolean isCbc)
			throws Exception {
		if (!isCbc) {
			throw new Exception("only support CBC now");
		}

		Key k = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance(AESCIPHER_CBCALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, k,
				new IvParameterSpec("0102030405060708".getBytes()));
		// NoPadding requires a length that is a multiple of the block size, and any zero bytes
		// added by aesEncrypt stay at the end of the result.
		byte[] out = cipher.doFinal(data);
		return out;
	}

	public static byte[] encryptToSHA(byte[] info) {

		byte[] digesta = null;
		try {
			// Returns the 20-byte SHA-1 digest, or null if SHA-1 is unavailable.
			MessageDigest alga = MessageDigest.getInstance("SHA-1");
			alga.update(info);
			digesta = alga.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digesta;
	}

	public static void main(String[] args) throws Exception {
	}
}
