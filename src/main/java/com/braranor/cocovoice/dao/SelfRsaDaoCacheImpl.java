/*
 * Adds an in-memory cache over the database RSA store, keyed by version, plus the highest-version
 * model. Until loadAll fills the cache, lookups go to the database; afterwards they are answered
 * from memory only. clearCache resets everything, so the next loadAll reads the database again.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelfRsaDaoCacheImpl extends SelfRsaDaoImpl {
	private ConcurrentHashMap<Long, SelfRsaModel> modelsByVersion = new ConcurrentHashMap<Long, SelfRsaModel>();
	private SelfRsaModel lastModel;
	
	/**
	 * Set only by loadAll and reset by clearCache; while false, memory is not consulted even if
	 * saveRsaModel has put models in it.
	 */
	private AtomicBoolean loaded = new AtomicBoolean(false);
	
	@Override
	public void clearCache() {
		modelsByVersion.clear();
		lastModel = null;
		loaded.set(false);
	}
	
	@Override
	public SelfRsaModel getSelfRsaModelbyVersion(long rsaVersion) {
		if (loaded.get()) {
			// Once loaded, a version missing from memory returns null without a database query.
			return modelsByVersion.get(rsaVersion);
		}
		return super.getSelfRsaModelbyVersion(rsaVersion);
	}
	
	@Override
	public SelfRsaModel getLastRsaModel() {
		if (loaded.get()) {
			return lastModel;
		}
		return super.getLastRsaModel();
	}
	
	@Override
	public synchronized List<SelfRsaModel> loadAll() {
		if (loaded.get()) {
			// Returns a copy in the descending version order the database gives.
			List<SelfRsaModel> cached = new ArrayList<SelfRsaModel>(modelsByVersion.values());
			Collections.sort(cached, new Comparator<SelfRsaModel>() {
				@Override
				public int compare(SelfRsaModel a, SelfRsaModel b) {
					return Long.compare(b.getVersion(), a.getVersion());
				}
			});
			return cached;
		}
		List<SelfRsaModel> models = super.loadAll();
		if (models == null) {
			return models;
		}
		// An empty result still marks the cache loaded, so later lookups return null.
		if (models != null && !models.isEmpty()) {
			// models are ordered by version descending, so the first is the latest
			lastModel = models.get(0);
			modelsByVersion.clear();
			for (SelfRsaModel model : models) {
				modelsByVersion.put(model.getVersion(), model);
			}
		} else {
			modelsByVersion.clear();
		}
		loaded.set(true);
		return models;
	}
	
	@Override
	public synchronized void saveRsaModel(SelfRsaModel selfRsaModel) {
		if (selfRsaModel != null) {
			modelsByVersion.put(selfRsaModel.getVersion(), selfRsaModel);
			// lastModel advances only to a higher version: with last at 3, saving 2 keeps 3, and
			// saving 5 makes 5 the last.
			if (lastModel != null && lastModel.getVersion() < selfRsaModel.getVersion()) {
				lastModel = selfRsaModel;
			} else if (lastModel == null) {
				lastModel = selfRsaModel;
			}
			super.saveRsaModel(selfRsaModel);
		}
	}
}
