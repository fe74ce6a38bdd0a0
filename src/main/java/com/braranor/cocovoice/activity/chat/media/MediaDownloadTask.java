/*
 * Starts and tracks HTTP downloads of chat message media, with at most one live request per url,
 * and also serves as resend-queue work so failed audio downloads can retry. Static maps shared by
 * every task hold three things: the live request per url, the latest byte count per message rowid,
 * and a rowid-to-url mark that cancellation sets and a restart clears. startDownload registers a
 * DownloadRequest under its url before it issues the GET. The request's callbacks then update
 * tracking, the resend queue and progress broadcasts, and drop the url from the live map.
 */
package com.braranor.cocovoice.activity.chat.media;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.cache.MediaTrackManager;

import java.util.HashMap;
import java.util.Map;

public final class MediaDownloadTask implements ResendWork {
    /**
     * Latest downloaded byte count keyed by message rowid, written on every progress callback;
     * getProgress reports 0 for a rowid with no entry.
     */
    private static Map<Long, Long> progressByRowid = new HashMap<Long, Long>();
    /**
     * Live request per url; an entry here makes isDownloading true and makes a second
     * startDownload for the same url return early.
     */
    private static Map<String, MediaResourceRequest> downloadRequests = new HashMap<String, MediaResourceRequest>();
    public static Map<String, String> urlStore = new HashMap<String, String>();
    /**
     * Used as a set: the value is the url itself, so isPending only tests membership.
     */
    private static Map<String, String> pendingUrls = new HashMap<String, String>();
    /**
     * Rowids whose download was cancelled; startDownload deletes the message's entry, so
     * hasPendingRowid turns false once a download restarts.
     */
    private static LongSparseArray<String> rowidToUrl = new LongSparseArray<String>();
    private ChatMessageModel message;
    private long rowid;
    private String url;

    static Map getProgressMap() {
        return progressByRowid;
    }

    static void releaseRequest(String key) {
        removeRequest(key);
    }

    public static void markPending(String url) {
        pendingUrls.put(url, url);
    }

    public static boolean isPending(String url) {
        return pendingUrls.get(url) != null;
    }

    public static void unmarkPending(String url) {
        pendingUrls.remove(url);
    }

    private static void putRequest(String key, MediaResourceRequest request) {
        downloadRequests.put(key, request);
    }

    private static void removeRequest(String key) {
        downloadRequests.remove(key);
    }

    public static void cancelDownload(String url, long rowid) {
        // The rowid is marked even when no request is live for the url. A live request leaves the
        // map before it is cancelled, so isDownloading is false at once.
        rowidToUrl.put(rowid, url);
        MediaResourceRequest m = downloadRequests.remove(url);
        if (m != null) {
            m.cancel();
        }
    }

    public static boolean hasPendingRowid(long rowid) {
        return rowidToUrl.get(rowid) != null;
    }

    public static boolean isDownloading(String fileKey) {
        MediaResourceRequest obj = downloadRequests.get(fileKey);
        return obj != null;
    }

    public static long getProgress(long rowid) {
        Long obj = progressByRowid.get(rowid);
        return obj == null ? 0 : obj;
    }

    /**
     * This rowid is a fresh session id that identifies the task in the resend queue. It is not the
     * message's own rowid, which the progress map and cancel marks use.
     */
    public MediaDownloadTask(String url, ChatMessageModel m) {
        this.url = url;
        if (m != null) {
            message = m.clone();
        }
        rowid = SessionManager.getInstance().allocateRowId();
    }

    @Override
    public long getRowid() {
        return rowid;
    }

    @Override
    public void doResendWork() {
        startDownload();
    }

    public void startDownload() {
        // Only urls starting with "http" are fetched; anything else returns without touching the
        // maps or tracking.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // The cancel mark is cleared before the duplicate check, so restarting a url that is still
        // live also clears it.
        rowidToUrl.delete(message.getRowid());
        if (isDownloading(url)) {
            return;
        }
        MediaResourceRequest request = new DownloadRequest(BabaApplication.getAppContext(), message);
        // Registered before the GET is issued, so a repeat start during the request finds it and
        // returns.
        putRequest(url, request);
        MediaTrackManager.startHttpTrack(message, url);
        request.aGet(null);
    }

    private final class DownloadRequest extends MediaResourceRequest {
        private long lastReportedBytes;

        private DownloadRequest(Context context, ChatMessageModel message) {
            super(context, message);
        }

        @Override
        public void processResult(String filePath) {
            // Status 0 ends the track as a success, and leaving the resend queue keeps the task
            // from running again.
            MediaTrackManager.finishHttp(String.valueOf(message.getRowid()), url, 0);
            ServiceLocator.getResendQueue().removeResendWork(MediaDownloadTask.this);
            super.processResult(filePath);
            releaseRequest(url);
        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType error, int errorCode, String msg) {
            // The base call clears the stored media path on a 404; releasing the url lets a later
            // start create a new request.
            super.processFailed(error, errorCode, msg);
            releaseRequest(url);
            // A 404 ends tracking as failed and skips the progress broadcast that other failures
            // send.
            if (404 == errorCode) {
                downloadRequests.remove(url);
                MediaTrackManager.finishHttp(String.valueOf(message.getRowid()), url, 1);
                return;
            } else {

                // Only audio is retried: after 3000 ms the task goes back on the resend queue,
                // whose work method restarts the download. Other types end tracking with status 1.
                if (ChatMessageModel.kChatMsgType_Audio == MediaDownloadTask.this.message.getMsgtype()) {
                    // retry the download a little later
                    BabaApplication.mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            ServiceLocator.getResendQueue().addResendWork(MediaDownloadTask.this);
                        }
                    }, 3000);
                    MediaTrackManager.addHttpSegment(String.valueOf(message.getRowid()), url);
                }else{
                    MediaTrackManager.finishHttp(String.valueOf(message.getRowid()), url, 1);
                }
            }
            DaoBroadcasts.sendChatMessage("kDAOCategory_RowProgress", MediaDownloadTask.this.message);
        }

        @Override
        public void launchProgress() {
        }

        @Override
        public void publishProgress(long now, long total) {
            MediaDownloadTask.this.message.setProcessBytes(now);
            getProgressMap().put(MediaDownloadTask.this.message.getRowid(), now);
            // broadcast progress only after more than 20 KB since the last broadcast
            if (now - lastReportedBytes > 20480) {
                lastReportedBytes = now;
                DaoBroadcasts.sendChatMessage("kDAOCategory_RowProgress", MediaDownloadTask.this.message);
            }
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void processCanceled() {
            // A cancel leaves the resend queue and frees the url without a broadcast.
            ServiceLocator.getResendQueue().removeResendWork(MediaDownloadTask.this);
            releaseRequest(url);
        }
    }
}
