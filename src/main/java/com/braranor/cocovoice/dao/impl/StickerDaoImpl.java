/*
 * Reads and writes sticker rows in the main database with no in-memory cache. Listing returns rows
 * whose downloadPrivilege is 1, in priority order, and a single sticker is looked up by sid. One
 * writer swaps the whole table for a new list and the other adds to it. Each method does nothing,
 * or returns null, when the main database is missing, and the writers report completion through an
 * optional callback.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.StickerDao;
import com.braranor.cocovoice.dao.model.StickerModel;

import java.util.List;

/**
 * 贴图DAO
 */
public class StickerDaoImpl implements StickerDao {

    @Override
    public void clearCache() {
        //do nothing
    }

    @Override
    public List<StickerModel> loadSticker() {
        List<StickerModel> stickerModels = null;
        DatabaseManager databaseManager = CocoDBFactory.getInstance().getMainDB();
        if (databaseManager != null) {

            // Only rows with downloadPrivilege 1 are listed, highest priority first.
            stickerModels = databaseManager.select(StickerModel.class, null,
                    "downloadPrivilege=?",
                    new String[]{String.valueOf(1)}, null, null,
                    "priority desc", null);
        }
        return stickerModels;
    }

    @Override
    public StickerModel getStickerModel(long id) {
        StickerModel stickerModel = null;
        DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
        if (mainDB != null) {
            // Returns the first row whose sid matches, or null.
            List<StickerModel> dataList = mainDB.select(StickerModel.class,
                    null, "sid=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);

            if (dataList != null && dataList.size() > 0) {
                stickerModel = dataList.get(0);
            }
        }
        return stickerModel;
    }

    @Override
    public void saveSticker(final List<StickerModel> mStickerModelList, final DBOperationCallback callback) {
        DatabaseManager databaseManager = CocoDBFactory.getInstance().getMainDB();
        if (databaseManager != null) {
            // A null clause and null arguments delete every sticker row before the new list is
            // written, so rows missing from the list are gone after the save.
            databaseManager.delete(StickerModel.class, null, null);
            databaseManager.replace(StickerModel.class, mStickerModelList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> clas, List<T> list1, List<T> list2) {
                    // Called when the replace reports back, whatever its success and failed lists
                    // hold. A null callback is skipped.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
        }
    }

    @Override
    public void addSticker(final List<StickerModel> mStickerModelList, final DBOperationCallback callback) {
        DatabaseManager databaseManager = CocoDBFactory.getInstance().getMainDB();
        if (databaseManager != null) {
            // Existing rows are kept, and the list is inserted alongside them.
            databaseManager.insert(StickerModel.class, mStickerModelList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> clas, List<T> list1,
                                                                List<T> list2) {
                    // As in saveSticker, this fires after the insert reports back.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
        }
    }
}
