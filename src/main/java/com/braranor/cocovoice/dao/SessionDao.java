package com.braranor.cocovoice.dao;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.List;

/**
 * Session lookups use an int and String pair whose order varies by method, so match each
 * signature.
 */
public abstract interface SessionDao
  extends BaseDao
{
  public abstract void loadSessions();
  
  /**
   * Takes the String before the int; isOpenSession and getSession take the int first.
   */
  public abstract void clearUnread(String sessionId, int sessionType);
  
  public abstract void deleteMessage(ChatMessageModel message);
  
  public abstract void setOpenSession(SessionModel session);
  
  public abstract boolean isOpenSession(int sessionType, String sessionId);
  
  public abstract boolean hasSessions();
  
  public abstract List<SessionModel> listActiveSessions();
  
  public abstract List<Long> listSessionIds();
  
  public abstract List<SessionModel> listSessions(boolean publicAccounts);
  
  public abstract SessionModel getSession(int sessionType, String sessionId);
  
  default int getSessionCount() {
      SessionDao other = DaoManager.getInstance().getSessionCache();
      if (other != null && other != this) {
          return other.getSessionCount();
      }
      return 0;
  }
  
  public abstract void clearSessionContent(String sessionId, int sessionType);
  
  public abstract void removeSession(String sessionId, int sessionType);
  
  public abstract void saveMessage(ChatMessageModel message);
  
  /**
   * The four booleans are told apart only by position.
   */
  public abstract void saveMessageOptions(ChatMessageModel message, boolean updateByNow, boolean ignoreIsOld, boolean adjudgeCallMsg, boolean updateMsgTime);
  
  /**
   * The int sits third, between the second and third booleans.
   */
  public abstract void saveMessageWithFlags(ChatMessageModel message, boolean updateByNow, boolean ignoreIsOld, int unreadDelta, boolean updateMsgTime, boolean ignoreFakeMade, boolean ignoreUpdateFatedCall);
  
  public abstract void saveSession(SessionModel session);
  
  public abstract void setPinned(String sessionId, int sessionType, boolean isMuted);
  
  public abstract void decrementUnreadCount(String sessionId, int sessionType);
  
  public abstract void updateSessionData(long msgTime, int unreadDelta, byte[] blobdata);

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void asyncLoadAllSession() {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.asyncLoadAllSession();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SessionModel> loadAllSession() {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            return other.loadAllSession();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    /**
     * With publicAccounts, only the public-account sessions; else all the others.
     */
    default List<SessionModel> loadAllSession(boolean publicAccounts) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            return other.loadAllSession(publicAccounts);
        }
        return listSessions(publicAccounts);
    }

    default void setCurrentSession(SessionModel session) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.setCurrentSession(session);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean isCurrentSession(int type, String id) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            return other.isCurrentSession(type, id);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteSession(String id, int type) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.deleteSession(id, type);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearSessionById(long id) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.clearSessionById(id);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean isAlwaysOnTop(String sessionId, int type) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            return other.isAlwaysOnTop(sessionId, type);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void setAlwaysOnTop(String sid, int type, boolean alwaysOnTop) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.setAlwaysOnTop(sid, type, alwaysOnTop);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearSession(String sessionId, int type) {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            other.clearSession(sessionId, type);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default int getUnreadMessageCount() {
        SessionDao other = CocoDBFactory.getInstance().getSessionDao();
        if (other != null && other != this) {
            return other.getUnreadMessageCount();
        }
        return 0;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default int getUnreadCount() {
        SessionDao other = DaoManager.getInstance().getSessionCache();
        if (other != null && other != this) {
            return other.getUnreadCount();
        }
        return 0;
    }

    // ---- Session counts and group sessions, on the members above.

    /**
     * The listed sessions that hold unread messages.
     */
    default int getUnreadSessionCount() {
        int count = 0;
        List<SessionModel> sessions = listActiveSessions();
        if (sessions != null) {
            for (SessionModel session : sessions) {
                if (session.getUnReadCount() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The listed sessions that hold unread messages and are not muted: what the app badge counts.
     */
    default int getUnreadSessionCountForBadge() {
        int count = 0;
        List<SessionModel> sessions = listActiveSessions();
        if (sessions != null) {
            for (SessionModel session : sessions) {
                if (session.getUnReadCount() > 0 && !session.getSilence()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The group being created under the local id oldGid now exists as group: its session moves
     * to the group's id and takes the group's name and avatar.
     */
    default void updateSessionByGroupCreated(long oldGid, GroupModel group) {
        SessionModel session = getSession(1, String.valueOf(oldGid));
        if (session == null) {
            return;
        }
        removeSession(String.valueOf(oldGid), 1);
        session.setSessionId(String.valueOf(group.getId()));
        session.setSessionName(group.getDisplayName());
        session.setPrevImgUrl(group.getGroupAvatar());
        saveSession(session);
    }

    /**
     * A group being created gets its session at once, under the draft's local id.
     */
    default void saveSessionByCreateGroup(GroupDraftModel draft) {
        SessionModel session = getSession(1, String.valueOf(draft.getId()));
        if (session == null) {
            session = new SessionModel();
            session.setSessionType(1);
            session.setSessionId(String.valueOf(draft.getId()));
        }
        session.setSessionName(draft.getDisplayName());
        session.setPrevImgUrl(draft.getGroupAvatar());
        session.setUpdateTime(SessionManager.getInstance().getServerTime());
        saveSession(session);
    }
}
