/*
 * Adds an in-memory map of blocked users, keyed by user id, over the database-backed block DAO.
 * Writes update the map under a lock on this instance and then call the parent to change the
 * database. isBlock and loadAll answer from the map alone, so they reflect stored rows only after
 * asyncPreloadAll has run or the user was written through this object.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.BlockDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockCachedLogicDao extends BlockLogicDaoImpl {

    /**
     * Guarded by synchronized on this instance; filled by asyncPreloadAll and by each save.
     */
    private HashMap<Long, BlockModel> userBlockMap = new HashMap<Long, BlockModel>();

    @Override
    public void asyncPreloadAll() {
        // A background thread merges every stored row into the map without clearing it first;
        // until it finishes, reads see only entries added by writes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
                if (database != null) {
                    List<BlockModel> modelList = database.select(BlockModel.class, null,
                            null, null, null, null, null, null);
                    if (modelList != null) {
                        synchronized (BlockCachedLogicDao.this) {
                            for (BlockModel model : modelList) {
                                userBlockMap.put(model.getUserId(), model);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void delete(BlockModel model) {
        if (model != null) {
            synchronized (BlockCachedLogicDao.this) {
                userBlockMap.remove(model.getUserId());
            }
            super.delete(model);
        }
    }

    @Override
    public void save(BlockModel model) {
        // The signed-in user's own id is never cached or stored.
        if (model != null && model.getUserId() != HelperFunc.getUserId()) {
            synchronized (BlockCachedLogicDao.this) {
                userBlockMap.put(model.getUserId(), model);
                super.save(model);
            }
        }
    }

    @Override
    public List<BlockModel> loadAll() {
        synchronized (BlockCachedLogicDao.this) {
            // Returns a copy so callers can iterate without holding the lock; an empty list rather
            // than null, unlike the parent.
            ArrayList<BlockModel> modelList = new ArrayList<BlockModel>();
            modelList.addAll(userBlockMap.values());
            return modelList;
        }
    }

    @Override
    public BlockModel getBlock(long userId) {
        synchronized (BlockCachedLogicDao.this) {
            BlockModel model = userBlockMap.get(userId);
            if (model != null) {
                return model;
            }
        }

        // On a cache miss the database is queried outside the lock, and a found row is cached.
        BlockModel model = super.getBlock(userId);
        if (model == null) {
            // Never returns null: an unblocked user gets a new model holding only the user id,
            // which is neither cached nor saved.
            model = new BlockModel();
            model.setUserId(userId);
        } else {
            synchronized (BlockCachedLogicDao.this) {
                userBlockMap.put(userId, model);
            }
        }
        return model;
    }

    @Override
    public boolean isBlock(long userId) {
        synchronized (BlockCachedLogicDao.this) {
            // Answers from the map only, with no database query.
            return userBlockMap.containsKey(userId);
        }
    }

    @Override
    public void save(UserModel userModel) {
        BlockModel model = new BlockModel();
        model.setUserId(userModel.getUserId());
        // Goes through this class's save, so the own-id check and caching apply.
        save(model);

    }

    @Override
    public void save(BlockModel model, BlockDao.DBOperationCallback mDBOperationCallback) {
        if (model != null && model.getUserId() != HelperFunc.getUserId()) {
            synchronized (BlockCachedLogicDao.this) {
                userBlockMap.put(model.getUserId(), model);
            }
            super.save(model, mDBOperationCallback);
        } else {
            // When the save is skipped the callback still runs, so a caller waiting on it is not
            // left hanging.
            mDBOperationCallback.onFinished();
        }
    }

    @Override
    public void delete(long userId, BlockDao.DBOperationCallback mDBOperationCallback) {
        synchronized (BlockCachedLogicDao.this) {
            userBlockMap.remove(userId);
        }
        super.delete(userId, mDBOperationCallback);
    }

    @Override
    public void delete(long userId) {
        synchronized (BlockCachedLogicDao.this) {
            userBlockMap.remove(userId);
        }
        super.delete(userId);
    }

    @Override
    public Map<Long, BlockModel> getBlockMap() {
        // Returns the live map itself, with no copy and no lock.
        return userBlockMap;
    }

    @Override
    public void clearCache() {
        synchronized (BlockCachedLogicDao.this) {
            if (userBlockMap != null) {
                userBlockMap.clear();
            }
        }
    }

    @Override
    public void clearDb() {
        synchronized (BlockCachedLogicDao.this) {
            // Cache and rows are cleared under the same lock, so no cached save can slip in
            // between.
            clearCache();
            super.clearDb();
        }
    }

}
