/*
 * Reads and writes CallLogModel rows through the DatabaseManager from DaoManager and keeps no
 * cache of its own; CallLogCache extends it and calls the protected query methods directly. The
 * reads return copies made by CallLogHelper.copyCallLog rather than the selected objects. Every
 * method returns null or does nothing when the manager is null, and writes send their DAO
 * broadcasts from the database listener callbacks.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.dao.CallLogDao;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.baba.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class CallLogDaoImpl2 implements CallLogDao {
    public CallLogDaoImpl2() {
    }

    @Override
    public CallLogModel getLatestCallLog(String callId) {
        return queryByCallId(callId);
    }

    @Override
    public CallLogModel getCallLog(String callId, int msgType) {
        return queryByCallIdAndType(callId, msgType);
    }

    /**
     * Returns a copy of the first row whose callid matches, or null when no row does.
     */
    protected CallLogModel queryByCallId(String callId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            List<CallLogModel> list = manager.select(CallLogModel.class, (String[]) null, "callid=?", new String[]{callId}, (String) null, (String) null, (String) null, (String) null);
            return AppUtils.isEmpty(list) ? null : CallLogHelper.copyCallLog((CallLogModel) list.get(0));
        }
    }

    protected CallLogModel queryByCallIdAndType(String callId, int msgType) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            // Matches both callid and msgtype, with msgType bound as its decimal string, so 16
            // becomes "16".
            List<CallLogModel> list = manager.select(CallLogModel.class, (String[]) null, "callid=? and msgtype=?", new String[]{callId, String.valueOf(msgType)}, (String) null, (String) null, (String) null, (String) null);
            return AppUtils.isEmpty(list) ? null : CallLogHelper.copyCallLog((CallLogModel) list.get(0));
        }
    }

    @Override
    public List<CallLogModel> getCallLogs() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            // Rows with msgtype 8 or 16 are read in full, with no order or limit.
            List<CallLogModel> typecallog = manager.select(CallLogModel.class, (String[]) null, "msgtype in (?,?)", new String[]{String.valueOf(8), String.valueOf(16)}, (String) null, (String) null, (String) null, (String) null);
            // Rows with msgtype 508 are capped at the 300 newest by msgtime; 5 rows of type 8 and
            // 400 of type 508 give 5 + 300 = 305 entries, the first group first, then the second
            // newest first.
            List<CallLogModel> coco = manager.select(CallLogModel.class, (String[]) null, "msgtype = 508", (String[]) null, (String) null, (String) null, "msgtime desc ", String.valueOf(300));
            List<CallLogModel> callLogs = new ArrayList();
            if (!AppUtils.isEmpty(typecallog)) {
                callLogs.addAll(typecallog);
            }

            if (!AppUtils.isEmpty(coco)) {
                callLogs.addAll(coco);
            }

            // Each row is copied before it is returned, and an empty database yields an empty list
            // rather than null.
            ArrayList<CallLogModel> list = new ArrayList();
            if (!AppUtils.isEmpty(callLogs)) {
                for (CallLogModel model : callLogs) {
                    list.add(CallLogHelper.copyCallLog(model));
                }
            }

            return list;
        }
    }

    @Override
    public void save(final CallLogModel model) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager != null) {
            // The manager is checked before the model, and a null model returns without writing or
            // broadcasting.
            if (model == null) {
                return;
            }

            model.encodeBlob();
            manager.replace(CallLogModel.class, model, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> classZ, List<T> dataList, List<T> oldDate) {
                    // The broadcast carries the caller's model object once the replace callback
                    // fires.
                    DaoBroadcasts.sendCallLog(model);
                }
            });
        }

    }

    @Override
    public void deleteByNumber(String callId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager != null) {
            // A null or empty callId returns without deleting or broadcasting.
            if (TextUtils.isEmpty(callId)) {
                return;
            }

            // Deletes every row with this callid whatever its msgtype, and the callback sends
            // clearCallLogs rather than a per-row broadcast.
            manager.delete(CallLogModel.class, "callid=?", new String[]{callId}, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> classZ, int rowAffected) {
                    DaoBroadcasts.clearCallLogs();
                }
            });
        }

    }

    @Override
    public void deleteOldCallLogs() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // drop call logs older than 90 days
        long time = SessionManager.getInstance().getServerTime() - 7776000000L;
        // The cutoff is written into the SQL as a number, so rows whose msgtime equals it are
        // deleted too, and no listener or broadcast follows.
        String sql = "msgtime <= " + time + " ";
        manager.delete(CallLogModel.class, sql, (String[]) null, (DBOperateDeleteListener) null);
    }

    @Override
    public void clearAll() {
    }
}
