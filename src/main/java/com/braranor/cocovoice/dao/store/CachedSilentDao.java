/*
 * Keeps an in-memory set of silent (type, uid) pairs in front of the database-backed SilentDao it
 * extends, so lookups can skip the database once load has run. Each mutator updates the map under
 * the instance lock and then calls the superclass inside that same lock; the superclass writes and
 * broadcasts asynchronously. The loaded flag decides how isSilent answers. Before load, it queries
 * the superclass and caches only positive results; after load, a missing key means false. clearAll
 * empties the map and resets the flag, so load must run again before cached answers apply.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachedSilentDao extends SilentDao
{

    /**
     * Holds only silent pairs, keyed by makeKey; any value present is true, since every put in
     * this class stores true.
     */
    private Map<String, Boolean> silentCache    = new HashMap<String, Boolean>();
    /**
     * Set only by load after a full read. Being atomic lets load test it before taking the lock.
     */
    private AtomicBoolean        loaded         = new AtomicBoolean(false);


    @Override
    public void clearAll()
    {

        // Resets loaded too, so the next load reads the database again.
        synchronized (this)
        {
            silentCache.clear();
            loaded.set(false);
        }
    }


    @Override
    public void setSilent(long uid, int type, boolean bSilent)
    {

        synchronized (this)
        {
            // Storing silent pairs and removing non-silent ones keeps the map a set of silent
            // keys, so an absent key reads as false after load.
            if (bSilent)
            {
                silentCache.put(makeKey(type, uid), bSilent);
            }
            else
            {
                silentCache.remove(makeKey(type, uid));
            }

            super.setSilent(uid, type, bSilent);
        }

    }


    @Override
    public boolean isSilent(long uid, int type)
    {

        synchronized (this)
        {
            // Once loaded, the map is taken as complete. For example, setSilent(7, 0, true) stores
            // "0_7", so isSilent(7, 0) returns true without a query, while isSilent(8, 0) finds
            // nothing and returns false.
            if (loaded.get())
            {
                Boolean value = silentCache.get(makeKey(type, uid));
                if (value != null)
                {
                    return value.booleanValue();
                }
                else
                {
                    return false;
                }
            }
            else
            { 
                boolean isSilent = super.isSilent(uid, type);
                if(isSilent){
                	// Only true results are cached, keeping the rule that the map holds silent
                	// keys alone.
                	silentCache.put(makeKey(type, uid), isSilent);
                }
                return isSilent;
            }
        }
    }


    @Override
    public void load()
    {    
        // Skips the read once a full load has completed; this check runs before the lock is taken.
        if(loaded.get()){
            return;
        }
        synchronized (this)
        {
            // Cleared before reading so that entries cached by isSilent or setSilent are replaced
            // by the table's contents.
            silentCache.clear();

            DatabaseManager dm = null;
            dm = DaoManager.getInstance().getDatabaseManager();
            if (dm == null)
            {
                // Without a database the flag stays false, so isSilent keeps falling back to the
                // superclass and a later load call retries.
                return;

            }

            // Selects every SilentModel row with no filter or ordering. A null or empty result
            // leaves the map empty but still marks it loaded.
            List<SilentModel> dndList = dm.select(SilentModel.class, null, null, null, null, null, null, null);
            if (dndList == null || dndList.isEmpty())
            {

            }
            else
            {
                SilentModel dndModel = null;
                for (Iterator<SilentModel> iterator = dndList.iterator(); iterator.hasNext();)
                {
                    dndModel = iterator.next();
                    silentCache.put(makeKey(dndModel.getType(), dndModel.getUid()), true);
                }

            }
            loaded.set(true);

        }
    }


    @Override
    public void saveSilents(List<SilentModel> silents)
    {

        synchronized (this)
        {
            // Both branches drop every type 0 key. The "0_" prefix matches type 0 alone because
            // makeKey writes the type first, so "10_5" is not taken.
            if (silents == null || silents.isEmpty())
            {
                // Keys are collected first and removed in a second loop, because removing from the
                // HashMap while iterating its keySet throws ConcurrentModificationException.
                List<String> toSync = new ArrayList<String>();
                for (Iterator<String> iterator = silentCache.keySet().iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    if (key.startsWith("0_"))
                    {
                        toSync.add(key);
                    }
                }

                for (Iterator<String> iterator = toSync.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    silentCache.remove(key);
                }
            }
            else
            {

                List<String> toSync = new ArrayList<String>();
                for (Iterator<String> iterator = silentCache.keySet().iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    if (key.startsWith("0_"))
                    {
                        toSync.add(key);
                    }
                }

                for (Iterator<String> iterator = toSync.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    silentCache.remove(key);
                }

                // Each listed model is then marked silent. This matches the superclass, which
                // deletes type 0 rows and then writes this list.
                for (Iterator<SilentModel> iterator = silents.iterator(); iterator.hasNext();)
                {
                    SilentModel subtype = iterator.next();
                    silentCache.put(makeKey(subtype.getType(), subtype.getUid()), true);
                }

            }
            super.saveSilents(silents);
        }
    }


    @Override
    public void deleteSilents(List<SilentModel> silents)
    {

        synchronized (this)
        {
            // Same steps as saveSilents but on the "1_" prefix, matching the superclass, which
            // deletes type 1 rows and then writes the given list.
            if (silents == null || silents.isEmpty())
            {
                List<String> toSync = new ArrayList<String>();
                for (Iterator<String> iterator = silentCache.keySet().iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    if (key.startsWith("1_"))
                    {
                        toSync.add(key);
                    }
                }

                for (Iterator<String> iterator = toSync.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    silentCache.remove(key);
                }
            }
            else
            {

                List<String> toSync = new ArrayList<String>();
                for (Iterator<String> iterator = silentCache.keySet().iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    if (key.startsWith("1_"))
                    {
                        toSync.add(key);
                    }
                }

                for (Iterator<String> iterator = toSync.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    silentCache.remove(key);
                }

                for (Iterator<SilentModel> iterator = silents.iterator(); iterator.hasNext();)
                {
                    SilentModel subtype = iterator.next();
                    silentCache.put(makeKey(subtype.getType(), subtype.getUid()), true);
                }

            }
            super.deleteSilents(silents);
        }
    }

    /**
     * The key is the type, an underscore, then the uid; type 1 and uid 42 give "1_42".
     */
    private String makeKey(int type, long uid)
    {
        return type + "_" + uid;
    }
}
