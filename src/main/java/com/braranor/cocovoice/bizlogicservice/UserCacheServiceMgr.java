/*
 * Keeps locally stored user profiles current. Callers queue user ids: a new message sender without
 * an avatar preview, a record that is missing or older than a day, or an explicit sync list. A
 * Timer started in the constructor flushes the queue every second, sending the ids in batches of
 * up to 50 over socket RPC, and merges each successful response into the stored UserModels. The
 * pending set is guarded by the instance lock, and lastFlushTime limits flushes to one per second.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.UserLogicDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListRequest;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserCacheServiceMgr {

	/**
	 * ////////////////////////////////////////////
	 * singleton
	 * ///////////////////////////////////////////
	 */
	private static volatile UserCacheServiceMgr instance;

	/**
	 * Double-checked locking; the volatile field ensures other threads see a fully built instance.
	 */
	private static UserCacheServiceMgr getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (UserCacheServiceMgr.class) {
			if (instance != null) {
				return instance;
			}
			instance = new UserCacheServiceMgr();
			return instance;
		}
	}

	/**
	 * A set, so an id queued several times before a flush is requested only once.
	 */
	private HashSet<Long> pendingUids = new HashSet<Long>();
	private long lastFlushTime = 0l;
	private Timer flushTimer = new Timer();

	/**
	 * The first run is after 1 s, then every 1 s. Exceptions are caught because an uncaught one
	 * would end the Timer's thread and stop all later flushes.
	 */
	UserCacheServiceMgr() {
		flushTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					flushPendingUids();
				} catch (Exception e) {
					AZusLog.e("AZusNet", e);
				}
			}
		},1000,1000);
	}

	/**
	 * Does nothing for a null or empty list, or when no user is logged in. The response is handled
	 * asynchronously, and only ret == 0 updates the database.
	 */
	void requestProfiles(final List<Long> uids) {
		if(uids == null || uids.size() == 0)
			return;

		GetSimpleBabaAccountListRequest.Builder builder = new GetSimpleBabaAccountListRequest.Builder();
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if(user == null){
            return;
        }
        
		builder.uid(user.getUserId());
        builder.friendUids(uids);
        builder.baseinfo(HelperFunc.getMobRequestBase());

		SocketRpcProxy.asyncSendRequest("accountproxy.getSimpleBabaAccountList", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase(){

            @Override
            public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
            	Wire wire = new Wire();
            	try {
                    GetSimpleBabaAccountListResponse response = wire.parseFrom(rspParam, GetSimpleBabaAccountListResponse.class);
                    if(response.ret == 0){
                        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
                        if (dao == null) {
                            return;
                        }

                        for(int i =0;i<response.profiles.size();i++){
                        	
                            BabaAccountPB info = response.profiles.get(i);
                    		long uid = info.uid;
                    		
                    		UserModel storedUser = dao.getUser(uid);
                    		UserModel newUser;
                    		// An existing record is cloned so fields the response lacks are kept;
                    		// a new record starts with only the uid.
                    		if (storedUser == null) {
                    			newUser = new UserModel();
                    			newUser.setUserId(uid);
                    			
                    		}else{
                    			newUser = storedUser.clone();
                    		}
                    		newUser.setNickName(info.name);
                    		newUser.setAvatarUrl(info.avatar);
                    		// Status and its type are overwritten only when sent, but the name,
                    		// avatar and note are always overwritten, even with null.
                    		if (info.sysWhatsUpNum != null) {
                                newUser.setStatus(info.sysWhatsUpNum);
                            }
        					if (info.whatsUpType != null) {
                                newUser.setStatus_type(info.whatsUpType);
                            }
                            newUser.setNote(info.customWhatsUpContent);
                            newUser.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(info.avatar));
                            
                            // The update time feeds getUser's 24-hour staleness check.
                            newUser.setUpdateTime(System.currentTimeMillis());
                            dao.saveUser(newUser);
                        }
                    }

            	} catch (Exception e) {
            		AZusLog.e("UserCacheServiceMgr", e);
            	}
            }
        }, true, false);
	}

	/**
	 * Sends the queue in batches of 50: for example, 120 ids go as 50, 50 and then 20. With
	 * exactly 50, the last call gets an empty list and returns at once. lastFlushTime is read and
	 * written outside the lock.
	 */
	void flushPendingUids() throws Exception {
		if (System.currentTimeMillis() - this.lastFlushTime < 1000) {
			return;
		}

		this.lastFlushTime = System.currentTimeMillis();

		synchronized (this) {
			if (pendingUids.size() == 0) {
				return;
			}

			Iterator<Long> keys = pendingUids.iterator();
			List<Long> uids = new ArrayList<Long>();
			while (keys.hasNext()) {
				uids.add(keys.next());
				if (uids.size() >= 50) {
					requestProfiles(uids);
					uids.clear();
				}
			}
			requestProfiles(uids);
			// Cleared only after every batch has gone out; ids added meanwhile wait on the lock
			// and join the next flush.
			pendingUids.clear();
		}
	}

	void addPendingUid(long uid) {
		synchronized (this) {
			pendingUids.add(uid);
		}
	}

	void addPendingUids(List<Long> uids) {
		if (uids == null || uids.isEmpty()) {
			return;
		}
		synchronized (this) {
			pendingUids.addAll(uids);
		}
	}

	/**
	 * Two nulls count as equal; a null and a non-null string do not.
	 */
	static boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}

		if (s2 == null) {
			return false;
		}

		return s1.equals(s2);
	}

	/**
	 * Ignores null input and the logged-in user. An unknown user is saved with an avatar URL
	 * derived from the preview URL. A stored user whose name is null or changed, or whose avatar
	 * preview changed, is cloned and given only the non-empty new name and avatar plus the vip
	 * flag. Otherwise the given model is saved as is.
	 */
	public static void saveUserFromMessag(UserModel user, boolean voip) {

		if (user == null)
			return;

		if (user.getUserId() == HelperFunc.getUserId()) {
			return;
		}

		UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
		if (dao == null) {
			return;
		}

		boolean requestUserProfile = false;
		UserModel storedUser = dao.getUser(user.getUserId());
		if (storedUser == null) {
			if (TextUtils.isEmpty(user.getAvatarPrevUrl()))
				requestUserProfile = true;

			user.setVip(user.isVip());
			user.setNickName(user.getNickName());
			user.setAvatarPrevUrl(user.getAvatarPrevUrl());
			user.setAvatarUrl(ImageManager.getAvatarUrl(user.getAvatarPrevUrl()));

			dao.saveFromMessage(user, voip);
		} else if (storedUser.getNickName() == null || storedUser.getNickName().equals(user.getNickName()) == false
				|| equalsNullSafe(storedUser.getAvatarPrevUrl(), user.getAvatarPrevUrl()) == false) {

			UserModel newUser = storedUser.clone();

			if (!TextUtils.isEmpty(user.getNickName())) {
				newUser.setNickName(user.getNickName());
			}

			if (!TextUtils.isEmpty(user.getAvatarPrevUrl())) {
				newUser.setAvatarPrevUrl(user.getAvatarPrevUrl());
				newUser.setAvatarUrl(ImageManager.getAvatarUrl(user.getAvatarPrevUrl()));
			}

			newUser.setVip(user.isVip());

			dao.saveFromMessage(newUser, voip);

		} else
			dao.saveFromMessage(user, voip);

		// A profile request is queued only for a new user who arrived without an avatar preview.
		if (requestUserProfile){
			requestUserProfile(user.getUserId());
		}
	}

	static void requestUserProfile(long uid) {
		getInstance().addPendingUid(uid);
	}

	public static void syncUserSimpleProfile(List<Long> targetUid) {
		getInstance().addPendingUids(targetUid);
	}


	/**
	 * Returns the stored record, which may be null or stale. A missing record, or one whose update
	 * time is more than 86,400,000 ms away in either direction, queues a background refresh; the
	 * value returned is not refreshed.
	 */
	public static UserModel getUser(long uid){
		UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
		if (dao == null) {
			return null;
		}

		UserModel user = dao.getUser(uid);
		if (user == null || (Math.abs(System.currentTimeMillis() - user.getUpdateTime()) > 24 * 60 * 60 * 1000)) {
			UserCacheServiceMgr.requestUserProfile(uid);
		}
		return user;
	}

	/**
	 * False when UserHelper has no model for the peer.
	 */
	public static boolean isBabaUser(long peerId){
        UserModel peerModel = UserHelper.getUserModel(peerId);
        return peerModel != null && peerModel.isBaba();
    }
}
