package com.braranor.cocovoice.bizlogicservice.upload;

/**
 * Told once a photo upload (AvatarUploadTask) has ended.
 */
public interface UploadListener {

    /** The photo is uploaded and set. */
    int OK = 0;
    /** The photo file is missing or unreadable. */
    int FILE404 = 404;
    /** The upload or the server failed. */
    int EXCEPTION = -1;

    /**
     * @param result    OK, FILE404 or EXCEPTION
     * @param fromPath  the local photo
     * @param rspFileName the URL the server gave the photo (null on failure)
     * @param fileSize  the size of the photo in bytes
     * @param costTime  the time the upload took in milliseconds
     */
    void onPhotoUploadFinished(int result, String fromPath, String rspFileName, long fileSize, long costTime);
}
