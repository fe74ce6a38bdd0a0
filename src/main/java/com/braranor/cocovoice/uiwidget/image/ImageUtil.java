/*
 * Decodes, downsamples, rewrites, reshapes and measures Android bitmaps through static helpers.
 * The thumbnail decoders first read only the image bounds and turn a target width and height into
 * a sample size through computeSampleSize. They then retry the full decode with growing sample
 * sizes, and they broadcast a local out-of-memory intent whenever a decode runs out of memory.
 * compressFileToBitmapThumb is the hub for the file paths: it decodes a downsampled copy, writes
 * it through writeBitmap to a sibling .tmp file and renames that over the original, so
 * thumbnailCompress2File and getImageThumbnail shrink files in place. Other helpers convert
 * between bitmaps, drawables and byte or pixel arrays, apply grayscale and rounded corners, read
 * orientation, and size a ViewGroup to an image's aspect ratio.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.ByteString;

/**
 * <p>
 * Description: 图片工具类
 * </p>
 */
public class ImageUtil {

    public final static String PNG = "PNG";
    public final static String JPG = "JPG";
    public final static String GIF = "GIF";
    /**
     * Default quality (0 to 100) used by the two-argument writeBitmap and by the in-place rewrite
     * in compressFileToBitmapThumb; JPEG honours it, while PNG output is lossless and ignores it.
     */
    public static final int COMPRESS_RATE = 70;

    /**
     * Mutable width and height pair whose fields default to 0 and are package-private;
     * getImageSize fills it, starting from the screen size as a fallback.
     */
    public static class CGSize {

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        int width;
        int height;
    }

    /**
     * Bytes held by the pixel buffer, taken as row stride times height, with 0 for null; a 100x50
     * ARGB_8888 bitmap gives 400 * 50 = 20000.
     */
    public static int getBitmapSize(Bitmap bm) {
        return bm == null ? 0 : bm.getRowBytes() * bm.getHeight();
    }

    /**
     * dip to px
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dipToPx(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 16 dip at
        // density 3.0 gives 48.5, which truncates to 48.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px to dip
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int pxToDip(Context context, float pxValue) {
        // Same rounding in reverse: 50 px at density 3.0 gives 16.67 + 0.5, which truncates to 17.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Compute sample size from bounds
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    private static int computeSampleSizeFromBounds(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Expects options already filled by a bounds-only decode, so outWidth and outHeight hold
        // the source size; -1 for either limit means that limit is not set.
        double w = options.outWidth;
        double h = options.outHeight;
        // Smallest whole factor that keeps the pixel count under maxNumOfPixels: 4000x3000 with a
        // 1080x1920 budget gives ceil(sqrt(12000000 / 2073600)) = ceil(2.41) = 3.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // Factor that brings the shorter source side down to minSideLength; the 128 default only
        // feeds upperBound and is never returned, because the branches below return 1 or
        // lowerBound whenever minSideLength is -1.
        int defaultSampleSize = (minSideLength == -1)
                ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // Takes the larger factor so both limits hold; in the 4000x3000 example the side factor
        // min(3, 2) = 2 gives way to the pixel factor 3.
        int upperBound = (defaultSampleSize < lowerBound) ? lowerBound : defaultSampleSize;

        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Compute sample size
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // The raw factor is rounded up to a power of two up to 8, or to a multiple of 8 above
        // that: 3 becomes 4, 5 becomes 8, and 13 becomes (13 + 7) / 8 * 8 = 16.
        int initialSize = computeSampleSizeFromBounds(options, minSideLength, maxNumOfPixels);
        int roundedSize = 1;

        if (initialSize <= 8) {
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        // Floor of 1 for zero or negative results; a zero limit makes the double division
        // infinite, the int cast then gives Integer.MAX_VALUE, and adding 7 wraps it negative, so
        // this floor returns 1.
        return (roundedSize < 1) ? 1 : roundedSize;
    }

    /**
     * File转Bitmap(按View长宽获取Thumb)
     *
     * @param filePath
     * @param weight
     * @param height
     * @return
     * @throws Exception
     */
    public static Bitmap fileToBitmapThumb(String filePath, int weight, int height) throws Exception {
        // Returns null for a null path or a missing file but throws when the file exists and
        // cannot be decoded, so callers have to handle both outcomes.
        Bitmap tmpBm = null;
        if (filePath == null) {
            return tmpBm;
        }

        // The view size gives two limits, its shorter side and its area, and computeSampleSize
        // combines them into the first sample size to try.
        int minSizeLength = Math.min(weight, height);
        int maximumThumbSize = weight * height;

        File targetFile = new File(filePath);

        if (!targetFile.exists()) {
            return tmpBm;
        }

        // The stream stays open through both decodes because the FileDescriptor borrowed from it
        // is only valid until it is closed.
        FileInputStream targetStream = new FileInputStream(targetFile);
        FileDescriptor imageFD = targetStream.getFD();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(imageFD, null, options);

        // outWidth or outHeight left at -1 means the bounds pass could not read a header, so the
        // file is reported as invalid before any pixels are allocated.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            targetStream.close();
            throw new Exception("invalid bitmap file");
        }
        int SAMPLE_SIZE = computeSampleSize(options, minSizeLength, maximumThumbSize);
        // The retry ceiling is at least 20; for a sample size of 32 only that one size is tried,
        // while a start of 4 allows 17 attempts, from 4 through 20.
        int MAX_SIZE = Math.max(SAMPLE_SIZE, 20);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Each failed or null decode raises the sample size by one and shrinks the next attempt,
        // and the first non-null bitmap ends the loop.
        for (int j = SAMPLE_SIZE; j <= MAX_SIZE; j++) {
            try {
                options.inSampleSize = j;
                tmpBm = BitmapFactory.decodeFileDescriptor(imageFD, null, options);
                if (tmpBm != null) {
                    break;
                }
            } catch (OutOfMemoryError e3) {
                if (AZusLog.isLogEnable()) {
                    e3.printStackTrace();
                }
                // The out-of-memory case is announced through LocalBroadcastManager, so receivers
                // in this process can react, and the loop then tries the next smaller size.
                Intent intent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                if (AZusLog.isLogEnable()) {
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                if (AZusLog.isLogEnable()) {
                    e.printStackTrace();
                }
            }
        }
        targetStream.close();
        if (tmpBm != null) {
            return tmpBm;
        } else {
            throw new Exception("decodeFile Failed");
        }
    }

