/*
 * Reads the reply to a code-sending request from the decrypted payload: send type, destination
 * number, wait time, SMS text, session id, and country and region codes. Setters let callers
 * replace the session id and codes after parsing.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class SendAuthcodeBean extends HttpsBeanBase {

    /**
     * waittime : 发送验证码下次间隔时间
     */
    private int waittime = -1;
    /**
     * The parsing constructor overwrites these initializers, and a missing string becomes null
     * rather than empty.
     */
    private String sessionid = "";
    private int sendtype = -1;
    private String tomobile = "";
    private String smscontent ="";
	private int countrycode = -1;
	private String regioncode = "";

    public SendAuthcodeBean(JSONObject json, AesRsaKeyHelper mAesRsaKeyHelper) {
        super(json, mAesRsaKeyHelper);
        sendtype = getInt("sendtype", dataJson);
        tomobile = getString("tomobile", dataJson);
        waittime = getInt("waittime", dataJson);
        smscontent = getString("smscontent", dataJson);
        sessionid = getString("sessionid", dataJson);
		// Parsed as an int, unlike the string country code in CheckSendAuthcodeTypeBean, so "86"
		// gives 86 while a signed value such as "+86" gives -1.
		countrycode = getInt("countrycode", dataJson);
        regioncode = getString("regioncode", dataJson);
    }

    public SendAuthcodeBean(JSONObject json){
        this(json,null);
    }
    

	public int getSendtype() {
		return sendtype;
	}

	public String getTomobile() {
		return tomobile;
	}
    
	public int getWaittime() {
		return waittime;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	public int getCountrycode() {
		return countrycode;
	}
	public void setCountrycode(int countrycode) {
		this.countrycode = countrycode;
	}

	public String getRegioncode() {
		return regioncode;
	}
	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	public String getSmscontent() {
		return smscontent;
	}

	@Override
	public String toString() {
		// Prefixes the runtime class's simple name to the decrypted JSON that the parent prints.
		return this.getClass().getSimpleName() + super.toString();
	}

}
