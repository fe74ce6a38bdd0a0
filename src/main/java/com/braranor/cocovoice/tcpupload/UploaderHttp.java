package com.braranor.cocovoice.tcpupload;

import com.braranor.cocovoice.filetransfer.FileTransferSession;

/**
 * The HTTP side of file uploads; it keeps the login session the uploads belong to.
 */
public class UploaderHttp {

    public static void setGlobalSessionValidTag(String tag) {
        FileTransferSession.setSessionTag(tag);
    }
}
