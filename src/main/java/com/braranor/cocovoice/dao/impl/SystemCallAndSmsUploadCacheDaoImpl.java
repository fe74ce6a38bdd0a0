/*
 * Mirrors upload models in an in-memory list and keeps it in step with the database-backed parent
 * under the instance lock.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.ArrayList;
import java.util.List;

public class SystemCallAndSmsUploadCacheDaoImpl extends SystemCallAndSmsUploadDaoImpl {
	public List<SystemCallAndSmsUploadModel> models = new ArrayList<SystemCallAndSmsUploadModel>();

	@Override
	public void deleteModel(SystemCallAndSmsUploadModel model) {

		synchronized (this) {
			// List.remove drops the first element equal to model, and the rowid delete that
			// follows runs outside the lock.
			models.remove(model);
		}

		super.deleteModel(model);
	}

	@Override
	public List<SystemCallAndSmsUploadModel> loadAll(boolean fromDb) {
		synchronized (this) {
			if (fromDb) {
				List<SystemCallAndSmsUploadModel> list = super.loadAll(fromDb);
				// A null result keeps the current list. Otherwise the list becomes the database
				// result itself, lowest rowid first.
				if (list != null)
					models = list;
			}
			return new ArrayList<SystemCallAndSmsUploadModel>(models);
		}

	}

	@Override
	public void saveSystemCallAndSmsUploadModel(SystemCallAndSmsUploadModel model) {

		synchronized (this) {
			// ArrayList.add does not check for duplicates, so a model saved twice appears twice in
			// the list.
			models.add(model);
			super.saveSystemCallAndSmsUploadModel(model);
		}
	}

	@Override
	public void clearCache() {
		synchronized (this) {
			models.clear();
		}
	}

}
