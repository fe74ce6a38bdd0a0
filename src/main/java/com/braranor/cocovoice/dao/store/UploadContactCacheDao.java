/*
 * Caches the rows from the database-backed base class in a map keyed by original phone.
 * getUploadContacts returns a copy of the map once it is loaded. Otherwise it runs the slow paged
 * read outside the lock, then fills the map and sends a local broadcast. A generation counter,
 * bumped by clearAll, lets a load that overlaps a clear return its rows without marking the cache
 * loaded. clearAll resets the flag and empties the map, leaving the table rows.
 */
package com.braranor.cocovoice.dao.store;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.model.UploadContactModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadContactCacheDao extends UploadContactDbDao {

    private static final String TAG = "av";

    private Map<String, UploadContactModel> contactsByPhone;
    /**
     * Set true only by a load that finished without a clear in between. It is read and written
     * under the instance lock.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Bumped by every clearAll and compared against the value a load captured before its database
     * read.
     */
    private long generation;

    public UploadContactCacheDao() {
        contactsByPhone = new HashMap<String, UploadContactModel>();
    }

    @Override
    public void clearAll() {
        synchronized (this) {
            loaded.set(false);
            // Example: a load captures generation 4, then clearAll runs and makes it 5. When the
            // load finishes it sees 4 != 5 and returns its rows without filling the map.
            generation++;
            contactsByPhone.clear();
            AZusLog.d("eeeeee","clearCache");
        }
    }

    /**
     * 从本地读取全部
     * 
     */
    @Override
    public List<UploadContactModel> getUploadContacts() {
        long startGeneration;
        synchronized (this) {
            if (this.loaded.get()) {
                List<UploadContactModel> list = new ArrayList<UploadContactModel>();
                list.addAll(contactsByPhone.values());
                return list;
            }
            startGeneration = generation;
        }

        long cast = System.currentTimeMillis();
        // This read runs outside the lock because the base class sleeps before every page, and
        // holding the lock would block all other callers for that time.
        List<UploadContactModel> all = super.getUploadContacts();

        synchronized (this) {
            if (startGeneration != generation) {
                // Cleared during the load: return the rows but leave the cache for a fresh reload.
                return all != null ? all : new ArrayList<UploadContactModel>();
            }
            if (all != null) {
                AZusLog.d(TAG, "load invite from DB cast---" + (System.currentTimeMillis()-cast) +  " result--size--" +all.size());

                cast = System.currentTimeMillis();
                // The map is cleared first so nothing from an earlier fill stays behind.
                contactsByPhone.clear();
                for (UploadContactModel vo : all) {
                    // Rows with an empty original phone are returned in this list but left out of
                    // the map. Rows sharing a phone collapse to one entry. So later cached reads
                    // can return fewer rows than this load.
                    if (!TextUtils.isEmpty(vo.getOriginalPhone())) {
                        cacheContact(vo);
                    }
                }

                AZusLog.d(TAG, "cachemap invite  cast---" + (System.currentTimeMillis() - cast ));
                cast = System.currentTimeMillis();
                loaded.set(true);

                // Sent only after a successful fill, while the lock is still held.
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_invitedfriend_loadall"));
                 return all;
            } else {
                // A null result (no database) still marks the cache loaded, so later calls get the
                // empty map without trying the database again until clearAll.
                loaded.set(true);
                return new ArrayList<UploadContactModel>();
            }
        }
    }

    private void cacheContact(UploadContactModel vo) {
        String phone = vo.getOriginalPhone();
        contactsByPhone.put(phone, vo);
    }
}
