/*
 * Puts an in-memory map from callId to model in front of the call-log database access, guarded by
 * the instance lock. Database queries run outside the lock and their results are merged in under
 * it, so the lock is not held during the query itself. Once getCallLogs has run, the loaded flag
 * makes it answer from the map alone until clearAll resets it, while per-callId lookups fill the
 * map lazily either way. Only models with a non-empty callId are cached, one entry per callId
 * whatever its msgType.
 */
package com.braranor.cocovoice.dao.store;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallLogCache extends CallLogDaoImpl2 {
    private static final String TAG = "g";
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Holds at most one model per callId, so lookups by callId and type must check msgType
     * themselves.
     */
    private HashMap<String, CallLogModel> callLogsById = new HashMap();

    @Override
    public synchronized void clearAll() {
        if (this.callLogsById != null) {
            this.callLogsById.clear();
        }

        this.loaded.set(false);
    }

    @Override
    public List<CallLogModel> getCallLogs() {
        synchronized (this) {
            // Served as an unordered copy of the map values, not in database order.
            if (this.loaded.get()) {
                ArrayList<CallLogModel> list = new ArrayList();
                list.addAll(this.callLogsById.values());
                return list;
            }
        }

        List<CallLogModel> callLogs = super.getCallLogs();
        synchronized (this) {
            if (callLogs != null) {
                // Models cached while the load was running are kept.
                HashMap<String, CallLogModel> cachedDuringLoad = new HashMap<String, CallLogModel>(this.callLogsById);
                this.callLogsById.clear();
                for (CallLogModel model : callLogs) {
                    this.cacheCallLog(model);
                }
                // putAll runs last so a model saved during the load wins over the database row
                // with the same callId.
                this.callLogsById.putAll(cachedDuringLoad);

                this.loaded.set(true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_invitedfriend_loadall"));
                // Returns the database list itself, not the merged map contents.
                return callLogs;
            } else {
                // A null result still marks the cache loaded, so later calls return whatever the
                // map holds and skip the database.
                this.loaded.set(true);
                return new ArrayList();
            }
        }
    }

    private void cacheCallLog(CallLogModel model) {
        // Models with a null or empty callId are never cached and always fall through to the
        // database.
        if (!TextUtils.isEmpty(model.getCallId())) {
            this.callLogsById.put(model.getCallId(), model);
        }

    }

    private void removeFromCache(String callId) {
        if (!TextUtils.isEmpty(callId) && this.callLogsById.containsKey(callId)) {
            this.callLogsById.remove(callId);
        }

    }

    @Override
    public void save(CallLogModel model) {
        synchronized (this) {
            // Expects a non-null model, because its callId is read here before the superclass
            // write.
            this.cacheCallLog(model);
        }

        super.save(model);
    }

    @Override
    public CallLogModel getLatestCallLog(String callId) {
        synchronized (this) {
            CallLogModel model = (CallLogModel) this.callLogsById.get(callId);
            if (model != null) {
                return model;
            }
        }

        // On a miss the database is queried outside the lock and the returned copy is cached for
        // later hits.
        CallLogModel model = super.queryByCallId(callId);
        synchronized (this) {
            if (model == null) {
                return null;
            } else {
                this.cacheCallLog(model);
                return model;
            }
        }
    }

    @Override
    public CallLogModel getCallLog(String callId, int msgType) {
        CallLogModel evicted = null;
        synchronized (this) {
            CallLogModel model = (CallLogModel) this.callLogsById.get(callId);
            if (model != null) {
                // A cached entry of another msgType is dropped, and the row for this callId and
                // type is then fetched and cached in its place. Without such a row the dropped
                // entry is put back.
                if (model.getMsgtype() == msgType) {
                    return model;
                }

                evicted = model;
                this.callLogsById.remove(callId);
            }
        }

        CallLogModel model = super.queryByCallIdAndType(callId, msgType);
        synchronized (this) {
            if (model == null) {
                // The evicted entry goes back only if no other thread has cached this callId in
                // the meantime.
                if (evicted != null && !this.callLogsById.containsKey(callId)) {
                    this.cacheCallLog(evicted);
                }
                return null;
            } else {
                this.cacheCallLog(model);
                return model;
            }
        }
    }

    @Override
    public void deleteByNumber(String callId) {
        if (!TextUtils.isEmpty(callId)) {
            synchronized (this) {
                this.removeFromCache(callId);
            }

            super.deleteByNumber(callId);
        }
    }
}
