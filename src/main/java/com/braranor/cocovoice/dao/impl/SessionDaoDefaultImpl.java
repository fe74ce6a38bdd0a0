/*
 * Reads and writes conversation rows in the main database and tracks which conversation is open.
 * Each call fetches the main database from CocoDBFactory and does nothing, or returns null, false
 * or 0, when it is missing. Writes go through replace, update or delete, and most then broadcast a
 * row change through CocoDaoBroadcastUtil so listeners can refresh. Pinning is stored as an
 * addTopTime on the row. Rows with contentType 101 exist only to carry that pin, so listing and
 * unread counting skip them. The open conversation is kept in memory and left out of the unread
 * total.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.SessionModel;

import java.util.List;

/**
 * 会话dao
 */
public abstract class SessionDaoDefaultImpl implements SessionDao {
    /**
     * The conversation the user has open. setCurrentSession and isCurrentSession set and read it
     * under the instance lock, and clearCache resets it to null.
     */
    private SessionModel currentSession = null;

    @Override
    public void clearCache() {
        currentSession = null;
    }

    @Override
    public void asyncLoadAllSession() {
        // do nothing
    }

    /**
     * 从DB读取会话（内部用）
     */
    public SessionModel getSessionInner(int type, String sessionId) {
        // Returns the first matching row, or null when the database is missing or nothing matches.
        // The type is passed as its decimal string to fit the query argument array.
        SessionModel ret = null;
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        if (dbMgr != null) {
            List<SessionModel> sessions = dbMgr.select(SessionModel.class, null,
                    "sessionType=? and sessionId=?", new String[]{type + "", sessionId}, null, null, null,
                    null);
            if (sessions != null && sessions.size() > 0) {
                ret = sessions.get(0);
            }
        }
        return ret;
    }

    @Override
    public SessionModel getSession(int type, String sessionId) {
        return getSessionInner(type, sessionId);
    }

