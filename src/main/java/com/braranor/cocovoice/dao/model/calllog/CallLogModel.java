/*
 * Base persisted call-log row, unique by callId, that subclasses specialise by setting msgtype and
 * overriding the blob, display-name and in-call methods. In the base class, decodeBlob does
 * nothing, encodeBlob hands back the raw bytes, isInCalling is false and getDisplayName is empty.
 * The type tests read msgtype alone, so the class of an instance and its msgtype can disagree if
 * setMsgtype changes it. Two copy paths exist: clone() for a shallow copy and clone(CallLogModel)
 * to overwrite this row's fields from another.
 */
package com.braranor.cocovoice.dao.model.calllog;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.AppUtils;

public class CallLogModel extends BaseModel {

    /**
     * Indexed but not unique; callId is the unique key of a row.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_ROWID, index = true)
    protected long rowId;

    @DatabaseField(canBeNull = false, columnName = COLUMN_CALL_ID, index = true, unique = true)
    protected String callId;

    @DatabaseField(columnName = COLUMN_MSG_SRVTIME)
    protected long srvTime;

    @DatabaseField(canBeNull = false, columnName = COLUMN_MSG_TYPE)
    protected int msgtype;

    @DatabaseField(canBeNull = false, columnName = COLUMN_FROM_UID)
    protected long fromUid;
    
    @DatabaseField(columnName = COLUMN_UNREAD_COUNT)
    protected int unreadCount;

    @DatabaseField(columnName = COLUMN_MSG_ROWID)
    protected long msgRowid;

    @DatabaseField(columnName = COLUMN_MSG_TIME)
    protected long msgTime;

    @DatabaseField(columnName = COLUMN_UPDATE_TIME, index = true)
    protected long updateTime;

    @DatabaseField(columnName = COLUMN_BLOBDATA)
    protected byte[] blobdata;

    
    public static final String COLUMN_ROWID = "rowid";
    public static final String COLUMN_CALL_ID = "callid";
    public static final String COLUMN_MSG_TYPE = "msgtype";
    public static final String COLUMN_FROM_UID = "fromuid";
    public static final String COLUMN_UNREAD_COUNT = "unreadcount";
    public static final String COLUMN_MSG_ROWID = "msgrowid";
    public static final String COLUMN_MSG_TIME = "msgtime";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_MSG_SRVTIME = "srvtime";
    public static final String COLUMN_BLOBDATA = "blobdata";

    public CallLogModel() {

    }

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowid) {
		this.rowId = rowid;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getMsgRowid() {
		return msgRowid;
	}

	public void setMsgRowid(long msgRowid) {
		this.msgRowid = msgRowid;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public long getSrvTime() {
		return srvTime;
	}

	public void setSrvTime(long srvTime) {
		this.srvTime = srvTime;
	}

	public byte[] getBlobdata() {
		return blobdata;
	}

	public void setBlobdata(byte[] blobdata) {
		this.blobdata = blobdata;
	}
	
	/**
	 * Only logs and returns blobdata unchanged; subclasses that hold a blob object override this
	 * to re-serialize it first.
	 */
	public byte[] encodeBlob() {
		AZusLog.d("dev", "encodeBlob CallLogModel");
		return blobdata;
	}

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}
	
	/**
	 * The three tests overlap: msgtype 16 makes both isBibiCall and isP2pCall true, 8 only
	 * isP2pCall, and 508 only isGroupCall.
	 */
	public boolean isGroupCall() {
		return msgtype == 508;
	}
	
	public boolean isP2pCall() {
		return msgtype == 8 || isBibiCall();
	}
	
	public boolean isBibiCall() {
		return msgtype == 16;
	}
	
	/**
	 * Shallow copy, so the copy shares the same blobdata array. If super.clone throws, the stack
	 * trace is printed and null is returned, so callers must handle null.
	 */
	@Override
	public CallLogModel clone() {
		CallLogModel model = null;
		try {
			model = (CallLogModel) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Left empty because the base row keeps no decoded blob object.
	 */
	public void decodeBlob() {
		
	}
	
	/**
	 * True when this user started the call, judged only by fromUid equalling the current user id.
	 */
	public boolean isCaller() {
		return getFromUid() == AppUtils.getCurrentUserId();
	}
	
	public boolean isInCalling() {
		return false;
	}

	
	/**
	 * Overwrites every persisted column of this row from model. blobdata gets a fresh array copy,
	 * but when model.blobdata is null this row keeps its own previous bytes. Decoded blob objects
	 * held by subclasses are not copied, so they may no longer match blobdata.
	 */
	public void clone(CallLogModel model) {
		rowId = model.getRowId();
		callId = model.getCallId();
		msgtype = model.getMsgtype();
		fromUid = model.getFromUid();
		unreadCount = model.getUnreadCount();
		msgRowid = model.getMsgRowid();
		msgTime = model.getMsgTime();
		updateTime = model.getUpdateTime();
		srvTime = model.srvTime;
		if(model.blobdata != null) {
			blobdata = model.blobdata.clone();
		}
	}
	

	public  String getDisplayName() {
		return "";
	}


	
}
