/*
 * Static helpers for contact cards. They start ContactCardInfoActivity in send or view mode, read
 * a picked phonebook contact into a ContactCardModel, and hand a model to the system contacts
 * editor. Models reach the activity as JSON under the "model" extra, with "type" set to 1 for send
 * and 2 for view. Reading and saving both go through ContactTypeMapper, so the card's own phone
 * and email type codes convert to and from Android's contact type constants.
 */
package com.braranor.cocovoice.activity.chat.contactcard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactEmailModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactPhoneModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCardUtil {

	/**
	 * Send mode also carries the peer uid and chat type the activity needs to send; view mode
	 * omits them.
	 */
	public static void launchSendContact(Context context, long uid,
			ContactCardModel model,int chatType) {
		Intent intent = new Intent(context, ContactCardInfoActivity.class);
		intent.putExtra("type", 1);
		if (model != null) {
			intent.putExtra("model",JSONUtils.toJson(model));
		}
		intent.putExtra("touid", uid);
		intent.putExtra("chattype", chatType);
		context.startActivity(intent);
	}

	public static void launchViewContact(Context context, ContactCardModel model) {
		Intent intent = new Intent(context, ContactCardInfoActivity.class);
		intent.putExtra("type", 2);
		if (model != null) {
			intent.putExtra("model",JSONUtils.toJson(model));
		}
		context.startActivity(intent);
	}

	/**
	 * 根据url读取联系人:
	 * 	1.先查询出id   2.再使用id查询出其他联系人的属性
	 */
	public static ContactCardModel readContactFromUri(Uri uri) {
		ContactCardModel model = null;
		Cursor cur = null;
		try {
			cur = BabaApplication.getAppContext().getContentResolver().query(uri, null, null, null, null);
			// Only the first row is used. Its contact id drives a second query over the Data
			// table.
			if (cur != null && cur.moveToFirst()) {
				final int idColumn = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
				String id = cur.getString(idColumn);
				// Closed before the second query so two cursors are never open at once. The
				// finally block closes it again to cover the exception path.
				closeCursor(cur);
				model = queryContactById(id);
			}

		} catch (Exception e) {
			AZusLog.e("ContactCardUtil", e);
		} finally {
			closeCursor(cur);
		}
		if(model != null){
			AZusLog.e("ContactCardUtil", model.toString());
		}
		// Null when the uri yields no row or the id lookup throws.
		return model;
	}
	
	/**
	 * One query fetches every Data row of the contact, and each row is handled by its MIMETYPE.
	 * DATA1 holds the phone number, email address or company. DATA2 holds the phone or email type,
	 * or the given name. DATA3 holds the label, or the family name. DATA5 holds the middle name.
	 */
	private static ContactCardModel queryContactById(String contact_id) {
		ContactCardModel contactCardModel = new ContactCardModel();
		Cursor cursor = null;
		try {
			cursor = BabaApplication.getAppContext().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
					new String[] { 
							ContactsContract.Data.CONTACT_ID, 
							ContactsContract.Data.MIMETYPE,
							ContactsContract.Data.DATA1, 
							ContactsContract.Data.DATA2, 
							ContactsContract.Data.DATA3,
							ContactsContract.Data.DATA5}, 
					ContactsContract.Data.CONTACT_ID + "=?", 
					new String[] { contact_id },
					null);
			if (cursor == null) {
				// A query that returns no cursor still yields an empty, non-null model.
				return contactCardModel;
			}
			// 取得电话号码(可能存在多个号码)
			// 取得联系人名字
			final int contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			final int mineTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
			final int data1Index = cursor.getColumnIndex(ContactsContract.Data.DATA1);
			final int data2Index = cursor.getColumnIndex(ContactsContract.Data.DATA2);
			final int data3Index = cursor.getColumnIndex(ContactsContract.Data.DATA3);
			final int data5Index = cursor.getColumnIndex(ContactsContract.Data.DATA5);
			
			while (cursor.moveToNext()) {
				final String mineType = cursor.getString(mineTypeIndex);
				if (mineType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					final String number = cursor.getString(data1Index);
					final int type = cursor.getInt(data2Index);
					final String label = cursor.getString(data3Index);

					// Empty numbers are skipped and repeats are dropped, so a number stored twice
					// appears once. A custom label is kept only when it is non-empty.
					if (!TextUtils.isEmpty(number) && !contactCardModel.containPhoneNumber(number)) {
						ContactPhoneModel phone = new ContactPhoneModel();
						phone.setNumber(number);
						phone.setType(ContactTypeMapper.toModelPhoneType(type));
						if (!TextUtils.isEmpty(label)) {
							phone.setLabel(label);
						}
						contactCardModel.add(phone);
					}
					continue;
				}
				
				if (mineType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
					final String address = cursor.getString(data1Index);
					final int type = cursor.getInt(data2Index);
					final String label = cursor.getString(data3Index);
					// Emails follow the same rules as phones: the address must be non-empty and
					// not already present.
					if (!TextUtils.isEmpty(address) && !contactCardModel.containEmailAddress(address)) {
						ContactEmailModel email = new ContactEmailModel();
						email.setAddress(address);
						email.setType(ContactTypeMapper.toModelEmailType(type));
						if (!TextUtils.isEmpty(label)) {
							email.setLabel(label);
						}
						contactCardModel.add(email);
					}
					continue;
				}
				
				if (mineType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					final String company = cursor.getString(data1Index);
					// Only the first non-empty company is kept; later organization rows are
					// ignored once one is set.
					if(TextUtils.isEmpty(contactCardModel.getCompany())){
						contactCardModel.setCompany(company);	
					}
					continue;
				}
				
				if( mineType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
					final String firstName = cursor.getString(data2Index);
					final String lastName = cursor.getString(data3Index);
					final String middleName = cursor.getString(data5Index);
					// If several name rows exist, the last one read wins, because each row
					// overwrites all three parts.
					contactCardModel.setFirstName(firstName);
					contactCardModel.setLastName(lastName);
					contactCardModel.setMiddleName(middleName);
					continue;
				}
			}
			return contactCardModel;
		} catch (Exception e) {
			AZusLog.e("ContactCardUtil", e);
		} finally {
			closeCursor(cursor);
		}
		// Reached only after an exception, returning whatever was collected before it.
		return contactCardModel;
	}
	
	/**
	 * Close errors are logged and swallowed, so a cursor can be closed from both the try and the
	 * finally block.
	 */
	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			AZusLog.e("ContactCardUtil", e);
		}
	}
	
	
	@SuppressLint("InlinedApi")
	public static void saveContactToPhonebook(Context ctx, ContactCardModel model) {
		// Set before the null check, so the flag changes even when nothing is saved.
		CocoBaseActivity.updateChecked.set(true);
		if (model == null) {
			return;
		}
		ArrayList<ContentValues> contactCardDataOperationList = new ArrayList<ContentValues>();
		// Insert or edit a contact
		Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		contactIntent.setType(Contacts.CONTENT_ITEM_TYPE);

		if (!TextUtils.isEmpty(model.getCompany())) {
			contactIntent.putExtra(Intents.Insert.COMPANY, model.getCompany());
		}
		
		// The full name and company go in as plain Insert extras. The name parts, emails and
		// phones go as Data rows under Intents.Insert.DATA, and any row a builder returns null for
		// is skipped.
		String fullName = model.getFullName();
		if(!TextUtils.isEmpty(fullName)){
			contactIntent.putExtra(Intents.Insert.NAME, fullName);
		}
		
		//ExtendName
		ContentValues contentValues = buildNameValues(model);
		if(contentValues != null){
			contactCardDataOperationList.add(contentValues);
		}
		
		//Email
		List<ContactEmailModel> emails = model.getEmails();
		for (ContactEmailModel email: emails) {
			contentValues = buildEmailValues(email);
			if(contentValues != null){
				contactCardDataOperationList.add(contentValues);
			}
		}

		//Phone
		List<ContactPhoneModel> phones = model.getPhones();
		for (ContactPhoneModel phone: phones) {
			contentValues = buildPhoneValues(phone);
			if(contentValues != null){
				contactCardDataOperationList.add(contentValues);
			}
		}
		
		contactIntent.putParcelableArrayListExtra(Intents.Insert.DATA, contactCardDataOperationList);
		// The user completes the save in the system editor; nothing is written to the phonebook
		// here.
		ctx.startActivity(contactIntent);
	}

	private static ContentValues buildNameValues(ContactCardModel model) {
		if(model == null){
			return null;
		}
		final String firstName = model.getFirstName();
		final String middleName = model.getMiddleName();
		final String lastName = model.getLastName();
		// No row at all when every name part is empty, so the caller adds nothing for the name.
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(lastName)) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		
		if (!TextUtils.isEmpty(firstName)) {
			values.put(StructuredName.GIVEN_NAME, firstName);
		}

		if (!TextUtils.isEmpty(middleName)) {
			values.put(StructuredName.MIDDLE_NAME, middleName);
		}
		
		if (!TextUtils.isEmpty(lastName)) {
			values.put(StructuredName.FAMILY_NAME, lastName);	
		}
		
		return values;
	}
	
	@SuppressLint("InlinedApi")
	private static ContentValues buildPhoneValues(ContactPhoneModel phone) {
		// A phone with no number gives null. The phone's label is not carried into the row.
		if (phone == null || TextUtils.isEmpty(phone.getNumber())) {
			return null;
		}
		int type = phone.getType();

		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone.getNumber());
		// Any model code the mapper does not know becomes TYPE_MOBILE.
		values.put(Phone.TYPE, ContactTypeMapper.toAndroidPhoneType(type));
		return values;
	}

	@SuppressLint("InlinedApi")
	private static ContentValues buildEmailValues(ContactEmailModel email) {
		// An email with no address gives null. Unknown type codes become TYPE_WORK.
		if (email == null || TextUtils.isEmpty(email.getAddress())) {
			return null;
		}
		int type = email.getType();

		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		values.put(Email.DATA, email.getAddress());
		values.put(Email.TYPE, ContactTypeMapper.toAndroidEmailType(type));
		return values;
	}

	// Maps the card's phone/email type codes to Android contact types and back
	public static class ContactTypeMapper{
		/**
		 * Keys are the card's codes and values are Android's constants. For phones, 3 is mobile, 2
		 * is work and 1 is home; for emails, 1 is home and 2 is work.
		 */
		public static Map<Integer, Integer> phoneTypes = new HashMap<Integer, Integer>();
		public static Map<Integer, Integer> emailTypes = new HashMap<Integer, Integer>();
		static{
			phoneTypes.put(3, Phone.TYPE_MOBILE);
			phoneTypes.put(2, Phone.TYPE_WORK);
			phoneTypes.put(1, Phone.TYPE_HOME);
			
			emailTypes.put(1, Email.TYPE_HOME);
			emailTypes.put(2, Email.TYPE_WORK);
		}
		
		public static int toModelPhoneType(int type){
			// Reverse lookup by scanning values; each Android type appears once, so any match is
			// unique. Example: Phone.TYPE_WORK returns 2, while TYPE_OTHER or any other unmapped
			// type falls back to 3, the mobile code.
			for (Map.Entry<Integer, Integer> entry: phoneTypes.entrySet()) {
				if(entry.getValue() == type){
					return entry.getKey();
				}
			}
			return 3;
		}
		
		public static int toAndroidPhoneType(int type){
			// Example: 1 gives Phone.TYPE_HOME; 0 or any other missing key gives TYPE_MOBILE.
			Integer value = phoneTypes.get(type);
			if(value != null){
				return value;
			}
			return Phone.TYPE_MOBILE;
		}
		
		public static int toModelEmailType(int type){
			// The same reverse scan for emails. Anything other than TYPE_HOME and TYPE_WORK
			// becomes 2, the work code, so such an address is later saved back as work.
			for (Map.Entry<Integer, Integer> entry: emailTypes.entrySet()) {
				if(entry.getValue() == type){
					return entry.getKey();
				}
			}
			return 2;
		}
		
		public static int toAndroidEmailType(int type){
			// Codes other than 1 and 2 save as Email.TYPE_WORK.
			Integer value = emailTypes.get(type);
			if(value != null){
				return value;
			}
			return Email.TYPE_WORK;
		}
		
	}
}
