/*
 * Reads the device contacts through the ContactsContract provider. readAllContacts runs one query
 * over the Data table limited to phone, email and structured-name rows, merges the rows into one
 * ContactInfo per contact id, and after its first read with a cursor registers
 * ContactsChangeObserver on the contacts URI. loadSortKeys queries the Contacts table for ids in
 * localized sort order, falling back to ordering by display name when the sort-key query throws,
 * and sortKeyMode remembers which form to use. The selection string is built once and reused.
 */
package com.braranor.cocovoice.activity.contacts.model;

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
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(5)
public class ContactsReader {
    /**
     * -1 means untried, 1 means the sort_key query is used, 0 means the display_name fallback;
     * once 0 it never changes back.
     */
    private static int sortKeyMode = -1;
    /**
     * Empty means the selection has not been built yet.
     */
    private static String selectionCache = "";
    /**
     * Non-null once registered, which keeps later reads from registering a second observer.
     */
    private static ContactsChangeObserver contactsObserver;

    public ContactsReader() {
    }

    /**
     * Returns an empty map when the provider gives no cursor, and the observer is then not
     * registered.
     */
    public static HashMap<Integer, ContactInfo> readAllContacts() {
        HashMap<Integer, ContactInfo> contacts = new HashMap<Integer, ContactInfo>();
        Cursor cursor = null;
        cursor = BabaApplication.getAppContext().getContentResolver().query(Data.CONTENT_URI,new String[]{
                        Data.CONTACT_ID, Data.MIMETYPE, StructuredName.DISPLAY_NAME, Phone.TYPE, Phone.LABEL, StructuredName.MIDDLE_NAME, Phone.PHOTO_ID, Phone.RAW_CONTACT_ID, Phone.LAST_TIME_CONTACTED, Phone.TIMES_CONTACTED
                },buildSelection(),null,null);

        if (cursor == null) {
            return contacts;
        } else {
            // Data rows keep their fields in shared generic columns, so Phone.NUMBER resolves to
            // the same column as StructuredName.DISPLAY_NAME and the phone type and label columns
            // are reused for email rows; what each index holds depends on the row's MIME type.
            int contactIdx = cursor.getColumnIndex(Data.CONTACT_ID);
            int typeIdx = cursor.getColumnIndex(Data.MIMETYPE);
            int nameIdx = cursor.getColumnIndex(StructuredName.DISPLAY_NAME);
            int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);
            int phoneType = cursor.getColumnIndex(Phone.TYPE);
            int phoneLabel = cursor.getColumnIndex(Phone.LABEL);
            int middleNameIdx = cursor.getColumnIndex(StructuredName.MIDDLE_NAME);
            int photoIdIdx = cursor.getColumnIndex(Phone.PHOTO_ID);
            int rawContactIdx = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
            int lastTimeContactedIdx=cursor.getColumnIndex(Phone.LAST_TIME_CONTACTED);
            int timesContactedIdx=cursor.getColumnIndex(Phone.TIMES_CONTACTED);

            while (cursor.moveToNext()) {
                // A row that fails is logged and skipped, and the remaining rows are still read.
                try {
                    String mimeType = cursor.getString(typeIdx);
                    ContactInfo contactInfo = null;
                    int contactId = cursor.getInt(contactIdx);
                    int photoId = cursor.getInt(photoIdIdx);
                    // Rows of one contact can come in any order; the first creates the ContactInfo
                    // and later ones add to it.
                    if (contacts.containsKey(contactId)) {
                        contactInfo = (ContactInfo) contacts.get(Integer.valueOf(contactId));
                    } else {
                        contactInfo = new ContactInfo(contactId);
                        contacts.put(Integer.valueOf(contactId), contactInfo);
                    }
                    // Each row overwrites the flag, so the contact's last row decides it.
                    contactInfo.setHasPhoto(photoId > 0);
                    if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        final String originalPhone = cursor.getString(phoneIdx);
                        // The normalized digits become the phone key in ContactInfo, so two
                        // spellings of a number that normalize to the same string keep only the
                        // later entry.
                        String normalizedPhone = AppUtils.normalizeDigits(originalPhone);
                        int phoneType1 = cursor.getInt(phoneType);
                        int rawContactId = cursor.getInt(rawContactIdx);
                        String label = cursor.getString(phoneLabel);
                        int timesContacted = cursor.getInt(timesContactedIdx);
                        long lastTimeContacted = cursor.getLong(lastTimeContactedIdx);
                        PhoneEntry p = new PhoneEntry();
                        p.setNormalizedPhone(normalizedPhone);
                        p.setOriginalPhone(originalPhone);
                        p.setType(phoneType1);
                        p.setLabelId(rawContactId);
                        p.setCustomLabel(label);
                        p.timesContacted = timesContacted;
                        p.lastTimeContacted = lastTimeContacted;
                        contactInfo.addPhone(p);
                    } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                        final String address = cursor.getString(phoneIdx);
                        int emailType = cursor.getInt(phoneType);
                        String emailLabel = cursor.getString(phoneLabel);
                        // addEmail drops entries whose address is empty.
                        contactInfo.addEmail(new EmailEntry(address, emailType, emailLabel));
                    } else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        contactInfo.setDisplayName(cursor.getString(nameIdx));
                        contactInfo.setPhoneNumber(cursor.getString(phoneType));
                        contactInfo.setLookupKey(cursor.getString(phoneLabel));
                        contactInfo.setNormalizedName(cursor.getString(middleNameIdx));
                    }
                } catch (Exception ex) {
                    AZusLog.e("AndroidCotactsFactory_2_0", ex);
                }
            }

            cursor.close();
            if (null == ContactsReader.contactsObserver) {
                contactsObserver = new ContactsChangeObserver();
                BabaApplication.getAppContext().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, contactsObserver);
            }

            return contacts;
        }
    }

    /**
     * Example result: ( mimetype = 'vnd.android.cursor.item/phone_v2' or mimetype =
     * 'vnd.android.cursor.item/email_v2' or mimetype = 'vnd.android.cursor.item/name').
     */
    private static String buildSelection() {
        if (!TextUtils.isEmpty(ContactsReader.selectionCache)) {
            return ContactsReader.selectionCache;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("( ");
            sb.append(Data.MIMETYPE).append(" = \'").append(Phone.CONTENT_ITEM_TYPE).append("\'").append(" or ").append(Data.MIMETYPE).append(" = \'").append(Email.CONTENT_ITEM_TYPE).append("\'").append(" or ").append(Data.MIMETYPE).append(" = \'").append(StructuredName.CONTENT_ITEM_TYPE).append("\'").append(")");
            ContactsReader.selectionCache = String.valueOf(sb);
            AZusLog.i("AndroidCotactsFactory_2_0", "querySelection--" + ContactsReader.selectionCache);
            return String.valueOf(sb);
        }
    }

    /**
     * Both queries return only contacts that have a display name and a phone number. A sort_key
     * query that throws sets mode 0, so later calls go straight to the display_name query; the
     * result can be null.
     */
    private static Cursor querySortedContactIds(ContentResolver resolver) {
        Cursor cursor = null;
        String[] attr = new String[]{Contacts._ID, Contacts.SORT_KEY_PRIMARY};

        try {
            if (sortKeyMode == -1 || sortKeyMode == 1) {
                cursor = resolver.query(Contacts.CONTENT_URI, attr, "(display_name is not null) and (has_phone_number= 1)", (String[]) null, "sort_key COLLATE LOCALIZED asc");
                sortKeyMode = 1;
                return cursor;
            }
        } catch (Exception e) {
            AZusLog.e("AndroidCotactsFactory_2_0", e);
        }

        sortKeyMode = 0;
        attr = new String[]{Contacts._ID, Contacts.DISPLAY_NAME};

        try {
            cursor = resolver.query(Contacts.CONTENT_URI, attr, "(display_name is not null) and (has_phone_number= 1)", (String[]) null, Contacts.DISPLAY_NAME + "  COLLATE LOCALIZED asc");
        } catch (Exception e) {
            AZusLog.e("AndroidCotactsFactory_2_0", e);
        }

        return cursor;
    }

    /**
     * Appends ids in query order, so the list must start empty, which loadAllContacts ensures by
     * clearing it first. Ids missing from allContacts are still added. In mode 0, column 1 holds
     * the display name, which then becomes the sort key.
     */
    public static void loadSortKeys(List<Integer> contactIdOrder, Map<Integer, ContactInfo> allContacts) {
        ContentResolver resolver = BabaApplication.getAppContext().getContentResolver();
        Cursor cursor = querySortedContactIds(resolver);
        if (cursor == null) {
            return;
        } else {
            try {
                if (cursor.getCount() <= 0) {
                    return;
                }

                // The count check above guarantees this lands on a row before the loop reads it.
                cursor.moveToFirst();

                do {
                    int contactId = cursor.getInt(0);
                    String sortKey = cursor.getString(1);
                    contactIdOrder.add(Integer.valueOf(contactId));
                    ContactInfo contactInfo = (ContactInfo) allContacts.get(Integer.valueOf(contactId));
                    if (contactInfo != null) {
                        contactInfo.setSortKey(sortKey);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                AZusLog.e("AndroidCotactsFactory_2_0", e);
            } finally {
                cursor.close();
            }

        }
    }
}
