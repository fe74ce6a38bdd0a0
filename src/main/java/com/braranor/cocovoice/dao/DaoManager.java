/*
 * Opens one per-user database and builds the data stores that read and write it, as a single
 * process-wide object. initDatabase names the database file after the user id and hands
 * DatabaseManager the list of model classes. It then calls initManagers, which creates every
 * store, starts three row loads and queues a background preload. Last, it opens the CocoDBFactory
 * database for the same user. closeDatabase undoes this: stores are cleared and dropped,
 * CocoDBFactory is closed and the DatabaseManager is recycled, so before the first open and after
 * a close the getters return null.
 */
package com.braranor.cocovoice.dao;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.store.SystemCallAndSmsUploadCacheDao;
import com.braranor.cocovoice.dao.store.UploadContactCacheDao;
import com.braranor.cocovoice.dao.store.UploadContactLogDaoImpl;
import com.braranor.cocovoice.dao.store.UserEccCacheDao;
import com.braranor.cocovoice.dao.store.CachedUserDao;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.FriendApplyRecordModel;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.dao.model.GameAdsModel;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.dao.model.PlayerIdModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.model.SelfRsaModel;
import com.braranor.cocovoice.dao.model.SessionLastReadModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SilentModel;
import com.braranor.cocovoice.dao.model.SocialGroupActionModel;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The store fields are written only by initManagers and releaseManagers. initDatabase runs both
 * while holding the lock on this instance. closeDatabase takes no lock of its own when called
 * directly, and the getters read the fields without locking.
 */
public class DaoManager {
	/**
	 * TAG is used only for the log entry written when the background preload fails; the other log
	 * calls here pass their own tag strings.
	 */
	private static final String TAG = "h";
	private UserDao userCache = null;

	private static DaoManager instance = null;

	private DatabaseManager databaseManager = null;

	/**
	 * Both fields have the type ChatMessageDao2 but are built from different classes,
	 * store.ChatMessageDao and store.ChatMessageCache. getMessageDaoByType returns the first and
	 * getMessageCacheByType the second for the same chat types.
	 */
	private ChatMessageDao2 p2pMessageDao = null;
	private ChatMessageDao2 p2pMessageCache = null;
	private ChatMessageDao groupMessageCache = null;
	private SessionDao sessionCache = null;
	
	private GroupDao groupCache = null;
	private GroupCallRoomDao groupCallRoomCache = null;
	private FriendDao friendCache = null;
	private FriendShipNotifyDao friendShipNotifyCache = null;
	private BlockDao blockCache = null;
	private UploadContactDao uploadContactCache = null;
	private MatchContactDao matchContactCache = null;
	private UploadContactLogDao uploadContactLogCache = null;
	/**
	 * Declared as the concrete CachedSilentDao, while getSilentCache returns it as a SilentDao.
	 */
	private com.braranor.cocovoice.dao.store.CachedSilentDao silentCache = null;
	private ContactsDao contactsCache = null;

	private LastSeenDao lastSeenCache = null;
	private SelfRsaDao2 selfRsaCache = null;
	private SelfEccDao selfEccCache = null;
	private UserEccDao userEccCache = null;
	private BackgroundImageDao backgroundCache = null;
	private KeyValueDao sessionLastReadCache = null;
	private CallLogDao callLogCache = null;
	private GroupCallSessionDao groupCallSessionCache = null;
	private SystemCallAndSmsDao systemCallCache = null;
	private SystemCallAndSmsUploadDao systemCallUploadCache = null;
	private PublicAccountDao publicAccountCache = null;
	private GameAdsDao gameAdsCache = null;
	private SnsDao snsCache = null;
	private SomaNewsDao somaNewsCache = null;
	private BibiCallFullLogDao bibiCallLogCache = null;
	private GifDao gifCache = null;
	private StickerDao stickerCache = null;
	private CustomStickerDao customStickerCache = null;
	private SnsSyncStore friendApplyCache = null;
	private SocialGroupActionDao socialGroupActionCache = null;
	private UnreadCountDao playerIdCache = null;
	
