/*
 * Fans each download event out to every handler name that means the same thing, so a listener can
 * implement whichever alias it likes. The five static dispatchers are package-private and are
 * called once per listener. All aliases of an event fire in turn, so a listener that overrides two
 * names of one event handles it twice.
 */
package com.braranor.cocovoice.download;

import com.obrilia.android.http.AsyncHttpRequestBase;

/**
 * Callbacks of DownloadManager2. Listeners name their handlers differently, so every name in use
 * is declared here with an empty default and DownloadManager2 calls all names of an event; a
 * listener overrides the ones it handles. All callbacks run on the main thread.
 */
public class DownloadEvents {

    /**
     * Every method has an empty default body, so an implementation overrides only what it needs
     * and unhandled events cost nothing.
     */
    public interface DownloadListener2 {

        // started
        default void onStart(DownloadTask task) {
        }

        default void onStickerStart(DownloadTask task) {
        }

        default void onDownloadStart(DownloadTask task) {
        }

        default void onDownloadStarted(DownloadTask task) {
        }

        // progress
        default void onProgress(DownloadTask task) {
        }

        default void onStickerChanged(DownloadTask task) {
        }

        default void onDownloadProgress(DownloadTask task) {
        }

        // finished; the file is in the cache
        default void onFinish(DownloadTask task) {
        }

        default void onStickerFinish(DownloadTask task) {
        }

        default void onDownloadComplete(DownloadTask task) {
        }

        default void onDownloadCompleted(DownloadTask task) {
        }

        default void onDownloadFinished(DownloadTask task) {
        }

        default void onDownloadSuccess(DownloadTask task) {
        }

        // cancelled
        default void onDownloadStopped(DownloadTask task) {
        }

        default void onDownloadCancel(DownloadTask task) {
        }

        default void onDownloadCancelled(DownloadTask task) {
        }

        /**
         * Fired by cancelled(), not by failed(), despite its name; failures reach the four methods
         * that take failType below.
         */
        default void onDownloadFail(DownloadTask task) {
        }

        // failed
        default void onFail(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
        }

        default void onStickerFailed(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
        }

        default void onDownloadError(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
        }

        default void onDownloadFailed(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int resultCode, String errMsg) {
        }
    }

    /**
     * Calls the four start aliases in a fixed order; an exception thrown by one handler stops the
     * rest for this listener.
     */
    static void started(DownloadListener2 l, DownloadTask task) {
        l.onStart(task);
        l.onStickerStart(task);
        l.onDownloadStart(task);
        l.onDownloadStarted(task);
    }

    static void progress(DownloadListener2 l, DownloadTask task) {
        l.onProgress(task);
        l.onStickerChanged(task);
        l.onDownloadProgress(task);
    }

    /**
     * Six aliases for success, the largest group; all of them receive the same task object.
     */
    static void finished(DownloadListener2 l, DownloadTask task) {
        l.onFinish(task);
        l.onStickerFinish(task);
        l.onDownloadComplete(task);
        l.onDownloadCompleted(task);
        l.onDownloadFinished(task);
        l.onDownloadSuccess(task);
    }

    /**
     * Cancellation carries only the task, with no reason, and its last call goes to
     * onDownloadFail.
     */
    static void cancelled(DownloadListener2 l, DownloadTask task) {
        l.onDownloadStopped(task);
        l.onDownloadCancel(task);
        l.onDownloadCancelled(task);
        l.onDownloadFail(task);
    }

    /**
     * Passes failType, resultCode and errMsg unchanged to each alias, so all four see the same
     * values.
     */
    static void failed(DownloadListener2 l, DownloadTask task, AsyncHttpRequestBase.EFailType failType,
                       int resultCode, String errMsg) {
        l.onFail(task, failType, resultCode, errMsg);
        l.onStickerFailed(task, failType, resultCode, errMsg);
        l.onDownloadError(task, failType, resultCode, errMsg);
        l.onDownloadFailed(task, failType, resultCode, errMsg);
    }
}
