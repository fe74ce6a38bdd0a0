/*
 * Mirrors the app's users into the Android contacts provider under one account of the app's type.
 * ensureAccount creates that account and removes any others of the type. For each user whose phone
 * matches a contact from another account, syncContacts builds the account's data through
 * RawContactOps with that contact's raw id, while deleteContacts queues raw contact deletions.
 * Both methods write through a BatchOperation that is flushed every 50 operations.
 * getAllAccountContacts reads the account's rows back as SyncUsers keyed by the data5 user id.
 */
package com.braranor.cocovoice.activity.contacts.sync.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.contacts.sync.bean.ContactsIds;
import com.braranor.cocovoice.activity.contacts.sync.model.SyncUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one "com.braranor.baba" account for the signed-in user, along with its rows in the
 * contacts provider.
 */
@SuppressLint("NewApi")
public class ContactManager {
	/**
	 * Does nothing unless context and name are given and contacts are supported. A missing account
	 * is added with no password or extras, gets automatic sync for the contacts authority, and
	 * turns on the device-wide auto-sync switch. Other accounts of the type are removed even when
	 * this one already existed.
	 */
	public static void ensureAccount(Context context, String userIdString) {
		if (context == null || TextUtils.isEmpty(userIdString)) {
			return;
		}
		
		if (ContactsFactory.isContactsSupported()) {
			if (!hasAccount(context, userIdString)) {
				Account account = new Account(userIdString,
						"com.braranor.baba");
				AccountManager accountManager = AccountManager.get(context);
				accountManager.addAccountExplicitly(account, null, null);
				ContentResolver.setSyncAutomatically(account,
						ContactsContract.AUTHORITY, true);
				ContentResolver.setMasterSyncAutomatically(true);
			}
			removeOtherAccounts(context, userIdString);
		}
		
	}
	
	/**
	 * Removes every account of the type. With no callback, the removals finish asynchronously
	 * after this method returns.
	 */
	public static void removeAccounts(Context context) {
		if (context == null) {
			return;
		}
		
		Account[] mAccounts = AccountManager.get(context).getAccountsByType(
				"com.braranor.baba");
		if (mAccounts != null && mAccounts.length > 0) {
			for (Account mAccount : mAccounts) {
				if (mAccount != null && !TextUtils.isEmpty(mAccount.name)) {
					AccountManager.get(context).removeAccount(
							new Account(mAccount.name,
									"com.braranor.baba"), null, null);
				}
			}
		}
	}

	/**
	 * Runs the same loop as removeAccounts but keeps the account whose name equals userIdString
	 * exactly.
	 */
	private static void removeOtherAccounts(Context context, String userIdString) {
		if (context == null || TextUtils.isEmpty(userIdString)) {
			return;
		}
		
		Account[] mAccounts = AccountManager.get(context).getAccountsByType(
				"com.braranor.baba");
		if (mAccounts != null && mAccounts.length > 0) {
			for (Account mAccount : mAccounts) {
				if (mAccount != null && !TextUtils.isEmpty(mAccount.name)
						&& !userIdString.equals(mAccount.name)) {
					AccountManager.get(context).removeAccount(
							new Account(mAccount.name,
									"com.braranor.baba"), null, null);
				}
			}
		}
	}

	/**
	 * Matches the name exactly and case-sensitively among accounts of the app's type.
	 */
	public static boolean hasAccount(Context context, String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return false;
		}

