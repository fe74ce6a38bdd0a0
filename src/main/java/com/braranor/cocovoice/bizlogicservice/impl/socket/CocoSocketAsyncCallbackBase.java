/*
 * Gives empty defaults for every IMAsyncCallbackBase callback, so subclasses override only the
 * replies or progress events they need and ignore the rest.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;

public abstract class CocoSocketAsyncCallbackBase implements IMAsyncCallbackBase {

	@Override
	public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {

	}

	@Override
	public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {

	}

	@Override
	public void onSending(long total, long current) {

	}

	@Override
	public void onSent() {

	}

	@Override
	public void onReceiving(long total, long current) {

	}
}
