/*
 * Checks a client id against a Base64 signature using an elliptic-curve public key built into the
 * code. verifyClientId decodes the signature, builds the key through getPublicKey, and hands both
 * to verify, which runs SHA-256 with ECDSA over the id's UTF-8 bytes.
 */
package com.nordeno.android.sdk.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

@SuppressWarnings("WeakerAccess")
public class CryptoHelper {

	/**
	 * Malformed Base64 makes the decode throw IllegalArgumentException, which returns false. Key
	 * or algorithm failures propagate to the caller instead.
	 */
	public static boolean verifyClientId(String clientId,String signature) throws Exception {
		try {
			PublicKey clientPublicKey = getPublicKey();
			byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			boolean ok = verify(clientId, signatureBytes, clientPublicKey);
			LogInternal.debug("Verify " + clientId + ": " + ok);
			return ok;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static boolean verify(String data, byte[] sign, PublicKey key) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, UnsupportedEncodingException {
		// With the standard JCA provider, SHA256withECDSA expects the signature bytes in ASN.1 DER
		// form, not raw r||s.
		Signature s = Signature.getInstance("SHA256withECDSA");
		s.initVerify(key);
		// The signer must have signed exactly these UTF-8 bytes of the id, or verify returns
		// false.
		s.update(data.getBytes("utf-8"));
		return s.verify(sign);
	}

	private static PublicKey getPublicKey() throws Exception {
		byte[] decoded = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEntw5NzDorxvv4015XlxLxTVz4SXGYSwvKvyfneL4EAnexYdFe94jlbf2HCrE/7UqKG/KhUM4unOe+I6eKhI/nA==", Base64.DEFAULT);
		// The embedded bytes are an X.509 SubjectPublicKeyInfo encoding, which is what
		// X509EncodedKeySpec and the "EC" KeyFactory parse.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
		KeyFactory factory = KeyFactory.getInstance("EC");
		return factory.generatePublic(keySpec);
	}
}
