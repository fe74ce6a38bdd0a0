/*
 * Loads chat picture thumbnails from already downloaded files without blocking the caller.
 * getPictureFromCache answers from a process-wide bitmap cache shared by every instance. On a miss
 * it queues a decode request for a background thread started in the constructor. That thread
 * decodes and scales the file, caches the result and posts it to the given ImageView on the main
 * thread. Cache keys come from the sender uid and the image url, and nothing is queued unless the
 * url maps to an existing cache file. destroy stops the thread and only trims the shared cache.
 */
package com.braranor.cocovoice.activity.chat.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.chat.imagecache.BitmapLruCache;
import com.braranor.cocovoice.activity.chat.imagecache.DecodeRequest;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.patch.Android5Patch;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SomaThumbnailUtils;

import java.io.File;
import java.util.Stack;

public final class ChatPicManager
{
    private static final String        LOG_TAG      = "ChatPicManager";
    /**
     * Static, so every ChatPicManager reads and writes the same cache. Its size is fixed once,
     * from the memory reading taken when the class loads.
     */
    private static final BitmapLruCache pictureCache = new BitmapLruCache(calculateCacheSize());
    private PicDecodeWorker            decodeWorker;
    /**
     * Bound to the main looper so decoded bitmaps are applied to views on the UI thread.
     */
    private Handler                    mainHandler  = new Handler(Looper.getMainLooper());

    public ChatPicManager()
    {
        if (decodeWorker != null)
        {
            decodeWorker.stop();
        }
        decodeWorker = new PicDecodeWorker();
        // Each instance starts its own decode thread, which runs until destroy calls stop.
        new Thread(decodeWorker, "CHAT_DECODEPIC").start();
    }

