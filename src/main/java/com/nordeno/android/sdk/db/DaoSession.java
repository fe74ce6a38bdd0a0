package com.nordeno.android.sdk.db;

import java.util.Map;

import org.a.a.c.d_2;
import org.a.a.c_2;
import org.a.a.d.a_2;

public class DaoSession extends c_2 {

    private final a_2 contentViewDaoConfig;
    private final a_2 creationDaoConfig;
    private final a_2 eventDaoConfig;
    private final a_2 itemCreationDaoConfig;

    private final ContentViewDao contentViewDao;
    private final CreationDao creationDao;
    private final EventDao eventDao;
    private final ItemCreationDao itemCreationDao;

    /**
     * Every DAO class must have an entry in daoConfigMap. A missing entry makes get return null,
     * and the chained call then throws NullPointerException.
     */
    public DaoSession(org.a.a.b.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>,a_2>
            daoConfigMap) {
        super(db);

        contentViewDaoConfig = daoConfigMap.get(ContentViewDao.class).a();
        contentViewDaoConfig.a(type);

        creationDaoConfig = daoConfigMap.get(CreationDao.class).a();
        creationDaoConfig.a(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).a();
        eventDaoConfig.a(type);

        itemCreationDaoConfig = daoConfigMap.get(ItemCreationDao.class).a();
        itemCreationDaoConfig.a(type);

        // The configs must be prepared above before the DAOs that use them are built.
        contentViewDao = new ContentViewDao(contentViewDaoConfig, this);
        creationDao = new CreationDao(creationDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        itemCreationDao = new ItemCreationDao(itemCreationDaoConfig, this);

        // Each entity class maps to exactly one DAO, all created once in this session.
        registerDao(ContentView.class, contentViewDao);
        registerDao(Creation.class, creationDao);
        registerDao(Event.class, eventDao);
        registerDao(ItemCreation.class, itemCreationDao);
    }
    
    public void clear() {
        contentViewDaoConfig.c();
        creationDaoConfig.c();
        eventDaoConfig.c();
        itemCreationDaoConfig.c();
    }

    public ContentViewDao getContentViewDao() {
        return contentViewDao;
    }

    public CreationDao getCreationDao() {
        return creationDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public ItemCreationDao getItemCreationDao() {
        return itemCreationDao;
    }

}
