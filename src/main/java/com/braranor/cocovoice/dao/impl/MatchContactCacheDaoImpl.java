/*
 * Caches contact match records in a map keyed by phone number, in front of the database-backed
 * parent. The first loadAll that gets a list fills the map and sets loaded, after which loadAll
 * and loadAllUnMatchedModels answer from the map. Saves and deletes update the map and then pass
 * through to the parent while still holding this object's monitor, so a synchronous save or delete
 * keeps other cache callers waiting until it ends.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MatchContactCacheDaoImpl extends MatchContactLogicDaoImpl {

	private static final String TAG = MatchContactCacheDaoImpl.class.getSimpleName();
    
    private HashMap<String, MatchContactModel> phoneCache=
            new HashMap<String, MatchContactModel>();
    
    /**
     * Set only by loadAll once the whole table is copied into phoneCache, and cleared only by
     * clearCache.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    
    public MatchContactCacheDaoImpl() {
        
    }
    
    @Override
    public void clearCache() {
        synchronized (this) {
    	if (phoneCache != null) {
    		phoneCache.clear();
    	}
        loaded.set(false);
        }
    }
    
    @Override
    public List<MatchContactModel> loadAll() {
        synchronized (this) {
            
            List<MatchContactModel> result = null;
            if (loaded.get()) { // all contacts loaded
                // A fresh list is returned so callers can change it without touching the cache.
                // Its order is the map's, and rows sharing a phone number appear once.
                result = new ArrayList<MatchContactModel>();
                for (MatchContactModel entity : phoneCache.values()) {
                    result.add(entity);
                }
            } else { // first load all contacts
                result = super.loadAll();
                if (result != null) {
                    for (MatchContactModel mc : result) {
                        // A later row with the same phone replaces an earlier one in the map,
                        // while the list returned on this call still holds both.
                        phoneCache.put(mc.getPhone(), mc);
                    }
                    // Set only when the query returned a list, so a call made before the
                    // database is available reads it again next time.
                    loaded.set(true);
                }
            }
            return result;
        }
    }
    
    @Override
    public void saveModels(
    		List<MatchContactModel> mcs, boolean sync) {
    	if (HelperFunc.isEmpty(mcs)) return;

        synchronized (this) {
            for (MatchContactModel mc : mcs) {
                phoneCache.put(mc.getPhone(), mc);
            }
            
            super.saveModels(mcs, sync);
        }
    }
    
    @Override
    public List<MatchContactModel> getModelsByUid(long uid) {
    	// Not served from the cache; every call queries the parent.
    	return super.getModelsByUid(uid);
    }
    
    @Override
    public void deleteModels(
    		List<MatchContactModel> mcs, boolean sync) {
       	if (HelperFunc.isEmpty(mcs)) return;

        synchronized (this) {
            for (MatchContactModel mc : mcs) {
                String id = mc.getPhone();
                // Models with a null phone are skipped here, and the parent also leaves them out
                // of its delete condition.
                if (id != null && phoneCache.containsKey(id)) {
                    phoneCache.remove(id);
                }
            }
            
            super.deleteModels(mcs, sync);
        }
    }
    
    
    @Override
    public List<MatchContactModel> loadAllUnMatchedModels() {
        synchronized (this) {
 
            List<MatchContactModel> result = null;
            if (loaded.get()) { // all contacts loaded
                result = new ArrayList<MatchContactModel>();
                for (MatchContactModel entity : phoneCache.values()) {
                	if (!entity.isMatched()) {
                		result.add(entity);
                	}
                }
            } else { // first load all contacts
                // loaded is left unset here. The map now holds only unmatched rows, and marking it
                // loaded would make loadAll answer with those alone.
                result = super.loadAllUnMatchedModels();
                if (result != null) {
                    for (MatchContactModel mc : result) {
                        phoneCache.put(mc.getPhone(), mc);
                    }
                }
            }
            return result;
        }
    }
    

    @Override
    public void deleteAll(boolean sync) {
        // loaded keeps its value, so after a full load, loadAll returns an empty list, matching
        // the emptied table.
        synchronized (this) {
        	if (phoneCache != null) {
        		phoneCache.clear();
        	}
            
            super.deleteAll(sync);
        }
    }
}
