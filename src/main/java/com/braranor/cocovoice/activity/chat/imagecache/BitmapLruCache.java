/*
 * Keeps decoded bitmaps in an LRU cache sized in bytes. Each removed bitmap moves into a second
 * LRU of at most 10 soft references, which getBitmap checks on a miss.
 */
package com.braranor.cocovoice.activity.chat.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    private LruCache<String, SoftReference<Bitmap>> softCache = new LruCache<String, SoftReference<Bitmap>>(10);

    public BitmapLruCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Sizes are in bytes, so cacheSize is a byte budget; for example, 100 rows of 400 bytes
        // count as 40,000.
        if (bitmap == null) {
            return 0;
        }
        int nCacheSize = bitmap.getRowBytes() * bitmap.getHeight();
        return nCacheSize;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        // This runs on eviction, on explicit removal and on replacement alike, so every bitmap
        // that leaves the strong cache is kept softly.
        softCache.put(key, new SoftReference<Bitmap>(oldValue));
    }

    public Bitmap getBitmap(String key) {
        Bitmap value = get(key);// if in cache return
        if (value != null) {
            return value;
        }

        // otherwise fall back to the soft cache, dropping cleared references
        SoftReference<Bitmap> softValue = softCache.get(key);
        if (softValue != null) {
            value = softValue.get();
            if (value == null) {
                softCache.remove(key);
            }
        }

        return value;
    }

    public void clear() {
        // The strong entries are evicted first, since that moves them into the soft cache, which
        // is then emptied.
        evictAll();
        softCache.evictAll();
    }

    public void trimMemory() {
        // Only the strong cache is freed; evicted bitmaps can still be reached through the soft
        // cache.
        evictAll();
    }
}
