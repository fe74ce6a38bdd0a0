package com.braranor.cocovoice.config;

import android.os.Environment;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.consts.CocoConstants;

/**
 * Folders and fixed picture settings of the app. Folder paths end with a separator, so a file name
 * can be appended directly.
 */
public class AppPaths {

    /** The public folder where the user's saved media go (pictures, music). */
    public static final String somaFolder = CocoConstants.SAVE_PATH;

    /** Where a viewed picture is saved for the user. */
    public static final String galleryDir = CocoConstants.SAVE_PATH;
    public static final String IMAGE_SAVE_PATH = CocoConstants.SAVE_PATH;
    public static final String SAVE_PICTURE_DIR = CocoConstants.SAVE_PATH;

    /** The app's media folder on external storage (as MediaFileManager's external media folder). */
    public static final String MEDIA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + ApplicationHelper.getContext().getPackageName() + "/Media/";

    /** Prefix of an image uri that names a drawable of the app by its resource id. */
    public static final String imageBaseUrl = "res://" + ApplicationHelper.getContext().getPackageName() + "/";

    /** Width, height and quality a chat picture is scaled to before sending, on a mobile network. */
    public static final int[] MOBILE_IDS = {CocoConstants.CHAT_PICTURE_SIZE_MOBILE[0], CocoConstants.CHAT_PICTURE_SIZE_MOBILE[1], 80};

    /** Width, height and quality a chat picture is scaled to before sending, on other networks. */
    public static final int[] DEFAULT_IDS = {CocoConstants.CHAT_PICTURE_SIZE[0], CocoConstants.CHAT_PICTURE_SIZE[1], 90};

    /** Width, height and quality a rotated picture is scaled to. */
    public static final int[] rotatedPictureSpec = {CocoConstants.CHAT_PICTURE_SIZE[0], CocoConstants.CHAT_PICTURE_SIZE[1], 90};
}
