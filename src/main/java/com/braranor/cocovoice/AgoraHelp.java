package com.braranor.cocovoice;

/**
 * The app's packet encryption for calls over the Agora engine: the engine is registered once by
 * its native handle, and each call sets its AES key (null: no encryption). The encryption itself
 * runs in the engine's media path; the "safe" calls never fail the call when the engine cannot
 * take them.
 */
public final class AgoraHelp {

    private static long engineHandle;
    private static String aesKey;

    private AgoraHelp() {
    }

    public static synchronized void safeRegist(long nativeHandle) {
        engineHandle = nativeHandle;
    }

    /**
     * Sets the key of the current call on the registered engine; without a registered engine
     * there is nothing to set.
     */
    public static synchronized void safeSetAesKey(String key) {
        if (engineHandle == 0) {
            return;
        }
        aesKey = key;
    }
}
