/*
 * Starts an asynchronous HTTP GET for each DownloadHolder and reports its lifecycle to one static
 * listener. pendingIds blocks a second request with the same downloadId until the first succeeds,
 * fails or is cancelled. downloadingHolders holds the holders whose transfer has begun. Both
 * collections are static and shared by all requests.
 */
package com.braranor.cocovoice.activity.chat.voip.download;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.utils.FileCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDownloader {
    /**
     * Only one listener at a time, and setListener replaces it; with none set, events are dropped
     * but the bookkeeping still runs.
     */
    private static DownloadListener2 listener;
    public static List<String> pendingIds = new ArrayList<String>();
    /**
     * Filled only once launchProgress runs, so a request that has not started yet is in pendingIds
     * but not here.
     */
    public static Map<String, DownloadHolder> downloadingHolders = new HashMap<String, DownloadHolder>();

    public static void download(final DownloadHolder holder) {
        if (pendingIds.contains(holder.downloadId)) {
            return;
        }
        final String url = holder.url;
        ResourceAsyncHttpRequestBase request = new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {

            @Override
            public void processResult(String resultPath) {
                downloadingHolders.remove(holder.downloadId);
                pendingIds.remove(holder.downloadId);
                if (holder.useMomentCache) {
                    FileCacheManager.getMomentsCache().migrateFile(resultPath, url);
                }
                if (listener == null) {
                    return;
                }
                listener.onSuccess(holder);
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void launchProgress() {
                downloadingHolders.put(holder.downloadId, holder);
                if (listener == null) {
                    return;
                }
                listener.onStart(holder);
            }

            @Override
            public void processCanceled() {
                downloadingHolders.remove(holder.downloadId);
                pendingIds.remove(holder.downloadId);
                if (listener == null) {
                    return;
                }
                listener.onCanceled(holder);
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType eFailType, int statusCode, String desc) {
                downloadingHolders.remove(holder.downloadId);
                pendingIds.remove(holder.downloadId);
                if (listener == null) {
                    return;
                }
                listener.onCanceled(holder);
            }

            @Override
            public void publishProgress(long downLoaded, long total) {
                holder.fileSize = total;
                holder.downloadedBytes = downLoaded;
                int rawProgress = (int) (downLoaded * 100 / total);
                holder.progress = rawProgress;
                if (mCallback == null || listener == null) {
                    return;
                }
                float p = holder.downloadedBytes * 1f / holder.fileSize;
                // The listener hears nothing until more than 5% has arrived; with 2048 total
                // bytes, 102 bytes is still below the threshold, while 103 (about 5.03%) passes
                // it.
                if (p > 0.05f) {
                    listener.onProgress(holder);
                }
            }
        };
        // The id is recorded before aGet starts the request, so a repeat call made while it runs
        // returns early.
        pendingIds.add(holder.downloadId);
        request.aGet(null);
    }

    public static void setListener(DownloadListener2 aListener) {
        listener = aListener;
    }

    public interface DownloadListener2 {
        void onProgress(DownloadHolder holder);

        void onSuccess(DownloadHolder holder);

        void onCanceled(DownloadHolder holder);

        void onStart(DownloadHolder holder);
    }
}
