/*
 * Caches group call rooms by room id over the main database, with one lock on the class object
 * guarding all cache access. Lookups check the map, query the database outside the lock, then
 * recheck, so a model that another thread cached meanwhile wins. Saves update the map at once and
 * write asynchronously with an empty listener. loadAllRooms fills the whole map on first use, and
 * clearCache swaps in a new map and forces the next full load.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GroupCallRoomDao;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCallRomDaoImpl implements GroupCallRoomDao {

	private Map<String, GroupCallRoomModel> roomCache = new HashMap<String, GroupCallRoomModel>();
	private boolean roomsLoaded = false;
	
	@Override
	public GroupCallRoomModel getModelByRoomId(String roomId) {
		GroupCallRoomModel result = null;
		// An empty or null room id, or a missing database, yields null without touching the cache.
		if (!TextUtils.isEmpty(roomId)){
			DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
			if (db != null){
				synchronized (GroupCallRomDaoImpl.class) {
					result = roomCache.get(roomId);
					if (result != null){
						return result;
					}
				}
				// The query runs without the lock, so other threads are not blocked on database
				// work.
				List<GroupCallRoomModel> results = db.select(GroupCallRoomModel.class, null, "roomid=?", new String[]{roomId}, null, null, null, null);
				if (results != null && results.size() >= 1){
					synchronized (GroupCallRomDaoImpl.class) {
						result = roomCache.get(roomId);
						if (result == null){
							result = results.get(0);
							roomCache.put(roomId, result);
						}
					}
					
				}
			}
		}
		
		return result;
	}

	@Override
	public void saveGroupCallRoomModel(GroupCallRoomModel mGroupCallRoomModel) {
		if (mGroupCallRoomModel != null && !TextUtils.isEmpty(mGroupCallRoomModel.getRoomid())){
			DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
			if (db != null){
				synchronized (GroupCallRomDaoImpl.class) {
					roomCache.put(mGroupCallRoomModel.getRoomid(), mGroupCallRoomModel);
				}
				
				db.replace(GroupCallRoomModel.class, mGroupCallRoomModel, new DBOperateAsyncListener() {
					
					@Override
					public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType,
							Class<T> modelClass, List<T> successModels, List<T> failedModels) {
					}
				});
			}
		}
	}

	@Override
	public void clearCache() {
		synchronized (GroupCallRomDaoImpl.class) {
			roomCache = new HashMap<String, GroupCallRoomModel>();
			roomsLoaded = false;
		}
	}

	@Override
	public List<GroupCallRoomModel> loadAllRooms() {
		List<GroupCallRoomModel> results = null;
		synchronized (GroupCallRomDaoImpl.class) {
			if(roomsLoaded){
				results = new ArrayList<GroupCallRoomModel>(roomCache.values());
				return results;
			}
		}

		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			List<GroupCallRoomModel> ls = db.select(GroupCallRoomModel.class, null, null, null, null, null, null, null);
			synchronized (GroupCallRomDaoImpl.class) {
				// Rows cached by single lookups are cleared and rebuilt. roomsLoaded is set even
				// when the table is empty, so an empty list is then served from memory. A missing
				// database returns null and leaves the flag unset.
				roomCache.clear();
				if(!HelperFunc.isEmpty(ls)){
					for(GroupCallRoomModel model: ls){
						roomCache.put(model.getRoomid(), model);
					}
				}
				roomsLoaded = true;
				results = new ArrayList<GroupCallRoomModel>(roomCache.values());
			}
		}
		
		return results;
	}

}
