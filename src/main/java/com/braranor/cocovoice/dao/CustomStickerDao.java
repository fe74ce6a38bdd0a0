package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.CustomStickerModel;

import java.util.List;

/**
 * Stores custom stickers by id. Syncing reports completion through StickerCallback.
 */
public abstract interface CustomStickerDao extends BaseDao {

    default CustomStickerModel getCustomSticker(long stickerId) {
        CustomStickerDao other = DaoManager.getInstance().getCustomStickerCache();
        if (other != null && other != this) {
            return other.getCustomSticker(stickerId);
        }
        return null;
    }

    default List<CustomStickerModel> getCustomStickers() {
        CustomStickerDao other = DaoManager.getInstance().getCustomStickerCache();
        if (other != null && other != this) {
            return other.getCustomStickers();
        }
        return null;
    }

    default void saveCustomSticker(CustomStickerModel gif) {
        CustomStickerDao other = DaoManager.getInstance().getCustomStickerCache();
        if (other != null && other != this) {
            other.saveCustomSticker(gif);
        }
    }

    default void syncCustomStickers(List<CustomStickerModel> customMarkets,
                            StickerCallback callback) {
        CustomStickerDao other = DaoManager.getInstance().getCustomStickerCache();
        if (other != null && other != this) {
            other.syncCustomStickers(customMarkets, callback);
        }
    }

    void deleteCustomSticker(CustomStickerModel gif);

    /**
     * The callback has no arguments, so it signals completion only, not success or failure.
     */
    interface StickerCallback {
        void onComplete();
    }

    /**
     * Told once a database write has finished (whether or not any row changed).
     */
    interface DBOperationCallback {
        void onFinished();
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<CustomStickerModel> loadCustomSticker() {
        CustomStickerDao other = CocoDBFactory.getInstance().getCustomStickerDao();
        if (other != null && other != this) {
            return other.loadCustomSticker();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default CustomStickerModel getCustomStickerModel(long sid) {
        CustomStickerDao other = CocoDBFactory.getInstance().getCustomStickerDao();
        if (other != null && other != this) {
            return other.getCustomStickerModel(sid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveCustomSticker(List<CustomStickerModel> mCustomStickerModelList, DBOperationCallback callback) {
        CustomStickerDao other = CocoDBFactory.getInstance().getCustomStickerDao();
        if (other != null && other != this) {
            other.saveCustomSticker(mCustomStickerModelList, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void addCustomSticker(List<CustomStickerModel> mCustomStickerModelList, DBOperationCallback callback) {
        CustomStickerDao other = CocoDBFactory.getInstance().getCustomStickerDao();
        if (other != null && other != this) {
            other.addCustomSticker(mCustomStickerModelList, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void syncInsertCustomSticker(CustomStickerModel mCustomStickerModel) {
        CustomStickerDao other = CocoDBFactory.getInstance().getCustomStickerDao();
        if (other != null && other != this) {
            other.syncInsertCustomSticker(mCustomStickerModel);
        }
    }

}
