/*
 * Stores custom stickers as CustomStickerModel rows keyed by sid, through the DatabaseManager from
 * DaoManager, and returns null or does nothing when no manager exists. syncCustomStickers replaces
 * the whole table with the given list and reports completion through the caller's callback, while
 * a single save inserts one row. Both write paths broadcast a sticker change, but a single delete
 * does not.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.CustomStickerModel;

import java.util.List;

public class CustomStickerDaoImpl implements CustomStickerDao {
    public CustomStickerDaoImpl() {
    }

    @Override
    public List<CustomStickerModel> getCustomStickers() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            // Returns every sticker ordered by indexNO, highest first.
            List<CustomStickerModel> list = manager.select(CustomStickerModel.class, (String[]) null, (String) null, (String[]) null, (String) null, (String) null, "indexNO desc", (String) null);
            return list;
        }
    }

    @Override
    public CustomStickerModel getCustomSticker(long sid) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            List<CustomStickerModel> list = manager.select(CustomStickerModel.class, (String[]) null, "sid=?", new String[]{String.valueOf(sid)}, (String) null, (String) null, (String) null, (String) null);
            // Returns the first row with this sid, or null.
            return list != null && list.size() > 0 ? (CustomStickerModel) list.get(0) : null;
        }
    }

    @Override
    public void syncCustomStickers(List<CustomStickerModel> stickerModels, final CustomStickerDao.StickerCallback callback) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            // With no manager the callback is never called, so callers cannot count on onComplete
            // arriving.
            return;
        }

        // The table is emptied before the new list is written, so a sticker absent from
        // stickerModels is gone afterwards.
        manager.delete(CustomStickerModel.class, (String) null, (String[]) null);
        manager.replace(CustomStickerModel.class, stickerModels, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> classZ, List<T> dataList, List<T> oldDate) {
                // callback may be null, and the sticker broadcast is sent either way once replace
                // calls back.
                if (callback != null) {
                    callback.onComplete();
                }

                ChatBroadcast.broadcastStickerChanged();
            }
        });
    }

    @Override
    public void saveCustomSticker(CustomStickerModel customStickerModel) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // The broadcast follows the insert call directly, with no listener in between.
        manager.syncInsert(CustomStickerModel.class, customStickerModel);
        ChatBroadcast.broadcastStickerChanged();
    }

    @Override
    public void deleteCustomSticker(CustomStickerModel sticker) {
        if (sticker == null) {
            return;
        }

        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // Deletes by sid and, unlike the save paths, sends no sticker broadcast.
        manager.delete(CustomStickerModel.class, "sid=?", new String[]{"" + sticker.getSid()});
    }

    @Override
    public void clearAll() {
    }
}
