package com.braranor.cocovoice.activity.contacts.sync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The phone's contacts storage for the tests, in place of the system contacts provider, kept in
 * SQLite: raw contacts (the phone's own ones have no account; a sync adapter's carry its account),
 * their data rows, and the contacts they join into (a raw contact is its own contact until an
 * aggregation exception keeps it together with another). It serves the Data and Contacts views
 * the app queries, the raw contact and data inserts and deletes a sync adapter's batch makes, and
 * tells the observers of Contacts.CONTENT_URI of each change, as the phone does.
 */
public class PhoneContacts extends ContentProvider {

    private static final String CONTACT_NAME = "(SELECT n.data1 FROM data n JOIN raw_contacts nr ON n.raw_contact_id = nr._id"
            + " WHERE nr.contact_id = r.contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY nr._id LIMIT 1)";

    private SQLiteDatabase db;

    /** Registers the storage as the contacts provider, holding these (name, phone) pairs. */
    public static void install(String... namesAndPhones) {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < namesAndPhones.length; i += 2) {
            add(namesAndPhones[i], namesAndPhones[i + 1]);
        }
    }

    /** The user adds a contact in the phone's contacts app; returns its contact id. */
    public static long add(String name, String phone) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user deletes a contact in the phone's contacts app: all its raw contacts go. */
    public static void delete(long contactId) {
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), null, null);
    }

    /** Rows of the Data view (the app's own query language), for the test's checks. */
    public static Cursor data(String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI, null, selection, args, Data._ID);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, sourceid TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type,"
                + " r.account_name AS account_name, r.sourceid AS sourceid, " + CONTACT_NAME + " AS display_name,"
                + " 0 AS photo_id, 0 AS times_contacted, 0 AS last_time_contacted"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id");
        db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, " + CONTACT_NAME + " AS display_name, "
                + CONTACT_NAME + " AS sort_key, 'lookup-' || r.contact_id AS lookup, 0 AS photo_id,"
                + " EXISTS (SELECT 1 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id"
                + " WHERE pr.contact_id = r.contact_id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                + " FROM raw_contacts r GROUP BY r.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String view = path.startsWith("/contacts") ? "view_contacts" : "view_data";
        String where = selection;
        if (path.startsWith("/data/phones")) {
            where = and(where, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        } else if (path.matches("/(data|contacts)/\\d+")) {
            where = and(where, "_id = " + ContentUris.parseId(uri));
        }
        // the phone's SQLite collates "LOCALIZED"; plain ordering keeps the same order for these names
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        return db.query(view, projection, where, selectionArgs, null, null, order);
    }

    private static String and(String selection, String clause) {
        return selection == null || selection.isEmpty() ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = uri.getPath();
        if (path.equals("/raw_contacts")) {
            long id = db.insert("raw_contacts", null, values);
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
            changed();
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
        }
        if (path.equals("/data")) {
            // the phone splits a name into its parts: a one-word name is the given name
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE)) && !values.containsKey(StructuredName.GIVEN_NAME)) {
                values.put(StructuredName.GIVEN_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
            }
            long id = db.insert("data", null, values);
            changed();
            return ContentUris.withAppendedId(Data.CONTENT_URI, id);
        }
        throw new IllegalArgumentException("the phone's contacts storage has no " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPath().equals("/aggregation_exceptions")
                && values.getAsInteger(ContactsContract.AggregationExceptions.TYPE) == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
            db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?) WHERE _id = ?",
                    new Object[] {values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1),
                            values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2)});
            changed();
            return 1;
        }
        throw new IllegalArgumentException("the phone's contacts storage does not update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getPath();
        String rawContacts;
        if (path.matches("/raw_contacts/\\d+")) {
            rawContacts = "_id = " + ContentUris.parseId(uri);
        } else if (path.matches("/contacts/\\d+")) {
            rawContacts = "contact_id = " + ContentUris.parseId(uri);
        } else {
            throw new IllegalArgumentException("the phone's contacts storage does not delete " + uri);
        }
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + rawContacts + ")");
        int count = db.delete("raw_contacts", rawContacts, null);
        changed();
        return count;
    }

    /** A batch is one transaction: its observers hear once, at its end. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        synchronized (this) {
            batch = true;
            try {
                results = super.applyBatch(operations);
            } finally {
                batch = false;
            }
        }
        changed();
        return results;
    }

    private boolean batch;

    private void changed() {
        if (!batch) {
            getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null, false);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
