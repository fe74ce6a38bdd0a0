/*
 * Serves chat pictures from a process-wide bitmap cache and decodes misses on a background thread
 * that each instance starts. loadBitmap checks the cache and, on a miss, queues a request. The
 * worker decodes the file from the local file cache, scales and rotates it, gives it to the
 * ImageView on the main thread and stores it in the cache. All cache access locks the static cache
 * object, which every instance shares.
 */
package com.braranor.cocovoice.activity.chat.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.image.BitmapProcessor;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BitmapUtils;

import java.io.File;
import java.util.Stack;

public final class ChatPicManager {

    private static final String TAG = "ChatPicManager";
    /**
     * The cache is static, so clearCache, trimCache and destroy affect the pictures of every
     * instance.
     */
    private static final BitmapLruCache bitmapCache = new BitmapLruCache(calculateCacheSize());
    private DecodeWorker decodeWorker;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public ChatPicManager() {
        if (decodeWorker != null) {
            decodeWorker.stop();
        }

        decodeWorker = new DecodeWorker();
        Thread decodeThread = new Thread(decodeWorker, "CHAT_DECODEPIC");
        decodeThread.start();
    }

    /**
     * Returns a bitmap only if it is already in memory. Otherwise it returns null, and the worker
     * later sets the picture on view itself. It also returns null and queues nothing when the
     * message has no image URL or its file is not on disk.
     */
    public Bitmap loadBitmap(ChatMessageModel model, ImageView view, int reqWidth, int reqHeight) {
        String path = cachedFilePath(model);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String key = cacheKeyFor(model);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Bitmap bitmap;
        synchronized (bitmapCache) {
            bitmap = bitmapCache.getBitmap(key);
            // we hope to get image just in memory cache, if not find request for decode.
            if (bitmap == null) {
                AZusLog.d(TAG, "add to decode ,row id = " + model.getRowid());
                requestDecode(model, view, reqWidth, reqHeight);
            }
        }
        AZusLog.d(TAG, "find picture in cache,row id = " + model.getRowid());
        return bitmap;
    }

    private void requestDecode(ChatMessageModel model, ImageView view, int reqWidth, int reqHeight) {
        if (model == null) {
            return;
        }

        String path = cachedFilePath(model);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String key = cacheKeyFor(model);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (bitmapCache) {
            // Checked again under the lock so that a picture already in the cache is not decoded
            // twice.
            if (bitmapCache.getBitmap(key) != null) {
                return;
            }
            decodeWorker.enqueue(model, view, reqWidth, reqHeight);
        }
    }

