package com.braranor.cocovoice.filetransfer;

/**
 * The login session that file transfers belong to. An upload remembers the session it started in;
 * its result is dropped when the session has changed (logout, other user) by the time it arrives.
 */
public class FileTransferSession {

    private static volatile String sessionTag;

    public static void setSessionTag(String tag) {
        sessionTag = tag;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    /**
     * True when tag is the current session's tag.
     */
    public static boolean isCurrent(String tag) {
        String current = sessionTag;
        return current == null ? tag == null : current.equals(tag);
    }
}
