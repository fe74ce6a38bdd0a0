/*
 * Keeps one contact-frequency row per normalized phone number. Each addCount call adds one to
 * timesContacted and keeps the most recent contact time seen so far, while setUpdateTime
 * overwrites that time directly. pb2Model seeds a row from a server CallLogPB count.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.selvevik.javaserver.friendship.proto.CallLogPB;

/**
 * 排重后的通话短信记录
 * 
 */
public class SystemCallAndSmsModel extends BaseModel implements Cloneable {

	public static final String kColumnName_Phone = "phone";
	public static final String kColumnName_TimesContacted = "timesContacted";
	public static final String kColumnName_Last_timecontacted = "last_timecontacted";

	/**
	 * Unique key, so repeat calls or messages to one number have to be merged into one row through
	 * addCount rather than inserted again.
	 */
	@DatabaseField(canBeNull = false, columnName = kColumnName_Phone, index = true, unique = true)
	public long phone;// 电话号码，去掉+号和空格

	/**
	 * Has no DatabaseField annotation, so it is not stored and is lost when the row is read back.
	 */
	public String originalPhone;// 原始电话号码

	@DatabaseField(columnName = kColumnName_TimesContacted)
	public int timesContacted;// 联系次数

	@DatabaseField(columnName = kColumnName_Last_timecontacted)
	public long last_timecontacted;// 最后一次联系时间

	/**
	 * Both overloads behave the same way. For example, with last_timecontacted 100, a call with 50
	 * raises timesContacted by one and keeps 100, while a call with 150 raises it by one and
	 * stores 150.
	 */
	public SystemCallAndSmsModel addCount(int i, long last_timecontacted) {
		if (last_timecontacted > this.last_timecontacted)
			this.last_timecontacted = last_timecontacted;
		timesContacted++;
		return this;
	}
	
	public SystemCallAndSmsModel addCount(long last_timecontacted) {
		if (last_timecontacted > this.last_timecontacted)
			this.last_timecontacted = last_timecontacted;
		timesContacted++;
		return this;
	}

	/**
	 * Replaces the time even with an older value, unlike addCount, and leaves the count unchanged.
	 */
	public SystemCallAndSmsModel setUpdateTime(long last_timecontacted) {
		this.last_timecontacted = last_timecontacted;
		return this;
	}
	
    /**
     * Only phone and count are copied, so last_timecontacted starts at 0 and originalPhone stays
     * null.
     */
    public static SystemCallAndSmsModel pb2Model(CallLogPB callLog) {
        SystemCallAndSmsModel model = new SystemCallAndSmsModel();
        model.phone           = callLog.phone;
        model.timesContacted  = callLog.count;
        return model;
    }
}
