/*
 * Keeps an in-memory map from user id to BlockModel in front of BlockDaoImpl, guarding map access
 * with the instance's monitor. loadBlocks fills the map from the whole table on a new thread, so
 * isBlocked and getBlockedList reflect only entries loaded or saved so far. Writes update the map
 * and then delegate to the superclass, while getByUserId falls back to the database on a miss and
 * caches what it finds.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CachedBlockDao extends BlockDaoImpl {


    /**
     * Keyed by userId, so a later put for the same id replaces the earlier model.
     */
    private HashMap<Long, BlockModel> cache = new HashMap<>();

    // loads all blocked users into the cache on a background thread
    @Override
    public void loadBlocks() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
                if (db == null) {
                    return;
                }

                List<BlockModel> list = db.select(BlockModel.class, null, null, null,
                        null, null, null, null);

                if (list == null) {
                    return;
                }

                // Loaded rows are merged into the existing map instead of replacing it, so entries
                // saved while loading stay, unless a loaded row for the same id overwrites them.
                synchronized (CachedBlockDao.this) {
                    for (BlockModel blockModel : list) {
                        cache.put(blockModel.getUserId(), blockModel);
                    }
                }

            }
        }).start();

    }

    @Override
    public void save(BlockModel blockModel) {
        // A block of the current user is never recorded.
        if (blockModel == null || blockModel.getUserId() == AppUtils.getCurrentUserId()) {
            return;
        }
        synchronized (this) {
            cache.put(blockModel.getUserId(), blockModel);
            super.save(blockModel);
        }
    }

    @Override
    public List<BlockModel> getBlockedList() {
        synchronized (this) {
            // Returns a copy of the cached values, so callers can change the list without touching
            // the map.
            ArrayList<BlockModel> list = new ArrayList<>();
            list.addAll(cache.values());
            return list;
        }
    }

    @Override
    public BlockModel getByUserId(long userId) {
        synchronized (this) {
            BlockModel model = cache.get(userId);

            if (model != null) {
                return model;
            }
        }

        // The database read runs outside the lock; a miss returns a new model with only userId
        // set, which is not cached, so isBlocked stays false for that id.
        BlockModel model = super.getByUserId(userId);
        if (model == null) {
            model = new BlockModel();
            model.setUserId(userId);
            return model;
        }

        synchronized (this) {
            cache.put(userId, model);
        }

        return model;
    }

    @Override
    public boolean isBlocked(long userId) {
        synchronized (this) {
            // Answers from the map only, with no database fallback, so results before loadBlocks
            // finishes can be incomplete.
            return cache.containsKey(userId);
        }
    }

    @Override
    public void delete(long userId) {

        synchronized (this) {
            cache.remove(userId);
        }
        super.delete(userId);
    }

    @Override
    public void clearCache() {
        synchronized (this) {
            // clearAll synchronizes on the same object; Java monitors are reentrant, so calling it
            // while holding the lock does not block.
            clearAll();
            super.clearCache();
        }
    }

    @Override
    public synchronized void clearAll() {
        if (cache != null) {
            cache.clear();
        }
    }
}
