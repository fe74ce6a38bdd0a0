package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.StickerModel;

import java.util.List;

public interface StickerDao extends BaseDao {
	
	default StickerModel getStickerById(long id) {
	    StickerDao other = DaoManager.getInstance().getStickerCache();
	    if (other != null && other != this) {
	        return other.getStickerById(id);
	    }
	    return null;
	}
	/**
	 * The stickers that can be downloaded (the same as getDownloadableStickers).
	 */
	default List<StickerModel> getAllStickers() {
	    return getDownloadableStickers();
	}
	/**
	 * Stores the list in place of all stickers (the same as replaceStickers).
	 */
	default void saveStickers(List<StickerModel> stickers, final StickerCallback callback) {
	    replaceStickers(stickers, callback);
	}
	
	/**
	 * Adds the stickers of the list to the stored ones (the same as insertStickers).
	 */
	default void deleteStickers(List<StickerModel> stickers, final StickerCallback callback) {
	    insertStickers(stickers, callback);
	}
	
	public interface StickerCallback {
		public void onComplete();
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
    default List<StickerModel> loadSticker() {
        StickerDao other = CocoDBFactory.getInstance().getStickerDao();
        if (other != null && other != this) {
            return other.loadSticker();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default StickerModel getStickerModel(long id) {
        StickerDao other = CocoDBFactory.getInstance().getStickerDao();
        if (other != null && other != this) {
            return other.getStickerModel(id);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSticker(List<StickerModel> mStickerModelList, DBOperationCallback callback) {
        StickerDao other = CocoDBFactory.getInstance().getStickerDao();
        if (other != null && other != this) {
            other.saveSticker(mStickerModelList, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void addSticker(List<StickerModel> mStickerModelList, DBOperationCallback callback) {
        StickerDao other = CocoDBFactory.getInstance().getStickerDao();
        if (other != null && other != this) {
            other.addSticker(mStickerModelList, callback);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default List<StickerModel> getDownloadableStickers() {
        StickerDao other = DaoManager.getInstance().getStickerCache();
        if (other != null && other != this) {
            return other.getDownloadableStickers();
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void replaceStickers(List<StickerModel> stickers, StickerCallback callback) {
        StickerDao other = DaoManager.getInstance().getStickerCache();
        if (other != null && other != this) {
            other.replaceStickers(stickers, callback);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void insertStickers(List<StickerModel> stickers, StickerCallback callback) {
        StickerDao other = DaoManager.getInstance().getStickerCache();
        if (other != null && other != this) {
            other.insertStickers(stickers, callback);
        }
    }
}
