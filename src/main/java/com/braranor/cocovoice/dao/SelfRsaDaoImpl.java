/*
 * Reads and writes SelfRsaModel rows in the main database from CocoDBFactory, returning null or
 * doing nothing when that database is unavailable.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.List;

/**
 * Self RSA information
 *
 */
public class SelfRsaDaoImpl implements SelfRsaDao2{
	@Override
	public List<SelfRsaModel> loadAll() {
		DatabaseManager dbHelper = CocoDBFactory.getInstance().getMainDB();
		if (dbHelper != null) {
			// Sorted by version descending, which SelfRsaDaoCacheImpl relies on to take the first
			// row as the latest.
			return dbHelper
					.select(SelfRsaModel.class, null, null, null, null, null, "version"
							+ " desc", null);
		}
		return null;
	}
	
	@Override
	public void saveRsaModel(SelfRsaModel selfRsaModel) {
		DatabaseManager dbHelper = CocoDBFactory.getInstance().getMainDB();
		if (dbHelper != null) {
			dbHelper.replace(SelfRsaModel.class, selfRsaModel);
		}
	}
	
	@Override
	public SelfRsaModel getLastRsaModel() {
		SelfRsaModel model = null;
		DatabaseManager dbHelper = CocoDBFactory.getInstance().getMainDB();
		if (dbHelper != null) {
			// Loads every row in descending version order and keeps only the first.
			List<SelfRsaModel> list = dbHelper
					.select(SelfRsaModel.class, null, null, null, null, null, "version"
							+ " desc", null);
			if (list != null && list.size() > 0) {
				model = list.get(0);
			}
		}
		return model;
	}
	
	@Override
	public SelfRsaModel getSelfRsaModelbyVersion(long rsaVersion) {
		SelfRsaModel model = null;
		DatabaseManager dbHelper = CocoDBFactory.getInstance().getMainDB();
		if (dbHelper != null) {
			List<SelfRsaModel> list = dbHelper.select(SelfRsaModel.class, null, "version"
					+ "=?", new String[] { "" + rsaVersion }, null, null, null, null);
			if (list != null && list.size() > 0) {
				model = list.get(0);
			}
		}
		return model;
	}

	/**
	 * Nothing is cached here, so clearing does nothing; the caching subclass overrides it.
	 */
	@Override
	public void clearCache() {
	}

}
