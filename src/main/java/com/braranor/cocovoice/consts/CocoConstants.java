package com.braranor.cocovoice.consts;

import android.os.Environment;

import java.io.File;

/**
 * Constants of the chat media: the folder where pictures and files are saved for the user, and the
 * largest size (width, height in pixels) a chat picture is sent in, on Wi-Fi and on a mobile
 * network.
 */
public class CocoConstants {

    /** Public folder for saved media, with a trailing separator. */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Soma" + File.separator;

    public static final int[] CHAT_PICTURE_SIZE = {1280, 1280};

    public static final int[] CHAT_PICTURE_SIZE_MOBILE = {800, 800};
}
