package com.obrilia.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obrilia.android.core.ApplicationHelper;

import java.io.File;
import java.util.UUID;

/**
 * New files of the app: "<external storage>/<package>/files/" while the SD card is usable, else
 * the app's private "files/filestore/".
 */
public class FileStore {

	/**
	 * Below this many free bytes a storage counts as full.
	 */
	public static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

	/**
	 * A path for a new file (the file is not created), with no extension.
	 */
	public static String genNewFilePath() {
		return genNewFilePath("");
	}

	/**
	 * A path for a new file ending with ext (such as ".jpg").
	 */
	public static String genNewFilePath(String ext) {
		File dir = getStoreDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = UUID.randomUUID().toString().replace("-", "");
		return new File(dir, ext == null ? name : name + ext).getAbsolutePath();
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the SD card cannot take files: not mounted, or less than MIN_FREE_BYTES free.
	 */
	public static boolean isSDCardFull() {
		if (!isSDCardAvailable()) {
			return true;
		}
		return getFreeBytes(Environment.getExternalStorageDirectory()) < MIN_FREE_BYTES;
	}

	public static boolean isInnerStorageFull() {
		return getFreeBytes(Environment.getDataDirectory()) < MIN_FREE_BYTES;
	}

	private static File getStoreDir() {
		Context context = ApplicationHelper.getContext();
		if (!isSDCardFull()) {
			return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/files");
		}
		return new File(context.getFilesDir(), "filestore");
	}

	private static long getFreeBytes(File dir) {
		try {
			StatFs stat = new StatFs(dir.getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
