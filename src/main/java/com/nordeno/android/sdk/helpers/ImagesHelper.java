package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.nordeno.android.sdk.models.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture files and bitmaps: their kind and size, resizing, cropping, centring into a canvas,
 * rotating (by the EXIF orientation of camera pictures), flipping and saving.
 */
public class ImagesHelper {

    /**
     * GIF, PICTURE or VIDEO by the file's content; NONE when it is none of them or missing.
     */
    public static Frame.ClipType getType(String path) {
        if (path == null || !new File(path).exists()) {
            return Frame.ClipType.NONE;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outMimeType != null) {
            return "image/gif".equalsIgnoreCase(options.outMimeType) ? Frame.ClipType.GIF : Frame.ClipType.PICTURE;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                return Frame.ClipType.VIDEO;
            }
        } catch (RuntimeException e) {
            LogInternal.warn("ImagesHelper - Unknown type " + path + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return Frame.ClipType.NONE;
    }

    /**
     * The picture's size as it is shown, that is after its EXIF rotation; (0, 0) when it cannot
     * be read.
     */
    public static Point getSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = Math.max(options.outWidth, 0);
        int height = Math.max(options.outHeight, 0);
        int rotation = getRotation(path);
        return rotation == 90 || rotation == 270 ? new Point(height, width) : new Point(width, height);
    }

    public static boolean isLandscapeImage(String path) {
        Point size = getSize(path);
        return size.x > size.y;
    }

    /**
     * The EXIF rotation of a camera picture in degrees, 0 when it has none.
     */
    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned upright by the EXIF rotation of its file; the same bitmap when it needs no
     * turn.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        int rotation = getRotation(path);
        return rotation == 0 ? bitmap : rotateBitmap(bitmap, rotation);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flipImage(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1f : 1f, vertical ? -1f : 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes a picture upright and no larger than needed for maxSize on its longer side.
     */
    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap upright = rotateBitmap(bitmap, path);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /**
     * Writes the picture with its longer side at most maxSize to destination (which may be the
     * source) and returns destination.
     */
    public static String resizeImage(String source, String destination, Bitmap.CompressFormat format, int maxSize) {
        Bitmap bitmap = decode(source, maxSize);
        if (bitmap == null) {
            return destination;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = bitmap;
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
        }
        saveBitmap(result, new File(destination), format, 100);
        result.recycle();
        return destination;
    }

    /**
     * Writes the part of the (upright) picture inside rect, clipped to the picture, to
     * destination.
     */
    public static void cropImage(String source, String destination, Rect rect, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = decode(source, 0);
        if (bitmap == null) {
            return;
        }
        Rect area = new Rect(rect);
        if (area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) && area.width() > 0 && area.height() > 0) {
            Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
            saveBitmap(cropped, new File(destination), format, quality);
            if (cropped != bitmap) {
                cropped.recycle();
            }
        }
        bitmap.recycle();
    }

    /**
     * Fills src with the whole bitmap and dest with where it goes: scaled to fit inside maxRect
     * (the whole canvas when maxRect is null or empty) and centred there.
     */
    public static void calculateRectangles(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight, Rect maxRect, Rect src, Rect dest) {
        src.set(0, 0, bitmapWidth, bitmapHeight);
        Rect area = maxRect != null && !maxRect.isEmpty() ? maxRect : new Rect(0, 0, canvasWidth, canvasHeight);
        float scale = Math.min((float) area.width() / bitmapWidth, (float) area.height() / bitmapHeight);
        int width = Math.round(bitmapWidth * scale);
        int height = Math.round(bitmapHeight * scale);
        int left = area.left + (area.width() - width) / 2;
        int top = area.top + (area.height() - height) / 2;
        dest.set(left, top, left + width, top + height);
    }

    /**
     * Draws the picture fitted and centred on a canvas of the given size filled with the
     * background color, writes it to destination, and sets drawnRect to where the picture is.
     */
    public static void centerDraw(String source, String destination, Rect drawnRect, int width, int height,
                                  Bitmap.CompressFormat format, int quality, int backgroundColor) {
        Bitmap bitmap = decode(source, Math.max(width, height));
        if (bitmap == null) {
            return;
        }
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(backgroundColor);
        Rect src = new Rect();
        Rect dest = new Rect();
        calculateRectangles(bitmap.getWidth(), bitmap.getHeight(), width, height, null, src, dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, src, dest, paint);
        bitmap.recycle();
        saveBitmap(canvasBitmap, new File(destination), format, quality);
        canvasBitmap.recycle();
        if (drawnRect != null) {
            drawnRect.set(dest);
        }
    }

    /**
     * Redraws the picture in place, fitted and centred on a black screen-sized canvas, and sets
     * drawnRect to where it is.
     */
    public static void centerDraw(String path, Rect drawnRect) {
        Point screen = ResourcesHelper.getScreenSize();
        centerDraw(path, path, drawnRect, screen.x, screen.y, Bitmap.CompressFormat.JPEG, 100, Color.BLACK);
    }

    /**
     * A size x size square cut from the middle of the bitmap, scaled so that it covers the square.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int size) {
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2f, (size - bitmap.getHeight() * scale) / 2f);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The bitmap cut to a circle of the output size, ringed in the given color.
     */
    public static Bitmap roundImage(BitmapPool pool, Bitmap source, int outWidth, int outHeight, int color) {
        int size = Math.min(outWidth, outHeight);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        float scale = Math.max((float) size / source.getWidth(), (float) size / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((size - source.getWidth() * scale) / 2f, (size - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(color);
        ring.setStrokeWidth(Math.max(1f, size / 40f));
        canvas.drawCircle(radius, radius, radius - ring.getStrokeWidth() / 2f, ring);
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogInternal.error("ImagesHelper - Cannot save " + file + ": " + e);
            return false;
        } finally {
            FilesHelper.close(out);
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Marks the picture as made with the app, in its EXIF artist tag.
     */
    public static void setAuthor(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ARTIST, Utilities.getAppName());
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            LogInternal.warn("ImagesHelper - Cannot set author of " + path + ": " + e);
        }
    }
}
