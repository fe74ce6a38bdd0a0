/*
 * Keeps an in-memory map of users keyed by id on top of the database-backed user DAO. Reads check
 * the map first; before the first full load a miss falls through to the database row, and
 * afterwards a miss becomes an uncached placeholder. Writes update the map under the instance lock
 * and then forward to the parent's replace methods, which write the database and broadcast change
 * intents. loadAll fills the map and sets the loaded flag, and clearCache empties the map and
 * resets that flag along with the match-end flag.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.LastSeenHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UserDao;
import com.braranor.cocovoice.dao.UserLogicDao;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserLogicCachedDaoImpl extends UserLogicDaoImpl {

    private static final String TAG = UserLogicCachedDaoImpl.class.getSimpleName();
    /**
     * Set once loadAll has copied every stored row into the cache; from then on a cache miss is
     * taken to mean no stored row exists.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Guarded by this instance's lock; every cacheUser call in the class is made while holding it.
     */
    private HashMap<Long, UserModel> cache = new HashMap<Long, UserModel>();
    /**
     * Plain field read and written outside the lock, flipped by setIsMatchEnd and reset by
     * clearCache.
     */
    private boolean matchEnd = false;
    @Override
    public void clearCache(){
    	matchEnd = false;
        synchronized (this) {
        if(cache!=null){
            cache.clear();
        }
        loaded.set(false);
        }
    }

    /**
     * A cached hit gets its contact and last-seen data re-read on every call, so those two parts
     * stay current while the rest of the profile comes from the map.
     */
    @Override
    public UserModel getUser(long userId) {
        UserModel cachedUser = null;
        synchronized (this) {
            cachedUser = cache.get(userId);
        }

        if (cachedUser != null) {
        	// The two system ids have no address-book contact or last-seen data, so those lookups
        	// are skipped for them.
        	if(!isSystemUser(userId)){
	            cachedUser.setContact(ContactsHelper.getContact(userId));
	            cachedUser.setLastSeenModel(LastSeenHelper.getLastSeenModel(userId));
        	}
            return cachedUser;

        } else {
            UserModel user = null;
            // After the full load the database is not read, because the cache is taken to hold
            // every stored row.
            if (!isLoaded()) {
                user = super.getUser(userId);
            }
            // An address-book contact that matching found to use the app is in the DaoManager user
            // store, which matching fills: a copy of him is taken. The placeholder below, stamped
            // fresh, would never have his profile fetched and would keep him off the contacts tab.
            if (user == null && !isSystemUser(userId) && ContactsHelper.getContact(userId) != null) {
                UserDao store = DaoManager.getInstance().getUserCache();
                UserModel matched = store == null ? null : store.getUser(userId);
                if (matched != null && matched.isBaba()) {
                    user = matched.clone();
                }
            }

            // Neither placeholder built here is cached, so a later save for the same id can still
            // take its place in the map.
            if (user == null) {

            	ContactsModel contactModel = ContactsHelper.getContact(userId);
            	if (contactModel != null) {
            		user = new UserModel();
                	user.setUserId(userId);
                	user.setContact(contactModel);
                	user.setBaba(false);
                	// Stamping the time marks the placeholder as fresh; a system id with no
                	// contact instead gets baba set to true.
                	user.setUpdateTime(System.currentTimeMillis());
            	} else {
            		user = new UserModel();
            		user.setUserId(userId);
            		if(!isSystemUser(userId)){
	            		user.setBaba(false);
            		}else{
            			user.setBaba(true);
            		}
            	}

            } else {
            	// Only models that came from the database or the matching store reach this branch
            	// and are cached, after their contact and last-seen data are attached.
            	if(!isSystemUser(userId)){
            		user.setContact(ContactsHelper.getContact(userId));
            		user.setLastSeenModel(LastSeenHelper.getLastSeenModel(userId));
            	}
                synchronized (this) {
                    cacheUser(user);
                }
            }

            return user;

        }
    }
    
	// the two reserved system account ids
	private boolean isSystemUser(long userId) {
		return userId == 10000L || userId == 10001L;
	}

    /**
     * Replaces any earlier entry for the same id. The caller must already hold this instance's
     * lock.
     */
    private void cacheUser(UserModel user) {
    	user.setBaba(true); //这里有一个假设假设放入缓存中的用户都是baba!
        cache.put(user.getUserId(), user);
    }

    /**
     * Once loaded, the result is a new list built from the cache values, and friendsonly has no
     * effect. The first call reads every row through the parent and caches each of them.
     */
    @Override
    public List<UserModel> loadAll(boolean friendsonly) {
        synchronized (this) {
            List<UserModel> result = null;
            if (loaded.get()) {

                result = new ArrayList<UserModel>();
                for (UserModel u : cache.values()) {
                        result.add(u);
                }
            } else {
                result = super.loadAll(friendsonly);
                if (result != null) {
                    for (UserModel user : result) {
                        cacheUser(user);
                    }
                }
                // The flag is set even when the parent returned null because there was no main
                // database, so later calls return an empty list until clearCache.
                loaded.set(true);
            }
            return result;
        }
    }

    /**
     * The update time is stamped before the comparison. The background always comes from the
     * cached copy, and an unchanged profile is written without a change broadcast.
     */
    @Override
    public void saveUser(UserModel user) {
        synchronized (this) {
            user.setUpdateTime(System.currentTimeMillis());
            if (cache.containsKey(user.getUserId())) {
                UserModel old = cache.get(user.getUserId());
                // When the compared fields differ, control falls through to the broadcasting
                // replaceUser.
                if (isUserChanged(user, old)){
                    //室聊背景图另存
                    user.setBackground(old.getBackground());
                    cacheUser(user);         
                }else{
                	user.setBackground(old.getBackground());
                	cacheUser(user);
                    super.replaceUser(user, false);
                    return;
                }
            } else {
                cacheUser(user);
            }
            super.replaceUser(user);
        }
    }
    
    /**
     * Compares only the avatar preview URL, nickname, note, contact id, status type, country,
     * phone and VIP flag. A difference in background, name or full avatar URL counts as unchanged.
     */
    private boolean isUserChanged(UserModel user, UserModel old){
        return (!HelperFunc.stringIsEqual(user.getAvatarPrevUrl(), old.getAvatarPrevUrl()) ||
                !HelperFunc.stringIsEqual(user.getNickName(), old.getNickName()) ||
                !HelperFunc.stringIsEqual(user.getNote(), old.getNote()) ||
                user.getContactId() != old.getContactId() ||
                user.getStatus_type() != old.getStatus_type() ||
                !HelperFunc.stringIsEqual(user.getCountry(), old.getCountry()) ||
                !HelperFunc.stringIsEqual(user.getCountryPhone(), old.getCountryPhone()) ||
                user.isVip() != old.isVip());
    }
    
    @Override
    public void saveUsers(List<UserModel> userList) {
        // The lock is taken once per user, so other threads can run between items. The batch write
        // and broadcast happen afterwards in the parent.
        for (UserModel user : userList) {
            synchronized (this) {
                user.setUpdateTime(System.currentTimeMillis());
                cacheUser(user);
            }
        }
        super.saveUsers(userList);
    }

    /**
     * Mutates the caller's list: each cached id's slot is replaced by the cached model merged
     * through updateFromSimple, so the batch write stores the merged data. The list goes to the
     * parent's saveUsers, so rows are not re-read from the database.
     */
    @Override
    public void saveSimpleUsers(List<UserModel> userList) {
        for (int i=0; i<userList.size(); i++) {
            synchronized (this) {
                UserModel user = userList.get(i);
                user.setUpdateTime(System.currentTimeMillis());
                if (cache.containsKey(user.getUserId())) {
                    UserModel u = cache.get(user.getUserId()).updateFromSimple(user);
                    userList.set(i, u);
                    cacheUser(u);
                } else {
                    cacheUser(user);
                }
            }
        }
        super.saveUsers(userList);
    }

    @Override
    public void saveSimpleUser(UserModel user) {
        synchronized (this) {
            // The cached instance is updated in place and written directly. cacheUser is not
            // called here, so its baba flag is left as it was.
            if (cache.containsKey(user.getUserId())) {
                UserModel u = cache.get(user.getUserId());
                u.updateFromSimple(user);
                u.setUpdateTime(System.currentTimeMillis());
                
                super.replaceUser(u);
            } else {
                user.setUpdateTime(System.currentTimeMillis());
                cacheUser(user);
                super.replaceUser(user);    
            }
        }
    }

    /**
     * A null or empty list does nothing. Entries that are null, or that UserHelper converts to
     * null, are skipped. Unlike saveUsers, no update time is stamped.
     */
    @Override
    public void saveGroupUser(List<GroupUserPB> groupUserPB) {
        if (groupUserPB == null || groupUserPB.size() == 0) {
            return;
        }

        List<UserModel> userList = new ArrayList<UserModel>();
        for (GroupUserPB gp : groupUserPB) {
            if(gp != null){
                UserModel uw = UserHelper.getUserModel(gp);
                if (uw != null) {
                    synchronized (this) {
                        cacheUser(uw);
                    }
                    userList.add(uw);
                }
            }
        }

        super.replaceUsers(userList);
    }

    /**
     * Returns null, without calling callBack, when there is no main database or the list is null
     * or empty. Otherwise it returns one model per account, using the cached instance for known
     * ids.
     */
    @Override
    public List<UserModel> saveUserFromSimpleCocoAccountPBs(List<BabaAccountPB> simpleCocoAccountPBList, DBOperationCallback callBack) {
        List<UserModel> list = null;

        if (CocoDBFactory.getInstance().getMainDB() != null && simpleCocoAccountPBList != null && simpleCocoAccountPBList.size() != 0) {
            list = new ArrayList<UserModel>();
            
            boolean needUpdateDb = false;
            for (BabaAccountPB simpleCoCoAccountPB : simpleCocoAccountPBList) {
                synchronized (this) {
                    if (cache.containsKey(simpleCoCoAccountPB.uid)) {
                    	
                    	// This model is built only so hasProfileChanged can compare it with the
                    	// cache. The fields are then copied onto the cached instance itself.
                    	UserModel fromDataServer = UserHelper.getUserModel(simpleCoCoAccountPB);
                    	UserModel u = cache.get(simpleCoCoAccountPB.uid);
                    	if(hasProfileChanged(fromDataServer,u)){
                    		needUpdateDb = true;
                    	}
                    	u.setUpdateTime(System.currentTimeMillis());

                    	u.setName(simpleCoCoAccountPB.name);
                    	u.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(simpleCoCoAccountPB.avatar));
                    	u.setAvatarUrl(simpleCoCoAccountPB.avatar);

                    	if(simpleCoCoAccountPB.whatsUpType != null){
                    		u.setStatus_type(simpleCoCoAccountPB.whatsUpType);
                    	}

                    	// Status type 1 takes the custom text as the note, and 0 takes the system
                    	// status number as a string. Any other type, or null, keeps the previous
                    	// note.
                    	if (simpleCoCoAccountPB.whatsUpType != null && simpleCoCoAccountPB.whatsUpType == 1) {
                            u.setNote(simpleCoCoAccountPB.customWhatsUpContent);
                        } else if (simpleCoCoAccountPB.whatsUpType != null && simpleCoCoAccountPB.whatsUpType == 0) {
                            u.setNote(simpleCoCoAccountPB.sysWhatsUpNum + "");
                        }

                    	u.setCountry(simpleCoCoAccountPB.countryCode + "");
                    	u.setCountryPhone(simpleCoCoAccountPB.mobile + "");
                        cacheUser(u);
                        list.add(u);

                    } else {
                        UserModel u = createUserModel(simpleCoCoAccountPB);
                        u.setUpdateTime(System.currentTimeMillis());
                        cacheUser(u);
                        list.add(u);
                        // A new id always forces the database write.
                        needUpdateDb = true;
                    }
                }
            }
            
            // When no user changed and none are new, nothing is written and callBack is invoked
            // at once.
            if(needUpdateDb){
            	super.replaceUsers(list, callBack);
            }else if(callBack != null){
            	callBack.onFinished();
            }
            
        }
        return list;
    }
    
    /**
     * Compares name, note, avatar preview and full URL, country, phone and status type.
     */
    private boolean hasProfileChanged(UserModel fromDataServer, UserModel fromCache){
    	return (!HelperFunc.stringIsEqual(fromDataServer.getName(), fromCache.getName()) ||
    			!HelperFunc.stringIsEqual(fromDataServer.getNote(), fromCache.getNote()) ||
    			!HelperFunc.stringIsEqual(fromDataServer.getAvatarPrevUrl(), fromCache.getAvatarPrevUrl()) ||
    			!HelperFunc.stringIsEqual(fromDataServer.getAvatarUrl(), fromCache.getAvatarUrl()) ||
    			!HelperFunc.stringIsEqual(fromDataServer.getCountry(), fromCache.getCountry()) ||
    			!HelperFunc.stringIsEqual(fromDataServer.getCountryPhone(), fromCache.getCountryPhone()) ||
    			fromDataServer.getStatus_type() != fromCache.getStatus_type()
    			);
    }

    /**
     * Uses the same field mapping as the cached-update branch above but leaves baba unset, which
     * cacheUser then forces. A null account yields an empty model.
     */
    private UserModel createUserModel(BabaAccountPB account) {
        UserModel user = new UserModel();
        if (account != null) {
            user.setUserId(account.uid);

            user.setName(account.name);
            user.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(account.avatar));
            user.setAvatarUrl(account.avatar);

            if(account.whatsUpType != null){
                user.setStatus_type(account.whatsUpType);
            }
            
            if (account.whatsUpType != null && account.whatsUpType == 1) {
                user.setNote(account.customWhatsUpContent);
            } else if (account.whatsUpType != null && account.whatsUpType == 0) {
                user.setNote(account.sysWhatsUpNum + "");
            }

            user.setCountry(account.countryCode + "");
            user.setCountryPhone(account.mobile + "");

        }

        return user;
    }

    /**
     * Returns null before the full load, unlike the parent, which always returns a map. After the
     * load it hands out the cache map itself rather than a copy.
     */
    @Override
    public Map<Long, UserModel> loadAllUserModel() {
        Map<Long, UserModel> userList = null;
        if (loaded.get()) {
            synchronized (this) {
                userList = cache;
            }
        }

        return userList;
    }
    
    /**
     * Unlike saveUser, no update time is stamped and there is no changed-field check: the row is
     * always written with a broadcast.
     */
    @Override
    public void saveUserLocal(UserModel user) {
        if (CocoDBFactory.getInstance().getMainDB() != null && user != null) {
            synchronized(this){
                cacheUser(user);
                super.replaceUser(user);    
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded.get();
    }
    
    /**
     * System ids and the current user's own id are always baba. Otherwise any cached entry counts,
     * and a stored row counts only before the full load; after the load a cache miss returns
     * false.
     */
    @Override
    public boolean isBaba(long uid) {
    	if(isSystemUser(uid) || uid == HelperFunc.getUserId()){
    		return true;
    	}
    	
    	UserModel user = null;
    	synchronized (this) {
			user = cache.get(uid);
			if(user!=null){
				return true;
			}
		}
    	
        if (!isLoaded()) {
            user = super.getUser(uid);
        }
    	return user!=null;
    }
    
    /**
     * Each listed id that is cached is swapped for a bare model carrying only its id and contact,
     * and those models are saved. Ids that are not cached are ignored. The bare models do not go
     * through cacheUser, so their baba flag is not forced to true.
     */
    public void modifyBaba(List<Long> removeBaba) {
		synchronized (this) {
			if(removeBaba !=null ){
				List<UserModel> usersToAdd = new ArrayList<UserModel>();
				for(long uid : removeBaba){
					if(cache.containsKey(uid)){
						UserModel u = cache.get(uid);
						UserModel user = new UserModel();
						user.setUserId(u.getUserId());
						user.setContact(u.getContact());
						cache.put(uid, user);
						usersToAdd.add(user);
					}
				}
				if(!usersToAdd.isEmpty()){
					super.saveUsers(usersToAdd);
				}
			}
		}
	}
    
	@Override
    public void deleteBaba(List<Long> removeBabaList) {
		synchronized (this) {
			if (removeBabaList != null) {
				for (long uid : removeBabaList) {
					if (cache.containsKey(uid)) {
						cache.remove(uid);
					}
				}
				super.deleteBaba(removeBabaList);
			}
		}
	}
	
	@Override
	public void deleteBaba(long uid) {
		synchronized (this) {
			if (cache.containsKey(uid)) {
				cache.remove(uid);
			}
			super.deleteBaba(uid);
		}
	}
	
    @Override
    public void saveFromMessage(UserModel user, boolean isVoip) {
        synchronized (this) {
            user.setUpdateTime(System.currentTimeMillis());
            if (cache.containsKey(user.getUserId())) {
            	UserModel old = cache.get(user.getUserId());
            	if (isUserChanged(user, old)){
            		user.setBackground(old.getBackground());
            		cacheUser(user);     	
            	}else{
            		user.setBackground(old.getBackground());
            		cacheUser(user);
            		super.replaceUser(user, false);
            		return;
            	}
            } else {
                cacheUser(user);
            }
            super.saveFromMessage(user, isVoip);
        }
    }

    @Override
    public boolean isMatchEnd(){
    	return  matchEnd;
    }

    /**
     * Broadcasts only on the false-to-true transition, so repeated calls send one intent until
     * clearCache resets the flag.
     */
    @Override
    public void setIsMatchEnd(){
        if(!matchEnd) {
            matchEnd = true;
            CocoDaoBroadcastUtil.sendUserModelChangeIntent("kDAOCategory_RowReplace", null);
        }
    }
}
