/*
 * Adapts one HTTP resource request to DownloadManager2. Each request callback is forwarded to the
 * manager's static handlers along with the DownloadTask given at construction, so the manager
 * identifies the download by that task and not by the request object.
 */
package com.braranor.cocovoice.download;

import android.content.Context;

import com.obrilia.android.http.AsyncHttpRequestBase.EFailType;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;

/**
 * One HTTP download of DownloadManager2: forwards the request's callbacks, with the task of its
 * URL, to the manager.
 */
public class Downloader extends ResourceAsyncHttpRequestBase {

    private final String url;
    private final DownloadTask task;

    public Downloader(Context context, String url, DownloadTask task) {
        super(context);
        this.url = url;
        this.task = task;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void launchProgress() {
        DownloadManager2.onStarted(task);
    }

    @Override
    public void processResult(String fileName) {
        DownloadManager2.onFinished(task);
    }

    @Override
    public void publishProgress(long fileTransferSize, long fileTotalSize) {
        // The task is updated before the manager is told, so onProgress reads the current received
        // and expected byte counts.
        task.updateProgress(fileTransferSize, fileTotalSize);
        DownloadManager2.onProgress(task);
    }

    @Override
    public void processFailed(EFailType failtype, int resultCode, String errMsg) {
        DownloadManager2.onFailed(task, failtype, resultCode, errMsg);
    }

    @Override
    public void processCanceled() {
        DownloadManager2.onCanceled(task);
    }
}
