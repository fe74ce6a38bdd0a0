/*
 * Uploads locally queued contact-change records to the server in batches of up to 100, on a
 * blocking loop throttled by per-day success and failure counters that are kept in UserPrefs.
 * startUploadContact picks a batch, drops records already marked uploaded, tries a socket RPC and
 * falls back to an HTTP RPC, then deletes the batch on success. Each of the four send methods
 * blocks its caller until the async callback signals isDone or 60 seconds pass. Requests are built
 * from each record's delete, update and add flags, and the shared increment flag in UserPrefs
 * marks whether a first batch has succeeded.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UploadContactLogHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.friendship.proto.ContactUnformatedPB;
import com.selvevik.javaserver.friendship.proto.SyncAllContactsRequest;
import com.selvevik.javaserver.friendship.proto.SyncAllContactsResponse;
import com.selvevik.javaserver.friendship.proto.SyncContactsNewRequest;
import com.selvevik.javaserver.friendship.proto.SyncContactsNewResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadContactManager {
	private final static String TAG = "h";
	/**
	 * Lazily created singleton; the counter fields below are loaded from UserPrefs once, when it
	 * is constructed.
	 */
	private static UploadContactManager instance;
	/**
	 * Monitor used only for timed waits; this private object is never notified in the class, so
	 * every wait on it runs its full time unless the thread is interrupted.
	 */
	private Object lock = new Object();

	/**
	 * The counters are restored from prefs so throttling survives a process restart;
	 * startUploadContact zeroes them once a day of server time has passed since lastResetTime.
	 */
	private long lastResetTime = UserPrefs.getContactStartUploadTime();
	private int successCount = UserPrefs.getContactSuccessUploadCount();
	private int failCount = UserPrefs.getContactFailUploadCount();

	private UploadContactManager() {
	}

	public synchronized static UploadContactManager getInstance() {
		if (null == instance) {
			synchronized (UploadContactManager.class) {
				if (null == instance) {
					instance = new UploadContactManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Blocks the calling thread with waits of up to an hour, so it must not run on a UI thread. It
	 * returns false only when no user is logged in; every other exit comes through the break after
	 * isUploadSuccess was set true, so the result does not report whether any batch reached the
	 * server.
	 */
	public boolean startUploadContact() {
		boolean isUploadSuccess = false;
		AZusLog.i(TAG, " ~   -------------startUploadContact----------");
		long serverTime = 0;
		while (true) {
			//重置使用请求上传记录数
			serverTime = SessionManager.getInstance().getServerTime();
			// 86400000 ms is 24 hours; e.g. lastResetTime 1,000 and serverTime 86,402,000 gives a
			// difference of 86,401,000, so both counters reset and the new window starts at
			// serverTime.
			if (serverTime - lastResetTime > 86400000L) {
				successCount = 0;
				failCount = 0;
				lastResetTime = serverTime;
				UserPrefs.setContactFailUploadCount(0);
				UserPrefs.setContactSuccessUploadCount(0);
				UserPrefs.setContactStartUploadTime(serverTime);
			}
			// After more than 200 successful batches in the window, each pass waits an hour and
			// then goes on to upload without rechecking, so the 201st and later batches of that
			// day go out at most one per hour.
			if (successCount > 200) {
				AZusLog.e(TAG, "UploadContactManager sleep hour success");
				synchronized (lock) {
					try {
						lock.wait(3600000L);
					} catch (Exception e) {
						AZusLog.e("UploadContactManager sleep hour success", e);
					}
				}
			}
			// Same hourly throttle once more than 200 batches have failed in the window; both
			// waits can run in one pass.
			if (failCount > 200) {
				AZusLog.e(TAG, "UploadContactManager sleep hour fail");
				synchronized (lock) {
					try {
						lock.wait(3600000L);
					} catch (Exception e) {
						AZusLog.e("UploadContactManager sleep hour fail", e);
					}
				}
			}
			// Without Wi-Fi it waits a minute and restarts the loop, so the counters and Wi-Fi are
			// checked again; it keeps looping for as long as Wi-Fi is off.
			if (!AppUtils.isWifi()) {
				AZusLog.e(TAG, "UploadContactManager sleep minute nowifi");
				synchronized (lock) {
					try {
						lock.wait(60000L);
					} catch (Exception e) {
						AZusLog.e("UploadContactManager sleep minute nowifi", e);
					}
				}
				continue;
			}
			CurrentUser cr = LoginedUserManager.getCurrentUser();
			if (cr == null) {
				return false;
			}
			isUploadSuccess = true;
			boolean syncNewPb = false;
			// First asks for up to 100 records with the false argument; only if that returns none
			// does it ask with true and set syncNewPb, which routes the batch to the
			// syncAllContacts endpoints.
			List<UploadContactLogModel> uploadContactList = UploadContactLogHelper.getUploadContactLogs(100, false);
			if (AppUtils.isListEmpty(uploadContactList)) {
				syncNewPb = true;
				uploadContactList = UploadContactLogHelper.getUploadContactLogs(100, true);
			}

			// Enters when there are records, or when the list is empty but the increment flag is
			// still false.
			if (!AppUtils.isListEmpty(uploadContactList) || !isIncrement()) {
				//全部都上传过了，就删除
				List<UploadContactLogModel> uploadedContactList = new ArrayList<UploadContactLogModel>();
				// Row ids already recorded as uploaded; any batch record whose row id is in this
				// set is not sent again.
				Set<Long> uploadedContactIds = UploadContactLogHelper.getUploadContactIds();
				if (uploadContactList == null) {
					uploadContactList = new ArrayList<UploadContactLogModel>();
				}
				for (UploadContactLogModel uploadContactLogModel : uploadContactList) {
					if (uploadedContactIds.contains(uploadContactLogModel.getRowId())) {
						uploadedContactList.add(uploadContactLogModel);
					}
				}
				// E.g. a batch of 100 with all 100 ids uploaded deletes them, waits a minute and
				// fetches again; with 30 uploaded, those 30 are removed from the batch and deleted
				// and the other 70 are sent. An empty list matches 0 == 0 and also takes this
				// first branch.
				if (uploadContactList.size() == uploadedContactList.size()) {
					UploadContactLogHelper.deleteUploadContactLogs(uploadedContactList, true);
					AZusLog.e(TAG, "all is uploaded");
					synchronized (lock) {
						try {
							lock.wait(60000L);
						} catch (Exception e) {
							AZusLog.e(TAG, e);
						}
					}
					continue;
				} else if (uploadedContactList.size() > 0) {
					AZusLog.e(TAG, "partly is uploaded");
					uploadContactList.removeAll(uploadedContactList);
					UploadContactLogHelper.deleteUploadContactLogs(uploadedContactList, true);
				}

				// The socket RPC is tried first; HTTP runs only when it returns false, which
				// includes a timeout with no callback.
				boolean isSuccess = uploadTcp(uploadContactList, syncNewPb);
				if (!isSuccess) {
					AZusLog.d(TAG, "batch Upload Contact ~ Tcp" + isSuccess);
					isSuccess = uploadHttp(uploadContactList, syncNewPb);
				}

				AZusLog.d(TAG, "batch Upload Contact ~ " + isSuccess);

				// On success the batch is deleted from the local store and the increment flag is
				// set, so later requests carry increment true; a 2-second pause precedes the next
				// batch.
				if (isSuccess) {
					// 上传成功
					successCount++;
					UserPrefs.setContactSuccessUploadCount(successCount);
					UploadContactLogHelper.deleteUploadContactLogs(uploadContactList, true);

					setIncrement(true);
					AZusLog.d(TAG, "sleep UPLOAD_SUCCESS_CONTINUE_TIME ");
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						AZusLog.e(TAG, e);
					}
				} else {
					// On failure the batch stays in the store, so it is fetched again after the
					// 10-minute wait (600,000 ms).
					failCount++;
					UserPrefs.setContactFailUploadCount(failCount);
					AZusLog.d(TAG, "sleep TIME_SLEEP_MINUTE*10 ");
					synchronized (lock) {
						try {
							lock.wait(600000L);
						} catch (Exception e) {
							AZusLog.e(TAG, e);
						}
					}
				}
			} else {
				AZusLog.i(TAG, "uploadlogs is empty");
				// Leaving through this break is the only exit besides the missing-user return.
				break;
			}

		}
		return isUploadSuccess;
	}

	// for syncContactsNew和syncAllContacts
	private boolean uploadHttp(List<UploadContactLogModel> uploadContactList, boolean newSyncContact) {
		// true selects syncAllContacts and false selects syncContactsNew, the same mapping
		// uploadTcp uses for the socket calls.
		return newSyncContact ? sendSyncAllContacts(uploadContactList) : sendSyncContactsNew(uploadContactList);
	}

	/**
	 * 向服务器上传通讯录列表 (新pb版本)
	 */
	private boolean sendSyncContactsNew(List<UploadContactLogModel> contactList) {
		// isDone is both the completion flag and the monitor. The callback sets it and notifies
		// under that lock, and the caller checks it under the same lock before waiting, so a
		// response that arrives before the wait is not missed.
		final AtomicBoolean isSuccess = new AtomicBoolean(false);
		final AtomicBoolean isDone = new AtomicBoolean(false);
		try {
			SyncContactsNewRequest request = buildSyncContactsNewRequest(contactList);
			EmptyAsyncCallback callback = new EmptyAsyncCallback() {
				@Override
				public void ResponseFail(int errorcode, String errstr, String oper, byte[] errbody) {
					AZusLog.d(TAG, " ~    syncContactsNew ResponseFail" + Thread.currentThread().toString() + " errorcode = " + errorcode
							+ " errstr = " + errstr);
					isSuccess.set(false);
					synchronized (isDone) {
						isDone.set(true);
						isDone.notify();
					}

				}

				@Override
				public void ResponseSuccess(String oper, byte[] head, byte[] body) {
					AZusLog.d(TAG, " ~    syncContactsNew ResponseSuccess" + Thread.currentThread().toString());
					try {

						SyncContactsNewResponse rsp = WireUtils.parseMessage(body, SyncContactsNewResponse.class);
						// Success requires a parsed response whose ret is present and equal to 0;
						// a null parse result, a missing ret or a parse exception all count as
						// failure.
						isSuccess.set(rsp != null && rsp.ret != null && rsp.ret == 0);
					} catch (Exception e) {
						AZusLog.e(TAG, "exception = " + e);
						isSuccess.set(false);
					} finally {
						synchronized (isDone) {
							isDone.set(true);
							isDone.notify();
						}
					}
				}

			};
			// 20000 is passed to the RPC as its timeout while the caller waits up to 60 seconds;
			// if neither callback runs in that time, isSuccess keeps its initial false.
			SocketRpcClient.callHttpMethodWithTimeout("friendsproxy.syncContactsNew", request.toByteArray(), callback, 20000);
			synchronized (isDone) {
				if (!isDone.get()) {
					AZusLog.d(TAG, " ~    syncContactsNew lock");
					isDone.wait(60 * 1000);
				}
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		// Also false when building or sending the request throws, since the catch only logs.
		return isSuccess.get();

	}

	/**
	 * 向服务器上传通讯录列表
	 */
	private boolean sendSyncAllContacts(List<UploadContactLogModel> contactList) {
		final AtomicBoolean isSuccess = new AtomicBoolean(false);
		final AtomicBoolean isDone = new AtomicBoolean(false);
		try {
			SyncAllContactsRequest request = buildSyncAllContactsRequest(contactList);
			EmptyAsyncCallback callback = new EmptyAsyncCallback() {
				@Override
				public void ResponseFail(int errorcode, String errstr, String oper, byte[] errbody) {
					AZusLog.d(TAG, " ~    syncContactsAll ResponseFail" + Thread.currentThread().toString() + " errorcode = " + errorcode
							+ " errstr = " + errstr);
					isSuccess.set(false);
					synchronized (isDone) {
						isDone.set(true);
						isDone.notify();
					}

				}

				@Override
				public void ResponseSuccess(String oper, byte[] head, byte[] body) {
					AZusLog.d(TAG, " ~    syncContactsAll ResponseSuccess" + Thread.currentThread().toString());
					try {

						SyncAllContactsResponse rsp = WireUtils.parseMessage(body, SyncAllContactsResponse.class);
						isSuccess.set(rsp != null && rsp.ret != null && rsp.ret == 0);
					} catch (Exception e) {
						AZusLog.e(TAG, "exception = " + e);
						isSuccess.set(false);
					} finally {
						synchronized (isDone) {
							isDone.set(true);
							isDone.notify();
						}
					}
				}

			};
			SocketRpcClient.callHttpMethodWithTimeout("friendsproxy.syncAllContacts", request.toByteArray(), callback, 20000);
			synchronized (isDone) {
				if (!isDone.get()) {
					AZusLog.d(TAG, " ~    syncContactsAll lock");
					isDone.wait(60 * 1000);
				}
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		return isSuccess.get();
	}

	/**
	 * true selects syncAllContacts and false selects syncContactsNew, this time over the socket
	 * client.
	 */
	private boolean uploadTcp(List<UploadContactLogModel> uploadContactList, boolean syncNewPb) {
		return syncNewPb ? sendSyncAllContactsTcp(uploadContactList) : sendSyncContactsNewTcp(uploadContactList);
	}

	/**
	 * 向服务器上传通讯录列表 (新pb版本)
	 */
	private boolean sendSyncContactsNewTcp(List<UploadContactLogModel> contactList) {
		final AtomicBoolean isSuccess = new AtomicBoolean(false);
		final AtomicBoolean isDone = new AtomicBoolean(false);

		try {
			SyncContactsNewRequest request = buildSyncContactsNewRequest(contactList);
			EmptyAsyncCallback callback = new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String errstr, String oper, byte[] errbody) {
					AZusLog.d(TAG, " ~    syncContactsNewTcp ResponseFail" + Thread.currentThread().toString() + " errorcode = " + errorcode
							+ " errstr = " + errstr);
					isSuccess.set(false);
					synchronized (isDone) {
						isDone.set(true);
						isDone.notify();
					}

				}

				@Override
				public void ResponseSuccess(String oper, byte[] head, byte[] body) {
					AZusLog.d(TAG, " ~    syncContactsNewTcp ResponseSuccess" + Thread.currentThread().toString());
					try {

						SyncContactsNewResponse rsp = WireUtils.parseMessage(body, SyncContactsNewResponse.class);
						isSuccess.set(rsp != null && rsp.ret != null && rsp.ret == 0);
					} catch (Exception e) {
						AZusLog.e(TAG, "exceptionTcp = " + e);
						isSuccess.set(false);
					} finally {
						synchronized (isDone) {
							isDone.set(true);
							isDone.notify();
						}
					}
				}

			};
			SocketRpcClient.callSocketMethod("friendsproxy.syncContactsNew", request.toByteArray(), 20000, callback);
			synchronized (isDone) {
				if (!isDone.get()) {
					AZusLog.d(TAG, " ~    syncContactsNewTcp lock");
					isDone.wait(60 * 1000);
				}
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		return isSuccess.get();
	}

	/**
	 * 向服务器上传通讯录列表
	 */
	private boolean sendSyncAllContactsTcp(List<UploadContactLogModel> contactList) {
		final AtomicBoolean isSuccess = new AtomicBoolean(false);
		final AtomicBoolean isDone = new AtomicBoolean(false);

		try {
			SyncAllContactsRequest request = buildSyncAllContactsRequest(contactList);
			EmptyAsyncCallback callback = new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String errstr, String oper, byte[] errbody) {
					AZusLog.d(TAG, " ~    syncAllContactsTcp ResponseFail" + Thread.currentThread().toString() + " errorcode = " + errorcode
							+ " errstr = " + errstr);
					isSuccess.set(false);
					synchronized (isDone) {
						isDone.set(true);
						isDone.notify();
					}

				}

				@Override
				public void ResponseSuccess(String oper, byte[] head, byte[] body) {
					AZusLog.d(TAG, " ~    syncAllContactsTcp ResponseSuccess" + Thread.currentThread().toString());
					try {
						SyncAllContactsResponse rsp = WireUtils.parseMessage(body, SyncAllContactsResponse.class);
						isSuccess.set(rsp != null && rsp.ret != null && rsp.ret == 0);
					} catch (Exception e) {
						AZusLog.e(TAG, "exceptionTcp = " + e);
						isSuccess.set(false);
					} finally {
						synchronized (isDone) {
							isDone.set(true);
							isDone.notify();
						}
					}
				}

			};
			SocketRpcClient.callSocketMethod("friendsproxy.syncAllContacts", request.toByteArray(), 20000, callback);
			synchronized (isDone) {
				if (!isDone.get()) {
					AZusLog.d(TAG, " ~    syncAllContactsTcp lock");
					isDone.wait(60 * 1000);
				}
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}

		return isSuccess.get();
	}


	/**
	 * A deleted record puts its phone in removedcontacts, an updated record puts its phone in
	 * removedcontacts and a new entry in contacts so the server replaces it, and an added record
	 * only adds. A record with none of the flags is skipped. E.g. deleted A, updated B and added C
	 * give removed [A, B] and contacts [B, C].
	 */
	private SyncContactsNewRequest buildSyncContactsNewRequest(List<UploadContactLogModel> contactList) {
		List<String> removedList = new ArrayList<String>();
		List<ContactUnformatedPB> addList = new ArrayList<ContactUnformatedPB>();
		if (!AppUtils.isListEmpty(contactList)) {
			for (UploadContactLogModel contactLogModel : contactList) {
				if (contactLogModel.isDelFlag()) {
					removedList.add(contactLogModel.getPhone());
				} else if (contactLogModel.isUpdateFlag()) {
					removedList.add(contactLogModel.getPhone());
					addList.add(toContactNewPB(contactLogModel));
				} else if (contactLogModel.isAddFlag()) {
					addList.add(toContactNewPB(contactLogModel));
				}
			}
		}

		// Read from prefs at build time, so it stays false until a batch has succeeded and
		// setIncrement(true) has run.
		boolean increment = isIncrement();
		SyncContactsNewRequest.Builder request = new SyncContactsNewRequest.Builder();
		request.uid = AppUtils.getCurrentUid();
		request.contacts(addList);
		request.increment(increment);
		request.baseinfo(AppUtils.getBaseInfo());
		request.removedcontacts(removedList);
		return request.build();
	}

	/**
	 * The request carries only uid, contacts and baseinfo, so deletions and the increment flag are
	 * not sent on this path; its entries come from toContactPB and have no new-add flag.
	 */
	private SyncAllContactsRequest buildSyncAllContactsRequest(List<UploadContactLogModel> contactList) {
		List<String> removedList = new ArrayList<String>();
		List<ContactUnformatedPB> addList = new ArrayList<ContactUnformatedPB>();
		if (!AppUtils.isListEmpty(contactList)) {
			for (UploadContactLogModel contactLogModel : contactList) {
				if (contactLogModel.isDelFlag()) {
					removedList.add(contactLogModel.getPhone());
				} else if (contactLogModel.isUpdateFlag()) {
					removedList.add(contactLogModel.getPhone());
					addList.add(toContactPB(contactLogModel));
				} else if (contactLogModel.isAddFlag()) {
					addList.add(toContactPB(contactLogModel));
				}
			}
		}

		boolean increment = isIncrement();
		SyncAllContactsRequest.Builder request = new SyncAllContactsRequest.Builder();
		request.uid = AppUtils.getCurrentUid();
		request.contacts(addList);
		request.baseinfo(AppUtils.getBaseInfo());
		return request.build();
	}

	/**
	 * The class lock pairs this read with setIncrement; the value itself is stored in UserPrefs as
	 * the first-uploaded flag.
	 */
	public static boolean isIncrement() {
		synchronized (UploadContactManager.class) {
			return UserPrefs.isFirstUploaded();
		}
	}

	public static void setIncrement(boolean bool) {
		synchronized (UploadContactManager.class) {
			UserPrefs.setFirstUploaded(bool);
		}
	}

	/**
	 * Copies phone and name plus the record's new-add flag; toContactPB below copies only phone
	 * and name.
	 */
	private ContactUnformatedPB toContactNewPB(UploadContactLogModel rawContact) {
		return new ContactUnformatedPB.Builder().phone(rawContact.getPhone()).name(rawContact.getName()).newAddContact(rawContact.isNewAdd()).build();
	}

	private ContactUnformatedPB toContactPB(UploadContactLogModel rawContact) {
		return new ContactUnformatedPB.Builder().phone(rawContact.getPhone()).name(rawContact.getName()).build();
	}

	/**
	 * Runs the blocking upload loop on the caller's thread only when the store reports pending
	 * records.
	 */
	public void startUploadIfNeeded() {
		if (UploadContactLogHelper.hasUploadContactLogs()) {
			UploadContactManager.getInstance().startUploadContact();
		}
	}
}
