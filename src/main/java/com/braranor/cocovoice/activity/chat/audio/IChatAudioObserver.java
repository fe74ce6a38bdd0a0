package com.braranor.cocovoice.activity.chat.audio;

/**
 * Callback set through IChatAudioManager.setChatAudioCallback.
 */
public interface IChatAudioObserver {
	void notifyPostUpdateUi();
	void onPlayResult(Object result);
}
