/*
 * Only wraps a nested listener type with start and stop callbacks.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface ListenerContainer {

	public interface Listener{
		void onStart();
		void onStop();
	}

}
