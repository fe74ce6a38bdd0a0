/*
 * Constants naming the app's four custom contact data MIME types and the account type under which
 * its contacts are stored.
 */
package com.braranor.cocovoice.activity.contacts.sync.bean;

public interface SyncAdapterColumns {

    public static final String MIME_PROFILE = "vnd.android.cursor.item/vnd.baba.profile";
    public static final String MIME_CHAT = "vnd.android.cursor.item/vnd.baba.chat";
    public static final String MIME_CALL_VIDEO = "vnd.android.cursor.item/vnd.baba.call.video";

    public static final String MIME_CALL_VOICE = "vnd.android.cursor.item/vnd.baba.call.voice";
    
    /**
     * Must match the number of MIME constants above, because SyncUser.isValid requires exactly
     * this many mimeMaps entries.
     */
    public static final int MIME_COUNT = 4;
    
    public static final String ACCOUNT_TYPE = "com.braranor.baba";
}
