/*
 * Declares accessors for a context and a list adapter, plus report, result and progress callbacks
 * carrying message ids and byte, speed and timing figures.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;

import com.braranor.cocovoice.adapter.MultiTypeListAdapter;

public interface ShareCallback {
	Context getContext2();
	MultiTypeListAdapter getAdapter();

	void onReport(int type, String msgId, long rest, long bytes, long speed, long costTime);
	void onResult(int type, String msgId);
	void onProgress(long bytesCopied, long bytesMax, int stage, int speed, long elapseTime);

}
