/*
 * Persists a phone number queued for upload, keyed by a unique rowid; phone itself is not unique
 * and may be null.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * 上传服务器的电话和短信记录
 * 
 */
public class SystemCallAndSmsUploadModel extends BaseModel implements Cloneable {

	public static final String kColumnName_Phone = "phone";
	public static final String kColumnName_RowId = "rowid";

	@DatabaseField(columnName = kColumnName_Phone)
	private String phone;

	/**
	 * Non-null, indexed and unique, so each queued entry is addressed by rowid rather than by
	 * phone.
	 */
	@DatabaseField(canBeNull = false, columnName = kColumnName_RowId, index = true, unique = true)
	private long rowid;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

}
