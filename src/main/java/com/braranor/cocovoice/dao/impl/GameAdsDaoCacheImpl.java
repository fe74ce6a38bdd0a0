/*
 * Wraps the database-backed ad store with an in-memory map keyed by ad id, filled on reads and
 * kept in step by save and delete. Once loadAll has loaded a non-null list, loadAll and
 * getGameAdsModel answer only from the map until clearCache resets it.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameAdsDaoCacheImpl extends GameAdsDaoImpl {

	private Map<Long, GameAdsModel> modelCache = new HashMap<Long, GameAdsModel>();
	private AtomicBoolean cacheLoaded = new AtomicBoolean(false);
	
	@Override
	public void saveGameAdsModel(GameAdsModel mGameAdsModel) {
		if (mGameAdsModel != null){
			modelCache.put(mGameAdsModel.getiAdId(), mGameAdsModel);
			super.saveGameAdsModel(mGameAdsModel);
		}
	}

	@Override
	public List<GameAdsModel> loadAll() {
		List<GameAdsModel> results = null;
		if (cacheLoaded.get()){
			// The order follows the HashMap, not the database.
			results = new ArrayList<GameAdsModel>(modelCache.values());
		} else {
			results = super.loadAll();
			if (results != null){
				for (GameAdsModel model: results){
					modelCache.put(model.getiAdId(), model);
				}
			}
			
			if (results != null){
				cacheLoaded.set(true);
			}
		}
		
		return results;
	}

	@Override
	public void delete(long adid) {
		modelCache.remove(adid);
		super.delete(adid);
	}
	

	@Override
	public void clearCache() {
		modelCache.clear();
		cacheLoaded.set(false);
	}

	@Override
	public GameAdsModel getGameAdsModel(long adid) {
		GameAdsModel result = null;
		// Once the cache is loaded, a missing id returns null without a database query; before
		// then, each row found is cached.
		if (cacheLoaded.get()){
			result = modelCache.get(adid);
		} else {
			result = super.getGameAdsModel(adid);
			if (result != null){
				modelCache.put(result.getiAdId(), result);
			}
		}
		
		return result;
	}

}
