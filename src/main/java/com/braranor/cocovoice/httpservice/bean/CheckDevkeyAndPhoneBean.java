/*
 * Records whether a decrypted server response lacked a non-empty profile entry, and toString
 * serializes the whole bean through JSONUtils.
 */
package com.braranor.cocovoice.httpservice.bean;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckDevkeyAndPhoneBean extends HttpsBeanBase implements Serializable{
	
	protected boolean sendAuthCode;
	
	public CheckDevkeyAndPhoneBean(JSONObject json, AesRsaKeyHelper helper) {
		super(json, helper);
		// A missing or empty profile, or a null dataJson after failed decryption, makes getString
		// return null or empty, so the flag becomes true.
		sendAuthCode = TextUtils.isEmpty(getString("profile", dataJson));
	}
	
	/**
	 * 返回数据中没有profile时为true
	 */
	public boolean isSendAuthCode() {
		return sendAuthCode;
	}

	public void setSendAuthCode(boolean sendAuthCode) {
		this.sendAuthCode = sendAuthCode;
	}

	@Override
	public String toString() {
		return JSONUtils.toJson(this);
	}

}
