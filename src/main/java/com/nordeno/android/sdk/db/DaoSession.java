/*
 * Builds one DAO per entity type (ContentView, Creation, Event, ItemCreation) over a shared
 * database, each from its own clone of a config in the supplied map, and registers them by entity
 * class with greenDAO's session. The identity scope type given at construction applies to all four
 * configs, and clear empties those caches.
 */
package com.nordeno.android.sdk.db;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contentViewDaoConfig;
    private final DaoConfig creationDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig itemCreationDaoConfig;

    private final ContentViewDao contentViewDao;
    private final CreationDao creationDao;
    private final EventDao eventDao;
    private final ItemCreationDao itemCreationDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of the map's config; a map
        // lacking any of the four DAO classes makes get return null and the clone call throw.
        contentViewDaoConfig = daoConfigMap.get(ContentViewDao.class).clone();
        contentViewDaoConfig.initIdentityScope(type);

        creationDaoConfig = daoConfigMap.get(CreationDao.class).clone();
        creationDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        itemCreationDaoConfig = daoConfigMap.get(ItemCreationDao.class).clone();
        itemCreationDaoConfig.initIdentityScope(type);

        contentViewDao = new ContentViewDao(contentViewDaoConfig, this);
        creationDao = new CreationDao(creationDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        itemCreationDao = new ItemCreationDao(itemCreationDaoConfig, this);

        registerDao(ContentView.class, contentViewDao);
        registerDao(Creation.class, creationDao);
        registerDao(Event.class, eventDao);
        registerDao(ItemCreation.class, itemCreationDao);
    }
    
    /**
     * Drops cached entities from all four identity scopes; rows in the database are untouched.
     */
    public void clear() {
        contentViewDaoConfig.clearIdentityScope();
        creationDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        itemCreationDaoConfig.clearIdentityScope();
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
