/*
 * Builds file paths for saved chat media and moves finished files into per-type subfolders. Two
 * media roots exist, one on external storage and one in the app's private files directory.
 * initDirectories fills both static root paths and creates their subfolders once; the path
 * builders and moveToMediaDir read those fields, so it has to run before them. Timestamped names
 * join local time to the second with milliseconds since boot. buildMediaPath and newDefaultPath
 * create the parent folder of the path they return, and the rootDir builders return null when the
 * SD card is reported full.
 */
package com.braranor.cocovoice.activity.chat.media;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.cocovoice.config.StorageConfig;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileManager {

    /**
     * Root ending in a separator, so subfolder names such as "SOMA Images/" are appended directly.
     */
    private static String externalMediaDir;
    /**
     * Same layout under the app files directory, used when external storage is full or a move to
     * external fails.
     */
    private static String internalMediaDir;

    /**
     * Set once every folder has been attempted, so later calls skip all of it. mkdirs results are
     * not checked, so a folder that failed to appear is not retried.
     */
    private static boolean initialized = false;


    public static void initDirectories(Context context) {

        if (initialized) {
            return;
        }

        String packName = context.getPackageName();

        // path for sd card
        externalMediaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packName + "/Media/";
        // path for local file system
        internalMediaDir = context.getFilesDir().getAbsolutePath() + "/" + packName + "/Media/";

        // 2-1 directory for media file at local storage of mobile device (img/video)
        File imagePathLocal = new File(internalMediaDir);
        if (!imagePathLocal.exists()) {
            imagePathLocal.mkdirs();
        }

        // 2-2 directory for capture image at local storage of mobile device (img)
        File cameraImage = new File(internalMediaDir + "SOMA Images/");
        if (!cameraImage.exists()) {
            cameraImage.mkdirs();
        }

        // 2-3 directory for capture video at local storage of mobile device (video)
        File cameraVideo = new File(internalMediaDir + "SOMA Video/");
        if (!cameraVideo.exists()) {
            cameraVideo.mkdirs();
        }

        // 2-4 directory for save audio at local storage of mobile device (audio)
        File audio = new File(internalMediaDir + "SOMA Music/");
        if (!audio.exists()) {
            audio.mkdirs();
        }

        // 2-5 directory for save other files at local storage of mobile device
        File others = new File(internalMediaDir + "SOMA Files/");
        if (!others.exists()) {
            others.mkdirs();
        }

        // ------ For SD CARD Dir ---------
        if (FileStore.isSDCardAvailable()) {

            // 3-1 directory for media file at sd card
            imagePathLocal = new File(externalMediaDir);
            if (!imagePathLocal.exists()) {
                imagePathLocal.mkdirs();
            }

            // 3-2 directory for capture image at sd card
            cameraImage = new File(externalMediaDir + "SOMA Images/");
            if (!cameraImage.exists()) {
                cameraImage.mkdirs();
            }

            // 3-3 directory for capture video at sd card
            cameraVideo = new File(externalMediaDir + "SOMA Video/");
            if (!cameraVideo.exists()) {
                cameraVideo.mkdirs();
            }

            // 3-4 directory for save audio at sd card
            audio = new File(externalMediaDir + "SOMA Music/");
            if (!audio.exists()) {
                audio.mkdirs();
            }

            // 3-5 directory for game assets
            String externalGameDir = externalMediaDir + "SOMA Games/";
            File gameFileExternal = new File(externalGameDir);
            if (!gameFileExternal.exists()) {
                gameFileExternal.mkdirs();
            }

            // 3-6 directory for save other files at sd card
            others = new File(externalMediaDir + "SOMA Files/");
            if (!others.exists()) {
                others.mkdirs();
            }
        }

        initialized = true;
    }

    public static String newPicturePath() {
        return buildMediaPath("SOMA Images/", "pic_", ".jpg");
    }

    public static String newVideoPath() {
        return buildMediaPath("SOMA Video/", "vid_", ".mp4");
    }

    /**
     * These three put a timestamped file straight under StorageConfig.rootDir, not in a SOMA
     * subfolder, and return null when the SD card is full.
     */
    public static String newImageFilePath(boolean isGif) {
        return newDefaultPath(isGif ? ".gif" : ".jpg");
    }

    public static String newMp4Path() {
        return newDefaultPath(".mp4");
    }

    public static String newMp3Path() {
        return newDefaultPath(".mp3");
    }

    /**
     * Four cases. With the default dir, an empty name gives a timestamped rootDir path with no
     * extension, and a name gives rootDir plus that name. Otherwise, an empty name gives a
     * timestamped path in SOMA Files under whichever root buildMediaPath picks, and a name goes
     * straight into the external SOMA Files folder with no storage check or folder creation.
     */
    public static String newFilePath(String name, boolean isDefaultDir) {
        if (isDefaultDir) {
            if (TextUtils.isEmpty(name)) {
                return newDefaultPath("");
            } else {
                return newRootPath(name);
            }
        }
        if (TextUtils.isEmpty(name)) {
            return buildMediaPath("SOMA Files/", "", "");
        } else {
            return externalMediaDir + "SOMA Files/" + name;
        }
    }

    /**
     * Result is root + dir + separator + timestamp + ext. For example, dir "SOMA Video/" with
     * ".mp4" gives externalMediaDir + "SOMA Video/" + separator + time + elapsed milliseconds +
     * ".mp4". A null dir counts as empty.
     */
    public static String buildMediaPath(String dir, String filePrefix, String fileExt) {

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US);
        String timestamp = File.separator + timeStampFormat.format(new Date()) + String.valueOf(SystemClock.elapsedRealtime());
        String subDir = dir == null ? "" : dir;

        String fileName = null;
        // External is preferred, and internal is used only when the card is full and inner storage
        // is not. With both full, the external path is still returned.
        if (!FileStore.isSDCardFull()) {
            fileName = externalMediaDir + subDir + timestamp ;
        } else if (!FileStore.isInnerStorageFull()) {
            fileName = internalMediaDir + subDir + timestamp ;
        } else {
            fileName = externalMediaDir + subDir + timestamp ;
        }

        if (!TextUtils.isEmpty(fileExt)) {
            fileName = fileName + fileExt;
        }

        // Errors making the folder are printed and swallowed, so the path is returned even if its
        // folder does not exist.
        try {
            File f = new File(fileName);
            File pf = new File(f.getParent());
            pf.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Only the root folder is created, so a name containing separators points into subfolders that
     * this method never makes.
     */
    public static String newRootPath(String fileName) {
        if (FileStore.isSDCardFull()) {
            return null;
        }
        try {
            File root = new File(StorageConfig.rootDir);
            if (!root.exists()) {
                root.mkdirs();
            }

            String fileNamePath = StorageConfig.rootDir + fileName;
            return fileNamePath;
        } catch (Exception e) {
            return null;
        }
    }

    private static String newDefaultPath(String fileExt) {
        if (FileStore.isSDCardFull()) {
            return null;
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US);
        // The timestamp is appended to rootDir with no separator of its own, unlike
        // buildMediaPath.
        String timestamp = timeStampFormat.format(new Date()) + String.valueOf(SystemClock.elapsedRealtime());
        String fileName = StorageConfig.rootDir + timestamp;
        if (!TextUtils.isEmpty(fileExt)) {
            fileName = fileName + fileExt;
        }
        try {
            File f = new File(fileName);
            File pf = new File(f.getParent());
            pf.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Returns the new path, or "" when the source is missing or both renames fail. A source
     * already at the target is returned as it is. External storage is tried first when available
     * and not full; if that rename fails, the internal target is tried after its parent folders
     * are made.
     */
    public static String moveToMediaDir(String src, int mediaKind) {
        if (!new File(src).exists()) {
            return "";
        }

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US);
        String timestamp = File.separator + timeStampFormat.format(new Date()) + String.valueOf(SystemClock.elapsedRealtime());
        String subDir = folderForType(mediaKind);
        // Kind 4 maps to "SOMA Files/" with no extension, and unknown kinds go to "SOMA Images/"
        // with none. Kind 1 gives ".gif" for a gif source and ".jpg" otherwise.
        String ext = extensionForType(src, mediaKind);

        if (FileStore.isSDCardAvailable() && !FileStore.isSDCardFull()) {
            String dst = externalMediaDir + subDir + timestamp + ext;
            if (src.equals(dst)) {
                return dst;
            }
            if (FileUtil.renameFile(src, dst)) {
                return dst;
            }
        }

        String dst = internalMediaDir + subDir + timestamp + ext;
        if (src.equals(dst)) {
            return dst;
        }

        File dstFile = new File(dst);
        dstFile.getParentFile().mkdirs();
        if (FileUtil.renameFile(src, dst)) {
            return dst;
        }
        return "";
    }

    private static String extensionForType(String fileName, int mediaKind) {
        switch (mediaKind) {
            case 1: {
                if (AppUtils.isGifFile(fileName)) {
                    return ".gif";
                }
                return ".jpg";
            }
            case 2: {
                return ".mp4";
            }
            case 3: {
                return ".mp3";
            }
            default:
                return "";
        }
    }


    /**
     * Returns the last dot and what follows it, so "a/b.jpg" gives ".jpg". A name whose last dot
     * sits before the last separator, such as "dir.v2/file", gives "" because the tail holds a
     * separator, and a name with no dot gives "".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        String fileExt = fileName.substring(index, fileName.length());
        // contain File Separator
        if (fileExt.lastIndexOf(File.separator) != -1) {
            return "";
        }

        return fileExt;
    }

    /**
     * GIF and picture clips go to SOMA Images and video clips to SOMA Video, keeping the source
     * extension. Other clip types, an empty path, a failed rename or an exception give null; on
     * success the file is added to the gallery.
     */
    public static String saveClipToGallery(SDKResponse response) {
        String fileName = response.getPath();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        Frame.ClipType type = response.getType();
        String ext = getFileExtension(fileName);
        String fileNamePrefix = null;
        if (type == Frame.ClipType.GIF) {
            fileNamePrefix = buildMediaPath("SOMA Images/", "gif_", ext);
        } else if (type == Frame.ClipType.PICTURE) {
            fileNamePrefix = buildMediaPath("SOMA Images/", "pic_", ext);
        } else if (type == Frame.ClipType.VIDEO) {
            fileNamePrefix = buildMediaPath("SOMA Video/", "vid_", ext);
        }

        if (fileNamePrefix == null) {
            return null;
        }

        try {
            if (!FileUtil.renameFile(fileName, fileNamePrefix)) {
                return null;
            }
            FileUtil.addMediaToGallery(fileNamePrefix);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return fileNamePrefix;
    }

    /**
     * FileCacheStore is checked before FileCacheManager; the result is null when neither has a
     * path for the url.
     */
    public static String getCachedFilePath(String fullUrl) {

        String cacheFilePath = FileCacheStore.getCacheFilePathByUrl(fullUrl);
        if (!TextUtils.isEmpty(cacheFilePath)) {
            return cacheFilePath;
        }
        cacheFilePath = FileCacheManager.getInstance().getCacheFilePathByUrl(fullUrl);
        if (!TextUtils.isEmpty(cacheFilePath)) {
            return cacheFilePath;
        }
        return null;
    }

    private static String folderForType(int mediaKind) {
        switch (mediaKind) {
            case 1:
                return "SOMA Images/";
            case 2:
                return "SOMA Video/";
            case 3:
                return "SOMA Music/";
            case 4:
                return "SOMA Files/";
            default:
                return "SOMA Images/";
        }
    }

}
