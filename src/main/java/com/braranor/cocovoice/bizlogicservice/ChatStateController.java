package com.braranor.cocovoice.bizlogicservice;

/**
 * Implemented by DataSyncManager and obtained through ServiceLocator.getChatStateService.
 */
public interface ChatStateController
{

	void start();

	void stop();

	void setPaused(boolean paused);

	void setMuted(boolean muted);

	void refresh();

	/**
	 * 清空状态
	 */
	void clearState();

}