	// database user
	private long userId = 0L;

	/**
	 * The method is static synchronized, so every caller takes the DaoManager class lock for the
	 * whole check; the inner block locks the same class again, which Java allows. The object is
	 * created lazily, at most once, and creating it opens no database.
	 */
	public synchronized static DaoManager getInstance()
	{
		if (instance == null)
		{
			synchronized (DaoManager.class)
			{
				if (instance == null)
				{
					instance = new DaoManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns at once when a database for the same userId is already open, so repeated calls for
	 * one user are cheap and keep the existing stores and their caches. Holding the lock on this
	 * makes concurrent opens run one after another. Both return paths shown give true; exceptions
	 * from DatabaseManager or the store constructors propagate to the caller.
	 */
	public boolean initDatabase(long userId) {
		synchronized (this) {
			// A manager that exists but reports not inited counts as closed, so the code below
			// replaces it without calling closeDatabase.
			if (databaseManager != null && databaseManager.isInited()) {
				if (userId == this.userId) {
					return true;
				}
				// The database of a different user is closed before the error log, so that user's
				// stores are cleared before any new one is built. For example, with user 100 open,
				// initDatabase(200) releases user 100's stores, logs the mismatch and then opens
				// 200_coco.db.
				closeDatabase();
				AZusLog.e("AZusLog", "BUG,initDB userId is not same,newUserId="
						+ userId + ",oldUserId=" + this.userId);
			}
			this.userId = userId;
			// A fresh DatabaseManager is created on every open; the old one was recycled and
			// dropped by closeDatabase.
			databaseManager = DatabaseManager.newInstance();

			// Each user gets a separate file, for example userId 4711 gives "4711_coco.db".
			String databaseName = Long.toString(userId) + "_coco.db";
			Context context = ApplicationHelper.getContext();

			// The app's versionCode is passed as the database version. If the package lookup
			// fails, the stack trace is printed and the version stays 0.
			int version = 0;
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
						.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// These model classes are passed to DatabaseManager.initDataBase together with the
			// file name and version. A new model type whose store uses this database is added
			// here.
			List classList = new ArrayList();
			classList.add(UserModel.class);
			classList.add(FriendModel.class);
			classList.add(SessionModel.class);
			classList.add(ChatMessageModel.class);
			classList.add(GroupMessageModel.class);
			classList.add(GroupModel.class);
			classList.add(GroupCallRoomModel.class);
			classList.add(GroupDraftModel.class);
			classList.add(SessionLastReadModel.class);
			classList.add(BlockModel.class);
			classList.add(BackgroundImageModel.class);
			classList.add(SilentModel.class);
			classList.add(UploadContactModel.class);
			classList.add(ContactsModel.class);
			classList.add(LastSeenModel.class);
			classList.add(SelfRsaModel.class);
			classList.add(SelfEccModel.class);
			classList.add(UserEccModel.class);
			classList.add(MatchContactModel.class);
			classList.add(UploadContactLogModel.class);
			classList.add(CallLogModel.class);
			classList.add(GroupCallSessionModel.class);
			classList.add(SystemCallAndSmsModel.class);
			classList.add(SystemCallAndSmsUploadModel.class);
			classList.add(PublicAccountModel.class);
			classList.add(GameAdsModel.class);
			classList.add(SnsCommentModel.class);
			classList.add(SnsDraftModel.class);
			classList.add(SnsTopicModel.class);
			classList.add(SnsMsgModel.class);
			classList.add(SnsSrvNtfEvtidModel.class);
			classList.add(SnsDraftMsgModel.class);
			classList.add(SomaNewsItemModel.class);
			classList.add(BibiCallFullLogModel.class);
			classList.add(GifModel.class);
			classList.add(StickerModel.class);
			classList.add(CustomStickerModel.class);
			classList.add(FriendShipNotifyModel.class);
			classList.add(FriendApplyRecordModel.class);
			classList.add(SocialGroupActionModel.class);
			classList.add(PlayerIdModel.class);

			// The database must be set up before initManagers, because the stores built there
			// start reading rows right away.
			databaseManager.initDataBase(context, databaseName, version, classList);
			// Stores are created only after the DatabaseManager has been set up, and before
			// CocoDBFactory opens its copy of the database.
			this.initManagers();
			// The older DAOs (CocoDBFactory) work on the same per-user database and are opened with it.
			CocoDBFactory.getInstance().initDB(userId);
			// this.userId was set before the managers were built, so a later call with the same id
			// takes the early return above.
			return true;
		}
	}

	/**
	 * Does nothing when no database is open. The stores are released first, so none are left
	 * working on a manager that has been recycled.
	 */
	public void closeDatabase() {
		if (databaseManager == null)
			return;
		// releaseManagers clears each store and sets its field to null. From here on the getters
		// return null until the next initDatabase.
		releaseManagers();
		CocoDBFactory.getInstance().unInitDB();
		// The manager is marked not inited before it is recycled, so isInitialized reports false
		// even for a caller still holding the old reference.
		databaseManager.setInited(false);
		databaseManager.recycle();

		databaseManager = null;
		// userId is reset so that only the next initDatabase sets the open user; with
		// databaseManager null, that call skips the early return for any id.
		userId = 0L;
	}

	/**
	 * Builds every store for the user whose database was just opened, and then queues the preload
	 * on a worker thread. Called only from initDatabase, after databaseManager has been set up.
	 */
	void initManagers() {
		userCache = new CachedUserDao();
		p2pMessageDao = new com.braranor.cocovoice.dao.store.ChatMessageDao();
		p2pMessageCache = new com.braranor.cocovoice.dao.store.ChatMessageCache();
		groupMessageCache = new com.braranor.cocovoice.dao.store.GroupMessageDao();
		sessionCache = new com.braranor.cocovoice.dao.store.SessionCache();
		groupCache = new com.braranor.cocovoice.dao.store.GroupCache();
		groupCallRoomCache = new com.braranor.cocovoice.dao.store.GroupCallRoomCache();
		friendCache = new com.braranor.cocovoice.dao.store.FriendCache();
		friendShipNotifyCache = new com.braranor.cocovoice.dao.store.FriendShipNotifyCache();
		blockCache = new com.braranor.cocovoice.dao.store.CachedBlockDao();
		uploadContactCache = new UploadContactCacheDao();
		matchContactCache = new com.braranor.cocovoice.dao.store.MatchContactDaoImpl();
		uploadContactLogCache = new UploadContactLogDaoImpl();
		silentCache = new com.braranor.cocovoice.dao.store.CachedSilentDao();
		contactsCache = new com.braranor.cocovoice.dao.store.ContactsCache();
		lastSeenCache = new com.braranor.cocovoice.dao.store.CachedLastSeenDao();
		selfRsaCache = new CachedSelfRsaDao();
		selfEccCache = new com.braranor.cocovoice.dao.store.SelfEccCache();
		userEccCache = new UserEccCacheDao();
		backgroundCache = new com.braranor.cocovoice.dao.store.BackgroundImageDaoImpl();
		sessionLastReadCache = new com.braranor.cocovoice.dao.store.SessionLastReadDao();
		callLogCache = new com.braranor.cocovoice.dao.store.CallLogCache();
		groupCallSessionCache = new com.braranor.cocovoice.dao.store.GroupCallSessionCache();
		gameAdsCache = new com.braranor.cocovoice.dao.store.GameAdsCache();
		somaNewsCache = new SomaNewsDaoImpl();

		// These three stores start loading their rows on background threads. The loads start before
		// the remaining stores are created and before the background preload is queued.
		blockCache.loadBlocks();
		friendCache.loadFriends();
		sessionCache.loadSessions();

		systemCallCache = new com.braranor.cocovoice.dao.store.SystemCallAndSmsCacheDao();
		systemCallUploadCache = new SystemCallAndSmsUploadCacheDao();
		publicAccountCache = new com.braranor.cocovoice.dao.store.CachedPublicAccountDao();


		snsCache = new com.braranor.cocovoice.dao.store.CachedSnsDraftDao();
		bibiCallLogCache = new com.braranor.cocovoice.dao.store.CallLogDaoImpl();
		gifCache = new com.braranor.cocovoice.dao.store.GifDao();
		stickerCache = new com.braranor.cocovoice.dao.store.StickerDao();
		customStickerCache = new com.braranor.cocovoice.dao.store.CustomStickerDaoImpl();
		friendApplyCache = new com.braranor.cocovoice.dao.store.FriendApplyRecordDaoImpl();
		socialGroupActionCache = new com.braranor.cocovoice.dao.store.SocialGroupActionDao();
		playerIdCache = new com.braranor.cocovoice.dao.store.PlayerIdDaoImpl();
		
		// preload cached data off the calling thread
		com.braranor.cocovoice.utils.ThreadUtils.execute( new Runnable() {
			@Override
			public void run() {
				// The task reads the store fields when it runs, not when it is queued. If
				// releaseManagers has already set them to null, the NullPointerException is caught
				// and logged under TAG, and the preloads after the failing one are skipped.
				try {
					// The calls run one after another on the worker thread in this order. Old call
					// logs and old group call sessions are deleted before the system call, silent,
					// public account, game ad and gif data are loaded.
					selfRsaCache.getSelfRsaList();
					userCache.getUsers(false);
					contactsCache.getContacts(true);
					callLogCache.deleteOldCallLogs();
					groupCallSessionCache.deleteOldGroupCallSessions();
					systemCallCache.loadAll(true);
					silentCache.load();
					publicAccountCache.getPublicAccounts();
					gameAdsCache.getGameAds();
					gifCache.loadRecentGifs();
				}catch (NullPointerException e) {
					AZusLog.e(TAG, e);
				}
					
			}
		}, "loadDBCacheData");
		
		
		AZusLog.e("db","dbinit");
	}

	/**
	 * Each non-null store is cleared and then set to null, so calling this twice, or before any
	 * open, does nothing for stores already released. The order here is the order of the checks,
	 * not the reverse of initManagers.
	 */
	void releaseManagers() {
		if (userCache != null)
		{
			userCache.clearAll();
			userCache = null;
		}
		if (p2pMessageDao != null)
		{
			p2pMessageDao.clearAll();
			p2pMessageDao = null;
		}
		if (p2pMessageCache != null)
		{
			p2pMessageCache.clearAll();
			p2pMessageCache = null;
		}
		if (groupMessageCache != null)
		{
			groupMessageCache.clearAll();
			groupMessageCache = null;
		}
		if (sessionCache != null)
		{
			sessionCache.clearAll();
			sessionCache = null;
		}
		if (groupCache != null)
		{
			groupCache.clearAll();
			groupCache = null;
		}
		if (groupCallRoomCache != null)
		{
			groupCallRoomCache.clearAll();
			groupCallRoomCache = null;
		}
		if(blockCache != null){
			blockCache.clearAll();
			blockCache = null;			
		}
		if(friendCache != null){
			friendCache.clearAll();
			friendCache = null;			
		}
		if(friendShipNotifyCache != null){
			friendShipNotifyCache.clearAll();
			friendShipNotifyCache = null;			
		}
		if(uploadContactCache != null){
			uploadContactCache.clearAll();
			uploadContactCache = null;
		}
		if(matchContactCache != null){
			matchContactCache.clearAll();
			matchContactCache = null;
		}
		if(uploadContactLogCache != null){
			uploadContactLogCache.clearAll();
			uploadContactLogCache = null;
		}
		if (silentCache != null)
		{
			silentCache.clearAll();
			silentCache = null;
		}
		if (p2pMessageDao != null)
		{
			p2pMessageDao.clearAll();
			p2pMessageDao = null;
		}

		if (contactsCache != null) {
			contactsCache.clearAll();
			contactsCache = null;
		}
		if (lastSeenCache != null) {
			lastSeenCache.clearAll();
			lastSeenCache = null;
		}
		
		if (selfRsaCache != null) {
			selfRsaCache.clearAll();
			selfRsaCache = null;
		}
		
		if (selfEccCache != null) {
			selfEccCache.clearAll();
			selfEccCache = null;
		}

		if (userEccCache != null) {
			userEccCache.clearAll();
			userEccCache = null;
		}

		if (backgroundCache != null) {
			backgroundCache.clearAll();
			backgroundCache = null;
		}
		
		if (sessionLastReadCache != null) {
			sessionLastReadCache.clearAll();
			sessionLastReadCache = null;
		}
		
		if (callLogCache != null) {
			callLogCache.clearAll();
			callLogCache = null;
		}
		
		if (groupCallSessionCache != null) {
			groupCallSessionCache.clearAll();
			groupCallSessionCache = null;
		}
		
		if (systemCallCache != null) {
			systemCallCache.clearAll();
			systemCallCache = null;
		}
		
		if (systemCallUploadCache != null) {
			systemCallUploadCache.clearAll();
			systemCallUploadCache = null;
		}
		
		if (publicAccountCache != null) {
			publicAccountCache.clearAll();
			publicAccountCache = null;
		}
		
		if (gameAdsCache != null) {
			// The game ads store is emptied with clearGameAds instead of clearAll.
			gameAdsCache.clearGameAds();
			gameAdsCache = null;
		}

		// The news store is dropped without a clear call; only the reference is released.
		somaNewsCache = null;

		if (snsCache != null) {
			snsCache.clearAll();
			snsCache = null;
		}
		
		if (bibiCallLogCache != null) {
			bibiCallLogCache.clearAll();
			bibiCallLogCache = null;
		}
		
		if (gifCache != null) {
			gifCache.clearAll();
			gifCache = null;
		}
		
		if (stickerCache != null) {
			stickerCache.clearAll();
			stickerCache = null;
		}

		if (customStickerCache != null) {
			customStickerCache.clearAll();
			customStickerCache = null;
		}

		if (friendApplyCache != null) {
			friendApplyCache.clearAll();
			friendApplyCache = null;
		}
		
		if (socialGroupActionCache != null) {
			socialGroupActionCache.clearAll();
			socialGroupActionCache = null;
		}
		
		if (playerIdCache != null) {
			playerIdCache.clearAll();
			playerIdCache = null;
		}
	}
	
	public LastSeenDao getLastSeenCache(){
		return lastSeenCache;
	}

	/**
	 * True while a user's database is open.
	 */
	public boolean isInitialized() {
		// The field is copied into a local once, so the null check and the isInited call use the
		// same object even if closeDatabase sets the field to null in between.
		DatabaseManager manager = databaseManager;
		return manager != null && manager.isInited();
	}

	/**
	 * Returns the same object as getP2pMessageDao, typed as ChatMessageDao; ChatMessageDao2 can
	 * therefore be assigned to ChatMessageDao.
	 */
	public ChatMessageDao getChatMessageDao() {
		return p2pMessageDao;
	}

	/**
	 * Returns the same object as getGroupMessageCache.
	 */
	public ChatMessageDao getGroupMessageDao() {
		return groupMessageCache;
	}

	/**
	 * Returns the same object as getGifCache.
	 */
	public GifDao getGifDao() {
		return gifCache;
	}

	/**
	 * Returns the same object as getSomaNewsCache.
	 */
	public SomaNewsDao getSomaNewsDao() {
		return somaNewsCache;
	}

	/**
	 * Returns the same object as getCallLogCache.
	 */
	public CallLogDao getCallLogDao() {
		return callLogCache;
	}

	/**
	 * Null before the first open and after closeDatabase. The returned manager stops working once
	 * closeDatabase recycles it.
	 */
	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	public UserDao getUserCache() {
		return userCache;
	}
	
	public ContactsDao getContactsCache() {
		return contactsCache;
	}

	public ChatMessageDao2 getP2pMessageDao() {
		return p2pMessageDao;
	}
	
	public ChatMessageDao2 getP2pMessageCache() {
		return p2pMessageCache;
	}
	
	public ChatMessageDao getGroupMessageCache() {
		return groupMessageCache;
	}
	
	/**
	 * Chooses the message store for a chat type. Types 0 and 2 share the person-to-person store,
	 * and type 1 goes to the group message store. For example, getMessageDaoByType(2) returns
	 * p2pMessageDao, and getMessageDaoByType(5) returns null, so callers must check for null with
	 * unknown types.
	 */
	public ChatMessageDao getMessageDaoByType(int chatType){
		switch (chatType) {
		case 0:
		case 2:
			return getP2pMessageDao();
		case 1:
			return getGroupMessageCache();
		}
		// Also reached for known types when no database is open, because the store fields are null
		// then.
		return null;
	}
	
	public SelfEccDao getSelfEccCache() {
		return selfEccCache;
	}

	public UserEccDao getUserEccCache() {
		return userEccCache;
	}
	
	/**
	 * Same type mapping as getMessageDaoByType, but types 0 and 2 go to the other store. Unknown
	 * types give null.
	 */
	public ChatMessageDao getMessageCacheByType(int chatType){
		switch (chatType) {
		case 0:
		case 2:
			return getP2pMessageCache();
		case 1:
			return getGroupMessageCache();
		}
		return null;
	}

	public SomaNewsDao getSomaNewsCache() {
		return somaNewsCache;
	}
	
	public SessionDao getSessionCache() {
		return sessionCache;
	}
	
	public GroupDao getGroupCache() {
		return groupCache;
	}

	public BlockDao getBlockCache() {
		return blockCache;
	}

	public FriendDao getFriendCache() {
		return friendCache;
	}
	public UploadContactDao getUploadContactCache() {
		return uploadContactCache;
	}
	/**
	 * Returns the CachedSilentDao built in initManagers, as a SilentDao.
	 */
	public SilentDao getSilentCache() {
		return silentCache;
	}
	public SelfRsaDao2 getSelfRsaCache() {
		return selfRsaCache;
	}

	public MatchContactDao getMatchContactCache() {
		return matchContactCache;
	}

	public UploadContactLogDao getUploadContactLogCache() {
		return uploadContactLogCache;
	}

	public GroupCallRoomDao getGroupCallRoomCache() {
		return groupCallRoomCache;
	}
	
	public BackgroundImageDao getBackgroundCache() {
		return backgroundCache;
	}
	
	/**
	 * The last-read store is exposed as a KeyValueDao, not under a store type of its own.
	 */
	public KeyValueDao getSessionLastReadCache() {
		return sessionLastReadCache;
	}
	
	public CallLogDao getCallLogCache() {
		return callLogCache;
	}
	
	public GroupCallSessionDao getGroupCallSessionCache() {
		return groupCallSessionCache;
	}
	
	public SystemCallAndSmsDao getSystemCallCache() {
		return systemCallCache;
	}
	
	public SystemCallAndSmsUploadDao getSystemCallUploadCache() {
		return systemCallUploadCache;
	}
	
	public PublicAccountDao getPublicAccountCache() {
		return publicAccountCache;
	}
	
	public GameAdsDao getGameAdsCache() {
		return gameAdsCache;
	}

	public SnsDao getSnsCache() {
		return snsCache;
	}
	
	public BibiCallFullLogDao getBibiCallLogCache() {
		return bibiCallLogCache;
	}

	public GifDao getGifCache() {
		return gifCache;
	}

	public StickerDao getStickerCache() {
		return stickerCache;
	}
	public CustomStickerDao getCustomStickerCache() {
		return customStickerCache;
	}
	
	public FriendShipNotifyDao getFriendShipNotifyCache() {
		return friendShipNotifyCache;
	}

	/**
	 * The friend apply record store is exposed as an SnsSyncStore.
	 */
	public SnsSyncStore getFriendApplyCache() {
		return friendApplyCache;
	}

	public SocialGroupActionDao getSocialGroupActionCache() {
		return socialGroupActionCache;
	}

	/**
	 * The player id store is exposed as an UnreadCountDao.
	 */
	public UnreadCountDao getPlayerIdCache() {
		return playerIdCache;
	}
}
