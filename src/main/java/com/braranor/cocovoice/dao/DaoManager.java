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
 * Process-wide holder for the one open per-user database and the DAO stores built on it. Every
 * store field is null until initDatabase has run, and again after closeDatabase.
 */
public class DaoManager {
	private static final String TAG = "h";
	private UserDao chatCache = null;

	private static DaoManager instance = null;

	private DatabaseManager databaseManager = null;

	private ChatMessageDao2 friendCache = null;
	private ChatMessageDao2 friendShipCache = null;
	private ChatMessageDao sessionCache = null;
	private SessionDao groupCache = null;
	
	private GroupDao contactCache = null;
	private GroupCallRoomDao matchContactCache = null;
	private FriendDao customStickerCache = null;
	private FriendShipNotifyDao blockCache = null;
	private BlockDao callLogCache = null;
	private UploadContactDao snsCache = null;
	private MatchContactDao publicAccountCache = null;
	private UploadContactLogDao userCache = null;
	private com.braranor.cocovoice.dao.store.CachedSilentDao accountDraftCache = null;
	private ContactsDao groupCallCache = null;

	private LastSeenDao sessionLastReadCache = null;
	private SelfRsaDao2 silentCache = null;
	private SelfEccDao uploadContactCache = null;
	private UserEccDao playerIdCache = null;
	private BackgroundImageDao backgroundCache = null;
	private KeyValueDao lastSeenCache = null;
	private CallLogDao chatMessageCache = null;
	private GroupCallSessionDao selfRsaCache = null;
	private SystemCallAndSmsDao snsDraftCache = null;
	private SystemCallAndSmsUploadDao snsTopicCache = null;
	private PublicAccountDao systemCallCache = null;
	private GameAdsDao snsMsgCache = null;
	private SnsDao gameAdsCache = null;
	private SomaNewsDao gifCache = null;
	private BibiCallFullLogDao stickerCache = null;
	private GifDao snsCommentCache = null;
	private StickerDao friendApplyCache = null;
	private CustomStickerDao stickerSetCache = null;
	private SnsSyncStore groupDraftCache = null;
	private SocialGroupActionDao somaNewsCache = null;
	private UnreadCountDao snsSrvNtfCache = null;
	
	// database user
	private long userId = 0L;

	/**
	 * Lazily creates the single instance. The method is synchronized, so concurrent first calls
	 * still get the same object.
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
	 * Opens the database that belongs to userId and builds every store on it. This always returns
	 * true. Opening is skipped when the same user's database is already open.
	 */
	public boolean initDatabase(long userId) {
		synchronized (this) {
			// An already-open database for a different user is closed first, which releases all
			// its stores, before the new one is opened.
			if (databaseManager != null && databaseManager.isInited()) {
				if (userId == this.userId) {
					return true;
				}
				closeDatabase();
				AZusLog.e("AZusLog", "BUG,initDB userId is not same,newUserId="
						+ userId + ",oldUserId=" + this.userId);
			}
			// Set before opening, so a repeat call with the same id takes the early return above.
			this.userId = userId;
			databaseManager = DatabaseManager.newInstance();

			// One file per user. For example, userId 12345 gives "12345_coco.db".
			String databaseName = Long.toString(userId) + "_coco.db";
			Context context = ApplicationHelper.getContext();

			// The app's versionCode is passed as the schema version. It stays 0 if the package
			// lookup fails.
			int version = 0;
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
						.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Every model class listed here is registered with the database manager. A model left
			// out of this list is not registered for this database.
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

			// The database must be initialised before initManagers. The stores are built, and some
			// are cleared, straight after.
			databaseManager.initDataBase(context, databaseName, version, classList);
			this.initManagers();
			return true;
		}
	}

	/**
	 * Does nothing when no database is open. The stores are released before the database is
	 * recycled, so none is left pointing at a recycled manager.
	 */
	public void closeDatabase() {
		if (databaseManager == null)
			return;
		releaseManagers();
		databaseManager.setInited(false);
		databaseManager.recycle();

		databaseManager = null;
		// Reset so that the next initDatabase call for any user, including the same one, opens the
		// database again.
		userId = 0L;
	}

