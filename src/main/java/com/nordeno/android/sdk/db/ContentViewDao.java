/*
 * greenDAO data access for the CONTENT_VIEW table. The static methods create and drop the table,
 * bindValues writes a ContentView's three fields to statement indices 1 to 3, and readEntity reads
 * them back from a cursor starting at an offset. The column order is fixed in four places that
 * must change together: createTable, the bind indices, the read offsets and the Properties
 * ordinals. With no key, getKey, readKey and updateKeyAfterInsert return null and hasKey returns
 * false, so greenDAO has no key for any row.
 */
package com.nordeno.android.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of the CONTENT_VIEW table. It has no primary key, so every view is a row of its own.
 */
public class ContentViewDao extends AbstractDao<ContentView, Void> {

    public static final String TABLENAME = "CONTENT_VIEW";

    public ContentViewDao(DaoConfig config) {
        super(config);
    }

    public ContentViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists set, creating a table that already exists does nothing instead of failing
     * with an SQL error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_VIEW\" (" +
                "\"START_CONTENT_VIEW_TIME\" INTEGER," + // 0: startContentViewTime
                "\"TYPE\" TEXT," + // 1: type
                "\"ID\" TEXT);"); // 2: id
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTENT_VIEW\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentView entity) {
        // Bindings are cleared first because a statement can be reused. A null field is then left
        // unbound, and SQLite stores an unbound parameter as NULL rather than a leftover value.
        stmt.clearBindings();
        Long startContentViewTime = entity.getStartContentViewTime();
        if (startContentViewTime != null) {
            stmt.bindLong(1, startContentViewTime);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
    }

    /**
     * Same binding as the overload above, for the platform SQLiteStatement. The two overloads must
     * stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentView entity) {
        stmt.clearBindings();
        Long startContentViewTime = entity.getStartContentViewTime();
        if (startContentViewTime != null) {
            stmt.bindLong(1, startContentViewTime);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset is where this entity's columns start in the cursor. NULL cells become null fields: a
     * NULL START_CONTENT_VIEW_TIME gives a null Long rather than the 0 that getLong would return.
     */
    @Override
    public ContentView readEntity(Cursor cursor, int offset) {
        return new ContentView(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Fills an existing entity in place, using the same column mapping as above.
     */
    @Override
    public void readEntity(Cursor cursor, ContentView entity, int offset) {
        entity.setStartContentViewTime(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Void updateKeyAfterInsert(ContentView entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(ContentView entity) {
        return null;
    }

    @Override
    public boolean hasKey(ContentView entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Ordinals 0 to 2 equal the cursor offsets and are one less than the bind indices. The false
     * argument marks each column as not a primary key.
     */
    public static class Properties {
        public static final Property StartContentViewTime = new Property(0, Long.class, "startContentViewTime", false, "START_CONTENT_VIEW_TIME");
        public static final Property Type = new Property(1, String.class, "type", false, "TYPE");
        public static final Property Id = new Property(2, String.class, "id", false, "ID");
    }
}