    public static void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }

    public static void trimCache() {
        if (bitmapCache != null) {
            bitmapCache.trimMemory();
        }
    }

    public void destroy() {
        // This evicts only the strong entries of the shared cache. Stopping the worker wakes its
        // thread so it can leave its loop.
        trimCache();
        if (decodeWorker != null) {
            decodeWorker.stop();
            decodeWorker = null;
        }
    }

    /**
     * Sets a byte budget from the maximum heap. Below 4 MiB it is a quarter of the heap. Otherwise
     * it is 4 MiB plus an eighth of the heap, capped at 10 MiB, and cut to 30% of the heap if it
     * is still larger than the heap. For example, 64 MiB gives 12 MiB, capped to 10 MiB; 16 MiB
     * gives 6 MiB; 4 MiB gives 4.5 MiB, which is more than the heap, so the result is 1.2 MiB.
     */
    private static final int calculateCacheSize() {
        long heapSize = AppUtils.getMaxHeapSize();
        if (heapSize < 1024 * 1024 * 4) {
            return (int) (heapSize / 4);
        }

        long targetSize = 1024 * 1024 * 4 + heapSize / 8;

        targetSize = targetSize > 1024 * 1024 * 10 ? 1024 * 1024 * 10 : targetSize;

        targetSize = targetSize > heapSize ? heapSize * 3 / 10 : targetSize;

        return (int) targetSize;
    }


    //key is always based on sender uid and image url
    private static String cacheKeyFor(ChatMessageModel model) {
        if (model == null) {
            return null;
        }

        return makeKey(model.getFromuid(), model.getImgUrl());
    }

    private static String makeKey(long fromuid, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        // The key is the decimal hash of the sender uid joined to the URL; for example, uid 42 and
        // URL u hash the string 42u.
        String uniqueString = fromuid + imgUrl;
        return String.valueOf(uniqueString.hashCode());
    }


    private static String cachedFilePath(ChatMessageModel model) {
        if (model == null) {
            return null;
        }

        String url = model.getImgUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String path = FileCacheStore.getCacheFilePathByUrl(url);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        // A path is returned only if the file exists, so pictures not yet on disk are never queued
        // or decoded.
        if (file.exists()) {
            return path;
        }

        return null;
    }

    private class DecodeWorker implements Runnable {
        /**
         * A stack, so the newest request is decoded first.
         */
        private final Stack<DecodeRequest> pendingRequests = new Stack<DecodeRequest>();
        private boolean running = true;
        /**
         * These are shared by all queued requests and each enqueue overwrites them, so a decode
         * uses the size from the latest enqueue.
         */
        private int reqWidth;
        private int reqHeight;

        private void enqueue(ChatMessageModel model, ImageView view, int reqWidth, int reqHeight) {

            String path = cachedFilePath(model);
            if (TextUtils.isEmpty(path)) {
                return;
            }


            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;

            synchronized (pendingRequests) {
                pendingRequests.push(new DecodeRequest(model, view));
                pendingRequests.notify();
            }
        }

        private void stop() {
            // The flag is cleared before the notify so the woken thread sees it, leaves its wait
            // and exits; requests still pending are never decoded.
            running = false;
            synchronized (pendingRequests) {
                pendingRequests.notify();
            }
        }

        public void run() {
            while (running) {
                try {
                    DecodeRequest request = null;
                    synchronized (pendingRequests) {
                        // Wait until there is work to do
                        while (running && pendingRequests.empty()) {
                            pendingRequests.wait();
                        }
                        if (running && !pendingRequests.empty()) {
                            request = pendingRequests.pop();
                        }
                    }

                    if (!running || request == null) {
                        continue;
                    }

                    ChatMessageModel model = request.model;
                    if (model == null) {
                        continue;
                    }

                    String key = cacheKeyFor(model);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    final ImageView view = request.view;

                    // check again in case got in decoded cache.
                    Bitmap bitmap = null;
                    // Checked again because an earlier request for the same key may have filled
                    // the cache while this one waited.
                    synchronized (bitmapCache) {
                        bitmap = bitmapCache.getBitmap(key);
                    }

                    if (bitmap != null) {
                        if (view != null) {
                            final Bitmap cachedBitmap = bitmap;
                            // The view is updated through the main looper, because Android views
                            // may only be changed on the UI thread.
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    view.setImageBitmap(cachedBitmap);
                                }
                            });
                        }
                        continue;
                    }

                    String path = cachedFilePath(model);

                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    AZusLog.d("ChatPicManager", "decode bitmap decode bitmap:" + model.getRowid());

                    // Decoded at sample size 1, then scaled to the requested size and rotated by
                    // the orientation read from the file.
                    bitmap = BitmapUtils.decodeSampled(path, 1);
                    if (bitmap != null) {
                        File f = new File(path);
                        int orientation = BitmapProcessor.readOrientation(f);

                        bitmap = BitmapUtils.scaleAndRotate(bitmap, reqWidth, reqHeight, orientation);
                    }

                    if (bitmap == null) {
                        continue;
                    }


                    if (view != null) {
                        final Bitmap decodeBitmap = bitmap;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                view.setImageBitmap(decodeBitmap);
                            }
                        });
                    }

                    // keep the decoded bitmap in the memory cache
                    synchronized (bitmapCache) {
                        bitmapCache.put(key, bitmap);
                    }
                } catch (Exception e) {
                    AZusLog.e(TAG, e);
                } catch (OutOfMemoryError e) {
                    AZusLog.e(TAG, e);
                }
            }
        }

    }

}
