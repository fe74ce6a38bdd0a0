/*
 * Stand-in for the app's server side of the encryption (a server that can't be had): the private
 * half of the RSA key pair generated for this project, whose public half the app carries as
 * src/main/assets/soma_public_key.pem, and the ciphers both sides share.
 */
package standin.server;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.obrilia.android.tcplogin.CryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/**
 * RSA with the stand-in's private key, and the AES of the app's encrypted http calls and socket
 * login (CryptUtil's CBC with zero fill; keys are the UTF-8 bytes of the key strings).
 */
public final class StandinCrypto {

    private static final String PRIVATE_KEY_PEM =
            "-----BEGIN PRIVATE KEY-----\n" +
            "MIIEugIBADANBgkqhkiG9w0BAQEFAASCBKQwggSgAgEAAoIBAQDmMpFd0M0JC3kw\n" +
            "NHHo9v3g+b1JWAqhT/PxoQLK48X0Ngw2fd8jtdIDKHl3GfbtPZ4ARHmmDq3bpBm2\n" +
            "ZpKRB79RaESjVHccxQVgksxCrA8dPW7uFrrLdaxq75cr29Xo5D2zSjVKqJXkvhgf\n" +
            "SJPNaq+RbyVo50Js/HTy4K/8XvGJeQ3Vitiip1Q8DE82TRvTsVdUmkPX24nh6TeH\n" +
            "6WkZy8Obhl4+WuaAK0k35Ovkl6LdrP7NnuCvtNYqG0+9qvA4OuzZQAoF1IJ11yGq\n" +
            "HRliTM2RqXm+hpDm+zJDyotpLOclwZDPHwphtIESkG7HXHMRqBz2tqGtV2tMRSzb\n" +
            "v724b6rzAgMBAAECgf8hxdEGcpRXAyM1fl4o5lANyFnmcFce6isUyDfGUEo6oKRI\n" +
            "LS9qBkp2s64teE7nnbG2SUaApXmCEsYNT4a43o/CLRkSCpYj1x5jyQenOPF3Mxs4\n" +
            "8Trf+S7/zK53uUkKy4C6XD9mQ78FX1bQTzd+L3uhtQ6xa/EeOXNJXBcMUZZafhlY\n" +
            "9B2WKIswGg6A3jWyk4XrINaw+CbAx0+McXPJUSEB7NrNMfh3f1LjgINoc8wk9Hly\n" +
            "md2HcZRnA9r3h/QBNDq8EtDH7qpPxsurxqOWMDZklA/H0l4CiPhYErZndpsYAuoV\n" +
            "059gy2vdnzCKo21Q5zCgRuGjz8o3H6rpUQGBkF0CgYEA+6tbkYsea1snCJoiEyrU\n" +
            "6aVAtXvh37Mfp3z/CFvTh8G8PjLVpu1dy5Gdzn0Ku9Nu6c+uE+PVzaDG2A+g3ygl\n" +
            "7u7sJg9rFqpxKLAZjjTP+hrDsK5204p6Tw++fZgJ6VQickSnYUcYpMtMp2pFSUjl\n" +
            "yH7MmjHNPtaHrTaZug/h3LcCgYEA6iifl5uU2hbVLNWdc91weYxwQs8mo9sRTA7/\n" +
            "nyCR+ElIW6SKNaYQ33QlGgIldoTQN4j0FEd1pY0YLG0POOm5Lz93of9Y8qbojK3y\n" +
            "/y8QvQ9G7Bqt5848D+4wjhJ+icIwNCJiZcD2PGnaJ62mHKnXif7bJLeRRIhfEsBS\n" +
            "FIEv36UCgYBpAAp5Q9DSO7qiZSRYWONyA+dmkKQhn+tSBt2k0CMGHfd6/9ySA7DB\n" +
            "cSSk9RiYWtOIq4RWehVG8JBlrseQs4B4GqjeDErCryP9NNPEuBYZpDcHLRMYmUsE\n" +
            "V25Dmj5wYhDpGem3tWD7yHJX2wfDVq3AI98bajHWyMzcoM4sidnTKwKBgBZ2hTDX\n" +
            "FQWC8TpW1774vER8y3wtQSiw6Ezil3Ude8NUzGM2OqgA4Vd+XdzL3eorvYnGUpvr\n" +
            "awbRrUL9x1sPWNuGfCSHSXIlvuNYAJqoWjO41nXp7UryhuKEWBYZAhiXD2bA8a2P\n" +
            "QE/1W5840lmnlWzAjSdNkNsBNhWna3haGEydAoGADWjm7ICzGHk8m5cralGpdxb8\n" +
            "G0w/VOdarY1cmpm6uT2JWaOvby5ulFCce7Jbca9oC8FzFrZJi2uaekgyEceHVpeC\n" +
            "BUU0/BpnBSfbLdzr2scJTyCtcIoYV+Fn6YgXKdsHsVI3jRNq77zDs2ZThApgBCUV\n" +
            "86Z0IJbOU0QF8IVi/0U=\n" +
            "-----END PRIVATE KEY-----\n";

    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    public StandinCrypto() {
        try {
            String b64 = PRIVATE_KEY_PEM.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
            publicKey = kf.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
        } catch (Exception e) {
            throw new IllegalStateException("bad stand-in key", e);
        }
    }

    /** The public key as PEM, as the app stores it. */
    public String publicKeyPem() {
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(publicKey.getEncoded());
        return "-----BEGIN PUBLIC KEY-----\n" + b64 + "\n-----END PUBLIC KEY-----\n";
    }

    /** Base64 of the MD5 of the public key's DER bytes: the "pukmd5" the app sends. */
    public String publicKeyMd5() {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(publicKey.getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /** The fixed key of the request envelope. */
    public static String requestKey() {
        return AesRsaKeyHelper.getMhReqKey();
    }

    /** AES-decrypts Base64 data; with gzipped, the plain data is unzipped (the zero fill after it is ignored). */
    public static byte[] aesDecryptBase64(String data, String key, boolean gzipped) throws Exception {
        byte[] plain = CryptUtil.aesDecrypt(Base64.getMimeDecoder().decode(data), key.getBytes("UTF-8"), true);
        if (gzipped) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(plain));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        int len = plain.length;
        while (len > 0 && plain[len - 1] == 0) {
            len--;
        }
        byte[] ret = new byte[len];
        System.arraycopy(plain, 0, ret, 0, len);
        return ret;
    }

    public static String aesEncryptToBase64(String data, String key) throws Exception {
        return Base64.getEncoder().encodeToString(CryptUtil.aesEncrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8"), true));
    }
}