    /**
     * Returns the cached bitmap, or null when the file is missing, the key cannot be built or the
     * bitmap is not cached yet. In the last case a decode is queued, so the caller gets null now
     * and the image is set on imageView later from the worker.
     */
    public Bitmap getPictureFromCache(ChatMessageModel msgInfo, ImageView imageView, int targetWidth, int targetHeight)
    {
        final String file = findCachedFile(msgInfo);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(file))
        {
            final String key = modelCacheKey(msgInfo);
            if (!TextUtils.isEmpty(key))
            {
                synchronized (pictureCache)
                {
                    bitmap = pictureCache.getBitmap(key);
                    if (bitmap == null)
                    {
                        AZusLog.d(LOG_TAG, "add to decode ,row id = " + msgInfo.getRowid());
                        requestDecode(msgInfo, imageView, targetWidth, targetHeight);
                    }
                }
                AZusLog.d(LOG_TAG, "find picture in cache,row id = " + msgInfo.getRowid());
            }
        }
        return bitmap;
    }

    private void requestDecode(ChatMessageModel model, ImageView imageView, int targetWidth, int targetHeight)
    {
        if (model == null)
            return;
        String file = findCachedFile(model);
        if (TextUtils.isEmpty(file))
        {
            return;
        }
        String key = modelCacheKey(model);
        if (TextUtils.isEmpty(key))
        {
           return;
        }
        // The cache check and the enqueue happen under the cache lock, the same lock the worker
        // takes before it stores a result.
        synchronized (pictureCache)
        {
            if (pictureCache.getBitmap(key) == null)
            {
                decodeWorker.enqueue(model, imageView, targetWidth, targetHeight);
            }
        }
    }

    public void remove(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return;
        }
        pictureCache.remove(key);
    }

    /**
     * Acts on the static cache, so it affects every instance.
     */
    public static void evictAll()
    {
        if (pictureCache != null)
        {
            pictureCache.clear();
        }
    }

    public static void evictAndKeepSoftCache()
    {
        if (pictureCache != null)
        {
            pictureCache.trimMemory();
        }
    }

    /**
     * Trims the shared cache rather than clearing it, then stops this instance's decode thread.
     */
    public void destroy()
    {
        evictAndKeepSoftCache();
        if (decodeWorker != null)
        {
            decodeWorker.stop();
            decodeWorker = null;
        }
    }

    /**
     * Below 4194304, the suggestion is a quarter of available; otherwise it is 4194304 plus an
     * eighth of available, capped at 10485760. If the suggestion still exceeds available, 30
     * percent of available is used instead. For example, 2000000 gives 500000, 40000000 gives
     * 9194304, and 100000000 hits the cap. A value of 4500000 suggests 4756804, which exceeds it,
     * so 1350000 is used.
     */
    private static final int calculateCacheSize()
    {
        long suggestCacheSize;
        int realCacheSize;
        long available = HelperFunc.getAvailMemory();
        if (available < 4194304)
        {
            suggestCacheSize = available / 4;
        }
        else
        {
            suggestCacheSize = 8388608 / 2 + available / 8;
        }
        if (suggestCacheSize > 10485760)
        {
            suggestCacheSize = 10485760;
        }
        if (suggestCacheSize > available)
        {
            realCacheSize = (int) (available * 3 / 10);
        }
        else
        {
            realCacheSize = (int) (suggestCacheSize);
        }
        return realCacheSize;
    }

    private static String modelCacheKey(ChatMessageModel model)
    {
        if (model == null)
            return null;
        return buildCacheKey(model.getFromuid(), model.getImgUrl());
    }

    /**
     * The key is the decimal String hash of the uid digits followed by the url. An empty url gives
     * null, which every caller treats as nothing to cache.
     */
    private static String buildCacheKey(long uid, String url)
    {
        if (TextUtils.isEmpty(url))
            return null;
        return String.valueOf((uid + url).hashCode());
    }

    /**
     * Returns a path only when the url maps to a file that exists right now, so pictures that are
     * not yet on disk are never queued or decoded.
     */
    private static String findCachedFile(ChatMessageModel model)
    {
        if (model == null)
            return null;
        String url = model.getImgUrl();
        if (TextUtils.isEmpty(url))
            return null;
        String file = FileCacheStore.getCacheFilePathByUrl(url);
        if (TextUtils.isEmpty(file) || !new File(file).exists())
            return null;
        return file;
    }

    private class PicDecodeWorker implements Runnable
    {
        /**
         * A stack, so the most recently requested picture is decoded first.
         */
        private final Stack<DecodeRequest> pendingRequests = new Stack<DecodeRequest>();
        private boolean                     running         = true;
        /**
         * One size pair serves the whole worker: each enqueue overwrites it, and run reads it when
         * a request is decoded.
         */
        private int                         targetWidth;
        private int                         targetHeight;

        private void enqueue(ChatMessageModel model, ImageView imageView, int targetWidth, int targetHeight)
        {
            if (TextUtils.isEmpty(findCachedFile(model)))
            {
                return;
            }
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            synchronized (pendingRequests)
            {
                pendingRequests.push(new DecodeRequest(model, imageView));
                // Wakes the worker if it is waiting in run on an empty stack.
                pendingRequests.notify();
            }
        }

        private void stop()
        {
            // Cleared before the notify so that the worker, once woken, leaves its wait loop and
            // the outer loop ends.
            running = false;
            synchronized (pendingRequests)
            {
                pendingRequests.notify();
            }
        }

        @Override
        public void run()
        {
            while (running)
            {
                DecodeRequest poped = null;
                try
                {
                    synchronized (pendingRequests)
                    {
                        // The loop guards against waking with nothing to take. A wake from stop
                        // ends it with poped left null.
                        while (running && pendingRequests.empty())
                        {
                            pendingRequests.wait();
                        }
                        if (running && !pendingRequests.empty())
                        {
                            poped = pendingRequests.pop();
                        }
                    }
                    if (!running || poped == null)
                    {
                        continue;
                    }

                    final ChatMessageModel msgInfo = poped.model;
                    if (msgInfo == null)
                    {
                        continue;
                    }
                    String key = modelCacheKey(msgInfo);
                    if (TextUtils.isEmpty(key))
                    {
                        continue;
                    }
                    final ImageView imageView = poped.view;
                    Bitmap bmp;
                    synchronized (pictureCache)
                    {
                        // A second cache check, because the bitmap may have been stored since the
                        // request was queued; in that case it is only posted to the view.
                        bmp = (Bitmap) pictureCache.get(key);
                    }
                    if (bmp != null)
                    {
                        if (imageView != null)
                        {
                            final Bitmap fbmp = bmp;
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imageView.setImageBitmap(fbmp);
                                }
                            });
                        }
                        continue;
                    }
                    String file = findCachedFile(msgInfo);
                    if (TextUtils.isEmpty(file))
                    {
                        continue;
                    }

                    AZusLog.d(LOG_TAG, "decode bitmap decode bitmap:" + msgInfo.getRowid());
                    // Decodes the file, then scales it to the stored width and height using the
                    // rotation read from the file. If either step yields null, nothing is posted
                    // or cached.
                    Bitmap pic = SomaThumbnailUtils.createImageThumbnail(file, 1);
                    if (pic != null)
                    {
                        File fileobj = new File(file);
                        int rotate = Android5Patch.getRotate(fileobj);
                        pic = SomaThumbnailUtils.extractThumbnail(pic, targetWidth, targetHeight, rotate);
                    }

                    if (pic != null)
                    {
                        if (imageView != null)
                        {
                            final Bitmap fpic = pic;
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imageView.setImageBitmap(fpic);
                                }
                            });
                        }
                        // put cache
                        synchronized (pictureCache)
                        {
                            pictureCache.put(key, pic);
                        }
                    }

                }
                catch (Exception e)
                {
                    AZusLog.e(LOG_TAG, e);
                }
                catch (OutOfMemoryError e)
                {
                    // Catching OutOfMemoryError as well means a failed decode is logged and the
                    // thread moves on to the next request instead of ending.
                    AZusLog.e(LOG_TAG, e);
                }
            }

        }
    }
}
