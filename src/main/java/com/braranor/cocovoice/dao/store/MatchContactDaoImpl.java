/*
 * Reads and writes matched-contact rows through the DatabaseManager held by DaoManager, returning
 * null or doing nothing whenever that manager is null. Queries return all rows, rows with matched
 * = 0, or the rows for one uid. Saving replaces the given rows, and in sync mode the caller blocks
 * until the asynchronous replace calls back. replaceMatchContacts deletes rows by phone and
 * clearMatchContacts deletes the table's rows, each synchronously or not.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.MatchContactDao;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MatchContactDaoImpl implements MatchContactDao {

    @Override
    public List<MatchContactModel> getMatchContacts() {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }
        return db.select(MatchContactModel.class, null, null, null, null, null, null, null);
    }

    @Override
    public List<MatchContactModel> getPendingMatchContacts() {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        // Pending contacts are the rows whose matched column is 0.
        sb.append("matched = 0 ");

        List<MatchContactModel> items = db.select(MatchContactModel.class, null, sb.toString(), null, null, null, null, null);
    	return items;
    }

    @Override
    public void saveMatchContacts(List<MatchContactModel> items, boolean sync) {
        if (AppUtils.isEmpty(items)) {
            return;
        }
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }
        if (AppUtils.isEmpty(items)) {
            return;
        }
        if (sync) {
            // Block until the asynchronous replace reports completion.
            final AtomicBoolean done = new AtomicBoolean(false);
            // The listener runs when the replace finishes, possibly on another thread, and wakes
            // the waiter while holding the same monitor.
            db.replace(MatchContactModel.class, items, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> modelClass,
                        List<T> firstList, List<T> secondList) {
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }
            });
            // An interrupt while waiting is logged and remembered; waiting continues until the
            // replace has finished, then the interrupt status is restored.
            boolean interrupted = false;
            synchronized (done) {
                // done is checked under the monitor before each wait, so a callback that already
                // ran is not missed, and the loop checks again after a spurious wakeup.
                while (!done.get()) {
                    try {
                        done.wait();
                    } catch (InterruptedException e) {
                        AZusLog.d("MatchContactLogicDaoImpl", e);
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        } else {
            db.replace(MatchContactModel.class, items);
        }
    }

    @Override
    public void replaceMatchContacts(List<MatchContactModel> items, boolean sync) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }
        if (AppUtils.isEmpty(items)) {
            return;
        }

        String selection = buildPhoneWhereClause(items);
        // With no usable phone the clause is null, and the method returns without deleting
        // anything.
        if (TextUtils.isEmpty(selection)) {
            return;
        }

        if (sync) {
            db.syncDelete(MatchContactModel.class, selection, null);
        } else {
            db.delete(MatchContactModel.class, selection, null);
        }
    }

    /**
     * Builds an IN clause from non-empty phones, doubling any single quote inside each; e.g.
     * phones 123 and 55'1 give phone_key in ( '123','55''1'). Null entries and blank phones are
     * skipped, and null is returned when none remain.
     */
    private static String buildPhoneWhereClause(List<MatchContactModel> users) {
        if (AppUtils.isEmpty(users)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int size = users.size();
        for (int i = 0; i < size; i++) {
            MatchContactModel info = users.get(i);
            if (info != null && !TextUtils.isEmpty(info.getPhone())) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append("'").append(info.getPhone().replace("'", "''")).append("'");
            }
        }

        String in = String.valueOf(builder);
        if (TextUtils.isEmpty(in)) {
            return null;
        }
        return "phone_key in ( " + in + ")";
    }

    @Override
    public void clearMatchContacts(boolean sync) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }
        if (sync) {
            db.syncDelete(MatchContactModel.class, null, null);
        } else {
            db.delete(MatchContactModel.class, null, null);
        }
    }

    @Override
    public List<MatchContactModel> getMatchContact(long uid) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The uid is written as a quoted literal, e.g. uid 42 gives uid = '42'.
        sb.append("uid = '").append(uid).append("' ");

        return db.select(MatchContactModel.class, null, sb.toString(), null, null, null, null, null);
    }

    @Override
    public void clearAll() {
    }
}
