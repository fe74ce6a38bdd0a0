package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GifModel;

import java.util.List;

/**
 * GIF storage. Several operations are scoped by a session id string.
 */
public abstract interface GifDao extends BaseDao {

    default void saveGif(GifModel gif) {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.saveGif(gif);
        }
    }

    default void deleteGifs(String recentsSessionId) {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.deleteGifs(recentsSessionId);
        }
    };

    default void replaceGifs(String recentsSessionId,
            List<GifModel> recentsGifs, boolean b) {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.replaceGifs(recentsSessionId, recentsGifs, b);
        }
    }

    default void saveGifs(List<GifModel> allGifs) {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.saveGifs(allGifs);
        }
    }

    default boolean hasGifChanges() {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.hasGifChanges();
        }
        return false;
    }

    default List<GifModel> getGifs(String sessionId) {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.getGifs(sessionId);
        }
        return null;
    }

    default void clearGifChanges() {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.clearGifChanges();
        }
    }

    /**
     * Fills the recent list from the database when it is empty; it clears nothing.
     */
    default void loadRecentGifs() {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            other.loadRecentGifs();
        }
    }

    default List<GifModel> getAllGifs() {
        GifDao other = DaoManager.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.getAllGifs();
        }
        return null;
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean hasDataChange() {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.hasDataChange();
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void onDataChangeConsumed() {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.onDataChangeConsumed();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void loadAll() {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.loadAll();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void onSyncFromServerResult(List<GifModel> gifModelList) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.onSyncFromServerResult(gifModelList);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGifToFavorite(GifModel gifModel) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.saveGifToFavorite(gifModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeGifFromFavorite(GifModel gifModel) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.removeGifFromFavorite(gifModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeGifFromFavoriteById(String gifId) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.removeGifFromFavoriteById(gifId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GifModel> getFavGifModelList() {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.getFavGifModelList();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSearchGifResult(String keyword, List<GifModel> results, boolean append) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            other.saveSearchGifResult(keyword, results, append);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GifModel> getSearchResult(String keyword) {
        GifDao other = CocoDBFactory.getInstance().getGifDao();
        if (other != null && other != this) {
            return other.getSearchResult(keyword);
        }
        return null;
    }
}
