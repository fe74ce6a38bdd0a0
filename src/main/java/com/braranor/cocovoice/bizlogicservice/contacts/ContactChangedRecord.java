/*
 * Holds one phone number's change between the device phone book and the stored matched contacts.
 * ContactSyncManager sets flag to 0 for an add, 1 for a delete and 2 for a name change, and copies
 * these fields into upload log rows.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

public class ContactChangedRecord {
    private String phone;
    private String name;
    private int flag;
    private boolean needUpload;
	/**
	 * Stored as 0 or 1 behind boolean accessors; toString prints this raw number rather than true
	 * or false.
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
        return flag;
    }

	public void setNewAdd(boolean newAdd) {
		this.newAdd = newAdd ? 1 : 0;
    }

	public boolean isNewAdd() {
		return 1 == newAdd;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    @Override
    public String toString() {
		return "ContactChangedRecord [phone=" + phone + ", name=" + name + ", needUpoad=" + needUpload + ", flag=" + flag + ", newAdd=" + newAdd + "]";
    }

}
