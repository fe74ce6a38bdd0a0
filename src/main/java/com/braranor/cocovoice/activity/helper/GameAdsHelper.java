/*
 * Thin static wrappers over the game-ads DAO from CocoDBFactory that save, load, delete and look
 * up ad rows by ad id. Each call fetches the DAO afresh. When the factory yields no DAO, the call
 * does nothing or returns null.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GameAdsDao;
import com.braranor.cocovoice.dao.model.GameAdsModel;

import java.util.Iterator;
import java.util.List;

public class GameAdsHelper {

	public static void saveGameAdsModel(GameAdsModel model) {
		GameAdsDao dao = CocoDBFactory.getInstance().getGameAdsDao();
		if (dao != null) {
			dao.saveGameAdsModel(model);
		}
	}

	public static List<GameAdsModel> loadAll() {
		GameAdsDao dao = CocoDBFactory.getInstance().getGameAdsDao();
		return dao == null ? null : dao.loadAll();
	}

	public static void delete(long adid) {
		GameAdsDao dao = CocoDBFactory.getInstance().getGameAdsDao();
		if (dao != null) {
			dao.delete(adid);
		}
	}

	public static GameAdsModel getGameAdsModel(long adid) {
		GameAdsDao dao = CocoDBFactory.getInstance().getGameAdsDao();

		return dao == null ? null : dao.getGameAdsModel(adid);
	}

	/**
	 * Scans every stored row and returns the first one whose download id matches. Returns null
	 * when there is no DAO or no row matches.
	 */
	public static GameAdsModel getGameAdsModelByDownloadId(long downloadId) {
		List<GameAdsModel> models = loadAll();
		if (models != null) {
			for (GameAdsModel model : models) {
				if (model.getDownloadId() == downloadId) {
					return model;
				}
			}
		}

		return null;
	}

}
