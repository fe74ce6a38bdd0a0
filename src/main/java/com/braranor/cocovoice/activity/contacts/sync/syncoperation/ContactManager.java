/*
 * Manages a single Android account of the app's account type and the raw contacts stored under it.
 * createAccount adds the named account if it is absent, turns on automatic contact sync and
 * removes the other accounts of that type. The two query methods read the account's Data rows into
 * SyncUser maps, and the Map overload groups those users by phone. syncContacts and deleteContacts
 * queue ContentProviderOperations in a BatchOperation, flushing every 50 operations and once at
 * the end; both are synchronized on the class, so they never run at the same time. The lookups by
 * URI and by phone return -1 or "" when nothing matches.
 */
package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.contacts.sync.bean.ContactsIds;
import com.braranor.cocovoice.activity.contacts.sync.bean.SyncAdapterColumns;
import com.braranor.cocovoice.activity.contacts.sync.bean.SyncUser;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactsFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class ContactManager {

	/**
	 * Does nothing when context or name is missing or
	 * AndroidContactsFactory.hasAllowReadContacts() is false. Sync flags are set only when the
	 * account is newly added, but removeOtherAccounts runs on every call that passes the guards.
	 */
	public static void createAccount(Context context, String accountName) {
		if (null == context || TextUtils.isEmpty(accountName)) {
			return;
		}
		if (!AndroidContactsFactory.hasAllowReadContacts()) {
			return;
		}
		if (!isExistAccount(context, accountName)) {
			Account newAccount = new Account(
					accountName, SyncAdapterColumns.ACCOUNT_TYPE);
			AccountManager am = AccountManager.get(context);
	        am.addAccountExplicitly(newAccount, null, null);
	        // Contact sync runs automatically only when both this per-account flag and the global
	        // master switch below are on.
	        ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, true);
	        ContentResolver.setMasterSyncAutomatically(true);
		}
        removeOtherAccounts(context, accountName);
	}
	
	/**
	 * Removes every account of this type that has a non-empty name; with no callback or handler
	 * the removals are asynchronous, so they may still be pending when this returns.
	 */
	public static void deleteALLAccount(Context context) {
		if (null == context) {
			return;
		}
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(SyncAdapterColumns.ACCOUNT_TYPE);
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (null != account && !TextUtils.isEmpty(account.name)) {
					am.removeAccount(new Account(account.name, SyncAdapterColumns.ACCOUNT_TYPE), null, null);
				}
			}
		}
	}
	
	/**
	 * Linear scan over the accounts of this type; false for a null context or an empty name.
	 */
	public static boolean isExistAccount(Context context, String accountName) {
		boolean ret = false;
		if (null == context || TextUtils.isEmpty(accountName)) {
			return ret;
		}
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(SyncAdapterColumns.ACCOUNT_TYPE);
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (null != account && accountName.equals(account.name)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Groups the account's Data rows by the user id stored in DATA5, so one SyncUser gathers every
	 * row that carries the same id.
	 */
	public static Map<Long, SyncUser> getAllAccountContactsUserIdMap(Context context, String accountName) {
		Map<Long, SyncUser> userMap = new HashMap<Long, SyncUser>();
		if (null == context || TextUtils.isEmpty(accountName)) {
			AZusLog.e("ContactManager",
					"getAllAccountContacts parameter is null");
			return userMap;
		}
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						Data.DATA5, ContactsContract.Data.DATA1,
						ContactsContract.Data.CONTACT_ID,
						ContactsContract.Data.RAW_CONTACT_ID,
						ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA3 }, 
						ContactsContract.RawContacts.ACCOUNT_TYPE + "=?" + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
						new String[] {  
								SyncAdapterColumns.ACCOUNT_TYPE,
								accountName }, null);
		if (cursor != null) {
			try {
				SyncUser syncUser;
				while (cursor.moveToNext()) {
					// Rows whose DATA5 reads as 0, or whose read throws, are skipped and create no
					// user.
					long userId = 0;
					try {
						userId = cursor.getLong(cursor
								.getColumnIndex(Data.DATA5));
						if (userId == 0) {
							continue;
						}
					} catch (Exception e) {
						continue;
					}
					
					syncUser = userMap.get(userId);
					if (syncUser == null) {
						syncUser = new SyncUser(userId);
						userMap.put(userId, syncUser);
					}
					// Contact and raw contact ids are overwritten by each row, so when one user id
					// spans several raw contacts the last row read wins.
					syncUser.mContactId = cursor.getLong(cursor
							.getColumnIndex(Data.CONTACT_ID));
					syncUser.mRawContactId = cursor.getLong(cursor.
							getColumnIndex(Data.RAW_CONTACT_ID));
					String mimetype = cursor.getString(cursor
							.getColumnIndex(Data.MIMETYPE));
					String phone = cursor.getString(cursor
							.getColumnIndex(Data.DATA1));
					// DATA1 is taken from rows of any MIME type, and only non-empty values replace
					// the phone, so a later empty DATA1 keeps the earlier value.
					if (!TextUtils.isEmpty(phone)) {
						syncUser.mPhone = phone;
					}
					
					// Only the four app MIME types are stored; a repeated type replaces its
					// earlier value, so mimeMaps never exceeds four entries.
					if (SyncAdapterColumns.MIME_PROFILE.equals(mimetype) 
							|| SyncAdapterColumns.MIME_CHAT
									.equals(mimetype)
							|| SyncAdapterColumns.MIME_CALL_VIDEO
									.equals(mimetype)
							|| SyncAdapterColumns.MIME_CALL_VOICE
									.equals(mimetype)) {
						syncUser.mimeMaps.put(mimetype, cursor
								.getString(cursor
										.getColumnIndex(Data.DATA3)));
					}
				}
			} catch (Exception e) {
				// A failure during the scan is logged, and the users collected so far are still
				// returned.
				AZusLog.e("ContactManager", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return userMap;
	}
	
	/**
	 * Keys the result by raw contact id. Each SyncUser's mUserId comes from the raw contact's
	 * SOURCE_ID, not DATA5, and its name from DISPLAY_NAME.
	 */
	public static Map<Long, SyncUser> getAllAccountContactsPhoneMap(Context context, String accountName) {
		Map<Long, SyncUser> phoneMap = new HashMap<Long, SyncUser>();
		if (null == context || TextUtils.isEmpty(accountName)) {
			AZusLog.e("ContactManager",
					"getAllAccountContacts parameter is null");
			return phoneMap;
		}
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						ContactsContract.RawContacts.SOURCE_ID,
						ContactsContract.Data.DATA1,
						ContactsContract.Data.CONTACT_ID,
						ContactsContract.Data.RAW_CONTACT_ID,
						ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA3,
						ContactsContract.Data.DISPLAY_NAME },
				ContactsContract.RawContacts.ACCOUNT_TYPE + "=?" + " AND "
						+ ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
				new String[] { SyncAdapterColumns.ACCOUNT_TYPE,
						accountName }, null);
		if (cursor != null) {
			try {
				// Column indices are resolved once before the loop rather than per row.
				int sourceIdIndex = cursor
						.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID);
				int phoneIndex = cursor
						.getColumnIndex(ContactsContract.Data.DATA1);
				int contactIdIndex = cursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID);
				int rawContactIdIndex = cursor
						.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
				int mimetypeIndex = cursor
						.getColumnIndex(ContactsContract.Data.MIMETYPE);
				int data3Index = cursor
						.getColumnIndex(ContactsContract.Data.DATA3);
				int nameIndex = cursor
						.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
				SyncUser syncUser;
				while (cursor.moveToNext()) {
					long rawContactId = cursor.getLong(rawContactIdIndex);
					long mContactsId = cursor.getLong(contactIdIndex);
					String mName = cursor.getString(nameIndex);
					long mCocoId = cursor.getLong(sourceIdIndex);
					// Name, contact id and user id come from the first row seen for a raw contact;
					// later rows only add phone or MIME data.
					syncUser = phoneMap.get(rawContactId);
					if (syncUser == null) {
						// rawContactId is a long, so this binds to SyncUser(long) and briefly sets
						// mUserId; the fields below then set both ids explicitly.
						syncUser = new SyncUser(rawContactId);
						syncUser.mRawContactId = rawContactId;
						syncUser.mContactId = mContactsId;
						syncUser.mName = mName;
						syncUser.mUserId = mCocoId;
						phoneMap.put(rawContactId, syncUser);
					}
					String mimetype = cursor.getString(mimetypeIndex);
					// Here the phone comes only from standard phone rows, and the last one read
					// wins when a raw contact has several.
					if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
							.equals(mimetype)) {
						String mPhone = cursor.getString(phoneIndex);
						syncUser.mPhone = mPhone;
					} else if (SyncAdapterColumns.MIME_PROFILE.equals(mimetype)
							|| SyncAdapterColumns.MIME_CHAT.equals(mimetype)
							|| SyncAdapterColumns.MIME_CALL_VIDEO
									.equals(mimetype)
							|| SyncAdapterColumns.MIME_CALL_VOICE
									.equals(mimetype)) {
						syncUser.mimeMaps.put(mimetype, cursor
								.getString(cursor
										.getColumnIndex(Data.DATA3)));
					}
				}
			} catch (Exception e) {
				AZusLog.e("ContactManager", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return phoneMap;
	}
	

	/**
	 * Groups users by phone: A and B with mPhone "555" and C with "777" give {"555": {A, B},
	 * "777": {C}}. Null users and users with an empty phone are left out, and since SyncUser does
	 * not override equals or hashCode, the sets compare by identity.
	 */
	public static Map<String, Set<SyncUser>> getAllAccountContactsPhoneMap(
			Map<Long, SyncUser> userMap) {
		Map<String, Set<SyncUser>> userSetMap = new HashMap<String, Set<SyncUser>>();
		if (null == userMap || userMap.size() == 0) {
			return userSetMap;
		}

		for (Map.Entry<Long, SyncUser> entry : userMap.entrySet()) {
			SyncUser user = entry.getValue();
			if (null == user || TextUtils.isEmpty(user.mPhone)) {
				continue;
			}
			Set<SyncUser> userSet = userSetMap.get(user.mPhone);
			if (null == userSet) {
				userSet = new HashSet<SyncUser>();
				userSet.add(user);
				userSetMap.put(user.mPhone, userSet);
			} else {
				userSet.add(user);
			}
		}
		return userSetMap;
	}
	
	/**
	 * For each user whose phone matches a contact outside this account, queues a new raw contact
	 * in this account unless a row with the user's id already exists there.
	 */
	public synchronized static void syncContacts(
			Context context, String accountName, List<SyncUser> syncUsers) {
		// The size check runs only after all of a user's operations are queued, so a single flush
		// can hold somewhat more than 50.
		final int PROCESS_BATCH_SIZE = 50;
		
		if (null == context || TextUtils.isEmpty(accountName)) {
			AZusLog.i("ContactManager",
					"syncContacts parameter is null");
			return;
		}

		if (syncUsers == null || syncUsers.size() == 0) {
			AZusLog.i("ContactManager",
					"syncContacts users is null");
			return;
		}

		ContentResolver contentResolver = context.getContentResolver();

		BatchOperation batch = new BatchOperation(context, contentResolver);
		for (SyncUser user : syncUsers) {
			// Users whose phone matches no contact outside this account are skipped, so no
			// standalone contact is created for them.
			ContactsIds ids = queryContactIdsByPhone(contentResolver, accountName, 
					user.mPhone);
			
			if (-1L == ids.mContactsId) {// if contacts list don't exists
										// contacts
				continue;
			}
			
			// Compared only against -1, so this acts as an existence check for the user id within
			// the account.
			long existRawContactId = queryRawContactIdByUserId(contentResolver, accountName,
					user.mUserId);
			if (-1L == existRawContactId) {// COCO contacts not exists, and
											// mobile exist contacts
				long COCORawContactsId = ids.mRawContactsId;
				if (-1L != COCORawContactsId) {
					addNewContact(context, accountName, user, COCORawContactsId, batch);
				}
			}
			
			if (batch.size() >= PROCESS_BATCH_SIZE) {
				batch.execute();
			}
		}
		// Flushes the remainder; execute returns at once when nothing is queued.
		batch.execute();
	}

	/**
	 * Queues one delete per user by mRawContactId, flushing every 50 operations and once at the
	 * end; users with no raw contact id set still produce a delete for id 0.
	 */
	public synchronized static void deleteContacts(Context context, String accountName, List<SyncUser> users) {
		final int PROCESS_BATCH_SIZE = 50;
		if (null == context || TextUtils.isEmpty(accountName)) {
			AZusLog.i("ContactManager",
					"deleteContacts parameter is null");
			return;
		}
		if (users == null || users.size() == 0) {
			AZusLog.i("ContactManager",
					"deleteContacts users is null");
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		BatchOperation batch = new BatchOperation(context, resolver);
		// Queue a delete for each raw contact
		for (SyncUser user : users) {
			deleteRawContact(context, user.mRawContactId, batch);
			if (batch.size() >= PROCESS_BATCH_SIZE) {
				batch.execute();
			}
		}
		batch.execute();
	}

	/**
	 * Returns DATA5 of the first row at the URI, falling back to SOURCE_ID when DATA5 reads as 0,
	 * and -1 for missing input or no row. A null cursor makes the moveToNext call throw, which is
	 * logged and leaves -1.
	 */
	public static long getCocoUserIdByUri(Context context, Uri uri) {
		if (null == context || null == uri) {
			return -1;
		}
		long cocoId = -1;

		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { Data.DATA5, ContactsContract.RawContacts.SOURCE_ID }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				cocoId = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.Data.DATA5));
				if (cocoId == 0) {
					cocoId = cursor.getLong(cursor
							.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
				}
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cocoId;
	}
	
	/**
	 * Returns the MIME type of the first row at the URI, or "" when input is missing, no row
	 * exists or the read fails.
	 */
	public static String getCocoTypeByUri(Context context, Uri uri) {
		if (null == context || null == uri) {
			return "";
		}
		String cocoType = "";

		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { Data.MIMETYPE }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				cocoType = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.MIMETYPE));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cocoType;
	}

	/**
	 * Matches DATA1 against the phone across all accounts of this type, whatever their name, and
	 * returns the first row's SOURCE_ID, or -1 when nothing matches.
	 */
	public static long getCocoUserIdByPhone(Context context, String phone) {
		if (null == context || TextUtils.isEmpty(phone)) {
			return -1;
		}
		long cocoId = -1;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] {
				ContactsContract.RawContacts.SOURCE_ID },
				ContactsContract.RawContacts.ACCOUNT_TYPE + "=?" + " AND "
						+ ContactsContract.Data.DATA1 + "=?",
				new String[] { SyncAdapterColumns.ACCOUNT_TYPE,
						String.valueOf(phone) }, null);
		try {
			if (cursor.moveToFirst()) {
				cocoId = cursor
						.getLong(cursor
								.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cocoId;
	}
	//------------------------private method----------------------------------

	private static void addNewContact(Context context, String accountName, 
			SyncUser user, long rawContactId, BatchOperation batch) {
		// Queues the new raw contact's rows through a ContactOperations chain on the shared batch;
		// only the last call receives rawContactId, the raw contact found by phone outside this
		// account.
		ContactOperations.createNewContact(context, user.mUserId, accountName,
				batch).addName(user.mName).addPhone(
				user.mPhone, CommonDataKinds.Phone.TYPE_MOBILE).addProfileAction(
				context, user).addChatAction(context, user).addVoicecallAction(
				context, user).addVideocallAction(context, user)
				.addAggExceptions(rawContactId);
	}

	/**
	 * Only queues the delete; nothing is removed until the batch executes.
	 */
	private static void deleteRawContact(Context context, long rawContactId, BatchOperation batch) {
		Uri rawContactUri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rawContactId);
		batch.add(ContactOperations.newDeleteCpo(rawContactUri, true).build());
	}
	
	/**
	 * Each NOT (col NOT NULL AND col = ?) keeps rows whose account column is NULL, such as local
	 * contacts, because a plain NOT (col = ?) evaluates to NULL for them in SQL and drops them.
	 * Rows of this account type or of this account name are excluded, and DATA1 must equal the
	 * phone. The ids stay -1 when no row matches.
	 */
	private static ContactsIds queryContactIdsByPhone(ContentResolver resolver,
			String accountName, String mPhone) {
		ContactsIds contactsIds = new ContactsIds();
		// Looks for the phone number among contacts outside this account
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, 
						ContactsContract.Data.RAW_CONTACT_ID, }, 
					"NOT (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " NOT NULL AND "
					+ ContactsContract.RawContacts.ACCOUNT_TYPE + " =? ) AND "
					+ "NOT (" + ContactsContract.RawContacts.ACCOUNT_NAME + " NOT NULL AND "
					+ "" + ContactsContract.RawContacts.ACCOUNT_NAME + " =? ) AND "
					+ ContactsContract.Data.DATA1 + "=?", 
				new String[] { SyncAdapterColumns.ACCOUNT_TYPE,
					accountName,
					mPhone }, 
				null);

		try {
			// Only the first matching row is used when several contacts share the phone.
			if (cursor.moveToFirst()) {
				contactsIds.mContactsId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				contactsIds.mRawContactsId = cursor.getLong(
						cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contactsIds;
	}
	
	/**
	 * Returns the Data row _ID of the first row in this account whose DATA5 equals userId, or -1
	 * when none exists or the read fails.
	 */
	private static long queryRawContactIdByUserId(ContentResolver resolver,
			String accountName, long userId) {
		long rawContactId = -1;
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data._ID, }, 
					ContactsContract.RawContacts.ACCOUNT_TYPE + "=?" 
					+ " AND " +
					ContactsContract.RawContacts.ACCOUNT_NAME + "=?" 
					+ " AND " +
					ContactsContract.Data.DATA5 + "=?", 
				new String[] { SyncAdapterColumns.ACCOUNT_TYPE,
						accountName,
						String.valueOf(userId) , }, 
				null);

		try {
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rawContactId;
	}
	
	/**
	 * Removes every account of this type whose name differs from accountName, so only the named
	 * one remains.
	 */
	private static void removeOtherAccounts(Context context, String accountName) {
		if (null == context || TextUtils.isEmpty(accountName)) {
			return;
		}
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(SyncAdapterColumns.ACCOUNT_TYPE);
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (null != account && !TextUtils.isEmpty(account.name) 
						&& !accountName.equals(account.name)) {
					am.removeAccount(new Account(account.name, SyncAdapterColumns.ACCOUNT_TYPE), null, null);
				}
			}
		}
    }

}
