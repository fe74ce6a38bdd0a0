/*
 * Static entry points for chat messaging and message storage. Each send method asks ServiceLocator
 * for the MessageSender of the session type and does nothing if none is returned. Text longer than
 * 2048 characters is split: the first chunk is sent at once and the rest are posted to the main
 * handler. resendUnsentMessages runs on a background thread; it resends messages that may
 * auto-resend, re-decodes stored blobs of unread messages, and then dispatches rich media
 * messages. The remaining methods wrap DaoManager queries, saves and deletes, and
 * ChatCacheCleaner's sizing and deletion run on getAllMessages and the getSession* queries.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.bizlogicservice.MessageSender;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ChatMessageSender {
    /**
     * Package-private delegate to parseAndResendBlobs. resendUnsentMessages calls it only after
     * both resend passes have finished.
     */
    static void restoreMessageBlobs() {
        parseAndResendBlobs();
    }

    /**
     * All work runs through ThreadUtils.execute under the name "checkAndSendMessages", in a fixed
     * order: P2P resends, group resends, blob re-decoding, then rich media dispatch. A null DAO or
     * a null list skips only that store's pass.
     */
    public static void resendUnsentMessages() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ChatMessageDao friendDao = DaoManager.getInstance().getP2pMessageDao();
                if (friendDao != null) {
                    List<ChatMessageModel> all = friendDao.getAllMessages();
                    if (all != null) {
                        for (ChatMessageModel cm : all) {
                            // Only messages whose canAutoResendNow is true are resent.
                            // resendMessage stamps a new start time on each one before saving it.
                            if (cm.canAutoResendNow()) {
                                ChatMessageSender.resendMessage(cm);
                            }
                        }
                    }
                }
                ChatMessageDao sessionDao = DaoManager.getInstance().getGroupMessageCache();
                if (sessionDao != null) {
                    List<ChatMessageModel> sessionAll = sessionDao.getAllMessagesList();
                    if (sessionAll != null) {
                        for (ChatMessageModel sessionMessage : sessionAll) {
                            if (sessionMessage.canAutoResendNow()) {
                                ChatMessageSender.resendMessage(sessionMessage);
                            }
                        }
                    }
                }
                ChatMessageSender.restoreMessageBlobs();
                ChatMessageSender.dispatchRichMessages();
            }
        }, "checkAndSendMessages");
    }

    /**
     * For each unread message, the stored blob is decoded again, as a P2PMessageNotify for the P2P
     * store or a GroupMessageNotify for the group store, and turned into a fresh model. The fresh
     * model takes the stored message's row id, is saved to the same DAO, and is passed to
     * saveMessageWithSound with 0. A null result or a kChatMsgType_Future result leaves the stored
     * record as it is.
     */
    private static void parseAndResendBlobs() {
        ChatMessageDao friendDao = DaoManager.getInstance().getP2pMessageDao();
        if (friendDao != null) {
            List<ChatMessageModel> all = friendDao.getUnreadMessages();
            if (all != null) {
                for (ChatMessageModel cm : all) {
                    // Any Throwable from decoding or saving one message is caught and dropped, so
                    // one bad blob does not stop the rest of the loop.
                    try {
                        ChatMessageModel message = ChatMessageUtil
                                .parseP2PNotify(WireUtils.parseMessage(cm.getBlobdata(), P2PMessageNotify.class));
                        if (!(message == null || message.getMsgtype() == ChatMessageModel.kChatMsgType_Future)) {
                            message.setRowid(cm.getRowid());
                            friendDao.save(message);
                            SessionMessageUtil.saveMessageWithSound(message, 0);
                        }
                    } catch (Throwable th) {
                    }
                }
            }
        }
        ChatMessageDao sessionDao = DaoManager.getInstance().getGroupMessageCache();
        if (sessionDao != null) {
            List<ChatMessageModel> sessionAll = sessionDao.getUnreadMessages();
            if (sessionAll != null) {
                for (ChatMessageModel sessionMessage : sessionAll) {
                    try {
                        ChatMessageModel sessionMsg = GroupMessageUtil.buildChatMessage(WireUtils
                                .parseMessage(sessionMessage.getBlobdata(), GroupMessageNotify.class));
                        if (!(sessionMsg == null || sessionMsg.getMsgtype() == ChatMessageModel.kChatMsgType_Future)) {
                            sessionMsg.setRowid(sessionMessage.getRowid());
                            sessionDao.save(sessionMsg);
                            SessionMessageUtil.saveMessageWithSound(sessionMsg, 0);
                        }
                    } catch (Throwable th2) {
                    }
                }
            }
        }
    }

    /**
     * Asks the P2P store for rich media messages using the string "10000" and the current user's
     * id, and hands each one to FullScreenTipManager. LoginedUserManager.getCurrentUser() is
     * dereferenced here, so it must be non-null whenever a P2P DAO exists.
     */
    public static void dispatchRichMessages() {
        ChatMessageDao2 dao = DaoManager.getInstance().getP2pMessageDao();
        if (dao != null) {
            for (RichMediaChatMessage message : dao.getRichMediaChatMessages(
                    String.valueOf(10000), LoginedUserManager.getCurrentUser().getUserId())) {
                FullScreenTipManager.getInstance().onRichMediaReceived(message);
            }
        }
    }

    /**
     * A 5000-character text goes out as follows. Characters 0 to 2048 are sent at once. In the
     * next pass, 2048 to 4096 is posted with a 200 ms delay, and index becomes 6144. Because 6144
     * > 5000, the tail from 4096 to 5000 is posted with a 300 ms delay. Delays are counted from
     * when each chunk is posted, not chained, so all middle chunks are due at about 200 ms and the
     * tail at about 300 ms. Texts of 2048 characters or fewer skip the loop and are sent in one
     * call. A null text throws at text.length().
     */
    public static void sendText(long sessionId, String text, int sessionType, RelateMsgPB relateMsg) {
        int index;
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            // Long texts go out in 2048-character chunks; later chunks are posted with a delay
            int textLimit = 2048;
            if (text.length() > textLimit) {
                String body;
                index = textLimit;
                int beginIndex = 0;
                while (true) {
                    if (beginIndex > 0) {
                        body = text.substring(beginIndex, index);
                        sendTextDelayed(sessionId, body, sessionType, 200, relateMsg);
                        beginIndex = index;
                        index += textLimit;
                    } else {
                        body = text.substring(beginIndex, index);
                        messageSender.sendText(sessionId, body, relateMsg);
                        beginIndex = index;
                        index += textLimit;
                    }
                    // A text whose length is an exact multiple of 2048 ends here. For example,
                    // with 4096 characters, beginIndex reaches 4096 right after the second chunk,
                    // so no empty tail is posted.
                    if (beginIndex >= text.length()) {
                        return;
                    }
                    // When the next full chunk would run past the end, the rest of the text goes
                    // out as one final chunk with the longer 300 ms delay, which keeps it behind
                    // the 200 ms chunks.
                    if (index > text.length()) {
                        sendTextDelayed(sessionId, text.substring(beginIndex), sessionType, 300, relateMsg);
                        return;
                    }
                }
            }
            messageSender.sendText(sessionId, text, relateMsg);
        }
    }

    /**
     * Uses the same chunking as sendText, but goes through sendTextMentioning. The same userIds
     * list is passed with every chunk, so each chunk carries the full mention list.
     */
    public static void sendTextWithMentions(long sessionId, String text, List<Long> userIds, int sessionType, RelateMsgPB relateMsg) {
        int index;
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            // Long texts go out in 2048-character chunks; later chunks are posted with a delay
            int textLimit = 2048;
            if (text.length() > textLimit) {
                String body;
                index = textLimit;
                int beginIndex = 0;
                while (true) {
                    if (beginIndex > 0) {
                        body = text.substring(beginIndex, index);
                        sendTextWithMentionsDelayed(sessionId, body, userIds, sessionType, 200, relateMsg);
                        beginIndex = index;
                        index += textLimit;
                    } else {
                        body = text.substring(beginIndex, index);
                        messageSender.sendTextMentioning(sessionId, body, userIds, relateMsg);
                        beginIndex = index;
                        index += textLimit;
                    }
                    if (beginIndex >= text.length()) {
                        return;
                    }
                    if (index > text.length()) {
                        sendTextWithMentionsDelayed(sessionId, text.substring(beginIndex), userIds, sessionType, 300, relateMsg);
                        return;
                    }
                }
            }
            messageSender.sendTextMentioning(sessionId, text, userIds, relateMsg);
        }
    }

    /**
     * Looks up the MessageSender again when the Runnable runs on the main thread, instead of
     * reusing the caller's. If none is returned at that moment, the chunk is dropped without any
     * notice.
     */
    private static void sendTextDelayed(final long sessionId, final String text, final int sessionType, int delay, final RelateMsgPB relateMsg) {
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
                if (messageSender != null) {
                    messageSender.sendText(sessionId, text, relateMsg);
                }
            }
        }, delay);
    }

    /**
     * Does the same as sendTextDelayed, for mention chunks. The userIds list is captured by
     * reference, not copied, so changes made to it before the post runs are seen by the send.
     */
    private static void sendTextWithMentionsDelayed(final long sessionId, final String text, final List<Long> userIds, final int sessionType, int delay, final RelateMsgPB relateMsg) {
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
                if (messageSender != null) {
                    messageSender.sendTextMentioning(sessionId, text, userIds, relateMsg);
                }
            }
        }, delay);
    }

    /**
     * A null or missing file is ignored. The duration is cast to int, which truncates toward zero,
     * so 3.9 seconds is sent as 3.
     */
    public static void sendAudio(long sessionId, File file, double durationTime, int sessionType, RelateMsgPB relateMsg) {
        if (file != null && file.exists()) {
            MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
            if (messageSender != null) {
                messageSender.sendVoice(sessionId, file.getAbsolutePath(), (int) durationTime, relateMsg);
            }
        }
    }

    /**
     * sendSticker and sendGifUrl both call sendEmoticon. They differ only in what the string
     * holds.
     */
    public static void sendSticker(long sessionId, String sticker, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendEmoticon(sessionId, sticker, relateMsg);
        }
    }

    public static void sendGifUrl(long sessionId, String gifUrl, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendEmoticon(sessionId, gifUrl, relateMsg);
        }
    }

    /**
     * The label is built from two parts. A non-empty name contributes "name, " and a non-empty
     * description is appended after it. So "Park" and "Main St" give "Park, Main St"; a name alone
     * gives "Park, " with the trailing separator; and both empty give "". A null location sends
     * nothing.
     */
    public static void sendLocation(long sessionId, UserLocation location, int sessionType, RelateMsgPB relateMsg) {
        if (location != null) {
            MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
            if (messageSender != null) {
                messageSender.sendLocation(sessionId, location.latitude, location.longitude,
                        (TextUtils.isEmpty(location.getName()) ? "" : location.getName() + ", ")
                                + (TextUtils.isEmpty(location.description) ? "" : location.description)
                        , relateMsg);
            }
        }
    }

    /**
     * A null or empty link is dropped before any sender lookup. Otherwise the link is sent through
     * sendQuote.
     */
    public static void sendLink(long sessionId, String link, int sessionType, RelateMsgPB relateMsg) {
        if (!TextUtils.isEmpty(link)) {
            MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
            if (messageSender != null) {
                messageSender.sendQuote(sessionId, link, relateMsg);
            }
        }
    }

    public static void sendShortVideo(long sessionId, ShortVideoBlob videoBlob, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendShortVideo(sessionId, videoBlob, relateMsg);
        }
    }

    public static void sendGif(long sessionId, GifModel gif, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendGif(sessionId, gif, relateMsg);
        }
    }

    public static void sendContactCard(long sessionId, long userId, long friendId, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendUserCard(sessionId, userId, friendId, relateMsg);
        }
    }

    public static void sendMusic(long sessionId, MusicBlob musicBlob, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendMusic(sessionId, musicBlob, relateMsg);
        }
    }

    /**
     * The paths are sent one by one, in list order, on a background thread named "sendFile". The
     * boolean returned by sendLocalFile is ignored, so missing or zero-length files are skipped
     * without any notice. A null list sends nothing.
     */
    public static void sendFiles(long sessionId, List<String> files, int sessionType, RelateMsgPB relateMsg) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (files != null) {
                    for (int i = 0; i < files.size(); i++) {
                        ChatMessageSender.sendLocalFile(sessionId, (String) files.get(i), sessionType, relateMsg);
                    }
                }
            }
        }, "sendFile");
    }

    public static void sendMiniGame(long sessionId, MiniGamePB gamePB, int sessionType, RelateMsgPB relateMsg) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendMiniGame(sessionId, gamePB, relateMsg);
        }
    }

    public static void sendMiniGameWithText(long sessionId, MiniGamePB gamePB, String text, int sessionType) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendMiniGameInvite(sessionId, gamePB, text);
        }
    }

    public static void sendMiniGameToSession(String sessionId, MiniGamePB gamePB, String text, int sessionType) {
        if (gamePB != null && !TextUtils.isEmpty(text)) {
            MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
            if (messageSender != null) {
                messageSender.sendMiniGameToSession(sessionId, gamePB, text);
            }
        }
    }

    /**
     * Returns false only for a missing or zero-length file. Otherwise it returns true, even when
     * no MessageSender is found. The extension is everything after the last '.' in the whole path,
     * lowercased for the MimeTypeMap lookup. For example, "/sdcard/Report.PDF" becomes "pdf",
     * which maps to "application/pdf". A path with no dot, or an extension with no MIME match
     * (such as one taken from a dotted directory name, which contains '/'), falls back to
     * "application/octet-stream".
     */
    private static boolean sendLocalFile(long sessionId, String path, int sessionType, RelateMsgPB relateMsg) {
        File f = new File(path);
        if (!f.exists() || f.length() == 0) {
            return false;
        }
        String fileName;
        int pos;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String name = f.getName();
        String ext = "";
        fileName = path;
        pos = fileName.lastIndexOf('.');
        if (pos != -1) {
            ext = fileName.substring(pos + 1);
        }
        FileBlob fileBlob = new FileBlob();
        fileBlob.name = name;
        fileBlob.fileSize = f.length();
        fileBlob.localPath = path;
        fileBlob.isOrgPath = true;
        if (ext.length() != 0) {
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase());
            if (mimeType != null) {
                fileBlob.mimeType = mimeType;
            } else {
                fileBlob.mimeType = "application/octet-stream";
            }
        } else {
            fileBlob.mimeType = "application/octet-stream";
        }
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.sendFile(sessionId, fileBlob, relateMsg);
        }
        return true;
    }

    /**
     * Passes the model to resendChatMessage with the session id given by the caller. The
     * MessageSender is chosen by the sessionType argument, not by the model's own session type.
     */
    public static void sendMessageModel(long sessionId, ChatMessageModel chatMessage, int sessionType) {
        MessageSender messageSender = ServiceLocator.getMessageSender(sessionType);
        if (messageSender != null) {
            messageSender.resendChatMessage(sessionId, chatMessage);
        }
    }

    /**
     * The MessageSender is chosen from the message's own session type. The start send time is
     * reset to the current time in milliseconds before saveChatMessage is called with true, so an
     * auto-resend records when that attempt began. A null message is ignored.
     */
    public static void resendMessage(ChatMessageModel chatMessage) {
        if (chatMessage != null) {
            MessageSender messageSender = ServiceLocator.getMessageSender(chatMessage.getSessionType());
            if (messageSender != null) {
                chatMessage.setStartSendTime(System.currentTimeMillis());
                messageSender.saveChatMessage(chatMessage, true);
            }
        }
    }

    /**
     * Thin pass-throughs to the message service. saveRtcMessage returns whatever model
     * buildChatMessage produces, and updateRtcMessage writes to the given row id.
     */
    public static ChatMessageModel saveRtcMessage(RtcChatMessage message, long localSave) {
        return ServiceLocator.getMessageService().buildChatMessage(message, localSave);
    }

    public static void updateRtcMessage(RtcChatMessage message, long rowid) {
        ServiceLocator.getMessageService().saveRtcMessage(message, rowid);
    }

    /**
     * Acts only when sessionType is 0, the session id is not 10000, and the session id is not the
     * current user's own id. In every other case it does nothing. The current user must be
     * non-null for this check to run.
     */
    public static void clearSessionIfNotSystem(long sessionId, int sessionType) {
        if (10000L != sessionId && sessionId != LoginedUserManager.getCurrentUser().getUserId() && sessionType == 0) {
            ServiceLocator.getMessageService().clearSessionMessages(sessionId);
        }
    }

    /**
     * Uses the same three guards as clearSessionIfNotSystem, but calls clearHistory instead of
     * clearSessionMessages.
     */
    public static void clearSessionHistory(long sessionId, int sessionType) {
        if (10000L != sessionId && sessionId != LoginedUserManager.getCurrentUser().getUserId() && sessionType == 0) {
            ServiceLocator.getMessageService().clearHistory(sessionId);
        }
    }

    /**
     * A null or empty query returns an empty list without touching either DAO. The order of the
     * replacements matters: '/' is doubled first, so the slashes added before '%' and '_' are not
     * doubled again. For example, "50%_a/b" becomes "50/%/_a//b". None of these characters is
     * special in a regex or in a replacement string. P2P results come first, followed by group
     * results.
     */
    public static List<ChatMessageModel> findMessagesLike(String query) {
        List<ChatMessageModel> modelList = new ArrayList();
        if (TextUtils.isEmpty(query)) {
            return modelList;
        }
        // Escape LIKE wildcards, using '/' as the escape character
        query = query.replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_");
        modelList.addAll(DaoManager.getInstance().getP2pMessageDao().getMessagesByConversation(query));
        modelList.addAll(DaoManager.getInstance().getGroupMessageCache().getMessagesByConversation(query));
        return modelList;
    }

    /**
     * Combines the P2P store's getPendingMessages with the group store's getAllMessages. This is
     * the single list ChatCacheCleaner uses both to size cleanable media and to delete by category
     * flags.
     */
    public static List<ChatMessageModel> getAllMessages() {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getP2pMessageDao().getPendingMessages());
        modelList.addAll(DaoManager.getInstance().getGroupMessageCache().getAllMessages());
        return modelList;
    }

    /**
     * Each getSession* method copies the DAO result for the store chosen by type into a new
     * ArrayList. Callers can change the returned list without changing the DAO's list.
     */
    public static List<ChatMessageModel> getSessionMessages(String sessionId, int type) {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getMessageDaoByType(type).getFailedMessages(sessionId));
        return modelList;
    }

    public static List<ChatMessageModel> getSessionPictures(String sessionId, int type) {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getMessageDaoByType(type).getImageMessages(sessionId));
        return modelList;
    }

    public static List<ChatMessageModel> getSessionVideos(String sessionId, int type) {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getMessageDaoByType(type).getVoiceMessages(sessionId));
        return modelList;
    }

    public static List<ChatMessageModel> getSessionFiles(String sessionId, int type) {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getMessageDaoByType(type).getVideoMessages(sessionId));
        return modelList;
    }

    public static List<ChatMessageModel> getSessionAudios(String sessionId, int type) {
        List<ChatMessageModel> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getMessageDaoByType(type).getFileMessages(sessionId));
        return modelList;
    }

    /**
     * Returns an empty list when there is no P2P DAO, so callers never receive null.
     */
    public static List<RtcChatMessage> getRtcMessages(long sessionId) {
        if (DaoManager.getInstance().getP2pMessageDao() == null) {
            return new ArrayList();
        }
        List<RtcChatMessage> modelList = new ArrayList();
        modelList.addAll(DaoManager.getInstance().getP2pMessageDao().getRtcChatMessages(sessionId));
        return modelList;
    }

    /**
     * Without a P2P DAO this does nothing, and the listener is never called.
     */
    public static void deleteRtcMessages(long sessionId, DBOperateDeleteListener listener) {
        if (DaoManager.getInstance().getP2pMessageDao() != null) {
            DaoManager.getInstance().getP2pMessageDao().deleteChatMessages(sessionId, listener);
        }
    }

    /**
     * Short videos are kept only if addToPicViewList returns true. Images and original images are
     * kept only if canForward returns true. Every other type is kept. Rejected messages are
     * gathered first and removed after the loop, because removing them during the for-each would
     * throw ConcurrentModificationException. A null or empty query result gives an empty list.
     */
    public static List<ChatMessageModel> getForwardableMessages(String sessionId, int type) {
        List<ChatMessageModel> messages = new ArrayList();
        ChatMessageDao dao = DaoManager.getInstance().getMessageDaoByType(type);
        if (dao != null) {
            List<ChatMessageModel> recvMsgs = dao.getLinkMessages(sessionId);
            List<ChatMessageModel> remove = new ArrayList();
            if (recvMsgs != null && recvMsgs.size() > 0) {
                for (ChatMessageModel msg : recvMsgs) {
                    if (msg.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
                        if (!((VideoChatMessage) msg).addToPicViewList()) {
                            remove.add(msg);
                        }
                    } else if ((msg.getMsgtype() == ChatMessageModel.kChatMsgType_Image || msg.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) && !msg.canForward()) {
                        remove.add(msg);
                    }
                }
                recvMsgs.removeAll(remove);
                messages.addAll(recvMsgs);
            }
        }
        return messages;
    }

    /**
     * Filters the same way as getForwardableMessages, with one difference: File messages must also
     * pass canForward to stay in the list.
     */
    public static List<ChatMessageModel> getExportableMessages(String sessionId, int type) {
        List<ChatMessageModel> messages = new ArrayList();
        ChatMessageDao dao = DaoManager.getInstance().getMessageDaoByType(type);
        if (dao != null) {
            List<ChatMessageModel> recvMsgs = dao.getLocationMessages(sessionId);
            List<ChatMessageModel> remove = new ArrayList();
            if (recvMsgs != null && recvMsgs.size() > 0) {
                for (ChatMessageModel msg : recvMsgs) {
                    if (msg.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
                        if (!((VideoChatMessage) msg).addToPicViewList()) {
                            remove.add(msg);
                        }
                    } else if ((msg.getMsgtype() == ChatMessageModel.kChatMsgType_Image || msg.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage || msg.getMsgtype() == ChatMessageModel.kChatMsgType_File) && !msg.canForward()) {
                        remove.add(msg);
                    }
                }
                recvMsgs.removeAll(remove);
                messages.addAll(recvMsgs);
            }
        }
        return messages;
    }

    /**
     * Uses getMessageCacheByType, not getMessageDaoByType. A null DAO makes this a no-op.
     */
    public static void deleteSessionMessages(String sessionId, int type) {
        ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(type);
        if (dao != null) {
            dao.deleteConversation(sessionId);
        }
    }

    /**
     * Looks up the store with getMessageCacheByType, like deleteSessionMessages. A null DAO drops
     * the model without any error.
     */
    public static void saveMessage(ChatMessageModel model, int type) {
        ChatMessageDao dao = DaoManager.getInstance().getMessageCacheByType(type);
        if (dao != null) {
            dao.save(model);
        }
    }
}
