/*
 * Uploads an avatar or cover image through the TCP upload base class and reports to a callback
 * supplied by the caller. aPostFile records the start time and posts the file under the kind given
 * by getAvatarKind, and progress passes straight to the callback. On success a square preview is
 * rendered from the local file, written and cached under a size-suffixed url. The original is
 * cached under the returned url, and the callback gets both urls. A failure is retried once, then
 * logged to tracking and passed to the callback.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.tcpupload.TcpUploadFileBase;
import com.braranor.cocovoice.tcpupload.UploadResult;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.util.HashMap;

/**
 * 头像上传处理类
 */
public class UploadPhotoHttpRequest extends TcpUploadFileBase {
    private static final String logTag = UploadPhotoHttpRequest.class.getSimpleName();
    public static final int TYPE_AVATAR_USER = 1;
    public static final int TYPE_AVATAR_GROUPNEARBY = 2;
    public static final int TYPE_COVER = 3;

    /**
     * Local path of the image; it is the upload source, the preview source and the cache key that
     * moves to the server url.
     */
    private String filePath;

    public interface CocoAsyncUploadCallBack {
        public void processFailed(int nErrorCode);

        public void processResult(boolean bnotPostFile, String filePath, String fileUrl, String prevUrl);

        public void publishProgress(long count, long total);
    }

    private CocoAsyncUploadCallBack callback;
    private long uploadStartTime;
    /**
     * Counts retries for this instance and is never reset, so only the first failure ever triggers
     * a retry.
     */
    private int retryCount = 0;
    /**
     * Edge length in pixels of the square preview, used both to render it and to build the preview
     * url; change it with setPreviewSize before the upload completes.
     */
    private int previewSize = 200;
    private int avatarType;

    public UploadPhotoHttpRequest(int avatarType, String filePath, CocoAsyncUploadCallBack cb) {
        super(ApplicationHelper.getContext());
        this.avatarType = avatarType;
        this.filePath = filePath;
        this.callback = cb;
    }

    public void setPreviewSize(int size) {
        this.previewSize = size;
    }

    @Override
    public void publishProgress(long count, long total) {
        callback.publishProgress(count, total);
    }

    @Override
    public void processResult(UploadResult uploadResult) {
        AZusLog.i(logTag, "processResult " + uploadResult);
        CurrentUser forwardUser = LoginedUserMgr.getCurrentLoginedUser();
        // With no logged-in user the result is dropped and the callback is not called.
        if (null == forwardUser) {
            return;
        }
        String infourl = uploadResult.url;
        String pUrl = null;
        if (!TextUtils.isEmpty(infourl)) {
            int pos = infourl.lastIndexOf(".");
            if (pos != -1) {
                // Example: a.jpg with previewSize 200 gives a_200x200.jpg; an empty url, or one
                // without a dot, leaves pUrl null.
                pUrl = infourl.substring(0, pos) + "_" + previewSize + "x" + previewSize + ".jpg";
            }
        }
        // Preview errors are logged and swallowed, so the original is still cached and the
        // callback still runs.
        try {
            Bitmap oriBit = ImageUtil.fileToBitmapThumb(filePath, previewSize, previewSize);
            if (null != oriBit) {
                Bitmap scalBit = ImageUtil.createScaledBitmap(oriBit, previewSize, previewSize, true);
                if (null == scalBit) {
                    scalBit = oriBit;
                }
                String prevPath = FileStore.genNewFilePath();
                AZusLog.e(logTag, "processResult url:" + infourl + "  prevPath:" + prevPath);
                ImageUtil.writeBitmap(prevPath, scalBit, 90);
                FileCacheStore.migrateFile(prevPath, pUrl);
            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

        FileCacheStore.migrateFile(filePath, infourl);
        callback.processResult(false, filePath, infourl, pUrl);
    }

    public void aPostFile() {
        // Reset on each post, including the retry, so logged upload times cover only the last
        // attempt.
        uploadStartTime = System.currentTimeMillis();
        HashMap<String, String> addintionalParams = new HashMap<String, String>();
        addintionalParams.put("updateuseravatar", String.valueOf(avatarType == TYPE_AVATAR_USER));
        addintionalParams.put("avatarType", "" + (avatarType == TYPE_AVATAR_GROUPNEARBY ? 1 : 0));
        super.aPostFile(getAvatarKind(), filePath, false);
    }

    @Override
    public void processFailed(int nErrorCode) {
        // The first failure reposts through aPostFile; any later failure is reported instead.
        if (retryCount < 1) {
            retryCount++;
            aPostFile();
        } else {
            CurrentUser forwardUser = LoginedUserMgr.getCurrentLoginedUser();
            if (null == forwardUser) {
                return;
            }
            logUploadFail(nErrorCode);
            callback.processFailed(nErrorCode);
        }
    }

    /**
     * 头像上传图片失败 上报log
     */
    public void logUploadFail(int failType) {
        // Exceptions while tracking are caught and ignored, so logging does not interrupt the
        // failure path.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("totalBytes", getTotalBytes() + "");
            params.put("uploadTime", (System.currentTimeMillis() - uploadStartTime) + "");
            params.put("failType", failType + "");
            if (!TextUtils.isEmpty(this.getUuid())) {
                params.put("uuid", this.getUuid());
            }

            RegisterLoginLogTrackUtil.trackPage("kUploadAvatarFail", params);
        } catch (Exception e) {

        }
    }

    /**
     * 图片上传成功
     */
    public void logUploadSuccess() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("totalBytes", getTotalBytes() + "");
            params.put("uploadTime", (System.currentTimeMillis() - uploadStartTime) + "");
            if (!TextUtils.isEmpty(this.getUuid())) {
                params.put("uuid", this.getUuid());
            }

            RegisterLoginLogTrackUtil.trackPage("kUploadAvatarSuccess", params);
        } catch (Exception e) {

        }
    }

    /**
     * All three shown types map to avatar; any other type yields null.
     */
    private String getAvatarKind() {
        String kind = null;
        switch (avatarType) {
        case TYPE_COVER:
        case TYPE_AVATAR_USER:
            kind = "avatar";
            break;
        case TYPE_AVATAR_GROUPNEARBY:
            kind = "avatar";
            break;
        default:
            break;
        }
        return kind;
    }
}
