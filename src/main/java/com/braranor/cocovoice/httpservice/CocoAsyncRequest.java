/*
 * A concrete JSON request that defaults to the application context, with a helper that reports a
 * blocked login server only for failure code -190.
 */
package com.braranor.cocovoice.httpservice;

import android.content.Context;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.BlockCocoCheckUtil;

public class CocoAsyncRequest  extends CocoASyncJsonHttpRequestBase {
	
	public CocoAsyncRequest(){
		this(BabaApplication.getAppContext());
	}

	public CocoAsyncRequest(Context context) {
		super(context);
	}

	protected void checkFailCodeAndReportBlock(int resultCode) {
		switch (resultCode) {
		case -190:
			BlockCocoCheckUtil.reportLoginServerBlocked();
			break;
		default:
			break;
		}
	}
	
	
}
