/*
 * Reuses UploadAuthCodeBean's parsing unchanged. The one-argument constructor passes a null
 * AesRsaKeyHelper, and toString puts the simple class name before the parent's text.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class CheckSignupStatusBean extends UploadAuthCodeBean {

	public CheckSignupStatusBean(JSONObject json) {
		this(json, null);
	}

	public CheckSignupStatusBean(JSONObject json,
			AesRsaKeyHelper responseListener) {
		super(json, responseListener);
	}
	
	
	@Override
	public String toString() {
		
		return getClass().getSimpleName() + super.toString();
	}

}
