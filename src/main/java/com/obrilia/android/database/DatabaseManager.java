/*
 * Maps model classes to SQLite tables by reflection. initDataBase builds a ModelTable for each
 * class from its annotated fields, creates or widens its table, and keeps it in a map keyed by
 * class. select, the write forms and the delete forms look up that ModelTable and the open
 * database. They give back an empty list, all models failed or 0 rows when either is missing. A
 * ModelTable turns rows into models through the no-argument constructor and Column.read, and turns
 * models into bound statements through Column.bind. initDataBase must run before any other call,
 * and recycle undoes it.
 */
package com.obrilia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SQLite database with a table per registered model class. A table is named by the model's
 * simple class name (the callers' own SQL relies on it) and has a column per {@link DatabaseField}
 * field of the class and of its superclasses. Identifiers are quoted, so a column may be named
 * like a keyword or like SQLite's implicit rowid. Writes run on the calling thread, a list in one
 * transaction; the forms with a listener then tell it on the main thread.
 */
public class DatabaseManager {

	private static final String TAG = "DatabaseManager";

	/**
	 * Filled by initDataBase and cleared by recycle; select, write and deleteRows read it without
	 * holding the lock.
	 */
	private final Map<Class<?>, ModelTable> tables = new ConcurrentHashMap<Class<?>, ModelTable>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each operation copies this into a local once, so its null check and its later use see the
	 * same reference even if recycle runs in between.
	 */
	private volatile SQLiteDatabase database;
	private volatile boolean inited = false;

	public static DatabaseManager newInstance() {
		return new DatabaseManager();
	}

	/**
	 * Opens (or creates) the database file and makes sure each model has its table, its columns
	 * (missing ones are added to an older table) and its indexes.
	 */
	public synchronized void initDataBase(Context context, String databaseName, int version,
			List<Class<?>> modelClasses) {
		// If building any table throws, the finally block below closes this handle and the
		// exception reaches the caller; database and inited keep their earlier values.
		SQLiteDatabase db = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
		boolean opened = false;
		try {
			// All CREATE and ALTER statements share one transaction, so a failure on a later class
			// rolls back the tables made for earlier ones.
			db.beginTransaction();
			try {
				for (Class<?> modelClass : modelClasses) {
					ModelTable table = new ModelTable(modelClass);
					table.createOrUpgrade(db);
					tables.put(modelClass, table);
				}
				// A version of 0 or below leaves the version stored in the file unchanged.
				if (version > 0) {
					db.setVersion(version);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			opened = true;
		} finally {
			if (!opened) {
				db.close();
			}
		}
		// Published only after every table is ready, so other threads never get a database whose
		// setup is incomplete.
		database = db;
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * Only changes the flag; it neither opens nor closes the database.
	 */
	public void setInited(boolean inited) {
		this.inited = inited;
	}

	/**
	 * Closes the database. Later calls find no database: selects return nothing and writes fail.
	 */
	public synchronized void recycle() {
		SQLiteDatabase db = database;
		database = null;
		inited = false;
		if (db != null) {
			db.close();
		}
		tables.clear();
	}

	/**
	 * The arguments are those of SQLiteDatabase.query, the table being the model's. Returns the
	 * matching rows as models (an empty list when there are none or the query fails).
	 */
	public <T extends BaseModel> List<T> select(Class<T> modelClass, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> models = new ArrayList<T>();
		ModelTable table = tables.get(modelClass);
		SQLiteDatabase db = database;
		if (table == null || db == null) {
			Log.w(TAG, "select: no table for " + modelClass.getName());
			return models;
		}
		Cursor cursor = null;
		try {
			// Only the table name is quoted; selection, orderBy and the rest go to SQLite as
			// given, so callers write column names themselves.
			cursor = db.query(quote(table.name), columns, selection, selectionArgs, groupBy, having,
					orderBy, limit);
			// Looked up once per query. A column left out of the projection gives -1, and that
			// field keeps the value the constructor gave it.
			int[] indexes = table.columnIndexes(cursor);
			while (cursor.moveToNext()) {
				models.add(modelClass.cast(table.read(cursor, indexes)));
			}
		} catch (Exception e) {
			// Any failure, including one from reflection while reading, ends the loop; the models
			// read before it are still returned.
			Log.e(TAG, "select from " + table.name + " failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return models;
	}

	public <T extends BaseModel> void replace(Class<T> modelClass, T model) {
		write(DatabaseOptionType.REPLACE, modelClass, Collections.singletonList(model), null);
	}

	public <T extends BaseModel> void replace(Class<T> modelClass, List<? extends T> models) {
		write(DatabaseOptionType.REPLACE, modelClass, models, null);
	}

	public <T extends BaseModel> void replace(Class<T> modelClass, T model, DBOperateAsyncListener listener) {
		write(DatabaseOptionType.REPLACE, modelClass, Collections.singletonList(model), listener);
	}

	public <T extends BaseModel> void replace(Class<T> modelClass, List<? extends T> models,
			DBOperateAsyncListener listener) {
		write(DatabaseOptionType.REPLACE, modelClass, models, listener);
	}

	/**
	 * A plain insert: a model whose unique column is already taken fails.
	 */
	public <T extends BaseModel> void insert(Class<T> modelClass, List<? extends T> models,
			DBOperateAsyncListener listener) {
		write(DatabaseOptionType.INSERT, modelClass, models, listener);
	}

	public <T extends BaseModel> void syncInsert(Class<T> modelClass, T model) {
		write(DatabaseOptionType.INSERT, modelClass, Collections.singletonList(model), null);
	}

	public <T extends BaseModel> void syncInsert(Class<T> modelClass, List<? extends T> models) {
		write(DatabaseOptionType.INSERT, modelClass, models, null);
	}

	/**
	 * Updates the row whose unique columns hold the model's values. A model of a class without a
	 * unique column, or without such a row, fails.
	 */
	public <T extends BaseModel> void update(Class<T> modelClass, T model, DBOperateAsyncListener listener) {
		write(DatabaseOptionType.UPDATE, modelClass, Collections.singletonList(model), listener);
	}

	public <T extends BaseModel> void delete(Class<T> modelClass, String whereClause, String[] whereArgs) {
		deleteRows(modelClass, whereClause, whereArgs);
	}

	public <T extends BaseModel> void delete(final Class<T> modelClass, String whereClause, String[] whereArgs,
			final DBOperateDeleteListener listener) {
		// The delete runs on the calling thread. Only the listener call is posted to the main
		// thread, and it gets 0 when there was no table or the delete failed.
		final int rows = deleteRows(modelClass, whereClause, whereArgs);
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDeleteCallback(modelClass, rows);
				}
			});
		}
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public <T extends BaseModel> int syncDelete(Class<T> modelClass, String whereClause, String[] whereArgs) {
		return deleteRows(modelClass, whereClause, whereArgs);
	}

	private int deleteRows(Class<?> modelClass, String whereClause, String[] whereArgs) {
		ModelTable table = tables.get(modelClass);
		SQLiteDatabase db = database;
		if (table == null || db == null) {
			Log.w(TAG, "delete: no table for " + modelClass.getName());
			return 0;
		}
		try {
			// A null whereClause deletes every row of the table.
			return db.delete(quote(table.name), whereClause, whereArgs);
		} catch (Exception e) {
			Log.e(TAG, "delete from " + table.name + " failed", e);
			return 0;
		}
	}

	private <T extends BaseModel> void write(final DatabaseOptionType type, final Class<T> modelClass,
			List<? extends T> models, final DBOperateAsyncListener listener) {
		// Final because the posted Runnable reads them. With a null or empty list the listener is
		// still told, with both lists empty.
		final List<T> done = new ArrayList<T>();
		final List<T> failed = new ArrayList<T>();
		ModelTable table = tables.get(modelClass);
		SQLiteDatabase db = database;
		if (models != null && !models.isEmpty()) {
			if (table == null || db == null) {
				Log.w(TAG, type + ": no table for " + modelClass.getName());
				failed.addAll(models);
			} else {
				try {
					table.write(db, type, models, done, failed);
				} catch (Exception e) {
					// the transaction did not commit, so nothing of it was written
					Log.e(TAG, type + " into " + table.name + " failed", e);
					// Cleared because table.write may already have sorted some models before it
					// threw.
					done.clear();
					failed.clear();
					failed.addAll(models);
				}
			}
		}
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onPostExecute(type, modelClass, done, failed);
				}
			});
		}
	}

	/**
	 * An embedded double quote is doubled, so a"b becomes "a""b" and cannot end the identifier
	 * early.
	 */
	static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * A model field that is a column.
	 */
	private static final class Column {
		final Field field;
		final String name;
		final boolean canBeNull;
		final boolean index;
		final boolean unique;

		Column(Field field, String name, DatabaseField annotation) {
			this.field = field;
			this.name = name;
			this.canBeNull = annotation.canBeNull();
			this.index = annotation.index();
			this.unique = annotation.unique();
		}

		String sqlType() {
			Class<?> type = field.getType();
			if (type == String.class) {
				return "TEXT";
			}
			if (type == byte[].class) {
				return "BLOB";
			}
			// Checked before the general test below; otherwise float and double fields would get
			// INTEGER.
			if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
				return "REAL";
			}
			// A char field is primitive and so gets INTEGER, while a Character field is not a
			// Number and falls through to TEXT.
			if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
				return "INTEGER";
			}
			return "TEXT";
		}

		void bind(SQLiteStatement statement, int position, Object model) throws IllegalAccessException {
			Object value = field.get(model);
			if (value == null) {
				statement.bindNull(position);
			} else if (value instanceof String) {
				statement.bindString(position, (String) value);
			} else if (value instanceof byte[]) {
				statement.bindBlob(position, (byte[]) value);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, and Column.read turns any non-zero value back
				// into true.
				statement.bindLong(position, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				// Checked before Number so 2.5f is bound as 2.5 rather than cut to 2 by longValue.
				statement.bindDouble(position, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(position, ((Number) value).longValue());
			} else {
				// Any other type is stored as its toString text. Column.read has no branch for
				// such types, so they are not set when a model is read.
				statement.bindString(position, String.valueOf(value));
			}
		}

		void read(Cursor cursor, int index, Object model) throws IllegalAccessException {
			Class<?> type = field.getType();
			if (cursor.isNull(index)) {
				// A primitive field cannot take null, since set would throw, so it keeps its
				// constructor value.
				if (!type.isPrimitive()) {
					field.set(model, null);
				}
				return;
			}
			if (type == String.class) {
				field.set(model, cursor.getString(index));
			} else if (type == long.class || type == Long.class) {
				field.set(model, cursor.getLong(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(model, cursor.getInt(index));
			} else if (type == short.class || type == Short.class) {
				field.set(model, cursor.getShort(index));
			} else if (type == byte.class || type == Byte.class) {
				// Narrowed from int, so a stored 300 reads back as 44.
				field.set(model, (byte) cursor.getInt(index));
			} else if (type == char.class || type == Character.class) {
				// Only the first character of the stored text is kept.
				field.set(model, cursor.getString(index).charAt(0));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(model, cursor.getLong(index) != 0);
			} else if (type == byte[].class) {
				field.set(model, cursor.getBlob(index));
			} else if (type == double.class || type == Double.class) {
				field.set(model, cursor.getDouble(index));
			} else if (type == float.class || type == Float.class) {
				field.set(model, cursor.getFloat(index));
			}
		}
	}

	/**
	 * The table of one model class.
	 */
	private static final class ModelTable {
		final String name;
		final List<Column> columns = new ArrayList<Column>();
		final List<Column> uniqueColumns = new ArrayList<Column>();
		final Constructor<?> constructor;

		ModelTable(Class<?> modelClass) {
			name = modelClass.getSimpleName();
			Set<String> names = new HashSet<String>();
			// the class's own fields first: a subclass field hides a superclass one of that name
			for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					DatabaseField annotation = field.getAnnotation(DatabaseField.class);
					// Static fields are never columns, even when annotated.
					if (annotation == null || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					String columnName = annotation.columnName().length() > 0 ? annotation.columnName()
							: field.getName();
					// SQLite compares column names without case
					if (names.add(columnName.toLowerCase(Locale.US))) {
						// Lets bind and read reach private fields.
						field.setAccessible(true);
						Column column = new Column(field, columnName, annotation);
						columns.add(column);
						if (column.unique) {
							uniqueColumns.add(column);
						}
					}
				}
			}
			if (columns.isEmpty()) {
				throw new IllegalArgumentException(modelClass.getName() + " has no @DatabaseField");
			}
			try {
				// read creates every model through this constructor; setAccessible lets a private
				// one be used.
				constructor = modelClass.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(modelClass.getName() + " has no constructor without arguments", e);
			}
		}

		void createOrUpgrade(SQLiteDatabase db) {
			Set<String> existing = new HashSet<String>();
			// table_info yields one row per existing column and no rows when the table does not
			// exist, which is how the branch below tells create from upgrade.
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
			try {
				int nameIndex = cursor.getColumnIndexOrThrow("name");
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
				}
			} finally {
				cursor.close();
			}
			if (existing.isEmpty()) {
				StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(name)).append(" (");
				for (int i = 0; i < columns.size(); i++) {
					Column column = columns.get(i);
					if (i > 0) {
						sql.append(", ");
					}
					sql.append(quote(column.name)).append(' ').append(column.sqlType());
					if (!column.canBeNull) {
						sql.append(" NOT NULL");
					}
				}
				db.execSQL(sql.append(')').toString());
			} else {
				// a column added by a newer version of the model
				for (Column column : columns) {
					if (!existing.contains(column.name.toLowerCase(Locale.US))) {
						// Rows already in the table get NULL in an added column. Columns that the
						// model no longer has stay in the table.
						db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(column.name) + " "
								+ column.sqlType());
					}
				}
			}
			for (Column column : columns) {
				if (column.unique || column.index) {
					// The index is named table_column, for example "Msg_id". IF NOT EXISTS lets
					// initDataBase run again on the same file, and an index flag added to an
					// existing field is created on the next run.
					db.execSQL("CREATE " + (column.unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
							+ quote(name + "_" + column.name) + " ON " + quote(name) + " (" + quote(column.name) + ")");
				}
			}
		}

		int[] columnIndexes(Cursor cursor) {
			int[] indexes = new int[columns.size()];
			for (int i = 0; i < indexes.length; i++) {
				// getColumnIndex gives -1 for a name not in the cursor; read skips those entries.
				indexes[i] = cursor.getColumnIndex(columns.get(i).name);
			}
			return indexes;
		}

		Object read(Cursor cursor, int[] indexes) throws Exception {
			Object model = constructor.newInstance();
			for (int i = 0; i < indexes.length; i++) {
				if (indexes[i] >= 0) {
					columns.get(i).read(cursor, indexes[i], model);
				}
			}
			return model;
		}

		<T> void write(SQLiteDatabase db, DatabaseOptionType type, List<? extends T> models, List<T> done,
				List<T> failed) {
			// Without a unique column there is no WHERE clause to build, so every model fails and
			// the database is not touched.
			if (type == DatabaseOptionType.UPDATE && uniqueColumns.isEmpty()) {
				Log.w(TAG, "update: " + name + " has no unique column");
				failed.addAll(models);
				return;
			}
			// One statement is compiled and reused for every model in the list; all rows share the
			// transaction below.
			SQLiteStatement statement = db.compileStatement(type == DatabaseOptionType.UPDATE ? updateSql()
					: insertSql(type == DatabaseOptionType.REPLACE));
			db.beginTransaction();
			try {
				for (T model : models) {
					// A null model and a model whose row fails both go to failed without stopping
					// the others, because writeRow catches SQLite and reflection errors itself.
					if (model != null && writeRow(statement, type, model)) {
						done.add(model);
					} else {
						failed.add(model);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Closed only after the transaction has ended, since writeRow executes it inside
				// the transaction.
				statement.close();
			}
		}

		private boolean writeRow(SQLiteStatement statement, DatabaseOptionType type, Object model) {
			try {
				statement.clearBindings();
				// Positions start at 1. For columns id and name with id unique, SET takes
				// positions 1 and 2 and WHERE takes position 3, in the order updateSql writes
				// them.
				int position = 1;
				for (Column column : columns) {
					column.bind(statement, position++, model);
				}
				if (type == DatabaseOptionType.UPDATE) {
					for (Column column : uniqueColumns) {
						column.bind(statement, position++, model);
					}
					// Zero changed rows means no row held these unique values, and the model is
					// reported as failed.
					return statement.executeUpdateDelete() > 0;
				}
				return statement.executeInsert() != -1;
			} catch (SQLiteException e) {
				Log.w(TAG, type + " of a row into " + name + " failed: " + e.getMessage());
				return false;
			} catch (IllegalAccessException e) {
				Log.e(TAG, "cannot read a field of " + name, e);
				return false;
			}
		}

		private String insertSql(boolean replace) {
			// For columns id and name with replace this gives INSERT OR REPLACE INTO "T" ("id",
			// "name") VALUES (?, ?). With REPLACE, a row that conflicts on a unique index is
			// deleted and the new one inserted.
			StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
					.append(quote(name)).append(" (");
			StringBuilder values = new StringBuilder(") VALUES (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sql.append(", ");
					values.append(", ");
				}
				sql.append(quote(columns.get(i).name));
				values.append('?');
			}
			return sql.append(values).append(')').toString();
		}

		private String updateSql() {
			StringBuilder sql = new StringBuilder("UPDATE ").append(quote(name)).append(" SET ");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(quote(columns.get(i).name)).append(" = ?");
			}
			sql.append(" WHERE ");
			for (int i = 0; i < uniqueColumns.size(); i++) {
				if (i > 0) {
					sql.append(" AND ");
				}
				sql.append(quote(uniqueColumns.get(i).name)).append(" = ?");
			}
			return sql.toString();
		}
	}
}
