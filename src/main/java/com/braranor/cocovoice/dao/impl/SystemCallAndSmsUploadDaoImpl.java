/*
 * Stores upload models in the main database and addresses each row by its rowid. Every method
 * skips its work, or returns null, when no database is available.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SystemCallAndSmsUploadDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

public abstract class SystemCallAndSmsUploadDaoImpl implements SystemCallAndSmsUploadDao {

	@Override
	public void deleteModel(SystemCallAndSmsUploadModel model) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		// Only the rowid identifies the row, and no other field of model is compared.
		if (db != null)
			db.delete(SystemCallAndSmsUploadModel.class, "rowid = ?",
					new String[] { String.valueOf(model.getRowid()) });

	}

	@Override
	public List<SystemCallAndSmsUploadModel> loadAll(boolean fromDb) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		// The fromDb flag is not read; rows come back lowest rowid first.
		return db != null ? db.select(SystemCallAndSmsUploadModel.class, null, null, null, null, null, "rowid asc ",
				null) : null;
	}

	@Override
	public void saveSystemCallAndSmsUploadModel(SystemCallAndSmsUploadModel model) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			// replace writes the model as one row.
			db.replace(SystemCallAndSmsUploadModel.class, model);
		}
	}

}
