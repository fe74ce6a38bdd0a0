/*
 * Wraps a response with no fields of its own. The base constructor does all the parsing, and
 * toString only adds the simple class name in front.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class Uploadp2pauthcodestatusBean extends HttpsBeanBase{
	
	
	private final static String TAG = Uploadp2pauthcodestatusBean.class.getSimpleName();
	
	
	public Uploadp2pauthcodestatusBean(JSONObject json, AesRsaKeyHelper responseListener){
		super(json, responseListener);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + super.toString();
	}
	
	
	
}
