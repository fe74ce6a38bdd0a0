/*
 * Caches contact upload models by original phone in front of the parent's database logic. When
 * cacheLoaded is set, the map is treated as the full set and filtered queries are answered from
 * it. Otherwise queries fall through to the parent and feed what they read back into the map.
 * Database reads run outside the instance lock, while save, the delete-all methods and syncInsert
 * update the map and call the parent inside it. cacheLoaded is set by loadAllModels and syncInsert
 * and cleared only by clearCache.
 */
package com.braranor.cocovoice.dao.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.UploadContactDao;
import com.braranor.cocovoice.dao.model.UploadContactModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadContactCacheDaoImpl extends UploadContactLogicDaoImpl {

	private final static String logTag = UploadContactCacheDaoImpl.class.getSimpleName();
	/**
	 * The AtomicBoolean lets isLoaded read the flag without taking the lock.
	 */
	private AtomicBoolean cacheLoaded = new AtomicBoolean(false);
	/**
	 * Keyed by getOriginalPhone, so a later model with the same phone replaces the earlier one.
	 */
	private Map<String, UploadContactModel> modelsByPhone = new HashMap<String, UploadContactModel>();

	@Override
	public void clearCache() {
		synchronized (this) {
			cacheLoaded.set(false);
			modelsByPhone.clear();
			AZusLog.d("eeeeee", "clearCache");
		}
	}

	@Override
	public UploadContactModel getInviteFriendByPhone(String phone) {
		UploadContactModel m = null;
		synchronized (this) {
			m = modelsByPhone.get(phone);
			if (m != null) {
				return m;
			}
		}

		// The database lookup runs without the lock. A hit is cached, but a miss is not, so a
		// later call for the same phone queries again.
		m = super.getInviteFriendByPhone(phone);
		synchronized (this) {
			if (m != null) {
				putInCache(m);
			} else {
				m = null;
			}
		}
		return m;
	}

	@Override
	public List<UploadContactModel> loadAllModels() {
		synchronized (this) {
			// A loaded cache answers with a copy of the map values, in hash order.
			if (cacheLoaded.get()) {
				List<UploadContactModel> models = new ArrayList<UploadContactModel>();
				models.addAll(modelsByPhone.values());
				return models;
			}
		}
		long t1 = System.currentTimeMillis();
		// This read runs unlocked, so two threads arriving before the flag is set can both read
		// the database.
		List<UploadContactModel> models = super.loadAllModels();
		synchronized (this) {
			if (models == null) {
				// A null result still marks the cache loaded and returns an empty list while
				// leaving the map as it was. Later calls then answer from whatever the map holds.
				cacheLoaded.set(true);
				models = new ArrayList<UploadContactModel>();
			} else {
				AZusLog.d(logTag,
						("load invite from DB cast---" + (System.currentTimeMillis() - t1) + " result--size--" + models
								.size()));
				t1 = System.currentTimeMillis();
				// The map is rebuilt from the full result, keeping models cached while the read ran.
				// Models with an empty original phone have no key and are left out.
				Map<String, UploadContactModel> cached = new HashMap<String, UploadContactModel>(modelsByPhone);
				modelsByPhone.clear();
				for (UploadContactModel model : models) {
					if (!TextUtils.isEmpty(model.getOriginalPhone())) {
						putInCache(model);
					}
				}
				modelsByPhone.putAll(cached);
				AZusLog.d(logTag, "cachemap invite  cast---" + (System.currentTimeMillis() - t1));
				t1 = System.currentTimeMillis();
				cacheLoaded.set(true);

				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_invitedfriend_loadall"));
			}
		}
		// The caller gets the database list itself, including rows that have no original phone.
		return models;

	}

	@Override
	public List<UploadContactModel> loadUnUploadModel(int limitsize) {
		List<UploadContactModel> models = new ArrayList<UploadContactModel>();
		synchronized (this) {
			if (cacheLoaded.get()) {
				long t1 = System.currentTimeMillis();
				boolean hadmore = true;
				for (UploadContactModel model : modelsByPhone.values()) {
					if (!model.isUpload() && model.isValid()) {
						models.add(model);
						// A positive limitsize ends the scan once that many matches are collected.
						// With limitsize 0 or less, this test is always false and every match is
						// returned. For example, with limitsize 2 and three eligible models, the
						// second add sets hadmore and the loop breaks with two.
						hadmore = models.size() == limitsize && limitsize > 0;
						if (hadmore) {
							break;
						}
					}
				}
				long t2 = System.currentTimeMillis();
				AZusLog.d(logTag, "loadUnUpload from cache cast--" + (t2 - t1) / 1000.0);
				return models;
			}
		}
		long t1 = System.currentTimeMillis();
		// When the cache is not loaded, the parent's rows are cached as they arrive, but the flag
		// stays false.
		models = super.loadUnUploadModel(limitsize);
		long t2 = System.currentTimeMillis();

		AZusLog.d(logTag, "loadUnUpload from db cast--" + (t2 - t1) / 1000.0);
		synchronized (this) {
			if (models != null && !models.isEmpty()) {
				for (UploadContactModel model : models) {
					if (!TextUtils.isEmpty(model.getOriginalPhone())) {
						putInCache(model);
					}
				}
			}
		}
		return models;
	}

	@Override
	public List<UploadContactModel> loadInvalidModel(int limitsize) {
		List<UploadContactModel> models = new ArrayList<UploadContactModel>();
		synchronized (this) {
			if (cacheLoaded.get()) {
				long t1 = System.currentTimeMillis();
				boolean hadmore = true;
				for (UploadContactModel model : modelsByPhone.values()) {
					// Applies the same limit rule as loadUnUploadModel, but selects models that
					// are not valid.
					if (!model.isValid()) {
						models.add(model);
						hadmore = models.size() == limitsize && limitsize > 0;
						if (hadmore) {
							break;
						}
					}
				}
				long t2 = System.currentTimeMillis();
				AZusLog.d(logTag, "loadInvalidModel from cache cast--" + (t2 - t1) / 1000.0);
				return models;
			}
		}
		long t1 = System.currentTimeMillis();
		models = super.loadInvalidModel(limitsize);
		long t2 = System.currentTimeMillis();

		AZusLog.d(logTag, "loadInvalidModel from db cast--" + (t2 - t1) / 1000.0);
		synchronized (this) {
			if (models != null && !models.isEmpty()) {
				for (UploadContactModel model : models) {
					if (!TextUtils.isEmpty(model.getOriginalPhone())) {
						putInCache(model);
					}
				}
			}
		}
		return models;
	}

	@Override
	public List<UploadContactModel> loadUnMatchModels(int limitsize) {
		List<UploadContactModel> models = new ArrayList<UploadContactModel>();
		synchronized (this) {
			if (cacheLoaded.get()) {
				long t1 = System.currentTimeMillis();
				boolean hadmore = true;
				for (UploadContactModel model : modelsByPhone.values()) {
					if (!model.isMatch() && model.isValid()) {
						models.add(model);
						hadmore = models.size() == limitsize && limitsize > 0;
						if (hadmore) {
							break;
						}
					}
				}
				long t2 = System.currentTimeMillis();
				AZusLog.d(logTag, "loadUnMatchModels from cache cast--" + (t2 - t1) / 1000.0);
				return models;
			}
		}
		long t1 = System.currentTimeMillis();
		// Unlike the other two filtered loads, these rows are returned without being added to the
		// map.
		models = super.loadUnMatchModels(limitsize);
		long t2 = System.currentTimeMillis();
		AZusLog.d(logTag, "loadUnMatchModels from db cast--" + (t2 - t1) / 1000.0);
		return models;
	}

	@Override
	public void deleteModels(List<String> phones, UploadContactDao.DBOperationCallback callback) {
		// The callback is called directly on empty input, so it must not be null in that case, and
		// the parent is not called.
		if (HelperFunc.isEmpty(phones)) {
			callback.onFinished();
			return;
		}
		synchronized (this) {
			// Entries are removed by phone before the parent deletes the rows, so cached reads
			// stop returning them immediately.
			for (String model : phones) {
				modelsByPhone.remove(model);
			}
		}
		super.deleteModels(phones, callback);
	}

	@Override
	public void save(List<UploadContactModel> models, UploadContactDao.DBOperationCallback callback) {

		// Null or empty input only triggers the callback. The map update and the parent call share
		// one lock hold.
		if (models != null && !models.isEmpty()) {
			synchronized (this) {
				for (UploadContactModel model : models) {
					// No empty-phone filter applies here, unlike the load paths, so a null phone
					// becomes the HashMap's null key.
					putInCache(model);
				}
				super.save(models, callback);
			}
		} else {
			callback.onFinished();
		}
	}

	private void putInCache(UploadContactModel model) {
		String key = model.getOriginalPhone();
		modelsByPhone.put(key, model);
	}

	@Override
	public boolean isLoaded() {
		return cacheLoaded.get();
	}

	@Override
	public void deleteAllModels(UploadContactDao.DBOperationCallback callback) {
		synchronized (this) {
			// cacheLoaded is left unchanged, so a loaded cache keeps answering queries, now with
			// no entries.
			modelsByPhone.clear();
			super.deleteAllModels(callback);
		}
	}

	@Override
	public void syncDeleteAllModels(UploadContactDao.DBOperationCallback callback) {
		synchronized (this) {
			modelsByPhone.clear();
			super.syncDeleteAllModels(callback);
		}
	}

	@Override
	public void syncInsert(List<UploadContactModel> models, UploadContactDao.DBOperationCallback callback) {

		if (models != null && !models.isEmpty()) {
			synchronized (this) {
				for (UploadContactModel model : models)
					putInCache(model);
				super.syncInsert(models, callback);
				// The flag is set after the insert, so later queries treat the map, including
				// these models, as the complete set.
				cacheLoaded.set(true);
			}
		} else {
			callback.onFinished();
		}
	}

}
