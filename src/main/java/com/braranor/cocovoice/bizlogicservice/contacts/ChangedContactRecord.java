/*
 * Holds one difference between the phone's address book and the stored matched contacts: the phone
 * and name, whether it is an add, delete or update, whether it should become an upload log entry,
 * and whether it counts as newly added.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

public class ChangedContactRecord {

	public static final int FLAG_ADD = 0;
	public static final int FLAG_DEL = 1;
	public static final int FLAG_UPDATE = 2;
	
	private String phone;
	private String name;
	private boolean needUpload;
	private int flag;
	/**
	 * Stored as 1 or 0 by setNewAdd, and isNewAdd is true only for 1, so a record that was never
	 * set reads as not new.
	 */
	private int newAdd;
	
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
	
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public int getFlag() {
		return this.flag;
	}
	
	public void setNewAdd(boolean inc) {
		newAdd = inc? 1 : 0;
	}

	public boolean isNewAdd() {
		return newAdd==1;
	}
	
	public void setNeedUpoad(boolean upload) {
		this.needUpload = upload;
	}
	
	public boolean isNeedUpoad() {
		return this.needUpload;
	}
	
	@Override
	public String toString() {
		return "ContactChangedRecord [phone=" + phone + ", name=" + name + ", needUpoad=" + needUpload + ", flag=" + flag + ", newAdd=" + newAdd + "]";
	}
	
}
