/*
 * Helpers for sticker sets. They read and write through DAOs taken from DaoManager, and most
 * methods do nothing, or return null or false, when that DAO is unavailable. They also build and
 * recognise URLs of the form HOST_NAME + "sticker/{sid}/{w}x{h}/{file}", and push the user's
 * custom sticker list to the server through StickerRpcService. downloadAndUnzipSticker takes a zip
 * that DownloadManager2 has already cached, unpacks it on a background thread into one cache entry
 * per file, and at the same time records and uploads the set as a custom sticker. Deleting a
 * custom sticker removes it locally, uploads a deleted marker and deletes the cached zip.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.config.ServerConfig;
import com.obrilia.android.util.CompressUtil;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.impl.StickerRpcService;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.StickerDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * About Sticker
 */
public class StickerHelper {
    /**
     * Every is*Url check and both id parsers depend on URLs starting with this prefix followed by
     * "sticker/".
     */
    private static final String HOST_NAME = ServerConfig.stickerUrl;
    private static final String ZIP_SUFFIX = "android.zip";
    private static final String GIF_SUFFIX = "gif";
    private static final String PNG_SUFFIX = "png";

    /**
     * 28dp converted to pixels
     */
    public static final int STICKER_PADDING_PX = AppUtils.dpToPx(28);

    /**
     * Fixed once when the class loads, so the zip, gif, png and file URLs for one set keep the
     * same size segment for the life of the process.
     */
    public static final int STICKER_SIZE_PX = getStickerSizePx();

    /**
     * Returns null, not an empty list, when the sticker DAO is unavailable.
     */
    public static List<StickerModel> getStickerModels() {
        return DaoManager.getInstance().getStickerCache() == null ? null : DaoManager.getInstance().getStickerCache().getAllStickers();
    }

    /**
     * Same null contract, reading custom stickers from the DAO that getCustomStickerCache returns.
     */
    public static List<CustomStickerModel> getCustomStickerModels() {
        return DaoManager.getInstance().getCustomStickerCache() == null ? null : DaoManager.getInstance().getCustomStickerCache().getCustomStickers();
    }

    /**
     * Without a DAO the call returns at once and the callback is never invoked.
     */
    public static void saveStickerModels(List<StickerModel> stickerModels, StickerDao.StickerCallback callback) {
        if (DaoManager.getInstance().getStickerCache() == null) return;
        DaoManager.getInstance().getStickerCache().saveStickers(stickerModels, callback);
    }

    public static void deleteStickerModels(List<StickerModel> stickerModels, StickerDao.StickerCallback callback) {
        if (DaoManager.getInstance().getStickerCache() == null) return;
        DaoManager.getInstance().getStickerCache().deleteStickers(stickerModels, callback);
    }

    public static void saveCustomStickerModels(List<CustomStickerModel> stickerModels, CustomStickerDao.StickerCallback callback) {
        if (DaoManager.getInstance().getCustomStickerCache() == null) return;
        // The whole list goes to syncCustomStickers rather than being saved item by item.
        DaoManager.getInstance().getCustomStickerCache().syncCustomStickers(stickerModels, callback);
    }

    public static void saveCustomStickerModel(CustomStickerModel stickerModel) {
        if (DaoManager.getInstance().getCustomStickerCache() == null) return;
        DaoManager.getInstance().getCustomStickerCache().saveCustomSticker(stickerModel);
    }

    /**
     * Removes the sticker locally, then uploads a one-item list marked deleted = 1 so the server
     * drops it too, then deletes the cached zip, whose path is keyed by the zip URL.
     */
    public static void deleteCustomStickerModel(CustomStickerModel stickerModel) {
        if (DaoManager.getInstance().getCustomStickerCache() == null) return;
        DaoManager.getInstance().getCustomStickerCache().deleteCustomSticker(stickerModel);
        stickerModel.setDeleted(1);
        List<CustomStickerModel> stickerModels = new ArrayList<>();
        stickerModels.add(stickerModel);
        uploadCustomStickers(toCustomStickerBuilders(stickerModels));
        FileUtil.deleteFile(DownloadManager2.getCacheFilePathByUrl(getZipUrl(stickerModel.getSid())));
    }

    public static void syncCustomStickers() {
        // Asks StickerRpcService to fetch the custom sticker list from the server.
        StickerRpcService.getInstance().syncStickerList();
    }

    public static void uploadCustomStickers(List<StickerCustomizePB.Builder> stickerCustomizeBuilders) {
        StickerRpcService.getInstance().uploadStickerCustomize(stickerCustomizeBuilders);
    }

    /**
     * Returns true if the set is in the custom list; otherwise it checks the store sticker's
     * price. A price of 0.0 gives true and 0.99 gives false. An unknown sid gives false, and so
     * does a missing custom DAO.
     */
    public static boolean isStickerAvailable(long sid) {
        CustomStickerDao customStickerDao = DaoManager.getInstance().getCustomStickerCache();
        if (customStickerDao == null) return false;
        if (null != customStickerDao.getCustomSticker(sid)) {
            return true;
        } else {
            StickerModel stickerModel = DaoManager.getInstance().getStickerCache().getStickerById(sid);
            if (stickerModel == null) return false;
            return stickerModel.getPrice() < 0.1;
        }
    }

