/*
 * greenDAO mapping between Event entities and the EVENT table of four nullable columns: a start
 * time and three text fields. The table has no primary-key column, so every key method returns
 * null or false and nothing here identifies a single row. Fields are bound to statement slots 1 to
 * 4 and read back from cursor columns offset to offset+3 in the order startEventTime, ec, ea, el.
 */
package com.nordeno.android.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class EventDao extends AbstractDao<Event, Void> {

    public static final String TABLENAME = "EVENT";

    public EventDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public EventDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No _id or primary key is declared, so SQLite's hidden rowid is the only row identity and
        // this DAO never reads it.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"START_EVENT_TIME\" INTEGER," + // 0: startEventTime
                "\"EC\" TEXT," + // 1: ec
                "\"EA\" TEXT," + // 2: ea
                "\"EL\" TEXT);"); // 3: el
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Clears all four slots so a null field binds as NULL instead of keeping the previous
        // event's value.
        stmt.clearBindings();
 
        // Slot numbers are one higher than the Properties ordinals: startEventTime, ordinal 0,
        // binds to slot 1.
        Long startEventTime = entity.getStartEventTime();
        if (startEventTime != null) {
            stmt.bindLong(1, startEventTime);
        }
 
        String ec = entity.getEc();
        if (ec != null) {
            stmt.bindString(2, ec);
        }
 
        String ea = entity.getEa();
        if (ea != null) {
            stmt.bindString(3, ea);
        }
 
        String el = entity.getEl();
        if (el != null) {
            stmt.bindString(4, el);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform statement type; both must bind the
     * same slots in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        stmt.clearBindings();
 
        Long startEventTime = entity.getStartEventTime();
        if (startEventTime != null) {
            stmt.bindLong(1, startEventTime);
        }
 
        String ec = entity.getEc();
        if (ec != null) {
            stmt.bindString(2, ec);
        }
 
        String ea = entity.getEa();
        if (ea != null) {
            stmt.bindString(3, ea);
        }
 
        String el = entity.getEl();
        if (el != null) {
            stmt.bindString(4, el);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the key is always null.
        return null;
    }    

    /**
     * A SQL NULL in any column becomes a Java null, so a missing start time gives a null Long
     * rather than 0.
     */
    public Event readEntity(Cursor cursor, int offset) {
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // startEventTime
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ec
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ea
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // el
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the given entity, setting to null each one whose column is NULL.
     */
    public void readEntity(Cursor cursor, Event entity, int offset) {
        entity.setStartEventTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEa(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected final Void updateKeyAfterInsert(Event entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(Event entity) {
        // Returns null for every entity, a null entity included, since Event has no key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Event entity) {
        // Always false, even after an insert, because updateKeyAfterInsert has no key to set.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    public static class Properties {

        /**
         * Ordinals 0 to 3 match the cursor offsets in readEntity; none is marked as primary key.
         */
        public static final Property StartEventTime = new Property(0, Long.class, "startEventTime", false, "START_EVENT_TIME");
        public static final Property Ec = new Property(1, String.class, "ec", false, "EC");
        public static final Property Ea = new Property(2, String.class, "ea", false, "EA");
        public static final Property El = new Property(3, String.class, "el", false, "EL");
    };


}
