package com.braranor.baba.activity.groupcall.model;

/**
 * Pairs a call room id with the group id gid it belongs to.
 */
public class GroupCallRoom {
	private String roomId;
	private long gid;
	/**
	 * @return the roomId
	 */
	public String getRoomId() {
		return roomId;
	}
	/**
	 * @param roomId the roomId to set
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	/**
	 * @return the gid
	 */
	public long getGid() {
		return gid;
	}
	/**
	 * @param gid the gid to set
	 */
	public void setGid(long gid) {
		this.gid = gid;
	}
	
	
}
