/*
 * Decodes images from files or from MediaStore thumbnails into Bitmaps scaled down for display.
 * The static helpers first read only the image bounds, pick a sample size, then decode the pixels.
 * The instance methods run that work on a shared pool of five threads and pass each result to a
 * BitmapCallback together with the caller's ViewHolder. Thumbnail loads go into a process-wide map
 * of soft references keyed by path, so loadBitmap returns a cached Bitmap at once; otherwise it
 * returns null and the bitmap arrives later through the callback.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BitmapLoader {

	private static final String TAG = "j";

	public static class MemoryCache {
		/**
		 * Shared by every BitmapLoader instance, and each access locks on this map. Because the
		 * values are soft references the VM may reclaim them, so a key that is present can still
		 * give null from get().
		 */
		public final static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public interface BitmapCallback {

		/**
		 * Runs on a pool thread, not the thread that asked for the load, and only when a non-null
		 * bitmap was produced. path is the key the load was started with.
		 */
		public void onBitmapLoaded(ViewHolder holder, Bitmap bitmap, String path);

	}

	private Context context;
	private static final ArrayList<String> pendingPaths = new ArrayList<String>();
	/**
	 * Static, so all instances share these five threads, and extra requests wait in a queue in
	 * submission order.
	 */
	private static Executor executor = Executors.newFixedThreadPool(5);
	/**
	 * When null, images are decoded from the file itself. Otherwise the MediaStore id is read from
	 * ids at the same index as the path here, so a path missing from this list stops the task
	 * before any callback.
	 */
	private ArrayList<String> paths;
	private ArrayList<Integer> ids;

	public BitmapLoader(Context context, ArrayList<String> paths, ArrayList<Integer> ids) {
		this.context = context;
		this.paths = paths;
		this.ids = ids;
	}

	/**
	 * Decodes in two passes, bounds first and then pixels at the chosen inSampleSize, and then
	 * applies BitmapProcessor.rotate. An empty path returns null.
	 */
	public static Bitmap getBitmapByWidth(String localImagePath, final int reqWidth, final int addedScaling, int reqHeight) {
		if (TextUtils.isEmpty(localImagePath)) {
			return null;
		}
		AZusLog.d(TAG, " getBitmapByWidth localImagePath == " + localImagePath + "reqWidth == " + reqWidth + "addedScaling == " + addedScaling
				+ "reqHeight == " + reqHeight);
		Bitmap ret = null;
		BitmapFactory.Options outOptions = new BitmapFactory.Options();
		try {
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);
			final int height = outOptions.outHeight;
			final int width = outOptions.outWidth;
			// Ratio of the long side to the short side, at least 1 when both sides are positive.
			// At 5 or more the image counts as elongated and keeps a finer sample size below.
			float d = 0f;
			if (height > width) {
				d = height / (float) width;
			} else {
				d = width / (float) height;
			}
			outOptions.inSampleSize = 1;
			// For a 1000x800 image with a 320x320 request, both ratios round to 3, so 3 is kept.
			// With addedScaling 0 it then drops to 2; with any other value it rises to 4.
			if (height > reqHeight || width > reqWidth) {
				int heightRatio = Math.round((float) height / (float) reqHeight);
				int widthRatio = Math.round((float) width / (float) reqWidth);
				outOptions.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				// Round the sample size, taking image size, rotation and aspect ratio into account
				if (addedScaling == 0) {
					// Ratios strictly between the steps round down to 2 or 4. A ratio of exactly
					// 4, or of 8 and up, stays as computed, so 9 stays 9.
					if (outOptions.inSampleSize > 2 && outOptions.inSampleSize < 4) {
						outOptions.inSampleSize = 2;
					} else if (outOptions.inSampleSize > 4 && outOptions.inSampleSize < 8) {
						outOptions.inSampleSize = 4;
					} else if (outOptions.inSampleSize <= 2) {
						// Above 6,000,000 pixels, a file that reports a nonzero rotation gets 4,
						// or 2 if elongated; any other file gets 2, or 1 if elongated.
						if (width * height > 2000 * 1200 * 2.5f) {
							if (BitmapProcessor.getRotation(new File(localImagePath)) != 0) {
								if (d >= 5.0f) {
									outOptions.inSampleSize = 2;
								} else {
									outOptions.inSampleSize = 4;
								}
							} else {
								if (d >= 5.0f) {
									outOptions.inSampleSize = 1;
								} else {
									outOptions.inSampleSize = 2;
								}
							}
						} else if (width * height > 1024 * 1200 * 2 || width > 1280 || height > 1920) {
							if (d >= 5.0f) {
								outOptions.inSampleSize = 1;
							} else {
								outOptions.inSampleSize = 2;
							}
						}
					}
				} else {
					// With added scaling, in-between ratios round up instead. A ratio below 2
					// becomes 2 only when the width is over 1280 or the height over 1920.
					if (outOptions.inSampleSize > 2 && outOptions.inSampleSize < 4) {
						outOptions.inSampleSize = 4;
					} else if (outOptions.inSampleSize > 4 && outOptions.inSampleSize < 8) {
						outOptions.inSampleSize = 8;
					} else if (outOptions.inSampleSize < 2 && (width > 1280 || height > 1920)) {
						outOptions.inSampleSize = 2;
					}
				}
			}
			outOptions.inJustDecodeBounds = false;
			// On older Android releases these flags let the pixel memory be purged and rebuilt
			// from the file; newer releases ignore them.
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			AZusLog.d(TAG, " outOptions.inSampleSize " + outOptions.inSampleSize);
			ret = BitmapFactory.decodeFile(localImagePath, outOptions);
			ret = BitmapProcessor.rotate(ret, localImagePath);
		} catch (Throwable e) {
			e.printStackTrace();
			AZusLog.e(TAG, e.toString());
			try {
				Thread.sleep(500);
			} catch (Exception exception) {
				AZusLog.e(TAG, exception.toString());
			}
			// Only an OutOfMemoryError is retried, once, at double the sample size (for example 2
			// becomes 4), and this retry skips rotation. If the retry also throws, ret keeps
			// whatever the first attempt had assigned.
			if (e instanceof OutOfMemoryError) {
				outOptions.inSampleSize = outOptions.inSampleSize * 2;
				try {
					ret = BitmapFactory.decodeFile(localImagePath, outOptions);
				} catch (Throwable ee) {
					AZusLog.e(TAG, ee.toString());
				}
			}
		}

		return ret;
	}

	/**
	 * Compares the text after the last dot without regard to case. photo.GIF gives true;
	 * photo.gif.jpg and a name with no dot give false.
	 */
	public static boolean isGif(String localImagePath) {
		int index = localImagePath.lastIndexOf(".");
		if (index < 0) {
			return false;
		}
		String type = localImagePath.substring(index + 1).toUpperCase(Locale.US);
		if ("GIF".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes at full size with no sampling. Any Throwable, including running out of memory, is
	 * printed and null is returned.
	 */
	public static Bitmap decodeBitmap(String localImagePath) {
		if (TextUtils.isEmpty(localImagePath)) {
			return null;
		}
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeFile(localImagePath);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Only width sets the sample size: width 1000 with reqWidth 300 gives 1000/300 + 1 = 4, plus
	 * addedScaling. Images no wider than reqWidth decode at full size. Any failure returns null.
	 */
	public static Bitmap decodeBitmapByWidth(String localImagePath, final int reqWidth, final int addedScaling) {
		if (TextUtils.isEmpty(localImagePath)) {
			return null;
		}
		Bitmap ret = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);
			final int height = outOptions.outHeight;
			if (outOptions.outWidth > reqWidth) {
				outOptions.inSampleSize = outOptions.outWidth / reqWidth + 1;
				outOptions.inSampleSize += addedScaling;
				outOptions.outWidth = reqWidth;
				outOptions.outHeight = (int) (height / outOptions.inSampleSize);
			}
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			ret = BitmapFactory.decodeFile(localImagePath, outOptions);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		return Bitmap.createBitmap(source, x, y, width, height, m, filter);
	}

	/**
	 * Returns the cached bitmap synchronously while its soft reference is live. On a miss it
	 * returns null and schedules loadBitmapAsync, which caches the result and reports it through
	 * the callback.
	 */
	public Bitmap loadBitmap(final String path, final BitmapCallback callback, final ViewHolder holder, final int type) {
		SoftReference<Bitmap> bitmapRef;
		synchronized (MemoryCache.cache) {
			bitmapRef = MemoryCache.cache.get(path);
		}
		Bitmap bitmap = null;
		if (null != bitmapRef) {
			bitmap = bitmapRef.get();
		}
		if (null == bitmap) {
			return loadBitmapAsync(path, callback, holder, type);
		}
		return bitmap;
	}

	/**
	 * Works like the typed overload, but the background load goes through getThumbnail, so no
	 * video thumbnail is ever fetched.
	 */
	public Bitmap loadBitmap(final String path, final BitmapCallback callback, final ViewHolder holder) {
		SoftReference<Bitmap> bitmapRef;
		synchronized (MemoryCache.cache) {
			bitmapRef = MemoryCache.cache.get(path);
		}
		Bitmap bitmap = null;
		if (null != bitmapRef) {
			bitmap = bitmapRef.get();
		}
		if (null == bitmap) {
			return loadThumbnailAsync(path, callback, holder);
		}
		return bitmap;
	}

	/**
	 * Does not read or fill the memory cache. It returns null, and the result comes only through
	 * the callback.
	 */
	public Bitmap loadBitmapSized(final String path, final BitmapCallback callback, final ViewHolder holder, final int reqWidth, final int addedScaling, final int reqHeight) {
		return loadBitmapSizedAsync(path, callback, holder, reqWidth, addedScaling, reqHeight);
	}

	/**
	 * The task caches and reports only non-null bitmaps. A thrown error is printed and no callback
	 * follows, and the path is removed from pendingPaths in every case.
	 */
	public Bitmap loadBitmapAsync(final String path, final BitmapCallback callback, final ViewHolder holder, final int photoType) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = loadVideoThumbnail(path, photoType);
					if (bitmap != null) {
						SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
						synchronized (MemoryCache.cache) {
							MemoryCache.cache.put(path, bitmapRef);
						}
						callback.onBitmapLoaded(holder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		});
		return null;
	}

	public Bitmap loadThumbnailAsync(final String path, final BitmapCallback callback, final ViewHolder holder) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = getThumbnail(path);
					if (bitmap != null) {
						SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
						synchronized (MemoryCache.cache) {
							MemoryCache.cache.put(path, bitmapRef);
						}
						callback.onBitmapLoaded(holder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		});
		return null;
	}

	public Bitmap loadBitmapSizedAsync(final String path, final BitmapCallback callback, final ViewHolder holder, final int reqWidth, final int addedScaling, final int reqHeight) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = decodeScaled(path, reqWidth, addedScaling, reqHeight);
					if (bitmap != null) {
						callback.onBitmapLoaded(holder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		});
		return null;
	}

	@SuppressLint("NewApi")
	private Bitmap loadVideoThumbnail(String path, int type) {
		Bitmap bitmap = null;
		if (type == 2) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), ids.get(paths.indexOf(path)), MediaStore.Video.Thumbnails.MINI_KIND, null);
		} else {
			bitmap = getThumbnail(path);
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = null;
		if (isGif(path)) {
			bitmap = BitmapLoader.getBitmapByWidth(path, 320, 1, 320);
		} else if (paths == null) {
			bitmap = decodeBitmap(path);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), ids.get(paths.indexOf(path)), MediaStore.Images.Thumbnails.MINI_KIND, options);
			if (BitmapProcessor.getRotation(new File(path)) != 0) {
				Bitmap temp = BitmapProcessor.rotate(bitmap, path);
				if (temp != null) {
					bitmap = temp;
				}
			}
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	private Bitmap decodeScaled(String path, final int reqWidth, final int addedScaling, final int reqHeight) {
		Bitmap bitmap = null;
		if (isGif(path)) {
			bitmap = BitmapLoader.getBitmapByWidth(path, reqWidth, addedScaling, reqHeight);
		} else if (paths == null) {
			bitmap = BitmapLoader.getBitmapByWidth(path, reqWidth, addedScaling, reqHeight);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), ids.get(paths.indexOf(path)), MediaStore.Images.Thumbnails.MINI_KIND, options);
		}
		return bitmap;
	}

	/**
	 * The cache is static, so clearing it affects every instance.
	 */
	public void clearCache() {
		synchronized (MemoryCache.cache) {
			MemoryCache.cache.clear();
		}
	}
}
