/*
 * Parses a decrypted server response exactly as its parent does, and adds no fields or behavior of
 * its own.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public final class CheckAccountKitTokenBean extends UploadAuthCodeBean {

	public CheckAccountKitTokenBean(JSONObject json, AesRsaKeyHelper mAesRsaKeyHelper) {
		super(json, mAesRsaKeyHelper);
	}

}