    /**
     * 回转图片
     *
     * @param degrees
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        // Rotates about the bitmap centre and returns the input unchanged when degrees is 0 or
        // source is null, or when creating the rotated copy throws.
        Matrix matrix;
        Bitmap tempBm = source;
        if (degrees != 0 && source != null) {
            matrix = new Matrix();
            matrix.setRotate(degrees, source.getWidth() / 2, source.getHeight() / 2);
            try {
                // Bitmap.createBitmap can hand back a new bitmap; the source is not recycled here,
                // so the caller owns both and must free whichever it no longer needs.
                tempBm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if (source != tempBm) {
                    source = tempBm;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    /**
     * 以屏幕宽高压缩指定路径图片（degree 参数未被使用）
     *
     * @param filePath
     * @param degree
     * @return
     */
    public static boolean compressFileAndRotateToBitmapThumb(String filePath, int degree) {
        return compressFileAndRotateToBitmapThumb(filePath, ApplicationHelper
                .getScreenWidth(), ApplicationHelper.getScreenHeight(), degree);
    }

    /**
     * Used for its side effect: compressFileToBitmapThumb rewrites the file at filePath, and the
     * decoded bitmap is recycled at once, so the result only reports whether that decode
     * succeeded.
     */
    public static boolean compressFileAndRotateToBitmapThumb(String filePath, int width, int height, int degree) {
        Bitmap bm = compressFileToBitmapThumb(filePath, width, height);
        if (bm == null) {
            return false;
        }

        bm.recycle();
        return true;
    }

    /**
     * 压缩指定路径图片
     *
     * @param filePath
     * @return
     */
    public static Bitmap compressFileToBitmapThumb(String filePath) {
        return compressFileToBitmapThumb(filePath, ApplicationHelper.getScreenWidth(), ApplicationHelper.getScreenHeight());
    }

