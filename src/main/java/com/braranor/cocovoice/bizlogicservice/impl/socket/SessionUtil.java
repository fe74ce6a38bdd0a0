package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.Editable;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.chat.SimpleAtData;
import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.P2PChatMessageDao;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.DraftModel;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static wrappers over SessionDao. When the DAO is null, each call does nothing or returns a
 * default: null, false or 0.
 */
public class SessionUtil
{
    public static SessionModel getSession(final int sessionType, final String sessionId) {
        SessionModel session = null;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            session = sessionDao.getSession(sessionType, sessionId);
        }
        return session;
    }
    
    public static boolean isCurrentSession(final String sessionId, final int sessionType) {
        boolean currentSession = false;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            currentSession = sessionDao.isCurrentSession(sessionType, sessionId);
        }
        return currentSession;
    }
    
    public static void setCurrentSession(final SessionModel currentSession) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.setCurrentSession(currentSession);
        }
    }
    
    public static void updateSendStatus(final ChatMessageModel chatMessageModel) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.saveMessage(chatMessageModel);
        }
    }
    
    /**
     * Own messages update the sent side, with the update time changed and unread cleared. Others
     * update the received side with unread count 1 and addUnreadCount false.
     */
    public static void updateSessionByChat(final ChatMessageModel chatMessageModel) {
        if (chatMessageModel.getFromuid() == HelperFunc.getUserId()) {
            updateSentSession(chatMessageModel, true, true, true);
        }
        else {
            updateReceivedSession(chatMessageModel, true, true, 1, false);
        }
        // Any msgtype 8 message is cast to RtcChatMessage here. Passing one of another class
        // throws ClassCastException.
        if (chatMessageModel.getMsgtype() == ChatMessageModel.kChatMsgType_RTC) {
            CallLogHelper.updateCallLogAddVoipMessage((RtcChatMessage)chatMessageModel);
        }
    }
    
    /**
     * Unlike the one-argument overload, this one passes the caller's unread count and mention flag
     * and never touches the call log.
     */
    public static void updateSessionByChat(final ChatMessageModel chatMessageModel, final int unReadCount, final boolean isMentioned) {
        if (chatMessageModel.getFromuid() == HelperFunc.getUserId()) {
            updateSentSession(chatMessageModel, true, true, true);
        }
        else {
            updateReceivedSessionDetailed(chatMessageModel, true, true, unReadCount, false, true, isMentioned);
        }
    }
    
    /**
     * Both branches leave the session's update time as it was. The received side passes unread
     * count 0 without adding.
     */
    public static void updateSessionByChatNotChangeUpdateTime(final ChatMessageModel chatMessageModel) {
        if (chatMessageModel.getFromuid() == HelperFunc.getUserId()) {
            updateSentSession(chatMessageModel, false, true, true);
        }
        else {
            updateReceivedSessionDetailed(chatMessageModel, false, true, 0, false, false, false);
        }
    }
    
    /**
     * The received side adds unReadCount to the existing count instead of passing it as the value.
     */
    public static void updateSessionByFutureChat(final ChatMessageModel chatMessageModel, final int unReadCount) {
        if (chatMessageModel.getFromuid() == HelperFunc.getUserId()) {
            updateSentSession(chatMessageModel, true, true, true);
        }
        else {
            updateReceivedSession(chatMessageModel, true, true, unReadCount, true);
        }
    }
    
    /**
     * The update time changes, but the content is not replaced and unread is not cleared.
     */
    public static void updateSessionForFilterRTCChat(final ChatMessageModel chatMessageModel) {
        if (chatMessageModel.getFromuid() == HelperFunc.getUserId()) {
            updateSentSession(chatMessageModel, true, false, false);
        }
        else {
            updateReceivedSession(chatMessageModel, true, false, 0, false);
        }
    }
    
    /**
     * Reads the logged-in user directly rather than through HelperFunc. It returns without any
     * update when nobody is logged in. Both branches pass isDelete true.
     */
    public static void updateSessionBydeleteChatMessage(final ChatMessageModel chatMessageModel) {
        final CurrentUser currentLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentLoginedUser == null) {
            return;
        }
        final long userId = currentLoginedUser.getUserId();
        if (chatMessageModel.getFromuid() == userId) {
            updateSentSessionDetailed(chatMessageModel, false, false, false, true);
        }
        else {
            updateReceivedSessionFlagged(chatMessageModel, false, false, 0, true, false);
        }
    }
    
    public static void updateSessionByGroupCreated(final long oldGid, final GroupModel groupModel) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null && groupModel != null) {
            sessionDao.updateSessionByGroupCreated(oldGid, groupModel);
        }
    }
    
    public static void updatePublicAccountAllSessionByChat(final ChatMessageModel chatMessageModel) {
        // The clone takes the public-account-all type, so the caller's message keeps its own type.
        final ChatMessageModel clone = chatMessageModel.clone();
        clone.setIsPublicAccountAllType();
        updateSessionByChat(clone);
    }
    
    /**
     * Fixes isDelete and isMentioned to false for the common received-message case.
     */
    private static void updateReceivedSession(final ChatMessageModel chatMessageModel, final boolean changeUpdateTime, final boolean updateContent, final int unreadCount, final boolean addUnreadCount) {
        updateReceivedSessionFlagged(chatMessageModel, changeUpdateTime, updateContent, unreadCount, false, addUnreadCount);
    }
    
    private static void updateReceivedSessionFlagged(final ChatMessageModel chatMessageModel, final boolean changeUpdateTime, final boolean updateContent, final int unreadCount, final boolean isDelete, final boolean addUnreadCount) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.saveMessageWithFlags(chatMessageModel, changeUpdateTime, updateContent, unreadCount, isDelete, addUnreadCount, false);
        }
    }
    
    private static void updateReceivedSessionDetailed(final ChatMessageModel chatMessageModel, final boolean changeUpdateTime, final boolean updateContent, final int unreadCount, final boolean isDelete, final boolean addUnreadCount, final boolean isMentioned) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.saveMessageWithFlags(chatMessageModel, changeUpdateTime, updateContent, unreadCount, isDelete, addUnreadCount, isMentioned);
        }
    }
    
    public static void updateVoipSession(final ChatMessageModel chatMessageModel) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.deleteMessage(chatMessageModel);
        }
    }
    
    /**
     * Fixes isDelete to false.
     */
    private static void updateSentSession(final ChatMessageModel chatMessageModel, final boolean changeUpdateTime, final boolean updateContent, final boolean clearUnreadCount) {
        updateSentSessionDetailed(chatMessageModel, changeUpdateTime, updateContent, clearUnreadCount, false);
    }
    
    private static void updateSentSessionDetailed(final ChatMessageModel chatMessageModel, final boolean changeUpdateTime, final boolean updateContent, final boolean clearUnreadCount, final boolean isDelete) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.saveMessageOptions(chatMessageModel, changeUpdateTime, updateContent, clearUnreadCount, isDelete);
        }
    }
    
    /**
     * The draft is stored through a synthetic sent message with msgtype -1 from the current user.
     * Type 1 marks it as group-table and type 2 sets fromtype 2. Other types keep the model's
     * defaults.
     */
    public static void saveDraft(final String sessionId, final int type, final String draft, final boolean needClearUnreadCount, final List<SimpleAtData> atDatas, final Editable editableText) {
        if (LoginedUserMgr.getCurrentLoginedUser() == null) {
            return;
        }
        final ChatMessageModel chatMessageModel = new ChatMessageModel();
        chatMessageModel.setContent(draft);
        chatMessageModel.setSessionid(sessionId);
        if (type == 1) {
            chatMessageModel.setFromGroupTable();
        }
        else if (type == 2) {
            chatMessageModel.setFromtype(2);
        }
        chatMessageModel.setMsgtype(-1);
        chatMessageModel.setFromuid(LoginedUserMgr.getCurrentLoginedUser().getUserId());
        // The draft keeps its mentions as TimedText entries: the name as text, the uid as time.
        List<TimedText> mentions = null;
        if (atDatas != null) {
            mentions = new ArrayList<TimedText>();
            for (SimpleAtData atData : atDatas) {
                TimedText mention = new TimedText();
                mention.text = atData.name;
                mention.time = atData.uid;
                mentions.add(mention);
            }
        }
        chatMessageModel.setDraftModel(new DraftModel(null, mentions, editableText));
        // A session id that is not numeric leaves touid unset. The draft is still saved by session
        // id.
        try {
            chatMessageModel.setTouid(Long.parseLong(sessionId));
        }
        catch (NumberFormatException ex) {}
        // An empty draft is written only when the session already exists. Clearing a draft never
        // creates a session, but a non-empty draft can.
        if (getSession(type, sessionId) != null || !TextUtils.isEmpty(draft)) {
            updateSentSession(chatMessageModel, false, false, needClearUnreadCount);
        }
    }
    
    /**
     * Returns null when there is no session or its draft text is empty. If the mention JSON is
     * missing or fails to parse, the draft text is returned without mention data.
     */
    public static DraftModel getDraft(final String sessionId, final int type) {
        final SessionModel session = getSession(type, sessionId);
        DraftModel draftModel;
        if (session != null && !TextUtils.isEmpty(session.getDraft())) {
            draftModel = new DraftModel(session.getDraft());
            final String draftAt = session.getDraftAt();
            if (!TextUtils.isEmpty(draftAt)) {
                try {
                    final DraftModel parsedDraft = JSONUtils.fromJson(draftAt, DraftModel.class);
                    draftModel.atDatas = parsedDraft.atDatas;
                    draftModel.atSpanUsers = parsedDraft.atSpanUsers;
                    draftModel.atSpanFlag = parsedDraft.atSpanFlag;
                    return draftModel;
                }
                catch (Throwable t) {}
            }
        }
        else {
            draftModel = null;
        }
        return draftModel;
    }
    
    public static int getUnReadMessageCount() {
        int unreadMessageCount = 0;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            unreadMessageCount = sessionDao.getUnreadMessageCount();
        }
        return unreadMessageCount;
    }
    
    public static boolean hasNoSessions() {
        boolean noSessions = false;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            noSessions = !sessionDao.hasSessions();
        }
        return noSessions;
    }
    
    public static int getUnreadSessionCountForBadge() {
        int unreadSessionCountForBadge = 0;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            unreadSessionCountForBadge = sessionDao.getUnreadSessionCountForBadge();
        }
        return unreadSessionCountForBadge;
    }
    
    public static int getUnReadSessionCount() {
        int unreadSessionCount = 0;
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            unreadSessionCount = sessionDao.getUnreadSessionCount();
        }
        return unreadSessionCount;
    }
    
    public static void clearMentionAndUnreadCount(final String sessionId, final int type) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.clearUnread(sessionId, type);
        }
    }
    
    public static void cleanChatHistory(final String sessionId, final int type) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.clearSession(sessionId, type);
        }
    }
    
    public static void saveSessionByCreateGroup(final GroupDraftModel groupDraftModel) {
        final SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        if (sessionDao != null) {
            sessionDao.saveSessionByCreateGroup(groupDraftModel);
        }
    }
    
    /**
     * Returns 0 when the session does not exist.
     */
    public static int getUnreadMessageCountOneChat(final String sessionId, final int sessionType) {
        final SessionModel session = getSession(sessionType, sessionId);
        int unReadCount;
        if (session == null) {
            unReadCount = 0;
        }
        else {
            unReadCount = session.getUnReadCount();
        }
        return unReadCount;
    }
    
    /**
     * Synchronized on the class, so two passes never run at once. Each session whose content type
     * is 8 is rebuilt from its latest non-RTC message, or cleared if none exists. The done flag is
     * set only when at least one session was loaded and no exception occurred.
     */
    public static synchronized void updateSessionForFilterRTCChat() {
        try {
            if (CocoDBFactory.getInstance().getSessionDao() != null) {
                final List<SessionModel> loadAllSession = CocoDBFactory.getInstance().getSessionDao().loadAllSession(false);
                if (!HelperFunc.isEmpty(loadAllSession)) {
                    final List<SessionModel> sessionsToClear = new ArrayList<SessionModel>();
                    final List<ChatMessageModel> messagesToUpdate = new ArrayList<ChatMessageModel>();
                    // Decisions are gathered during the scan and applied afterwards, once per
                    // session.
                    for (final SessionModel sessionModel : loadAllSession) {
                        if (sessionModel.getContentType() == 8) {
                            final P2PChatMessageDao p2PCacheMessageDao = CocoDBFactory.getInstance().getP2PCacheMessageDao();
                            if (p2PCacheMessageDao == null) {
                                // With no cache DAO the session is skipped. The pass still
                                // finishes and sets the done flag.
                                continue;
                            }
                            final ChatMessageModel latestMessageModelExcludeRtc = p2PCacheMessageDao.getLatestMessageModelExcludeRtc(sessionModel.getSessionId());
                            if (latestMessageModelExcludeRtc != null) {
                                messagesToUpdate.add(latestMessageModelExcludeRtc);
                            }
                            else {
                                sessionsToClear.add(sessionModel);
                            }
                        }
                    }
                    if (!HelperFunc.isEmpty(messagesToUpdate)) {
                        final Iterator<ChatMessageModel> iterator = messagesToUpdate.iterator();
                        while (iterator.hasNext()) {
                            // The message overload updates the time only. Content and unread
                            // counts are left as they were.
                            updateSessionForFilterRTCChat(iterator.next());
                        }
                    }
                    if (!HelperFunc.isEmpty(sessionsToClear)) {
                        for (final SessionModel sessionModel : sessionsToClear) {
                            cleanChatHistory("" + sessionModel.getSessionId(), sessionModel.getSessionType());
                        }
                    }
                    SettingHelper.setUpdatedSessionForFilterRTCChat(true);
                }
            }
        }
        catch (Exception ex) {
            AZusLog.e("SessionUtil", ex);
        }
    }
}
