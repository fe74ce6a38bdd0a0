/*
 * Checks DatabaseManager against a fresh SQLite file built from three model classes. It covers
 * replace, insert, update, select and delete, the listeners told of the async writes, adding
 * columns to an older table on open, and behaviour after recycle. Before each test the file is
 * deleted and a new manager is opened. Listeners are run from the main looper's queue, so any
 * assertions on what they recorded come after runMainLooper. A Told keeps what one listener
 * received so it can be checked once the queue has run.
 */
package com.obrilia.android.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SilentModel;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

	/**
	 * Fixed file name, deleted before each test and reopened by the tests that close and open
	 * again.
	 */
	private static final String DB_NAME = "1001_coco.db";

	private Context context;
	/**
	 * Reassigned by the tests that recycle and reopen, so tearDown recycles the latest manager.
	 */
	private DatabaseManager db;

	/** What a listener was told, and on which thread. */
	private static final class Told {
		DatabaseOptionType type;
		Class<?> modelClass;
		List<?> done;
		List<?> failed;
		/**
		 * Starts at -1 so a delete callback that never ran can be told apart from one that
		 * reported zero rows.
		 */
		int rows = -1;
		Thread thread;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		context.deleteDatabase(DB_NAME);
		db = open();
	}

	@After
	public void tearDown() {
		db.recycle();
	}

	/**
	 * Every open passes the same models and version 3, so a later manager sees the same schema and
	 * reads what an earlier one wrote.
	 */
	private DatabaseManager open() {
		DatabaseManager manager = DatabaseManager.newInstance();
		List<Class<?>> models = new ArrayList<Class<?>>();
		models.add(SessionModel.class);
		models.add(UploadContactLogModel.class);
		models.add(SilentModel.class);
		manager.initDataBase(context, DB_NAME, 3, models);
		return manager;
	}

	private static SessionModel session(long rowid, String sessionId, String content, long updateTime) {
		SessionModel session = new SessionModel();
		session.setRowid(rowid);
		session.setSessionId(sessionId);
		session.setContent(content);
		session.setUpdateTime(updateTime);
		return session;
	}

	private static SilentModel silent(int type, long uid) {
		SilentModel silent = new SilentModel();
		silent.setType(type);
		silent.setUid(uid);
		return silent;
	}

	private static UploadContactLogModel contactLog(long rowId, String name) {
		UploadContactLogModel log = new UploadContactLogModel();
		log.setRowId(rowId);
		log.setName(name);
		return log;
	}

	/**
	 * Stores the arguments and the calling thread, so tests can check both the lists and where the
	 * callback ran.
	 */
	private static DBOperateAsyncListener listener(final Told told) {
		return new DBOperateAsyncListener() {
			@Override
			public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
					List<T> successModels, List<T> failedModels) {
				told.type = operationType;
				told.modelClass = modelClass;
				told.done = successModels;
				told.failed = failedModels;
				told.thread = Thread.currentThread();
			}
		};
	}

	private static void runMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<SessionModel> sessions(String where, String... args) {
		// Passes null rather than an empty array when no args are given; the other nulls leave out
		// the remaining clauses, order and limit included.
		return db.select(SessionModel.class, null, where, args.length == 0 ? null : args, null, null, null, null);
	}

	@Test
	public void replaceStoresAllColumnsAndReplacesTheRowWithTheSameRowid() {
		SessionModel first = session(50, "2002", "hi", 10);
		first.setBlobdata(new byte[] {1, 2, 3});
		first.setSilence(true);
		first.setUnReadCount(4);
		db.replace(SessionModel.class, first);

		// the declared column "rowid" is the one the callers' SQL reaches, not SQLite's own rowid
		List<SessionModel> found = sessions("rowid=?", "50");
		assertEquals(1, found.size());
		SessionModel read = found.get(0);
		assertEquals(50, read.getRowid());
		assertEquals("2002", read.getSessionId());
		assertEquals("hi", read.getContent());
		assertArrayEquals(new byte[] {1, 2, 3}, read.getBlobdata());
		assertTrue(read.getSilence());
		assertEquals(4, read.getUnReadCount());

		// The second replace leaves the unread count at its default and reads back 0, so a replace
		// writes the whole row anew instead of merging it with the stored one.
		db.replace(SessionModel.class, session(50, "2002", "hello", 11));
		List<SessionModel> all = sessions(null);
		assertEquals(1, all.size());
		assertEquals("hello", all.get(0).getContent());
		assertEquals(0, all.get(0).getUnReadCount());
	}

	@Test
	public void selectAppliesWhereArgumentsOrderAndLimit() {
		db.replace(SessionModel.class, Arrays.asList(session(1, "a", "x", 100), session(2, "b", "x", 300),
				session(3, "c", "y", 200), session(4, "d", "x", 400)));

		// Only rows with content x and a time below 350 match, namely times 100 and 300, while 400
		// is cut; sorting descending gives b then a, and the limit 0,5 trims nothing.
		List<SessionModel> found = db.select(SessionModel.class, null, "content=? and updateTime<?",
				new String[] {"x", "350"}, null, null, "updateTime desc", "0,5");
		assertEquals(2, found.size());
		assertEquals("b", found.get(0).getSessionId());
		assertEquals("a", found.get(1).getSessionId());

		// Limit "1,2" skips one row and takes two, so rows 1 to 4 in rowid order yield rowids 2
		// and 3.
		List<SessionModel> page = db.select(SessionModel.class, null, null, null, null, null, "rowid asc", "1,2");
		assertEquals(2, page.size());
		assertEquals(2, page.get(0).getRowid());
		assertEquals(3, page.get(1).getRowid());
	}

	@Test
	public void replaceListTellsTheRowsDoneAndFailedOnTheMainThread() {
		SessionModel ok1 = session(1, "a", "x", 1);
		SessionModel noId = session(2, null, "x", 2); // sessionId may not be null
		SessionModel ok2 = session(3, "c", "x", 3);
		Told told = new Told();

		// The row without a session id fails, the other two are written, and the done list keeps
		// their order.
		db.replace(SessionModel.class, Arrays.asList(ok1, noId, ok2), listener(told));
		// written at once; the listener is told from the main thread's queue
		assertEquals(2, sessions(null).size());
		// The rows are already stored, yet the null thread shows the listener has not run.
		assertNull(told.thread);
		runMainLooper();

		assertSame(Looper.getMainLooper().getThread(), told.thread);
		assertEquals(DatabaseOptionType.REPLACE, told.type);
		assertEquals(SessionModel.class, told.modelClass);
		assertEquals(Arrays.asList(ok1, ok2), told.done);
		assertEquals(Arrays.asList(noId), told.failed);
	}

	@Test
	public void insertFailsForATakenUniqueValueAndKeepsTheStoredRow() {
		// Stored synchronously first, so the insert below meets a rowId that is already taken.
		db.syncInsert(UploadContactLogModel.class, contactLog(7, "Ann"));
		UploadContactLogModel again = contactLog(7, "Bob");
		UploadContactLogModel other = contactLog(8, "Cid");
		Told told = new Told();

		// Insert does not overwrite: the duplicate goes to the failed list, the other row is
		// written, and the stored row keeps its first name.
		db.insert(UploadContactLogModel.class, Arrays.asList(again, other), listener(told));
		runMainLooper();

		assertEquals(DatabaseOptionType.INSERT, told.type);
		assertEquals(Arrays.asList(other), told.done);
		assertEquals(Arrays.asList(again), told.failed);
		List<UploadContactLogModel> stored = db.select(UploadContactLogModel.class, null, null, null, null, null,
				"rowId asc", null);
		assertEquals(2, stored.size());
		assertEquals("Ann", stored.get(0).getName());
		assertEquals("Cid", stored.get(1).getName());
	}

	@Test
	public void updateChangesTheRowFoundByItsUniqueColumnAndFailsWithoutOne() {
		db.replace(SessionModel.class, session(7, "a", "old", 1));
		SessionModel changed = session(7, "a", "new", 2);
		Told told = new Told();
		// All three updates are queued before the single drain of the main looper, each with its
		// own Told, so their callbacks can be checked apart.
		db.update(SessionModel.class, changed, listener(told));
		Told missing = new Told();
		SessionModel notStored = session(8, "b", "x", 1);
		// No row has rowid 8, so this update fails and must not create one.
		db.update(SessionModel.class, notStored, listener(missing));
		Told noKey = new Told();
		SilentModel silent = silent(1, 5);
		// The row is stored, yet updating it fails, because this model gives the manager no unique
		// column to find the row by.
		db.replace(SilentModel.class, silent);
		db.update(SilentModel.class, silent, listener(noKey));
		runMainLooper();

		assertEquals(DatabaseOptionType.UPDATE, told.type);
		assertEquals(Arrays.asList(changed), told.done);
		assertEquals("new", sessions("rowid=?", "7").get(0).getContent());
		assertEquals(Arrays.asList(notStored), missing.failed);
		assertTrue(sessions("rowid=?", "8").isEmpty());
		assertEquals(Arrays.asList(silent), noKey.failed);
	}

	@Test
	public void deleteWithWhereArgumentsTellsTheRowCount() {
		db.replace(SilentModel.class, Arrays.asList(silent(0, 1), silent(0, 2), silent(1, 2)));
		final Told told = new Told();

		// Matches only uid 2 with type 0, which is one row of three; the string args bind in order
		// to the two placeholders.
		db.delete(SilentModel.class, "uid=? and type=?", new String[] {"2", "0"}, new DBOperateDeleteListener() {
			@Override
			public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
				told.modelClass = modelClass;
				told.rows = rows;
				told.thread = Thread.currentThread();
			}
		});
		runMainLooper();

		assertEquals(1, told.rows);
		assertEquals(SilentModel.class, told.modelClass);
		assertSame(Looper.getMainLooper().getThread(), told.thread);
		assertEquals(2, db.select(SilentModel.class, null, null, null, null, null, null, null).size());
		// With no where clause, syncDelete removes every remaining row and returns the count, 2
		// here.
		assertEquals(2, db.syncDelete(SilentModel.class, null, null));
		assertTrue(db.select(SilentModel.class, null, null, null, null, null, null, null).isEmpty());
	}

	@Test
	public void openingAddsTheColumnsThatAnOlderTableLacks() {
		db.recycle();
		context.deleteDatabase(DB_NAME);
		// Builds a table by hand with only a type column and one row, as an older schema would
		// have it, before the manager opens the file.
		SQLiteDatabase old = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE SilentModel (type INTEGER)");
		old.execSQL("INSERT INTO SilentModel (type) VALUES (4)");
		old.close();

		db = open();
		db.replace(SilentModel.class, silent(5, 9));

		// The old row gets 0 for the added uid column; ordering by type puts it (type 4) before
		// the new row (type 5).
		List<SilentModel> all = db.select(SilentModel.class, null, null, null, null, null, "type asc", null);
		assertEquals(2, all.size());
		assertEquals(4, all.get(0).getType());
		assertEquals(0, all.get(0).getUid());
		assertEquals(9, all.get(1).getUid());
	}

	@Test
	public void afterRecycleNothingIsReadAndWritesFail() {
		db.replace(SilentModel.class, silent(1, 1));
		// After recycle, reads return empty and the listener gets every row as failed with an
		// empty done list; reopening shows that the row written before recycle was kept.
		db.recycle();
		assertFalse(db.isInited());
		Told told = new Told();
		SilentModel late = silent(2, 2);

		db.replace(SilentModel.class, Arrays.asList(late), listener(told));
		runMainLooper();

		assertTrue(db.select(SilentModel.class, null, null, null, null, null, null, null).isEmpty());
		assertEquals(Arrays.asList(late), told.failed);
		assertTrue(told.done.isEmpty());
		db = open();
		assertEquals(1, db.select(SilentModel.class, null, null, null, null, null, null, null).size());
	}
}
