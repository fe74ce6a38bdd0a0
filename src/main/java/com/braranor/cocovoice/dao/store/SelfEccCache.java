/*
 * Keeps self ECC models in memory, keyed by keyversion, in front of the database-backed DAO it
 * extends. Reads check the map or the cached latest model first and fall back to the superclass,
 * storing what it returns. Saves update the map and the latest model before writing through to the
 * database. clearAll resets only this in-memory state.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelfEccCache extends SelfEccDbDao {
	private ConcurrentHashMap<Long, SelfEccModel> cache = new ConcurrentHashMap<Long, SelfEccModel>();
	private SelfEccModel latest;
	private AtomicBoolean loaded = new AtomicBoolean(false);

	@Override
	public List<SelfEccModel> getSelfEccList() {
		// After one successful full load, the list is built from the map, so its order is the
		// map's order rather than the database's.
		if (loaded.get())
			return new ArrayList<SelfEccModel>(cache.values());

		List<SelfEccModel> list = super.getSelfEccList();
		if (list != null) {
			for (SelfEccModel m : list)
				cache.put(m.getKeyversion(), m);
			// Marked loaded only when the database returned a list; a null result leaves it false,
			// so the next call queries again.
			loaded.set(true);
		}
		return list;
	}

	@Override
	public void clearAll() {
		cache.clear();
		latest = null;
		loaded.set(false);
	}

	@Override
	public SelfEccModel getSelfEccById(long id) {
		SelfEccModel ret = cache.get(id);
		if (ret == null) {
			ret = super.getSelfEccById(id);
			if (ret != null)
				cache.put(id, ret);
		}
		return ret;
	}

	@Override
	public SelfEccModel getSelfEcc() {
		if (latest == null)
			latest = super.getSelfEcc();
		return latest;
	}

	@Override
	public void saveSelfEcc(SelfEccModel model) {
		if (model == null)
			return;
		cache.put(model.getKeyversion(), model);
		// Loads the stored latest first so the comparison is against the highest saved keyversion:
		// with latest at 3, saving 5 makes latest 5, while saving 2 keeps 3.
		getSelfEcc();
		if (latest != null && latest.getKeyversion() < model.getKeyversion()) {
			latest = model;
		} else if (latest == null) { // no latest model known yet
			latest = model;
		}
		// The in-memory state is already updated even if no database manager is available here.
		super.saveSelfEcc(model);
	}
}
