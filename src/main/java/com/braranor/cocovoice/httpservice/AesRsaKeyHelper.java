package com.braranor.cocovoice.httpservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.tcplogin.CryptUtil;
import com.obrilia.android.util.AZusLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys and ciphers of the encrypted http calls (signup and rpc2/req.json).
 *
 * A request is posted as one form field, "data": a JSON envelope encrypted with the fixed request
 * key (getMhReqKey). The envelope carries this helper's AES key encrypted with the server's RSA
 * public key (getAesRsaKey, as "token"), a digest of that public key (getRsaPubKeyBase64, as
 * "pukmd5") and the request data encrypted with the AES key. The server answers with data encrypted
 * with the same AES key. When the server has another public key it answers 597 with its key and our
 * AES key ("synaeskey"); the caller then stores the key (saveRsaPubKeyData), drops its AES key
 * (clearAesRsaKey) and sends again.
 *
 * The AES of these calls is CryptUtil's: CBC with its fixed IV, the data zero-filled to the block
 * size; the key is the UTF-8 bytes of a key string. The encrypt calls take whether to use CBC and
 * whether to gzip the data first; the results are Base64.
 */
public class AesRsaKeyHelper {

    private static final String TAG = "AesRsaKeyHelper";

    /** Key of the request envelope; the server holds the same one. */
    private static final String MH_REQ_KEY = "JfgJ3DB4riccGB4uuVCeyaQOo5kf8psf";

    private static final String PUBKEY_ASSET = "soma_public_key.pem";
    private static final String PREF_NAME = "aes_rsa_key";
    private static final String PREF_PUBKEY = "rsa_pubkey";

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private String aesKey;
    private String aesRsaKey;

    /**
     * This helper's AES-256 key: 32 random characters, made on first use.
     */
    public synchronized String getAesKey() {
        if (aesKey == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < 32; i++) {
                sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            aesKey = sb.toString();
        }
        return aesKey;
    }

    /**
     * The AES key encrypted with the server's RSA public key (PKCS#1), Base64.
     */
    public synchronized String getAesRsaKey() throws Exception {
        if (aesRsaKey == null) {
            byte[] enc = CryptUtil.rsaEncrypt(getAesKey().getBytes("UTF-8"), getRsaPubKeyPem());
            aesRsaKey = Base64.encodeToString(enc, Base64.NO_WRAP);
        }
        return aesRsaKey;
    }

    /**
     * Drops the AES key and its RSA form; the next request makes new ones.
     */
    public synchronized void clearAesRsaKey() {
        aesKey = null;
        aesRsaKey = null;
    }

    /**
     * Keeps the public key the server sent (PEM) in place of the one in the assets.
     */
    public void saveRsaPubKeyData(String pubkey) {
        getPrefs().edit().putString(PREF_PUBKEY, pubkey).commit();
    }

    /**
     * Base64 of the MD5 of the public key in use (of its DER bytes), so the server knows which key
     * the token was encrypted with.
     */
    public static String getRsaPubKeyBase64() {
        try {
            String pem = getRsaPubKeyPem();
            StringBuilder b64 = new StringBuilder();
            for (String line : pem.split("\n")) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("-----")) {
                    b64.append(line);
                }
            }
            byte[] der = Base64.decode(b64.toString(), Base64.DEFAULT);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(der);
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (Exception e) {
            AZusLog.e(TAG, e.toString());
            return "";
        }
    }

    public static String getMhReqKey() {
        return MH_REQ_KEY;
    }

    public static String aesEncryptToBase64(String data, String key, boolean isCbc, boolean compress) throws Exception {
        return aesEncryptBytesToBase64(data.getBytes("UTF-8"), key, isCbc, compress);
    }

    public static String aesEncryptBytesToBase64(byte[] data, String key, boolean isCbc, boolean compress) throws Exception {
        return Base64.encodeToString(aesEncrypt(data, key, isCbc, compress), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 data to a UTF-8 string, without the zero fill. Data that does not decrypt
     * (missing, not Base64, another key) gives an empty string.
     */
    public static String aesDecryptBase64(String data, String key, boolean isCbc) {
        try {
            byte[] plain = CryptUtil.aesDecrypt(Base64.decode(data, Base64.DEFAULT), key.getBytes("UTF-8"), isCbc);
            return new String(plain, 0, unfilledLength(plain), "UTF-8");
        } catch (Exception e) {
            AZusLog.e(TAG, "cannot decrypt: " + e);
            return "";
        }
    }

    /**
     * Like aesEncryptToBase64, but the result is lower-case hex.
     */
    public static String aesEncryptString(String data, String key, boolean isCbc, boolean compress) throws Exception {
        byte[] enc = aesEncrypt(data.getBytes("UTF-8"), key, isCbc, compress);
        StringBuilder sb = new StringBuilder(enc.length * 2);
        for (byte b : enc) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Decrypts hex data (as aesEncryptString makes it) to a UTF-8 string, without the zero fill.
     */
    public static String aesDecryptString(String data, String key, boolean isCbc) throws Exception {
        byte[] enc = new byte[data.length() / 2];
        for (int i = 0; i < enc.length; i++) {
            enc[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] plain = CryptUtil.aesDecrypt(enc, key.getBytes("UTF-8"), isCbc);
        return new String(plain, 0, unfilledLength(plain), "UTF-8");
    }

    /**
     * AES with the given IV over data whose length is a multiple of the block size (CBC, or ECB
     * without the IV when isCbc is false).
     */
    public static byte[] aesEncryptNoPadding(byte[] iv, byte[] data, byte[] key, boolean isCbc) throws Exception {
        return noPadding(Cipher.ENCRYPT_MODE, iv, data, key, isCbc);
    }

    public static byte[] aesDecryptNoPadding(byte[] iv, byte[] data, byte[] key, boolean isCbc) throws Exception {
        return noPadding(Cipher.DECRYPT_MODE, iv, data, key, isCbc);
    }

    private static byte[] noPadding(int mode, byte[] iv, byte[] data, byte[] key, boolean isCbc) throws Exception {
        SecretKeySpec k = new SecretKeySpec(key, "AES");
        Cipher cipher;
        if (isCbc) {
            cipher = Cipher.getInstance(CryptUtil.AESCIPHER_CBCALGORITHM);
            cipher.init(mode, k, new IvParameterSpec(iv));
        } else {
            cipher = Cipher.getInstance(CryptUtil.AESCIPHER_ECBALGORITHM);
            cipher.init(mode, k);
        }
        return cipher.doFinal(data);
    }

    private static byte[] aesEncrypt(byte[] data, String key, boolean isCbc, boolean compress) throws Exception {
        if (compress) {
            data = CryptUtil.CompressData(data);
        }
        return CryptUtil.aesEncrypt(data, key.getBytes("UTF-8"), isCbc);
    }

    private static int unfilledLength(byte[] plain) {
        int len = plain.length;
        while (len > 0 && plain[len - 1] == 0) {
            len--;
        }
        return len;
    }

    private static SharedPreferences getPrefs() {
        return ApplicationHelper.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The public key the server last sent, else the one in the assets.
     */
    private static String getRsaPubKeyPem() throws Exception {
        String saved = getPrefs().getString(PREF_PUBKEY, null);
        if (saved != null && saved.length() > 0) {
            return saved;
        }
        InputStream in = ApplicationHelper.getContext().getAssets().open(PUBKEY_ASSET);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
