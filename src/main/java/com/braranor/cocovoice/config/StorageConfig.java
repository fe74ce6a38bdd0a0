package com.braranor.cocovoice.config;

import com.braranor.cocovoice.consts.CocoConstants;

/**
 * Where new media files go by default.
 */
public class StorageConfig {

    /** The public media folder, ending with a separator. */
    public static final String rootDir = CocoConstants.SAVE_PATH;
}
