/*
 * Encrypts a file with AES in CBC mode and decrypts it back, working through the data in
 * 16384-byte chunks. The encryptor zero-fills a final partial block and returns the plaintext
 * length. The caller must keep that length and pass it to the decryptor so it can drop the fill
 * bytes. Both methods build the cipher the same way from the given key and a fixed IV, so the key
 * must be 16, 24 or 32 bytes or cipher.init throws.
 */
package com.obrilia.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESFileUtil
{
    // chunksize must be the multiple times of 16  
    public static long AesCbcCryptFile(String inFile, byte[] key,
            String outFile) throws Exception
    {
        // Returns the original file length, or -1 if the cipher yields null for a chunk; with
        // NoPadding the output is a whole number of 16-byte blocks. Example: a 20005-byte file
        // whose first read fills the buffer gives a 16384-byte update, then 3621 bytes padded to
        // 3632, so 20016 bytes are written and 20005 is returned.
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                sKeySpec,
                new IvParameterSpec("0102030405060708".getBytes()));
        
        FileInputStream fis = new FileInputStream(inFile);
        BufferedInputStream bfi = new BufferedInputStream(fis);
        
        FileOutputStream fos = new FileOutputStream(outFile);
        BufferedOutputStream bfo = new BufferedOutputStream(fos);
        
        try
        {
        int blocksize = cipher.getBlockSize();
        byte[] keyData;
        File oldfile = new File(inFile);
        // The length is read up front because the encrypted output is longer than the input and
        // the decryptor needs the exact original size.
        final long len = oldfile.length();
        
        byte[] buf = new byte[16384];
        int size;
        int i = 0;
        while (true)
        {
            size = bfi.read(buf);
            if (size == -1)
            {
                break;
            }
            // A chunk that is a multiple of the block size can go through update; any remainder
            // means the input has run out, so that chunk is padded and finished.
            int rem = size % blocksize;
            if (rem == 0)
            {
                keyData = cipher.update(buf, 0, size);
                if (keyData == null)
                {
                    return -1;
                }
                bfo.write(keyData, 0, keyData.length);
            }
            else
            {
                // zero-pad the last chunk up to the block size
                byte[] pkcs5 = new byte[blocksize - rem + size];
                System.arraycopy(buf, 0, pkcs5, 0, size);
                // doFinal closes the cipher, so this branch must handle the last data in the file.
                keyData = cipher.doFinal(pkcs5);
                if (keyData == null)
                {
                    return -1;
                }
                bfo.write(keyData, 0, keyData.length);
            }
            i++;
            // Flushing every fifth chunk bounds how much output sits in the buffer between writes.
            if (i % 5 == 0)
            {
                bfo.flush();
            }
        }
        bfo.flush();
        
        // Both streams are closed in the finally block below, even when the method returns -1 or
        // throws.
        return len;
        }
        finally
        {
            bfi.close();
            bfo.close();
        }
    }
    
    // chunksize must be the multiple times of 16  
    public static int AesCbcDeCryptFile(String inFile, long len, byte[] key,String outFile)
            throws Exception
    {
        // Returns 0 on success or -1 if update yields null. The Cipher API returns null when the
        // input is too short to complete a block. len must be the value the encryptor returned for
        // this file.
        SecretKeySpec sKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,
                sKeySpec,
                new IvParameterSpec("0102030405060708".getBytes()));
        FileInputStream fis = new FileInputStream(inFile);
        BufferedInputStream bfi = new BufferedInputStream(fis);
        
        FileOutputStream fos = new FileOutputStream(outFile);
        BufferedOutputStream bfo = new BufferedOutputStream(fos);
        
        try
        {
        cipher.getBlockSize();
        byte[] keyData;
        byte[] buf = new byte[16384];
        int size;
        
        long readsize = 0;
        int rem = 0;
        int i = 0;
        // readsize counts encrypted bytes read so far; the chunk that reaches or passes len is the
        // one holding the fill bytes.
        while ((size = bfi.read(buf)) != -1)
        {
            readsize += size;
            
            if (readsize < len)
            {
                keyData = cipher.update(buf, 0, size);
                if (keyData == null)
                {
                    return -1;
                }
                bfo.write(keyData, 0, keyData.length);
            }
            else
            {
                // drop the padding beyond the original length
                rem = (int) (readsize - len);
                size -= rem;
                // The whole chunk is decrypted, since CBC needs complete blocks; only the output
                // is trimmed.
                keyData = cipher.update(buf, 0, size + rem);
                if (keyData == null)
                {
                    return -1;
                }
                bfo.write(keyData, 0, size);
                
            }
            i++;
            if (i % 5 == 0)
            {
                bfo.flush();
            }
        }
        // With NoPadding and block-aligned input this usually yields no bytes, but anything it
        // returns is still written out.
        keyData = cipher.doFinal();
        if (keyData != null)
        {
            bfo.write(keyData, 0, keyData.length);
        }
        
        bfo.flush();
        return 0;
        }
        finally
        {
            bfi.close();
            bfo.close();
        }
    }
    
    /**
     * Round-trip demo: encrypts a sample file, then decrypts it using the returned length so the
     * output matches the input size.
     */
    public static void main(String args[]) throws Exception
    {
        String filelocation = "/tmp/1.jpg";
        String encfilelocation = "/tmp/1.jpg.c";
        String decfilelocation = "/tmp/1.jpg.d";
        String key = "12345678901234567890123456789012";
        long len = AesCbcCryptFile(filelocation, key.getBytes(),encfilelocation);
        AesCbcDeCryptFile(encfilelocation, len, key.getBytes(),decfilelocation);
    }
}
