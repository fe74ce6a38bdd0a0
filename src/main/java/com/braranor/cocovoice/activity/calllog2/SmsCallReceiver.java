package com.braranor.cocovoice.activity.calllog2;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CallLog;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.SystemCallSmsHelper;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.obrilia.android.util.AZusLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's call log and SMS store. Each new call or message stores its number as an
 * upload record and asks CallSmsUploadManager to upload it. Rows that existed at registration are
 * not stored (the server's recent call logs stand for them). SMS rows are stored under the negated
 * row id, so they never collide with call-log ids in the unique rowid column.
 */
public class SmsCallReceiver {

    private static final String TAG = "SmsCallReceiver";
    private static final Uri SMS_URI = Uri.parse("content://sms");

    private static SmsCallReceiver instance;

    private final Handler handler;
    private boolean registered = false;
    private long lastCallId = -1;
    private long lastSmsId = -1;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            ContentResolver resolver = BabaApplication.getAppContext().getContentResolver();
            List<SystemCallAndSmsUploadModel> found = new ArrayList<SystemCallAndSmsUploadModel>();
            lastCallId = readAfter(resolver, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, lastCallId, false, found);
            lastSmsId = readAfter(resolver, SMS_URI, "address", lastSmsId, true, found);
            if (found.isEmpty()) {
                return;
            }
            for (SystemCallAndSmsUploadModel model : found) {
                SystemCallSmsHelper.addUploadRecord(model);
            }
            CallSmsUploadManager.getInstance().uploadPending();
        }
    };

    private final ContentObserver observer;

    private SmsCallReceiver() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                handler.removeCallbacks(scanTask);
                handler.post(scanTask);
            }
        };
    }

    public static synchronized SmsCallReceiver getInstance() {
        if (instance == null) {
            instance = new SmsCallReceiver();
        }
        return instance;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = BabaApplication.getAppContext().getContentResolver();
                lastCallId = lastId(resolver, CallLog.Calls.CONTENT_URI);
                lastSmsId = lastId(resolver, SMS_URI);
                try {
                    resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
                    resolver.registerContentObserver(SMS_URI, true, observer);
                } catch (Exception e) {
                    AZusLog.e(TAG, e);
                }
            }
        });
    }

    private static long lastId(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"_id"}, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Adds the rows after afterId to out and returns the highest row id seen (afterId when none).
     */
    private static long readAfter(ContentResolver resolver, Uri uri, String numberColumn, long afterId,
                                  boolean negateId, List<SystemCallAndSmsUploadModel> out) {
        long maxId = afterId;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"_id", numberColumn}, "_id > ?",
                    new String[]{String.valueOf(afterId)}, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String number = cursor.getString(1);
                maxId = Math.max(maxId, id);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                SystemCallAndSmsUploadModel model = new SystemCallAndSmsUploadModel();
                model.setPhone(number);
                model.setRowid(negateId ? -id : id);
                out.add(model);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxId;
    }
}