    public static boolean isNotInCustomStickers(long sid) {
        CustomStickerDao customStickerDao = DaoManager.getInstance().getCustomStickerCache();
        // Returns false when the DAO is missing, so false does not prove that the sticker is in
        // the list.
        if (customStickerDao == null) return false;
        return null == customStickerDao.getCustomSticker(sid);
    }

    /**
     * For sid 12 at 200 px this gives HOST_NAME + "sticker/12/200x200/". File.separator is "/" on
     * Android.
     */
    private static String buildStickerBaseUrl(long sid, int widthPx, int heightPx) {
        StringBuilder builder = new StringBuilder();
        builder.append(HOST_NAME);
        builder.append("sticker/");
        builder.append(sid);
        builder.append(File.separator);
        builder.append(widthPx).append("x").append(heightPx);
        builder.append(File.separator);
        return builder.toString();
    }

    public static String getBannerUrl(long sid) {
        // Banner, cover and tab use fixed sizes; only the zip, gif, file and png URLs depend on
        // screen density.
        return buildStickerBaseUrl(sid, 960, 360) + "banner.png";
    }

    public static String getCoverUrl(long sid) {
        return buildStickerBaseUrl(sid, 180, 180) + "cover.png";
    }

    public static String getTabUrl(long sid) {
        return buildStickerBaseUrl(sid, 80, 80) + "tab.png";
    }

    public static String getZipUrl(long sid) {
        return buildStickerBaseUrl(sid, STICKER_SIZE_PX, STICKER_SIZE_PX) + ZIP_SUFFIX;
    }

    public static String getGifUrl(long sid, long stickerId) {
        return buildStickerBaseUrl(sid, STICKER_SIZE_PX, STICKER_SIZE_PX) + stickerId + "." + GIF_SUFFIX;
    }

    public static String getFileUrl(long sid, String fileName) {
        return buildStickerBaseUrl(sid, STICKER_SIZE_PX, STICKER_SIZE_PX) + fileName;
    }

    public static String getPngUrl(long sid, int imgId) {
        return buildStickerBaseUrl(sid, STICKER_SIZE_PX, STICKER_SIZE_PX) + imgId + "." + PNG_SUFFIX;
    }

