package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.List;

/**
 * Unlike the other DAOs here, this interface does not extend BaseDao.
 */
public interface GameAdsDao {

    List<GameAdsModel> getGameAds();

    void deleteGameAd(long gameAdId);

    void saveGameAd(GameAdsModel gameAd);

    GameAdsModel getGameAd(long gameAdId);

    void clearGameAds();

}
