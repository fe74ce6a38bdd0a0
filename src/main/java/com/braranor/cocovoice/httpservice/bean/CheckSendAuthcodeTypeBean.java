/*
 * Holds a send type and country, region, session and config strings parsed from the decrypted
 * payload after the parent constructor runs; a second constructor takes only a send type and
 * parses nothing.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class CheckSendAuthcodeTypeBean extends HttpsBeanBase {
	public int sendtype = -1;
	public String countrycode = "";
	public boolean supportbaba = true;
	public String sessionid = "";
	private String regioncode = "";
	public String somaconfig = "";

	/**
	 * Uses the parent's no-arg constructor, so dataJson stays null and every other field keeps its
	 * initializer.
	 */
	public CheckSendAuthcodeTypeBean(int sendtype) {
		this.sendtype = sendtype;
	}
	
	public CheckSendAuthcodeTypeBean(JSONObject json, AesRsaKeyHelper mAesRsaKeyHelper) {
		super(json, mAesRsaKeyHelper);
		// Re-reads the value the parent already set; if decryption failed, this replaces the
		// parent's -1003 with -1.
		returncode = getInt("returncode", dataJson);
		sendtype = getInt("sendtype", dataJson);
		countrycode = getString("countrycode", dataJson);
		sessionid = getString("sessionid", dataJson);
		// getBoolean returns false for a missing key, so the true initializer never survives this
		// constructor.
		supportbaba = getBoolean("supportbaba", dataJson);
		regioncode = getString("regioncode", dataJson);
        somaconfig = getString("somaconfig",dataJson);
	}

    public CheckSendAuthcodeTypeBean(JSONObject json){
        this(json,null);
    }

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getRegioncode() {
		return regioncode;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + super.toString();
	}
}
