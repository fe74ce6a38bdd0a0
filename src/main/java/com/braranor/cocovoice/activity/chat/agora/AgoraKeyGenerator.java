package com.braranor.cocovoice.activity.chat.agora;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the channel key that the Agora engine joins with: the HMAC-SHA1 signature of the vendor
 * key, timestamp, nonce and channel name (signed with the sign key), followed by the vendor key,
 * the timestamp (10 decimal digits) and the nonce (8 hex digits).
 */
public class AgoraKeyGenerator {

    public static String generateKey(String vendorKey, String signKey, String channelName, int unixTs, int randomInt) throws Exception {
        String ts = String.format("%010d", unixTs);
        String nonce = String.format("%08x", randomInt);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(signKey.getBytes("UTF-8"), "HmacSHA1"));
        byte[] sign = mac.doFinal((vendorKey + ts + nonce + channelName).getBytes("UTF-8"));
        StringBuilder key = new StringBuilder();
        for (byte b : sign) {
            key.append(String.format("%02x", b & 0xff));
        }
        return key.append(vendorKey).append(ts).append(nonce).toString();
    }
}
