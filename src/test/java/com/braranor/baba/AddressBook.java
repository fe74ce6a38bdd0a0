/*
 * Test content provider that answers contact queries from a static list of (name, phone) pairs,
 * which install registers through Robolectric under the contacts authority. Contact ids are the
 * 1-based positions in that list. query picks the table by URI prefix and narrows to one contact
 * by path id or by a contact_id=? selection. It then builds each row as an ordered map and copies
 * the requested columns into a MatrixCursor. Writes are not kept: insert and getType return null,
 * and update and delete return 0.
 */
package com.braranor.baba;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's address book for the tests, in place of the system contacts provider: a contact
 * is a name and a phone number; the app reads them through its ContentResolver as on a device
 * (the Data rows of names and phones, the Contacts rows it sorts by).
 */
public class AddressBook extends ContentProvider {

    /**
     * The list is static, so every provider instance Robolectric creates sees the pairs of the
     * last install; install clears it first.
     */
    private static final List<String[]> entries = new ArrayList<String[]>();

    /** Registers the address book as the contacts provider, with these (name, phone) pairs. */
    public static void install(String... namesAndPhones) {
        entries.clear();
        // Input is read in pairs, and an odd trailing name is dropped. For example, install("A",
        // "1", "B") stores one contact.
        for (int i = 0; i + 1 < namesAndPhones.length; i += 2) {
            entries.add(new String[] {namesAndPhones[i], namesAndPhones[i + 1]});
        }
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        boolean contacts = uri.toString().startsWith(Contacts.CONTENT_URI.toString());
        boolean data = uri.toString().startsWith(Data.CONTENT_URI.toString());
        // Phone.CONTENT_URI lies under Data.CONTENT_URI, so a phones query sets both data and
        // phones. The !phones check below then leaves out the name rows.
        boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
        // One contact: contacts/<id>, or the rows of contact_id=? (as the phone's provider does).
        long only = 0;
        // 0 means no filter, which works because ids start at 1. Example: contacts/2 has two path
        // segments and a numeric last one, so only the second pair is returned.
        if (contacts && uri.getPathSegments().size() == 2 && uri.getLastPathSegment().matches("[0-9]+")) {
            only = Long.parseLong(uri.getLastPathSegment());
        } else if (Data.CONTACT_ID.concat("=?").equals(selection) && selectionArgs != null) {
            // The selection must equal this string exactly. A non-numeric argument makes parseLong
            // throw NumberFormatException.
            only = Long.parseLong(selectionArgs[0]);
        }
        // Any other selection and the sortOrder are ignored, so rows come in install order.
        for (int i = 0; i < entries.size(); i++) {
            long id = i + 1;
            if (only != 0 && id != only) {
                continue;
            }
            String name = entries.get(i)[0];
            String phone = entries.get(i)[1];
            if (contacts) {
                Map<String, Object> row = base(id, name);
                row.put(Contacts.SORT_KEY_PRIMARY, name);
                row.put(Contacts.HAS_PHONE_NUMBER, 1);
                row.put(Contacts.LOOKUP_KEY, "lookup-" + id);
                rows.add(row);
            } else if (data || phones) {
                if (!phones) {
                    Map<String, Object> nameRow = base(id, name);
                    nameRow.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                    nameRow.put(Data.DATA1, name);
                    nameRow.put(Data.DATA2, name);
                    rows.add(nameRow);
                }
                Map<String, Object> phoneRow = base(id, name);
                phoneRow.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                phoneRow.put(Data.DATA1, phone);
                phoneRow.put(Data.DATA2, Phone.TYPE_MOBILE);
                rows.add(phoneRow);
            }
        }
        if (projection == null) {
            // With no projection, the columns are the first row's keys in the order they were put,
            // which is why rows are LinkedHashMaps. With no rows, the cursor gets only an _ID
            // column.
            projection = rows.isEmpty() ? new String[] {Data._ID} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // A requested column that the row lacks comes back null.
                values[c] = row.get(projection[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Map<String, Object> base(long id, String name) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(Data._ID, id);
        row.put(Data.CONTACT_ID, id);
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Contacts.DISPLAY_NAME, name);
        row.put(Data.PHOTO_ID, 0);
        row.put(Data.TIMES_CONTACTED, 0);
        row.put(Data.LAST_TIME_CONTACTED, 0);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
