/*
 * Measures and removes cleanable chat media. calculateCleanableSummary walks every message from
 * ChatMessageSender.getAllMessages and adds each message's cleanable size to a per-category total
 * and to a per-session ChatStorageItem, then returns both in a CallStats. The delete methods take
 * either that same full list filtered by category flags, or a per-session list from a
 * ChatMessageSender query, and call deleteMediaForClean on each message. formatSize turns a byte
 * count into a one-decimal megabyte string.
 */
package com.braranor.cocovoice.activity.chat.voip;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatCacheCleaner {
    /**
     * Zero returns "0MB" straight away. Any other value is divided by 1,048,576, raised to at
     * least 0.1 so small sizes never print as "0.0MB", and rounded half-up to one decimal. For
     * example, 1,572,864 bytes is exactly 1.5, giving "1.5MB". 1,000 bytes is about 0.00095, which
     * is raised to 0.1, giving "0.1MB". Negative inputs are also raised to "0.1MB".
     */
    public static String formatSize(long bytes) {
        if (bytes == 0) {
            return "0MB";
        }
        double mb = bytes * 1.0 / (1024 * 1024);
        DecimalFormat format = new DecimalFormat("0.0");
        format.setRoundingMode(RoundingMode.HALF_UP);
        mb = mb < 0.1 ? 0.1 : mb;
        return format.format(mb) + "MB";
    }

    /**
     * Each message type is tied to one flag: File to files, Music to audios, ShortVideo to videos,
     * Image and OrigImage to pictures, and Gif to others. Any other type keeps shouldDelete false
     * and is never touched. This mapping mirrors the switch in calculateCleanableSummary, so a
     * change to one should be made in the other, or the reported sizes will no longer match what
     * gets deleted.
     */
    public static void deleteMediaByFlags(boolean pictures, boolean videos, boolean audios, boolean files, boolean others) {
        List<ChatMessageModel> messages = ChatMessageSender.getAllMessages();
        for (ChatMessageModel message : messages) {
            boolean shouldDelete = false;
            switch (message.getMsgtype()) {
                case ChatMessageModel.kChatMsgType_File:
                    shouldDelete = files;
                    break;
                case ChatMessageModel.kChatMsgType_Music:
                    shouldDelete = audios;
                    break;
                case ChatMessageModel.kChatMsgType_ShortVideo:
                    shouldDelete = videos;
                    break;
                case ChatMessageModel.kChatMsgType_Image:
                case ChatMessageModel.kChatMsgType_OrigImage:
                    shouldDelete = pictures;
                    break;
                case ChatMessageModel.kChatMsgType_Gif:
                    shouldDelete = others;
                    break;
            }
            if (shouldDelete) {
                message.deleteMediaForClean();
            }
        }
    }

    /**
     * The per-session delete methods apply no type check of their own. They delete media for every
     * message the matching ChatMessageSender query returns, so that query alone decides what is
     * removed.
     */
    public static void deleteSessionMedia(String sessionId, int sessionType) {
        List<ChatMessageModel> messages = ChatMessageSender.getSessionMessages(sessionId, sessionType);
        for (ChatMessageModel message : messages) {
            message.deleteMediaForClean();
        }
    }

    public static void deleteSessionPictures(String sessionId, int sessionType) {
        List<ChatMessageModel> messages = ChatMessageSender.getSessionPictures(sessionId, sessionType);
        for (ChatMessageModel message : messages) {
            message.deleteMediaForClean();
        }
    }

    public static void deleteSessionVideos(String sessionId, int sessionType) {
        List<ChatMessageModel> messages = ChatMessageSender.getSessionVideos(sessionId, sessionType);
        for (ChatMessageModel message : messages) {
            message.deleteMediaForClean();
        }
    }

    public static void deleteSessionFiles(String sessionId, int sessionType) {
        List<ChatMessageModel> messages = ChatMessageSender.getSessionFiles(sessionId, sessionType);
        for (ChatMessageModel message : messages) {
            message.deleteMediaForClean();
        }
    }

    public static void deleteSessionAudios(String sessionId, int sessionType) {
        List<ChatMessageModel> messages = ChatMessageSender.getSessionAudios(sessionId, sessionType);
        for (ChatMessageModel message : messages) {
            message.deleteMediaForClean();
        }
    }

    /**
     * Messages whose cleanable size is zero are skipped before any session entry is made. Every
     * other message is counted twice: once in its session's ChatStorageItem, which is created the
     * first time its session id is seen, and once in a global category total. For example, a 2 MB
     * image in session A and a 1 MB file in session B give pictureSize 2 MB, fileSize 1 MB, a
     * total of 3 MB, and two items.
     */
    public static CallStats calculateCleanableSummary() {
        Map<String, ChatStorageItem> sessionMap = new HashMap();
        long pictureSize = 0;
        long videoSize = 0;
        long otherSize = 0;
        long audioSize = 0;
        long fileSize = 0;

        List<ChatMessageModel> messages = ChatMessageSender.getAllMessages();
        for (ChatMessageModel message : messages) {
            long cleanSize = message.getCanCleanFileSize();
            if (cleanSize == 0) {
                continue;
            }

            String sessionId = message.getSessionid();
            // The map is keyed by session id alone. The session type stored on a new item comes
            // from the first message seen for that id.
            ChatStorageItem item = (ChatStorageItem) sessionMap.get(sessionId);
            if (item == null) {
                item = new ChatStorageItem(sessionId, message.getSessionType());
                sessionMap.put(sessionId, item);
            }

            switch (message.getMsgtype()) {
                case ChatMessageModel.kChatMsgType_File:
                    item.addFile(cleanSize);
                    fileSize = fileSize + cleanSize;
                    continue;
                case ChatMessageModel.kChatMsgType_Music:
                    item.addAudio(cleanSize);
                    audioSize = audioSize + cleanSize;
                    continue;
                case ChatMessageModel.kChatMsgType_ShortVideo:
                    item.addVideo(cleanSize);
                    videoSize = videoSize + cleanSize;
                    continue;
                case ChatMessageModel.kChatMsgType_Image:
                case ChatMessageModel.kChatMsgType_OrigImage:
                    item.addImage(cleanSize);
                    pictureSize = pictureSize + cleanSize;
                    continue;
                case ChatMessageModel.kChatMsgType_Gif:
                    item.addText(cleanSize);
                    otherSize = otherSize + cleanSize;
                    continue;
                // A message of any other type has already created or looked up its session's item
                // above, so an item can appear in the list with every size still at zero.
                default:
                    continue;
            }
        }

        // The total size is the sum of all five.
        CallStats summary = new CallStats();
        summary.setPictureSize(pictureSize);
        summary.setVideoSize(videoSize);
        summary.setAudioSize(audioSize);
        summary.setFileSize(fileSize);
        summary.setOtherSize(otherSize);
        summary.setTotalSize(pictureSize + videoSize + audioSize + fileSize + otherSize);
        // The items are copied out of the HashMap, so their order follows the map's iteration and
        // is not sorted.
        summary.setItems(new ArrayList(sessionMap.values()));
        return summary;
    }
}
