package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.nordeno.android.sdk.SDKApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's files: working files in its cache folder (temporary pictures and videos, frames,
 * styled pictures, downloaded content), the results it hands back in its files folder, custom
 * stickers, and the catalogs bundled in the assets. initialize() must run (after SDKApplication
 * has its context) before any other call.
 */
public class FilesHelper {

    private static final AtomicInteger counter = new AtomicInteger();

    private static File cacheDir;
    private static File outputDir;
    private static File stickersDir;

    public static void initialize() {
        Context context = SDKApplication.getContext();
        cacheDir = new File(context.getCacheDir(), "nordeno");
        outputDir = new File(context.getFilesDir(), "nordeno");
        stickersDir = new File(outputDir, "stickers");
        cacheDir.mkdirs();
        outputDir.mkdirs();
        stickersDir.mkdirs();
    }

    public static String getPathCacheFiles() {
        return cacheDir.getPath();
    }

    private static String newName(File dir, String suffix) {
        return new File(dir, String.format(Locale.US, "%1$d_%2$d%3$s", System.currentTimeMillis(), counter.incrementAndGet(), suffix)).getPath();
    }

    public static String getNewTempPictureName() {
        return newName(cacheDir, "_temp.jpg");
    }

    public static String getNewTempVideoName() {
        return newName(cacheDir, "_temp.mp4");
    }

    /**
     * The preview picture of the video being imported.
     */
    public static String getFirstFrameVideo() {
        return new File(cacheDir, "first_frame.jpg").getPath();
    }

    public static String getTempFrameFile(int index) {
        return new File(cacheDir, String.format(Locale.US, "frame_%1$d.jpg", index)).getPath();
    }

    /**
     * The styled picture for a style; purgeCache("_style") removes them all.
     */
    public static String getStyleImageFile(String style) {
        return new File(cacheDir, String.valueOf(style).replaceAll("[^A-Za-z0-9.-]", "_") + "_style.jpg").getPath();
    }

    public static String getJPGImageFile() {
        return newName(outputDir, ".jpg");
    }

    public static String getGIFImageFile() {
        return newName(outputDir, ".gif");
    }

    public static String getFinalVideoFile() {
        return newName(outputDir, ".mp4");
    }

    /**
     * Where a custom sticker made from this file is kept.
     */
    public static String getNewStickerPathFile(String filename) {
        return new File(stickersDir, new File(filename).getName()).getPath();
    }

    /**
     * Deletes the working files older than the given number of seconds.
     */
    public static void purgeCache(long seconds) {
        File[] files = cacheDir != null ? cacheDir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && DateHelper.diffSeconds(file.lastModified()) > seconds) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the working files whose name contains the given part.
     */
    public static void purgeCache(String namePart) {
        File[] files = cacheDir != null ? cacheDir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().contains(namePart)) {
                file.delete();
            }
        }
    }

    public static void delete(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            new File(path).delete();
        }
    }

    /**
     * A bundled asset as text, or null when it cannot be read.
     */
    public static String readFile(String assetPath) {
        InputStream in = null;
        try {
            in = SDKApplication.getContext().getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogInternal.error("FilesHelper - Cannot read " + assetPath + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean copyFile(String source, String destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogInternal.error("FilesHelper - Cannot copy " + source + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Copies the content behind a URI (a picked picture or video) to a file.
     */
    public static boolean saveFile(Uri uri, String destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = SDKApplication.getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(destination);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogInternal.error("FilesHelper - Cannot save " + uri + ": " + e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes Base64 data (a styled picture as the stylize service sends it) to a file.
     */
    public static boolean saveFile(String base64Data, File destination) {
        if (base64Data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            out.write(Base64.decode(base64Data, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            LogInternal.error("FilesHelper - Cannot save " + destination + ": " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Saves a bitmap as JPEG, or as PNG when transparency must be kept.
     */
    public static boolean saveBitmap(Bitmap bitmap, String destination, boolean transparent) {
        return ImagesHelper.saveBitmap(bitmap, new File(destination),
                transparent ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * A URI another app can open for the file: through the app's file provider, which the intent
     * is allowed to read and write, on Android 7 and later, else the file URI.
     */
    public static Uri getUriForPath(Intent intent, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = SDKApplication.getContext();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
