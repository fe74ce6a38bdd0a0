/*
 * Reads and writes last-seen records through the DAO from CocoDBFactory. A missing DAO, or null or
 * empty input, turns a call into a no-op.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LastSeenDao;
import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

public class LastSeenHelper {

	public static LastSeenModel getLastSeenModel(long id) {
		LastSeenDao dao = CocoDBFactory.getInstance().getLastSeenDao();
		return dao == null ? null : dao.getLastSeen(id);
	}

	/**
	 * Returns an empty string when no record exists or there is no DAO, so callers can display the
	 * result directly.
	 */
	public static String getLastSeenTime(long uid) {
		LastSeenModel model = getLastSeenModel(uid);
		if (null == model) {
			return "";
		}
		return model.getDisplayLastSeen();
	}

	public static void saveLastSeen(LastSeenModel lastSeenModel) {
		if (lastSeenModel != null) {
			LastSeenDao dao = CocoDBFactory.getInstance().getLastSeenDao();
			if (dao != null) {
				dao.saveLastSeen(lastSeenModel);
			}
		}
	}

	/**
	 * Batch variant. A null or empty list returns before the DAO is even fetched.
	 */
	public static void saveLastSeen(List<LastSeenModel> lastSeenModelList) {
		if (lastSeenModelList != null && lastSeenModelList.size() != 0) {
			LastSeenDao dao = CocoDBFactory.getInstance().getLastSeenDao();
			if (dao != null) {
				dao.saveLastSeen(lastSeenModelList);
			}
		}
	}

	/**
	 * Same guard as the batch save: nothing is deleted for a null or empty uid list.
	 */
	public static void deleteLastSeen(List<Long> uids) {
		if (uids != null && uids.size() != 0) {
			LastSeenDao dao = CocoDBFactory.getInstance().getLastSeenDao();
			if (dao != null) {
				dao.deleteLastSeen(uids);
			}

		}

	}

}
