/*
 * Runs one background worker that prepares queued video chat messages one at a time and then saves
 * and sends them. enqueue adds a message to the pending list and wakes the worker. The worker
 * takes the oldest message, records it in current, and then compresses it, clips it or reuses the
 * original file before passing it to dispatch. The pending list's monitor guards both the list and
 * current, so cancel and isQueued see a consistent picture. A message whose blob has cancelByUser
 * set is still saved but is not sent, and it is not marked unsent.
 */
package com.braranor.cocovoice.activity.chat.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileStore;
import com.braranor.cocovoice.bizlogicservice.MessageSender;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BitmapUtils;
import com.braranor.cocovoice.utils.VideoClipper;
import com.braranor.cocovoice.utils.video.MediaCodecHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class VideoCompressQueue {

    /**
     * Message the worker is handling right now, or null while idle or after cancel; read and
     * written only while holding the pending lock.
     */
    private VideoChatMessage current;
    private static VideoCompressQueue instance;
    private final List<VideoChatMessage> pending = new ArrayList<VideoChatMessage>();

    private VideoCompressQueue() {
    }

    /**
     * Lazily creates the singleton and starts its worker thread; the class-level lock means
     * concurrent first calls still produce only one instance and one thread.
     */
    public static synchronized VideoCompressQueue getInstance() {
        if (instance == null) {
            instance = new VideoCompressQueue();
            instance.startWorker();
        }
        return instance;
    }

    private void startWorker() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        VideoChatMessage msg = null;
                        synchronized (pending) {
                            VideoCompressQueue.getInstance().current = null;
                            // wait releases the lock so enqueue can add and notify; the loop waits
                            // only when nothing is pending, so items added while the worker was
                            // busy are taken at once.
                            if (pending.isEmpty()) {
                                pending.wait();
                            }
                        }
                        // Re-checks the size under a fresh lock acquisition, because clear() can
                        // empty the list between the two blocks; an empty list leaves msg null and
                        // the loop starts over.
                        synchronized (pending) {
                            if (pending.size() > 0) {
                                msg = pending.remove(0);
                            }
                            VideoCompressQueue.getInstance().current = msg;
                        }
                        if (msg == null) {
                            continue;
                        }

                        boolean isFailed = false;
                        try {
                            // Despite its name, the flag compares dimensions, not bytes: it is
                            // true when the original height and width both fit within the result
                            // size. For example, an original of 640x480 with a result of 640x480
                            // gives true, while 1920x1080 against 640x480 gives false.
                            boolean sizeLess32m = msg.getBlobObj().originalHeight <= msg.getBlobObj().resultHeight && msg.getBlobObj().originalWidth <= msg.getBlobObj().resultWidth;

                            // A video larger than the target that can be compressed tries
                            // MediaCodecHelper first; when tryCompress returns false, it falls
                            // back to clipVideo.
                            if (!sizeLess32m && msg.getBlobObj().canCompress)
                            {
                                if (MediaCodecHelper.getInstance().tryCompress(msg.getBlobObj())) {
                                    dispatch(msg);
                                } else {
                                    VideoClipper.clipVideo(msg.getBlobObj());
                                    dispatch(msg);
                                }
                            } else if (sizeLess32m && msg.getBlobObj().startTime == -1 && msg.getBlobObj().endTime == -1) {
                                msg.getBlobObj().local16mpath = msg.getBlobObj().localorgpath;
                                File file = new File(msg.getBlobObj().local16mpath);
                                if (file.exists()) {
                                    msg.getBlobObj().videosize = file.length();
                                }
                                AppUtils.sleep(1000L);
                                dispatch(msg);
                            } else {
                                VideoClipper.clipVideo(msg.getBlobObj());
                                dispatch(msg);
                            }
                        } catch (Exception e) {
                            isFailed = true;
                        }
                        if (isFailed) {
                            markUnsent(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.start();
    }

    /**
     * Thumbnail generation runs before save so the stored message carries the new image path and
     * blur bytes. It returns silently when there is no DAO for the session type. A user cancel
     * still persists the message but skips the sender.
     */
    private static void dispatch(VideoChatMessage msg) {
        if (msg == null) {
            return;
        }

        final int sessionType = msg.getSessionType();
        ChatMessageDao dao = DaoManager.getInstance().getMessageDaoByType(sessionType);
        if (dao == null) {
            return;
        }

        generateThumbnail(msg);

        dao.save(msg);

        if (msg.getBlobObj().cancelByUser) {
            return;
        }
        MessageSender sender = ServiceLocator.getMessageSender(sessionType);
        if (sender != null) {
            msg.setStartSendTime(System.currentTimeMillis());
            sender.saveChatMessage(msg, false);
        }
    }

    /**
     * Skipped when startTime is -1, so an untrimmed video keeps whatever thumbnail it already has.
     * Otherwise a full-screen frame is written at quality 80, and its path is recorded only if the
     * file appears on disk. A 90x90 scaled copy is also stored as base64 blur-thumb JPEG bytes.
     * Errors are only logged.
     */
    private static void generateThumbnail(VideoChatMessage msg) {
        final ShortVideoBlob blob = msg.getBlobObj();
        if (blob.startTime == -1) {
            return;
        }
        String videoPath = blob.local16mpath;
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

            if (bmp != null) {
                String newFilePath = FileStore.genNewFilePath();
                ImageUtil.writeBitmap(newFilePath, bmp, 80);
                File newFile = new File(newFilePath);
                if (newFile.exists()) {
                    blob.localimgpath = newFilePath;
                }

                Bitmap blurThumb = BitmapUtils.scaleBitmap(bmp, 90, 90, 0);
                if (blurThumb != null) {
                    blob.thumb_bytes = ByteString.of(ImageUtil.Bitmap2BlurThumbJPEGBytes(blurThumb)).base64();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the message cache DAO and updates only a message already found for the same sender and
     * message time. It sets status 0 and calls encodeBlob before save so the blob fields are
     * persisted, then refreshes the session view.
     */
    private static void markUnsent(VideoChatMessage msg) {
        if (msg.getBlobObj().cancelByUser)
            return;

        ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(msg.getSessionType());
        if (dao == null) {
            return;
        }
        if (dao.getMessageBetween(msg.fromuid, msg.msgtime) != null) {
            msg.setStatus(0);
            msg.encodeBlob();
            dao.save(msg);
            SessionMessageUtil.updateMessage(msg);
        }
    }

    /**
     * Ignores null and any rowid already pending or in progress; notify wakes the worker if it is
     * waiting.
     */
    public void enqueue(VideoChatMessage msg) {
        if (msg == null) {
            return;
        }
        if (isQueued(msg.getRowid())) {
            return;
        }
        synchronized (pending) {
            pending.add(msg);
            pending.notify();
        }
    }

    /**
     * Removes the first pending entry with the same rowid. If that rowid is in progress, it flags
     * the in-flight blob so dispatch skips sending and markUnsent skips it. It then flags and
     * saves the passed message through the cache DAO.
     */
    public void cancel(VideoChatMessage msg) {
        synchronized (pending) {
            long target = msg.getRowid();

            int pos = -1;
            for (int i = 0; i < pending.size(); ++i) {
                if (pending.get(i).getRowid() == target) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0 && pos < pending.size()) {
                pending.remove(pos);
            }
            if (current != null && target == current.getRowid()) {
                current.getBlobObj().cancelByUser = true;
                current = null;
            }

            ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(msg.getSessionType());
            if (dao == null) {
                return;
            }
            msg.getBlobObj().cancelByUser = true;
            dao.save(msg);
        }
    }

    /**
     * Counts the in-progress message as queued as well as pending ones, matching by rowid.
     */
    public boolean isQueued(long rowId) {
        synchronized (pending) {
            if (current != null && current.getRowid() == rowId) {
                return true;
            }
            for (int i = 0; i < pending.size(); ++i) {
                if (pending.get(i).getRowid() == rowId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops pending messages only; a message already in progress is left to finish.
     */
    public void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
