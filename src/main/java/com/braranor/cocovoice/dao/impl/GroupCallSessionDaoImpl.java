/*
 * Caches each group's group call session by group id over the main database, guarding the map with
 * this object's lock. getSessionByGid checks the map, queries outside the lock and rechecks before
 * caching, so a concurrent save is kept. Saves need a non-empty room id and are written
 * asynchronously after the map update. The expiry sweep deletes rows without touching the map.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GroupCallSessionDao;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCallSessionDaoImpl implements GroupCallSessionDao {

	private Map<Long, GroupCallSessionModel> sessionCache = new HashMap<Long, GroupCallSessionModel>();
	private boolean sessionsLoaded = false;
	
	@Override
	public GroupCallSessionModel getSessionByGid(long gid) {
		GroupCallSessionModel result = null;
		// Zero or negative group ids return null without a lookup.
		if (gid > 0){
			DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
			if (db != null){
				synchronized (this) {
					result = sessionCache.get(gid);
					if (result != null){
						return result;
					}
				}
				
				List<GroupCallSessionModel> results = db.select(GroupCallSessionModel.class, null, "groupid=?", new String[]{gid + ""}, null, null, null, null);
				if (results != null && results.size() >= 1){
					synchronized (this) {
						result = sessionCache.get(gid);
						if (result == null){
							result = results.get(0);
							sessionCache.put(gid, result);
						}
					}
					
				}
			}
		}
		
		return result;
	}

	@Override
	public List<GroupCallSessionModel> loadAllSessions() {
		// Returns null without querying.
		return null;
	}

	@Override
	public void saveGroupCallSessionModel(GroupCallSessionModel mGroupCallSessionModel) {
		if (mGroupCallSessionModel != null && !TextUtils.isEmpty(mGroupCallSessionModel.getRoomid())){
			DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
			if (db != null){
				synchronized (this) {
					// Keyed by group id, so a newer session for the same group replaces the cached
					// one.
					sessionCache.put(mGroupCallSessionModel.getGroupid(), mGroupCallSessionModel);
				}
				
				db.replace(GroupCallSessionModel.class, mGroupCallSessionModel, new DBOperateAsyncListener() {
					
					@Override
					public <T extends BaseModel> void onPostExecute(
							DatabaseOptionType operationType, Class<T> modelClass,
							List<T> successModels, List<T> failedModels) {
					}
				});
			}
		}
	}

	@Override
	public void clearCache() {
		synchronized (this) {
			sessionCache.clear();
		}
	}
	
	@Override
	public void deleteAll(){
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			synchronized (this) {
				sessionCache.clear();
			}
			db.delete(GroupCallSessionModel.class, null, null);
		}
	}

	@Override
	public void deleteSession(long gid, String roomId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			synchronized (this) {
				GroupCallSessionModel session = sessionCache.get(gid);
				// roomId must not be null. A row is deleted only when the cached session for gid
				// has this room id; with no cached session, nothing is deleted even if a row
				// exists.
				if(session != null && roomId.equals(session.getRoomid())){
					sessionCache.remove(gid);
					db.delete(GroupCallSessionModel.class, " (groupid= ? AND roomid= ?  )", new String[]{gid +"", roomId});
				}
			}
		}
	}

	@Override
	public void clearExpiredSessions() {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			long serverTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
			// 90 days
			long time = 90 * 24 * 3600 * 1000L;
			// Deletes rows whose msgtime is at or before server time minus 90 × 24 × 3600 × 1000 =
			// 7,776,000,000 ms. For example, a server time of 10,000,000,000 removes rows with
			// msgtime up to 2,224,000,000. Cached sessions are not removed.
			db.delete(GroupCallSessionModel.class, "msgtime <= " + (serverTime - time) + " ", null, null);
		}
	}

}
