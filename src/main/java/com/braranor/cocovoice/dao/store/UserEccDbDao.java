/*
 * Stores per-user models in a table keyed by userId through the shared database manager. save and
 * saveAll replace rows and, from the replace callback, broadcast a row-replace event carrying the
 * saved model or list. getUserEcc selects by userId and returns the first match, or null.
 * deleteByIds removes all listed ids with one IN clause. Each method returns early when no
 * database manager is available.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UserEccDao;
import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;

public class UserEccDbDao implements UserEccDao {

    @Override
    public void deleteByIds(List<Long> userIds) {
        // A null or empty list returns before building a clause, so an empty IN list never reaches
        // the database.
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null) {
            return;
        }

        // Example: ids [5, 12] become "'5','12'", and the where clause reads "userId in ( '5','12'
        // )".
        String result = joinUserIds(userIds);

        dm.delete(UserEccModel.class, "userId in ( " + result + " )", null);
    }

    private String joinUserIds(List<Long> userIds) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        // Elements are unboxed to long, so the list must hold no null entries.
        for (long userId : userIds) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append("'").append(userId).append("'");
        }

        return sb.toString();
    }

    @Override
    public void save(final UserEccModel item) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null || item == null) {
            return;
        }
        // item is final so the callback can capture it.
        DBOperateAsyncListener dAsyncListener = new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operation, Class<T> entityClass,
                    List<T> oldList, List<T> newList) {
                // The broadcast is sent from the completion callback, not right after the replace
                // call returns.
                DaoBroadcasts.sendUserEcc("kDAOCategory_RowReplace", item);
            }
        };
        dm.replace(UserEccModel.class, item, dAsyncListener);
    }

    @Override
    public void saveAll(final List<UserEccModel> list) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        // An empty list is not rejected here, unlike in deleteByIds. The cache subclass filters it
        // out before calling in.
        if (dm == null || list == null) {
            return;
        }
        DBOperateAsyncListener dAsyncListener = new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operation, Class<T> entityClass,
                    List<T> oldList, List<T> newList) {
                DaoBroadcasts.sendUserEccs("kDAOCategory_RowReplace", list);
            }
        };
        dm.replace(UserEccModel.class, list, dAsyncListener);
    }

    @Override
    public UserEccModel getUserEcc(long userId) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null) {
            return null;
        }
        String where = "userId=?";
        // The id goes in as a string bound argument for the placeholder.
        String[] values = {"" + userId};
        List<UserEccModel> list = dm.select(UserEccModel.class, null, where, values, null, null, null, null);
        // If several rows share the id, only the first is returned.
        if (list != null && list.size() >= 1) {
            UserEccModel userEccModel = list.get(0);
            return userEccModel;
        }
        return null;
    }

    /**
     * Empty body: the table is left as it is, so UserEccCacheDao.clearAll ends up emptying only
     * its map.
     */
    @Override
    public void clearAll() {

    }
}
