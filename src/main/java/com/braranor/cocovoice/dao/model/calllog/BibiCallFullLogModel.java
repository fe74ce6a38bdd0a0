/*
 * Holds one persisted call-room row whose columns come from the @DatabaseField annotations: room
 * and session ids, a unique row id, status, times, an outgoing flag and a JSON blob. Extra data
 * lives in a BibiCallRoomBlob object that is kept in step with the blobdata bytes only by
 * decodeBlob and encodeBlob. decodeBlob turns the stored bytes into the object, and encodeBlob
 * writes the object back into the bytes. Edits made through getBlobObj therefore reach the column
 * only after encodeBlob runs.
 */
package com.braranor.cocovoice.dao.model.calllog;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.BibiCallRoomBlob;

public class BibiCallFullLogModel extends BaseModel {

	@DatabaseField(canBeNull = false, columnName = COLUMN_ROOM_ID, index = true)
	protected int roomId;

	@DatabaseField(canBeNull = false, columnName = COLUMN_SESSION_ID)
	protected long sessionId;

	/**
	 * Marked unique and indexed, unlike roomId, which is only indexed, so many rows may share a
	 * room but each rowid appears once.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_ROW_ID, index = true, unique = true)
	protected long rowid;

	@DatabaseField(columnName = COLUMN_ROOM_STATUS, index = true)
	protected long status;

	@DatabaseField(columnName = COLUMN_CREATED)
	protected long created;

	@DatabaseField(columnName = COLUMN_ACTIONED)
	protected int actioned;

	@DatabaseField(columnName = COLUMN_OUTGO)
	protected boolean outGo;

	/**
	 * Raw JSON bytes of blobObj; nothing updates them when blobObj changes except encodeBlob.
	 */
	@DatabaseField(columnName = COLUMN_BLOBDATA)
	protected byte[] blobdata;

	public static final String COLUMN_ROOM_ID = "roomid";
	public static final String COLUMN_SESSION_ID = "sessionid";
	public static final String COLUMN_ROW_ID = "rowid";
	public static final String COLUMN_ROOM_STATUS = "status";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ACTIONED = "actioned";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_OUTGO = "outgo";
	public static final String COLUMN_BLOBDATA = "blobdata";

	public BibiCallFullLogModel() {
	}

	/**
	 * Replaces blobObj with whatever the bytes parse to. blobdata must be non-null here, because
	 * new String(null) throws NullPointerException. Both this call and getBytes in encodeBlob use
	 * the platform default charset.
	 */
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata), BibiCallRoomBlob.class);
	};

	/**
	 * When blobObj is null the bytes are left as they are, which may be null, and those are
	 * returned.
	 */
	public byte[] encodeBlob() {
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomid) {
		this.roomId = roomid;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionid) {
		this.sessionId = sessionid;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public int getActioned() {
		return actioned;
	}

	public void setActioned(int actioned) {
		this.actioned = actioned;
	}

	public boolean isOutGo() {
		return outGo;
	}

	public void setOutGo(boolean outGo) {
		this.outGo = outGo;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	/**
	 * Starts as an empty blob, so encodeBlob on a model that was never decoded writes the JSON of
	 * an empty blob rather than keeping blobdata null.
	 */
	private BibiCallRoomBlob blobObj = new BibiCallRoomBlob();

	/**
	 * Returns the live object, not a copy.
	 */
	public BibiCallRoomBlob getBlobObj() {
		return blobObj;
	}

}
