package com.obrilia.android.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;

import java.io.File;
import java.util.UUID;

/**
 * Files downloaded from URLs: each URL has one cache file named by the MD5 of the URL, in
 * "<external storage>/<package>/cache/" while the SD card is usable, else the app's cache
 * "filecache/". A download in progress writes "<cache file>.tmp" and keeps its state (length,
 * last modified...) in "<cache file>.meta". A value that is not an http(s) URL is a local path and
 * stands for itself.
 */
public class FileCacheStore {

	private static final String TEMP_SUFFIX = ".tmp";
	private static final String META_SUFFIX = ".meta";

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The path that holds (or will hold) the url's file.
	 */
	public static String getCacheFilePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (!isHttpUrl(url)) {
			return url;
		}
		return new File(getCacheDir(), MD5Util.md5(url)).getAbsolutePath();
	}

	/**
	 * As getCacheFilePath, with the cache folder created.
	 */
	public static String genCacheFilePath(String url) {
		String path = getCacheFilePath(url);
		if (path != null) {
			File dir = new File(path).getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		}
		return path;
	}

	/**
	 * The path of the url's file when it is there, else "".
	 */
	public static String getCacheFilePathByUrl(String url) {
		String path = getCacheFilePath(url);
		if (path != null && new File(path).isFile()) {
			return path;
		}
		return "";
	}

	public static String getCacheFileTempPath(String url) {
		String path = genCacheFilePath(url);
		return path == null ? null : path + TEMP_SUFFIX;
	}

	public static String getCacheFileMetaPath(String url) {
		String path = genCacheFilePath(url);
		return path == null ? null : path + META_SUFFIX;
	}

	/**
	 * The length of the url's file, or of its download so far; 0 when there is neither.
	 */
	public static long getCachedFileLengthByUrl(String url) {
		String path = getCacheFilePath(url);
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		if (file.isFile()) {
			return file.length();
		}
		File temp = new File(path + TEMP_SUFFIX);
		return temp.isFile() ? temp.length() : 0;
	}

	/**
	 * Deletes the url's file with its download state.
	 */
	public static void deleteCacheFile(String url) {
		String path = getCacheFilePath(url);
		if (path == null || !isHttpUrl(url)) {
			return;
		}
		FileUtil.deleteFile(path);
		FileUtil.deleteFile(path + TEMP_SUFFIX);
		FileUtil.deleteFile(path + META_SUFFIX);
	}

	/**
	 * Moves the file at path to be the url's cache file. Returns the new path, path itself when it
	 * already is that file or url is not an http(s) URL, and "" when the move fails.
	 */
	public static String migrateFile(String path, String url) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
			return path;
		}
		if (!isHttpUrl(url)) {
			return path;
		}
		String target = genCacheFilePath(url);
		if (path.equals(target)) {
			return target;
		}
		return FileUtil.renameFile(path, target) ? target : "";
	}

	/**
	 * A path for a new file in the cache folder, for a download that has no cache slot of its own.
	 */
	public static String genTempCacheFile() {
		File dir = getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, UUID.randomUUID().toString().replace("-", "") + TEMP_SUFFIX).getAbsolutePath();
	}

	private static boolean isHttpUrl(String url) {
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	private static File getCacheDir() {
		Context context = ApplicationHelper.getContext();
		if (isSDCardAvailable()) {
			return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/cache");
		}
		return new File(context.getCacheDir(), "filecache");
	}
}
