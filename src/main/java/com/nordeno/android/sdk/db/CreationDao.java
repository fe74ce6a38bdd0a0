/*
 * greenDAO mapping between Creation entities and the CREATION table, which has an autoincrement
 * _id key and a nullable integer start time. It writes an entity by binding its fields to
 * statement slots 1 and 2, reads it back from cursor columns offset and offset+1, and after an
 * insert stores the new row id in the entity. Attached entities receive this DAO's DaoSession,
 * which only the two-argument constructor sets.
 */
package com.nordeno.android.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class CreationDao extends AbstractDao<Creation, Long> {

    public static final String TABLENAME = "CREATION";
    private DaoSession daoSession;

    public CreationDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public CreationDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CREATION" (...),
        // so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CREATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: creationID
                "\"START_CREATION_TIME\" INTEGER);"); // 1: startCreationTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CREATION\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Creation entity) {
        // The statement is reused, and a null field skips its bind, so clearing first makes that
        // slot NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long creationID = entity.getCreationID();
        // A null id leaves slot 1 NULL, and SQLite then assigns the next AUTOINCREMENT key.
        if (creationID != null) {
            stmt.bindLong(1, creationID);
        }
 
        Long startCreationTime = entity.getStartCreationTime();
        if (startCreationTime != null) {
            stmt.bindLong(2, startCreationTime);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement type; the
     * two must bind the same slots.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Creation entity) {
        stmt.clearBindings();
 
        Long creationID = entity.getCreationID();
        if (creationID != null) {
            stmt.bindLong(1, creationID);
        }
 
        Long startCreationTime = entity.getStartCreationTime();
        if (startCreationTime != null) {
            stmt.bindLong(2, startCreationTime);
        }
    }

    @Override
    protected final void attachEntity(Creation entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id; a SQL NULL reads as a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Creation readEntity(Cursor cursor, int offset) {
        Creation entity = new Creation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // creationID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // startCreationTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column order as Properties.
     */
    public void readEntity(Cursor cursor, Creation entity, int offset) {
        entity.setCreationID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartCreationTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Creation entity, long rowId) {
        // Writes the generated row id into the entity, so hasKey becomes true and getKey returns
        // the new id.
        entity.setCreationID(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Creation entity) {
        if(entity != null) {
            return entity.getCreationID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Creation entity) {
        // Throws NullPointerException on a null entity, whereas getKey returns null for one.
        return entity.getCreationID() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    public static class Properties {

        /**
         * Ordinals 0 and 1 match the cursor offsets and, plus one, the bind slots; true marks _id
         * as the primary key.
         */
        public static final Property CreationID = new Property(0, Long.class, "creationID", true, "_id");
        public static final Property StartCreationTime = new Property(1, Long.class, "startCreationTime", false, "START_CREATION_TIME");
    };


    
}
