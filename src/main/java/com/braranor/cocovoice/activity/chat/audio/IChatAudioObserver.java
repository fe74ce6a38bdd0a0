package com.braranor.cocovoice.activity.chat.audio;

/**
 * Callback set through IChatAudioManager.setChatAudioCallback. It is the older name of
 * ChatBaseListener, so ChatAudioManager.setCallback takes it too.
 */
public interface IChatAudioObserver extends ChatBaseListener {
	void notifyPostUpdateUi();
	void onPlayResult(Object result);

	@Override
	default void refreshList() {
		notifyPostUpdateUi();
	}

	@Override
	default void notifyPlayDone(Object userData) {
		onPlayResult(userData);
	}
}
