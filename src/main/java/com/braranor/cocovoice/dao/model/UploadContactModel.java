/*
 * Persists one contact phone number for upload and matching, keyed by the unique phone_key column.
 * Both constructors go through init, which marks a row valid and original but not yet uploaded or
 * matched. The four status flags are stored as ints and read back as booleans. Their int setters
 * accept any value, while the boolean setters write only 1 or 0.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class UploadContactModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public static final String kColumnName_phone_key = "phone_key";
	public static final String kColumnName_name = "name";
	public static final String kColumnName_uploaded = "uploaded";
	public static final String kColumnName_valid = "valid";
	public static final String kColumnName_matched = "matched";
	public static final String kColumnName_original = "original";

	/**
	 * The Java field is phone, but the column is phone_key and the accessors are getOriginalPhone
	 * and setOriginalPhone. It is non-null and unique, so one number maps to one row.
	 */
	@DatabaseField(columnName = kColumnName_phone_key, canBeNull = false, index = true, unique=true)
	private String phone;



	@DatabaseField(columnName = kColumnName_name)
	private String name;

	@DatabaseField(columnName = kColumnName_valid)
	private int valid; // 是否有效的手机号码，下面俩int值均为1表示true，0表示false

	@DatabaseField(columnName = kColumnName_uploaded)
	private int upload;// 是否已经上传过

	@DatabaseField(columnName = kColumnName_matched)
	private int match;// 是否已经匹配过

	@DatabaseField(columnName = kColumnName_original)
	private int original;// 是否为原始手机号

	/**
	 * Uses the same init defaults as the two-argument constructor, so every new row starts with
	 * valid and original set.
	 */
	public UploadContactModel() {
		init("", "");
	}

	public UploadContactModel(String originalPhone, String name) {
		init(originalPhone, name);
	}

	/**
	 * Sets valid=1, upload=0, match=0 and original=1.
	 */
	private void init(String originalPhone, String name) {
		this.phone = originalPhone;
		this.name = name;

		this.valid = 1;
		this.upload = 0;
		this.match = 0;
		this.original = 1;
	}

	public String getOriginalPhone() {
		return phone;
	}

	public void setOriginalPhone(String originalPhone) {
		this.phone = originalPhone;
	}

	public boolean isValid() {
		return valid == 1;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid ? 1 : 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUpload() {
		return upload == 1;
	}

	public void setUpload(boolean uploaded) {
		this.upload = uploaded ? 1 : 0;
	}

	public int getUpload() {
		return upload;
	}

	/**
	 * Stores the value unchanged. For example, setUpload(2) makes isUpload() false while
	 * getUpload() returns 2.
	 */
	public void setUpload(int uploaded) {
		this.upload = uploaded;
	}

	/**
	 * Like setUpload(int), any value other than 1 makes isMatch() false.
	 */
	public void setMatch(int match) {
		this.match = match;
	}

	public void setMatch(boolean match) {
		this.match = match ? 1 : 0;
	}

	public boolean isMatch() {
		return match == 1;
	}

	/**
	 * Returns this so that a call can follow directly after construction.
	 */
	public UploadContactModel setOriginal(int original) {
		this.original = original;
		return this;
	}

	public UploadContactModel setOriginal(boolean original) {
		this.original = original ? 1 : 0;
		return this;
	}

	public boolean isOriginal() {
		return this.original == 1;
	}

	@Override
	public String toString() {
		return "UploadContactModel [phone=" + phone + ", name=" + name
				+ ", valid=" + valid + ", upload=" + upload + ", match="
				+ match + ", original=" + original + "]";
	}
}
