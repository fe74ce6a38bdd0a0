/*
 * Maps ItemCreation to and from the keyless ITEM_CREATION table for greenDAO. createTable and
 * dropTable shape the table. The bindValues pair writes an entity's two fields into statement
 * positions 1 and 2, and readEntity reads them back from cursor columns offset and offset + 1. The
 * key methods all report that there is no key, so greenDAO has nothing to track these rows by.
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
 * DAO of the ITEM_CREATION table. It has no primary key, so every item is a row of its own.
 */
public class ItemCreationDao extends AbstractDao<ItemCreation, Void> {

    public static final String TABLENAME = "ITEM_CREATION";

    public ItemCreationDao(DaoConfig config) {
        super(config);
    }

    public ItemCreationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither column has a constraint, so null values and duplicate rows are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_CREATION\" (" +
                "\"ID\" TEXT," + // 0: id
                "\"TYPE\" TEXT);"); // 1: type
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_CREATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemCreation entity) {
        // Statements are reused across inserts; clearing first makes a null field go in as NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
    }

    /**
     * Same binding as the DatabaseStatement form, for the greenDAO paths that use the platform
     * statement directly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemCreation entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public ItemCreation readEntity(Cursor cursor, int offset) {
        // Column order must match the Properties ordinals and the CREATE TABLE order: ID at
        // offset, TYPE at offset + 1.
        return new ItemCreation(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, ItemCreation entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * The row id is dropped, since the entity has no key field to take it.
     */
    @Override
    protected final Void updateKeyAfterInsert(ItemCreation entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(ItemCreation entity) {
        return null;
    }

    @Override
    public boolean hasKey(ItemCreation entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Ordinals 0 and 1 are the cursor offsets that readEntity uses; neither property is a primary
     * key.
     */
    public static class Properties {
        public static final Property Id = new Property(0, String.class, "id", false, "ID");
        public static final Property Type = new Property(1, String.class, "type", false, "TYPE");
    }
}
