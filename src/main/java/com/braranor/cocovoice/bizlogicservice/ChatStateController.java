package com.braranor.cocovoice.bizlogicservice;

/**
 * Implemented by DataSyncManager and obtained through ServiceLocator.getChatStateService.
 */
public interface ChatStateController
{

	void syncBlockListAndMessages();

	void resetSyncFlags();

	void markStickersSynced(boolean synced);

	void markFriendListSynced(boolean synced);

	void syncFriendListUnlessSynced();

	/**
	 * Syncs the custom stickers unless they are already synced.
	 */
	void syncStickersUnlessSynced();


	// ---- The names the callers use for the operations above.

	/**
	 * A login has started: the sync flags of the previous connection are cleared (the same as resetSyncFlags).
	 */
	default void onLoginStarted()
	{
		resetSyncFlags();
	}

	/**
	 * The server holds messages for this user: syncs the block list and the offline messages
	 * (the same as syncBlockListAndMessages).
	 */
	default void requestMessageSync()
	{
		syncBlockListAndMessages();
	}

	/**
	 * Logged in: syncs the friend list unless it is already synced (the same as syncFriendListUnlessSynced).
	 */
	default void onConnected()
	{
		syncFriendListUnlessSynced();
	}

	/**
	 * Logged in: syncs the custom stickers unless they are already synced (the same as syncStickersUnlessSynced).
	 */
	default void onSessionReady()
	{
		syncStickersUnlessSynced();
	}

	/**
	 * Marks the sticker list as synced or not (the same as markStickersSynced).
	 */
	default void setStickerSynced(boolean synced)
	{
		markStickersSynced(synced);
	}

	/**
	 * Marks the sticker list as synced or not, so that reloadStickers fetches it again.
	 */
	default void refreshStickers(boolean synced)
	{
		markStickersSynced(synced);
	}

	/**
	 * Syncs the custom stickers unless they are already synced (the same as syncStickersUnlessSynced).
	 */
	default void reloadStickers()
	{
		syncStickersUnlessSynced();
	}

	/**
	 * Marks the friend list as synced or not (the same as markFriendListSynced).
	 */
	default void setFriendListSynced(boolean synced)
	{
		markFriendListSynced(synced);
	}
}
