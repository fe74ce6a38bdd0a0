/*
 * Records one contact change waiting to be uploaded, keyed by a unique rowId. flag is stored as a
 * raw int and read through isAddFlag (0), isDelFlag (1) and isUpdateFlag (2). newAdd is stored as
 * 1 or 0 behind a boolean setter. isForTotalUpload marks whether the entry belongs to a full
 * upload rather than a single change.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class UploadContactLogModel extends BaseModel  {

	private static final long serialVersionUID = 1L;

	public static final String kColumnName_phone = "phone";
	public static final String kColumnName_name = "name";
	public static final String kColumnName_rowId = "rowId";
	public static final String kColumnName_Flag = "flag";
	public static final String kColumnName_newAdd = "newAdd";
	public static final String kColumnName_isForTotalUpload = "isForTotalUpload";
	
	@DatabaseField(columnName = kColumnName_phone)
	private String phone;
		
	@DatabaseField(columnName = kColumnName_name)
	private String name;

	/**
	 * The only unique, non-null column, so rows are identified by rowId rather than by phone or
	 * name.
	 */
	@DatabaseField(canBeNull = false, columnName = kColumnName_rowId, index = true, unique = true)
	private long rowId;
	
	/**
	 * Defaults to 0, so until setFlag is called a new entry reads as an add. Any value other than
	 * 0, 1 or 2 makes all three checks false.
	 */
	@DatabaseField(columnName = kColumnName_Flag)
	private int flag;
	
	/**
	 * Stored as an int; setNewAdd writes only 1 or 0.
	 */
	@DatabaseField(columnName = kColumnName_newAdd)
	private int newAdd;
	
	@DatabaseField(columnName = kColumnName_isForTotalUpload)
	private boolean isForTotalUpload;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFlag(int flag){
		this.flag=flag;
	}
	
	public int getFlag(){
		return flag;
	}
	
	public boolean isDelFlag(){
		return flag==1;
	}
	
	public boolean isAddFlag(){
		return flag==0;
	}
	
	public boolean isUpdateFlag(){
		return flag==2;
	}
	
	public void setNewAdd(boolean isNew){
		this.newAdd=isNew?1:0;
	}
	
	/**
	 * Only the value 1 counts as new.
	 */
	public boolean isNewAdd(){
		return this.newAdd==1;
	}
	
	public void setRowId(long rowId){
		this.rowId=rowId;
	}
	
	public long getRowId(){
		return this.rowId;
	}
	
	public boolean isForTotalUpload(){
		return isForTotalUpload;
	}
	
	public void setForTotalUpload(boolean b){
		isForTotalUpload=b;
	}
	@Override
	public String toString() {
		return "UploadContactLogModel [phone=" + phone + ", name=" + name
				+ ", rowId=" + rowId + ", flag=" + flag + ", newAdd=" + newAdd
				+ "]";
	}
	
}
