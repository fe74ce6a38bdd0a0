/*
 * Keeps the account-owned device contacts in step with the local address book and the list of app
 * users. The singleton worker wakes from resync() or ContactSyncManager, and runTask then loads
 * local contacts, phone numbers and the contacts already synced under the current user's account
 * into shared fields. From those it builds two lists. One holds new app users found among local
 * numbers. The other holds stale or incomplete device contacts. Deletions are applied before
 * additions, each through ContactManager.
 */
package com.braranor.cocovoice.activity.contacts.sync.adapter;

import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.BaseLoadTask;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.contacts.model.ContactInfo;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.activity.contacts.sync.model.SyncUser;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsSyncThread extends BaseLoadTask {
	
	private static ContactsSyncThread instance = null;
	
	/**
	 * Lazily creates the worker and sets its BaseLoadTask interval to 10 * 1000 = 10,000 ms; the
	 * synchronized method keeps concurrent first calls from creating two workers.
	 */
	public synchronized static ContactsSyncThread getInstance() {
		if (instance == null) {
			instance = new ContactsSyncThread();
			instance.setIntervalMs(10 * 1000);
		}
		return instance;
	}
	
	/** key is contactID. */
	private Map<Integer, ContactInfo> contactsById = new HashMap<Integer, ContactInfo>();
	
	/**
	 * Contact ids in the order ContactsFactory returns them; runTask walks this list so that, for
	 * one user id, the first contact in this order supplies the synced name.
	 */
	private List<Integer> contactIds = new ArrayList<Integer>();
	
	/** 存储本地通讯录里的所有号码. */
	private Set<String> phoneNumbers = new HashSet<String>();
	
	/** 存储与本地通讯录里的号码对应的userId. */
	private Set<Long> normalizedIds = new HashSet<Long>();
	
	/** 后台所有Coco用户的Id. */
	private volatile Set<Long> cocoUserIds = new HashSet<Long>();
	
	/** 被同步到手机的联系人. */
	private Map<Long, SyncUser> deviceContacts = new HashMap<Long, SyncUser>();
	
	/**
	 * Names the thread after the class.
	 */
	private ContactsSyncThread() {
		super.setName(this.getClass().getSimpleName());
	}
	
	/**
	 * 用户列表有变化时开始同步
	 */
	public void resync() {
		// Fetches the current user id set; a null result is treated as empty, so the comparison
		// below still runs.
		Set<Long> newCocoUserIds = UserDataManager.getUserIds(true);
		if (newCocoUserIds == null) {
			newCocoUserIds = new HashSet<Long>();
		}
		// sameContacts returns false when either set is empty, so an empty old or new set always
		// wakes the worker.
		if (sameContacts(cocoUserIds, newCocoUserIds)) {
			AZusLog.i("SyncContactsThread", "old cocouser may equals new,so no need synccontact");
			return;
		}
		
		// Copies the set so later changes to the returned set do not alter the stored one;
		// prepareSyncData replaces it again during the run.
		cocoUserIds = new HashSet<Long>(newCocoUserIds);
		
		super.wakeUp();
	}
	
	@Override
	public void runTask() {
			// Covers a wake-up before resync() has filled the id set.
			if (cocoUserIds.isEmpty()) {
				cocoUserIds = UserDataManager.getUserIds(true);
			}

			int countryCode = -1;
			// Sync needs a logged-in user and a non-negative country code, which is used to turn
			// local numbers into user ids.
			if (LoginedUserManager.getCurrentUser() == null || LoginedUserManager.getCurrentUser().getUserId() == -1L) {
				return;
			} else {
				countryCode = LoginedUserManager.getCurrentUser().getCountryInt();
				if (countryCode < 0)
					return;
			}

			AZusLog.i("SyncContactsThread", "synccontactBegin");

			long startTime = System.currentTimeMillis();
			// When contacts are not supported, the app's accounts are removed from the device.
			boolean suc = ContactsFactory.isContactsSupported();
			if (suc == false) {
				ContactManager.removeAccounts(BabaApplication.getAppContext());
				return;
			}

			// The ContactsContract and account APIs used below first appeared in API level 5.
			if (Build.VERSION.SDK_INT < 5) {
				return;
			}
			String accountName = getCurrentUserId();
			if (TextUtils.isEmpty(accountName))
				return;
			
			// Creates the account if needed, then checks it again; sync stops if it still does not
			// exist.
			ContactManager.ensureAccount(BabaApplication.getAppContext(), accountName);
			boolean hasAcc = ContactManager.hasAccount(BabaApplication.getAppContext(), accountName);
			if (!hasAcc) {
				return;
			}

			// --------------------------查询两份数据，本地通信录和手机所有同步过的用户
			boolean isSuc = prepareSyncData(accountName);
			// prepareSyncData always returns true as written, so this guard never stops the run.
			if (!isSuc)
				return;

			AZusLog.i("SyncContactsThread", "get init cost" + (System.currentTimeMillis() - startTime));

			// Stops when no local contacts or no contact order were loaded, so an empty address
			// book does not trigger deletes.
			if (!hasContactData(contactsById, contactIds)) {
				return;
			}

			// ---------------------------查询差集
			Map<Long, SyncUser> addContactsList = new HashMap<Long, SyncUser>();
			List<SyncUser> deleteContactsList = new ArrayList<SyncUser>();

			// Splits device contacts: complete ones become candidates to keep, and incomplete ones
			// go straight to the delete list.
			Map<Long, SyncUser> newList = new HashMap<Long, SyncUser>();
			for (Map.Entry<Long, SyncUser> entry : deviceContacts.entrySet()) {
				if (entry.getValue().isComplete()) {// 不完整的个人资料要删除
					newList.put(entry.getKey(), entry.getValue());
				} else {
					deleteContactsList.add(entry.getValue());
				}
			}

			// For each local number the resolved id is queued for adding. For example, 555
			// resolves to 42, 42 is an app user, and no complete device contact or earlier queued
			// entry holds 42. A later contact resolving to 42 is skipped.
			for (int i = 0; i < contactIds.size(); i++) {
				int contactId = contactIds.get(i);
				ContactInfo u = contactsById.get(contactId);
				if (u == null) {
					continue;
				}

				Set<String> phoneNumberSet = u.getPhoneNumbers();
				if (phoneNumberSet == null || phoneNumberSet.size() == 0) {
					continue;
				}
				for (Iterator<String> it = phoneNumberSet.iterator(); it.hasNext();) {
					String key = (String) it.next();
					if (TextUtils.isEmpty(key)) {
						continue;
					}
					String oKey = u.getOriginalPhone(key);
					// Resolves the original phone string, not the key, with the current user's
					// country code; a value of 0 or less means no user.
					long currentCocoId = FormatUserIdStore.resolveFormatUserId(countryCode, oKey);

					if (currentCocoId > 0 && cocoUserIds.contains(currentCocoId) && newList.get(currentCocoId) == null
							&& !addContactsList.containsKey(currentCocoId)) {
						SyncUser syncuser = new SyncUser(currentCocoId, u.getDisplayName(), oKey);
						addContactsList.put(currentCocoId, syncuser);
					}
				}
			}

			// A complete device contact is kept only when its phone is non-null and still local,
			// or its id matches a local number, and it is still an app user. For example, id 42,
			// whose number was removed and no other local number resolves to 42, is deleted.
			for (Iterator<SyncUser> it = newList.values().iterator(); it.hasNext();) {
				SyncUser v = it.next();
				if (v.phone != null
						&& (phoneNumbers.contains(v.phone) || normalizedIds.contains(v.userId)) && UserDataManager
								.isBabaUser(v.userId)) {
					continue;
				}
				deleteContactsList.add(v);
			}

			// ------------------------进行删除
			if (deleteContactsList.size() > 0) {
				// Deletes run before adds, so a contact deleted for being incomplete is not
				// re-added in this run; newList still held it while the add list was built.
				ContactManager.deleteContacts(BabaApplication.getAppContext(), accountName, deleteContactsList);
			}
			AZusLog.i("SyncContactsThread", "deleteContactsList.size:" + deleteContactsList.size());

			AZusLog.i("SyncContactsThread", "get difflist cost" + (System.currentTimeMillis() - startTime));

			// Copies the map values into a list, because syncContacts takes a List.
			if (addContactsList.size() > 0) {
				ContactManager.syncContacts(BabaApplication.getAppContext(), accountName,
						new ArrayList<SyncUser>(addContactsList.values()));
			}
			AZusLog.i("SyncContactsThread", "addContactsList.size:" + addContactsList.size());
		
	}
	
	/**
	 * Returns the current user id as text, used as the account name, or null when the id is -1;
	 * the caller must have checked that a user exists.
	 */
	private String getCurrentUserId() {
		long userId = LoginedUserManager.getCurrentUser().getUserId();
		if (-1 == userId) {
			return null;
		}
		return "" + userId;
	}
	
	/**
	 * Refreshes every shared field used by runTask. The country code falls back to 0 when no user
	 * is logged in, and numbers that resolve to 0 or less are left out of normalizedIds.
	 */
	private boolean prepareSyncData(String accountName) {
		contactsById = ContactsFactory.getAllContacts();
		// Stores the key set of the phone label map directly, so phoneNumbers is whatever set that
		// map returns.
		phoneNumbers = ContactsFactory.getPhoneLabels().keySet();

		normalizedIds.clear();
		for (String phoneNumber : phoneNumbers) {
			int countryCode = 0;
			final UserModel loginedUser = LoginedUserManager.getCurrentUser();
			if (loginedUser != null) {
				countryCode = loginedUser.getCountryInt();
			}
			long userid = FormatUserIdStore.resolveFormatUserId(countryCode, phoneNumber);// 号码转成ID
			if (userid > 0) {
				normalizedIds.add(userid);
			}
		}
		contactIds = ContactsFactory.getContactIdOrder();

		deviceContacts = ContactManager.getAllAccountContacts(BabaApplication.getAppContext(), accountName);
		cocoUserIds = UserDataManager.getUserIds(true);
		
		return true;
	}
	
	/**
	 * Returns true only for two non-empty sets of equal size in which every new element is in the
	 * old set. For example, {1,2} and {2,1} match, while {1,2} and {1,3} fail at 3.
	 */
	private static <T> boolean sameContacts(Set<T> oldSet, Set<T> newSet) {
		if (oldSet == null || oldSet.isEmpty() || newSet == null || newSet.isEmpty()) {
			return false;
		}
		AZusLog.i("SyncContactsThread", "oldSet.size,newSet.size--" + oldSet.size() + "," + newSet.size());
		if (oldSet.size() != newSet.size())
			return false;

		for (T s : newSet) {
			if (!oldSet.contains(s)) {
				AZusLog.i("SyncContactsThread", "oldSet doesnt contains s:==" + s);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when both the contact map and the id order list are non-null and
	 * non-empty.
	 */
	private boolean hasContactData(Map<Integer, ContactInfo> allContacts2, List<Integer> contactIds2) {
		if (allContacts2 == null || contactIds2 == null || allContacts2.size() == 0 || contactIds2.size() == 0) {
			AZusLog.i("SyncContactsThread", "loadUIData allContacts is null");
			return false;
		}
		return true;
	}
}
