/*
 * Chat image view that reuses FileCacheImageView's URL loading with a cache policy backed only by
 * FileCacheStore lookups.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.obrilia.android.storage.FileCachePolicyDelegate;
import com.obrilia.android.util.FileCacheStore;

public class ChatImageView extends FileCacheImageView {
    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new policy object is returned on each call, which happens each time setImageUrl starts a
     * load.
     */
    @Override protected FileCachePolicyDelegate getFileCachePolicyDelegate() {
        return new FileCachePolicy();
    }

    /**
     * Only getCacheFilePathByUrl does work: remove, commit and use do nothing, and the other
     * methods return null or 0. A download therefore reports no file path of its own, and a view
     * shows an image only if FileCacheStore has a file for the URL when dispatchLoaded checks.
     */
    private final static class FileCachePolicy implements FileCachePolicyDelegate {

        @Override public void remove(String url) {

        }

        @Override public String getCacheFilePathByUrl(String url) {
            return FileCacheStore.getCacheFilePathByUrl(url);
        }

        @Override public String getTargetCacheFilePath(String url) {
            return null;
        }

        @Override public String migrateFile(String data, String url) {
            return null;
        }

        @Override public long getCacheFileLength(String url) {
            return 0;
        }

        @Override public void commit(String url) {
        }

        @Override public void use(String url) {

        }
    }
}
