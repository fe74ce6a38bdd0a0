/*
 * Image view that loads an animated image for a URL through a pluggable file cache policy and
 * shares one download among all views wanting that URL. setImageUrl stores the wanted URL as a
 * view tag and registers the view in the static pendingViews map. The first registration for a URL
 * starts a CacheDownloadTask; later ones join its list. When the task finishes, dispatchLoaded
 * runs on the main thread, removes the URL's list, keeps only views whose tag still names that
 * URL, and gives each its own AnimatedDrawable or a failure. Results reach the ImageRequest2
 * callback through posted runnables.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obrilia.android.http.HttpProgressCallback;
import com.obrilia.android.http.HttpRequestGet;
import com.obrilia.android.storage.FileCachePolicyDelegate;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.uiwidget.animated.AnimatedDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class FileCacheImageView extends ForegroundImageView {

    /**
     * Tag key under which each view keeps the URL it currently wants; dispatchLoaded compares
     * against it to skip views that have moved on.
     */
    protected int tagKey = 0x7b000000;


    FileCacheImageView(Context context) {
        super(context);
    }

    FileCacheImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    FileCacheImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTagKey() {
        return tagKey;
    }

    /**
     * Stops a running animation before the drawable is replaced. ForegroundImageView's
     * constructors call their own private initForeground, not this method.
     */
    public void initForeground() {
        Drawable drawable = this.getDrawable();
        if (drawable != null && drawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) drawable).stop();
        }
    }

    /**
     * The last URL passed in. It is kept even when the tag is cleared, so onAttachedToWindow can
     * ask for it again.
     */
    private String currentUrl;

    public void setImageUrl(String url) {
        currentUrl = url;
        // An empty URL detaches the view from its pending download and clears the image.
        if (TextUtils.isEmpty(url)) {
            Object oldTag = getTag(getTagKey());
            if (oldTag != null) {
                unregisterView((String) oldTag, this);
                setTag(getTagKey(), null);
            }
            setImageDrawable(null);
            return;
        }
        Object tag = getTag(getTagKey());

        // The same URL is already loading or shown, so no new request is made.
        if (url.equals(tag)) {
            return;
        }

        // Leaving the old URL's list stops an earlier download from applying its image to this
        // view.
        if (tag != null) {
            unregisterView((String) tag, this);
        }

        setTag(getTagKey(),url);
        Drawable currentDrawable = this.getDrawable();
        if (currentDrawable != null && currentDrawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) currentDrawable).stop();
            this.setImageDrawable(null);
        }

        loadImage(url,this, getFileCachePolicyDelegate());
    }

    private ImageRequest2 request;

    /**
     * The request is kept so load results can reach its LoadCallback; its URL goes through
     * setImageUrl.
     */
    public void setSomaDraweeController(ImageRequest2 request) {
        this.request = request;
        setImageUrl(request.getUrl());
    }

    protected abstract FileCachePolicyDelegate getFileCachePolicyDelegate();

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching reloads only if the tag was cleared, for example by onDetachedFromWindow
        // for an animated drawable or by a failed load. Otherwise setImageUrl returns early.
        if (!TextUtils.isEmpty(currentUrl)) {
            setImageUrl(currentUrl);
        }
    }

    @Override protected void onDetachedFromWindow() {
        Drawable currentDrawable = this.getDrawable();

        // The tag is cleared only for an animated drawable, which forces a reload when the view is
        // attached again.
        if (currentDrawable != null && currentDrawable instanceof AnimatedDrawable) {
            ((AnimatedDrawable) currentDrawable).stop();
            this.setTag(getTagKey(),null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * On failure the tag is cleared too, so a later setImageUrl with the same URL starts a new
     * download instead of returning early.
     */
    private void applyDrawable(AnimatedDrawable finalDrawable, boolean success) {
        if (success) {
            initForeground();
            this.setImageDrawable(finalDrawable);
            finalDrawable.setView(this);
            finalDrawable.start();
            notifySuccess();
        } else {
            initForeground();
            this.setImageDrawable(null);
            this.setTag(getTagKey(),null);
            notifyFailure();
        }
    }

    private void notifySuccess() {
        // The callback is looked up when the posted runnable runs, so it belongs to whichever
        // request is set at that moment.
        post(new Runnable() {
            @Override public void run() {
                if (request != null) {
                    LoadCallback callback = request.getCallback();
                    if (callback != null) callback.onLoadSuccess();
                }
            }
        });
    }

    private void notifyFailure() {
        post(new Runnable() {
            @Override public void run() {
                if (request != null) {
                    LoadCallback callback = request.getCallback();
                    if (callback != null) callback.onLoadFailure();
                }
            }
        });
    }

    private static class CacheDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private String url;
        private FileCachePolicyDelegate delegate;

        private CacheDownloadTask(String url, FileCachePolicyDelegate delegate) {
            this.url = url;
            this.delegate = delegate;

        }

        private void executeTask(Void... params) {
            // From API 11 tasks run on ImageViewEx's shared executor; older versions use the
            // default execute.
            if (Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(ImageViewEx.executor, params);
            } else {
                super.execute(params);
            }
        }

        @Override protected Boolean doInBackground(Void... items) {
            return downloadImage(items);
        }

        @Override protected void onPostExecute(Boolean success) {
            onLoadFinished(success);
        }

        /**
         * A non-empty cached path skips the download and marks the entry used. Otherwise
         * MediaDownloadTask's pending mark for the URL is removed once downloadFile returns.
         */
        protected Boolean downloadImage(Void... items) {
            String targetCacheFilePath = delegate.getCacheFilePathByUrl(url);
            if (!TextUtils.isEmpty(targetCacheFilePath)) {
                delegate.use(url);
                return true;
            }

            String filePath = downloadFile(url, null, delegate);
            MediaDownloadTask.unmarkPending(url);

            if (filePath != null) {
                return true;
            }
            return false;
        }


        /**
         * The success flag does not pick the outcome; dispatchLoaded checks the cache path itself.
         */
        protected void onLoadFinished(Boolean success) {
            super.onPostExecute(success);
            dispatchLoaded(this.url, this.delegate);
        }
    }

    private static Map<String, List<FileCacheImageView>> pendingViews = new HashMap<>();

    /**
     * imageView may be null, which starts a download with no view attached. A view already in the
     * list is not added twice.
     */
    public static void loadImage(String url, FileCacheImageView imageView, FileCachePolicyDelegate delegate) {
        List<FileCacheImageView> imageViews = pendingViews.get(url);
        if (imageViews == null) {
            imageViews = new ArrayList<>();
            pendingViews.put(url, imageViews);
            if (imageView != null) {
                imageViews.add(imageView);
            }
            new CacheDownloadTask(url, delegate).executeTask();
        } else {
            if (imageView != null && !imageViews.contains(imageView)) {
                imageViews.add(imageView);
            }
        }

    }

    /**
     * The list stays in the map even when empty. A new loadImage for the URL therefore joins the
     * running task instead of starting another, and dispatchLoaded still finds the entry.
     */
    private static void unregisterView(String url, FileCacheImageView imageView) {
        List<FileCacheImageView> imageViews = pendingViews.get(url);
        if (imageViews != null) {
            imageViews.remove(imageView);
        }
    }

    private static void dispatchLoaded(String url, FileCachePolicyDelegate delegate) {
        // Removing the entry first means a later loadImage for this URL starts a fresh task.
        List<FileCacheImageView> imageViews = pendingViews.remove(url);
        List<FileCacheImageView> actualViews = new ArrayList<>();

        for (FileCacheImageView imageView : imageViews) {
            Object targetUrl = imageView.getTag(imageView.getTagKey());
            if (url.equals(targetUrl)) {
                actualViews.add(imageView);
            }
        }

        if (actualViews.size() > 0) {
            String localPath = delegate.getCacheFilePathByUrl(url);
            if (!TextUtils.isEmpty(localPath)) {
                // The first view gets this drawable and each further view gets a copy, because
                // applyDrawable binds a drawable to one view with setView.
                AnimatedDrawable cacheCopy = new AnimatedDrawable(new File(localPath), true);
                int index = 0;
                for (FileCacheImageView animatedView : actualViews) {
                    if (index == 0) {
                        animatedView.applyDrawable(cacheCopy, true);
                    } else {
                        animatedView.applyDrawable(cacheCopy.copy(true), true);
                    }
                    index++;
                }
            } else {
                // Without a cached file, every matching view is treated as failed and has its tag
                // cleared.
                int index = 0;
                for (FileCacheImageView animatedView : actualViews) {
                    if (index == 0) {
                        animatedView.applyDrawable(null, false);
                    } else {
                        animatedView.applyDrawable(null, false);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * task is null at the only call here, so isCanceled always answers false. The path is read
     * right after execute() returns, so it reflects only callbacks that ran during execute().
     */
    private static String downloadFile(final String url, final AsyncTask<String, Integer, Object> task, final FileCachePolicyDelegate delegate) {
        final Result2 result = new Result2();
        result.setSuccess(false);
        HttpRequestGet httpGet = new HttpRequestGet(url, url, new HttpProgressCallback() {
            @Override public void progressPublish(long total, long sofar) {
            }

            @Override public void serverFail(int statusCode) {
                // A 304 response counts as success with the policy's target path, which may be
                // null.
                if (304 == statusCode) {
                    String targetCacheFilePath = delegate.getTargetCacheFilePath(url);
                    result.setSuccess(true);
                    result.setPath(targetCacheFilePath);
                }
            }

            @Override public void startProgress() {
            }

            @Override public boolean isCanceled() {
                return task != null && task.isCancelled();
            }

            @Override public void setCanceled(boolean cancel) {
            }

            @Override public void interpret(byte[] data, Map<String, List<String>> headerFields) {
                interpret(data);
            }

            @Override public void interpret(byte[] data) {
                if (data != null) {
                    // The body bytes become a String in the platform default charset and go to
                    // migrateFile, whose return value becomes the result path.
                    String rawData = new String(data);
                    String filePath = delegate.migrateFile(rawData, url);
                    result.setSuccess(true);
                    result.setPath(filePath);
                }
            }
        }, null, true, false);
        httpGet.execute();
        return result.getPath();
    }

    /**
     * Mutable holder that lets the anonymous callback, which can only capture final locals, pass
     * results back.
     */
    private static class Result2 {
        private boolean success;
        private String path;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        private String getPath() {
            return path;
        }

        private void setPath(String path) {
            this.path = path;
        }
    }
}
