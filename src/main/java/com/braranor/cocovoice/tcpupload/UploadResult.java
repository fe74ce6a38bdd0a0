package com.braranor.cocovoice.tcpupload;

/**
 * Outcome of a finished upload: the stored file's URL and, for an encrypted upload, the media AES
 * key.
 */
public class UploadResult {

    public String url;
    public String mediaaeskey;

    @Override
    public String toString() {
        return "UploadResult{url='" + url + "'}";
    }
}
