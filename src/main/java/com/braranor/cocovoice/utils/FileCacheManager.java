package com.braranor.cocovoice.utils;

import com.obrilia.android.storage.FileCachePolicyDelegate;

/**
 * The app's LRU file caches of downloaded pictures, under the names the callers use;
 * CocoLruFileCacheManager creates them.
 */
public final class FileCacheManager {

    private FileCacheManager() {
    }

    /** The picture cache (the moments store, which holds downloaded pictures). */
    public static FileCachePolicyDelegate getInstance() {
        return getMomentsCache();
    }

    public static FileCachePolicyDelegate getMomentsCache() {
        return CocoLruFileCacheManager.getMomentsInstance();
    }

    public static FileCachePolicyDelegate getGifCache() {
        return CocoLruFileCacheManager.getGifInstance();
    }
}
