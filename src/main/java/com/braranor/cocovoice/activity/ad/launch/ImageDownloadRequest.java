/*
 * Fetches one URL through the HTTP resource request base and reports the outcome to a single
 * DownloadListener2, always by the URL it was started with. startLoad stores the URL before
 * calling aGet, so getUrl and every callback see it, and the listener must be set before the
 * request completes or the outcome is dropped. The progress hooks do nothing.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.content.Context;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;

public class ImageDownloadRequest extends ResourceAsyncHttpRequestBase {


    private String url;

    @Override
    public void launchProgress() {

    }

    @Override
    public void publishProgress(long progress, long total) {

    }

    @Override
    public void processResult(String path) {
        // The local path is ignored; the listener gets only the URL, and in this code the cached
        // file is found again by URL through FileCacheStore.
        if (listener != null) {
            listener.onDownloadSuccess(url);
        }
    }

    @Override
    public void processFailed(AsyncHttpRequestBase.EFailType errorType, int errorCode, String errorDesc) {
        if (listener != null) {
            listener.onDownloadFail(url);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * 请求被取消。
     */
    @Override
    public void processCanceled() {
        if (listener != null) {
            listener.onDownloadCancel(url);
        }
    }

    public ImageDownloadRequest(Context context) {
        super(context);
    }

    public void startLoad(String url) {
        this.url = url;
        super.aGet(null);
    }


    /**
     * Exactly one of the three methods is called per finished request, and it receives the
     * requested URL rather than a file path.
     */
    public interface DownloadListener2 {
        void onDownloadSuccess(String url);

        void onDownloadFail(String url);

        void onDownloadCancel(String url);
    }

    private DownloadListener2 listener;

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }
}
