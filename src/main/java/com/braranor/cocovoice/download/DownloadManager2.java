package com.braranor.cocovoice.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.helper.StickerHelper;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads URLs into the file cache (FileCacheStore), at most one download per URL, and reports
 * start, progress, completion, cancellation and failure to the registered DownloadListener2s on the
 * main thread. A URL counts as downloaded once the cache holds a file for it.
 */
public class DownloadManager2 {

    private static final String TAG = "DownloadManager2";

    public enum DownloadState {
        UNDOWNLOAD,
        DOWNLOADING,
        DOWNLOADED
    }

    private static DownloadManager2 instance = null;
    private static final Set<DownloadEvents.DownloadListener2> listeners = new LinkedHashSet<DownloadEvents.DownloadListener2>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    private static final Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void addListener(DownloadEvents.DownloadListener2 listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadEvents.DownloadListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void register(DownloadEvents.DownloadListener2 listener) {
        addListener(listener);
    }

    public void unregister(DownloadEvents.DownloadListener2 listener) {
        removeListener(listener);
    }

    /**
     * Cached path of the URL's file, or "" (or null) when it is not downloaded.
     */
    public static String getLocalPath(String url) {
        if (url == null) {
            return null;
        }
        return FileCacheStore.getCacheFilePathByUrl(url);
    }

    public static String getFilePath(String url) {
        return getLocalPath(url);
    }

    public static String getCacheFilePathByUrl(String url) {
        return getLocalPath(url);
    }

    /**
     * The cached path, or null when the URL is not downloaded. Nothing is started.
     */
    public static String getCachedFile(String url) {
        String path = getLocalPath(url);
        return TextUtils.isEmpty(path) ? null : path;
    }

    public static String findDownloaded(String url) {
        return getCachedFile(url);
    }

    public static DownloadState getState(String url) {
        DownloadState state = DownloadState.UNDOWNLOAD;
        if (url != null) {
            if (getCachedFile(url) != null) {
                state = DownloadState.DOWNLOADED;
            } else if (tasks.containsKey(url)) {
                state = DownloadState.DOWNLOADING;
            }
        }
        return state;
    }

    public static DownloadState getDownloadState(String url) {
        return getState(url);
    }

    /**
     * The running download of the URL, or null.
     */
    public static DownloadTask getTask(String url) {
        return url == null ? null : tasks.get(url);
    }

    /**
     * True when the cached file of a downloaded URL is still on disk.
     */
    public static boolean isLocalFileValid(String url) {
        String path = getCachedFile(url);
        return path != null && new File(path).exists();
    }

    public static boolean isComplete(String url) {
        return isLocalFileValid(url);
    }

    public static boolean isUnpacked(String url) {
        return isLocalFileValid(url);
    }

    /**
     * Returns the cached path when the URL is downloaded. Otherwise starts the download, unless
     * one is running, and returns null.
     */
    public static String fetch(String url) {
        if (url == null) {
            return null;
        }
        DownloadState state = getState(url);
        if (DownloadState.DOWNLOADED == state) {
            return getCachedFile(url);
        }
        if (DownloadState.UNDOWNLOAD == state) {
            start(url, false);
        }
        return null;
    }

    public static void preload(String url) {
        fetch(url);
    }

    /**
     * Downloads the URL again even when it is cached; only a running download is kept.
     */
    public static void download(String url) {
        if (url == null || tasks.containsKey(url)) {
            return;
        }
        start(url, true);
    }

    public static void startDownload(String url) {
        download(url);
    }

    private static void start(String url, boolean reload) {
        AZusLog.d(TAG, "download " + url);
        DownloadTask task = new DownloadTask(url);
        Downloader downloader = new Downloader(BabaApplication.getAppContext(), url, task);
        tasks.put(url, task);
        downloaders.put(url, downloader);
        downloader.aGet(null, reload);
    }

    /**
     * Asks the running download to stop; listeners hear of it through the cancel callbacks.
     */
    public static void cancel(String url) {
        if (url == null) {
            return;
        }
        Downloader downloader = downloaders.get(url);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    public static void cancelDownload(String url) {
        cancel(url);
    }

    private static List<DownloadEvents.DownloadListener2> snapshot() {
        synchronized (listeners) {
            return new LinkedList<DownloadEvents.DownloadListener2>(listeners);
        }
    }

    private static void finish(DownloadTask task) {
        tasks.remove(task.url);
        downloaders.remove(task.url);
    }

    static void onStarted(final DownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEvents.DownloadListener2 l : snapshot()) {
                    DownloadEvents.started(l, task);
                }
            }
        });
    }

    static void onProgress(final DownloadTask task) {
        if (!tasks.containsKey(task.url)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEvents.DownloadListener2 l : snapshot()) {
                    DownloadEvents.progress(l, task);
                }
            }
        });
    }

    static void onFinished(final DownloadTask task) {
        // A download no longer listed was cancelled meanwhile; its late file is dropped.
        if (tasks.get(task.url) != task) {
            FileCacheStore.deleteCacheFile(task.url);
            return;
        }
        // Sticker packages are unpacked as soon as their zip arrives.
        StickerHelper.handleStickerZip(task.url);
        // The task stays listed until its listeners have heard of it, so that a second download
        // of the URL meanwhile does not replace the file before they read it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(task);
                for (DownloadEvents.DownloadListener2 l : snapshot()) {
                    DownloadEvents.finished(l, task);
                }
            }
        });
    }

    static void onCanceled(final DownloadTask task) {
        finish(task);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEvents.DownloadListener2 l : snapshot()) {
                    DownloadEvents.cancelled(l, task);
                }
            }
        });
    }

    static void onFailed(final DownloadTask task, final AsyncHttpRequestBase.EFailType failType,
                         final int resultCode, final String errMsg) {
        finish(task);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEvents.DownloadListener2 l : snapshot()) {
                    DownloadEvents.failed(l, task, failType, resultCode, errMsg);
                }
            }
        });
    }
}
