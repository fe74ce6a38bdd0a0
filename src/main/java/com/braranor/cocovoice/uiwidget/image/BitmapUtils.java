/*
 * Static helpers for decoding, sizing and saving bitmaps. File decoding first reads only the image
 * bounds and turns them into a sample size through calculateSampleSize and computeSampleSize. It
 * then decodes with rising sample sizes until a bitmap comes back, sending a local out-of-memory
 * broadcast on each OutOfMemoryError. The resource decoder follows the same bounds-then-decode
 * pattern at full size. saveBitmap writes PNG or JPEG by file suffix and goes through a temporary
 * file when the target already exists. The byte-level decoders return null rather than throw on
 * bad input.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okio.ByteString;

public class BitmapUtils {
    /**
     * Get the size in bytes of a bitmap.
     * 
     * @param bitmap
     * @return size in bytes
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // Row bytes times height is the pixel buffer size; for example, a 100x50 ARGB_8888 bitmap
        // with 400 row bytes gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Compute the sample size as a function of minSideLength and
     * maxNumOfPixels. minSideLength is used to specify that minimal width or
     * height of a bitmap. maxNumOfPixels is used to specify the maximal size in
     * pixels that is tolerable in terms of memory usage.
     * The function returns a sample size based on the constraints. Both size
     * and minSideLength can be passed in as -1 which indicates no care of the
     * corresponding constraint. The functions prefers returning a sample size
     * that generates a smaller bitmap, unless minSideLength = -1.
     */

    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest sample that makes the scaled pixel count fit maxNumOfPixels:
        // for 4000x3000 with maxNumOfPixels 480000, sqrt(12000000 / 480000) = 5, so 5.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest sample that keeps both sides at least minSideLength: with
        // minSideLength 600 the same image gives min(6, 5) = 5, and 128 stands for no limit. An
        // image smaller than minSideLength gives 0 here.
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // For example, 300x200 with minSideLength 600 gives upperBound 0, so lowerBound wins (at
        // least 1 for a positive maxNumOfPixels).
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits set and overlapping, the upper bound is taken, which is the largest
        // sample and so the smallest bitmap; for the 4000x3000 example that is 5.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    // Rounds the sample size up to a power of 2, or to a multiple of 8 above 8.
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Values up to 8 are doubled from 1 until they reach the size, so 5 becomes 8 and 3
        // becomes 4. An initial size of 0 or less stays 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Above 8 the size is rounded up to the next multiple of 8; for example, 10 becomes 16
            // and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        if (roundedSize < 1) {
            roundedSize = 1;
        }

        return roundedSize;
    }

    public static Bitmap decodeSampledFile(String picpath, int dstwidth, int dstheight) throws Exception {
        if (picpath == null) {
            return null;
        }
        // The requested box sets both limits: 800x600 gives 600 and 480000, which turns a
        // 4000x3000 file into sample size 5, rounded to 8.
        int minSideLength = Math.min(dstwidth, dstheight);
        int maxNumOfPixels = dstwidth * dstheight;

        File imageFile = new File(picpath);
        if (!imageFile.exists()) {
            return null;
        }

        FileInputStream stream = new FileInputStream(imageFile);
        final FileDescriptor filedescript = stream.getFD();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // This first pass only fills outWidth and outHeight, so the sample size can be computed
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(filedescript, null, options);

        // Bounds of -1 mean the file could not be read as an image. The stream is closed before
        // throwing.
        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            stream.close();
            throw new Exception("invalid bitmap file");
        }

        final int initialSize = BitmapUtils.computeSampleSize(options,
                minSideLength, maxNumOfPixels);
        // Retries go up to sample size 20, or make exactly one pass when the computed size already
        // exceeds 20. Each retry raises the sample by 1, not by a power of two.
        int MAX_LOOP_COUNT = Math.max(initialSize, 20);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Each pass reuses the same options and file descriptor. A null result or a caught error
        // moves on to the next sample size, and the first non-null bitmap is returned after
        // closing the stream.
        for (int i = initialSize; i <= MAX_LOOP_COUNT; ++i) {
            try {
                options.inSampleSize = i;
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(filedescript, null, options);
                if (bitmap != null) {
                    stream.close();
                    return bitmap;
                }
            } catch (OutOfMemoryError ex) {
                if (AZusLog.isLogEnable()) {
                    ex.printStackTrace();
                }
                // On OutOfMemoryError, a local broadcast with action
                // ACTION_BITMAPSYSTEM_OUTOF_MEMORY goes out through the application context before
                // the next, smaller attempt.
                Intent outOfMemoryIntent = new Intent("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
                LocalBroadcastManager mLoacalBroadcastManager = LocalBroadcastManager
                        .getInstance(ApplicationHelper.getContext());
                mLoacalBroadcastManager.sendBroadcast(outOfMemoryIntent);
            } catch (Exception e) {
                if (AZusLog.isLogEnable()) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                if (AZusLog.isLogEnable()) {
                    t.printStackTrace();
                }
            }
        }
        // Reached only when every sample size in the range failed.
        stream.close();
        throw new Exception("decodeFile Failed");
    }


    /**
     * Decodes a resource at full size in ARGB_8888. It returns null when the bounds are unreadable
     * or decoding keeps failing, and it never throws.
     */
    public static Bitmap decodeSampledResource(Resources res,int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeResource(res, resId, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }

            final int initialSize = 1;
            int MAX_LOOP_COUNT = Math.max(initialSize, 20);

            // Every pass decodes with sample size 1. The first pass that does not throw returns
            // its result even when that result is null, so only a thrown error leads to another of
            // the up to 20 passes.
            for (int i = initialSize; i <= MAX_LOOP_COUNT; ++i) {
                try {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    return BitmapFactory.decodeResource(res, resId, options);
                } 
                catch (Exception e) {
                    if (AZusLog.isLogEnable()) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    if (AZusLog.isLogEnable()) {
                        t.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    public static void saveBitmap(String name, Bitmap bitmap, int quality) {
        if (bitmap == null || name == null) {
            return;
        }
        // Only a .png suffix selects PNG; any other name, including .jpg or none, is written as
        // JPEG with the given quality.
        boolean png = name.endsWith(".png");
        File old = new File(name);
        File f;
        boolean rename = false;

        // An existing file is replaced through a temporary file.
        if (old.exists()) {
            // Any .tmp sibling is cleared before writing, and rename records that it must replace
            // the original afterwards.
            f = new File(name + ".tmp");
            f.delete();
            rename = true;
        } else {
            f = old;
        }

        FileOutputStream stream = null;
        boolean written = false;
        try {
            stream = new FileOutputStream(f);
            if (png) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
            } else {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    // The temporary file is renamed only after close and only when compress
                    // succeeded. Otherwise the old file is kept.
                    if (written && rename) {
                        f.renameTo(new File(name));
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is fixed at 55. Unlike the decoders, this method needs a non-null bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 55, baos);
        return baos.toByteArray();
    }

    public static Bitmap decodeByteString(ByteString data) {
        if (data != null) {
            try {

                // Any Throwable, including OutOfMemoryError, yields null, as does data that
                // BitmapFactory cannot decode.
                return BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.toByteArray().length);

            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public static Bitmap decodeBase64Bitmap(String data){
        if (data != null)
            try {
                // Invalid Base64 makes decodeBase64 return null; the exception that toByteArray
                // then raises is caught, so the method returns null.
                ByteString byteString = ByteString.decodeBase64(data);
                byte[] bytes =  byteString.toByteArray();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Throwable e) {
                return null;
            }
        return null;
    }

}
