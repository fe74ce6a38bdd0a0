/*
 * Decrypts one RSA block with a private key supplied as Base64 (no line wraps) of PKCS#8 bytes,
 * using PKCS#1 v1.5 padding.
 */
package com.braranor.cocovoice.utils.crypto;

import android.util.Base64;

import com.obrilia.android.util.AZusLog;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	private static final String TAG = "a";
	
	public static byte [] decrypt(byte[] data, String key) {
		
		byte [] decrypted = null;
		
		try {
			
			byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
			Cipher ciper = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			ciper.init(Cipher.DECRYPT_MODE, privateKey);
			decrypted = ciper.doFinal(data);
			
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		
		return decrypted;
	}
}
