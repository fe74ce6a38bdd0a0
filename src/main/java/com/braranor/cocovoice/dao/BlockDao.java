package com.braranor.cocovoice.dao;

import java.util.Map;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.BlockModel;

import java.util.List;

/**
 * Block list keyed by uid. clearCache and loadBlocks are separate calls.
 */
public interface BlockDao extends BaseDao {

    default List<BlockModel> getBlockedList() {
        BlockDao other = DaoManager.getInstance().getBlockCache();
        if (other != null && other != this) {
            return other.getBlockedList();
        }
        return null;
    }

    public void save(BlockModel block);

    default void loadBlocks() {
        BlockDao other = DaoManager.getInstance().getBlockCache();
        if (other != null && other != this) {
            other.loadBlocks();
        }
    }

    default boolean isBlocked(long uid) {
        BlockDao other = DaoManager.getInstance().getBlockCache();
        if (other != null && other != this) {
            return other.isBlocked(uid);
        }
        return false;
    }

    public void delete(long uid);

    public void clearCache();

    /**
     * Told once a database write has finished (whether or not any row changed).
     */
    interface DBOperationCallback {
        void onFinished();
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void asyncPreloadAll() {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.asyncPreloadAll();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void delete(BlockModel model) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.delete(model);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<BlockModel> loadAll() {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default BlockModel getBlock(long userId) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            return other.getBlock(userId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean isBlock(long userId) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            return other.isBlock(userId);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void save(UserModel userModel) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.save(userModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void save(BlockModel model, BlockDao.DBOperationCallback mDBOperationCallback) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.save(model, mDBOperationCallback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void delete(long userId, BlockDao.DBOperationCallback mDBOperationCallback) {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.delete(userId, mDBOperationCallback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default Map<Long, BlockModel> getBlockMap() {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            return other.getBlockMap();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearDb() {
        BlockDao other = CocoDBFactory.getInstance().getBlockDao();
        if (other != null && other != this) {
            other.clearDb();
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default BlockModel getByUserId(long userId) {
        BlockDao other = DaoManager.getInstance().getBlockCache();
        if (other != null && other != this) {
            return other.getByUserId(userId);
        }
        return null;
    }
}
