/*
 * Reads the platform contacts provider. getAllContacts queries the Data table for phone, email and
 * structured-name rows and folds them by contact id into AndroidContactDB objects. After the first
 * query that returns a cursor, it registers a ContactsObserver on Contacts.CONTENT_URI.
 * getSortedIds runs a second query on the Contacts table to order contact ids and attach sort
 * keys. Static state carries between calls: the cached selection string, the observer, and
 * sortMode, which records whether the sort-key query works so later calls skip it once it has
 * failed.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(5)
public class AndroidCotactsFactory_2_0 {
    /**
     * Holds -1 when untried, 1 when sort-key ordering worked and 0 after falling back to
     * display-name ordering. Once 0, it is never reset, so the sort-key query is not tried again.
     */
    private static int sortMode = -1;
    /**
     * Built on first use by getQuerySelection and reused afterwards.
     */
    private static String querySelection = "";
    private static ContactsObserver contentObserver = null;

	public static HashMap<Integer, AndroidContactDB> getAllContacts(){
	    HashMap<Integer, AndroidContactDB> contacts = new HashMap<Integer, AndroidContactDB>();
	    // DATA1, DATA2, DATA3 and DATA5 mean different things per mimetype. For phones they are
	    // number, type and label; for emails, address, type and label; for structured names,
	    // display name, given name, family name and middle name.
	    String[] projection = { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA5, Data.PHOTO_ID, Data.RAW_CONTACT_ID, Data.LAST_TIME_CONTACTED, Data.TIMES_CONTACTED };
	    
	    ContentResolver cr = BabaApplication.getAppContext().getContentResolver();
	    // No sort order is given, so the rows of one contact can arrive in any order. Each row
	    // therefore looks up or creates its contact.
	    Cursor cursor = cr.query(Data.CONTENT_URI, projection, getQuerySelection(), null, null);
	    // A null cursor yields an empty map, which AndroidContactsFactory treats as a failed load,
	    // and no observer is registered.
	    if (cursor != null){
	        int idIdx = cursor.getColumnIndex(Data.CONTACT_ID);
	        int mimeTypeIdx = cursor.getColumnIndex(Data.MIMETYPE);
	        int data1Idx = cursor.getColumnIndex(Data.DATA1);
	        int data2Idx = cursor.getColumnIndex(Data.DATA2);
	        int data3Idx = cursor.getColumnIndex(Data.DATA3);
	        int data5Idx = cursor.getColumnIndex(Data.DATA5);
	        int photoIdIdx = cursor.getColumnIndex(Data.PHOTO_ID);
	        int rawContactIdIdx = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
	        int last_contacted_idx = cursor.getColumnIndex(Data.LAST_TIME_CONTACTED);
	        int times_contacted_idx = cursor.getColumnIndex(Data.TIMES_CONTACTED);
        	AndroidContactDB contact = null;
            while(cursor.moveToNext()){
                // Each row has its own try, so a row that throws is logged and skipped while the
                // rest are still read.
                try {
                    String mimeType = cursor.getString(mimeTypeIdx);
                    int id = cursor.getInt(idIdx);
                    int photoId = cursor.getInt(photoIdIdx);
                    contact = contacts.get(id);
                    if(contact == null){
                        contact = new AndroidContactDB(id);
                        contacts.put(id, contact);
                    }
                    // Rewritten on every row of the contact, so the PHOTO_ID of the last row read
                    // decides.
                    contact.setAvatarAvailable(photoId > 0);
                    if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)){
                        String phoneOriginal = cursor.getString(data1Idx);
                        // The derived value becomes the bean's map key, and the raw DATA1 text is
                        // kept as phoneOriginal.
                        String phone = HelperFunc.getNumberOfString(phoneOriginal);
                        int phoneType = cursor.getInt(data2Idx);
                        int rawContactId = cursor.getInt(rawContactIdIdx);
                        String label = cursor.getString(data3Idx);
                        int timesContacted = cursor.getInt(times_contacted_idx);
                        long lastTimeContacted = cursor.getLong(last_contacted_idx);
                        AndroidContactPhoneBean phoenBean = new AndroidContactPhoneBean();
                        phoenBean.setPhone(phone);
                        phoenBean.setPhoneOriginal(phoneOriginal);
                        phoenBean.setPhoneType(phoneType);
                        phoenBean.setRowContactId(rawContactId);
                        phoenBean.setLabel(label);
                        phoenBean.timesContacted = timesContacted;
                        phoenBean.last_timecontacted =lastTimeContacted; 
                        contact.addPhoneBean(phoenBean);
                    }else if(mimeType.equals(Email.CONTENT_ITEM_TYPE)){
                        String email = cursor.getString(data1Idx);
                        int emailType  = cursor.getInt(data2Idx);
                        String emailLabel = cursor.getString(data3Idx);
                        // addEmail drops rows whose address is empty.
                        contact.addEmail(new AndroidContactEmailBean(email, emailType, emailLabel));
                    }else if(mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)){
                        // A contact with several name rows, as from linked raw contacts, keeps the
                        // values of the last row read.
                        contact.setName(cursor.getString(data1Idx));
                        contact.setFirstName(cursor.getString(data2Idx));
                        contact.setLastName(cursor.getString(data3Idx));
                        contact.setMiddleName(cursor.getString(data5Idx));
                    }
                } catch (Exception e) {
                    AZusLog.e(AndroidCotactsFactory_2_0.class.getSimpleName(), e);
                } 
            }
            cursor.close();
            // Registered only once, and it also observes descendant URIs.
            // unRegisterContactsContentObserver resets the field so a later load registers again.
            if(contentObserver == null){
                contentObserver = new ContactsObserver();
                cr.registerContentObserver(Contacts.CONTENT_URI, true, contentObserver);
            }
	    }
	    return contacts;
	}
	
    /**
     * Produces a string of the form ( mimetype = '<phone type>' or mimetype = '<email type>' or
     * mimetype = '<name type>' ), with the three CONTENT_ITEM_TYPE constants written in as
     * literals.
     */
    private static String getQuerySelection(){
        if(!TextUtils.isEmpty(querySelection)){
            return querySelection;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(Data.MIMETYPE).append(" = '").append(Phone.CONTENT_ITEM_TYPE).append("'");
        buffer.append(" or ");
        buffer.append(Data.MIMETYPE).append(" = '").append(Email.CONTENT_ITEM_TYPE).append("'");
        buffer.append(" or ");
        buffer.append(Data.MIMETYPE).append(" = '").append(StructuredName.CONTENT_ITEM_TYPE).append("'");
        buffer.append(")");
        querySelection = buffer.toString();
        AZusLog.i("AndroidCotactsFactory_2_0", "querySelection--"+querySelection);
        return querySelection;
    }
	
	/**
	 * Both queries keep only contacts with a non-null display name and a phone number, ordered
	 * with localized collation. The second column is SORT_KEY_PRIMARY in mode 1 but DISPLAY_NAME
	 * in mode 0, and getSortedIds reads it as the sort key either way. Returns null when both
	 * queries throw.
	 */
	private static Cursor queryContactsForSort(ContentResolver cr){
        Cursor cursor = null;
        String[] projecttion2 = { Contacts._ID,Contacts.SORT_KEY_PRIMARY};
        if (sortMode == -1 || sortMode == 1) {
            try {
                cursor = cr.query(Contacts.CONTENT_URI, projecttion2,
                        "(" + Contacts.DISPLAY_NAME
                                + " is not null) and (" + Contacts.HAS_PHONE_NUMBER + "= 1)",
                        null,
                        Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
                sortMode = 1;
                return cursor;
            } catch (Exception e) {
                AZusLog.e(AndroidCotactsFactory_2_0.class.getSimpleName(), e);
            }
        }
        // Reached when the sort-key query threw or sortMode was already 0.
        sortMode = 0;
        cursor = null;
        String[] projecttion1 = { Contacts._ID, Contacts.DISPLAY_NAME };
        try {
            return cr.query(Contacts.CONTENT_URI, projecttion1, "(" + Contacts.DISPLAY_NAME + " is not null) and ("
                    + Contacts.HAS_PHONE_NUMBER + "= 1)", null, Contacts.DISPLAY_NAME + "  COLLATE LOCALIZED asc");
        } catch (Exception e) {
            AZusLog.e(AndroidCotactsFactory_2_0.class.getSimpleName(), e);
        }
        return null;
	}
	
	/**
	 * Appends to the caller's list without clearing it, and adds ids even when they are missing
	 * from allContacts. Contacts the sort query leaves out, such as those without a phone number,
	 * get no index. Example: sort rows (7, "a") and (3, "b") append 7 then 3 and set those
	 * contacts' sortKey to "a" and "b".
	 */
	public static void getSortedIds(List<Integer> sortedIds, Map<Integer,AndroidContactDB> allContacts) {
        Cursor cursor = queryContactsForSort(BabaApplication.getAppContext().getContentResolver());
        if(cursor == null){
            return;
        }
        try {
            // An empty cursor returns early, and the finally block still closes it.
            if (cursor.getCount() <= 0) {
                return;
            }
            cursor.moveToFirst();
            do {
                int contactId = cursor.getInt(0);
                String sortKey = cursor.getString(1);
                sortedIds.add(contactId);
                AndroidContactDB contactDB = allContacts.get(contactId);
                if(contactDB != null){
                    contactDB.setSortKey(sortKey);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            AZusLog.e(AndroidCotactsFactory_2_0.class.getSimpleName(), e);
        } finally {
            cursor.close();
        }
       
	}
	
	/**
	 * 注销观察者
	 */
	public static void unRegisterContactsContentObserver(){
	    // Does nothing when no observer is registered.
	    if(contentObserver != null){
	        BabaApplication.getAppContext().getContentResolver().unregisterContentObserver(contentObserver);
	        contentObserver = null;
	    }
	}
}
