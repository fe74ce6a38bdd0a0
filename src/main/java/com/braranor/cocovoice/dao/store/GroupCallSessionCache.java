/*
 * Caches the group call session of each group, keyed by group id and backed by
 * GroupCallSessionModel rows; reads check the map, query outside the lock, then check again before
 * caching, all locked on the instance. A session is dropped only while its cached room still
 * matches, and old rows are purged by message time against the server clock.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCallSessionCache implements com.braranor.cocovoice.dao.GroupCallSessionDao {
    private Map<Long, GroupCallSessionModel> sessionCache = new HashMap<Long, GroupCallSessionModel>();
    private boolean loaded = false;
    
    /**
     * 86,400,000 ms is one day, so this is 90 days, 7,776,000,000 ms.
     */
    private static final long DEL_GROUP_CALL_SESSION_DAYS = 86400000L * 90;

    @Override
    public GroupCallSessionModel getGroupCallSession(long groupId)
    {
    	// Zero and negative ids are rejected before any lookup.
    	if(groupId <= 0L)
    	{
    		return null;
    	}

    	DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return null;
        }
        
    	synchronized(this){
            GroupCallSessionModel model = sessionCache.get(groupId);
            if (model != null) return model;
        }

    	String[] args = {groupId + ""};
        
        List<GroupCallSessionModel> list = dbManager.select(GroupCallSessionModel.class, null, "groupid=?", args,
                null, null, null, null);

        // Groups with no stored session are not cached, so each such lookup queries again.
        if (list == null || list.size() < 1) return null;

        synchronized(this){
            GroupCallSessionModel model = sessionCache.get(groupId);
            // Checked again because the query ran unlocked; a model cached meanwhile is kept and
            // returned.
            if (model != null) return model;
            model = list.get(0);
            sessionCache.put(groupId, model);
            return model;
        }
    }


    @Override
    public void saveGroupCallSession(final GroupCallSessionModel model) {
        // A roomid is required even though the cache key is the group id.
        if (model == null || TextUtils.isEmpty(model.getRoomid())) {
            return;
        }

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        
        synchronized(this){
        	// Keyed by group id, so a new session replaces the group's earlier one in memory.
        	sessionCache.put(model.getGroupid(),model);
        }

        dbManager.replace(GroupCallSessionModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> classType, List<T> rowdataList, List<T> uniquedataList) {
            }
        });
    }

    @Override
    public void clearAll() {
    	synchronized(this){
            this.sessionCache.clear();
        }
    }

	@Override
	public void updateGroupCallSession(long groupid, String roomid)
	{
		// drops the cached and stored session only while it still belongs to the given room
		DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        
		synchronized(this){
			GroupCallSessionModel model = sessionCache.get(groupid);
            // Only the map is checked: if it holds room "a" and "b" is passed, nothing is removed,
            // and a session that is only in the table is left alone.
            if (model == null || !roomid.equals(model.getRoomid())) return;
            sessionCache.remove(groupid);
            String[] args = {groupid+"", roomid};
            // The delete runs inside the lock, so for this caller the map and the table change
            // together.
            dbManager.delete(GroupCallSessionModel.class, " (groupid= ? AND roomid= ?  )", args);
		}
	}
	
	@Override
	public void deleteOldGroupCallSessions() {
		DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        // With server time T, rows whose msgtime is at or before T − 7,776,000,000 are deleted.
        long baseTime = SessionManager.getInstance().getServerTime() - DEL_GROUP_CALL_SESSION_DAYS;
        // Only the table is purged; sessions already in the map stay there.
        dbManager.delete(GroupCallSessionModel.class, "msgtime <= " + baseTime + " ", null, null);
	}

}
