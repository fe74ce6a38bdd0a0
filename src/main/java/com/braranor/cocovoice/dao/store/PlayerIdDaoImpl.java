/*
 * Stores a player id for each user and friend pair in the PlayerIdModel table, with an in-memory
 * map keyed by PlayerIdModel.calculateKey in front of it. setPlayerId updates the map and then
 * replaces the row. getPlayerId checks the map, then the table, and caches any row it finds. Both
 * give up, with -1 or no write, when no DatabaseManager is available.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UnreadCountDao;
import com.braranor.cocovoice.dao.model.PlayerIdModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerIdDaoImpl implements UnreadCountDao {
	private Map<String,Long> playerIds=new HashMap<>();

    @Override
    public void setPlayerId(long userId, long friendId,long playId) {
    	DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
    	if(db == null){
    		return;
    	}
		// The map is filled first, so getPlayerId returns the new id without querying the
		// table.
		playerIds.put(PlayerIdModel.calculateKey(userId, friendId), playId);
		PlayerIdModel model=new PlayerIdModel(userId,friendId,playId);
		db.replace(PlayerIdModel.class, model, null);
    }

    @Override
    public long getPlayerId(long userId,long friendId) {
       DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
       if(db == null){
            return -1;
       }
		String key = PlayerIdModel.calculateKey(userId, friendId);
		// A map hit skips the query, but only after the database check above, so a null manager
		// yields -1 even for ids already in the map.
		Long playerId = playerIds.get(key);
		if (playerId != null) {
			return playerId;
		}
		List<PlayerIdModel> PlayerIdModels = db.select(PlayerIdModel.class, null,
				"key=?", new String[] { key }, null, null, null, null);
		// -1 means no row exists for the pair; the miss is not cached, so a later call queries
		// again.
		if (PlayerIdModels == null || PlayerIdModels.size()<1) {
			return -1;
		}
		PlayerIdModel userModel= PlayerIdModels.get(0);
		playerIds.put(PlayerIdModel.calculateKey(userId, friendId), userModel.getPlayerId());
		return userModel.getPlayerId();
    }

    @Override
    public void clearAll() {
    }

}
