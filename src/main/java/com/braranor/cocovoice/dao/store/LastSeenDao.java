/*
 * Stores last-seen records in the LastSeenModel table through the DatabaseManager held by
 * DaoManager, and does nothing when that manager is null. A save replaces the row and broadcasts
 * it once the database reports back. A lookup returns the first row for the user id, and a delete
 * removes several users with one IN clause.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

public class LastSeenDao implements com.braranor.cocovoice.dao.LastSeenDao {

    @Override
    public void saveLastSeen(LastSeenModel model) {

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null || model == null) {
            return;
        }

        databaseManager.replace(LastSeenModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> clazz, List<T> dataSource, List<T> models) {
                // The broadcast is sent from the callback, so listeners hear of the row only after
                // replace reports completion. It carries the model that was passed in.
                DaoBroadcasts.sendLastSeen("kDAOCategory_RowReplace", model);
            }
        });
    }

    @Override
    public LastSeenModel getLastSeen(long userId) {

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return null;
        }
        List<LastSeenModel> records = databaseManager.select(LastSeenModel.class, null, "userId=?",
                new String[]{userId + ""}, null, null, null, null);
        // Returns null when no row matches. If several match, the first row select returns is
        // used.
        if (records != null && records.size() >= 1) {
            return records.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void deleteLastSeens(List<Long> userIds) {

        // A null or empty list returns before the database is touched.
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return;
        }

        String uidStr = buildIdList(userIds);

        String where = "userId in ( " + uidStr + " )";

        databaseManager.delete(LastSeenModel.class, where, null);
    }

    /**
     * Joins ids as quoted literals separated by commas; for example, [5, 7] gives '5','7'. A null
     * element is written as 'null'.
     */
    private String buildIdList(List<Long> userIds) {
        boolean first = true;
        StringBuilder ids = new StringBuilder();
        for (Long uid : userIds) {
            if (first) {
                first = false;
            } else {
                ids.append(",");
            }
            ids.append("'");
            ids.append(uid);
            ids.append("'");
        }

        return ids.toString();
    }

    @Override
    public void clearAll() {
        // XXX not implemented to clear all
    }
}
