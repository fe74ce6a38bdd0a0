package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.List;

/**
 * Unlike the other DAOs here, this interface does not extend BaseDao.
 */
public interface GameAdsDao extends BaseDao {

    default List<GameAdsModel> getGameAds() {
        GameAdsDao other = DaoManager.getInstance().getGameAdsCache();
        if (other != null && other != this) {
            return other.getGameAds();
        }
        return null;
    }

    default void deleteGameAd(long gameAdId) {
        GameAdsDao other = DaoManager.getInstance().getGameAdsCache();
        if (other != null && other != this) {
            other.deleteGameAd(gameAdId);
        }
    }

    default void saveGameAd(GameAdsModel gameAd) {
        GameAdsDao other = DaoManager.getInstance().getGameAdsCache();
        if (other != null && other != this) {
            other.saveGameAd(gameAd);
        }
    }

    default GameAdsModel getGameAd(long gameAdId) {
        GameAdsDao other = DaoManager.getInstance().getGameAdsCache();
        if (other != null && other != this) {
            return other.getGameAd(gameAdId);
        }
        return null;
    }

    default void clearGameAds() {
        GameAdsDao other = DaoManager.getInstance().getGameAdsCache();
        if (other != null && other != this) {
            other.clearGameAds();
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGameAdsModel(GameAdsModel mGameAdsModel) {
        GameAdsDao other = CocoDBFactory.getInstance().getGameAdsDao();
        if (other != null && other != this) {
            other.saveGameAdsModel(mGameAdsModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GameAdsModel> loadAll() {
        GameAdsDao other = CocoDBFactory.getInstance().getGameAdsDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void delete(long adid) {
        GameAdsDao other = CocoDBFactory.getInstance().getGameAdsDao();
        if (other != null && other != this) {
            other.delete(adid);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default GameAdsModel getGameAdsModel(long adid) {
        GameAdsDao other = CocoDBFactory.getInstance().getGameAdsDao();
        if (other != null && other != this) {
            return other.getGameAdsModel(adid);
        }
        return null;
    }
}
