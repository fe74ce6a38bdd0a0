/*
 * Reads, writes and deletes upload log rows in the main database, and remembers the row ids of
 * models passed to deleteModels. Loads return rows in ascending rowId order, optionally capped in
 * count and filtered by the isForTotalUpload flag. Saves and deletes each offer an asynchronous
 * and a blocking form, and the blocking save waits on a listener callback. The remembered ids live
 * only in memory; callers read them as a copy through getUploadedRowIds, and clearCache and
 * deleteAll empty them.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.UploadContactLogDao;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadContactLogDaoImpl implements UploadContactLogDao {

    /**
     * Guarded by the instance lock. Ids are added before the matching delete is issued.
     */
    private Set<Long> uploadedRowIds = new HashSet<Long>();

    @Override
    public void clearCache() {
        synchronized (this) {
            uploadedRowIds.clear();
        }
    }

    @Override
    public List<UploadContactLogModel> loadModels(int limitSize, boolean forTotalUpload) {
        List<UploadContactLogModel> models = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // The flag column is compared as 1 or 0, so true becomes the argument "1".
            int isForTotalUploadValue = forTotalUpload ? 1 : 0;
            String[] selectionArgs = new String[]{isForTotalUploadValue + ""};
            // A limitSize of 0 or less passes null, which means no row limit.
            String limitSizeValue = limitSize > 0 ? String.valueOf(limitSize) : null;
            models = db.select(UploadContactLogModel.class, null, "isForTotalUpload = ?", selectionArgs, null, null,
                    "rowId asc ", limitSizeValue);
        }
        return models;
    }

    @Override
    public List<UploadContactLogModel> loadModels(int limitSize) {
        List<UploadContactLogModel> models = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            String limitSizeValue = limitSize > 0 ? String.valueOf(limitSize) : null;
            models = db.select(UploadContactLogModel.class, null, null, null, null, null,
                    "rowId asc ", limitSizeValue);
        }
        return models;
    }

    @Override
    public void saveModels(List<UploadContactLogModel> models, boolean sync) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        // With a null database or an empty list, nothing is written and the sync path returns
        // without waiting.
        if (db != null && !HelperFunc.isEmpty(models)) {
            if (sync) {
                final AtomicBoolean done = new AtomicBoolean(false);
                db.replace(UploadContactLogModel.class, models, new DBOperateAsyncListener() {

                    @Override
                    public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> claz,
                                                                    List<T> successList, List<T> failList) {
                        // Signals completion whatever the success and fail lists contain. Taking
                        // the lock on done pairs this notify with the wait below.
                        synchronized (done) {
                            done.set(true);
                            done.notify();
                        }
                    }
                });
                try {
                    synchronized (done) {
                        // The loop covers a notify that arrives before the wait starts and also
                        // any spurious wakeup.
                        while (!done.get()) {
                            // The wait has no timeout, so this thread stays blocked until the
                            // listener runs. An interrupt is logged, the interrupt status is
                            // restored and the method returns.
                            done.wait();
                        }
                    }
                } catch (Exception e) {
                    AZusLog.d("UploadContactLogDaoImpl", e);
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }

            } else {
                db.replace(UploadContactLogModel.class, models);
            }
        }
    }

    @Override
    public void deleteModels(List<UploadContactLogModel> models, boolean sync) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // Non-null models have their ids recorded before the delete is issued.
            synchronized (this) {
                if (!HelperFunc.isEmpty(models)) {
                    for (UploadContactLogModel model : models) {
                        if (model != null) {
                            uploadedRowIds.add(model.getRowId());
                        }
                    }
                }
            }
            // A null list, or one containing only nulls, yields no clause, so nothing is deleted.
            String where = buildRowIdClause(models);
            if (!TextUtils.isEmpty(where)) {
                if (sync) {
                    db.syncDelete(UploadContactLogModel.class, where, null);
                } else {
                    db.delete(UploadContactLogModel.class, where, null);
                }
            }
        }
    }

    /**
     * Joins quoted row ids and skips null items. For example, rowIds 3 and 7 give "rowId in (
     * '3','7')".
     */
    private static String buildRowIdClause(List<UploadContactLogModel> models) {
        if (HelperFunc.isEmpty(models)) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = models.size(); i < size; i++) {
                UploadContactLogModel item = models.get(i);
                if (item != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("'").append(item.getRowId()).append("'");
                }
            }
            String itemClause = String.valueOf(sb);
            if (TextUtils.isEmpty(itemClause)) {
                return null;
            }
            String where = "rowId in" + " ( " + itemClause + ")";
            return where;
        }
    }

    @Override
    public void deleteAll(boolean sync) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            if (sync) {
                db.syncDelete(UploadContactLogModel.class, null, null);
            } else {
                db.delete(UploadContactLogModel.class, null, null);
            }
            // Recorded ids are cleared only when a database was available.
            clearCache();
        }
    }

    @Override
    public Set<Long> getUploadedRowIds() {
        synchronized (this) {
            // Returns a copy so callers can iterate it without holding the lock.
            return new HashSet<Long>(uploadedRowIds);
        }
    }

}
