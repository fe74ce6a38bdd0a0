/*
 * Caches public account records by pid in front of the database-backed parent. loadAll fills the
 * map from the parent once and then serves copies, while getPlatformInfoById fills single entries
 * on demand. Saves keep a cached description when the new record lacks one. Every method holds
 * this object's monitor for its whole body, including the parent's database call.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PublicAccountCacheDaoImpl extends PublicAccountDaoImpl {

    private HashMap<Long, PublicAccountModel> pidCache = new HashMap<Long, PublicAccountModel>();
    private AtomicBoolean loaded = new AtomicBoolean(false);

    @Override
    public List<PublicAccountModel> loadAll() {
        synchronized (this) {
            List<PublicAccountModel> result = null;
            if (loaded.get()) {
                result = new ArrayList<PublicAccountModel>();
                result.addAll(pidCache.values());
            } else {
                result = super.loadAll();
                // With no database, the caller gets an empty list and loaded stays unset, so the
                // next call queries again.
                if (result == null) {
                    result = new ArrayList<PublicAccountModel>();
                } else {
                    // Entries added earlier by single lookups or saves are replaced by the loaded
                    // rows.
                    pidCache.clear();
                    for (PublicAccountModel m : result) {
                        pidCache.put(m.getPid(), m);
                    }
                    loaded.set(true);
                }
            }
            return result;
        }
    }

    @Override
    public PublicAccountModel getPlatformInfoById(long id) {
        synchronized (this) {
            PublicAccountModel result = pidCache.get(id);
            if (result == null) {
                result = super.getPlatformInfoById(id);
                if (result != null) {
                    // Stored under the record's own pid.
                    pidCache.put(result.getPid(), result);
                }
            }
            return result;
        }
    }

    @Override
    public void savePlatformInfo(PublicAccountModel platformInfo) {
        synchronized (this) {
            if (platformInfo != null) {
                // For example, suppose a cached record for pid 7 has a description and a new
                // record for pid 7 arrives with none. The old description is copied onto the
                // caller's object, so both the map and the database keep it.
                if (pidCache.containsKey(platformInfo.getPid()) && null == platformInfo.getDescribe()) {
                    platformInfo.setDescribe(pidCache.get(platformInfo.getPid()).getDescribe());
                }
                pidCache.put(platformInfo.getPid(), platformInfo);
                super.savePlatformInfo(platformInfo);
            }
        }
    }

    @Override
    public void savePlatformInfoList(List<PublicAccountModel> platformInfoList) {
        synchronized (this) {
            if (platformInfoList != null && platformInfoList.size() > 0) {
                for (PublicAccountModel m : platformInfoList) {
                    if (pidCache.containsKey(m.getPid()) && null == m.getDescribe()) {
                        m.setDescribe(pidCache.get(m.getPid()).getDescribe());
                    }
                    pidCache.put(m.getPid(), m);
                }
                super.savePlatformInfoList(platformInfoList);
            }
        }
    }

    @Override
    public void deletePlatformInfo(long platformInfoId) {
        synchronized (this) {
            // loaded is unchanged, so a loaded cache keeps serving loadAll without the removed
            // record.
            pidCache.remove(platformInfoId);
            super.deletePlatformInfo(platformInfoId);
        }
    }

    @Override
    public void deleteAllPlatform() {
        synchronized (this) {
            pidCache.clear();
            super.deleteAllPlatform();
        }
    }

    @Override
    public void clearCache() {
        synchronized (this) {
            pidCache.clear();
            loaded.set(false);
        }
    }

}
