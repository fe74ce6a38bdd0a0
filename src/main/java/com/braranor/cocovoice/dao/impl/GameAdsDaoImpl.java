/*
 * Stores game ad rows in the main database, keyed by iAdId, with no caching of its own;
 * GameAdsDaoCacheImpl layers a map over these calls. Each method looks up the database per call
 * and does nothing, or returns null, when it is missing.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GameAdsDao;
import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.List;

public abstract class GameAdsDaoImpl implements GameAdsDao {

	@Override
	public void saveGameAdsModel(GameAdsModel mGameAdsModel) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			db.replace(GameAdsModel.class, mGameAdsModel);
		}
		
	}

	@Override
	public List<GameAdsModel> loadAll() {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		List<GameAdsModel> results = null;
		if (db != null){
			results = db.select(GameAdsModel.class, null, null, null, null, null, null, null);
		}
		return results;
	}

	@Override
	public void delete(long adid) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			// The id is bound as its decimal string.
			db.delete(GameAdsModel.class, "iAdId=?", new String[]{adid+""});
		}
		
	}

	@Override
	public GameAdsModel getGameAdsModel(long adid) {
		GameAdsModel result = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){

			// Only the first matching row is returned; an empty or null result gives null.
			List<GameAdsModel> results = db.select(GameAdsModel.class, null, "iAdId=?", new String[]{adid+""}, null, null, null, null);
			if (results != null && !results.isEmpty()){
				result = results.get(0);
			}
		}
		return result;
	}

}
