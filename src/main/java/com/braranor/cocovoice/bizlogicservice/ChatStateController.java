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


	// ---- The names the callers use for the operations above.

	/**
	 * A login has started: the sync flags of the previous connection are cleared (the same as stop).
	 */
	default void onLoginStarted()
	{
		stop();
	}

	/**
	 * The server holds messages for this user: syncs the block list and the offline messages
	 * (the same as start).
	 */
	default void requestMessageSync()
	{
		start();
	}

	/**
	 * Logged in: syncs the friend list unless it is already synced (the same as refresh).
	 */
	default void onConnected()
	{
		refresh();
	}

	/**
	 * Logged in: syncs the custom stickers unless they are already synced (the same as clearState).
	 */
	default void onSessionReady()
	{
		clearState();
	}

	/**
	 * Marks the sticker list as synced or not (the same as setPaused).
	 */
	default void setStickerSynced(boolean synced)
	{
		setPaused(synced);
	}

	/**
	 * Marks the sticker list as synced or not, so that reloadStickers fetches it again.
	 */
	default void refreshStickers(boolean synced)
	{
		setPaused(synced);
	}

	/**
	 * Syncs the custom stickers unless they are already synced (the same as clearState).
	 */
	default void reloadStickers()
	{
		clearState();
	}

	/**
	 * Marks the friend list as synced or not (the same as setMuted).
	 */
	default void setFriendListSynced(boolean synced)
	{
		setMuted(synced);
	}
}
