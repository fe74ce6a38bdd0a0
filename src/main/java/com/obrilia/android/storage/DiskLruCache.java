package com.obrilia.android.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A size-bounded cache of files that callers write straight into its folder, each named by its
 * key. The least recently used files are deleted when the files recorded exceed maxSize; a file in
 * use (tempGet until its tempCommit) is not deleted. The use order is kept in the files' modified
 * times, so it lasts across opens.
 */
public final class DiskLruCache {

	private final File directory;
	private final long maxSize;
	/** key to file length, least recently used first */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private final Set<String> inUse = new HashSet<String>();
	private long size = 0;

	/**
	 * Closes the use of a key's file: records it as written.
	 */
	public final class Editor {
		private final String key;

		private Editor(String key) {
			this.key = key;
		}

		public void tempCommit() throws IOException {
			synchronized (DiskLruCache.this) {
				inUse.remove(key);
				File file = new File(directory, key);
				if (!file.isFile()) {
					forget(key);
					return;
				}
				file.setLastModified(System.currentTimeMillis());
				forget(key);
				entries.put(key, file.length());
				size += file.length();
				trimToSize();
			}
		}
	}

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/**
	 * Opens the cache in directory, taking in the files already there. Each key has one file
	 * (valueCount 1); appVersion is the format of the files, which this cache does not read.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		File[] files = directory.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
				}
			});
			for (File file : files) {
				if (file.isFile()) {
					cache.entries.put(file.getName(), file.length());
					cache.size += file.length();
				}
			}
		}
		synchronized (cache) {
			cache.trimToSize();
		}
		return cache;
	}

	/**
	 * The key's file is about to be written; commit the editor when it is.
	 */
	public synchronized Editor tempEdit(String key) {
		inUse.add(key);
		return new Editor(key);
	}

	/**
	 * The key's file is being used: it becomes the most recently used and is not deleted until
	 * tempEdit(key).tempCommit(). Returns the file, or null when there is none.
	 */
	public synchronized File tempGet(String key) {
		inUse.add(key);
		File file = new File(directory, key);
		if (!file.isFile()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		entries.get(key);
		return file;
	}

	/**
	 * Deletes the key's file; false when there was none.
	 */
	public synchronized boolean remove(String key) throws IOException {
		inUse.remove(key);
		forget(key);
		File file = new File(directory, key);
		boolean existed = file.exists();
		if (existed && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
		return existed;
	}

	/**
	 * The bytes of the files recorded.
	 */
	public synchronized long size() {
		return size;
	}

	/**
	 * Deletes every file of the cache.
	 */
	public synchronized void delete() throws IOException {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.delete()) {
					throw new IOException("cannot delete " + file);
				}
			}
		}
		entries.clear();
		inUse.clear();
		size = 0;
	}

	private void forget(String key) {
		Long length = entries.remove(key);
		if (length != null) {
			size -= length;
		}
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		ArrayList<String> evicted = new ArrayList<String>();
		long remaining = size;
		while (remaining > maxSize && it.hasNext()) {
			Map.Entry<String, Long> entry = it.next();
			if (!inUse.contains(entry.getKey())) {
				evicted.add(entry.getKey());
				remaining -= entry.getValue();
			}
		}
		for (String key : evicted) {
			forget(key);
			new File(directory, key).delete();
		}
	}
}