	/**
	 * Builds every store for the current database. A store left out here is still null when read
	 * through its getter.
	 */
	void initManagers() {
		chatCache = new CachedUserDao();
		friendCache = new com.braranor.cocovoice.dao.store.ChatMessageDaoImpl();
		friendShipCache = new com.braranor.cocovoice.dao.store.ChatMessageCache();
		sessionCache = new com.braranor.cocovoice.dao.store.GroupMessageDao();
		groupCache = new com.braranor.cocovoice.dao.store.SessionCache();
		contactCache = new com.braranor.cocovoice.dao.store.GroupCache();
		matchContactCache = new com.braranor.cocovoice.dao.store.GroupCallRoomCache();
		customStickerCache = new com.braranor.cocovoice.dao.store.FriendCache();
		blockCache = new com.braranor.cocovoice.dao.store.FriendShipNotifyCache();
		callLogCache = new com.braranor.cocovoice.dao.store.CachedBlockDao();
		snsCache = new UploadContactCacheDao();
		publicAccountCache = new com.braranor.cocovoice.dao.store.MatchContactDaoImpl();
		userCache = new UploadContactLogDaoImpl();
		accountDraftCache = new com.braranor.cocovoice.dao.store.CachedSilentDao();
		groupCallCache = new com.braranor.cocovoice.dao.store.ContactsCache();
		sessionLastReadCache = new com.braranor.cocovoice.dao.store.CachedLastSeenDao();
		silentCache = new CachedSelfRsaDao();
		uploadContactCache = new com.braranor.cocovoice.dao.store.SelfEccCache();
		playerIdCache = new UserEccCacheDao();
		backgroundCache = new com.braranor.cocovoice.dao.store.BackgroundImageDaoImpl();
		lastSeenCache = new com.braranor.cocovoice.dao.store.SessionLastReadDao();
		chatMessageCache = new com.braranor.cocovoice.dao.store.CallLogCache();
		selfRsaCache = new com.braranor.cocovoice.dao.store.GroupCallSessionCache();
		snsMsgCache = new com.braranor.cocovoice.dao.store.GameAdsCache();
		gifCache = new SomaNewsDaoImpl();

		// These three stores are cleared synchronously. That happens before the remaining stores
		// are created and before the background preload starts.
		callLogCache.deleteAll();
		customStickerCache.clearFriends();
		groupCache.clearSessions();

		snsDraftCache = new com.braranor.cocovoice.dao.store.SystemCallAndSmsCacheDao();
		snsTopicCache = new SystemCallAndSmsUploadCacheDao();
		systemCallCache = new com.braranor.cocovoice.dao.store.CachedPublicAccountDao();


		gameAdsCache = new com.braranor.cocovoice.dao.store.CachedSnsDraftDao();
		stickerCache = new com.braranor.cocovoice.dao.store.CallLogDaoImpl();
		snsCommentCache = new com.braranor.cocovoice.dao.store.GifDaoImpl();
		friendApplyCache = new com.braranor.cocovoice.dao.store.StickerCache();
		stickerSetCache = new com.braranor.cocovoice.dao.store.StickerDaoImpl();
		groupDraftCache = new com.braranor.cocovoice.dao.store.FriendApplyRecordDaoImpl();
		somaNewsCache = new com.braranor.cocovoice.dao.store.SocialGroupActionDaoImpl();
		snsSrvNtfCache = new com.braranor.cocovoice.dao.store.PlayerIdDaoImpl();
		
		// preload cached data off the calling thread
		com.braranor.cocovoice.utils.ThreadUtils.execute( new Runnable() {
			@Override
			public void run() {
				// The fields are read when the task runs, not when it is queued. If
				// releaseManagers has nulled them in the meantime, the NullPointerException is
				// caught below, and every step after the failing one is skipped.
				try {
					silentCache.getSelfRsaList();
					chatCache.getUsers(false);
					groupCallCache.getContacts(true);
					chatMessageCache.deleteAll();
					selfRsaCache.clearGroupCallSessions();
					snsDraftCache.loadAll(true);
					accountDraftCache.load();
					systemCallCache.getPublicAccounts();
					snsMsgCache.getGameAds();
					snsCommentCache.clearRecentGifs();
				}catch (NullPointerException e) {
					AZusLog.e(TAG, e);
				}
					
			}
		}, "loadDBCacheData");
		
		
		AZusLog.e("db","dbinit");
	}

