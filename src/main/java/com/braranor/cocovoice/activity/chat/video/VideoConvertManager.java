/*
 * Converts queued video chat messages one at a time on a single background thread, which the first
 * getInstance call starts. addToConvert appends a message and wakes the worker. The worker takes
 * the oldest message and records it as currentMessage. It then scales or clips the video, trying
 * VideoManager first and falling back to VideoClipUtil, or reuses the original file. saveAndResend
 * then builds a thumbnail, saves the message and resends it unless the user cancelled, and an
 * exception marks the send as failed. The pendingMessages monitor guards both the queue and
 * currentMessage, so cancelConvert and isConverting see a consistent state.
 */
package com.braranor.cocovoice.activity.chat.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileStore;
import com.braranor.cocovoice.bizlogicservice.ChatMessageService;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SomaThumbnailUtils;
import com.braranor.cocovoice.utils.VideoClipUtil;
import com.braranor.cocovoice.utils.video.VideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class VideoConvertManager {

    private static VideoConvertManager instance;

    /**
     * Queue of messages awaiting conversion, oldest first; its monitor is also the one the worker
     * waits on and the lock for currentMessage.
     */
    private final List<VideoChatMessage> pendingMessages = new ArrayList<>();

    /**
     * Message being converted right now, or null when idle; only changed under the pendingMessages
     * lock.
     */
    private VideoChatMessage currentMessage;

    private VideoConvertManager() {

    }

    /**
     * The first call creates the instance and starts its worker thread; being synchronized keeps
     * that to a single thread.
     */
    public static synchronized VideoConvertManager getInstance() {
        if (instance == null) {
            instance = new VideoConvertManager();
            instance.startConvertThread();
        }
        return instance;
    }

    private void startConvertThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never exits, so the worker lives as long as the process.
                while (true) {
                    try {
                        VideoChatMessage messageVot;

                        // sync to get element from pending messages
                        synchronized (pendingMessages) {
                            // Cleared before waiting so isConverting stops reporting the message
                            // that just finished.
                            getInstance().currentMessage = null;
                            if (pendingMessages.isEmpty()) {
                                // A single wait with no loop: an early wakeup falls through to the
                                // second block, which finds nothing and yields null, and the loop
                                // simply repeats.
                                pendingMessages.wait();
                            }
                        }

                        // Size is checked again because the list may have been cleared or
                        // cancelled between the two locked blocks.
                        synchronized (pendingMessages) {
                            if (pendingMessages.size() > 0) {
                                messageVot = pendingMessages.remove(0);
                            } else {
                                messageVot = null;
                            }
                            getInstance().currentMessage = messageVot;
                        }

                        if (null != messageVot) {
                            boolean crashEncountered = false;
                            try {
                                // Scaling is needed when the original exceeds the target in either
                                // dimension; for example, 1920x1080 against 640x360 takes this
                                // branch, while 640x360 against 640x360 does not.
                                if (messageVot.getBlobObj().originalHeight > messageVot.getBlobObj().resultHeight
                                    || messageVot.getBlobObj().originalWidth > messageVot.getBlobObj().resultWidth) {
                                    if (messageVot.getBlobObj().canCompress) {
                                        boolean isSuccess;
                                        // A false return, not an exception, is what triggers the
                                        // software path below.
                                        isSuccess = VideoManager.getInstance().clipAndScale(messageVot.getBlobObj());
                                        if (isSuccess) {
                                            VideoConvertManager.saveAndResend(messageVot);
                                        } else {
                                            // fall back to software clipping
                                            VideoClipUtil.clipAndScaleVideo_soft(messageVot.getBlobObj());
                                            VideoConvertManager.saveAndResend(messageVot);
                                        }
                                    } else {
                                        // cut video
                                        VideoClipUtil.clipAndScaleVideo_soft(messageVot.getBlobObj());
                                        VideoConvertManager.saveAndResend(messageVot);
                                    }

                                } else {
                                    // Both times at -1 mean no trimming was asked for, so the
                                    // original file is sent unchanged and its size is read from
                                    // disk.
                                    if (messageVot.getBlobObj().startTime == -1 && messageVot.getBlobObj().endTime == -1) {
                                        messageVot.getBlobObj().local16mpath = messageVot.getBlobObj().localorgpath;
                                        File videoFile = new File(messageVot.getBlobObj().local16mpath);
                                        if (videoFile.exists())
                                            messageVot.getBlobObj().videosize = videoFile.length();
                                        HelperFunc.safeSleep(1000L);
                                        VideoConvertManager.saveAndResend(messageVot);
                                    } else {
                                        // cut video
                                        VideoClipUtil.clipAndScaleVideo_soft(messageVot.getBlobObj());
                                        VideoConvertManager.saveAndResend(messageVot);
                                    }

                                }
                                // Reached only if every step above returned normally; an exception
                                // thrown by any branch, including saveAndResend, lands in the
                                // catch.
                                crashEncountered = false;
                            } catch (Exception e) {
                                crashEncountered = true;
                            }
                            if (crashEncountered) {
                                // Runs outside the inner try, so a failure here is caught by the
                                // outer catch and the loop continues.
                                markSendFailed(messageVot);
                            }
                        }
                    } catch (Exception e) {
                        // The outer catch keeps one bad message from ending the worker thread.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * The thumbnail is made before the save so that its fields are stored. A null DAO skips both
     * the save and the resend. A message cancelled by the user is saved but not sent.
     */
    private static void saveAndResend(VideoChatMessage messageVot) {
        if (messageVot == null) {
            return;
        }
        int sessionType = messageVot.getSessionType();

        ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getChatMessageDao(sessionType);
        if (chatMessageDao == null) {
            return;
        }

        createThumbnail(messageVot);
        chatMessageDao.saveMessage(messageVot);

        if (!messageVot.getBlobObj().cancelByUser) {
            ChatMessageService chatMessageService = CocoBizServiceMgr.getChatMessageService(sessionType);
            if (chatMessageService != null) {
                // The send start time is reset because the conversion may have taken a long time
                // since the message was created.
                messageVot.setStartSendTime(System.currentTimeMillis());
                chatMessageService.resendChatMessage(messageVot, false);
            }
        }
    }

    /**
     * Only clipped videos (startTime other than -1) get a new thumbnail; an unclipped original
     * keeps whatever thumbnail fields it already had.
     */
    private static void createThumbnail(VideoChatMessage messageVot) {
        ShortVideoBlob bb = messageVot.getBlobObj();
        if (bb.startTime != -1) {
            String videoPath = bb.local16mpath;
            if (!TextUtils.isEmpty(videoPath)) {
                //create thumb
                Bitmap bitmap;
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
                    if (bitmap != null) {
                        // localimgpath is only set if the written file exists afterwards, so a
                        // failed write leaves the old value.
                        String thumbPath = FileStore.genNewFilePath();
                        ImageUtil.writeBitmap(thumbPath, bitmap, 80);
                        File file = new File(thumbPath);
                        if (file.exists()) {
                            bb.localimgpath = thumbPath;
                        }
                        // The frame is shrunk to 90x90 and encoded by Bitmap2BlurThumbJPEGBytes,
                        // then stored as base64 in thumb_bytes.
                        bitmap = SomaThumbnailUtils.extractThumbnail(bitmap, 90, 90, 0);
                        if (bitmap != null) {
                            byte[] gzipBuffer = ImageUtil.Bitmap2BlurThumbJPEGBytes(bitmap);
                            bb.thumb_bytes = ByteString.of(gzipBuffer).base64();
                        }
                    }
                } catch (Exception e) {
                    // Thumbnail failures are only logged; the caller still saves and resends the
                    // message.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Does nothing for user-cancelled messages, or when the message is no longer in the cache DAO
     * (looked up by fromuid and msgtime). Otherwise it sets status 0, re-encodes the blob so the
     * stored copy matches, saves it and updates the session's send status.
     */
    private static void markSendFailed(VideoChatMessage messageVot) {
        if (!messageVot.getBlobObj().cancelByUser) {
            ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getCacheChatMessageDao(messageVot.getSessionType());
            if (chatMessageDao != null) {
                if (chatMessageDao.getMessage(messageVot.fromuid, messageVot.msgtime) == null) {
                    // message already removed
                    return;
                }

                messageVot.setStatus(0);
                messageVot.encodeBlob();

                chatMessageDao.saveMessage(messageVot);
                SessionUtil.updateSendStatus(messageVot);
            }
        }
    }

    /**
     * Duplicates are rejected by rowid, whether the message is pending or being converted. notify
     * wakes the one worker waiting on the list.
     */
    public void addToConvert(VideoChatMessage messageInfo) {
        if (messageInfo == null) {
            return;
        }

        if (isConverting(messageInfo.getRowid())) {
            return;
        }

        synchronized (pendingMessages) {
            pendingMessages.add(messageInfo);
            pendingMessages.notify();
        }
    }

    /**
     * Removes the first pending entry with the same rowid. If that rowid is being converted, its
     * blob is flagged cancelByUser so saveAndResend skips the resend, but the conversion itself
     * still runs to the end. The passed message is also flagged and saved to the cache DAO.
     */
    public void cancelConvert(VideoChatMessage message) {
        synchronized (pendingMessages) {
            long rowid = message.getRowid();

            int index = -1;
            for (int i = 0; i < pendingMessages.size(); i++) {
                if (pendingMessages.get(i).getRowid() == rowid) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < pendingMessages.size()) {
                pendingMessages.remove(index);
            }
            if (currentMessage != null && rowid == currentMessage.getRowid()) {
                currentMessage.getBlobObj().cancelByUser = true;
                currentMessage = null;
            }

            ChatMessageDao chatMessageDao = CocoDBFactory.getInstance().getCacheChatMessageDao(message.getSessionType());
            if (chatMessageDao != null) {
                message.getBlobObj().cancelByUser = true;
                chatMessageDao.saveMessage(message);
            }
        }
    }

    /**
     * Matches by rowid against both the in-flight message and the queue.
     */
    public boolean isConverting(long rowid) {
        synchronized (pendingMessages) {
            if (currentMessage != null && currentMessage.getRowid() == rowid) {
                return true;
            }

            for (int i = 0; i < pendingMessages.size(); i++) {
                if (pendingMessages.get(i).getRowid() == rowid) {
                    return true;
                }
            }
            return false;
        }
    }

    public void clear() {
        synchronized (pendingMessages) {
            // Only the queue is emptied; a conversion already in progress continues.
            pendingMessages.clear();
        }
    }

}
