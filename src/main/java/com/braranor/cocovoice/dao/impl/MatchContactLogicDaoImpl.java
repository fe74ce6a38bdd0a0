/*
 * Reads and writes contact match rows in the main database obtained from CocoDBFactory, with no
 * caching. Reads return the selected list, or null when no database is available. Saves and
 * deletes take a sync flag that picks between a blocking call and a fire-and-forget one. For a
 * synchronous save, the caller's thread waits on a monitor until the replace listener reports
 * completion.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.MatchContactDao;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MatchContactLogicDaoImpl implements MatchContactDao {

	
	@Override
	public void clearCache() {
		
	}
	
	@Override
	public List<MatchContactModel> loadAll() {
		List<MatchContactModel> result = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			result = db.select(MatchContactModel.class, null, 
					null, null, null, null, null, null);
		}
		return result;
	}
	
	
	
	@Override
	public List<MatchContactModel> loadAllUnMatchedModels() {
		List<MatchContactModel> result = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			// Selects rows whose matched column equals zero; the condition is a fixed literal.
			result = db.select(MatchContactModel.class, null, 
					"matched = 0 ", null, null, null, null, null);
		}
		return result;
	}
	

	
	@Override
	public void saveModels(List<MatchContactModel> mcs,
			boolean sync) {
		// Nothing is written for a null or empty list.
		if (HelperFunc.isEmpty(mcs)) return;
		
		final DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null && !HelperFunc.isEmpty(mcs)) {
			if (sync) {
				final AtomicBoolean done = new AtomicBoolean(false);
				db.replace(MatchContactModel.class, mcs,
						new DBOperateAsyncListener() {
							@Override
							public <T extends BaseModel> void onPostExecute(
									DatabaseOptionType op, Class<T> className,
									List<T> success, List<T> fail) {
								// The flag is set under the same monitor the waiter holds. A
								// completion that arrives before wait is called is therefore seen
								// by the while check instead of being lost.
								synchronized (done) {
									done.set(true);
									done.notify();
								}
							}
						});
				// An interrupt while waiting is logged and remembered; waiting continues until the
				// replace has finished, then the interrupt status is restored.
				boolean interrupted = false;
				synchronized (done) {
					// The loop re-checks the flag after every wakeup, so neither a spurious wakeup
					// nor an interrupt ends the wait early.
					while (!done.get()) {
						try {
							done.wait();
						} catch (InterruptedException e) {
							AZusLog.d("MatchContactLogicDaoImpl", e);
							interrupted = true;
						}
					}
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			} else {
				// Without a listener, this call returns without waiting for the rows to be
				// written.
				db.replace(MatchContactModel.class, mcs);
			}
		}
	}
	
	@Override
	public void deleteModels(List<MatchContactModel> mcs,
			boolean sync) {
		// Rows are matched by the phone_key column against each model's phone, and models without
		// a phone are ignored.
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null && !HelperFunc.isEmpty(mcs)) {
			String where = buildDeleteWhere(mcs);
			if (!TextUtils.isEmpty(where)) {
				if (sync) {
					db.syncDelete(MatchContactModel.class, where, null);
				} else {
					db.delete(MatchContactModel.class, where, null);
				}
			}
		}
	}
	
    /**
     * Builds "phone_key in ( ... )" from the models' phones as quoted SQL literals. For example,
     * phones 555 and a'b give phone_key in ( '555','a''b'). Null models and empty phones are
     * skipped, and null comes back when none remain, so deleteModels then deletes nothing.
     */
    private static String buildDeleteWhere(List<MatchContactModel> mcs) {
        String result = null;
        if (HelperFunc.isEmpty(mcs)) {
            result = null;
        } else {
            StringBuilder sb = new StringBuilder();
            int size = mcs.size();
            for (int i = 0; i < size; ++i) {
                MatchContactModel mc = mcs.get(i);
                
                if (mc == null || TextUtils.isEmpty(mc.getPhone())) continue;
                
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("'");
                // quotes are doubled so the phone stays inside the SQL string literal
                sb.append(mc.getPhone().replace("'", "''"));
                sb.append("'");
            }
            String condition = sb.toString();
            
            if (!TextUtils.isEmpty(condition)) {
                result = "phone_key in ( "+ condition+")";
            }
        }
        return result;
    }

	@Override
	public void deleteAll(boolean sync) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			if (sync) {
				// Passing no where clause targets the whole table; sync chooses syncDelete over
				// delete.
				db.syncDelete(MatchContactModel.class, null, null);
			} else {
				db.delete(MatchContactModel.class, null, null);
			}
		}
	}

	@Override
	public List<MatchContactModel> getModelsByUid(long uid) {
		List<MatchContactModel> result = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			// The uid is a long, so the quoted literal holds only digits and possibly a minus
			// sign.
			String where = "uid = '"+ uid +"' ";
			result = db.select(MatchContactModel.class, null, 
					where, null, null, null, null, null);
		}
		return result;
	}

	
}
