/*
 * Caches self ECC models by key version in a ConcurrentHashMap, in front of the database-backed
 * parent. It also remembers a latest model, which starts from the parent's getLastSelfEccModel and
 * is replaced by any saved model with a higher key version. loadAll copies the table into the map
 * once, while single lookups and saves fill it entry by entry. clearCache resets all three fields
 * so later reads go back to the parent. No method takes a lock.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelfEccDaoCacheImpl extends SelfEccLogicDaoImpl {
    
    private ConcurrentHashMap<Long, SelfEccModel> keyVersionCache = new ConcurrentHashMap<Long, SelfEccModel>();
    private SelfEccModel lastModel;
    private AtomicBoolean loaded = new AtomicBoolean(false);

    @Override
    public List<SelfEccModel> loadAll() {
        List<SelfEccModel> resultList;
        if (loaded.get()) {
            // Returns a fresh copy so callers can change the list without affecting the cache.
            resultList = new ArrayList<SelfEccModel>(keyVersionCache.values());
        } else {
            resultList = super.loadAll();
            if (resultList != null) {
                for (SelfEccModel m : resultList) {
                    keyVersionCache.put(m.getKeyversion(), m);
                }
                // Set only when the parent returned a list, so a call made before the database is
                // available reads it again next time.
                loaded.set(true);
            }
        }
        return resultList;
    }
    
    @Override
    public void clearCache() {
        keyVersionCache.clear();
        lastModel = null;
        loaded.set(false);
    }
    
    @Override
    public SelfEccModel getSelfEccModelByKeyVersion(long keyversion) {
        SelfEccModel result = keyVersionCache.get(keyversion);
        if (result == null) {
            result = super.getSelfEccModelByKeyVersion(keyversion);
            if (result != null){
                keyVersionCache.put(keyversion, result);
            }
        }
        return result;
    }
    
    @Override
    public SelfEccModel getLastSelfEccModel() {
        if (lastModel == null) {
            lastModel = super.getLastSelfEccModel();
        }
        return lastModel;
    }
    
    @Override
    public void saveModel(SelfEccModel model) {
        if (model != null) {
            keyVersionCache.put(model.getKeyversion(), model);
            // Loads lastModel from the parent first, so the comparison is against the stored
            // latest model rather than null. For example, if the parent's latest has key version
            // 5, saving 3 keeps 5 and saving 7 makes 7 the latest. Saving 5 again keeps the
            // existing object, because the test is strict.
            getLastSelfEccModel();
            if (lastModel != null && lastModel.getKeyversion() < model.getKeyversion()) {
                lastModel = model;
            } else if (lastModel == null) {
                lastModel = model;
            }
            super.saveModel(model);
        }
    }
    
}