		Account[] mAccounts = AccountManager.get(context).getAccountsByType(
				"com.braranor.baba");
		if (mAccounts != null && mAccounts.length > 0) {
			for (Account mAccount : mAccounts) {
				if (mAccount != null && accountName.equals(mAccount.name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty map, never null, on bad arguments or a null cursor. Rows are grouped by the
	 * user id in data5, so one SyncUser collects every matching row for that user.
	 */
	public static Map<Long, SyncUser> getAllAccountContacts(Context context,
			String accountName) {
		Map<Long, SyncUser> result = new HashMap<Long, SyncUser>();
		if (context == null || TextUtils.isEmpty(accountName)) {
			AZusLog.e("ContactManager", "getAllAccountContacts parameter is null");
			return result;
		}

		// data5 holds the user id, data3 the status of the mimetype row
		Cursor mCursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { "data5",
						CommonDataKinds.Phone.NUMBER,
						ContactsContract.Data.CONTACT_ID,
						ContactsContract.Data.RAW_CONTACT_ID,
						ContactsContract.Data.MIMETYPE,
						"data3" },
				RawContacts.ACCOUNT_TYPE + "=? AND "
						+ RawContacts.ACCOUNT_NAME + "=?",
				new String[] { "com.braranor.baba", accountName },
				null);
		if (mCursor == null) {
			return result;
		}
		try {
			while (mCursor.moveToNext()) {
				long userId;
				// Rows with a zero or unreadable user id are skipped.
				try {
					userId = mCursor.getLong(mCursor
							.getColumnIndex("data5"));
					if (userId == 0) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}

				SyncUser mUser = result.get(userId);

				if (mUser == null) {
					mUser = new SyncUser(userId);
				}
				// These fields are set before the MIME type check. For a user already in the map,
				// even a skipped row updates contactId and rawContactId, so the last row read
				// wins. The phone is only replaced by a non-empty value.
				mUser.contactId = mCursor.getLong(mCursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				mUser.rawContactId = mCursor.getLong(mCursor
						.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				String mMimeType = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.Data.MIMETYPE));
				String mPhone = mCursor.getString(mCursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				if (!TextUtils.isEmpty(mPhone)) {
					mUser.phone = mPhone;
				}
				// Only the four app MIME types are recorded, each with its data3 status. A user
				// seen only in other rows never enters the result.
				if ("vnd.android.cursor.item/vnd.baba.profile".equals(mMimeType)
						|| "vnd.android.cursor.item/vnd.baba.chat".equals(mMimeType)
						|| "vnd.android.cursor.item/vnd.baba.call.video".equals(mMimeType)
						|| "vnd.android.cursor.item/vnd.baba.call.voice".equals(mMimeType)) {
					String status = mCursor.getString(mCursor
							.getColumnIndex("data3"));
					mUser.mimeTypes.put(mMimeType, status);
				} else {
					continue;
				}
				result.put(userId, mUser);
			}
		} catch (Exception e) {
			// An error mid-iteration stops the loop, but the users gathered so far are still
			// returned.
			AZusLog.e("ContactManager", e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Synchronized on the class, so it never runs at the same time as deleteContacts. A user is
	 * skipped when no contact outside this account stores exactly user.phone as its number.
	 */
	public static synchronized void syncContacts(Context context,
			String accountName, List<SyncUser> users) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			AZusLog.i("ContactManager", "syncContacts parameter is null");
			return;
		}

		if (users == null || users.size() == 0) {
			AZusLog.i("ContactManager", "syncContacts users is null");
			return;
		}
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batchOperation = new BatchOperation(context, resolver);
		for (SyncUser user : users) {
			ContactsIds ids = findContactIds(resolver, accountName,
					user.phone);
			if (-1L == ids.mContactsId) {
				continue;
			}
			long rawContactId = findRawContactId(resolver, accountName,
					user.userId);
			// Data is added only when findRawContactId finds no row of this account for the user
			// id and the other contact has a raw id.
			if (-1L == rawContactId && -1L != ids.mRawContactsId) {
				// to be added
				addContactData(context, accountName, user, ids.mRawContactsId,
						batchOperation);
			}

			// The size is checked after each user, so a batch can pass 50 by one user's
			// operations; for example, 48 queued plus 6 added flushes 54. The flush after the loop
			// writes the rest.
			if (batchOperation.count() >= 50) {
				batchOperation.flush();
			}
		}
		// remove left data
		batchOperation.flush();
	}

	/**
	 * Deletes by each SyncUser's rawContactId, such as those filled in by getAllAccountContacts.
	 * It uses the same class lock and 50-operation flushing as syncContacts.
	 */
	public static synchronized void deleteContacts(Context context,
			String accountName, List<SyncUser> users) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			AZusLog.i("ContactManager", "deleteContacts parameter is null");
			return;
		}

		if (users == null || users.size() == 0) {
			AZusLog.i("ContactManager", "deleteContacts users is null");
			return;
		}
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batchOperation = new BatchOperation(context, resolver);
		for (SyncUser user : users) {
			deleteRawContact(context, user.rawContactId, batchOperation);

			if (batchOperation.count() >= 50) {
				batchOperation.flush();
			}
		}
		// remove left data
		batchOperation.flush();
	}

	/**
	 * Returns -1 for null arguments, no row, or any failure, including a null cursor, whose
	 * moveToNext throws into the catch. Only the first row is read.
	 */
	public static long getSourceId(Context context, Uri uri) {
		if (context == null || uri == null) {
			return -1L;
		}

		long userId = -1L;
		// data5 holds the user id; sourceid is the fallback when it is 0
		Cursor mCursor = context.getContentResolver().query(
				uri,
				new String[] { "data5",
						"sourceid" },
				null, null, null);
		try {
			if (mCursor.moveToNext()) {
				userId = mCursor.getLong(mCursor
						.getColumnIndex("data5"));
				// A data5 of 0 falls back to the sourceid column, so data5 0 with sourceid "42"
				// gives 42.
				if (userId == 0) {
					userId = mCursor.getLong(mCursor
							.getColumnIndex("sourceid"));
				}
			}

		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return userId;

	}

	/**
	 * Reads the first row's MIME type; "" covers null arguments, an empty result and failures.
	 */
	public static String getMimeType(Context context, Uri uri) {
		if (context == null || uri == null) {
			return "";
		}

		String mimeType = "";
		Cursor mCursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.Data.MIMETYPE }, null,
				null, null);
		try {
			if (mCursor.moveToNext()) {
				mimeType = mCursor.getString(mCursor
						.getColumnIndex(ContactsContract.Data.MIMETYPE));
			}

		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mimeType;
	}

	/**
	 * 添加相关联系人数据
	 * 
	 * @param context
	 *            the context
	 * @param accountName
	 *            the account the contact belongs to
	 * @param user
	 *            the SyncUser object
	 * @param rawContactId
	 *            the RawContactId for this user in the RawContacts database
	 * @param batchOperation
	 *            the batch the operations are queued in
	 */
	private static void addContactData(Context context, String accountName,
			SyncUser user, long rawContactId, BatchOperation batchOperation) {
		// Put the data in the contacts provider
		RawContactOps ops = RawContactOps.create(context, user.userId,
				accountName, batchOperation);

		// The builder is created with the shared batch and ends by linking to rawContactId, the
		// other account's raw contact found by findContactIds.
		ops.setDisplayName(user.name)
				.addPhone(user.phone, Phone.TYPE_MOBILE)
				.addProfile(context, user)
				.addChat(context,user)
				.addVoiceCall(context,user)
				.addVideoCall(context,user)
				.linkRawContact(rawContactId);
	}

	private static void deleteRawContact(Context context, long rawContactId,
			BatchOperation batchOperation) {
		Builder builder = RawContactOps.newDeleteBuilder(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI,
						rawContactId), true);
		batchOperation.enqueue(builder.build());
	}

	/**
	 * Find the contact Ids of another account associated with a phone number.
	 */
	private static ContactsIds findContactIds(ContentResolver resolver,
			String accountName, String phone) {
		// The selection drops rows whose account type is the app's type or whose account name is
		// accountName, and keeps rows with a null type or name. The number must equal phone
		// exactly as stored. Only the first match is used; otherwise ids keeps its defaults.
		ContactsIds ids = new ContactsIds();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] {
				Data.CONTACT_ID, Data.RAW_CONTACT_ID },
				"NOT (" + RawContacts.ACCOUNT_TYPE
						+ " NOT NULL AND " + RawContacts.ACCOUNT_TYPE
						+ " =? ) AND NOT (" + RawContacts.ACCOUNT_NAME
						+ " NOT NULL AND " + RawContacts.ACCOUNT_NAME
						+ " =? ) AND " + CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { "com.braranor.baba", accountName, phone },
				null);
		try {
			if (c.moveToFirst()) {
				ids.mContactsId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
				ids.mRawContactsId = c.getLong(c
						.getColumnIndex(Data.RAW_CONTACT_ID));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	/**
	 * Find the id of this account's data row for userId, -1 if there is none.
	 */
	private static long findRawContactId(ContentResolver resolver,
			String accountName, long userId) {
		long ret = -1L;
		// Returns the Data._ID of the first matching data row, not its RAW_CONTACT_ID;
		// syncContacts only compares it with -1.
		Cursor c = resolver.query(Data.CONTENT_URI,
				new String[] { Data._ID }, RawContacts.ACCOUNT_TYPE
						+ "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND "
						+ "data5" + "=?",
				new String[] { "com.braranor.baba", accountName,
						String.valueOf(userId) }, null);
		try {
			if (c.moveToFirst()) {
				ret = c.getLong(c
						.getColumnIndex(Data._ID));
			}
		} catch (Exception e) {
			AZusLog.e("ContactManager", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
}
