package com.obrilia.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on paths. Writes create the missing parent folders.
 */
public class FileUtil {

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean removeDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return removeDir(new File(path));
	}

	private static boolean removeDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					removeDir(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Copies src over dest; false when src is not a file.
	 */
	public static boolean copyFile(File src, File dest) throws IOException {
		if (src == null || !src.isFile()) {
			return false;
		}
		return copyFile(new FileInputStream(src), dest);
	}

	/**
	 * Writes the stream into dest and closes the stream.
	 */
	public static boolean copyFile(InputStream in, File dest) throws IOException {
		try {
			makeParentDirs(dest);
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * Moves src to dst, replacing dst; copies and deletes when a rename cannot (another volume).
	 */
	public static boolean renameFile(String src, String dst) {
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
			return false;
		}
		File from = new File(src);
		File to = new File(dst);
		if (!from.isFile()) {
			return false;
		}
		if (from.equals(to)) {
			return true;
		}
		makeParentDirs(to);
		if (to.exists()) {
			to.delete();
		}
		if (from.renameTo(to)) {
			return true;
		}
		try {
			return copyFile(from, to) && from.delete();
		} catch (IOException e) {
			e.printStackTrace();
			to.delete();
			return false;
		}
	}

	/**
	 * The file's length; 0 when it does not exist. Callers keep it in an int (media sizes).
	 */
	public static int getFileSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? (int) file.length() : 0;
	}

	/**
	 * True when the external storage is mounted for writing.
	 */
	public static boolean isExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file's text (UTF-8); null when it cannot be read.
	 */
	public static String readFileContent(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return readFileContent(new File(path));
	}

	public static String readFileContent(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces the file's content with the text (UTF-8).
	 */
	public static boolean writeFile(String path, String content) {
		FileOutputStream out = openFile4Write(path, false);
		if (out == null) {
			return false;
		}
		try {
			if (content != null) {
				out.write(content.getBytes("UTF-8"));
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the file for writing, at its end when append; null when it cannot be opened.
	 */
	public static FileOutputStream openFile4Write(String path, boolean append) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		makeParentDirs(file);
		try {
			return new FileOutputStream(file, append);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks the media scanner to add the file, so that the gallery shows it.
	 */
	public static void addMediaToGallery(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		addMediaToGallery(Uri.fromFile(new File(path)));
	}

	public static void addMediaToGallery(Uri uri) {
		Context context = ApplicationHelper.getContext();
		if (context == null || uri == null) {
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	private static void makeParentDirs(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
