/*
 * Stores upload models in their own table through the shared database manager. save replaces a row
 * with the model. delete removes the row whose rowid equals the model's.
 * getSystemCallAndSmsUploads reads every row. When no database manager is available, each method
 * does nothing or returns null.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SystemCallAndSmsUploadDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

public abstract class SystemCallAndSmsUploadDbDao implements SystemCallAndSmsUploadDao {
    @Override
    public void delete(SystemCallAndSmsUploadModel model) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return;

        // Only the model's rowid is matched, through a bound placeholder. Its other fields play no
        // part in the delete.
        String where = "rowid = ?";
        String[] values = {String.valueOf(model.getRowid())};
        databaseManager.delete(SystemCallAndSmsUploadModel.class, where, values);
    }

    @Override
    public List<SystemCallAndSmsUploadModel> getSystemCallAndSmsUploads(boolean dbDataNeeded) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return null;

        // dbDataNeeded is not consulted, so every call reads the table. Rows come back in
        // ascending rowid order.
        List<SystemCallAndSmsUploadModel> queryList = databaseManager.select(SystemCallAndSmsUploadModel.class, null, null, null, null, null, "rowid asc ", null);
        return queryList;
    }

    @Override
    public void save(SystemCallAndSmsUploadModel model) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null)
            return;

        databaseManager.replace(SystemCallAndSmsUploadModel.class, model);
    }
}
