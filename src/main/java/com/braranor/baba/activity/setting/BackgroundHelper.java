/*
 * Thin static wrappers that save, delete and read chat background images through the BackgroundDao
 * obtained from CocoDBFactory on each call, plus one call that asks the background RPC service to
 * fetch the list. Each DAO step is skipped when the factory returns no DAO, and the readers then
 * return null.
 */
package com.braranor.baba.activity.setting;

import com.braranor.cocovoice.bizlogicservice.BackgroundRpcServiceImpl;
import com.braranor.cocovoice.dao.BackgroundDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public class BackgroundHelper {
	public static void saveBackground(BackgroundImageModel model) {
		if (model != null) {
			BackgroundDao chatBackgroundModelDao = CocoDBFactory.getInstance().getBackgroundDao();
			if (chatBackgroundModelDao != null) {
				chatBackgroundModelDao.saveBackground(model);
			}
		}
	}

	public static void saveBackground(List<BackgroundImageModel> models) {
		// Null or empty lists are ignored before the DAO is looked up; deleteBackground follows
		// the same rule.
		if (models != null && models.size() != 0) {
			BackgroundDao chatBackgroundModelDao = CocoDBFactory.getInstance().getBackgroundDao();
			if (chatBackgroundModelDao != null) {
				chatBackgroundModelDao.saveBackground(models);
			}
		}
	}

	public static void deleteBackground(List<BackgroundImageModel> models) {
		if (models != null && models.size() != 0) {
			BackgroundDao chatBackgroundModelDao = CocoDBFactory.getInstance().getBackgroundDao();
			if (chatBackgroundModelDao != null) {
				chatBackgroundModelDao.deleteBackground(models);
			}
		}
	}

	/**
	 * Returns nothing: any result comes through BackgroundRpcServiceImpl, not through this call.
	 */
	public static void getChatBackgroundList(int backW, int backH, int pathW, int pathH) {
		BackgroundRpcServiceImpl.getInstance().getChatBackgroundList(backW, backH, pathW, pathH);
	}

	/**
	 * Returns null, not an empty list, when no DAO is available.
	 */
	public static List<BackgroundImageModel> loadAll() {
		List<BackgroundImageModel> resultList = null;
		BackgroundDao chatBackgroundModelDao = CocoDBFactory.getInstance().getBackgroundDao();
		if (chatBackgroundModelDao != null)
			resultList = chatBackgroundModelDao.getBackgroundList();
		return resultList;
	}

	public static String getChatBackgroundVersion() {
		String version = null;
		BackgroundDao chatBackgroundModelDao = CocoDBFactory.getInstance().getBackgroundDao();
		if (chatBackgroundModelDao != null) {
			version = chatBackgroundModelDao.getBackgroundVersion();
		}
		return version;
	}
}
