/*
 * Keeps the user's favorite GIFs in a newest-first list plus a gifid index, mirrored to the main
 * database. loadAll fills both from the database once, onSyncFromServerResult swaps them for a
 * server list, and save and remove edit them and the table together. Changes set dataChanged,
 * which callers read with hasDataChange and reset with onDataChangeConsumed. Keyword search
 * results live only in memory.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GifDao;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifDaoImpl implements GifDao {

    /**
     * Ordered newest first; gifIdMap must hold the same model objects so that removals by id can
     * find the list entry.
     */
    private List<GifModel> favoriteGifs = new ArrayList<GifModel>();
    private Map<String, GifModel> gifIdMap = new HashMap<String, GifModel>();

    private Map<String, List<GifModel>> searchResults;

    private boolean dataChanged = true;

    @Override
    public boolean hasDataChange() {
        return dataChanged;
    }

    @Override
    public void onDataChangeConsumed() {
        dataChanged = false;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void loadAll() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        // Loads only while the list is empty, so repeat calls do not duplicate entries.
        if (db != null && favoriteGifs.size() <= 0) {
            List<GifModel> results = db.select(GifModel.class, null, null, null, null, null, "updated desc", null);
            if (results != null) {
                favoriteGifs.addAll(results);
            }

            for (GifModel gifModel : favoriteGifs) {
                gifIdMap.put(gifModel.getGifid(), gifModel);
            }

            dataChanged = true;
        }
    }

    @Override
    public void onSyncFromServerResult(List<GifModel> gifModelList) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && gifModelList != null && !gifModelList.isEmpty()) {

            // Negating compareLong reverses that helper's order on updated, so the list matches
            // the updated desc order that loadAll reads.
            Collections.sort(gifModelList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    GifModel p1 = (GifModel) o1;
                    GifModel p2 = (GifModel) o2;
                    return -HelperFunc.compareLong(p1.getUpdated(), p2.getUpdated());
                }
            });

            Map<String, GifModel> tmpMap = new HashMap<String, GifModel>();

            for (GifModel gifModel : gifModelList) {
                tmpMap.put(gifModel.getGifid(), gifModel);
            }

            // drop rows the server no longer lists
            for (GifModel oldModel : favoriteGifs) {
                if (!tmpMap.containsKey(oldModel.getGifid())) {
                    db.delete(GifModel.class, "gifid=?", new String[]{oldModel.getGifid()});
                }
            }

            // update in memory
            favoriteGifs = gifModelList;
            // The caller's list object itself becomes the favorites list, so later edits here
            // change that list too.
            gifIdMap = tmpMap;

            // update in db
            db.replace(GifModel.class, gifModelList);

            dataChanged = true;
        }
    }

    @Override
    public void saveGifToFavorite(GifModel gifModel) {
        if (gifModel != null) {
            DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
            if (db != null) {
                GifModel oldModel = gifIdMap.get(gifModel.getGifid());
                if (oldModel != null){
                    favoriteGifs.remove(oldModel);
                }
                // Removing the old entry and then inserting at index 0 moves a re-saved GIF to the
                // front without a duplicate.
                favoriteGifs.add(0, gifModel);
                gifIdMap.put(gifModel.getGifid(), gifModel);

                db.replace(GifModel.class, gifModel);

                // 超过最大限制数量，删除最旧的
                if (favoriteGifs.size() > SomaConfigMgr.getInstance().getGifCountLimit()) {
                    // The last entry is the oldest. It is already off the list, so
                    // removeGifFromFavoriteById only clears its index entry and database row.
                    // Example: with a limit of 3 and three favorites, a fourth save trims the list
                    // back to 3.
                    int lastIdx = favoriteGifs.size() - 1;
                    GifModel tmpModel = favoriteGifs.remove(lastIdx);
                    removeGifFromFavoriteById(tmpModel.getGifid());
                }

                dataChanged = true;
            }
        }
    }

    @Override
    public void removeGifFromFavorite(GifModel gifModel) {
        if (gifModel != null) {
            removeGifFromFavoriteById(gifModel.getGifid());
        }
    }

    @Override
    public void removeGifFromFavoriteById(String gifId) {
        if (!TextUtils.isEmpty(gifId)) {
            GifModel oldModel = gifIdMap.remove(gifId);
            if (oldModel != null){
                favoriteGifs.remove(oldModel);
            }

            DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
            if (db != null) {
                db.delete(GifModel.class, "gifid=?", new String[]{gifId});
                // dataChanged is set only when the database is available, though memory is updated
                // either way.
                dataChanged = true;
            }
        }
    }

    @Override
    public List<GifModel> getFavGifModelList() {
        // Returns a copy so callers cannot reorder the shared list.
        return new ArrayList<GifModel>(favoriteGifs);
    }

    @Override
    public void saveSearchGifResult(String keyword, List<GifModel> results, boolean append) {
        // A non-append save drops the results for every other keyword. An append adds to the
        // keyword's list only if one exists; otherwise the page is discarded.
        if (searchResults == null){
            searchResults = new HashMap<String, List<GifModel>>();
        } else if (!append){
            searchResults.clear();
        }

        if (append){
            List<GifModel> tmpLs = searchResults.get(keyword);
            if (tmpLs != null){
                tmpLs.addAll(results);
            }
        } else {
            searchResults.put(keyword, results);
        }
    }

    @Override
    public List<GifModel> getSearchResult(String keyword){
        // Returns null when nothing has been saved yet or the keyword has no entry.
        return searchResults == null ? null : searchResults.get(keyword);
    }
}
