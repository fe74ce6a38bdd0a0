/*
 * Reads and writes this app's row in a badge content provider, keyed by package name. replace
 * updates the stored count, or inserts a row with package, launcher class and count when none
 * exists. addCount does the same with a fixed count of 1, delete sets the count to 0 without
 * removing the row, and select only logs rows. A null query cursor makes the query-based methods
 * return without writing anything.
 */
package com.braranor.cocovoice.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.CocoVoice;

public class SamsungBadgeDao {
    private final static String TAG = SamsungBadgeDao.class.getSimpleName();
    private static SamsungBadgeDao instance;
    private Uri badgeUri = null;
    Context context;

    private SamsungBadgeDao() {
        context = BabaApplication.getAppContext();
        getBadgeUri();
    }

    /**
     * Creates one instance lazily under the class lock. The second check stops two threads from
     * both constructing it.
     */
    public static SamsungBadgeDao getInstance() {
        if (instance == null) {
            synchronized (SamsungBadgeDao.class) {
                if (instance == null) {
                    instance = new SamsungBadgeDao();
                }
            }
        }
        return instance;
    }

    /**
     * Logs every row as "column:value, " pairs. moveToFirst tests for at least one row, and
     * moveToPosition(-1) rewinds so the while loop also visits the first row.
     */
    public void select() {
        Cursor cursor = context.getContentResolver().query(getBadgeUri(), null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {

                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String columnValue = "";

                    for (String columnName : cursor.getColumnNames()) {
                        String columnValueTemp = "";
                        columnValueTemp = columnValue + columnName + ":" + cursor.getString(cursor
                                .getColumnIndex(columnName)) + ", ";
                        columnValue = columnValueTemp;
                    }
                    AZusLog.d(TAG, columnValue);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Queries for a row with this package. If one exists, only badgecount is updated, so a count
     * of 5 overwrites whatever is stored. Otherwise a new row is inserted with the package, the
     * CocoVoice class name and the count.
     */
    public void replace(int currentCount) {
        String where = "package=?";
        String[] selectArgs = {context.getPackageName()};
        Cursor cursor = context.getContentResolver().query(getBadgeUri(), null, where, selectArgs, null);
        if (cursor == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        if (cursor.getCount() > 0) {
            contentValues.put("badgecount", currentCount);
            Uri uri = Uri.parse("content://com.sec.badge/apps");
            context.getContentResolver().update(uri, contentValues, where, selectArgs);
            AZusLog.d(TAG, "update count: " + String.valueOf(currentCount));
            AZusLog.d(TAG, "ctx.getPackageName() \uff1d  " + context.getPackageName());
        } else {
            contentValues.put("package", context.getPackageName());
            contentValues.put("class", CocoVoice.class.getName());
            contentValues.put("badgecount", currentCount);
            context.getContentResolver().insert(getBadgeUri(), contentValues);
            AZusLog.d(TAG, "insert count: " + String.valueOf(currentCount));
            AZusLog.d(TAG, "insert class: " + CocoVoice.class.getName());
        }
        cursor.close();
    }

    /**
     * Sets the badge to 1 rather than adding to the stored value. It inserts a row when none
     * exists.
     */
    public void addCount() {
        String where = "package=?";
        String[] selectArgs = {context.getPackageName()};
        Cursor cursor = context.getContentResolver().query(getBadgeUri(), null, where, selectArgs, null);
        if (cursor == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        if (cursor.getCount() > 0) {
            contentValues.put("badgecount", 1);
            Uri uri = Uri.parse("content://com.sec.badge/apps");
            context.getContentResolver().update(uri, contentValues, where, selectArgs);
        } else {
            contentValues.put("package", context.getPackageName());
            contentValues.put("class", CocoVoice.class.getName());
            contentValues.put("badgecount", 1);
            context.getContentResolver().insert(getBadgeUri(), contentValues);
        }
        cursor.close();
    }

    /**
     * Updates without querying first. If no row exists for the package, nothing changes.
     */
    public void delete() {
        AZusLog.d(TAG, "delete");

        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("badgecount", 0);
        Uri updateUri = Uri.parse("content://com.sec.badge/apps");
        String where = "package=?";
        String[] selA = {context.getPackageName()};
        context.getContentResolver().update(updateUri, valuesUpdate, where, selA);
    }

    /**
     * Parses the provider URI once and caches it for later calls.
     */
    private Uri getBadgeUri() {
        if (badgeUri == null) {
            badgeUri = Uri.parse("content://com.sec.badge/apps");
        }
        return badgeUri;
    }
}
