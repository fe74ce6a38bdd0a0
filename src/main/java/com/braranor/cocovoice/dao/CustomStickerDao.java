package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.CustomStickerModel;

import java.util.List;

/**
 * Stores custom stickers by id. Syncing reports completion through StickerCallback.
 */
public abstract interface CustomStickerDao extends BaseDao {

    CustomStickerModel getCustomSticker(long stickerId);

    List<CustomStickerModel> getCustomStickers();

    void saveCustomSticker(CustomStickerModel gif);

    void syncCustomStickers(List<CustomStickerModel> customMarkets,
                            StickerCallback callback);

    void deleteCustomSticker(CustomStickerModel gif);

    /**
     * The callback has no arguments, so it signals completion only, not success or failure.
     */
    interface StickerCallback {
        void onComplete();
    }
}
