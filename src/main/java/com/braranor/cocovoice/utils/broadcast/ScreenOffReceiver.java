/*
 * Broadcast receiver that passes each broadcast it gets to an optional listener, whatever the
 * intent holds. Which broadcasts arrive depends on the filter it is registered with.
 */
package com.braranor.cocovoice.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOffReceiver extends BroadcastReceiver {

	public interface Listener {
		void onTriggered();
	}

	private final Listener listener;

	public ScreenOffReceiver(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null listener the receiver does nothing.
		if (listener != null) {
			listener.onTriggered();
		}
	}
}
