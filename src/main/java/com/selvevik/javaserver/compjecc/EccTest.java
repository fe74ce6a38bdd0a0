/*
 * Generates two key pairs and encrypts a 36-byte ASCII string from party 1 to party 2. It decrypts
 * the result with the opposite keys and prints whether the text comes back unchanged.
 */
package com.selvevik.javaserver.compjecc;

public class EccTest {
	public static void main(String[] args) throws Exception {
    	final byte[] pk1 = new byte[Ecc.ECC_KEY_BYTES], sk1 = new byte[Ecc.ECC_KEY_BYTES];
    	Ecc.keyGenerate(pk1, sk1);
    	System.out.println("pk1: " + Ecc.toHexString(pk1));
    	System.out.println("sk1: " + Ecc.toHexString(sk1));
    	
    	final byte[] pk2 = new byte[Ecc.ECC_KEY_BYTES], sk2 = new byte[Ecc.ECC_KEY_BYTES];
    	Ecc.keyGenerate(pk2, sk2);
    	System.out.println("pk2: " + Ecc.toHexString(pk2));
    	System.out.println("sk2: " + Ecc.toHexString(sk2));
    	
    	final String message = "0123456789abcdefghijklmnopqrstuvwxyz";
    	System.out.println("data: " + message);
    	
    	// Encrypting with sk1 and pk2 and then decrypting with sk2 and pk1 must yield the same
    	// shared secret, or the length check or the comparison fails.
    	final byte[] enc = Ecc.encrypt(message.getBytes(), sk1, pk2);
    	System.out.println("encrypted: " + Ecc.toHexString(enc));
    	
    	// The ciphertext printed above should be 48 bytes: the 4-byte length prefix plus 36 bytes
    	// of data, padded to a multiple of 16.
    	final byte[] dec = Ecc.decrypt(enc, sk2, pk1);
    	System.out.println("decrypted: " + new String(dec));
    	
    	if (new String(dec).equals(message))
    	{
    		System.out.println("test passed");
    	}
    	else
    	{
    		System.out.println("test failed");
    	}
	}
}
