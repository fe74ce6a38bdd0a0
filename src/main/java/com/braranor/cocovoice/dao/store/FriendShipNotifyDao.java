/*
 * Stores friendship notifications as FriendShipNotifyModel rows through the DatabaseManager that
 * DaoManager holds, and tells listeners about changes through DaoBroadcasts. Each write sends a
 * general "changed" broadcast right after the operation is started, then a row-specific broadcast
 * from the callback once the database reports back. Every method does nothing, or returns null,
 * when no database manager is available.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;

import java.util.List;

public class FriendShipNotifyDao implements com.braranor.cocovoice.dao.FriendShipNotifyDao {

    @Override
    public List<FriendShipNotifyModel> getFriendShipNotifies() {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager != null) {
            List<FriendShipNotifyModel> modelList = dbManager.select(FriendShipNotifyModel.class, null, null, null, null, null, null, null);
            // An empty table gives null, not an empty list, so callers must null-check.
            if (modelList != null && !modelList.isEmpty()) return modelList;
        }
        return null;
    }


    @Override
    public void saveFriendShipNotify(final FriendShipNotifyModel model) {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager != null) {
            dbManager.replace(FriendShipNotifyModel.class, model, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> classType, List<T> rowdataList, List<T> uniquedataList) {
                    DaoBroadcasts.sendFriendShipNotify("kDAOCategory_RowReplace", model);
                }
            });
            // Sent as soon as the replace is started, so listeners of this event may run before
            // the row is written; the row-level broadcast in the callback comes later.
            DaoBroadcasts.sendFriendShipNotifyChanged("kDAOCategory_RowReplace");
        }
    }

    @Override
    public void deleteFriendShipNotify(long friendId) {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager != null) {
            String[] args = {"" + friendId};
            // Only friendId is set on this model, so the remove broadcast carries just the key and
            // none of the deleted row's other fields.
            final FriendShipNotifyModel model = new FriendShipNotifyModel();
            model.setFriendId(friendId);
            dbManager.delete(FriendShipNotifyModel.class, "friendId=?", args, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> classType, int deleteCount) {
                    // Sent whatever deleteCount is, so it goes out even when no row matched the
                    // id.
                    DaoBroadcasts.sendFriendShipNotify("kDAOCategory_RowRemove", model);
                }
            });
            DaoBroadcasts.sendFriendShipNotifyChanged("kDAOCategory_RowRemove");
        }
    }

    @Override
    public void clearAll() {
    }
}
