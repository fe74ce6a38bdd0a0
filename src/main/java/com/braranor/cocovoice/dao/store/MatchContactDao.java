/*
 * Wraps MatchContactDaoImpl with a map of contacts keyed by phone number, which the first
 * successful getMatchContacts call fills and marks as loaded. Every method that touches the map
 * holds the instance lock, and changes go to the map and then to super inside that same lock.
 * While loaded is true, reads are answered from the map and do not reach super. clearAll empties
 * the map and resets the flag, so the next read loads from super again.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MatchContactDao extends MatchContactDaoImpl {
    private static final String TAG = "z";

    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Keyed by getPhone(), so of two contacts with the same phone only the later one is kept. A
     * null phone is a valid HashMap key.
     */
    private HashMap<String, MatchContactModel> contactsByPhone = new HashMap<String, MatchContactModel>();

    @Override
    public void clearAll() {
        synchronized (this) {
            if (contactsByPhone != null) {
                contactsByPhone.clear();
            }
            loaded.set(false);
        }
    }

    @Override
    public List<MatchContactModel> getMatchContacts() {
        List<MatchContactModel> models;
        synchronized (this) {
            if (loaded.get()) {
                // Returns a new list of the cached values in HashMap order, not in the order super
                // returned them.
                models = new ArrayList<MatchContactModel>();
                for (MatchContactModel model : contactsByPhone.values()) {
                    models.add(model);
                }
                return models;
            } else {
                models = super.getMatchContacts();
                if (models != null) {
                    for (MatchContactModel model : models) {
                        contactsByPhone.put(model.getPhone(), model);
                    }
                    // loaded is set only when super returns a list, so a null result is retried on
                    // the next call.
                    loaded.set(true);
                }
            }
            return models;
        }

    }

    @Override
    public void saveMatchContacts(List<MatchContactModel> datas, boolean notifyChanged) {
        if (AppUtils.isEmpty(datas)) {
            return;
        }
        synchronized (this) {
            for (MatchContactModel data : datas) {
                contactsByPhone.put(data.getPhone(), data);
            }
            super.saveMatchContacts(datas, notifyChanged);
        }
    }

    @Override
    public void replaceMatchContacts(List<MatchContactModel> datas, boolean notifyChanged) {
        if (AppUtils.isEmpty(datas)) {
            return;
        }
        synchronized (this) {
            for (MatchContactModel data : datas) {
                String phone = data.getPhone();
                // Cached entries for these phones are removed, not updated. The new values are
                // passed only to super.
                if (phone != null && contactsByPhone.containsKey(phone)) {
                    contactsByPhone.remove(phone);
                }
            }
            super.replaceMatchContacts(datas, notifyChanged);
        }
    }

    @Override
    public List<MatchContactModel> getPendingMatchContacts() {
        synchronized (this) {
            List<MatchContactModel> models;
            if (loaded.get()) {
                models = new ArrayList<MatchContactModel>();
                for (MatchContactModel model : contactsByPhone.values()) {
                    if (!model.isMatched()) {
                        models.add(model);
                    }
                }
            } else {
                // This path fills the map with the pending contacts but leaves loaded false, so
                // the next getMatchContacts still loads the full list from super.
                models = super.getPendingMatchContacts();
                if (models != null) {
                    for (MatchContactModel model : models) {
                        contactsByPhone.put(model.getPhone(), model);
                    }
                }
            }
            return models;
        }
    }

    @Override
    public void clearMatchContacts(boolean notify) {
        synchronized (this) {
            if (contactsByPhone != null) {
                contactsByPhone.clear();
            }
            // loaded keeps its value. If it was true, reads now answer from the emptied map until
            // saves add entries.
            super.clearMatchContacts(notify);
        }
    }

    @Override
    public List<MatchContactModel> getMatchContact(long uid) {
        // Goes straight to super. The map is neither read nor filled.
        return super.getMatchContact(uid);
    }
}