    /**
     * Reads only the header through a bounds decode, so no pixel memory is used; when the file
     * cannot be opened or read, the screen width and height come back instead of an error.
     */
    public static CGSize getImageSize(String imgPath) {
        CGSize imageSize = new CGSize();
        imageSize.setWidth(ApplicationHelper.getScreenWidth());
        imageSize.setHeight(ApplicationHelper.getScreenHeight());
        FileInputStream fis = null;
        FileDescriptor fd = null;

        try {
            fis = new FileInputStream(imgPath);
            fd = fis.getFD();
        } catch (Exception e) {
            e.printStackTrace();
            return imageSize;
        }
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inSampleSize = 1;
        tempOptions.inJustDecodeBounds = true;

        // Decode bounds only
        try {
            BitmapFactory.decodeFileDescriptor(fd, null, tempOptions);
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageSize;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return imageSize;
        }

        // An unreadable header leaves the screen-size defaults in place and only closes the
        // stream.
        if (tempOptions.mCancel || tempOptions.outWidth == -1 || tempOptions.outHeight == -1) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageSize;
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageSize.setWidth(tempOptions.outWidth);
        imageSize.setHeight(tempOptions.outHeight);
        return imageSize;
    }

    public static Bitmap compressFileToFixWidthBitmapThumb(String filePath) {
        return compressFileToFixWidthBitmapThumb(filePath, ApplicationHelper.getScreenWidth());
    }

    /**
     * Keeps the target width and scales the height by the same ratio: a 4000x3000 file with weight
     * 1080 gives ratio 0.27, so the height becomes 3000 * 0.27 = 810.
     */
    public static Bitmap compressFileToFixWidthBitmapThumb(String filePath, int weight) {
        if (filePath == null) {
            return null;
        } else {
            CGSize imageSize = getImageSize(filePath);
            int tmpHeight = imageSize.getHeight();
            int tmpWidth = imageSize.getWidth();
            float ratio = (float) weight / (float) tmpWidth;
            // Compound assignment casts the float product back to int, which drops any fractional
            // part.
            tmpHeight *= ratio;
            return compressFileToBitmapThumb(filePath, weight, tmpHeight);
        }
    }

    /**
     * Decodes a copy downsampled toward weight x height in RGB_565, then replaces the file on disk
     * with that copy and returns it; a null path, a missing file, or a failed open or bounds read
     * returns null and leaves the file as it was.
     */
    public static Bitmap compressFileToBitmapThumb(String filePath, int weight, int height) {
        Bitmap tmpBm = null;
        if (filePath == null) {
            return tmpBm;
        }

        int minSizeLength = Math.min(weight, height);
        int maximumThumbSize = weight * height;

        // Sibling temporary path that holds the re-encoded image until it is renamed over the
        // original.
        String tmpfilePath = filePath + ".tmp";
        File originFile = new File(filePath);
        if (!originFile.exists()) {// 文件不存在，直接退出处理
            return tmpBm;
        }
        // Removing a leftover temp file first means writeBitmap finds no existing file and writes
        // straight to the .tmp path instead of a second .tmp beside it.
        FileUtil.deleteFile(tmpfilePath);
        FileInputStream fis = null;
        FileDescriptor fd = null;

        try {
            fis = new FileInputStream(originFile);
            fd = fis.getFD();
        } catch (Exception e) {
            e.printStackTrace();
            return tmpBm;
        }
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inSampleSize = 1;
        tempOptions.inJustDecodeBounds = true;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, which halves the
        // decoded memory.
        tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Decode bounds only
        try {
            BitmapFactory.decodeFileDescriptor(fd, null, tempOptions);
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tmpBm;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return tmpBm;
        }

        if (tempOptions.mCancel || tempOptions.outWidth == -1 || tempOptions.outHeight == -1) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tmpBm;
        }
        int SAMPLE_SIZE = computeSampleSize(tempOptions, minSizeLength, maximumThumbSize);

