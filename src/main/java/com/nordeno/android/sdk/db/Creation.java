package com.nordeno.android.sdk.db;

import java.util.List;

/**
 * A finished creation kept in the CREATION table: its id and start time. Its items are the rows
 * of ITEM_CREATION, which are cleared together with the creations; a creation read back from the
 * database loads them on the first getItems call through the session it was attached to.
 */
public class Creation {

    private Long creationID;
    private Long startCreationTime;

    private List<ItemCreation> items;

    private transient DaoSession daoSession;

    public Creation() {
    }

    public Creation(Long creationID, Long startCreationTime) {
        this.creationID = creationID;
        this.startCreationTime = startCreationTime;
    }

    public Creation(long startCreationTime, List<ItemCreation> items) {
        this.startCreationTime = startCreationTime;
        this.items = items;
    }

    /**
     * Called by the DAO when the entity is read or inserted.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getCreationID() {
        return creationID;
    }

    public void setCreationID(Long creationID) {
        this.creationID = creationID;
    }

    public Long getStartCreationTime() {
        return startCreationTime;
    }

    public void setStartCreationTime(Long startCreationTime) {
        this.startCreationTime = startCreationTime;
    }

    /**
     * The items given to the constructor, else the stored item rows, read once. An entity that is
     * not attached to a session and has no items throws.
     */
    public List<ItemCreation> getItems() {
        if (items == null) {
            if (daoSession == null) {
                throw new IllegalStateException("Entity is detached from DAO context");
            }
            items = daoSession.getItemCreationDao().loadAll();
        }
        return items;
    }
}
