/*
 * Reads and writes SelfEccModel rows through the database manager obtained from DaoManager on each
 * call. A row is looked up by its keyversion column, and the latest model is the one with the
 * highest keyversion. When no manager is available, getters return null and saves are skipped.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SelfEccDao;
import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.List;

class SelfEccDbDao implements SelfEccDao {

	@Override
	public SelfEccModel getSelfEccById(long id) {
		DatabaseManager databaseManager = DaoManager.getInstance()
				.getDatabaseManager();
		if (databaseManager == null)
			return null;

		// The numeric id is passed as a string selection argument, and only the first matching row
		// is returned.
		List<SelfEccModel> list = databaseManager.select(SelfEccModel.class,
				null, "keyversion=?", new String[] { (id + "") }, null, null,
				null, null);
		if (list != null && list.size() > 0)
			return list.get(0);
		return null;
	}

	@Override
	public SelfEccModel getSelfEcc() {
		DatabaseManager databaseManager = DaoManager.getInstance()
				.getDatabaseManager();
		if (databaseManager == null)
			return null;
		// Sorting by keyversion descending puts the newest row first: stored versions 1, 4 and 2
		// yield the model with 4.
		List<SelfEccModel> list = databaseManager.select(SelfEccModel.class,
				null, null, null, null, null, "keyversion desc", null);

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public void saveSelfEcc(SelfEccModel model) {
		DatabaseManager databaseManager = DaoManager.getInstance()
				.getDatabaseManager();
		if (databaseManager == null)
			return;

		databaseManager.replace(SelfEccModel.class, model);
	}

	@Override
	public List<SelfEccModel> getSelfEccList() {
		DatabaseManager databaseManager = DaoManager.getInstance()
				.getDatabaseManager();
		if (databaseManager == null)
			return null;
		// Returns whatever the manager selects, with no filter and no ordering, and null when
		// there is no manager.
		return databaseManager
				.select(SelfEccModel.class, null, null, null, null, null, null, null);
	}

	/**
	 * Nothing to clear at this level, and the cache's clearAll does not call it, so database rows
	 * stay after the cache is cleared.
	 */
	@Override
	public void clearAll() {
	}

}
