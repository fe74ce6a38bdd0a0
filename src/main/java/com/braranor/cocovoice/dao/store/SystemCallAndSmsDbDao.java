/*
 * Persists call and SMS models through the shared database manager and notifies listeners after
 * each write. replaceAll wipes the table and writes the given list. loadAll reads all rows. save
 * replaces one row. When no database manager is available, each method returns early (loadAll with
 * null) and sends no notification.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SystemCallAndSmsDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.List;

public abstract class SystemCallAndSmsDbDao implements SystemCallAndSmsDao {
    @Override
    public void replaceAll(List<SystemCallAndSmsModel> callAndSmsItems) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return;

        // The table is emptied first so entries missing from the new list do not survive. A null
        // where clause and null arguments match every row.
        databaseManager.delete(SystemCallAndSmsModel.class, null, null);
        databaseManager.replace(SystemCallAndSmsModel.class, callAndSmsItems);
        DaoBroadcasts.notifySystemCallAndSms();
    }

    @Override
    public List<SystemCallAndSmsModel> loadAll(boolean dbDataNeeded) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return null;

        // Sorted so the most recently contacted entries come first. dbDataNeeded is not consulted
        // at this level.
        String orderBy = "last_timecontacted desc ";
        List<SystemCallAndSmsModel> list = databaseManager.select(SystemCallAndSmsModel.class, null, null, null, null, null, orderBy, null);

        return list;
    }

    @Override
    public void save(SystemCallAndSmsModel item) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return;

        databaseManager.replace(SystemCallAndSmsModel.class, item);
        DaoBroadcasts.notifySystemCallAndSms();
    }

}
