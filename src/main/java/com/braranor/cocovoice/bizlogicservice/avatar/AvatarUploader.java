/*
 * Uploads one local image as an avatar through the inherited file-transfer upload, and on success
 * caches both the original and a locally made square thumbnail under URLs derived from the
 * server's answer. startUpload sends the request with flags computed from avatarType. The
 * overridden onProgress, processResult and onError each report to the single UploadCallback. A
 * failed upload is retried once by calling startUpload again, and only then is the failure tracked
 * and reported. setThumbSize must be called before the result arrives to change the thumbnail's
 * size and URL suffix.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.transfer.TransferResult;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.HashMap;

public class AvatarUploader extends FileTransferTask
{
    private static final String TAG = "h";
    private String filePath;
    private int avatarType;
    private UploadCallback callback;
    /**
     * Counts retries for the life of this object and is never reset, so one uploader retries at
     * most once in total.
     */
    private int retryCount = 0;
    /**
     * Edge length in pixels of the square thumbnail; the same number is written into the thumbnail
     * URL suffix.
     */
    private int thumbSize = 200;
    /**
     * Reset on every startUpload, the retry included, so the reported uploadTime covers only the
     * last attempt.
     */
    private long uploadStartTime;

    public AvatarUploader(final int type, final String filePath, final UploadCallback callback)
    {
        super(ApplicationHelper.getContext());
        this.avatarType = type;
        this.filePath = filePath;
        this.callback = callback;
    }

    public void setThumbSize(final int size)
    {
        this.thumbSize = size;
    }

    @Override
    public void onProgress(final long progress, final long total)
    {
        this.callback.onUploadProgress(progress, total);
    }

    @Override
    public void processResult(final TransferResult result)
    {
        AZusLog.i(TAG, "processResult " + result);
        final CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a logged-in user the result is dropped: nothing is cached and the callback is
        // not told.
        if (user == null)
        {
            return;
        }
        final String url = result.url;
        String thumbUrl = null;
        // Derives the thumbnail URL by replacing everything from the last dot with a size suffix.
        // For example, avatars/123.png with thumbSize 200 gives avatars/123_200x200.jpg; an empty
        // url or one with no dot leaves thumbUrl null.
        if (!TextUtils.isEmpty(url))
        {
            final int index = url.lastIndexOf(".");
            if (index != -1)
            {
                thumbUrl = url.substring(0, index) + "_" + this.thumbSize + "x" + this.thumbSize + ".jpg";
            }
        }
        // The thumbnail is built from the local file, not downloaded. Any exception here is logged
        // and skipped, so the original is still cached and the callback still fires.
        try
        {
            Bitmap bitmap = ImageUtil.fileToBitmapThumb(this.filePath, this.thumbSize, this.thumbSize);
            if (bitmap != null)
            {
                // Scales to an exact thumbSize square; if scaling returns null, the decoded bitmap
                // is kept as is.
                Bitmap thumb = ImageUtil.createScaledBitmap(bitmap, this.thumbSize, this.thumbSize, true);
                if (thumb != null)
                {
                    bitmap = thumb;
                }
                String prevPath = FileStore.genNewFilePath();
                AZusLog.e(TAG, "processResult url:" + url + "  prevPath:" + prevPath);
                ImageUtil.writeBitmap(prevPath, bitmap, 90);
                FileCacheStore.migrateFile(prevPath, thumbUrl);
            }
        }
        catch (Exception e)
        {
            AZusLog.e(TAG, e);
        }
        // Moves the uploaded source into the cache under its remote url, then reports success with
        // failed set to false.
        FileCacheStore.migrateFile(this.filePath, url);
        this.callback.onUploadFinished(false, this.filePath, url, thumbUrl);
    }

    public void startUpload()
    {
        uploadStartTime = System.currentTimeMillis();
        HashMap<String, String> extraParams = new HashMap<String, String>();
        // updateuseravatar is "true" only for type 1; avatarType goes out as "1" for type 2 and
        // "0" for every other type.
        extraParams.put("updateuseravatar", String.valueOf(this.avatarType == 1));
        extraParams.put("avatarType", ((this.avatarType == 2) ? 1 : 0) + "");
        super.upload(getUploadType(), this.filePath, false, true, extraParams);
    }

    @Override
    public void onError(final int failType)
    {
        // retry the upload once before reporting the failure
        if (this.retryCount < 1)
        {
            ++this.retryCount;
            this.startUpload();
            return;
        }
        // Once the single retry has also failed, a missing user suppresses both the tracking event
        // and the callback.
        final CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null)
        {
            return;
        }
        reportUploadFail(failType);
        this.callback.onUploadFailed(failType);
    }

    /**
     * Sends a kUploadAvatarFail tracking event with total bytes, milliseconds since the last
     * startUpload, failType and the uuid when non-empty. Exceptions are swallowed so that onError
     * still reaches the callback.
     */
    public void reportUploadFail(int type)
    {
        try {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("totalBytes", getTotalBytes() + "");
            properties.put("uploadTime", (System.currentTimeMillis() - uploadStartTime) + "");
            properties.put("failType", type + "");
            if (!TextUtils.isEmpty(getUuid())) {
                properties.put("uuid", getUuid());
            }
            TrackingUtil.trackAdInstall("kUploadAvatarFail", properties);
        } catch (Exception ex) {
        }
    }

    /**
     * Types 1, 2 and 3 all map to the same upload type; any other value returns null, which is
     * passed straight to upload.
     */
    private String getUploadType()
    {
        String type = null;
        switch (this.avatarType)
        {
            case 1: {
                type = "avatar";
                break;
            }
            case 2: {
                type = "avatar";
                break;
            }
            case 3: {
                type = "avatar";
            }
        }
        return type;
    }

    /**
     * Receives every outcome of one upload; onUploadFinished carries the local path, the remote
     * url and the derived thumbnail URL, which may be null.
     */
    public interface UploadCallback
    {
        void onUploadFinished(boolean failed, String localPath, String url, String thumbUrl);

        void onUploadFailed(int failType);

        void onUploadProgress(long progress, long total);
    }
}
