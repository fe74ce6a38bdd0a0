/*
 * Sets up the greenDAO schema, version 1, for four tables and hands out sessions on it.
 * createAllTables and dropAllTables run the same four DAO table statements. The constructors
 * register each DAO class so that newSession can pass their configs to a DaoSession. OpenHelper
 * builds the tables when a database is first created, and DevOpenHelper rebuilds them on upgrade.
 */
package com.nordeno.android.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the analytics database: creates its four tables and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to the open helper and to the master; raising it makes DatabaseOpenHelper call
     * onUpgrade on existing databases, which in DevOpenHelper wipes their records.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists false, CREATE TABLE fails on a table that already exists, so
     * OpenHelper.onCreate depends on the database being new.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ContentViewDao.createTable(db, ifNotExists);
        CreationDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        ItemCreationDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ContentViewDao.dropTable(db, ifExists);
        CreationDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        ItemCreationDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContentViewDao.class);
        registerDaoClass(CreationDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(ItemCreationDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that, within one session, a key already loaded gives back the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Development helper: an upgrade drops all tables and creates them again, so stored records
     * are lost.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop pass for tables the old database never had; onCreate
            // then builds the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
