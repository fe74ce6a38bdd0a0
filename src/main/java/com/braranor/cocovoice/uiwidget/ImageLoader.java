/*
 * Decodes image files into bitmaps, shrinking large ones, and loads them on background threads
 * into a process-wide cache of soft references keyed by path. Each loadImage overload checks CACHE
 * first and otherwise hands the path to a queuePhoto variant. That variant decodes on a shared
 * five-thread pool, stores the result (except for the sized variant) and reports it through
 * ImageLoaderListener on the pool thread. queuePhotoThread prefetches into the cache without a
 * listener and uses pendingPaths to skip paths already queued. The instance lists imagePaths and
 * mediaIds pair each path with its MediaStore id by index, for thumbnail lookup.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.uiwidget.patch.Android5Patch;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Media type codes passed as mediaDir or imageType; only MEDIA_DIR_VIDEO changes behaviour in
	 * loadBitmapByType, and every other value decodes as an image.
	 */
	public static final int MEDIA_DIR_IMAGE = 0;

	public static final int MEDIA_DIR_AUDIO = 1;

	public static final int MEDIA_DIR_VIDEO = 2;

	public static final int MEDIA_DIR_DOCUMENT = 3;

	public static final int MEDIA_DIR_CACHE = 4;

	private static final String logTag = ImageLoader.class.getSimpleName();

	/**
	 * Static and synchronized, so it is shared by all instances; every worker task removes its
	 * path in a finally block, whether it succeeds or fails.
	 */
	private static final List<String> pendingPaths = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Static, so at most five decodes run at once across the whole process; further tasks wait in
	 * the pool's queue.
	 */
	private static Executor executor = Executors.newFixedThreadPool(5);

	/**
	 * When null, paths are decoded straight from the file. Otherwise it must be index-parallel
	 * with mediaIds, since a path's id is mediaIds.get(imagePaths.indexOf(path)).
	 */
	private ArrayList<String> imagePaths;

	private ArrayList<Integer> mediaIds;

	private Context context;

	public ImageLoader(Context context, ArrayList<String> imagePaths, ArrayList<Integer> mediaIds) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.mediaIds = mediaIds;
	}

	/**
	 * CACHE is a plain HashMap, so every access in this class is wrapped in synchronized(CACHE).
	 * The VM may clear a soft reference under memory pressure; get() then yields null and the path
	 * is decoded again.
	 */
	public static class CacheUtil {
		// 内存缓存

		public static final HashMap<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Argument order is width, then addedScaling, then height. Bounds are read first, then
	 * inSampleSize is chosen, then the file is decoded and passed to
	 * Android5Patch.getRotateBitmap. An empty or null path returns null.
	 */
	public static Bitmap getBitmapByWidth(String localImagePath, int reqWidth, int addedScaling, int reqHeight) {
		Bitmap bm = null;
		if (TextUtils.isEmpty(localImagePath))
			return bm;
		AZusLog.d(logTag, " getBitmapByWidth localImagePath == " + localImagePath + "reqWidth == " + reqWidth + "addedScaling == " + addedScaling + "reqHeight == " + reqHeight);
		BitmapFactory.Options outOptions = new BitmapFactory.Options();
		try {
			outOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(localImagePath, outOptions);
			float scale = 1;
			int outHeight = outOptions.outHeight;
			int outWidth = outOptions.outWidth;
			// scale is the long side over the short side, so it is never below 1; for example,
			// 4000x1000 gives 4.
			scale = outHeight > outWidth ? (float) (outHeight) / (float) (outWidth) : (float) (outWidth) / (float) (outHeight);
			outOptions.inSampleSize = 1;

			// Only images bigger than the requested box in either dimension are reduced; otherwise
			// inSampleSize stays 1.
			if (outHeight > reqHeight || outWidth > reqWidth) {
				// 计算缩放比例
				final int heightRatio = Math.round((float) (outHeight) / (float) (reqHeight));
				final int widthRatio = Math.round((float) (outWidth) / (float) (reqWidth));

				// 选择宽和高中最小的比例作为inSampleSize的值，这样可以保证最终图片的宽和高
				// 一定都会大于等于目标的宽和高。
				outOptions.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				// With addedScaling 0, ratios strictly between 2 and 4, or between 4 and 8, round
				// down; otherwise they round up. Exactly 4, or 8 and above, is kept. Example:
				// 4000x3000 into a 1000x1000 box gives ratios 3 and 4. The smaller, 3, becomes 2
				// here, or 4 in the else branch.
				if (addedScaling == 0) {
					if (outOptions.inSampleSize > 2 && outOptions.inSampleSize < 4) {
						outOptions.inSampleSize = 2;
					} else if (outOptions.inSampleSize > 4 && outOptions.inSampleSize < 8) {
						outOptions.inSampleSize = 4;
					} else if (outOptions.inSampleSize <= 2) {
						// Ratios of 2 or less on images over 6,000,000 pixels: a rotated file gets
						// 4, and an unrotated one gets 2. Images with an aspect of 5 or more get
						// one step less (2 or 1).
						if (outWidth * outHeight > 6000000) {
							if (Android5Patch.getRotate(new File(localImagePath)) != 0) {
								outOptions.inSampleSize = scale >= 5 ? 2 : 4;
							} else {
								outOptions.inSampleSize = scale >= 5 ? 1 : 2;
							}
						} else if (outWidth * outHeight > 2457600 || outWidth > 1280 || outHeight > 1920) {
							outOptions.inSampleSize = scale >= 5 ? 1 : 2;
						}
					}
				} else {
					if (outOptions.inSampleSize > 2 && outOptions.inSampleSize < 4) {
						outOptions.inSampleSize = 4;
					} else if (outOptions.inSampleSize > 4 && outOptions.inSampleSize < 8) {
						outOptions.inSampleSize = 8;
					} else if (outOptions.inSampleSize < 2) {
						if (outWidth > 1280 || outHeight > 1920) {
							outOptions.inSampleSize = 2;
						}
					}
				}

			}
			outOptions.inJustDecodeBounds = false;
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			AZusLog.d(logTag, " outOptions.inSampleSize " + outOptions.inSampleSize);
			bm = BitmapFactory.decodeFile(localImagePath, outOptions);
			bm = Android5Patch.getRotateBitmap(bm, localImagePath);

		} catch (Throwable e) {
			e.printStackTrace();
			AZusLog.e(logTag, e.toString());

			// After any failure, the calling thread waits 500 ms. Only an OutOfMemoryError is
			// retried, once, with inSampleSize doubled (for example 2 becomes 4) and without the
			// rotation step. Any other Throwable returns whatever bm held when it was thrown.
			try {
				Thread.sleep(500);
			} catch (Exception ex) {
				AZusLog.e(logTag, ex.toString());
			}

			if (e instanceof OutOfMemoryError) {
				outOptions.inSampleSize = outOptions.inSampleSize * 2;
				try {
					bm = BitmapFactory.decodeFile(localImagePath, outOptions);
				} catch (Throwable tb) {
					AZusLog.e(logTag, tb.toString());
				}
			}
		}
		return bm;
	}

	public interface ImageLoaderListener {
		public void onImageLoaderListener(ImageLoaderViewHolder holder, Bitmap bitmap, String path);
	}

	/**
	 * Compares the text after the last '.' with GIF, ignoring case; "a.gif" is true, and a name
	 * with no dot is false. A null path throws.
	 */
	public static boolean isGIF(String path) {
		int firstPos = path.lastIndexOf(".");
		if (firstPos < 0) {
			return false;
		}
		String str = path.substring(firstPos + 1).toUpperCase(Locale.US);

		return "GIF".equals(str);
	}

	/**
	 * 通过文件路径获取bitmap
	 * 
	 * @param localImagePath
	 * @return
	 */
	public static Bitmap getBitmapFormPath(String localImagePath) {
		// Decodes at full size with no sampling; returns null for an empty path or on any
		// Throwable, including OutOfMemoryError.
		Bitmap bm = null;
		if (TextUtils.isEmpty(localImagePath))
			return bm;
		try {
			bm = BitmapFactory.decodeFile(localImagePath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 返回一个图片的Bitmap，它最大不会超过指定的宽度。
	 * 
	 * @param localImagePath
	 *            指定的图片路径。
	 * @param maxWidth
	 *            如果图片的实际宽度大于maxWidth，则返回的图片将是经过压缩由maxWidth指定的值。
	 * 
	 * @return 在maxWidth之内的图片。
	 */
	public static Bitmap getBigBitmapByWidth(String localImagePath, int maxWidth, int addedScaling) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(localImagePath)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(localImagePath, options);

				int desiredWidth = options.outHeight;

				if (options.outWidth > maxWidth) {
					// Example: width 1000, maxWidth 300, addedScaling 0 gives 1000/300 + 1 = 4. An
					// image at or under maxWidth decodes at full size.
					options.inSampleSize = options.outWidth / maxWidth + 1 + addedScaling;
					options.outWidth = maxWidth;
					options.outHeight = options.outHeight / options.inSampleSize;
				}
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bm = BitmapFactory.decodeFile(localImagePath, options);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * This and the following wrappers pass their arguments straight to BitmapFactory or Bitmap;
	 * they neither cache nor catch errors.
	 */
	public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		return BitmapFactory.decodeByteArray(data, offset, length, opts);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}

	public static Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName);
	}

	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFile(pathName, opts);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		return Bitmap.createBitmap(source, x, y, width, height, m, filter);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
		return Bitmap.createBitmap(source, x, y, width, height);
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	/**
	 * 通过路径获取bitmap
	 * 
	 * @param path
	 * @param mImageLoaderListener
	 * @param mHolder
	 * @param mediaDir
	 * @return
	 */
	public Bitmap loadImage(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder, int mediaDir) {
		// A cache hit returns the bitmap at once and fires no listener. A miss, or a cleared
		// reference, returns null, and the listener gets the bitmap later on a pool thread.
		SoftReference<Bitmap> mSoftReference;
		synchronized (CacheUtil.CACHE) {
			mSoftReference = CacheUtil.CACHE.get(path);
		}
		Bitmap bm = mSoftReference == null ? null : mSoftReference.get();
		if (bm != null) {
			return bm;
		}
		return queuePhoto(path, mImageLoaderListener, mHolder, mediaDir);
	}

	/**
	 * Same as above, but a miss decodes through loadBitmapFromPath, with no media type.
	 */
	public Bitmap loadImage(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder) {
		SoftReference<Bitmap> mSoftReference;
		synchronized (CacheUtil.CACHE) {
			mSoftReference = CacheUtil.CACHE.get(path);
		}
		Bitmap bm = mSoftReference == null ? null : mSoftReference.get();
		if (bm != null) {

			return bm;
		}
		return queuePhoto(path, mImageLoaderListener, mHolder);
	}

	/**
	 * 通过路径获取bitmap，按照指定宽度等比例缩放
	 * 
	 * @param path
	 * @param mImageLoaderListener
	 * @param mHolder
	 * @return
	 */
	public Bitmap loadImage(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder, final int preWidth, final int level, final int scal) {

		// No cache lookup is made and the result is not stored, so every call decodes again.
		return queuePhoto(path, mImageLoaderListener, mHolder, preWidth, level, scal);
	}

	/**
	 * 获取到图片的线程池
	 * 
	 * @param path
	 * @param mImageLoaderListener
	 * @param mHolder
	 * @return
	 */
	public Bitmap queuePhoto(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder, final int imageType) {

		// The bitmap is cached before the listener runs, so getBitmap called from inside the
		// callback already finds it. A null result or an exception is swallowed, and the listener
		// is not called.
		Runnable run = new Runnable() {

			@Override
			public void run() {

				try {
					Bitmap bitmap = loadBitmapByType(path, imageType);
					if (bitmap != null) {
						synchronized (CacheUtil.CACHE) {
							CacheUtil.CACHE.put(path, new SoftReference<Bitmap>(bitmap));
						}
						mImageLoaderListener.onImageLoaderListener(mHolder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		};
		executor.execute(run);
		return null;
	}

	public Bitmap queuePhoto(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder) {

		Runnable run = new Runnable() {

			@Override
			public void run() {

				try {

					Bitmap bitmap = loadBitmapFromPath(path);
					if (bitmap != null) {
						synchronized (CacheUtil.CACHE) {
							CacheUtil.CACHE.put(path, new SoftReference<Bitmap>(bitmap));
						}
						mImageLoaderListener.onImageLoaderListener(mHolder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		};
		executor.execute(run);
		return null;
	}

	public Bitmap queuePhoto(final String path, final ImageLoaderListener mImageLoaderListener, final ImageLoaderViewHolder mHolder,
			final int preWidth, final int level, final int scal) {

		Runnable run = new Runnable() {

			@Override
			public void run() {

				try {
					// This sized result goes only to the listener, never into CACHE.
					Bitmap bitmap = loadScaledBitmap(path, preWidth, level, scal);
					if (bitmap != null) {
						mImageLoaderListener.onImageLoaderListener(mHolder, bitmap, path);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					pendingPaths.remove(path);
				}
			}
		};
		executor.execute(run);
		return null;
	}

	/* 获取缩略图 */
	@SuppressLint("NewApi")
	private Bitmap loadBitmapByType(String path, int imageType) {

		// A video thumbnail is looked up by its MediaStore id. A path not in imagePaths gives
		// index -1, so mediaIds.get throws; the calling task catches this and no callback follows.
		if (imageType == MEDIA_DIR_VIDEO) {
			return TextUtils.isEmpty(path) ? null

			: MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaIds.get(imagePaths.indexOf(path)), MediaStore.Video.Thumbnails.MINI_KIND, null);

		} else {
			return loadBitmapFromPath(path);
		}
	}

	/* 获取缩略图 */
	@SuppressLint("NewApi")
	private Bitmap loadBitmapFromPath(String path) {

		// A GIF decodes its first frame fitted to about 320x320, with addedScaling 1. With no
		// imagePaths, the whole file is decoded. Otherwise a MINI_KIND thumbnail is used, rotated
		// when the file reports a rotation; if rotation yields null, the unrotated thumbnail is
		// kept.
		if (isGIF(path)) {
			return getBitmapByWidth(path, 320, 1, 320);
		} else if (imagePaths == null) {

			return getBitmapFormPath(path);

		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaIds.get(imagePaths.indexOf(path)), MediaStore.Images.Thumbnails.MINI_KIND, options);
			int rotateDegree = Android5Patch.getRotate(new File(path));
			if (rotateDegree != 0) {
				Bitmap bitmap = Android5Patch.getRotateBitmap(bb, path);
				return bitmap == null ? bb : bitmap;
			}
			return bb;
		}
	}

	@SuppressLint("NewApi")
	private Bitmap loadScaledBitmap(String path, int preWidth, int level, int scal) {

		// The GIF branch and the no-list branch do the same thing: preWidth is passed as the
		// width, level as addedScaling and scal as the height. The thumbnail branch ignores size
		// and rotation.
		if (isGIF(path)) {
			return getBitmapByWidth(path, preWidth, level, scal);
		} else if (imagePaths == null) {
			return getBitmapByWidth(path, preWidth, level, scal);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaIds.get(imagePaths.indexOf(path)), MediaStore.Images.Thumbnails.MINI_KIND, options);

			return bb;
		}
	}

	/**
	 * 获取到图片的线程池
	 * 
	 * @param path
	 *            图片路径;
	 */
	public void queuePhotoThread(final String path) {

		// Skips a path that is still queued. The result is only put in CACHE, to be read later
		// through getBitmap or loadImage.
		if (!pendingPaths.contains(path)) {
			pendingPaths.add(path);
			Runnable run = new Runnable() {

				@Override
				public void run() {

					try {
						Bitmap bitmap = loadBitmapFromPath(path);
						if (bitmap != null) {
							synchronized (CacheUtil.CACHE) {
								CacheUtil.CACHE.put(path, new SoftReference<Bitmap>(bitmap));
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						pendingPaths.remove(path);
					}

				}
			};
			executor.execute(run);
		}
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// CACHE is static, so this empties it for every instance. The entries are dropped but
		// their bitmaps are not recycled here.
		synchronized (CacheUtil.CACHE) {
			CacheUtil.CACHE.clear();
		}
	}

	/**
	 * 通过路径获取bitmap
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap getBitmap(final String path) {
		// Lookup only, with no decoding: returns null if the path is absent or its reference was
		// cleared.
		SoftReference<Bitmap> mSoftReference;
		synchronized (CacheUtil.CACHE) {
			mSoftReference = CacheUtil.CACHE.get(path);
		}
		return mSoftReference == null ? null : mSoftReference.get();

	}
}
