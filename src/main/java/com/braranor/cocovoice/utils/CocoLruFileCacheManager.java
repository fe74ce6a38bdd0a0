/*
 * Lazily builds two process-wide LRU file cache stores, named "gif" and "moments", each with its
 * own size limit. The getters are synchronized, so concurrent first calls create only one store
 * each.
 */
package com.braranor.cocovoice.utils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.storage.CocoLruFileCacheStore;
import com.obrilia.android.storage.FileCachePolicyDelegate;

public final class CocoLruFileCacheManager {

	private CocoLruFileCacheManager() {

	}

	private static FileCachePolicyDelegate gifInstance;
	private static FileCachePolicyDelegate momentsInstance;
	/**
	 * 500 * 1024 * 1024 = 524,288,000, passed to each store separately.
	 */
	private static final long MAX_ALLOCATE_SPACE=500 * 1024 * 1024;

	public synchronized static FileCachePolicyDelegate getGifInstance() {

		if (gifInstance == null) {
			gifInstance = new CocoLruFileCacheStore(ApplicationHelper.getContext(), "gif", MAX_ALLOCATE_SPACE);
		}
		return gifInstance;
	}

	public synchronized static FileCachePolicyDelegate getMomentsInstance() {
		if (momentsInstance == null) {
			momentsInstance = new CocoLruFileCacheStore(ApplicationHelper.getContext(), "moments", MAX_ALLOCATE_SPACE);
		}
		return momentsInstance;
	}
}