    /**
     * Checks only the prefix and the suffix. Banner, cover and tab URLs also end in ".png", so
     * this returns true for them as well.
     */
    public static boolean isPngUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith("." + PNG_SUFFIX);
    }

    public static boolean isGifUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith("." + GIF_SUFFIX);
    }

    public static boolean isBannerUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith("banner.png");
    }

    /**
     * Recognises the URL that getZipUrl builds, which ends in "android.zip".
     * downloadAndUnzipSticker acts only on URLs that pass this check.
     */
    public static boolean isZipUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith(ZIP_SUFFIX);
    }

    public static boolean isTabUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith("tab.png");
    }

    public static boolean isCoverUrl(String url) {
        return url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")
                && url.endsWith("cover.png");
    }

    /**
     * Returns -1 for null, a foreign prefix or a failed parse.
     */
    public static long getStickerIdFromUrl(String url) {
        long sid = -1;
        if (url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")) {
            try {
                // The offset + 8 skips "sticker/", and the text up to the next "/" is parsed. For
                // example, HOST_NAME + "sticker/12/200x200/android.zip" gives 12. The value is
                // parsed as an int, so ids outside the int range fail and give -1.
                sid = Integer.valueOf(url.substring(HOST_NAME.length() + 8, url.substring(HOST_NAME.length() + 8).indexOf('/') + (HOST_NAME.length() + 8))).intValue();
            } catch (Exception e) {
                AZusLog.d("StickerHelper", "getStickerIDByUrl Exception == " + e);
            }
        }
        return sid;
    }

    public static long getStickerIdFromGifUrl(String url) {
        long sid = -1;
        if (url != null && url.length() > 1 && url.startsWith(HOST_NAME + "sticker/")) {
            try {
                // Takes the text between the last "/" and ".gif", e.g. ".../200x200/345.gif" gives
                // 345, which is the per-sticker id used by getGifUrl, not the set id.
                sid = Integer.valueOf(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("." + GIF_SUFFIX))).intValue();
            } catch (Exception e) {
                AZusLog.d("StickerHelper", "getStickerIDByUrl Exception == " + e);
            }
        }
        return sid;
    }

    /**
     * scaledDensity includes the user's font scale. A value of 2.0 gives 200 and 1.5 gives 150,
     * because the test is strictly greater than 1.5.
     */
    public final static int getStickerSizePx() {
        BabaApplication app = (BabaApplication) BabaApplication.getAppContext();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        if (dm.scaledDensity > 1.5) {
            return 200;
        } else {
            return 150;
        }
    }

    /**
     * Expects the zip to be already present at DownloadManager2's cache path for the URL.
     * Unpacking runs on a background thread, while the custom-sticker record below is saved and
     * uploaded on the calling thread without waiting for it.
     */
    public static void downloadAndUnzipSticker(String url) {
        if (isZipUrl(url)) {
            final long stickerId = getStickerIdFromUrl(url);
            ThreadUtils.runOnThread(new Runnable() {
                @Override
                public void run() {
                    String tempPath = null;
                    try {
                        String sourcePath = DownloadManager2.getCacheFilePathByUrl(url);
                        String sourcePars = new File(sourcePath).getParent();
                        tempPath = sourcePars + "StickerTemp" + stickerId;

                        File tempFolder = new File(tempPath);
                        // The result of mkdir is not checked; the exists and isDirectory test
                        // below decides whether unpacking goes ahead.
                        tempFolder.mkdir();
                        AZusLog.d("StickerHelper", "processResult tempFolder.getPath() == " + tempFolder.getPath());

                        // Each extracted file is moved into the file cache under its per-file
                        // sticker URL, so later getFileUrl lookups find it. The temporary folder
                        // is removed afterwards, also after a failure, which is logged.
                        if (tempFolder.exists() && tempFolder.isDirectory()) {
                            CompressUtil.UnZipFolder(sourcePath, tempPath, null);
                            for (File file : tempFolder.listFiles()) {
                                if (file.isFile()) {
                                    String itemUrl = getFileUrl(stickerId, file.getName());
                                    String itemPath = file.getPath();
                                    FileCacheStore.migrateFile(itemPath, itemUrl);
                                    AZusLog.d("StickerHelper", "processResult ItemUrl == " + itemUrl);
                                    AZusLog.d("StickerHelper", "processResult getCacheFilePathByUrl == " + DownloadManager2.getCacheFilePathByUrl(itemUrl));
                                }
                            }
                            FileUtil.removeDir(tempPath);
                        }
                    } catch (Exception e) {
                        AZusLog.d("StickerHelper", "downloadAndUnzipSticker Exception == " + e);
                        if (tempPath != null) {
                            FileUtil.removeDir(tempPath);
                        }
                    }
                }
            }, "UnZipSticker");

            // If the set is already a custom sticker it keeps its indexNO; otherwise it goes at
            // the end. For example, with 3 entries and none matching, indexNO is 3.
            int indexNO = 0;
            List<StickerCustomizePB.Builder> stickerCustomizeBuilders = new ArrayList<>();
            StickerCustomizePB.Builder stickerBuilder = new StickerCustomizePB.Builder();
            stickerBuilder.sid(stickerId);
            List<CustomStickerModel> customStickerModels = StickerHelper.getCustomStickerModels();
            if (customStickerModels != null) {
                indexNO = customStickerModels.size();
                for (CustomStickerModel customStickerModel : customStickerModels) {
                    if (customStickerModel.getSid() == stickerId) {
                        indexNO = customStickerModel.getIndexNO();
                        break;
                    }
                }
            }
            CurrentUser user = LoginedUserManager.getCurrentUser();
            // Without a logged-in user nothing is saved or uploaded, but the unzip task has
            // already started.
            if (user == null) return;
            stickerBuilder.uid(user.getUserId());
            stickerBuilder.time(System.currentTimeMillis());
            stickerBuilder.indexNO(indexNO);
            stickerBuilder.deleted(0);
            stickerCustomizeBuilders.add(stickerBuilder);
            List<CustomStickerModel> stickerModels = new ArrayList<>();
            // The built message is turned back into a model, saved locally, and then the same
            // builder list is uploaded.
            stickerModels.add(CustomStickerModel.getCustomStickerModel(stickerBuilder.build()));
            StickerHelper.saveCustomStickerModel(stickerModels.get(0));
            StickerHelper.uploadCustomStickers(stickerCustomizeBuilders);
        }
    }

    /**
     * Returns one builder per model, in the same order, as the upload call expects.
     */
    public static List<StickerCustomizePB.Builder> toCustomStickerBuilders(List<CustomStickerModel> customStickerModels) {
        List<StickerCustomizePB.Builder> stickerCustomizeBuilders = new ArrayList<>();
        for (CustomStickerModel customStickerModel : customStickerModels) {
            stickerCustomizeBuilders.add(customStickerModel.modelToBuilder());
        }
        return stickerCustomizeBuilders;
    }

    public static void openStickerDetail(Context context, long stickerId, boolean isChat) {
        Intent intent = new Intent();
        intent.putExtra("KEY_STICKER_SETID", stickerId);
        intent.putExtra("FROM_CHAT", isChat);
        // Passes the set id and whether the screen was opened from chat as intent extras.
        MainTabNavigator.open(context, 51, intent);
    }

    public static void deleteStickerSet(long stickerId) {
        // Sends only a getStickerDetail request for the set; nothing local is changed here.
        StickerRpcService.getInstance().getStickerDetail(stickerId);
    }
}
