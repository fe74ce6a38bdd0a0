/*
 * Uses the same batching queue as UserSyncManager, but the fetched profiles are not stored
 * anywhere. Callers use syncUsers; ids collect in a set under the instance lock, and a delayed
 * message on a private handler thread runs flushQueue. flushQueue sends requests in chunks of at
 * most 50 ids and runs at most once per second. Each successful response's profile list is handed
 * to EventDispatcher as event 4, wrapped in a one-element Object array.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListRequest;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UserSyncNonPersistent {
    private static volatile UserSyncNonPersistent instance = null;
    private Handler handler;

    private HashSet<Long> pendingUids = new HashSet<Long>();
    private long lastSyncTime = 0L;

    private UserSyncNonPersistent() {
        HandlerThread thread = new HandlerThread("UserSyncNonPersistentService");
        thread.start();
		// Runs on the dedicated thread started above. A Throwable from a flush is swallowed here
		// so that the thread survives it.
		handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
				if (MESSAGE_FLUSH == msg.what) {
                    try {
						flushQueue();
					} catch (Throwable e) {}
				}
			}
		};
    }

    private static UserSyncNonPersistent getInstance() {
		if (instance != null) {
            return instance;
        }
        synchronized (UserSyncNonPersistent.class) {
			if (instance == null) {
                instance = new UserSyncNonPersistent();
                return instance;
            }
            return instance;
        }
    }

	private void scheduleFlush() {
		// Keeps only one flush message queued, so ids added within the same second are grouped
		// into the flush already posted.
		if (!handler.hasMessages(MESSAGE_FLUSH)) {
			handler.sendEmptyMessageDelayed(MESSAGE_FLUSH, 1000);
        }
    }

	private final int MESSAGE_FLUSH = 1001;

	private void flushQueue() throws Exception {
		// Throttle: at most one sync per second
		if (System.currentTimeMillis() - lastSyncTime < 1000) {
			scheduleFlush();
			return;
        }

        // Updated before the empty check, so any flush, productive or not, restarts the one-second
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
				// Example: 75 pending ids are sent as 50 and then 25. With exactly 50, the
				// trailing call receives an empty list and returns without a request.
				if (uids.size() >= 50) {
					fetchProfiles(uids);
                    // The list can be emptied and reused because fetchProfiles serializes the ids
                    // into request bytes before it returns, and its callback never reads the list.
                    uids.clear();
                }
            }
			fetchProfiles(uids);
            // Cleared after all chunks are sent; queueUsers blocks on the same lock meanwhile, so
            // its ids are not lost in the clear.
            pendingUids.clear();
        }

    }

	private void fetchProfiles(final List<Long> uids) {
		if (uids == null || uids.size() == 0) {
            return;
        }
		GetSimpleBabaAccountListRequest.Builder builder = new GetSimpleBabaAccountListRequest.Builder();
        // Without a logged-in user the chunk is dropped and is not queued again.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        builder.uid(user.getUserId());
		builder.friendUids(uids);
        builder.baseinfo(AppUtils.getBaseInfo());
		SocketRpcClient.callMethod("accountproxy.getSimpleBabaAccountList",
				builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                    @Override
                    public void ResponseSuccess(String retinfo, byte[] retData,
							byte[] writeData) {
                        try {
							GetSimpleBabaAccountListResponse response = WireUtils
									.parseMessage(writeData,
											GetSimpleBabaAccountListResponse.class);
                            // An error code or an absent profile list produces no event, so
                            // listeners hear only about successful lookups.
                            if (response.ret != 0 || response.profiles == null) {
                                return;
                            }
							EventDispatcher.getInstance().dispatchEvent(
									4,
									new Object[] { response.profiles });
						} catch (Exception e) {
							AZusLog.e("UserCacheServiceMgr2", e);
                        }
                    }
                }, true, false);
    }

	private void queueUsers(List<Long> uidList) {
		if (uidList == null || uidList.isEmpty()) {
            return;
        }
        synchronized (this) {
			pendingUids.addAll(uidList);
        }
        scheduleFlush();
    }

	public static void syncUsers(List<Long> uidList) {
		getInstance().queueUsers(uidList);
    }

}
