/*
 * Static wrappers that save and load upload-contact models through the DAO from CocoDBFactory,
 * checking on each call whether the DAO is available.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.UploadContactDao;
import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.List;

public class UploadContactHelper {

	public static void save(List<UploadContactModel> mUserContactModels, UploadContactDao.DBOperationCallback callback) {
		UploadContactDao uploadContactDao = CocoDBFactory.getInstance().getUploadContactDao();
		// With no DAO the callback still gets onFinished, so the caller's flow goes on; callback
		// must be non-null.
		if (uploadContactDao == null) {
			callback.onFinished();
			return;
		}
		uploadContactDao.save(mUserContactModels,callback);
	}

	public static List<UploadContactModel> loadAll() {
		UploadContactDao uploadContactDao = CocoDBFactory.getInstance().getUploadContactDao();
		if (uploadContactDao == null) {
			// Callers get null here, not an empty list, when the DAO is missing.
			return null;
		}
		return uploadContactDao.loadAllModels();
	}
}
