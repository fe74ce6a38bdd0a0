/*
 * Adds an in-memory map keyed by ad id over GameAdsDbDao; writes and deletes update the map and
 * then the database, while reads come from the map once a full list load has succeeded.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameAdsCache extends GameAdsDbDao
{
	
    private Map<Long, GameAdsModel> adCache = new HashMap<Long, GameAdsModel>();
    /**
     * Set by getGameAds after the database returns a non-null list and cleared only by
     * clearGameAds; while it is true, reads never touch the database.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    


	@Override
	public void saveGameAd(GameAdsModel games)
	{
		if(games != null){
			adCache.put(games.getiAdId(), games);
			super.saveGameAd(games);
		}
	}
	@Override
	public List<GameAdsModel> getGameAds()
	{
	    // Returns a copy, so callers can't change the cache; order follows the HashMap, not the
	    // table.
	    if(loaded.get()) return new ArrayList<GameAdsModel>(this.adCache.values());
	    List<GameAdsModel> modelList = super.getGameAds();
	    if (modelList!=null){
	        for(GameAdsModel model:modelList)
	        {
                adCache.put(model.getiAdId(), model);
	        }
	    }
	    // A null result leaves the flag false, so the next call asks the database again; an empty
	    // list still counts as loaded.
	    if (modelList != null) loaded.set(true);
		return modelList;
	}

	@Override
	public void deleteGameAd(long iAdId)
	{
	    adCache.remove(iAdId);
		super.deleteGameAd(iAdId);
	}

    @Override
    public void clearGameAds()
    {
        // Only memory is reset; stored rows stay, and the next getGameAds reloads them.
        adCache.clear();
        loaded.set(false);
    }

    @Override
    public GameAdsModel getGameAd(long iAdId)
    {
        // After a full load, a missing id gives null without a database query.
        if(loaded.get()) return adCache.get(iAdId);
        GameAdsModel model=super.getGameAd(iAdId);
        if (model != null){
            adCache.put(model.getiAdId(), model);
        }
    	return model;
    }

}
