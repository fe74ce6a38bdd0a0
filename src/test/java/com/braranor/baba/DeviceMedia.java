package com.braranor.baba;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's pictures and videos for the tests, in place of the system media provider: files on
 * the (shadow) SD card that the app finds through MediaStore's image and video tables, newest
 * first, as on a device.
 */
public class DeviceMedia extends ContentProvider {

    private static final List<Object[]> images = new ArrayList<Object[]>();
    private static final List<Object[]> videos = new ArrayList<Object[]>();
    private static final List<Object[]> tracks = new ArrayList<Object[]>();

    /**
     * Mounts the SD card and registers the media provider, with no pictures or videos yet; the
     * phone has 256 MB of memory free (the app sizes its picture caches by it).
     */
    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20;
        memory.totalMem = 1024L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        images.clear();
        videos.clear();
        tracks.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A JPEG picture of the size in the folder of the SD card (e.g. "DCIM/Camera"), indexed. */
    public static File addPicture(String folder, String name, int width, int height, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        images.add(0, new Object[] {(long) images.size() + 1, file.getAbsolutePath(), "image/jpeg"});
        return file;
    }

    /** A video file (its bytes as given) of the duration in the folder of the SD card, indexed. */
    public static File addVideo(String folder, String name, byte[] data, long durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        videos.add(0, new Object[] {(long) videos.size() + 1, file.getAbsolutePath(), durationMs});
        return file;
    }

    /** A music track (its bytes as given) with its title, artist and duration in the folder, indexed. */
    public static File addTrack(String folder, String name, byte[] data, String title, String artist, long durationMs)
            throws IOException {
        File file = addVideo(folder, name, data, durationMs);
        videos.remove(0);
        tracks.add(0, new Object[] {(long) tracks.size() + 1, file.getAbsolutePath(), title, artist, durationMs});
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            return audio(projection);
        }
        boolean video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        boolean image = uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        if (projection == null) {
            projection = new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<Object[]> rows = video ? videos : image ? images : new ArrayList<Object[]>();
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                if (MediaStore.MediaColumns._ID.equals(column)) {
                    values[c] = row[0];
                } else if (MediaStore.MediaColumns.DATA.equals(column)) {
                    values[c] = row[1];
                } else if (MediaStore.MediaColumns.MIME_TYPE.equals(column)) {
                    values[c] = video ? "video/mp4" : row[2];
                } else if (MediaStore.Video.VideoColumns.DURATION.equals(column)) {
                    values[c] = video ? row[2] : null;
                } else if (MediaStore.MediaColumns.DATE_MODIFIED.equals(column)) {
                    values[c] = new File((String) row[1]).lastModified() / 1000;
                } else if (MediaStore.MediaColumns.SIZE.equals(column)) {
                    values[c] = new File((String) row[1]).length();
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * MediaStore.scanFile, which the system calls for a camera app's output file: the file is
     * indexed (a video by its .mp4 name, else a picture), and its row's uri is the answer.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        File file = new File(arg);
        boolean video = file.getName().endsWith(".mp4");
        List<Object[]> rows = video ? videos : images;
        long id = rows.size() + 1;
        rows.add(0, video ? new Object[] {id, arg, 0L} : new Object[] {id, arg, "image/jpeg"});
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
                video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        return out;
    }

    /** The file of the row, to read or write (as a camera app writes its output). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        boolean video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        long id = ContentUris.parseId(uri);
        for (Object[] row : video ? videos : images) {
            if ((Long) row[0] == id) {
                return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    private static Cursor audio(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : tracks) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                values[c] = MediaStore.MediaColumns._ID.equals(column) ? row[0]
                        : MediaStore.MediaColumns.DATA.equals(column) ? row[1]
                        : MediaStore.Audio.AudioColumns.TITLE.equals(column) ? row[2]
                        : MediaStore.Audio.AudioColumns.ARTIST.equals(column) ? row[3]
                        : MediaStore.Audio.AudioColumns.DURATION.equals(column) ? row[4] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
