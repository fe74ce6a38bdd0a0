/*
 * Keeps recently used GIFs in memory as a newest-first list plus a map by gifid, mirrored to
 * GifModel rows in the database, and separately holds GIF lists grouped by a string key in memory
 * only. loadRecentGifs fills memory from the table once; saveGif and deleteGifs keep list, map and
 * table in step, with saveGif trimming the list to the configured limit; saveGifs swaps in a whole
 * new set. The changed flag lets callers poll for updates with hasGifChanges and reset it with
 * clearGifChanges.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifDao implements com.braranor.cocovoice.dao.GifDao
{
    /**
     * Index 0 is the most recently saved GIF; getAllGifs hands out copies of this list.
     */
    private List<GifModel> recentGifs = new ArrayList<GifModel>();
    /**
     * Holds the same objects as recentGifs, so a model found here can be removed from the list by
     * identity.
     */
    private Map<String, GifModel> gifsById = new HashMap<String, GifModel>();
    /**
     * hasGifChanges returns this flag directly. clearGifChanges sets it false, and each write or load sets
     * it true.
     */
    private boolean changed = true;
    /**
     * Created by the first replaceGifs call and never written to the database; getGifs returns
     * null until then.
     */
    private Map<String, List<GifModel>> groupedGifs;

    @Override
    public boolean hasGifChanges()
    {
        return changed;
    }

    @Override
    public void clearGifChanges()
    {
        changed = false;
    }

    @Override
    public void saveGifs(List<GifModel> list)
    {
        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }

        // A null or empty list is ignored, so this method can't empty the stored set.
        if (list != null && !list.isEmpty())
        {
            // newest first
            Collections.sort(list, new Comparator()
            {
                public int compareByUpdated(GifModel gif1, GifModel gif2)
                {
                    // Negating reverses the order AppUtils.compare gives, putting the later
                    // updated value first.
                    return -AppUtils.compare(gif1.getUpdated(), gif2.getUpdated());
                }

                @Override
                public int compare(Object o1, Object o2)
                {
                    return this.compareByUpdated((GifModel) o1, (GifModel) o2);
                }
            });

            // The index is rebuilt in a new map and swapped in. Ids missing from the new list
            // leave the index, and their stored rows are deleted.
            Map<String, GifModel> tempByIdMap = new HashMap<String, GifModel>();
            for (GifModel gif : list)
            {
                tempByIdMap.put(gif.getGifid(), gif);
            }
            // The old list is scanned before the swap below, because afterwards its ids would be
            // gone and their rows could not be found for deletion.
            for (GifModel gif : this.recentGifs)
            {
                if (!tempByIdMap.containsKey(gif.getGifid()))
                {
                    dbManager.delete(GifModel.class, "gifid=?", new String[]{gif.getGifid()});
                }
            }
            // The caller's list object itself becomes recentGifs, so later saveGif calls change
            // that same list.
            this.recentGifs = list;
            this.gifsById = tempByIdMap;

            // Stale rows are deleted first, then every row of the new set is written.
            dbManager.replace(GifModel.class, list);
            changed = true;
        }
    }

    @Override
    public void loadRecentGifs(){

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        // Loads only once: if any GIF is already in memory, the table is not read again.
        if (this.recentGifs.size() > 0){
            return;
        }

        List<GifModel> list = dbManager.select(GifModel.class, null, null, null, null, null, "updated desc", null);
        if (list != null)
        {
            this.recentGifs.addAll(list);
        }
        // Entries are added to the existing map, not a fresh one.
        Map<String, GifModel> byIdMap = this.gifsById;
        for (GifModel gif : this.recentGifs)
        {
            byIdMap.put(gif.getGifid(), gif);
        }

        changed = true;

    }
    @Override
    public void saveGif(GifModel gif)
    {
        if (gif == null) return;

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }

        // Removing the old entry first keeps the list free of duplicates, so a re-saved GIF moves
        // to the front.
        GifModel oldGif = this.gifsById.get(gif.getGifid());
        if (oldGif != null){
          recentGifs.remove(oldGif);
        }
        recentGifs.add(0, gif);
        gifsById.put(gif.getGifid(), gif);
        dbManager.replace(GifModel.class, gif);
        // With a limit of 20 and 20 GIFs held, saving a new one makes 21, so the last and oldest
        // is removed and passed to deleteGifs, which drops it from the map and the table; only one
        // item is trimmed per call.
        if (recentGifs.size() > SomaConfigManager.getInstance().getGifSaveCountLimit())
        {
            GifModel model = recentGifs.remove(recentGifs.size() - 1);
            deleteGifs(model.getGifid());
        }
        changed = true;
    }

    @Override
    public void deleteGifs(String gifid)
    {
        if (TextUtils.isEmpty(gifid)){
            return;
        }

        // Memory entries are removed before the database check, so they go even when no database
        // manager is available.
        GifModel oldGif = this.gifsById.remove(gifid);
        if (oldGif != null){
            recentGifs.remove(oldGif);
        }

        DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
        if (dbManager == null)
        {
            return;
        }
        String[] args = {gifid};
        dbManager.delete(GifModel.class, "gifid=?", args);
        changed = true;
    }

    @Override
    public List<GifModel> getAllGifs()
    {
        return new ArrayList<GifModel>(this.recentGifs);
    }

    @Override
    public void clearAll()
    {
    }

    @Override
    public void replaceGifs(String key, List<GifModel> list, boolean append)
    {
        if (groupedGifs == null)
        {
            groupedGifs = new HashMap<String,List<GifModel>>();
        }
        else if(!append)
        {
            // A non-append call drops every other key, not only this one.
            groupedGifs.clear();
        }

        if(append)
        {
           List<GifModel> gifList = groupedGifs.get(key);
            if(gifList != null)
            {
                // Adds into the stored list object itself, which is the list a caller passed to an
                // earlier non-append call.
                gifList.addAll(list);
            }
        }else{
            groupedGifs.put(key,list);
        }

    }

    @Override
    public List<GifModel> getGifs(String key)
    {
        return groupedGifs==null?null:groupedGifs.get(key);
    }
}
