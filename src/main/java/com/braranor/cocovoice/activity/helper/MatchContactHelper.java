/*
 * Reads and writes matched-contact rows through the DAO from CocoDBFactory. Guards turn a missing
 * DAO or empty input into a no-op.
 */
package com.braranor.cocovoice.activity.helper;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.MatchContactDao;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchContactHelper {

	/**
	 * Indexes all rows by phone number and skips rows without a phone. If two rows share a phone,
	 * the later one in DAO order wins. Returns null when there is no DAO, but an empty map when
	 * there are no rows.
	 */
	public static Map<String, MatchContactModel> loadAllAppContacts() {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		if (dao == null) {
			return null;
		}
		Map<String, MatchContactModel> contacts = new HashMap<String, MatchContactModel>();
		List<MatchContactModel> models = dao.loadAll();
		if (!HelperFunc.isEmpty(models)) {
			for (MatchContactModel model : models) {
				if (!TextUtils.isEmpty(model.getPhone())) {
					contacts.put(model.getPhone(), model);
				}
			}
		}
		return contacts;
	}

	public static List<MatchContactModel> loadUnMatchedContacts() {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		return dao == null ? null : dao.loadAllUnMatchedModels();
	}

	/**
	 * A null or empty list returns before the DAO is called, and notify is passed through
	 * unchanged.
	 */
	public static void saveContacts(List<MatchContactModel> addContacts, boolean notify) {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		if (dao == null || HelperFunc.isEmpty(addContacts)) {
			return;
		}
		dao.saveModels(addContacts, notify);
	}

	public static void deleteContacts(List<MatchContactModel> deleteContacts, boolean notify) {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		if (dao == null || HelperFunc.isEmpty(deleteContacts)) {
			return;
		}
		dao.deleteModels(deleteContacts, notify);
	}

	public static void deleteAll(boolean notify) {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		if (dao != null) {
			dao.deleteAll(notify);
		}
	}

	/**
	 * True when the DAO returns at least one row for this uid; false when it returns none or there
	 * is no DAO.
	 */
	public static boolean isMatched(long uid) {
		MatchContactDao dao = CocoDBFactory.getInstance().getMatchContactDao();
		return dao != null && !HelperFunc.isEmpty(dao.getModelsByUid(uid));
	}
}
