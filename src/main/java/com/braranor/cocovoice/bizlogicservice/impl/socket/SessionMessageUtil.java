package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.Editable;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.dao.ChatMessageDao2;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.DraftModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers around the SessionDao from getSessionCache. Each method does nothing, or returns
 * null, 0 or false, when that DAO is unavailable.
 */
public class SessionMessageUtil {

    public static SessionModel getSession(int sessionType, String sessionId) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return null;
        return dao.getSession(sessionType, sessionId);
    }

    public static boolean isCurrentSession(String sessionId, int sessionType) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return false;
        return dao.isOpenSession(sessionType, sessionId);
    }

    public static void setCurrentSession(SessionModel session) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.setOpenSession(session);
    }

    /**
     * Messages sent by the current user go through saveMessageOptions. All other messages go
     * through saveMessageWithFlags, which also takes an unread count.
     */
    public static void saveAndSend(ChatMessageModel chatMessage, int count, boolean add) {
        if (chatMessage.getFromuid() == AppUtils.getCurrentUserId()) {
            persistMessage(chatMessage, true, true, true);
        } else {
            // Arguments are realSave, lastMessage, count, sound=false, checkUnread=true, and
            // append taken from the add parameter.
            persistMessage(chatMessage, true, true, count,false, true, add);
        }
    }

    public static void saveMessage(ChatMessageModel message) {
        if (message.getFromuid() == AppUtils.getCurrentUserId()) {
            persistMessage(message, false, true, true);
        } else {
            // realSave is false here, unlike saveAndSend. Incoming messages use count 0 with no
            // sound, no unread check and no append.
            persistMessage(message, false, true, 0, false, false, false);
        }
    }

    public static void saveMessageWithSound(ChatMessageModel message, int c) {
        if (message.getFromuid() == AppUtils.getCurrentUserId()) {
            persistMessage(message, true, true, true);
        } else {
            // For incoming messages the five-argument overload is used, so the fifth argument is
            // checkUnread (true) and sound is passed as false.
            persistMessage(message, true, true, c,true);
        }
    }

    public static void saveMessageQuietly(ChatMessageModel message) {
        if (message.getFromuid() == AppUtils.getCurrentUserId()) {
            persistMessage(message, true, false, false);
        } else {
            // This path does not mark the message as the session's last message, plays no sound
            // and skips the unread check.
            persistMessage(message, true, false, 0,false);
        }
    }

	public static void sendRtcMessage(ChatMessageModel message) {
        if (message.getFromuid() == AppUtils.getCurrentUserId()) {
            persistMessage(message, true, true, true);
        } else {
            // An incoming RTC message uses an unread count of 1 with no unread check.
            persistMessage(message, true, true, 1,false);
            // A public account's message also brings up the chat list's public accounts row.
            if (message.isPublicAccountMsg()) {
                SessionUtil.updatePublicAccountAllSessionByChat(message);
            }
        }
        // Type 8 is also written to the call log. The cast requires every type-8 message to be an
        // RtcChatMessage.
        if(message.getMsgtype() == ChatMessageModel.kChatMsgType_RTC){
        	// save call message
        	CallLogHelper.saveP2pCallMessage((RtcChatMessage) message);
        }
	}

    /**
     * Overload with sound=false and append=false.
     */
    private static void persistMessage(ChatMessageModel chatMessage, boolean realSave, boolean lastMessage,
            int consumeCount, boolean checkUnread) {
        persistMessage(chatMessage, realSave, lastMessage, consumeCount, false, checkUnread);
    }

    private static void persistMessage(ChatMessageModel chatMessage, boolean realSave, boolean lastMessage,
            int consumeCount, boolean sound, boolean checkUnread) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
        	return;
        }
        dao.saveMessageWithFlags(chatMessage, realSave, lastMessage, consumeCount, sound, checkUnread, false);
    }
    
    private static void persistMessage(ChatMessageModel chatMessage, boolean realSave, boolean lastMessage,
            int consumeCount, boolean sound, boolean checkUnread, boolean append) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
        	return;
        }
        dao.saveMessageWithFlags(chatMessage, realSave, lastMessage, consumeCount,sound, checkUnread, append);
    }
    
    /**
     * Overload with checkUnread=false.
     */
    private static void persistMessage(ChatMessageModel chatMessage, boolean realSave, boolean lastMessage, boolean sound) {
		persistMessage(chatMessage, realSave, lastMessage, sound, false);
	}
    private static void persistMessage(ChatMessageModel chatMessage, boolean realSave, boolean lastMessage, boolean sound, boolean checkUnread) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;

        dao.saveMessageOptions(chatMessage, realSave, lastMessage, sound,checkUnread);
    }

    public static void saveReadMessage(ChatMessageModel message) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (null == user) {
            return;
        }
        long userId = user.getUserId();
        if (message.getFromuid() == userId) {
            // Neither branch does a real save or marks the message as the last message. Incoming
            // messages pass sound=true, count 0 and checkUnread=false.
            persistMessage(message, false, false, false, true);
        } else {
            persistMessage(message, false, false, 0, true, false);
        }
    }

    public static void saveDraft(String sessionId, int sessionType, String draft, boolean notify,
            List<TimedText> textList, Editable oldEdit) {
        if (null == LoginedUserManager.getCurrentUser()) {
            return;
        }
        ChatMessageModel message = new ChatMessageModel();
        message.setContent(draft);
        message.setSessionid(sessionId);
        // Type 1 sessions are stored in the group table and type 2 sessions get fromtype 2. Any
        // other type keeps the model's defaults.
        if (sessionType == 1) {
            message.setFromGroupTable();
        } else if (sessionType == 2) {
            message.setFromtype(2);
        }
        // Message type -1 marks this model as a draft entry, not a chat message.
        message.setMsgtype(-1);
        message.setFromuid(LoginedUserManager.getCurrentUser().getUserId());
        message.setDraftModel(new DraftModel(null, textList, oldEdit));
        try {
			// When the session id is not numeric, touid is simply left unset.
			message.setTouid(Long.parseLong(sessionId));
		} catch (NumberFormatException e) {
		}
        // An empty draft is written only when the session already exists. Clearing a draft
        // therefore updates an existing session but never creates a new one.
        if (null != getSession(sessionType, sessionId) || !TextUtils.isEmpty(draft))
            persistMessage(message, false, false, notify);
    }

    /**
     * Returns null when there is no session or no draft text. If the stored mention data cannot be
     * parsed, it is ignored and only the plain text is returned.
     */
    public static DraftModel loadDraft(String sessionId, int sessionType) {
        DraftModel draftModel = null;
        SessionModel session = getSession(sessionType, sessionId);
        if (null != session && !TextUtils.isEmpty(session.getDraft())) {
            draftModel = new DraftModel(session.getDraft());
            String dat = session.getDraftAt();
            if (!TextUtils.isEmpty(dat)) {
                try {
                    DraftModel draftRoot = JSONUtils.fromJson(dat, DraftModel.class);
                    draftModel.atDatas = draftRoot.atDatas;
                    draftModel.atSpanUsers = draftRoot.atSpanUsers;
                    draftModel.atSpanFlag = draftRoot.atSpanFlag;
                } catch (Throwable ignore) {
                }
            }
        }
        return draftModel;
    }

    public static int getTotalUnreadCount() {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return 0;
        return dao.getUnreadCount();
    }

    public static boolean hasNoSessions() {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return false;
        return !dao.hasSessions();
    }

    public static void clearSessionUnread(String sessionId, int sessionType) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.clearUnread(sessionId, sessionType);
    }

    public static void clearSession(String sessionId, int sessionType) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.clearSessionContent(sessionId, sessionType);
    }

    public static void deleteMessage(ChatMessageModel message) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.deleteMessage(message);
    }

    public static void updateMessage(ChatMessageModel message) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.saveMessage(message);
    }

    public static int getSessionUnreadCount(String sessionId, int sessionType) {
        SessionModel session = getSession(sessionType, sessionId);
        if (null == session) return 0;
        return session.getUnReadCount();
    }

    /**
     * Synchronized so that two refreshes never run over the session list at the same time. Any
     * exception is logged. The refreshed flag is set only when the pass completes, and not when
     * the list is empty.
     */
    public synchronized static void refreshSessions() {
        try {
            if (DaoManager.getInstance().getSessionCache() == null) return;
            List<SessionModel> sessionsList = DaoManager.getInstance().getSessionCache().listSessions(false);
            if (AppUtils.isEmpty(sessionsList)) {
                return;
            }


            List<SessionModel> expired = new ArrayList<SessionModel>();

            List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
            for (SessionModel session : sessionsList) {
                // Only sessions with content type 8 are refreshed.
                if (session.getContentType() != 8) {
                    continue;
                }
                // The DAO is looked up again for each session, and a session is skipped if it is
                // unavailable.
                ChatMessageDao2 dao = DaoManager.getInstance().getP2pMessageCache();
                if (null == dao) {
                	continue;
                }
                ChatMessageModel msg = dao.getLastMessage(session.getSessionId());

                // A session with no remaining last message is collected and handled after the
                // loop, so nothing is written while the list is still being walked.
                if (null != msg) {
                    messages.add(msg);
                } else {
                    expired.add(session);
                }
            }
            if (!AppUtils.isEmpty(messages)) {
                for (ChatMessageModel message : messages) {
                    saveMessageQuietly(message);
                }
            }
            if (!AppUtils.isEmpty(expired)) {
                for (SessionModel session : expired) {
                    SessionMessageUtil.clearSession("" + session.getSessionId(), session.getSessionType());
                }
            }

            UserPrefs.setUpdatedSessionForFilterRtcChat(true);
        } catch (Exception ignored) {
            AZusLog.e("SessionUtil", ignored);
        }
    }

    public static void updateMessageBlob(long msgId, int sessionType, byte[] blob) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) return;
        dao.updateSessionData(msgId, sessionType, blob);
    }

}
