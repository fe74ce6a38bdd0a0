/*
 * Contract for server data sync and sticker list sync, plus their status flags.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface CocoDataSyncService {
    void asyncDataSyncWithServer();

    public void setSyncStickSuccess(boolean sync_stickers_success);

    void asyncSyncStickerList();

    void clearSyncFlag();
}
