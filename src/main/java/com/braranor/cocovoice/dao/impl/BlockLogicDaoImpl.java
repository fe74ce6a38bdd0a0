/*
 * Reads and writes block records straight from the main database, with no cache. Each write sends
 * a general block-change broadcast as soon as the operation is issued. Some writes also send a
 * per-model notice or run a caller's callback once the asynchronous database work completes.
 * loadAll and getBlock return null rather than an empty result.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.BlockDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.List;
import java.util.Map;

public class BlockLogicDaoImpl implements BlockDao {

    /**
     * With no cache there is nothing to preload.
     */
    @Override
    public void asyncPreloadAll() {
    }

    @Override
    public void delete(final BlockModel model) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // Deleted with no listener, and the change broadcast is sent right after.
            database.delete(BlockModel.class, "userId=?", new String[] { model.getUserId() + "" });
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowRemove");
        }
    }

    @Override
    public void save(final BlockModel model) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // Two notices: the per-model one fires after the asynchronous write, while the general
            // one below is sent at once, possibly before the write finishes.
            database.replace(BlockModel.class, model, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType,
                                                                Class<T> modelClass, List<T> oldResult, List<T> result) {
                    CocoDaoBroadcastUtil.sendBlockModelChangeIntent(
                            "kDAOCategory_RowReplace", model);
                }
            });
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowReplace");
        }
    }

    @Override
    public List<BlockModel> loadAll() {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            List<BlockModel> modelList = database.select(BlockModel.class, null,
                    null, null, null, null, null, null);
            if (modelList != null) {
                if (modelList.isEmpty()) {
                    // An empty table gives null, not an empty list.
                    return null;
                }
                return modelList;
            }
        }
        return null;
    }

    @Override
    public BlockModel getBlock(long userId) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            List<BlockModel> modelList = database.select(BlockModel.class, null,
                    "userId=?", new String[] { userId + "" }, null, null, null, null);
            if (modelList != null && modelList.size() > 0) {
                // First matching row; null when none match or the database is unavailable.
                return modelList.get(0);
            }
        }
        return null;
    }

    @Override
    public boolean isBlock(long userId) {
        // Queries the database on every call.
        return getBlock(userId) != null;
    }

    @Override
    public void save(UserModel userModel) {
        BlockModel model = new BlockModel();
        model.setUserId(userModel.getUserId());
        // Stores a block row that holds only the user's id.
        save(model);
    }

    @Override
    public void save(final BlockModel model, final BlockDao.DBOperationCallback mDBOperationCallback) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            database.replace(BlockModel.class, model, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType,
                                                                Class<T> modelClass, List<T> oldResult, List<T> result) {
                    // The callback runs after the write completes; with no database it is never
                    // called.
                    if (mDBOperationCallback != null) {
                        mDBOperationCallback.onFinished();
                    }
                }
            });
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowReplace");
        }
    }

    @Override
    public void delete(long userId, final BlockDao.DBOperationCallback mDBOperationCallback) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // The callback runs once the delete has completed.
            database.delete(BlockModel.class, "userId=?", new String[] { userId + "" }, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> modelName, int resultNum) {
                    if (mDBOperationCallback != null) {
                        mDBOperationCallback.onFinished();
                    }
                }
            });
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowRemove");
        }
    }

    @Override
    public void delete(long id) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            String[] args = {String.valueOf(id)};
            // The row is gone by the time the notice is sent, so a new model carrying only the id
            // identifies it.
            final BlockModel block = new BlockModel();
            block.setUserId(id);
            database.delete(BlockModel.class, "userId=?", args,
                    new DBOperateDeleteListener() {
                        @Override
                        public <T extends BaseModel> void onDeleteCallback(Class<T> modelName,
                                                                           int resultNum) {
                            CocoDaoBroadcastUtil.sendBlockModelChangeIntent(
                                    "kDAOCategory_RowRemove", block);
                        }
                    });
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowRemove");
        }
    }

    @Override
    public Map<Long, BlockModel> getBlockMap() {
        // No map is kept here, so this is always null.
        return null;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void clearDb() {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // A null where clause deletes every block row.
            database.delete(BlockModel.class, null, null);
            CocoDaoBroadcastUtil.sendBlockChangeIntent("kDAOCategory_RowRemove");
        }
    }

}
