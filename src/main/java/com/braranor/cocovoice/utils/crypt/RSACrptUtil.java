/*
 * Generates RSA key pairs, formats public keys as PEM text and decrypts data with a Base64 PKCS#8
 * private key. The private key string that genKeyPair returns is in the exact format rsaDecrypt
 * expects, so a caller can keep it and later decrypt data encrypted with the matching PEM public
 * key. Errors are caught and turn into a null result instead of an exception.
 */
package com.braranor.cocovoice.utils.crypt;

import android.util.Base64;

import com.obrilia.android.util.AZusLog;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACrptUtil {
	
	private static final String logTag = RSACrptUtil.class.getSimpleName();
	
	/**
	 * Returns {PEM public key, Base64 PKCS#8 private key} for a new 2048-bit RSA pair, or null if
	 * generation fails.
	 */
	public static String[] genKeyPair() {
		String[] rsaStrArray = null;
		try {
			KeyPairGenerator keypairGenerator = KeyPairGenerator.getInstance("RSA");
			keypairGenerator.initialize(2048, new SecureRandom());
			KeyPair keypair =  keypairGenerator.generateKeyPair();
	        RSAPrivateKey rsakey = (RSAPrivateKey) keypair.getPrivate();
	        RSAPublicKey rsaPubKey = (RSAPublicKey)keypair.getPublic();
	        byte[] pubB = rsaPubKey.getEncoded();
	        rsaStrArray = new String[2];
	        // getEncoded on an RSA public key yields X.509 SubjectPublicKeyInfo bytes, which is
	        // what a "BEGIN PUBLIC KEY" PEM block holds.
	        rsaStrArray[0] = toPemPublicKey(Base64.encodeToString(pubB, Base64.NO_WRAP));
	        rsaStrArray[1] = Base64.encodeToString(rsakey.getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			AZusLog.e(logTag, e);
		}
		return rsaStrArray;
	}

	/**
	 * Returns null if the key cannot be encoded; the failure is printed to the stack trace rather
	 * than logged through AZusLog.
	 */
	public static String getPubkeyPemStr(KeyPair keyPair) {
		String result = null;
		try {
			result = toPemPublicKey(Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	private static String toPemPublicKey(String base64Content) {
		if(base64Content == null) {
			return null;
		}
		StringBuilder pem = new StringBuilder();
		pem.append("-----BEGIN PUBLIC KEY-----\n");
		
		String contentRemain = base64Content;
		// Splits the single-line Base64 into 64-character rows. A 2048-bit key encodes to 392
		// characters, which gives six full rows and a last row of 8. Because the test is strictly
		// greater than 64, content of exactly 64 characters becomes the last row, and an empty
		// string still leaves an empty line between the markers.
		while(contentRemain.length() > 64 ){
			String row = contentRemain.substring(0, 64);
			contentRemain = contentRemain.substring(64);
			pem.append(row).append("\n");
		}
		
		pem.append(contentRemain).append("\n");
		
		pem.append("-----END PUBLIC KEY-----");
		
		return new String(pem);
	}
	
	public static byte[] rsaDecrypt(byte[] input, String privateKey) {
		byte[] result = null;
		try {
			byte[] privateKeyBytes = Base64.decode(privateKey, Base64.NO_WRAP);
			
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPrivateKey key = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
			
			// The padding must match the encrypting side. With a 2048-bit key the input must be a
			// single 256-byte block; otherwise doFinal throws and null is returned.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			result = cipher.doFinal(input); 
		} catch (Exception e) {
			AZusLog.e(logTag, e);
		}
		return result;
	}
	
}
