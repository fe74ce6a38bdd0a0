/*
 * Runs one avatar photo upload. start checks that the path names an existing file, then hands it
 * to an AvatarUploader with this object as the callback. The callbacks turn the outcome into an
 * UploadListener result, and for type 1 they record the new URLs on the account.
 */
package com.braranor.cocovoice.bizlogicservice.upload;

import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;

import java.io.File;

/**
 * Uploads a photo as the user's avatar (type 1) or another avatar kind, and on success sets it on
 * the account; the listener hears the outcome.
 */
public class AvatarUploadTask implements AvatarUploader.UploadCallback {

    private final int type;
    private final String filePath;
    private final UploadListener listener;
    /**
     * Set by start, and finish reports the time elapsed since then, so start must run before any
     * callback.
     */
    private long startTime;

    public AvatarUploadTask(int type, String filePath, UploadListener listener) {
        this.type = type;
        this.filePath = filePath;
        this.listener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        // A null path, or one that is missing or names a folder, ends at once with FILE404 and no
        // upload.
        if (filePath == null || !new File(filePath).isFile()) {
            finish(UploadListener.FILE404, null);
            return;
        }
        new AvatarUploader(type, filePath, this).startUpload();
    }

    @Override
    public void onUploadFinished(boolean failed, String localPath, String url, String thumbUrl) {
        // A success without a URL counts as a failure, so the listener never gets OK with a null
        // URL.
        if (failed || url == null) {
            finish(UploadListener.EXCEPTION, null);
            return;
        }
        if (type == 1) {
            AccountRequestManager.getInstance().updateAvatar(url, thumbUrl);
        }
        finish(UploadListener.OK, url);
    }

    @Override
    public void onUploadFailed(int failType) {
        finish(UploadListener.EXCEPTION, null);
    }

    @Override
    public void onUploadProgress(long progress, long total) {
    }

    private void finish(int result, String url) {
        if (listener != null) {
            // The size is read when finishing; File.length gives 0 for a missing file.
            long size = filePath == null ? 0 : new File(filePath).length();
            listener.onPhotoUploadFinished(result, filePath, url, size, System.currentTimeMillis() - startTime);
        }
    }
}
