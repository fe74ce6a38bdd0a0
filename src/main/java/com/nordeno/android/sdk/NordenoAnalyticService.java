package com.nordeno.android.sdk;

import android.content.Context;

import com.nordeno.android.sdk.db.ContentView;
import com.nordeno.android.sdk.db.Creation;
import com.nordeno.android.sdk.db.CreationDao;
import com.nordeno.android.sdk.db.DaoMaster;
import com.nordeno.android.sdk.db.DaoSession;
import com.nordeno.android.sdk.db.Event;
import com.nordeno.android.sdk.db.ItemCreation;
import com.nordeno.android.sdk.db.ItemCreationDao;
import com.nordeno.android.sdk.db.ItemCreationParser;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.models.SDKResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Analytic service containing analytic data
 * composed by a list of events and creations along with relative methods to handle it
 */
public class NordenoAnalyticService {
    /**
     * Created eagerly. mDaoSession is null until init, so every data method except isSessionActive
     * throws NullPointerException before then.
     */
    private static NordenoAnalyticService sInstance = new NordenoAnalyticService();
    private DaoSession mDaoSession;

    private NordenoAnalyticService() {
    }

    /**
     * Initialize the analytic service SDK creating a new database session
     *
     * @param context
     */
    public final void init(Context context) {
        // Each call opens a new session and replaces the previous one.
        initializeDb(context);
    }

    /**
     * Return @instance @NordenoAnalyticService
     *
     * @return {@link NordenoAnalyticService}
     */
    public static NordenoAnalyticService getInstance() {
        return sInstance;
    }

    /**
     * Check if the analytic database session is active
     *
     * @return boolean
     */
    public boolean isSessionActive() {
        return mDaoSession != null;
    }

    /**
     * Initialize the database and open a new session on it
     *
     * @see DaoMaster
     * @see DaoMaster.DevOpenHelper
     */
    private void initializeDb(Context context) {
        // The database name is fixed, so every call opens the same database.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "ANALYTIC_DB");
        Database db = helper.getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();
    }

    /**
     * Return the analytic events stored in the database
     *
     * @return list of {@link Event} stored in the db
     */
    public List<Event> getEvents() {
        return mDaoSession.getEventDao().queryBuilder().build().list();
    }

    /**
     * Return the analytic creations stored in the database
     *
     * @return list of {@link Creation} stored in the db
     */
    public List<Creation> getCreations() {
        return mDaoSession.getCreationDao().queryBuilder().build().list();
    }

    /**
     * Return the analytic content view stored in the database
     *
     * @return list of {@link ContentView} stored in the db
     */
    public List<ContentView> getContentViews() {
        return mDaoSession.getContentViewDao().queryBuilder().build().list();
    }

    /**
     * Adds a creation (complex) to the database
     */
    public void addCreation(SDKResponse.Items<SDKResponse.Text> textItems, SDKResponse.Items<SDKResponse.Overlay> overlayItems,
                            SDKResponse.Items<SDKResponse.Sticker> stickerItems, List<String> tools, List<String> modes) {
        // Item rows are inserted before the creation row, so the list below holds them after
        // they exist.
        CreationDao daoCreation = mDaoSession.getCreationDao();

        // Parse items into item creation
        List<ItemCreation> itemCreations = new ArrayList<>();
        itemCreations.addAll(ItemCreationParser.parseItemCreation(textItems, overlayItems, stickerItems, tools, modes));

        // Add to the DB
        ItemCreationDao daoItem = mDaoSession.getItemCreationDao();
        for (ItemCreation item : itemCreations) {
            daoItem.insert(item);
        }

        // Add the creation relation
        daoCreation.insert(new Creation(System.currentTimeMillis(), itemCreations));
    }

    /**
     * Adds a simple event to database
     *
     * @see NordenoAnalyticService#addEvent(int, int, String)
     */
    public void addEvent(int name, int description) {
        // Stores the event with a null extra.
        addEvent(name, description, null);
    }

    /**
     * Add a complex event to database
     * Each event data is stored into string resources and use resources id to retrieve them
     *
     * @see ResourcesHelper
     */
    public void addEvent(int name, int description, String extra) {
        // name and description are string resource ids, resolved to text when the event is stored.
        // The time is wall-clock milliseconds.
        mDaoSession.getEventDao().insert(new Event(System.currentTimeMillis(),
                ResourcesHelper.getString(name),
                ResourcesHelper.getString(description), extra));
    }

    public void addContentView(String assetPack, String assetName) {
        // Stamped with the current wall-clock time in milliseconds.
        mDaoSession.getContentViewDao().insert(new ContentView(System.currentTimeMillis(), assetPack, assetName));
    }

    /**
     * Clear the creation inside the database
     */
    public void clearCreation() {
        // Item rows are handled together with creations, since creations are built from them.
        mDaoSession.queryBuilder(ItemCreation.class).buildDelete().executeDeleteWithoutDetachingEntities();
        mDaoSession.queryBuilder(Creation.class).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear the events inside the database
     */
    public void clearEvents() {
        mDaoSession.queryBuilder(Event.class).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clear the content view inside the database
     */
    public void clearContentViews() {
        mDaoSession.queryBuilder(ContentView.class).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
