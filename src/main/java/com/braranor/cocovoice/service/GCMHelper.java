package com.braranor.cocovoice.service;

import com.braranor.baba.BabaApplication;

/**
 * Remembers, per user, the push token last reported to the server over RPC, so an unchanged token
 * is not sent again.
 */
public class GCMHelper {

    private static final String KEY_RPC_REPORTED = "rpc_gcm_token_reported_";

    public static String getRpcGcmTokenReported(long uid) {
        return BabaApplication.getPreferences().getString(KEY_RPC_REPORTED + uid, "");
    }

    public static void saveRpcGcmTokenReported(long uid, String token) {
        BabaApplication.getPreferences().putString(KEY_RPC_REPORTED + uid, token);
    }

    /**
     * Forgets the reported token, so the next report is sent in any case (after a new login).
     */
    public static void clearRpcGcmToken(long uid) {
        BabaApplication.getPreferences().removeKey(KEY_RPC_REPORTED + uid);
    }
}
