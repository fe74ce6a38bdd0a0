/*
 * Maps an ordered pair of user ids to a player id, stored under a unique string key that both the
 * two-id constructor and lookups build with calculateKey.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class PlayerIdModel  extends BaseModel{

	@DatabaseField(canBeNull=false, columnName="key", unique=true, index=true)
	private String  key; 
	
	@DatabaseField(columnName="playerid", index=true)
	private long  playerId;
	
	
	public PlayerIdModel() { 
		super();
	}

	public PlayerIdModel(long uid1, long uid2, long playerid) {
		super();
		this.key = calculateKey(uid1, uid2) ;
		this.playerId = playerid;
	}

	/**
	 * The order of the ids matters: calculateKey(5, 7) gives "5_7" while calculateKey(7, 5) gives
	 * "7_5", so a lookup must pass the ids in the same order used when the row was saved.
	 */
	public static String calculateKey(long uid1, long uid2) {
		return uid1 + "_" + uid2;
	}
	
	public static final String kColumnName_key = "key" ;
	public static final String kColumnName_playerid = "playerid" ;
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getPlayerId() {
		return playerId;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
	}
}
