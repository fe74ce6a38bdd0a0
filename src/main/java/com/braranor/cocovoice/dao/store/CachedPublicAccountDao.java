/*
 * Keeps an in-memory map of public accounts in front of the database-backed PublicAccountDao.
 * Reads are served from the map, and every save or delete is written through to the parent. A full
 * list read loads every row once and then sets the loaded flag. Single lookups only add entries,
 * so the map can hold a partial set until that first full load, which clears it before refilling
 * it. Every method locks on this instance, so the map and the flag always change together.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachedPublicAccountDao extends PublicAccountDao {

    /**
     * True only after a full list has been copied into the cache. clearAll resets it, so the next
     * list read goes back to the database.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false); 
    
    /**
     * Keyed by pid, so a later save or lookup for the same pid replaces the entry.
     */
    private HashMap<Long, PublicAccountModel> cache = new HashMap<Long, PublicAccountModel>();
    
    
    @Override
    public List<PublicAccountModel> getPublicAccounts() {
        synchronized(this) {
            // Once loaded, the method returns a fresh list of the cached values, so callers may
            // change it. Its order follows HashMap iteration, not database order.
            if(loaded.get()) {
                List<PublicAccountModel> models = new ArrayList<PublicAccountModel>();
                models.addAll(cache.values());
                return models;
            } else {
                List<PublicAccountModel> models = super.getPublicAccounts();
                // A null result means no database manager was available. The flag stays false, so
                // the next call tries the load again.
                if(models == null) {
                    return new ArrayList<PublicAccountModel>();
                }
                // Partial entries left by getPublicAccount are dropped before the full set is put
                // in.
                cache.clear();
                for(PublicAccountModel model : models) {
                    cache.put(model.getPid(), model);
                }
                loaded.set(true);
                return models;
            }
        }
    }


    @Override
    public PublicAccountModel getPublicAccount(long pid) {
        synchronized(this) {
            PublicAccountModel model = null;
            model = cache.get(pid);
            if(model!=null) {
                return model;
            }
            model = super.getPublicAccount(pid);
            if(model!=null) {
                cache.put(model.getPid(), model);
            }
            return model;
        }
    }

    @Override
    public void savePublicAccount(PublicAccountModel model) {
        synchronized(this) {
            if(model!=null) {
                // A save that carries no describe keeps the one already cached for that pid. It is
                // written into the incoming model itself before that model is cached and stored.
                if(cache.containsKey(model.getPid()) && model.getDescribe()==null) {
                    model.setDescribe(cache.get(model.getPid()).getDescribe());
                }
                cache.put(model.getPid(), model);
                super.savePublicAccount(model);
            }
        }
    }

    @Override
    public void savePublicAccounts(List<PublicAccountModel> models) {
        synchronized(this) {
            // A null or empty list skips both the cache and the database.
            if(models!=null && models.size()>0) {
                for(PublicAccountModel model : models) {
                    if(cache.containsKey(model.getPid()) && model.getDescribe()==null) {
                        model.setDescribe(cache.get(model.getPid()).getDescribe());
                    }
                    cache.put(model.getPid(), model);
                }
                super.savePublicAccounts(models);
            }
        }
    }

    @Override
    public void deletePublicAccount(long pid) {
        synchronized(this) {
            cache.remove(pid);
            super.deletePublicAccount(pid);
        }
    }


    @Override
    public void clearAll() {
        synchronized(this) {
            // Only the cache is dropped and the flag reset; stored rows stay in the database.
            cache.clear();
            loaded.set(false);
        }
    }

}
