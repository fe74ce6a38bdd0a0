/*
 * Collects user ids whose profiles need refreshing and pulls those profiles from the account
 * server into the local user cache. Callers add ids through the static addUid or addUsers, which
 * put them in a shared set under the instance lock and post a delayed flush message to a private
 * handler thread. On that thread flushQueue drains the set in chunks of at most 50 ids and sends
 * one getSimpleBabaAccountList request per chunk. Each successful response is merged into UserDao
 * records. Because the pending ids form a set, an id queued several times before a flush is
 * requested once.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.UserDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.UrlUtils;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListRequest;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UserSyncManager {
	/**
	 * Volatile so that the unlocked first check in getInstance sees a fully constructed object
	 * published by another thread.
	 */
	private static volatile UserSyncManager instance = null;
    private Handler handler;

    private HashSet<Long> pendingUids = new HashSet<Long>();
    private long lastSyncTime = 0L;

	UserSyncManager() {
        HandlerThread thread = new HandlerThread("UserSyncService");
        thread.start();
		// Bound to the looper of the thread started above, so flushes run on that thread and never
		// on the thread that queued the ids.
		handler = new Handler(thread.getLooper()) {
			@Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
				if (MESSAGE_FLUSH == msg.what) {
                    // Any Throwable from a flush is caught and dropped so the handler thread keeps
                    // serving later messages. If the failure comes before the set is cleared, the
                    // ids stay queued until something schedules another flush.
                    try {
						flushQueue();
					} catch (Throwable e) {}
				}
			}
		};
    }

	private static UserSyncManager getInstance() {
		if (instance != null) {
            return instance;
        }
		synchronized (UserSyncManager.class) {
			if (instance == null) {
				instance = new UserSyncManager();
                return instance;
            }
            return instance;
        }
    }

	private void scheduleFlush() {
		// At most one flush message is pending at a time: ids added while one is waiting ride on
		// that flush instead of posting another.
		if (!handler.hasMessages(MESSAGE_FLUSH)) {
			handler.sendEmptyMessageDelayed(MESSAGE_FLUSH, 1000);
        }
    }

	void fetchProfiles(final List<Long> uids) {
		if (uids == null || uids.size() == 0) {
            return;
        }
		GetSimpleBabaAccountListRequest.Builder builder = new GetSimpleBabaAccountListRequest.Builder();
        // The request is sent on behalf of the logged-in user; with no current user the whole
        // chunk is dropped, and it is not queued again.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        builder.uid(user.getUserId());
		builder.friendUids(uids);
        builder.baseinfo(AppUtils.getBaseInfo());
        AZusLog.i("UserSyncService","doRealSyncUserProfile:" + uids.toString());
		SocketRpcClient.callMethod("accountproxy.getSimpleBabaAccountList",
				builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                    @Override
                    public void ResponseSuccess(String retinfo, byte[] retData,
							byte[] writeData) {
                        try {
							GetSimpleBabaAccountListResponse response = WireUtils
									.parseMessage(writeData,
											GetSimpleBabaAccountListResponse.class);
                            if (response.ret != 0) {
                                return;
                            }
							UserDao userDao = DaoManager.getInstance()
									.getUserCache();
                            // If the user cache is unavailable, the whole response is dropped and
                            // the ids are not queued again.
                            if (userDao == null) {
                                return;
                            }
                            AZusLog.i("UserSyncService","doRealSyncUserProfile ok:" + uids.toString());
							for (int i = 0; i < response.profiles.size(); i++) {
								BabaAccountPB account = response.profiles.get(i);
								long uid = account.uid;
                                // An existing cached model is cloned, so the object the cache
                                // handed out is not changed in place before save stores the new
                                // version.
                                UserModel model = userDao.getUser(uid);
                                if (model == null) {
                                    model = new UserModel();
                                    model.setUserId(uid);
                                } else {
									model = model.clone();
                                }
								model.setNickName(account.name);
								model.setAvatarUrl(account.avatar);
                                // Status and status type are overwritten only when the server sent
                                // them; name, avatar and note are always replaced, even with null.
                                if (account.sysWhatsUpNum != null) {
                                    model.setStatus(account.sysWhatsUpNum);
                                }
                                if (account.whatsUpType != null) {
                                    model.setStatus_type(account.whatsUpType);
                                }
								model.setNote(account.customWhatsUpContent);
								model.setAvatarPrevUrl(UrlUtils
										.toThumbnail200(account.avatar));
								// Stamped with the local time at which the response arrived, not
								// the time the server produced it.
								model.setUpdateTime(System.currentTimeMillis());
                                userDao.save(model);
                            }
                        } catch (Exception e) {
                            AZusLog.e("UserCacheServiceMgr", e);
                        }
                    }
                }, true, false);
    }

	private final int MESSAGE_FLUSH = 1001;

	void flushQueue() throws Exception {
		// Throttle: at most one sync per second
		if (System.currentTimeMillis() - lastSyncTime < 1000) {
			scheduleFlush();
			return;
        }

        // Set before the empty check, so even a flush that finds nothing starts a new one-second
        // window.
        lastSyncTime = System.currentTimeMillis();
        synchronized (this) {
            if (pendingUids.size() == 0) {
                return;
            }

            Iterator<Long> iter = pendingUids.iterator();
            ArrayList<Long> uids = new ArrayList<Long>();
            while (iter.hasNext()) {
                long uid = iter.next();

                uids.add(uid);
				// Example: 120 pending ids go out as 50, 50 and 20; exactly 100 go out as 50 and
				// 50, and the final call gets an empty list and returns at once.
				if (uids.size() >= 50) {
					fetchProfiles(uids);
                    // A new list is started instead of clearing this one because the list just
                    // passed on is captured by its response callback, which logs it.
                    uids = new ArrayList<Long>();
                }
            }
			fetchProfiles(uids);
            // Cleared only after every chunk has been handed to the RPC client; ids queued
            // meanwhile wait on the lock and land in the emptied set.
            pendingUids.clear();
        }

    }

	void queueUid(long uid) {
        synchronized (this) {
			pendingUids.add(uid);
        }
        scheduleFlush();
    }

	void queueUsers(List<Long> uidList) {
		if (uidList == null || uidList.isEmpty()) {
            return;
        }
        synchronized (this) {
			pendingUids.addAll(uidList);
        }
        scheduleFlush();
    }

	public static void addUid(long uid) {
		getInstance().queueUid(uid);
    }

	public static void addUsers(List<Long> uidList) {
		getInstance().queueUsers(uidList);
    }

}
