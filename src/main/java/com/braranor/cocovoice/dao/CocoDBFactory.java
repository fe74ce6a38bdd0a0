/*
 * Keeps one process-wide holder for the current user's database and the DAO objects built on it.
 * initDB opens a database file named after the user id, registers every model class as a table,
 * then creates one DAO per data area and starts background preloading of several caches. Until
 * initDB has run, and again after unInitDB, the DAO getters return null, so callers must
 * initialize first. Calling initDB with a different user id closes the open database and clears
 * all DAO caches before opening the new one. The chat-type getters choose between the
 * point-to-point and group message DAOs.
 */
package com.braranor.cocovoice.dao;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.impl.BackgroundLogicDaoImpl;
import com.braranor.cocovoice.dao.impl.BibiCallLogDaoImpl;
import com.braranor.cocovoice.dao.impl.BlockCachedLogicDao;
import com.braranor.cocovoice.dao.impl.CallLogCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.ContactsCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.CustomStickerDaoImpl;
import com.braranor.cocovoice.dao.impl.GameAdsDaoCacheImpl;
import com.braranor.cocovoice.dao.impl.GifDaoImpl;
import com.braranor.cocovoice.dao.impl.GroupCachedLogicDaolmpl;
import com.braranor.cocovoice.dao.impl.GroupCallRomDaoImpl;
import com.braranor.cocovoice.dao.impl.GroupCallSessionDaoImpl;
import com.braranor.cocovoice.dao.impl.GroupMessageDaoImpl;
import com.braranor.cocovoice.dao.impl.LastSeenLogicCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.MatchContactCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.P2PCacheMessageDaoImpl;
import com.braranor.cocovoice.dao.impl.P2PMessageDaoImpl;
import com.braranor.cocovoice.dao.impl.PublicAccountCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.SelfEccDaoCacheImpl;
import com.braranor.cocovoice.dao.impl.SessionDaoCacheImpl;
import com.braranor.cocovoice.dao.impl.SessionLastReadDaoImpl;
import com.braranor.cocovoice.dao.impl.SilentLogicCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.SnsCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.StickerDaoImpl;
import com.braranor.cocovoice.dao.impl.SystemCallAndSmsCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.SystemCallAndSmsUploadCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.UploadContactCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.UploadContactLogDaoImpl;
import com.braranor.cocovoice.dao.impl.UserEccCacheDaoImpl;
import com.braranor.cocovoice.dao.impl.UserLogicCachedDaoImpl;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.GameAdsModel;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.SelfRsaModel;
import com.braranor.cocovoice.dao.model.SessionLastReadModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SilentModel;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.dao.model.UploadContactModel;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupMessageModel;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsSrvNtfEvtidModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class CocoDBFactory
{
    /**
     * Log tag used when the background preload task fails.
     */
    private static final String tag = CocoDBFactory.class.getSimpleName();
    /**
     * Single shared factory, created on the first getInstance call and never replaced.
     */
    private static CocoDBFactory instance = null;

    /**
     * Each DAO field below is null until initDaos assigns it and is set back to null by
     * clearDaoCaches.
     */
    private UserLogicDao userLogicDao = null;

    /**
     * Database of the current user; non-null and inited means a user's database is open.
     */
    private DatabaseManager mainDb = null;

    private P2PChatMessageDao p2pMessageDao = null;
    /**
     * Second point-to-point DAO, the cache implementation, handed out by getCacheChatMessageDao
     * for chat types 0 and 2.
     */
    private P2PChatMessageDao p2pCacheMessageDao = null;
    private ChatMessageDao groupMessageDao;


    private SessionDao sessionDao = null;

    private GroupDao groupDao = null;

    private GroupCallRoomDao groupCallRoomDao = null;

    private BlockDao blockDao = null;

    private UploadContactDao uploadContactDao = null;

    private MatchContactDao matchContactDao = null;

    private UploadContactLogDao uploadContactLogDao = null;

    /**
     * Held as the implementation class; getSilentLogicDao returns it typed as SilentLogicDao.
     */
    private SilentLogicCacheDaoImpl silentLogicDao = null;

    private ContactsDao  contactsDao = null;

    private LastSeenDao lastSeenDao = null;

    private SelfRsaDao2 selfRsaDao = null;

    private SelfEccDao selfEccDao = null;

    private UserEccDao userEccDao = null;

    private BackgroundDao backgroundDao = null;

    private SessionLastReadDao sessionLastReadDao = null;

    private CallLogDao callLogDao = null;

    private GroupCallSessionDao groupCallSessionDao = null;

    private SystemCallAndSmsDao systemCallAndSmsDao = null;

    private SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = null;

    private PublicAccountDao publicAccountDao = null;

    private GameAdsDao gameAdsDao = null;

    private SnsDao snsDao = null;

    /**
     * Cleared by clearDaoCaches only by setting it to null, without a clearCache call.
     */
    private SomaNewsDao somanewsDao = null;

    private BibiCallLogDao bibiCallLogDao = null;

    private GifDao gifDao = null;

    private StickerDao stickerDao = null;

    private CustomStickerDao customStickerDao = null;

    /**
     * User id whose database is open; 0 both before the first initDB and after unInitDB.
     */
    private long currentUserId = 0;

    /**
     * The method itself locks on the class, and the inner block locks on the same class monitor,
     * so only the first caller constructs the instance and every later call returns that same
     * object.
     */
    public synchronized static CocoDBFactory getInstance()
    {
        if (null == instance)
        {
            synchronized (CocoDBFactory.class)
            {
                if (null == instance)
                {
                    instance = new CocoDBFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public boolean initDB(long userId)
    {
        // The whole initialization holds this factory's lock, so two concurrent initDB calls run
        // one after the other rather than interleaving.
        synchronized (this)
        {
            // With database 1001 open, initDB(1001) returns true at once and keeps the existing
            // DAOs; initDB(1002) closes database 1001 and falls through to open database 1002.
            if (mainDb != null && mainDb.isInited())
            {
                if (userId == currentUserId)
                {
                    return true;
                }
                else
                {
                    unInitDB();
                    // Logged at error level after the old database has already been closed.
                    AZusLog.e("AZusLog", "BUG,initDB userId is not same,newUserId=" + userId + ",oldUserId=" + currentUserId);
                }
            }
            currentUserId = userId;
            // A new manager is created on each open; the previous one was recycled by unInitDB or
            // never existed.
            mainDb = DatabaseManager.newInstance();

            // One file per user, for example user id 1001 gives "1001_coco.db".
            String dbName = String.valueOf(userId) + "_coco.db";

            Context context = ApplicationHelper.getContext();
            // The app's versionCode is passed as the database version; if the package lookup fails
            // it stays 0, the exception is printed and initialization still continues.
            int versionCode = 0;
            try
            {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            // Only the model classes listed here are passed to initDataBase, so a new model class
            // has to be added to this list.
            List<Class<?>> models = new ArrayList<Class<?>>();
            models.add(UserModel.class);
            models.add(FriendModel.class);
            models.add(SessionModel.class);
            models.add(ChatMessageModel.class);
            models.add(GroupMessageModel.class);
            models.add(GroupModel.class);
            models.add(GroupCallRoomModel.class);
            models.add(GroupDraftModel.class);
            models.add(SessionLastReadModel.class);

            models.add(BlockModel.class);
            models.add(BackgroundImageModel.class);
            models.add(SilentModel.class);
            models.add(UploadContactModel.class);
            models.add(ContactsModel.class);
            models.add(LastSeenModel.class);
            models.add(SelfRsaModel.class);
            models.add(SelfEccModel.class);
            models.add(UserEccModel.class);
            models.add(MatchContactModel.class);
            models.add(UploadContactLogModel.class);
            models.add(CallLogModel.class);
            models.add(GroupCallSessionModel.class);
            models.add(SystemCallAndSmsModel.class);
            models.add(SystemCallAndSmsUploadModel.class);
            models.add(PublicAccountModel.class);
            models.add(GameAdsModel.class);
            models.add(SnsCommentModel.class);
            models.add(SnsDraftModel.class);
            models.add(SnsTopicModel.class);
            models.add(SnsMsgModel.class);
            models.add(SnsSrvNtfEvtidModel.class);
            models.add(SnsDraftMsgModel.class);
            models.add(SomaNewsItemModel.class);
            models.add(BibiCallFullLogModel.class);
            models.add(GifModel.class);
            models.add(StickerModel.class);
            models.add(CustomStickerModel.class);
            // The DAOs are created only after initDataBase returns, and once this point is reached
            // initDB always returns true.
            mainDb.initDataBase(context, dbName, versionCode, models);

            initDaos();
            return true;
        }
    }

    /**
     * Does nothing when no database is open. Caches are cleared and DAO fields nulled before the
     * database is marked uninited and recycled, then mainDb and currentUserId are reset, so the
     * next initDB opens the file again even for the same user. It takes no lock itself; initDB
     * calls it while holding the factory lock.
     */
    public void unInitDB()
    {
        if (mainDb != null)
        {
            // Runs first so every DAO drops its cache while the database object still exists.
            clearDaoCaches();
            mainDb.setInited(false);
            mainDb.recycle();
            mainDb = null;
            currentUserId = 0;
        }
    }

    /**
     * Replaces every DAO field with a new instance, starts two preloads on the calling thread,
     * then queues a background task for the remaining cache loads. Getters return the new objects
     * as soon as each assignment runs, before any preload finishes.
     */
    void initDaos()
    {
        userLogicDao = new UserLogicCachedDaoImpl();

        p2pMessageDao = new P2PMessageDaoImpl();
        p2pCacheMessageDao = new P2PCacheMessageDaoImpl();

        groupMessageDao = new GroupMessageDaoImpl();
        sessionDao = new SessionDaoCacheImpl();
        groupDao = new GroupCachedLogicDaolmpl();
        groupCallRoomDao = new GroupCallRomDaoImpl();

        blockDao = new BlockCachedLogicDao();
        uploadContactDao = new UploadContactCacheDaoImpl();
        matchContactDao = new MatchContactCacheDaoImpl();
        uploadContactLogDao= new UploadContactLogDaoImpl();
        silentLogicDao = new SilentLogicCacheDaoImpl();
        contactsDao = new ContactsCacheDaoImpl();
        lastSeenDao = new LastSeenLogicCacheDaoImpl();
        selfRsaDao = new SelfRsaDaoCacheImpl();
        selfEccDao = new SelfEccDaoCacheImpl();
        userEccDao = new UserEccCacheDaoImpl();
        backgroundDao = new BackgroundLogicDaoImpl();
        sessionLastReadDao = new SessionLastReadDaoImpl();
        callLogDao = new CallLogCacheDaoImpl();
        groupCallSessionDao = new GroupCallSessionDaoImpl();
        gameAdsDao = new GameAdsDaoCacheImpl();
        somanewsDao = new SomaNewsDaoImpl();

        // Both calls are made before the SMS, public account, SNS and sticker DAOs below are
        // constructed.
        blockDao.asyncPreloadAll();
        sessionDao.asyncLoadAllSession();
        systemCallAndSmsDao = new SystemCallAndSmsCacheDaoImpl();
        systemCallAndSmsUploadDao = new SystemCallAndSmsUploadCacheDaoImpl();
        publicAccountDao = new PublicAccountCacheDaoImpl();
        snsDao = new SnsCacheDaoImpl();
        bibiCallLogDao = new BibiCallLogDaoImpl();
        gifDao = new GifDaoImpl();
        stickerDao = new StickerDaoImpl();
        customStickerDao = new CustomStickerDaoImpl();

        // The task reads the DAO fields when it runs, not when it is queued; if clearDaoCaches has
        // nulled one by then, the call throws NullPointerException, which is caught and logged,
        // and the loads after it are skipped.
        ThreadUtil.runTask(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Loads run in this order: self RSA keys, users, contacts, then expired call
                    // logs and group call sessions are cleared, then SMS, silent, public account,
                    // game ad and gif caches are loaded.
                    selfRsaDao.loadAll();
                    userLogicDao.loadAll(false);
                    contactsDao.loadAll(true);
                    callLogDao.clearExpiredLogs();
                    groupCallSessionDao.clearExpiredSessions();
                    systemCallAndSmsDao.loadAll(true);
                    silentLogicDao.loadAll();
                    publicAccountDao.loadAll();
                    gameAdsDao.loadAll();
                    gifDao.loadAll();
                }
                catch (NullPointerException e)
                {
                    // Only NullPointerException is caught here; any other exception thrown by a
                    // load ends the task without this log line.
                    AZusLog.e(tag, e);
                }
            }
        }, "loadDBCacheData");

        // Logged at error level as soon as the task is queued, not when the background loads
        // complete.
        AZusLog.e("db", "dbinit");
    }

    /**
     * For each DAO that is set, clears its cache and then nulls the field; because each field is
     * checked for null first, a second call does nothing.
     */
    void clearDaoCaches()
    {
        if (userLogicDao != null)
        {
            userLogicDao.clearCache();
            userLogicDao = null;
        }
        if (p2pMessageDao != null)
        {
            p2pMessageDao.clearCache();
            p2pMessageDao = null;
        }
        if (p2pCacheMessageDao != null)
        {
            p2pCacheMessageDao.clearCache();
            p2pCacheMessageDao = null;
        }
        if (groupMessageDao != null)
        {
            groupMessageDao.clearCache();
            groupMessageDao = null;
        }
        if (sessionDao != null)
        {
            sessionDao.clearCache();
            sessionDao = null;
        }
        if (groupDao != null)
        {
            groupDao.clearCache();
            groupDao = null;
        }
        if (groupCallRoomDao != null)
        {
            groupCallRoomDao.clearCache();
            groupCallRoomDao = null;
        }
        if (blockDao != null)
        {
            blockDao.clearCache();
            blockDao = null;
        }
        if (uploadContactDao != null)
        {
            uploadContactDao.clearCache();
            uploadContactDao = null;
        }
        if (matchContactDao != null)
        {
            matchContactDao.clearCache();
            matchContactDao = null;
        }
        if (uploadContactLogDao != null)
        {
            uploadContactLogDao.clearCache();
            uploadContactLogDao = null;
        }
        if (silentLogicDao != null)
        {
            silentLogicDao.clearCache();
            silentLogicDao = null;
        }
        if (p2pMessageDao != null)
        {
            p2pMessageDao.clearCache();
            p2pMessageDao = null;
        }
        if (contactsDao != null)
        {
            contactsDao.clearCache();
            contactsDao = null;
        }
        if (lastSeenDao != null)
        {
            lastSeenDao.clearCache();
            lastSeenDao = null;
        }
        if (selfRsaDao != null)
        {
            selfRsaDao.clearCache();
            selfRsaDao = null;
        }
        if (selfEccDao != null)
        {
            selfEccDao.clearCache();
            selfEccDao = null;
        }
        if (userEccDao != null)
        {
            userEccDao.clearCache();
            userEccDao = null;
        }
        if (backgroundDao != null)
        {
            backgroundDao.clearCache();
            backgroundDao = null;
        }
        if (sessionLastReadDao != null)
        {
            sessionLastReadDao.clearCache();
            sessionLastReadDao = null;
        }
        if (callLogDao != null)
        {
            callLogDao.clearCache();
            callLogDao = null;
        }
        if (groupCallSessionDao != null)
        {
            groupCallSessionDao.clearCache();
            groupCallSessionDao = null;
        }
        if (systemCallAndSmsDao != null)
        {
            systemCallAndSmsDao.clearCache();
            systemCallAndSmsDao = null;
        }
        if (systemCallAndSmsUploadDao != null)
        {
            systemCallAndSmsUploadDao.clearCache();
            systemCallAndSmsUploadDao = null;
        }
        if (publicAccountDao != null)
        {
            publicAccountDao.clearCache();
            publicAccountDao = null;
        }
        if (gameAdsDao != null)
        {
            gameAdsDao.clearCache();
            gameAdsDao = null;
        }
        // Nulled directly, with no clearCache call on this DAO.
        somanewsDao = null;
        if (snsDao != null)
        {
            snsDao.clearCache();
            snsDao = null;
        }
        if (bibiCallLogDao != null)
        {
            bibiCallLogDao.clearCache();
            bibiCallLogDao = null;
        }
        if (gifDao != null)
        {
            gifDao.clearCache();
            gifDao = null;
        }
        if (stickerDao != null)
        {
            stickerDao.clearCache();
            stickerDao = null;
        }
        if (customStickerDao != null)
        {
            customStickerDao.clearCache();
            customStickerDao = null;
        }
    }

    /**
     * Like every DAO getter here, returns null before initDB and after unInitDB.
     */
    public LastSeenDao getLastSeenDao()
    {
        return lastSeenDao;
    }

    /**
     * Returns null when no database is open.
     */
    public DatabaseManager getMainDB()
    {
        return mainDb;
    }

    public UserLogicDao getUserDBDao()
    {
        return userLogicDao;
    }


    public ContactsDao getContactsDao()
    {
        return contactsDao;
    }


    public P2PChatMessageDao getP2PMessageDao()
    {
        return p2pMessageDao;
    }

    public P2PChatMessageDao getP2PCacheMessageDao()
    {
        return p2pCacheMessageDao;
    }

    public ChatMessageDao getGroupMessageDao()
    {
        return groupMessageDao;
    }

    /**
     * Chat types 0 and 2 both map to the point-to-point DAO and 1 maps to the group DAO; any other
     * value returns null, for example chatType 5 gives null.
     */
    public ChatMessageDao getChatMessageDao(int chatType)
    {
        ChatMessageDao chatMessageDao = null;
        switch (chatType)
        {
            case 0:
            case 2:
                chatMessageDao = getP2PMessageDao();
                break;
            case 1:
                chatMessageDao = getGroupMessageDao();
                break;
        }
        return chatMessageDao;
    }

    public SelfEccDao getSelfEccDao()
    {
        return selfEccDao;
    }

    public UserEccDao getUserEccDao()
    {
        return userEccDao;
    }

    /**
     * Same mapping as getChatMessageDao, except types 0 and 2 return the cache point-to-point DAO;
     * type 1 returns the same group DAO in both methods.
     */
    public ChatMessageDao getCacheChatMessageDao(int chatType)
    {
        ChatMessageDao chatMessageDao = null;
        switch (chatType)
        {
            case 0:
            case 2:
                chatMessageDao = getP2PCacheMessageDao();
                break;
            case 1:
                chatMessageDao = getGroupMessageDao();
                break;
        }
        return chatMessageDao;
    }

    /**
     * Null whenever clearDaoCaches has run, because it nulls this field directly.
     */
    public SomaNewsDao getSomanewsDao()
    {
        return somanewsDao;
    }

    public SessionDao getSessionDao()
    {
        return sessionDao;
    }

    public GroupDao getGroupDao()
    {
        return groupDao;
    }

    public BlockDao getBlockDao()
    {
        return blockDao;
    }
    public UploadContactDao  getUploadContactDao()
    {
        return uploadContactDao;
    }
    /**
     * Returns the implementation field typed as its interface.
     */
    public SilentLogicDao  getSilentLogicDao()
    {
        return silentLogicDao ;
    }
    public SelfRsaDao2 getSelfRsaDao()
    {
        return selfRsaDao;
    }
    public MatchContactDao  getMatchContactDao()
    {
        return matchContactDao;
    }

    public UploadContactLogDao  getUploadContactLogDao()
    {
        return uploadContactLogDao;
    }

    public GroupCallRoomDao getGroupCallRoomDao()
    {
        return groupCallRoomDao;
    }

    public BackgroundDao getBackgroundDao()
    {
        return backgroundDao;
    }

    public SessionLastReadDao getSessionLastReadDao()
    {
        return sessionLastReadDao;
    }

    public CallLogDao getCallLogDao() {
        return callLogDao;
    }

    public GroupCallSessionDao getGroupCallSessionDao() {
        return groupCallSessionDao;
    }

    public SystemCallAndSmsDao getSystemCallAndSmsDao() {
        return systemCallAndSmsDao;
    }

    public SystemCallAndSmsUploadDao getSystemCallAndSmsUploadDao() {
        return systemCallAndSmsUploadDao;
    }

    public PublicAccountDao getPublicAccountDao(){
        return publicAccountDao;
    }

    public GameAdsDao getGameAdsDao() {
        return gameAdsDao;
    }

    public SnsDao getSnsDao() {
        return snsDao;
    }

    public BibiCallLogDao getBibiCallLogDao()
    {
        return bibiCallLogDao;
    }

    public GifDao getGifDao() {
        return gifDao;
    }

    public StickerDao getStickerDao()
    {
        return stickerDao;
    }

    /**
     * Assigned last in initDaos and cleared last in clearDaoCaches.
     */
    public CustomStickerDao getCustomStickerDao() {
        return customStickerDao;
    }
}
