package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The session DAO of CocoDBFactory. The session table is kept in memory once, by DaoManager's
 * session store (the same table of the same database); this DAO reads and writes through that
 * store, so both generations see the same sessions. With no store open, the database is used
 * directly, as SessionDaoDefaultImpl does.
 */
public class SessionDaoCacheImpl extends SessionDaoDefaultImpl {

    /**
     * DaoManager's session store, or null when it is not open (or is this object).
     */
    private SessionDao store() {
        SessionDao other = DaoManager.getInstance().getSessionCache();
        return other != this ? other : null;
    }

    @Override
    public void asyncLoadAllSession() {
        final SessionDao store = store();
        if (store == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first listing fills the store's memory copy.
                store.listActiveSessions();
            }
        }, "loadAllSession").start();
    }

    @Override
    public SessionModel getSession(int type, String sessionId) {
        SessionDao store = store();
        return store != null ? store.getSession(type, sessionId) : super.getSession(type, sessionId);
    }

    @Override
    public SessionModel getSessionInner(int type, String sessionId) {
        SessionDao store = store();
        return store != null ? store.getSession(type, sessionId) : super.getSessionInner(type, sessionId);
    }

    @Override
    public void saveSession(SessionModel session) {
        SessionDao store = store();
        if (store != null) {
            store.saveSession(session);
        } else {
            super.saveSession(session);
        }
    }

    @Override
    public void saveSession(List<SessionModel> sessionList) {
        SessionDao store = store();
        if (store == null) {
            super.saveSession(sessionList);
            return;
        }
        for (SessionModel session : sessionList) {
            store.saveSession(session);
        }
    }

    /**
     * The listed sessions (contentType 101 only keeps a pin), pinned ones first, then the newest.
     */
    @Override
    public List<SessionModel> loadAllSession() {
        SessionDao store = store();
        return store != null ? store.listActiveSessions() : super.loadAllSession();
    }

    /**
     * With publicAccounts, only the public-account sessions; else all the others.
     */
    @Override
    public List<SessionModel> loadAllSession(boolean publicAccounts) {
        SessionDao store = store();
        if (store != null) {
            return store.listSessions(publicAccounts);
        }
        List<SessionModel> list = new ArrayList<SessionModel>();
        List<SessionModel> all = super.loadAllSession();
        if (all != null) {
            for (SessionModel session : all) {
                if ((session.getSessionType() == 2) == publicAccounts) {
                    list.add(session);
                }
            }
        }
        return list;
    }

    @Override
    public void deleteSession(String id, int type) {
        SessionDao store = store();
        if (store != null) {
            store.removeSession(id, type);
        } else {
            super.deleteSession(id, type);
        }
    }

    /**
     * The session the user has open; the store keeps it too, so that its unread total leaves it
     * out. (In the DaoManager generation this call sets the open session.)
     */
    @Override
    public void setCurrentSession(SessionModel session) {
        super.setCurrentSession(session);
        SessionDao store = store();
        if (store != null) {
            store.setOpenSession(session);
        }
    }

    @Override
    public void setOpenSession(SessionModel session) {
        setCurrentSession(session);
    }

    /**
     * The session keeps its row and pin but loses its history (the store's clearSessionContent), whatever
     * its type.
     */
    @Override
    public void clearSessionById(long id) {
        SessionDao store = store();
        if (store == null) {
            super.clearSessionById(id);
            return;
        }
        List<SessionModel> all = store.listActiveSessions();
        if (all != null) {
            for (SessionModel session : all) {
                if (String.valueOf(id).equals(session.getSessionId())) {
                    store.clearSessionContent(session.getSessionId(), session.getSessionType());
                    return;
                }
            }
        }
    }

    @Override
    public void clearSession(String sessionId, int type) {
        SessionDao store = store();
        if (store != null) {
            store.clearSessionContent(sessionId, type);
        } else {
            super.clearSession(sessionId, type);
        }
    }

    // ---- The calls of the DaoManager generation, handed to its store.

    @Override
    public void loadSessions() {
        SessionDao store = store();
        if (store != null) {
            store.loadSessions();
        }
    }

    @Override
    public void clearUnread(String sessionId, int type) {
        SessionDao store = store();
        if (store != null) {
            store.clearUnread(sessionId, type);
        }
    }

    @Override
    public void deleteMessage(ChatMessageModel message) {
        SessionDao store = store();
        if (store != null) {
            store.deleteMessage(message);
        }
    }

    /**
     * Whether the session is the one the user has open (see setCurrentSession).
     */
    @Override
    public boolean isOpenSession(int type, String sessionId) {
        return isCurrentSession(type, sessionId);
    }

    @Override
    public boolean hasSessions() {
        SessionDao store = store();
        if (store != null) {
            return store.hasSessions();
        }
        List<SessionModel> all = super.loadAllSession();
        return all != null && !all.isEmpty();
    }

    @Override
    public List<SessionModel> listActiveSessions() {
        return loadAllSession();
    }

    @Override
    public List<Long> listSessionIds() {
        SessionDao store = store();
        return store != null ? store.listSessionIds() : new ArrayList<Long>();
    }

    @Override
    public List<SessionModel> listSessions(boolean publicAccounts) {
        return loadAllSession(publicAccounts);
    }

    @Override
    public void clearSessionContent(String sessionId, int type) {
        clearSession(sessionId, type);
    }

    @Override
    public void removeSession(String sessionId, int type) {
        deleteSession(sessionId, type);
    }

    @Override
    public void saveMessage(ChatMessageModel message) {
        SessionDao store = store();
        if (store != null) {
            store.saveMessage(message);
        }
    }

    @Override
    public void saveMessageOptions(ChatMessageModel message, boolean a, boolean b, boolean c, boolean d) {
        SessionDao store = store();
        if (store != null) {
            store.saveMessageOptions(message, a, b, c, d);
        }
    }

    @Override
    public void saveMessageWithFlags(ChatMessageModel message, boolean a, boolean b, int count, boolean c,
            boolean d, boolean e) {
        SessionDao store = store();
        if (store != null) {
            store.saveMessageWithFlags(message, a, b, count, c, d, e);
        }
    }

    @Override
    public void setPinned(String sessionId, int type, boolean pinned) {
        SessionDao store = store();
        if (store != null) {
            store.setPinned(sessionId, type, pinned);
        } else {
            setAlwaysOnTop(sessionId, type, pinned);
        }
    }

    @Override
    public void decrementUnreadCount(String sessionId, int type) {
        SessionDao store = store();
        if (store != null) {
            store.decrementUnreadCount(sessionId, type);
        }
    }

    @Override
    public void updateSessionData(long msgTime, int unreadDelta, byte[] blobdata) {
        SessionDao store = store();
        if (store != null) {
            store.updateSessionData(msgTime, unreadDelta, blobdata);
        }
    }
}
