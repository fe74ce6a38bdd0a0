/*
 * Reads and writes FriendModel rows through the DatabaseManager from DaoManager, and skips all
 * work when it is null. Saves and deletes send a per-row friend broadcast from the database
 * listener callback, plus a category-only changed broadcast right after the database call.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.FriendDao;
import com.braranor.cocovoice.dao.model.FriendModel;

import java.util.List;

/**
 * Database-backed friends. Here isFriend is always false and loadFriends does nothing.
 * FriendCache overrides both.
 */
public class FriendDaoImpl implements FriendDao {
    public FriendDaoImpl() {
    }

    @Override
    public void saveFriend(final FriendModel model) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager != null) {
            // The callback broadcasts the caller's model object, and the changed broadcast below
            // does not wait for it.
            manager.replace(FriendModel.class, model, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> classZ, List<T> dataList, List<T> oldDate) {
                    DaoBroadcasts.sendFriend("kDAOCategory_RowReplace", model);
                }
            });
            DaoBroadcasts.sendFriendChanged("kDAOCategory_RowReplace");
        }
    }

    @Override
    public void deleteFriend(long userId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager != null) {
            String[] args = new String[]{"" + userId};
            // The broadcast payload is a new model that holds only the userId, since the deleted
            // row is never read back.
            final FriendModel friend = new FriendModel();
            friend.setUserId(userId);
            // Removes every row with this userId.
            manager.delete(FriendModel.class, "userId=?", args, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> classZ, int rowAffected) {
                    DaoBroadcasts.sendFriend("kDAOCategory_RowRemove", friend);
                }
            });
            DaoBroadcasts.sendFriendChanged("kDAOCategory_RowRemove");
        }
    }

    @Override
    public List<FriendModel> getFriends() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager != null) {
            List<FriendModel> list = manager.select(FriendModel.class, (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            // An empty table yields null, the same as a missing manager, and FriendCache turns
            // that into an empty list and stays unloaded.
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }

        return null;
    }

    @Override
    public boolean isFriend(long userId) {
        return false;
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void loadFriends() {
    }
}