        // Same retry scheme as fileToBitmapThumb: the sample size climbs by one per failure up to
        // max(SAMPLE_SIZE, 20).
        int MAX_SIZE = Math.max(SAMPLE_SIZE, 20);
        tempOptions.inJustDecodeBounds = false;
        tempOptions.inDither = false;
        tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        for (int j = SAMPLE_SIZE; j <= MAX_SIZE; j++) {
            try {
                tempOptions.inSampleSize = j;
                // this decode contains bitmap
                tmpBm = BitmapFactory.decodeFileDescriptor(fd, null, tempOptions);
                if (tmpBm != null) {
                    break;
                }
            } catch (OutOfMemoryError e3) {
                if (AZusLog.isLogEnable()) {
                    e3.printStackTrace();
                }
                Intent intent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                if (AZusLog.isLogEnable()) {
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                if (AZusLog.isLogEnable()) {
                    e.printStackTrace();
                }
            }
        }

        // The descriptor is no longer needed once the loop ends, so the stream is closed before
        // the file is rewritten.
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tmpBm != null) {
            // writeBitmap picks PNG only for names ending in .png, and this name ends in .tmp, so
            // the rewritten file always holds JPEG data at quality 70.
            writeBitmap(tmpfilePath, tmpBm, COMPRESS_RATE);
            File tmpScrFile = new File(tmpfilePath);
            // The rename moves the compressed temp file onto the original path, so later reads of
            // filePath see the smaller image; the returned bitmap is the decoded copy, not a
            // reload of the JPEG.
            tmpScrFile.renameTo(originFile);
        }
        return tmpBm;
    }

    /**
     * Returns null when the resource bounds cannot be read or every attempt throws; the decode
     * always runs at full size with sample size 1.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        Bitmap tmpBm = null;
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inSampleSize = 1;
        tempOptions.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeResource(res, id, tempOptions);
            if (tempOptions.mCancel || tempOptions.outWidth == -1 || tempOptions.outHeight == -1) {
                return tmpBm;
            }
            int MAX_SIZE = 20;
            MAX_SIZE = Math.max(1, MAX_SIZE);

            // The first attempt returns its result, null or not, so further passes run only when a
            // decode throws.
            for (int j = 1; j <= MAX_SIZE; j++) {
                try {
                    tempOptions.inJustDecodeBounds = false;
                    tempOptions.inSampleSize = 1;
                    tempOptions.inDither = false;
                    tempOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // this decode contains bitmap
                    tmpBm = BitmapFactory.decodeResource(res, id, tempOptions);
                    return tmpBm;

                } catch (Exception e) {
                    if (AZusLog.isLogEnable()) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    if (AZusLog.isLogEnable()) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();

        } catch (Throwable e) {
            e.printStackTrace();

        }

        return tmpBm;
    }

    /**
     * File转Bitmap
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static Bitmap decodeFile(String filePath) throws Exception {
        // A missing file yields null, while an existing file that cannot be decoded makes the
        // stream overload throw.
        Bitmap tmpBm = null;
        File f = new File(filePath);
        if (!f.exists()) {
            return tmpBm;
        }
        FileInputStream streamIn = new FileInputStream(f);

        // Passing true hands ownership of the new stream to the overload, which closes it once it
        // finishes, on success or on failure.
        tmpBm = decodeFile(streamIn, true);

        return tmpBm;
    }

    /**
     * File转Bitmap
     *
     * @param fis
     * @return
     * @throws Exception
     */
    public static Bitmap decodeFile(FileInputStream fis, boolean bCloseAfterDecode) throws Exception {
        // With bCloseAfterDecode false the caller keeps ownership of fis and must close it; with
        // true it is closed before a bitmap is returned and before the invalid-file exceptions are
        // thrown.
        Bitmap tmpBm = null;
        FileDescriptor imageFD = fis.getFD();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(imageFD, null, options);
        // Bounds could not be read: not a valid bitmap
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            if (bCloseAfterDecode) {
                fis.close();
            }
            throw new Exception("invalid bitmap file: " + fis.toString());
        }

        int MAX_SIZE = 20;
        MAX_SIZE = Math.max(1, MAX_SIZE);

        // Starts at full size and raises the sample size by one after each failure, so the
        // twentieth and last try decodes at about 1/20 of each side.
        for (int j = 1; j <= MAX_SIZE; j++) {
            try {
                options.inJustDecodeBounds = false;
                options.inSampleSize = j;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // this decode contains bitmap
                tmpBm = BitmapFactory.decodeFileDescriptor(imageFD, null, options);
                if (tmpBm != null) {
                    if (bCloseAfterDecode) {
                        fis.close();
                    }
                    return tmpBm;
                }

            } catch (OutOfMemoryError e3) {
                if (AZusLog.isLogEnable()) {
                    e3.printStackTrace();
                }
                Intent intent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                if (AZusLog.isLogEnable()) {
                    AZusLog.e("imageUtil", "invalid bitmap file: " + fis.toString());
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                if (AZusLog.isLogEnable()) {
                    AZusLog.e("imageUtil", "invalid bitmap file: " + fis.toString());
                    e.printStackTrace();
                }
            }
        }

        if (bCloseAfterDecode) {
            fis.close();
        }
        throw new Exception("invalid bitmap file");
    }

    /**
     * byte[]转Bitmap
     *
     * @param b
     * @return
     * @throws Exception
     */
    public static Bitmap decodeBytes(byte[] b) throws Exception {
        // No bounds pass runs here; each of the 20 attempts decodes at full size with sample size
        // 1, and only a non-null result ends the loop early.
        Bitmap tmpBm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;

        int MAX_SIZE = 20;

        MAX_SIZE = Math.max(1, MAX_SIZE);
        for (int j = 1; j <= MAX_SIZE; j++) {
            try {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // this decode contains bitmap
                tmpBm = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                if (tmpBm != null) {
                    return tmpBm;
                }

            } catch (OutOfMemoryError e3) {
                if (AZusLog.isLogEnable()) {
                    e3.printStackTrace();
                }
                Intent intent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                if (AZusLog.isLogEnable()) {
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                if (AZusLog.isLogEnable()) {
                    e.printStackTrace();
                }
            }
        }

        throw new Exception("invalid bitmap file");
    }

    /**
     * byte[]转Bitmap Thumb
     *
     * @param b
     * @return
     * @throws Exception
     */
    public static Bitmap byteToBitmapThumb(byte[] b, int weight, int height) throws Exception {
        // A null array fails with NullPointerException at the length check, an empty one with the
        // explicit exception, and a bad header with the decode exception below.
        Bitmap tmpBm = null;
        if (b.length == 0) {
            throw new Exception("invalid  byteArray");
        }

        // Same pair of limits as the file thumbnails: the shorter side and the area of the
        // requested size.
        int minSizeLength = Math.min(weight, height);
        int maximumThumbSize = weight * height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded here, so check them instead of the (always null) result
        BitmapFactory.decodeByteArray(b, 0, b.length, options);
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            throw new Exception("decodeByteArray to bitmap failed");
        }
        int SAMPLE_SIZE = computeSampleSize(options, minSizeLength, maximumThumbSize);
        int MAX_SIZE = Math.max(SAMPLE_SIZE, 20);
        options.inJustDecodeBounds = false;

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The sample size climbs from the computed value to at least 20, and the first bitmap that
        // decodes is returned.
        for (int j = SAMPLE_SIZE; j <= MAX_SIZE; j++) {
            try {
                options.inSampleSize = j;
                tmpBm = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                if (tmpBm != null) {
                    return tmpBm;
                }

            } catch (OutOfMemoryError e3) {
                if (AZusLog.isLogEnable()) {
                    e3.printStackTrace();
                }
                Intent intent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                if (AZusLog.isLogEnable()) {
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                if (AZusLog.isLogEnable()) {
                    e.printStackTrace();
                }
            }
        }

        throw new Exception("decodeByteArray Failed");
    }

    /**
     * Bitmap转byte[]
     *
     * @param bm
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality value of 100 does not affect the output; alpha is kept.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static void writeBitmap(String fileName, Bitmap bm) {
        writeBitmap(fileName, bm, COMPRESS_RATE);
    }

    /**
     * 写Bitmap文件，按照文件后缀判断PNG或者JPG格式，文件已存在时先写入.tmp临时文件，成功后再替换原文件
     */
    public static void writeBitmap(String fileName, Bitmap bm, int compressRate) {
        if (bm == null || fileName == null) {
            return;
        }
        boolean bCreate = false;
        boolean isPNG = fileName.endsWith(".png");
        File f = new File(fileName);
        if (f.exists()) {
            f = new File(fileName + ".tmp");
            f.delete();
        } else {
            bCreate = true;
        }
        FileOutputStream fOut = null;
        boolean bWritten = false;
        try {

            // A new file is written directly at its final path, while an existing one is written
            // to the .tmp sibling so it stays intact if compression fails.
            fOut = new FileOutputStream(f);
            if (isPNG) {
                bWritten = bm.compress(Bitmap.CompressFormat.PNG, compressRate, fOut);
            } else {
                bWritten = bm.compress(Bitmap.CompressFormat.JPEG, compressRate, fOut);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                    // The replacement happens only after the stream is closed and compress has
                    // reported success, and only when writing went to the temp file.
                    if (bWritten && !bCreate) {
                        f.renameTo(new File(fileName));
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * convert bitmap to gray
     *
     * @param bmpOriginal
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        // Returns a desaturated copy, or null when the input is null or creating or drawing the
        // bitmap fails; the input bitmap is left as it was.
        Bitmap bmpGrayScale;
        try {
            int width, height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();

            try {
                // RGB_565 has no alpha channel and a new bitmap starts at zero, so transparent
                // areas of the source come out black in the gray copy.
                bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
            Canvas c = new Canvas(bmpGrayScale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 makes the colour matrix map every pixel to its luminance, so drawing
            // through this paint yields gray tones.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
            return bmpGrayScale;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * convert bitmap to gray round
     *
     * @param bmpOriginal
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal, int pixels) {
        // A null grayscale result passes through, and toRoundCorner returns null for it.
        Bitmap bmpGrayScale = toGrayscale(bmpOriginal);
        return toRoundCorner(bmpGrayScale, pixels);

    }

    /**
     * Returns null for a null or recycled input or when drawing fails; pixels is the corner radius
     * in pixels, used for both the x and the y radius.
     */
    public static Bitmap toRoundCorner(Bitmap bmp, int pixels) {
        Bitmap output = null;
        if (null != bmp && !bmp.isRecycled()) {
            try {
                output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                Canvas canvas = new Canvas(output);
                // SRC_IN keeps source pixels only where the mask already has alpha, so any opaque
                // colour would work here and this one's RGB never reaches the output.
                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = pixels;

                paint.setAntiAlias(true);
                // The canvas is cleared to fully transparent first, so the corners outside the
                // rounded rectangle stay transparent after masking.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                // The rounded rectangle just drawn becomes the mask, and the bitmap drawn next
                // survives only inside it.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bmp, rect, rect, paint);
            } catch (Exception e) {
                e.printStackTrace();
                output = null;
            } catch (Throwable e) {
                e.printStackTrace();
                output = null;
            }
        }
        return output;
    }

    public static BitmapDrawable toRoundCorner(BitmapDrawable bmpDrawable, int pixels) {
        // The drawable's bitmap is rounded into a new bitmap, and a null rounding result still
        // produces a wrapping drawable.
        Bitmap bitmap = ((BitmapDrawable) bmpDrawable).getBitmap();
        BitmapDrawable bmpDrawableRound = new BitmapDrawable(toRoundCorner(bitmap, pixels));
        return bmpDrawableRound;
    }

    /**
     * drawable类型转换成bitmap类型的方法
     *
     * @param drawable
     *            要转换的Drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {

        try {
            // Opaque drawables get RGB_565, at 2 bytes per pixel, and anything with transparency
            // gets ARGB_8888, at 4.
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            // setBounds changes the drawable passed in, so a drawable shared with a view keeps the
            // w x h bounds after this call.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // A width or height of zero or less makes Bitmap.createBitmap throw, which ends here
            // as null.
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This and the createBitmap overloads below turn any Throwable, including out-of-memory
     * errors, into a null result, so every caller has to check for null.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(Bitmap src) {
        try {
            return Bitmap.createBitmap(src);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(colors, width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(int[] colors, int offset, int stride, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(colors, offset, stride, width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 使加载的图片自适应屏幕宽度(宽为屏幕宽度，高为等比例长度,同根据View长宽加载图)
     */
    public static void initLayout(Bitmap imgDrawable, ViewGroup v_group, final int screenWidth) {

        // Reads the bitmap's pixel size and sizes the group the same way as the int overload.
        int imgHeight = imgDrawable.getHeight();
        int imgWidth = imgDrawable.getWidth();
        initLayout(imgWidth, imgHeight, v_group, screenWidth);
    }

    /**
     * 设置基础图片大小(高最多为250dp)
     */
    public static void initLayout(int imgWidth, int imgHeight, ViewGroup v_group, final int screenWidth) {
        // The group always takes the full screen width, and the height keeps the image aspect
        // ratio and is capped at 250 dp converted with the display density.
        ViewGroup.LayoutParams params = v_group.getLayoutParams();

        if (imgWidth > screenWidth) {
            // Integer arithmetic: an 800x600 image at screenWidth 1080 gives 600 * 1080 / 800 =
            // 810; at density 3.0 the cap is 750, so the height becomes 750.
            int tmpHeight = (imgHeight * screenWidth) / imgWidth;
            params.width = screenWidth;
            params.height = tmpHeight;

            if (tmpHeight > (ApplicationHelper.getDensity() * 250)) {
                params.height = (int) (ApplicationHelper.getDensity() * 250);
            }

        } else {
            params.width = screenWidth;
            // Images narrower than the screen are scaled up by the same formula; an imgWidth of 0
            // throws ArithmeticException from the integer division.
            int tmpHeight = (imgHeight * screenWidth) / imgWidth;
            params.height = tmpHeight;

            if (tmpHeight > (ApplicationHelper.getDensity() * 250)) {
                params.height = (int) (ApplicationHelper.getDensity() * 250);
            }
        }

        // Setting the params again is what makes the group request a new layout with the changed
        // size.
        v_group.setLayoutParams(params);
    }

    /**
     * 使加载的图片自适应屏幕宽度(宽为屏幕宽度，高为等比例长度)
     */
    public static void initLayoutDetail(Bitmap imgDrawable, ViewGroup v_group, final int screenWidth) {
        int imgHeight = imgDrawable.getHeight();
        int imgWidth = imgDrawable.getWidth();
        initLayoutDetail(imgWidth, imgHeight, v_group, screenWidth);
    }

    /**
     * 设置图片基础大小(宽为屏幕宽度，高不作限制)
     */
    public static void initLayoutDetail(int imgWidth, int imgHeight, ViewGroup v_group, final int screenWidth) {

        // Same width and aspect rule as initLayout without the 250 dp cap: 800x600 at 1080 wide
        // always gives a height of 810.
        ViewGroup.LayoutParams params = v_group.getLayoutParams();

        if (imgWidth > screenWidth) {
            int tmpHeight = (imgHeight * screenWidth) / imgWidth;
            params.width = screenWidth;
            params.height = tmpHeight;
        } else {
            params.width = screenWidth;
            int tmpHeight = (imgHeight * screenWidth) / imgWidth;
            params.height = tmpHeight;

        }

        v_group.setLayoutParams(params);
    }

    /**
     * Drawable转成int数组
     *
     * @param d
     * @return
     */
    public static int[] drawableToIntArray(Drawable d) {
        // Renders the drawable at its intrinsic size through drawableToBitmap, and then reads its
        // pixels.
        Bitmap bitmap = drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        int[] pixels = bitmapToIntArray(bitmap);
        return pixels;
    }

    /**
     * Bitmap转成int数组
     *
     * @param bitmap
     * @return
     */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel in row-major order with stride w, so pixel (x, y) sits at index y * w
        // + x, each packed as ARGB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * 得到图片的原始方向信息
     *
     * @param imgPath
     * @return
     */
    public static int getOrientation(String imgPath, Context context, Uri mImageCaptureUri) {
        // A non-null path reads the EXIF tag and never falls back to the Uri, even when reading
        // EXIF fails; only a null path queries the content resolver.
        if (imgPath != null) {
            try {
                ExifInterface exif = null;
                exif = new ExifInterface(imgPath);
                int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Only the three plain rotations map to degrees, and mirrored or transposed tags,
                // like a missing tag, fall through to 0.
                switch (tag) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (context != null && mImageCaptureUri != null) {
            Cursor cur = null;
            try {
                ContentResolver cr = context.getContentResolver();
                // Asks the media store for its orientation column; a failed query leaves cur null,
                // and the method then returns 0.
                cur = cr.query(mImageCaptureUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (cur == null) {
                return 0;
            }
            // Exactly one row is required, and zero or several rows give 0.
            if (1 != cur.getCount()) {
                cur.close();
                return 0;
            }
            cur.moveToFirst();
            int orientation = cur.getInt(0);
            cur.close();
            return orientation;
        }

        return 0;

    }

    public static String thumbnailCompress2File(Context context, Uri mImageCaptureUri) {
        return thumbnailCompress2File(context, mImageCaptureUri, ApplicationHelper.getScreenWidth(), ApplicationHelper.getScreenHeight());
    }

    /**
     * Copies the content behind the Uri into a new .jpg path, then shrinks that file in place
     * toward width x height; returns an empty string only when the Uri cannot be opened.
     */
    public static String thumbnailCompress2File(Context context, Uri mImageCaptureUri, int width, int height) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = context.getContentResolver().openInputStream(mImageCaptureUri);
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }

        String tempPath = FileStore.genNewFilePath(".jpg");
        try {
            fos = new FileOutputStream(tempPath);
            byte[] buffer = new byte[1024 * 64];
            int byteread;
            // read fills the 64 KB buffer with at least one byte until it returns -1 at end of
            // stream, and each chunk is flushed as it is written.
            while ((byteread = inputStream.read(buffer)) >= 0) {
                fos.write(buffer, 0, byteread);
                fos.flush();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {

            // Only the side effect is wanted here: the file at tempPath is rewritten smaller, and
            // the decoded bitmap is recycled at once.
            Bitmap tempBitmap = compressFileToBitmapThumb(tempPath, width, height);
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The path is returned even when the copy or the compression failed, so the file there may
        // be partial or at its original size.
        return tempPath;
    }

    /**
     * Same copy into a new .jpg path as thumbnailCompress2File, but without shrinking, so the file
     * keeps the source bytes; an empty string means the Uri could not be opened.
     */
    public static String thumbnailCompress3File(Context context, Uri mImageCaptureUri) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = context.getContentResolver().openInputStream(mImageCaptureUri);
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
        String tempPath = FileStore.genNewFilePath(".jpg");

        try {
            fos = new FileOutputStream(tempPath);
            byte[] buffer = new byte[1024 * 64];
            int byteread;
            while ((byteread = inputStream.read(buffer)) >= 0) {
                fos.write(buffer, 0, byteread);
                fos.flush();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempPath;
    }

    /**
     * Copies the Uri's content into path, overwriting any file there, and returns null if the copy
     * fails.
     */
    public static Bitmap getImageThumbnail(Context context, Uri mImageCaptureUri, int width, int height, String path, int orientation) {
        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            ContentResolver cr = context.getContentResolver();
            inputStream = cr.openInputStream(mImageCaptureUri);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            int count = 0;
            while ((byteread = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteread);
                count++;
                // Flushes after every fifth 1 KB chunk, that is, every 5 KB written.
                if (count % 5 == 0) {
                    fileOutputStream.flush();
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // The first pass rewrites the file in place toward width x height; orientation is only
        // passed along.
        compressFileAndRotateToBitmapThumb(path, width, height, orientation);

        // The second pass decodes toward screen size, rewrites the file once more as JPEG, and
        // returns that bitmap to the caller.
        Bitmap mFaceBitmap = compressFileToBitmapThumb(path);
        return mFaceBitmap;
    }

    public static Drawable Bitmap2Drawable(Bitmap bm) {
        // Wraps the bitmap without copying its pixels; the drawable and the bitmap share memory.
        return new BitmapDrawable(bm);
    }

    public static Bitmap Drawable2Bitmap(Drawable dra) {
        // Any drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        return ((BitmapDrawable) dra).getBitmap();
    }

    /**
     * 判断图片文件是否合法，可用于主动删除损坏的图片
     *
     * @param filePath
     * @return
     */
    public static boolean isImage(String filePath) {
        boolean isImage = false;
        try {
            // Goes through the full decode with its retries, so a file counts as an image only if
            // its pixels decode; a missing file yields null and so false.
            Bitmap bitmap = ImageUtil.decodeFile(filePath);
            if (bitmap != null) {
                isImage = true;
                // The bitmap exists only for the check and is recycled at once to free its pixel
                // memory.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isImage;
    }

    /**
     * Bitmap转JPEG格式byte[]（质量55）
     *
     * @param bm
     * @return
     */
    public static byte[] Bitmap2BlurThumbJPEGBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas of bm are not kept in these bytes.
        bm.compress(Bitmap.CompressFormat.JPEG, 55, baos);
        return baos.toByteArray();
    }

    /**
     * ByteString转Bitmap，解码失败时返回null
     *
     * @param thumbBytes
     * @return
     */
    public static Bitmap createBitmapFromThumbBytes(ByteString thumbBytes) {
        Bitmap bitmap = null;
        if (thumbBytes == null) {
            return null;
        }
        try {
            byte[] bytes = thumbBytes.toByteArray();
            // Decodes at full size with default options, and any Throwable, including
            // out-of-memory errors, ends in a null result.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
        }
        return bitmap;
    }

    public static Bitmap createBitmapFromBase64ThumbString(String base64ThumbBytes) {
        Bitmap bitmap = null;
        if (base64ThumbBytes == null) {
            return null;
        }
        try {
            // Okio's decodeBase64 returns null for text that is not valid Base64, and the
            // following NullPointerException is caught, so such input returns null.
            byte[] bytes = ByteString.decodeBase64(base64ThumbBytes).toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
        }
        return bitmap;
    }
}
