/*
 * Keeps, per conversation id, the row id of the last message read. These are stored in a
 * SessionLastReadModel table with a HashMap in front of it. Reads check the map first and fill it
 * from the database on a miss. Writes update the map and then replace the database row.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SessionLastReadDao;
import com.braranor.cocovoice.dao.model.SessionLastReadModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于保存会话已读消息
 */
public class SessionLastReadDaoImpl implements SessionLastReadDao {
    /**
     * Maps a session id to its stored model. clearCache swaps in a new empty map so the next read
     * goes back to the database.
     */
    private Map<String, SessionLastReadModel> rowIdCache = new HashMap<String, SessionLastReadModel>();

    @Override
    public void clearCache() {
        rowIdCache = new HashMap<String, SessionLastReadModel>();
    }

    /**
     * 获取已读位置对应的消息ID
     *
     * @param sessionId 会话唯一ID
     * @return 消息RowID，失败返回-1
     */
    @Override
    public long getSessionLastReadRow(String sessionId) {
        // Stays -1 for an empty id, a missing database or no stored row.
        long ret = -1L;
        if (!TextUtils.isEmpty(sessionId)) {
            DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
            if (mainDB != null) {
                // The cache is checked only after the database is found, so nothing is returned
                // from the map without a database.
                SessionLastReadModel model = rowIdCache.get(sessionId);
                if (model != null) {
                    ret = model.getRowid();
                } else {
                    List<SessionLastReadModel> lastReadList = mainDB.select(SessionLastReadModel.class, null, "sessid=?", new String[]{sessionId}, null, null, null, null);
                    if (lastReadList != null && lastReadList.size() >= 1) {
                        model = lastReadList.get(0);
                        rowIdCache.put(sessionId, model);
                        ret = model.getRowid();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 设置已读位置
     *
     * @param sessionId 会话唯一ID
     * @param rowId     已读位置对应的消息RowID
     */
    @Override
    public void saveSessionLastReadRow(String sessionId, long rowId) {
        if (!TextUtils.isEmpty(sessionId)) {
            DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
            if (mainDB != null) {
                // The cached model is reused, so the replace writes the same model object that
                // later reads return.
                SessionLastReadModel readModel = rowIdCache.get(sessionId);
                if (readModel == null) {
                    readModel = new SessionLastReadModel();
                    readModel.setSessid(sessionId);
                }
                // For example, saving row 57 for session "abc" makes getSessionLastReadRow("abc")
                // return 57 straight from the map.
                readModel.setRowid(rowId);
                rowIdCache.put(sessionId, readModel);
                mainDB.replace(SessionLastReadModel.class, readModel);
            }
        }
    }
}
