/*
 * Ties a phone number, country and region codes, a session id and a device key to a start time.
 * getStopTimestamp adds a duration that is fixed when the object is built, since no setter changes
 * it.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.utils.BaseBean;

/**
 * 短信验证码观察者配置参数
 *
 */
public class SMSAuthcodeObserverConfig extends BaseBean {
	/**
	 * 24*60*60*1000 is 86,400,000 ms, one day. The field is static but not final, and each
	 * instance copies it at construction, so a change affects only configs built afterwards.
	 */
	public static  long COUTINUEDTIME_INIT = 24*60*60*1000;
	/**
	 * 观察持续时间，默认 COUTINUEDTIME_INIT ms
	 */
	private long continuedMillsecondTime = COUTINUEDTIME_INIT;

	/**
	 * 开始时间戳
	 */
	private long startTimestamp = -1;
	/**
	 * 手机号
	 */
	private String phone = "";
	/**
	 * 手机号 国家代码
	 */
	private  String coutrycode = "";
	/**
	 * 手机号 所在国家或地区代码
	 */
	private  String regioncode = "";

	private String sessionid = "";

	private int verifytype = -1;
	private String deviceKey="";

	/**
	 * regioncode comes last in the parameter list, after deviceKey.
	 */
	public SMSAuthcodeObserverConfig(long startTimestamp, String phone, String coutrycode, String sessionid, String deviceKey, String regioncode) {
		this.startTimestamp = startTimestamp ;
		this.phone = phone ;
		this.coutrycode = coutrycode ;
		this.sessionid = sessionid ;
		this.deviceKey = deviceKey ;
		this.regioncode = regioncode ;
	}
	
	public long getContinuedMillsecondTime() {
		return this.continuedMillsecondTime;
	}

	public long getStopTimestamp(){
		// startTimestamp must be in milliseconds like the duration: with the default, a start of
		// 1,000 gives a stop of 86,401,000.
		return this.startTimestamp + this.continuedMillsecondTime;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	public String getCoutrycode() {
		return coutrycode;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getDeviceKey(){
		return  deviceKey;
	}
	public String getRegioncode() {
		return regioncode;
	}
	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}
	
	@Override
	public String toString() {
		return JSONUtils.toJson(this);
	}
}
