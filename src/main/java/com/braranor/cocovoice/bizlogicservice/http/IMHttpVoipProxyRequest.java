/*
 * Sends the same proxied RPC to the voice call proxy when built with true, and to the video call
 * proxy otherwise.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Context;

import com.braranor.cocovoice.consts.AppConstants;

public class IMHttpVoipProxyRequest extends IMHttpProxyRequest {
    boolean isVoiceCall;

	public IMHttpVoipProxyRequest(Context context,boolean call) {
		super(context);
        isVoiceCall = call;
	}


    @Override
    protected String getBaseUrl() {
        return isVoiceCall ? AppConstants.URL_VOICECALLHTTPPROXY : AppConstants.URL_VIDEOCALLHTTPPROXY;
    }

}
