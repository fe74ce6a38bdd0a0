/*
 * Extends the HTTPS response bean with one string, examplemobile, which is read from the inherited
 * dataJson during construction.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class UploadattemptsignupinfoBean extends HttpsBeanBase{
	
	
	private final static String TAG = UploadattemptsignupinfoBean.class.getSimpleName();
	
	private String	examplemobile = "";
	
	public UploadattemptsignupinfoBean(JSONObject json, AesRsaKeyHelper responseListener){
		super(json, responseListener);
		// This runs after the base constructor and the field initializer, so it replaces the
		// empty-string starting value with whatever getString returns for examplemobile.
		this.examplemobile = getString("examplemobile", dataJson);

	}
	public String getExamplemobile() {
		return examplemobile;
	}

	public void setExamplemobile(String examplemobile) {
		this.examplemobile = examplemobile;
	}
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + super.toString();
	}
	
	
	
}
