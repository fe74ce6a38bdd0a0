/*
 * Stores, reads and deletes last-seen records keyed by user id in the main database from
 * CocoDBFactory. Each method fetches the database itself and does nothing, or returns null, when
 * getMainDB gives null. Saves use a replace whose completion listener broadcasts a row-replace
 * change, while deletes send no broadcast.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.LastSeenDao;
import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

public class LastSeenLogicDaoImpl implements LastSeenDao {

    /**
     * No cache is kept at this level; the caching subclass overrides this to empty its map.
     */
    @Override
    public void clearCache() {
        // empty
    }

    @Override
    public void saveLastSeen(final LastSeenModel e) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && e != null) {
            // replace inserts or overwrites the row. The listener broadcasts the saved model
            // whatever the success and fail lists hold.
            db.replace(LastSeenModel.class, e, new DBOperateAsyncListener() {

                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType op,
                        Class<T> className, List<T> success, List<T> fail) {
                    CocoDaoBroadcastUtil.sendLastSeenModelChangeIntent(
                            "kDAOCategory_RowReplace", e);
                }

            });
        }
    }

    @Override
    public void saveLastSeen(final List<LastSeenModel> list) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && list != null && list.size() != 0) {
            db.replace(LastSeenModel.class, list, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType op,
                        Class<T> className, List<T> success, List<T> fail) {
                    // The broadcast carries the whole list that was passed in, not only the rows
                    // reported in success.
                    CocoDaoBroadcastUtil.sendLastSeenModelChangeIntent(
                            "kDAOCategory_RowReplace", list);
                }
            });
        }
    }

    @Override
    public LastSeenModel getLastSeen(long uid) {
        LastSeenModel result = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // The user id is passed as a bound argument, and only the first matching row is
            // returned. An empty or null result gives null.
            List<LastSeenModel> list = db.select(LastSeenModel.class, null, "userId=?",
                    new String[] { "" + uid }, null, null, null, null);
            if (list != null && list.size() >= 1) {
                result = list.get(0);
            }
        }
        return result;
    }

    @Override
    public void deleteLastSeen(List<Long> lastSeenIdList) {
        // Returning early for a null or empty list keeps the statement from ever becoming an empty
        // "userId in (  )".
        if (lastSeenIdList == null || lastSeenIdList.size() == 0) {
            return;
        }
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            db.delete(LastSeenModel.class, "userId in ( " + joinQuotedIds(lastSeenIdList)
                    + " )", null);
        }
    }

    /**
     * Joins ids as quoted literals separated by commas; for example, [5, 42] gives '5','42'. The
     * values are longs, so each literal holds only digits and an optional minus sign.
     */
    private String joinQuotedIds(final List<Long> lastSeenIdList) {
        StringBuilder builer = new StringBuilder();
        boolean first = true;
        for (long id : lastSeenIdList) {
            if (!first) {
                builer.append(",");
            } else {
                first = false;
            }
            builer.append("'").append(id).append("'");
        }
        return builer.toString();
    }

}