	/**
	 * Each store is cleared before its reference is dropped. The null checks let this run when
	 * initManagers never ran or a store is already gone. Afterwards every getter returns null
	 * until the next initManagers.
	 */
	void releaseManagers() {
		if (chatCache != null)
		{
			chatCache.clearAll();
			chatCache = null;
		}
		if (friendCache != null)
		{
			friendCache.clearAll();
			friendCache = null;
		}
		if (friendShipCache != null)
		{
			friendShipCache.clearAll();
			friendShipCache = null;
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
		if (contactCache != null)
		{
			contactCache.clearAll();
			contactCache = null;
		}
		if (matchContactCache != null)
		{
			matchContactCache.clearAll();
			matchContactCache = null;
		}
		if(callLogCache != null){
			callLogCache.clearAll();
			callLogCache = null;			
		}
		if(customStickerCache != null){
			customStickerCache.clearAll();
			customStickerCache = null;			
		}
		if(blockCache != null){
			blockCache.clearAll();
			blockCache = null;			
		}
		if(snsCache != null){
			snsCache.clearAll();
			snsCache = null;
		}
		if(publicAccountCache != null){
			publicAccountCache.clearAll();
			publicAccountCache = null;
		}
		if(userCache != null){
			userCache.clearAll();
			userCache = null;
		}
		if (accountDraftCache != null)
		{
			accountDraftCache.clearAll();
			accountDraftCache = null;
		}
		if (friendCache != null)
		{
			friendCache.clearAll();
			friendCache = null;
		}

		if (groupCallCache != null) {
			groupCallCache.clearAll();
			groupCallCache = null;
		}
		if (sessionLastReadCache != null) {
			sessionLastReadCache.clearAll();
			sessionLastReadCache = null;
		}
		
		if (silentCache != null) {
			silentCache.clearAll();
			silentCache = null;
		}
		
		if (uploadContactCache != null) {
			uploadContactCache.clearAll();
			uploadContactCache = null;
		}

		if (playerIdCache != null) {
			playerIdCache.clearAll();
			playerIdCache = null;
		}

		if (backgroundCache != null) {
			backgroundCache.clearAll();
			backgroundCache = null;
		}
		
		if (lastSeenCache != null) {
			lastSeenCache.clearAll();
			lastSeenCache = null;
		}
		
		if (chatMessageCache != null) {
			chatMessageCache.clearAll();
			chatMessageCache = null;
		}
		
		if (selfRsaCache != null) {
			selfRsaCache.clearAll();
			selfRsaCache = null;
		}
		
		if (snsDraftCache != null) {
			snsDraftCache.clearAll();
			snsDraftCache = null;
		}
		
		if (snsTopicCache != null) {
			snsTopicCache.clearAll();
			snsTopicCache = null;
		}
		
		if (systemCallCache != null) {
			systemCallCache.clearAll();
			systemCallCache = null;
		}
		
		if (snsMsgCache != null) {
			// This store is emptied through clearGameAds rather than clearAll.
			snsMsgCache.clearGameAds();
			snsMsgCache = null;
		}

		if (gameAdsCache != null) {
			gameAdsCache.clearAll();
			gameAdsCache = null;
		}
		
		if (stickerCache != null) {
			stickerCache.clearAll();
			stickerCache = null;
		}
		
		if (snsCommentCache != null) {
			snsCommentCache.clearAll();
			snsCommentCache = null;
		}
		
		if (friendApplyCache != null) {
			friendApplyCache.clearAll();
			friendApplyCache = null;
		}

		if (stickerSetCache != null) {
			stickerSetCache.clearAll();
			stickerSetCache = null;
		}

		if (groupDraftCache != null) {
			groupDraftCache.clearAll();
			groupDraftCache = null;
		}
		
		if (somaNewsCache != null) {
			somaNewsCache.clearAll();
			somaNewsCache = null;
		}
		
		if (snsSrvNtfCache != null) {
			snsSrvNtfCache.clearAll();
			snsSrvNtfCache = null;
		}
	}
	
	/**
	 * The getters below return the current store, or null when no database is open. Callers must
	 * not keep a store across closeDatabase or a switch to another user.
	 */
	public LastSeenDao getSessionLastReadCache(){
		return sessionLastReadCache;
	}

	/**
	 * Null when no database is open.
	 */
	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	public UserDao getChatCache() {
		return chatCache;
	}
	
	public ContactsDao getGroupCallCache() {
		return groupCallCache;
	}

	public ChatMessageDao2 getFriendCache() {
		return friendCache;
	}
	
	public ChatMessageDao2 getFriendShipCache() {
		return friendShipCache;
	}
	
	public ChatMessageDao getSessionCache() {
		return sessionCache;
	}
	
	/**
	 * Chat types 0 and 2 share one store, and type 1 uses another. Any other value gives null, so
	 * callers must check the result.
	 */
	public ChatMessageDao getManagerByType(int chatType){
		switch (chatType) {
		case 0:
		case 2:
			return getFriendCache();
		case 1:
			return getSessionCache();
		}
		return null;
	}
	
	public SelfEccDao getUploadContactCache() {
		return uploadContactCache;
	}

	public UserEccDao getPlayerIdCache() {
		return playerIdCache;
	}
	
	/**
	 * Same type mapping as getManagerByType, but types 0 and 2 go to the other store. Unknown
	 * types give null.
	 */
	public ChatMessageDao getOtherManagerByType(int chatType){
		switch (chatType) {
		case 0:
		case 2:
			return getFriendShipCache();
		case 1:
			return getSessionCache();
		}
		return null;
	}

	public SomaNewsDao getGifCache() {
		return gifCache;
	}
	
	public SessionDao getGroupCache() {
		return groupCache;
	}
	
	public GroupDao getContactCache() {
		return contactCache;
	}

	public BlockDao getCallLogCache() {
		return callLogCache;
	}

	public FriendDao getCustomStickerCache() {
		return customStickerCache;
	}
	public UploadContactDao getSnsCache() {
		return snsCache;
	}
	public SilentDao getAccountDraftCache() {
		return accountDraftCache;
	}
	public SelfRsaDao2 getSilentCache() {
		return silentCache;
	}

	public MatchContactDao getPublicAccountCache() {
		return publicAccountCache;
	}

	public UploadContactLogDao getUserCache() {
		return userCache;
	}

	public GroupCallRoomDao getMatchContactCache() {
		return matchContactCache;
	}
	
	public BackgroundImageDao getBackgroundCache() {
		return backgroundCache;
	}
	
	public KeyValueDao getLastSeenCache() {
		return lastSeenCache;
	}
	
	public CallLogDao getChatMessageCache() {
		return chatMessageCache;
	}
	
	public GroupCallSessionDao getSelfRsaCache() {
		return selfRsaCache;
	}
	
	public SystemCallAndSmsDao getSnsDraftCache() {
		return snsDraftCache;
	}
	
	public SystemCallAndSmsUploadDao getSnsTopicCache() {
		return snsTopicCache;
	}
	
	public PublicAccountDao getSystemCallCache() {
		return systemCallCache;
	}
	
	public GameAdsDao getSnsMsgCache() {
		return snsMsgCache;
	}

	public SnsDao getGameAdsCache() {
		return gameAdsCache;
	}
	
	public BibiCallFullLogDao getSnsCommentCache() {
		return stickerCache;
	}

	public GifDao getFriendApplyCache() {
		return snsCommentCache;
	}

	public StickerDao getStickerSetCache() {
		return friendApplyCache;
	}
	public CustomStickerDao getGroupDraftCache() {
		return stickerSetCache;
	}
	
	public FriendShipNotifyDao getBlockCache() {
		return blockCache;
	}

	public SnsSyncStore getSelfEccCache() {
		return groupDraftCache;
	}

	public SocialGroupActionDao getSomaNewsCache() {
		return somaNewsCache;
	}

	public UnreadCountDao getSnsSrvNtfCache() {
		return snsSrvNtfCache;
	}
}
