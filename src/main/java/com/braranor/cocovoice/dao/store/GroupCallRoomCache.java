/*
 * Read-through cache of group call rooms keyed by roomid, backed by GroupCallRoomModel rows. Reads
 * check the map, query the table outside the lock, then cache the first row found; saves put the
 * model into the map at once and write the row in the background. The map is guarded by the class
 * object as lock, so all instances share that lock though each has its own map.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCallRoomCache implements com.braranor.cocovoice.dao.GroupCallRoomDao {
	private Map<String, GroupCallRoomModel> roomCache = new HashMap<String, GroupCallRoomModel>();
    private boolean loaded = false;

    @Override
	public GroupCallRoomModel getGroupCallRoom(String roomId)
	{
    	if(TextUtils.isEmpty(roomId))
    	{
    		return null;
    	}
    	
    	DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return null;
        }
        
    	// The lock is held only for the map check, so the query below runs without blocking other
    	// threads.
    	synchronized(GroupCallRoomCache.class){
            GroupCallRoomModel model = roomCache.get(roomId);
            if (model != null) return model;
        }
        
    	String[] args = {roomId};
        
        List<GroupCallRoomModel> list = dbManager.select(GroupCallRoomModel.class, null, "roomid=?", args,
                null, null, null, null);

        // Rooms not found are not cached, so each lookup of an absent room queries again.
        if (list == null || list.size() < 1) return null;

        synchronized(GroupCallRoomCache.class){
            // Checked again because another thread may have cached this room during the query; the
            // entry already there wins, so all callers get the same object.
            GroupCallRoomModel model = roomCache.get(roomId);
            if (model != null) return model;
            model = list.get(0);
            roomCache.put(roomId, model);
            return model;
        }
    }


    @Override
    public void saveGroupCallRoom(final GroupCallRoomModel model) {
        if (model == null || TextUtils.isEmpty(model.getRoomid())) {
            return;
        }
    	

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }

        synchronized(GroupCallRoomCache.class){
            // The map changes before the write is started, so reads see the new model before its
            // row is stored.
            roomCache.put(model.getRoomid(), model);
        }

        // The listener is empty; no broadcast is sent for room writes.
        dbManager.replace(GroupCallRoomModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> classType, List<T> rowdataList, List<T> uniquedataList) {
            }
        });
    }

    @Override
    public void clearAll() {
        // Replaced with a new map rather than cleared, under the class lock.
        synchronized(GroupCallRoomCache.class){
            // Stored rows are untouched; only memory is reset.
            roomCache = new HashMap<String, GroupCallRoomModel>();
        }
    }

}
