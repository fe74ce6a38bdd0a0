/*
 * Parses an alert-verification JSON response into three public fields. fromJson returns null for
 * null or empty input and never calls JSONUtils for it.
 */
package com.braranor.cocovoice.httpservice.bean;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.utils.BaseJsonBean;

public class AlertVerifyRspBean extends BaseJsonBean {
	public int returnCode;
	public boolean alert;
	public long alertcycle;
	
	public static AlertVerifyRspBean fromJson(String json) {
		if(TextUtils.isEmpty(json)){
			return null;
		}
		return JSONUtils.fromJson(json, AlertVerifyRspBean.class);
	}
}
