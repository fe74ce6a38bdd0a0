/*
 * Manages a table of contact upload log rows: saving batches, reading them oldest rowId first with
 * an optional limit and an isForTotalUpload filter, deleting handled rows, and wiping the table.
 * update deletes the given rows by rowId and records their rowIds in an in-memory set.
 * getUploadedContactIds hands that set out as a copy. setUploaded deletes every row and empties
 * the set through clearAll. With the sync flag set, save waits for the replace callback and update
 * uses the manager's synchronous delete.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UploadContactLogDao;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadContactLogDaoImpl implements UploadContactLogDao {

    /**
     * Rowids of rows removed through update since the last clearAll. Guarded by the instance lock.
     */
    private Set<Long> deletedRowIds = new HashSet<Long>();

    @Override
    public void clearAll() {
        synchronized (this) {
            this.deletedRowIds.clear();
        }
    }

    @Override
    public List<UploadContactLogModel> getUploadContactLogsByStatus(int limit, boolean isForTotalUpload) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null)
            return null;

        String where = "isForTotalUpload = ?";
        // The boolean column is matched as "1" or "0".
        String[] values = {isForTotalUpload ? "1" : "0"};
        String limitStr = null;
        // Zero or a negative limit means no limit: null is passed and every matching row is read.
        if (limit > 0) {
            limitStr = String.valueOf(limit);
        }

        List<UploadContactLogModel> list = dm.select(UploadContactLogModel.class, null, where, values, null, null,
                "rowId asc ", limitStr);
        return list;
    }

    @Override
    public List<UploadContactLogModel> getUploadContactLogs(int limit) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null)
            return null;

        String limitStr = null;
        // Same limit rule as the filtered query: a value of 0 or less reads every row.
        if (limit > 0) {
            limitStr = String.valueOf(limit);
        }

        List<UploadContactLogModel> list = dm.select(UploadContactLogModel.class, null, null, null, null, null,
                "rowId asc ", limitStr);
        return list;
    }

    @Override
    public void save(List<UploadContactLogModel> logs, boolean sync) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        // A null database manager or an empty batch writes nothing and, in sync mode, does not
        // wait.
        if (dm == null || AppUtils.isEmpty(logs)) {
            return;
        }

        if (sync) {
            // Block until the asynchronous replace has finished.
            final AtomicBoolean done = new AtomicBoolean(false);
            // The listener sets the flag and notifies while holding done's monitor, so the waiting
            // thread cannot miss the signal.
            dm.replace(UploadContactLogModel.class, logs, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operation, Class<T> clazz,
                        List<T> oldList, List<T> newList) {
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }
            });
            try {
                synchronized (done) {
                    // The flag is checked in a loop, so a callback that ran before the wait began,
                    // or a spurious wakeup, does not leave the thread stuck or release it early.
                    while (!done.get()) {
                        done.wait();
                    }
                }
            } catch (Exception e) {
                // An interrupt ends the wait early, and the replace may still be running. The
                // interrupt status is restored for the caller.
                AZusLog.d("UploadContactLogDaoImpl", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            dm.replace(UploadContactLogModel.class, logs);
        }
    }

    @Override
    public void update(List<UploadContactLogModel> logs, boolean sync) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null)
            return;
        // Each rowid is added to the set before the delete is issued, so getUploadedContactIds can
        // already list rows whose delete is still pending.
        synchronized (this) {
            if (!AppUtils.isEmpty(logs)) {
                for (UploadContactLogModel model : logs) {
                    if (model != null) {
                        deletedRowIds.add(model.getRowId());
                    }
                }
            }
        }
        String where = buildRowIdClause(logs);
        // An empty list, or one holding only null entries, gives no clause, and nothing is
        // deleted.
        if (TextUtils.isEmpty(where))
            return;

        if (sync) {
            // With sync the caller waits on syncDelete. Otherwise delete is called without a
            // listener.
            dm.syncDelete(UploadContactLogModel.class, where, null);
        } else {
            dm.delete(UploadContactLogModel.class, where, null);
        }
    }

    private static String buildRowIdClause(List<UploadContactLogModel> logs) {
        if (AppUtils.isEmpty(logs)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        int size = logs.size();
        for (int i = 0; i < size; i++) {
            UploadContactLogModel log = logs.get(i);
            if (log == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(",");
            }
            // Example: rowIds 7 and 9 give "rowId in ( '7','9')". Null entries are skipped without
            // leaving a stray comma.
            builder.append("'").append(log.getRowId()).append("'");
        }

        String ids = String.valueOf(builder);
        if (TextUtils.isEmpty(ids))
            return null;

        return "rowId in ( " + ids + ")";
    }

    @Override
    public void setUploaded(boolean sync) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null)
            return;

        if (sync) {
            dm.syncDelete(UploadContactLogModel.class, null, null);
        } else {
            dm.delete(UploadContactLogModel.class, null, null);
        }

        // Run after the table is wiped, so the rowid set empties too.
        clearAll();
    }

    @Override
    public Set<Long> getUploadedContactIds() {
        synchronized (this) {
            return new HashSet<Long>(deletedRowIds);
        }
    }

}
