/*
 * Thin wrapper over the game-ads cache from DaoManager. Each call fetches the DAO, does nothing or
 * returns null when it is missing, and otherwise delegates; getGameAdByDownloadId builds on
 * getGameAds with a linear scan.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GameAdsDao;
import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.List;

public class GameAdsFacade {

    public static void saveGameAd(GameAdsModel adsModel) {
        GameAdsDao dao = DaoManager.getInstance().getGameAdsCache();
        if (dao == null) {
            return;
        }
        dao.saveGameAd(adsModel);
    }

    /**
     * Returns null, not an empty list, when the cache is unavailable, so callers must null-check.
     */
    public static List<GameAdsModel> getGameAds() {
        GameAdsDao dao = DaoManager.getInstance().getGameAdsCache();
        if (dao == null) {
            return null;
        }
        return dao.getGameAds();
    }

    public static void deleteGameAd(long gameId) {
        GameAdsDao dao = DaoManager.getInstance().getGameAdsCache();
        if (dao == null) {
            return;
        }
        dao.deleteGameAd(gameId);
    }

    public static GameAdsModel getGameAd(long gameId) {
        GameAdsDao dao = DaoManager.getInstance().getGameAdsCache();
        if (dao == null) {
            return null;
        }
        return dao.getGameAd(gameId);
    }

    /**
     * Returns the first ad whose download id equals detailId, or null when none matches or the
     * cache is missing.
     */
    public static GameAdsModel getGameAdByDownloadId(long detailId) {
        List<GameAdsModel> list = getGameAds();
        if (list != null) {
            for (GameAdsModel gameAd : list) {
                if (gameAd.getDownloadId() == detailId)
                    return gameAd;
            }
        }
        return null;
    }
}
