package com.braranor.cocovoice.tcpupload;

import android.content.Context;

import com.braranor.cocovoice.config.ServerConfig;

import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.transfer.TransferResult;

/**
 * The uploader as the older upload requests use it: aPostFile starts an upload and the results
 * arrive as processResult / processFailed / processCanceled / publishProgress. The transfer itself
 * is FileTransferTask's.
 */
public abstract class TcpUploadFileBase extends FileTransferTask {

    private long rowId;
    /**
     * The upload in progress, for the transfer traces; null before the first one.
     */
    protected UploaderHttp uploader;

    public TcpUploadFileBase(Context context) {
        super(context);
    }

    public static void setGlobalSessionValidTag(String tag) {
        FileTransferTask.updateSessionTag(tag);
    }

    public void aPostFile(String type, String filePath) {
        aPostFile(type, filePath, false);
    }

    public void aPostFile(String type, String filePath, boolean encrypt) {
        uploader = new UploaderHttp(ServerConfig.uploadUrl);
        upload(type, filePath, encrypt, false);
    }

    /**
     * rowId names the message or draft the file belongs to.
     */
    public void aPostFile(String type, String filePath, boolean encrypt, long rowId) {
        this.rowId = rowId;
        aPostFile(type, filePath, encrypt);
    }

    public long getRowId() {
        return rowId;
    }

    @Override
    public void onTransferSuccess(TransferResult result) {
        UploadResult uploadResult = new UploadResult();
        uploadResult.url = result.url;
        uploadResult.mediaaeskey = result.aesKey;
        processResult(uploadResult);
    }

    @Override
    public void onTransferFailed(int failType) {
        processFailed(failType);
    }

    @Override
    public void onCancel() {
        processCanceled();
    }

    @Override
    public void onProgress(long progress, long total) {
        if (uploader != null) {
            uploader.onConnected();
        }
        publishProgress(progress, total);
    }

    public void processResult(UploadResult result) {
    }

    public void processFailed(int failType) {
    }

    public void processCanceled() {
    }

    public void publishProgress(long count, long total) {
    }
}
