/*
 * Keeps a map from phone to model in front of the database-backed base class. Every operation
 * holds the instance lock, so a map change and its matching database call happen together.
 * replaceAll rebuilds the map before the table rewrite. loadAll either refreshes the map from the
 * database or just copies it. save merges a repeated phone into the cached model. clearAll empties
 * only the map and leaves the table rows.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCallAndSmsCacheDao extends SystemCallAndSmsDbDao {

    /**
     * Public, and replaced as a whole object by replaceAll and loadAll, so a reference held from
     * before points at an outdated map.
     */
    public Map<Long, SystemCallAndSmsModel> modelsByPhone = new HashMap<Long, SystemCallAndSmsModel>();

    @Override
    public void replaceAll(List<SystemCallAndSmsModel> list) {
        synchronized (this) {
            Map<Long, SystemCallAndSmsModel> modelsByPhoneNew = new HashMap<Long, SystemCallAndSmsModel>();
            // If the list repeats a phone, the later entry wins in the map, while the full list
            // still goes to the database.
            for (SystemCallAndSmsModel model : list) {
                modelsByPhoneNew.put(model.phone, model);
            }
            this.modelsByPhone = modelsByPhoneNew;
            super.replaceAll(list);
        }
    }

    @Override
    public List<SystemCallAndSmsModel> loadAll(boolean dbDataNeeded) {
        synchronized (this) {
            if (dbDataNeeded) {
                List<SystemCallAndSmsModel> all = super.loadAll(dbDataNeeded);
                Map<Long, SystemCallAndSmsModel> modelsByPhoneNew = new HashMap<Long, SystemCallAndSmsModel>();
                // A null result (no database) or an empty result leaves the map empty, so callers
                // get an empty list rather than null.
                if (all != null && !all.isEmpty()) {
                    for (SystemCallAndSmsModel model : all) {
                        modelsByPhoneNew.put(model.phone, model);
                    }
                }

                this.modelsByPhone = modelsByPhoneNew;
            }
            // The copy comes from the map's values, so it has no defined order, unlike the base
            // query sorted by last contact time.
            return new ArrayList<SystemCallAndSmsModel>(this.modelsByPhone.values());
        }
    }

    @Override
    public void save(SystemCallAndSmsModel item) {
        synchronized (this) {
            // For a known phone the cached model takes the incoming timesContacted through
            // addCount and gets the server time as its update time. That cached object, not the
            // incoming item, is what gets saved.
            if (this.modelsByPhone.containsKey(item.phone)) {
                item = this.modelsByPhone.get(item.phone).addCount(item.timesContacted).setUpdateTime(SessionManager.getInstance().getServerTime());
            } else {
                this.modelsByPhone.put(item.phone, item);
            }
            super.save(item);
        }
    }

    @Override
    public void clearAll() {
        synchronized (this) {
            this.modelsByPhone.clear();
        }
    }
}