    @Override
    public void saveSession(final SessionModel session) {
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // The listener is empty, so the caller gets no signal when the write ends.
            mainDB.replace(SessionModel.class, session, new DBOperateAsyncListener() {

                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass, List<T> successModels,
                                                                List<T> failedModels) {
                }
            });
            // The change broadcast goes out right after replace is issued, without waiting for the
            // listener, and carries the saved model.
            CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowReplace", session);
        }
    }

    public void saveSession(final List<SessionModel> sessionList) {

        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            mainDB.replace(SessionModel.class, sessionList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                }
            });
            // For a batch the broadcast carries null instead of a single model.
            CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowReplace", null);
        }
    }

    @Override
    public List<SessionModel> loadAllSession() {
        DatabaseManager dbMgr = CocoDBFactory.getInstance().getMainDB();
        List<SessionModel> sessions = null;
        // Pinned rows have a nonzero addTopTime, so "addTopTime desc" puts them first with the
        // most recently pinned on top. "updateTime desc" orders the rest and breaks ties.
        if (dbMgr != null) {
            // contentType 101 的会话只用于记录置顶，不显示
            sessions = dbMgr.select(SessionModel.class, null,
                    "contentType!=101", null, null, null,
                    "addTopTime desc, updateTime desc", null);
        }

        return sessions;
    }

    @Override
    public void setCurrentSession(SessionModel session) {
        // Shares the instance lock with isCurrentSession, so the check there reads the session
        // most recently set here.
        synchronized (this) {
            currentSession = session;
        }
    }

    @Override
    public boolean isCurrentSession(int type, String id) {
        boolean ret = false;
        synchronized (this) {
            // True only when a session is open, id is non-null and both type and id match. For
            // example, with open session type 0 and id "42", isCurrentSession(0, "42") is true but
            // (1, "42") is false.
            ret = (
                    currentSession != null &&
                            id != null &&
                            (currentSession.getSessionType() == type && id.equals(currentSession.getSessionId())));
        }
        return ret;
    }

    @Override
    public void deleteSession(String id, int type) {
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // The row is read first so the removal broadcast can carry the full model. When no row
            // matches, nothing is deleted or broadcast.
            SessionModel sessionModel = getSessionInner(type, id);
            if (null != sessionModel) {
                // Matches on both sessionId and sessionType, with an empty delete listener.
                mainDB.delete(SessionModel.class,
                        "sessionId=? and sessionType=?",
                        new String[]{id, type + ""},
                        new DBOperateDeleteListener() {

                            @Override
                            public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
                            }
                        });
                // Sent without waiting for the delete callback.
                CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowRemove", sessionModel);
            }

        }
    }

    @Override
    public void clearSessionById(long id) {
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // Matches on sessionId alone, with the numeric id converted to its string. Only the
            // first row found is changed.
            List<SessionModel> sessionModelList = mainDB.select(SessionModel.class, null,
                    "sessionId=?", new String[]{String.valueOf(id)},
                    null, null, null, null);
            if (sessionModelList != null && sessionModelList.size() > 0) {
                // Sets contentType to 100 and writes the row back with replace. The row stays in
                // the table and, since 100 is not 101, still appears in loadAllSession.
                sessionModelList.get(0).setContentType(100);
                mainDB.replace(SessionModel.class, sessionModelList.get(0));
                CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowReplace", null);
            }
        }
    }

    @Override
    public boolean isAlwaysOnTop(String sessionId, int type) {
        // A missing row counts as not pinned.
        SessionModel session = getSessionInner(type, sessionId);
        if (session == null) {
            return false;
        } else {
            return session.isTop();
        }
    }

    @Override
    public void setAlwaysOnTop(String sid, int type, boolean alwaysOnTop) {
        // Pinning stamps the current server time. Unpinning writes 0, which sorts the row below
        // pinned ones in loadAllSession.
        long addTopTime = 0;
        if (alwaysOnTop) {
            addTopTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        }

        SessionModel session = getSessionInner(type, sid);
        if (session != null) {
            session.setAddTopTime(addTopTime);
        } else {
            // With no row for this conversation yet, a placeholder with contentType 101 is created
            // only to hold the pin, so it stays out of the list and the unread count.
            session = new SessionModel();
            session.setContentType(101);
            session.setSessionType(type);
            session.setSessionId(sid);
            session.setAddTopTime(addTopTime);
        }
        // Goes through saveSession, so the change is broadcast as a row replace carrying this
        // model.
        saveSession(session);
    }

    public void deleteSession(SessionModel sessionModel) {
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // Deletes by sessionId only, with no listener, and broadcasts the given model as
            // removed.
            mainDB.delete(SessionModel.class,
                    "sessionId=?", new String[]{sessionModel.getSessionId()});
            CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowRemove", sessionModel);
        }
    }

    @Override
    public void clearSession(String sessionId, int type) {
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // Same effect as clearSessionById, but it matches on type as well and writes back with
            // update rather than replace.
            List<SessionModel> sessionModelList = mainDB.select(SessionModel.class, null,
                    "sessionId=? and sessionType=?", new String[]{sessionId, type + ""},
                    null, null, null, null);
            if (sessionModelList != null && sessionModelList.size() > 0) {
                sessionModelList.get(0).setContentType(100);
                mainDB.update(SessionModel.class, sessionModelList.get(0), new DBOperateAsyncListener() {
                    @Override
                    public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                    }
                });
                CocoDaoBroadcastUtil.sendSessionModelChangIntent("kDAOCategory_RowReplace", null);
            }
        }
    }

    /**
     * 获取消息总的未读数
     */
    @Override
    public int getUnreadMessageCount() {
        int unReadCount = 0;
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // Placeholder pin rows (contentType 101) are left out of the total.
            List<SessionModel> sessionModels = mainDB.select(SessionModel.class, null,
                    "contentType!=101", null, null, null, null, null);
            if (sessionModels != null && sessionModels.size() > 0) {
                // Each row's unread count is added unless SilentHelper reports it silent or it is
                // the open session. For example, counts 3, 5 and 2 where the second row is silent
                // give a total of 5.
                for (SessionModel sessionModel : sessionModels) {
                    //屏蔽的聊天不显示未读数
                    //当前对话不算未读数
                    if (!SilentHelper.isSilent(Long.parseLong(sessionModel.getSessionId()), sessionModel.getSessionType())
                            && !isCurrentSession(sessionModel.getSessionType(), sessionModel.getSessionId())) {
                        unReadCount += sessionModel.getUnReadCount();
                    }
                }
            }
        }
        return unReadCount;
    }
}
