/*
 * Encrypts and decrypts byte arrays between two parties holding 32-byte Curve25519 key pairs.
 * encrypt derives a 32-byte secret from the sender's private key and the receiver's public key,
 * prefixes the data with its 4-byte big-endian length, zero-pads it to the AES block size and
 * encrypts it with AES-CBC without padding. decrypt derives the secret from the opposite key pair,
 * decrypts, reads the length prefix back and cuts off the padding. Hex helpers turn keys and
 * ciphertext into strings.
 */
package com.selvevik.javaserver.compjecc;

import com.crypto.util.curve.Curve25519KeyAgreement;
import com.crypto.util.curve.Curve25519KeyPairGenerator;
import com.crypto.util.HexCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ECC
 */
public class Ecc
{
	public static final int ECC_KEY_BYTES = 32;
	
	/**
	 * 生成密钥对
	 * @param pubKey
	 * @param priKey
	 */
	public static void keyGenerate(final byte[] pubKey, final byte[] priKey) throws RuntimeException
	{
		// Both buffers must already be allocated at exactly 32 bytes, because the generator fills
		// them in place; a null array throws NullPointerException on .length.
		if (pubKey.length != ECC_KEY_BYTES || priKey.length != ECC_KEY_BYTES)
		{
			throw new RuntimeException("Key length error");
		}
		
		Curve25519KeyPairGenerator.generateKeyPair(pubKey, priKey);
	}
	
	/**
	 * 加密
	 * @param data 要加密的数据
	 * @param srcPriKey 私钥
	 * @param destPubKey 目的地公钥
	 * @return 加密后的数据
	 */
	public static byte[] encrypt(final byte[] data, final byte[] srcPriKey, final byte[] destPubKey) throws Exception
	{
		return encrypt(data, srcPriKey, destPubKey, null);
	}
	
	public static byte[] encrypt(final byte[] data, final byte[] srcPriKey, final byte[] destPubKey, final String iv) throws Exception
	{
		// The 32-byte shared secret is used directly as the AES key, so AES runs with a 256-bit
		// key.
		byte[] secrect = new byte[ECC_KEY_BYTES];
		Curve25519KeyAgreement.computeSharedKey(secrect, srcPriKey, destPubKey);
		
		return symmetryEncrypt(data, secrect, iv);
	}
	
	public static byte[] decrypt(final byte[] data, final byte[] dstPriKey, final byte[] srcPubKey) throws Exception
	{
		return decrypt(data, dstPriKey, srcPubKey, null);
	}
	
	public static byte[] decrypt(final byte[] data, final byte[] dstPriKey, final byte[] srcPubKey, final String iv) throws Exception
	{
		byte[] secrect = new byte[ECC_KEY_BYTES];
		Curve25519KeyAgreement.computeSharedKey(secrect, dstPriKey, srcPubKey);
		
		return symmetryDecrypt(data, secrect, iv);
	}
	
	public static String toHexString(final byte[] bytes)
	{
		return HexCodec.encode(bytes);
	}
	
	public static byte[] fromHexString(final String hex)
	{
		return HexCodec.decode(hex);
	}
	
	private static byte[] symmetryEncrypt(byte[] data, byte[] theKey, final String iv) throws Exception
	{
		// The layout is [len:4 bytes big-endian][data]. The prefix lets decrypt drop the zero
		// padding added later, which is needed because NoPadding leaves no marker of its own.
		byte[] dataInput = new byte[data.length + 4];
		intToBytes(dataInput, data.length);
		System.arraycopy(data, 0, dataInput, 4, data.length);
		return aesEncrypt(dataInput, theKey, true, iv);
	}
	
	private static byte[] symmetryDecrypt(final byte[] data, final byte[] theKey, final String iv) throws Exception
	{
		byte[] dataDec = aesDecrypt(data, theKey, true, iv);
		int dataLen = bytesToInt(dataDec);
		// This guards against a corrupted or wrong-key decryption: the prefix must be non-negative
		// and must fit in the bytes after it, otherwise the copy would run out of bounds.
		if (dataLen < 0 || dataDec.length - 4 < dataLen)
		{
			throw new Exception("invalid data length");
		}
		byte[] out = new byte[dataLen];
        System.arraycopy(dataDec, 4, out, 0, out.length);
        
        return out;
	}
	
	//AES加密
	private static byte[] aesEncrypt(final byte[] data, final byte[] theKey, boolean iv, final String ivStr) throws Exception
	{
		SecretKeySpec aesKey = new SecretKeySpec(theKey, "AES");
		Cipher c;
		if (iv)
		{
			c = Cipher.getInstance("AES/CBC/NoPadding");
			// With no IV string given, or only whitespace, a fixed default string is used. A
			// caller's IV must therefore encode to exactly 16 bytes in the platform charset, or
			// init throws.
			final String theIv = (ivStr == null || ivStr.trim().isEmpty()) ? "0102030405060708" : ivStr;
			
	        c.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(theIv.getBytes()));
		}
		else
		{
			c = Cipher.getInstance("AES/ECB/NoPadding");
	        c.init(Cipher.ENCRYPT_MODE, aesKey);
		}
        
        int blockSize = c.getBlockSize();
        // NoPadding requires whole blocks, so short input is padded with zeros. For example, a
        // 36-byte message becomes 40 bytes with the prefix, and 40 % 16 = 8, so 8 zero bytes are
        // added to reach 48.
        if (data.length % blockSize == 0)
        {
        	return c.doFinal(data);
        }
        else
        {
        	byte[] dataInput = new byte[data.length + (blockSize - data.length % blockSize)];
        	System.arraycopy(data, 0, dataInput, 0, data.length);
        	return c.doFinal(dataInput);
        }
	}
	
	//AES解密
	private static byte[] aesDecrypt(final byte[] data, final byte[] theKey, boolean iv, final String ivStr) throws Exception
	{
		SecretKeySpec aesKey = new SecretKeySpec(theKey, "AES");
		Cipher c;
		if (iv)
		{
			c = Cipher.getInstance("AES/CBC/NoPadding");
			final String theIv = (ivStr == null || ivStr.trim().isEmpty()) ? "0102030405060708" : ivStr;
			
	        c.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(theIv.getBytes()));                
		}
		else
		{
			c = Cipher.getInstance("AES/ECB/NoPadding");
	        c.init(Cipher.DECRYPT_MODE, aesKey);
		}
		// Input that is not a multiple of 16 bytes makes doFinal throw, because this mode adds no
		// padding.
		return c.doFinal(data);
	}
	
	private static void intToBytes(byte[] outBuf, int value)
	{
		// Writes the value big-endian into the first four bytes of outBuf; for example, 36 becomes
		// 00 00 00 24.
		outBuf[3] = (byte) (value & 0xFF);
	    outBuf[2] = (byte) ((value >> 8) & 0xFF);
	    outBuf[1] = (byte) ((value >> 16) & 0xFF);
	    outBuf[0] = (byte) ((value >> 24) & 0xFF);
	}
	
	private static int bytesToInt(byte[] inBuf)
	{
		// This is the inverse of intToBytes. The & 0xFF masks stop sign extension, so a byte such
		// as 0x80 adds 128 rather than a negative value.
		return ((int) (inBuf[3]&0xFF)) | ((int) (inBuf[2]&0xFF)) << 8 | ((int) (inBuf[1]&0xFF)) << 16 | ((int) (inBuf[0]&0xFF)) << 24;
	}
}
