/*
 * Persists call and SMS models directly in the main database obtained from CocoDBFactory. Each
 * method fetches the database on every call and does nothing, or returns null, when none is
 * available. Both write paths send a change broadcast after their database call.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.SystemCallAndSmsDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.List;

public abstract class SystemCallAndSmsDaoImpl implements SystemCallAndSmsDao {

    @Override
    public void saveSystemCallAndSmsModels(List<SystemCallAndSmsModel> models) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // Deleting every row before the replace leaves the table holding exactly the given
            // list.
            db.delete(SystemCallAndSmsModel.class, null, null);
            db.replace(SystemCallAndSmsModel.class, models);
            CocoDaoBroadcastUtil.sendSysCallAndSmsChangeIntent();
        }
    }

    @Override
    public List<SystemCallAndSmsModel> loadAll(boolean fromDb) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        return db != null ? db.select(SystemCallAndSmsModel.class, null, null, null, null, null,
                "last_timecontacted desc ", null) : null;
    }

    @Override
    public void saveSystemCallAndSmsModel(SystemCallAndSmsModel model) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            db.replace(SystemCallAndSmsModel.class, model);
            CocoDaoBroadcastUtil.sendSysCallAndSmsChangeIntent();
        }
    }

    @Override
    public SystemCallAndSmsModel getSystemCallAndSmsModel(long phone) {
        SystemCallAndSmsModel m = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // The phone is passed as a string argument. When several rows match, the first
            // returned is used; when none match or there is no database, the result is null.
            List<SystemCallAndSmsModel> models = db.select(SystemCallAndSmsModel.class, null,
                    "phone = ?", new String[]{String.valueOf(phone)}, null, null, null,
                    null);
            if (models != null && !models.isEmpty()) {
                m = models.get(0);
            }
        }
        return m;
    }
}
