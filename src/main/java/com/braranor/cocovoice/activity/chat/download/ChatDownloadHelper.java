/*
 * Starts media downloads for chat messages and keeps the state all downloads share in static maps:
 * in-flight requests keyed by URL, cancelled rows, and byte progress per message row. Each helper
 * keeps a clone of its message and a row id of its own for the resend service, and
 * downloadMediaResource starts a DownloadTask unless one already runs for the same URL. The task's
 * callbacks then remove the URL from the in-flight map, update the resend service, record tracking
 * results and broadcast row progress changes.
 */
package com.braranor.cocovoice.activity.chat.download;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.media.MediaResourceRequest;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.Resendable;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

public final class ChatDownloadHelper implements Resendable{
    /**
     * In-flight requests by URL; an entry is added before the request starts and removed on
     * success, failure or cancel, so isDownloading blocks duplicate downloads of the same URL.
     */
    private static Map<String, MediaResourceRequest> downloadTasks = new HashMap<String, MediaResourceRequest>();

    /**
     * Used as a set of URLs (each key maps to itself) managed by the three methods below; the
     * download path in this class does not read it.
     */
    private static Map<String, String> otherDownloadUrls = new HashMap<String, String>();

    /**
     * Maps a message row id to the URL whose download was cancelled; downloadMediaResource clears
     * the row's entry when it is called again.
     */
    private static LongSparseArray<String> canceledRowUrls = new LongSparseArray<String>();
    
    public static Map<String, String> alreadyDownloadCache = new HashMap<String, String>();

    /**
     * Latest finished byte count per message row id, written on every progress callback;
     * getDownloadProgress reads 0 for rows with no entry.
     */
    private static Map<Long, Long> downloadProgressMap = new HashMap<Long, Long>();
    
    private String url;

    private ChatMessageModel messageModel;

    private long rowId = 0;

    public static void addToOtherDownloading(String url) {
        otherDownloadUrls.put(url, url);
    }

    public static boolean isOtherDownloading(String url) {
        return otherDownloadUrls.get(url) != null;
    }

    public static void removeOtherDownloading(String url) {
        otherDownloadUrls.remove(url);
    }
    
    private static void putDownloadTask(String url,  MediaResourceRequest adt) {
        downloadTasks.put(url, adt);
    }
    
    private static void removeDownloadTask(String url) {
        downloadTasks.remove(url);
    }

    /**
     * Marks the row as cancelled before removing and cancelling any running request, so
     * isCanceledDownload turns true even when nothing was in flight for the URL.
     */
    public static void cancelDownload(String url, long rowid) {
        canceledRowUrls.put(rowid, url);
        MediaResourceRequest adt = downloadTasks.remove(url);
        if (adt != null) {
            adt.cancel();
        }
    }

    public static boolean isCanceledDownload(long rowid) {
        return canceledRowUrls.get(rowid) != null;
    }
    
    public static boolean isDownloading(String url) {
        return downloadTasks.get(url) != null;
    }

    public static long getDownloadProgress(long rowid) {
        Long value = downloadProgressMap.get(rowid);
        return value == null ? 0 : value;
    }

    /**
     * The row id from getNextRowId identifies this helper to the resend service and is kept apart
     * from the message's own row id.
     */
    public ChatDownloadHelper(String url, ChatMessageModel model) {
        this.url = url;
        if (model != null) {
            messageModel = model.clone();
        }
        rowId = BabaAppRuntime.getInstance().getNextRowId();
    }

    @Override
    public long getRowid() {
        return rowId;
    }

    @Override
    public void doResendWork() {
        downloadMediaResource();
    }

    public void downloadMediaResource() {
        // Only URLs starting with "http" proceed, which also lets "https" through; empty URLs and
        // other schemes return without touching any state.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // Clears any earlier cancel mark for the row, even when the early return below then starts
        // no new request.
        canceledRowUrls.remove(messageModel.getRowid());
        if (isDownloading(url)) {
            return;
        } else {
            MediaResourceRequest adt = new DownloadTask(BabaApplication.getAppContext(),
                    messageModel);
            // Registered before aGet, so a second call for the same URL during this request stops
            // at isDownloading.
            putDownloadTask(url, adt);
            TrackManager.onDownloadChatMessageFile(messageModel, url);
            adt.aGet(null);
        }
    }
    
    private final class DownloadTask extends MediaResourceRequest {
        private long lastReportedBytes;

        private DownloadTask(Context context, ChatMessageModel messageModel) {
            super(context, messageModel);
        }

        @Override
        public void launchProgress() {
        }

        @Override
        public void processResult(String path) {
            TrackManager.onDownloadFinalResult(
                    String.valueOf(message.getRowid()), url, 0);
            // Drops this helper from the resend service before handing the path to the base class,
            // then frees the URL.
            CocoBizServiceMgr.getResendService().removeResendable(ChatDownloadHelper.this);

            super.processResult(path);

            removeDownloadTask(url);

        }

        @Override
        public void processFailed(AsyncHttpRequestBase.EFailType failtype, final int resultCode,
                String errMsg) {
            super.processFailed(failtype, resultCode, errMsg);
            removeDownloadTask(url);
            // A 404 ends the download with a final failure record, with no retry and no progress
            // broadcast.
            if (resultCode == 404) {
            	downloadTasks.remove(url);
                TrackManager.onDownloadFinalResult(
                        String.valueOf(message.getRowid()), url, 1);
            } else {
                // For other errors, messages of type 2 are re-added to the resend service after
                // 3000 ms on the main handler, and any other type is recorded as a final failure;
                // both branches then broadcast a row progress change.
                if (2 == messageModel
                        .getMsgtype()) {
                    BabaApplication.mainHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    CocoBizServiceMgr.getResendService().addResendable(ChatDownloadHelper.this);
                                }
                            }, 3000);
                    TrackManager
                    .onDownloadFailAndWaitToRetry(
                            String.valueOf(message.getRowid()), url);
                } else {
                    TrackManager
                    .onDownloadFinalResult(
                            String.valueOf(message.getRowid()), url, 1);
                }
                
                CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowProgress",messageModel);
            }
        }

        @Override
        public void processCanceled() {
            CocoBizServiceMgr.getResendService().removeResendable(ChatDownloadHelper.this);
            removeDownloadTask(url);
        }

        @Override
        public void publishProgress(long finishBytes, long totalBytes) {
        	messageModel.setProcessBytes(finishBytes);
            
            // Progress is stored on every callback but broadcast only after more than 20480 new
            // bytes since the last broadcast: callbacks at 10000 and 20480 bytes stay silent, one
            // at 25000 broadcasts and sets the mark, and the next fires only above 45480.
            downloadProgressMap.put(messageModel.getRowid(), finishBytes);
            // 每20K回调一次
            if (finishBytes - lastReportedBytes > 20480) {
                lastReportedBytes = finishBytes;
                CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowProgress",messageModel);
            }
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
