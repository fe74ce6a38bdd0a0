/*
 * Keeps call and SMS models in memory, keyed by phone, in front of the database-backed parent.
 * Reads are served from memory, and writes update both the map and the database under the instance
 * lock. Until saveSystemCallAndSmsModels, loadAll(true) or a single save fills the map, lookups
 * return null and loadAll(false) returns an empty list.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCallAndSmsCacheDaoImpl extends SystemCallAndSmsDaoImpl {
	public Map<Long, SystemCallAndSmsModel> modelMap = new HashMap<Long, SystemCallAndSmsModel>();

	@Override
	public void saveSystemCallAndSmsModels(List<SystemCallAndSmsModel> models) {
		synchronized (this) {
			// A fresh map replaces the old one, so phones missing from models drop out. For a
			// repeated phone, the last model in the list wins.
			Map<Long, SystemCallAndSmsModel> map = new HashMap<Long, SystemCallAndSmsModel>();
			for (SystemCallAndSmsModel model : models) {
				map.put(model.phone, model);
			}
			modelMap = map;
			super.saveSystemCallAndSmsModels(models);
		}
	}

	@Override
	public List<SystemCallAndSmsModel> loadAll(boolean loadFromDb) {
		synchronized (this) {
			if (loadFromDb) {
				List<SystemCallAndSmsModel> models = super.loadAll(loadFromDb);
				Map<Long, SystemCallAndSmsModel> map = new HashMap<Long, SystemCallAndSmsModel>();
				if (models != null && !models.isEmpty()) {
					for (SystemCallAndSmsModel model : models) {
						map.put(model.phone, model);
					}
				}
				// A null or empty database result leaves the cache empty.
				this.modelMap = map;
			}
			// The copy follows the HashMap's iteration order, not the query's sort by last contact
			// time.
			return new ArrayList<SystemCallAndSmsModel>(modelMap.values());
		}

	}

	@Override
	public void saveSystemCallAndSmsModel(SystemCallAndSmsModel model) {
		synchronized (this) {
			if (modelMap.containsKey(model.phone)) {
				// For a known phone, the cached entry absorbs the new contact count and takes the
				// server time. The result of that chain is what gets persisted, and the argument
				// itself is not stored.
				model = modelMap.get(model.phone).addCount(model.timesContacted)
						.setUpdateTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
			} else {
				modelMap.put(model.phone, model);
			}
			super.saveSystemCallAndSmsModel(model);
		}
	}

	@Override
	public SystemCallAndSmsModel getSystemCallAndSmsModel(long phone) {
		synchronized (this) {
			// Reads only the map, with no database fallback, so an uncached phone gives null.
			return modelMap.get(phone);
		}
	}

	@Override
	public void clearCache() {
		synchronized (this) {
			modelMap.clear();
		}
	}

}
