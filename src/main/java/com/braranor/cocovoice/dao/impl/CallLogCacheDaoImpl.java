/*
 * Keeps an in-memory map from call id to call log model in front of the database access it
 * extends. Reads check the map first and fall back to the parent's query methods, caching any row
 * they find; saves put models in the map before handing them to the parent, and deletes evict
 * before deleting. Every map access happens inside synchronized(this), while most parent database
 * calls run outside it, so the map can change between a check and the reload.
 */
package com.braranor.cocovoice.dao.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.cocovoice.dao.CallLogDao;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallLogCacheDaoImpl extends CallLogLogicDaoImpl {

    private final static String TAG = CallLogCacheDaoImpl.class.getSimpleName();

    /**
     * Set once loadAllCallLogs has filled the map; while true, loadAllCallLogs answers from the
     * map alone. clearCache resets it, deleteAllCallLogs does not.
     */
    private AtomicBoolean allLoaded = new AtomicBoolean(false);

    /**
     * Keyed by call id; models with an empty call id are never stored, so they are absent from
     * later full loads served from the map.
     */
    private HashMap<String, CallLogModel> modelsByCallId = new HashMap<String, CallLogModel>();

    @Override
    public void clearCache() {
        synchronized(this) {
            if(modelsByCallId != null) {
                modelsByCallId.clear();
            }
            allLoaded.set(false);
        }
    }

    @Override
    public List<CallLogModel> loadAllCallLogs() {
        List<CallLogModel> list = null;
        synchronized(this){
            // A fresh list is returned, so callers can change it without touching the map; its
            // order follows the HashMap, not the database.
            if (allLoaded.get()) {
                list = new ArrayList<CallLogModel>();
                list.addAll(modelsByCallId.values());
                return list;
            }
        }
        // The database read runs without the lock, so saves and lookups on other threads can fill
        // the map meanwhile.
        list = super.loadAllCallLogs();
        synchronized(this) {
            // With no database the parent returns null; this still marks the cache loaded and
            // returns an empty list.
            if (list == null) {
                allLoaded.set(true);
                list = new ArrayList<CallLogModel>();
                return list;
            }
            // Refill from the rows just loaded, keeping models cached while the load was running.
            HashMap<String, CallLogModel> cachedDuringLoad = new HashMap<String, CallLogModel>(modelsByCallId);
            modelsByCallId.clear();
            for (CallLogModel item : list) {
                cacheModel(item);
            }
            // Entries that were in the map before the refill win over loaded rows with the same
            // call id.
            modelsByCallId.putAll(cachedDuringLoad);
            allLoaded.set(true);
            CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_invitedfriend_loadall"));
        }
        return list;
    }

    private void cacheModel(CallLogModel model) {
        if(!TextUtils.isEmpty(model.getCallId())) {
            modelsByCallId.put(model.getCallId(), model);
        }
    }

    private void evictFromCache(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return;
        }
        if(modelsByCallId.containsKey(callId)) {
            modelsByCallId.remove(callId);
        }
    }

    @Override
    public void saveCallLog(CallLogModel mCallLogModel) {
        synchronized(this) {
            // The map is updated before the parent writes, so a lookup right after this call finds
            // the model even before the database write completes.
            cacheModel(mCallLogModel);
        }
        super.saveCallLog(mCallLogModel);
    }

    @Override
    public void saveCallLog(List<CallLogModel> callLogList,DBOperationCallback callback) {
        // An empty or null list skips the database and reports completion to the callback at once.
        if (HelperFunc.isEmpty(callLogList)) {
            if(callback != null) {
                callback.onFinished();
            }
        }
        else {
            synchronized(this) {
                for (CallLogModel item : callLogList) {
                    cacheModel(item);
                }
                super.saveCallLog(callLogList,callback);
            }
        }
    }

    @Override
    public CallLogModel getCallLogModelCallId(String callid) {
        CallLogModel model = null;
        synchronized(this) {
            model = modelsByCallId.get(callid);
            if (model != null) {
                return model;
            }
        }

        model = super.getCallLogModelInner(callid);
        synchronized(this) {
            if(model != null) {
                cacheModel(model);
                return model;
            }
        }
        return null;
    }

    @Override
    public CallLogModel getCallLogModelCallId(String callid, int type) {
        CallLogModel model = null;
        CallLogModel evicted = null;
        synchronized(this) {
            model = modelsByCallId.get(callid);
            if (model != null) {
                // A cached model of another msgtype is dropped, and the row is read again with the
                // type filter. Without such a row the dropped model is put back.
                if(model.getMsgtype() == type) {
                    return model;
                }else {
                    evicted = model;
                    modelsByCallId.remove(callid);
                }
            }
        }

        model = super.getCallLogModelInner(callid,type);
        synchronized(this) {
            if(model != null) {
                cacheModel(model);
                return model;
            }
            // Another thread may have cached this call id during the read; that entry is kept over
            // the evicted model.
            if (evicted != null && !modelsByCallId.containsKey(callid)) {
                cacheModel(evicted);
            }
        }
        return null;
    }

    @Override
    public void deleteCallLog(CallLogModel callLogModel) {
        if (callLogModel == null) {
            return;
        }

        synchronized(this) {
            // Evicted before the parent deletes, so a concurrent lookup falls back to the database
            // rather than returning the cached model.
            evictFromCache(callLogModel.getCallId());
        }

        super.deleteCallLog(callLogModel);
    }

    @Override
    public void deleteAllCallLogs() {
        synchronized(this) {
            // allLoaded stays set, so a following loadAllCallLogs returns the now-empty map
            // without querying.
            modelsByCallId.clear();
        }
        super.deleteAllCallLogs();
    }

    @Override
    public void deleteCallLogByCallId(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return;
        }
        synchronized(this) {
            evictFromCache(callId);
        }
        super.deleteCallLogByCallId(callId);
    }
}
