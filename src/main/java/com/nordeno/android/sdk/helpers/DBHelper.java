/*
 * Key-value cache kept in one SQLite table named cache, with a text key, a text payload and a
 * millisecond timestamp. openDB must run before any other method. Until then each method logs a
 * warning and returns null or does nothing. insert and getData store API responses as Gson JSON
 * and read them back, checking age against the arguments' TTL. insertString and getString use the
 * same table for raw strings, with no expiry check.
 */
package com.nordeno.android.sdk.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.model.APIResponse;

import java.util.Date;

public class DBHelper {
	private SQLiteDatabase db = null;
	private final Gson gson;
	public DBHelper(Gson gson) {
		this.gson = gson;
	}
	/**
	 * Opening may create or upgrade the file, hence the worker thread. WAL mode and synchronous=0
	 * (OFF) speed up writes, but a crash or power loss can drop the latest commits.
	 */
	@WorkerThread
	public void openDB() {
		db = new DatabaseHelper(SDKApplication.getContext()).getWritableDatabase();
		db.enableWriteAheadLogging();
		db.execSQL("PRAGMA synchronous=0");
	}

	public void insert(String key, APIResponse data) {
		if(db==null) {
			LogInternal.warn("DBHelper - Too soon to access DB");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("cacheKey", key);
		values.put("cacheData", gson.toJson(data));
		values.put("cacheDate", System.currentTimeMillis());

		// Upsert in two statements: try update first, and insert only when no row has that key.
		// The two are not wrapped in a transaction.
		if(db.update("cache", values, "cacheKey=?", new String[] {key})==0) {
			db.insert("cache", "cacheKey", values);
		}
	}
	public void delete(String key) {
		if(db==null) {
			LogInternal.warn("DBHelper - Too soon to access DB");
			return;
		}
		int rowsAffected = db.delete("cache", "cacheKey=?", new String[] {key});
		LogInternal.log(rowsAffected + " rows deleted (" + key + ")");
	}
	/**
	 * Returns null when the DB is closed, no row matches, or parsing fails. Stale rows are still
	 * returned, flagged as cached and invalidated.
	 */
	public @Nullable <T extends APIResponse> T getData(ServiceArguments args) {
		if(db==null) {
			LogInternal.warn("DBHelper - Too soon to access DB");
			return null;
		}
		Cursor c = db.query("cache", new String[]{"cacheKey", "cacheData", "cacheDate"}, "cacheKey=?", new String[]{args.getCacheKey()}, null, null, null);
		APIResponse response = null;
		if(c.moveToFirst()) {
			try {
				String data = c.getString(c.getColumnIndex("cacheData"));
				long date = c.getLong(c.getColumnIndex("cacheDate"));
				// The stored JSON is parsed into the type from args. A row written by insertString
				// that doesn't fit that type throws, and the catch below turns that into null.
				APIResponse cached = (APIResponse) gson.fromJson(data, args.getType());

				// Whole seconds since the row was written, truncated. A row from 100500 ms ago
				// gives 100.
				int diff = DateHelper.diffSeconds(date);
				LogInternal.log("Cache: " + diff + " TTL: " + args.getTTL() + " -> " + args.getCacheKey() + " ---- DATE IS " + new Date(date));
				cached.setCache(true);
				// Strictly greater: with TTL 60, an age of 60 s is still valid and 61 s
				// invalidates.
				if(diff > args.getTTL()) {
					LogInternal.log("Invalidate " + args.getCacheKey());
					cached.invalidate();
				}
				response = cached;
			} catch (Exception e) {
				LogInternal.log("DBHelper - Error " + e + " - " + args);
				e.printStackTrace();
			}
		} else {
			LogInternal.log("DBHelper - No Record for " + args.getCacheKey());
		}
		// The catch above keeps parse errors from skipping this close.
		c.close();
		return (T) response;
	}
	/**
	 * Returns the raw stored text, or null if the DB is closed or the key is absent.
	 */
	public String getString(String key) {
		if(db==null) {
			LogInternal.warn("DBHelper - Too soon to access DB");
			return null;
		}
		Cursor c = db.query("cache", new String[]{"cacheKey", "cacheData", "cacheDate"}, "cacheKey=?", new String[]{key}, null, null, null);
		String data = null;
		if(c.moveToFirst()) {
			try {
				data = c.getString(c.getColumnIndex("cacheData"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		return data;
	}
	public void insertString(String key,String value) {
		if(db==null) {
			LogInternal.warn("DBHelper - Too soon to access DB");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("cacheKey", key);
		values.put("cacheData", value);
		values.put("cacheDate", System.currentTimeMillis());

		if(db.update("cache", values, "cacheKey=?", new String[] {key})==0) {
			db.insert("cache",  "cacheKey", values);
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Any change to this number makes onUpgrade drop and recreate the table, discarding every
		 * cached row.
		 */
		static final int DATABASE_VERSION = 1319;
		static final String DATABASE_NAME = "sdkDatabase";
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME,null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			// cacheKey as PRIMARY KEY keeps one row per key.
			sqLiteDatabase.execSQL("CREATE TABLE cache (cacheKey TEXT PRIMARY KEY, cacheData TEXT, cacheDate LONG)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS cache");
			onCreate(db);
		}
	}
}
