/*
 * Reads and writes the user's own ECC key pairs through CocoDBFactory's main database, fetched
 * afresh on every call. Reads return null when no database is open, and writes are then dropped.
 * clearCache does nothing because nothing is cached here.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SelfEccDao;
import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.List;

/**
 * The user's own ECC key pairs in CocoDBFactory's database, one row per key version.
 */
public class SelfEccLogicDaoImpl implements SelfEccDao {

    /**
     * All stored key pairs, newest key version first; null without a database.
     */
    @Override
    public List<SelfEccModel> loadAll() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db == null) {
            return null;
        }
        return db.select(SelfEccModel.class, null, null, null, null, null, "keyversion desc", null);
    }

    @Override
    public SelfEccModel getSelfEccModelByKeyVersion(long keyversion) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db == null) {
            return null;
        }
        // The key version is bound as a string argument; if several rows share it, the first row
        // returned is used.
        List<SelfEccModel> list = db.select(SelfEccModel.class, null, "keyversion=?",
                new String[]{String.valueOf(keyversion)}, null, null, null, null);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The key pair with the highest key version, or null.
     */
    @Override
    public SelfEccModel getLastSelfEccModel() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db == null) {
            return null;
        }
        // Sorting descending with a limit of "1" returns only the row with the highest key
        // version, e.g. versions 3, 7 and 5 give 7.
        List<SelfEccModel> list = db.select(SelfEccModel.class, null, null, null, null, null,
                "keyversion desc", "1");
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public void saveModel(SelfEccModel model) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        // With a null model or no open database, the save silently does nothing and the caller
        // gets no error.
        if (db == null || model == null) {
            return;
        }
        db.replace(SelfEccModel.class, model);
    }

    @Override
    public void clearCache() {
    }
}
