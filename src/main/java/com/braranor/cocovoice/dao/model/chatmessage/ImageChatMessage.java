/*
 * Image chat message holding the picture's location, size, dimensions, GIF flag, encryption key,
 * encrypted URL, base64 thumbnail and HTTP URL, all round-tripped through a JSON object in
 * blobdata. imgUrl is either an http URL, resolved through FileCacheStore, or a local file path,
 * and most media methods branch on that prefix. Cleaning skips local paths containing "SOMA
 * Images/". The save and share methods copy the cached file to a new path, add the copy to the
 * gallery and then start an intent.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ImageChatMessage extends GroupMessageModel {

    private static final long serialVersionUID = 4986305633040113944L;

    /**
     * Holds either an http URL or a local file path. It starts as an empty string, not null.
     */
    protected String imgUrl = "";
    protected long imgSize;
    protected int imgWidth;
    protected int imgHeight;
    /**
     * Set from the file contents for local paths, or restored from the blob.
     */
    protected boolean isGif;
    protected String fileaes256key;
    protected String cryptimgurl;
    protected String thumb_bytes;
    protected String imgUrlHttp;
    /**
     * When true, canAutoResendNow returns false.
     */
    protected boolean cancelByUser;

    public ImageChatMessage() {
        super();
        this.msgtype = kChatMsgType_Image;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * The preview picture (the imgUrl field). Equals getImgUrl() here; OrignalImageChatMessage's
     * getImgUrl() returns the original instead.
     */
    public String getPrevUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // Only local paths are probed for GIF content. For http URLs or empty input, the previous
        // isGif value is kept.
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
            File imgFile = new File(imgUrl);
            isGif = AppUtils.isGifFile(imgFile);
        }
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    @Override
    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    @Override
    public String getFileaes256key() {
        return fileaes256key;
    }

    public void setFileaes256key(String fileaes256key) {
        this.fileaes256key = fileaes256key;
    }

    public String getCryptimgurl() {
        return cryptimgurl;
    }

    public void setCryptimgurl(String cryptimgurl) {
        this.cryptimgurl = cryptimgurl;
    }

    public String getThumb_bytes() {
        return thumb_bytes;
    }

    public void setThumb_bytes(String thumb_bytes) {
        this.thumb_bytes = thumb_bytes;
    }

    public String getImgUrlHttp() {
        return imgUrlHttp;
    }

    public void setImgUrlHttp(String imgUrlHttp) {
        this.imgUrlHttp = imgUrlHttp;
    }

    @Override
    public long getFileSize() {
        // Reports the stored imgSize, not the size of any file on disk.
        return imgSize;
    }

    @Override
    public long getCanCleanFileSize() {
        String url = getImgUrl();
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        if (url.startsWith("http") || !url.contains("SOMA Images/")) {
            return FileCacheStore.getCachedFileLengthByUrl(getImgUrl());
        }
        return 0;
    }

    public boolean isCancelByUser() {
        return cancelByUser;
    }

    public void setCancelByUser(boolean cancelByUser) {
        this.cancelByUser = cancelByUser;
    }

    @Override
    public void decodeBlob() {
        try {
            // Missing keys become empty strings, 0 or false. If the bytes are not valid JSON,
            // every field keeps its current value.
            JSONObject blobObj = new JSONObject(new String(blobdata));
            imgUrl = blobObj.optString("imgUrl");
            imgSize = blobObj.optLong("imgSize");
            imgWidth = blobObj.optInt("imgWidth");
            imgHeight = blobObj.optInt("imgHeight");
            fileaes256key = blobObj.optString("fileaes256key");
            cryptimgurl = blobObj.optString("cryptimgurl");
            thumb_bytes = blobObj.optString("thumb_bytes");
            imgUrlHttp = blobObj.optString("imgUrlHttp");
            cancelByUser = blobObj.optBoolean("cancelByUser");
            isGif = blobObj.optBoolean("isGif");

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public byte[] encodeBlob() {
        try {
            JSONObject blobObj = new JSONObject();
            blobObj.put("imgUrl", imgUrl);
            blobObj.put("imgSize", imgSize);
            blobObj.put("imgWidth", imgWidth);
            blobObj.put("imgHeight", imgHeight);
            blobObj.put("fileaes256key", fileaes256key);
            blobObj.put("cryptimgurl", cryptimgurl);
            blobObj.put("thumb_bytes", thumb_bytes);
            blobObj.put("imgUrlHttp", imgUrlHttp);
            blobObj.put("cancelByUser", cancelByUser);
            blobObj.put("isGif", isGif);
            // Every field is written under the same key that decodeBlob reads, so an encode
            // followed by a decode restores the message.
            blobdata = blobObj.toString().getBytes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return blobdata;
    }

    @Override
    public void deleteMediaResource() {
        if (imgUrl != null) {
            // http URLs only lose their cached copy. A local file is deleted and its path is then
            // passed to FileUtil.addMediaToGallery.
            if (imgUrl.startsWith("http")) {
                FileCacheStore.deleteCacheFile(imgUrl);
            } else {
                FileUtil.deleteFile(imgUrl);
                FileUtil.addMediaToGallery(imgUrl);
            }
        }
    }

    @Override
    public void deleteMediaForClean() {
        if (imgUrl != null) {
            if (imgUrl.startsWith("http")) {
                FileCacheStore.deleteCacheFile(imgUrl);
            } else {
                // Unlike deleteMediaResource, this leaves files under "SOMA Images/" in place.
                if (imgUrl.contains("SOMA Images/")) {
                    return;
                }
                FileUtil.deleteFile(imgUrl);
                FileUtil.addMediaToGallery(imgUrl);
            }
        }
    }

    @Override
    public void updateMediaPath(String originPath, String newPath) {
        // Acts only when originPath exactly matches the current imgUrl. It then re-detects GIF
        // content, records the new path in MediaDownloadTask.urlStore under the row id, and clears
        // the encryption key.
        if (originPath.equals(imgUrl)) {
            imgUrl = newPath;
            isGif = AppUtils.isGifFile(new File(newPath));
            MediaDownloadTask.urlStore.put(String.valueOf(getRowid()), newPath);
            fileaes256key = "";
        }
    }

    @Override
    public void recordUsage() {
        ChatUsageCounter.incrementTotal();
        // Each call adds one to the total and one to either the received or the sent picture
        // count.
        if (CallUtil.isMessageFromOthers(this)) {
            ChatUsageCounter.incrementPicReceived();
        } else {
            ChatUsageCounter.incrementPicSent();
        }
    }

    @Override
    public boolean canForward() {
        String url = getImgUrl();
        if (!TextUtils.isEmpty(url)) {
            // An http URL needs a cached copy, and a local path needs the file to exist; an empty
            // URL cannot be forwarded.
            boolean resultIsPicUrl = url.startsWith("http");

            if (resultIsPicUrl) {
                if (!TextUtils.isEmpty(FileCacheStore.getCacheFilePathByUrl(url))) {
                    return true;
                }
            } else {
                File imgFile = new File(url);
                if (imgFile.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canAckRead() {
        return true;
    }

    @Override
    public boolean canAutoResendNow() {
        return !cancelByUser;
    }

    @Override
    public boolean needSentSound() {
        return true;
    }

    @Override
    public String saveMediaToSomaFolder(boolean tipResult) {
        // Works from the cached file for imgUrl. Nothing is copied when that path is empty or the
        // file is missing.
        String path = FileCacheStore.getCacheFilePath(this.getImgUrl());
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            String saveTo = MediaFileManager.newImageFilePath(AppUtils.isGifPath(path));
            // An existing file at the target path is reused rather than overwritten.
            if (!(new File(saveTo)).exists()) {
                try {
                    File file = new File(path);
                    File newFile = new File(saveTo);
                    FileUtil.copyFile(file, newFile);
                    FileUtil.addMediaToGallery(Uri.fromFile(newFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy returns null without showing any toast.
                    return null;
                }
            }

            if (tipResult) {
                // The success toast appends the saved path to the message text.
                AppUtils.makeToast(BabaApplication.getAppContext(), AppUtils.getString(R.string.photo_saved_tips) + saveTo, Toast.LENGTH_SHORT).show();
            }

            return saveTo;
        } else {
            if (tipResult) {
                AppUtils.makeToast(BabaApplication.getAppContext(), R.string.video_saving_failed_tips, Toast.LENGTH_SHORT).show();
            }

            return null;
        }
    }

    @Override
    public void shareMediaToSomaMoments(Context context) {
        // Starts the moments upload screen with the single cached path. Nothing happens if no
        // cached path is found.
        String path = FileCacheStore.getCacheFilePath(this.getImgUrl());
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> pictures = new ArrayList<>();
            pictures.add(path);
            Intent intent = new Intent(context, SnsUploadActivity.class);
            intent.putStringArrayListExtra(SnsUploadActivity.extraPaths, pictures);
            context.startActivity(intent);
        }
    }

    @Override
    public void shareMediaToSystem(Context context) {
        String path = FileCacheStore.getCacheFilePath(this.getImgUrl());
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // Files that do not end in .jpg or .gif are copied to a new root path named by
            // getFileNameForSave, with the extension chosen by isGifPath; that copy is what gets
            // shared.
            if (!path.endsWith(".jpg") && !path.endsWith(".gif")) {
                String saveTo = MediaFileManager.newRootPath(getFileNameForSave() + (AppUtils.isGifPath(path) ? ".gif" : ".jpg"));
                if (!(new File(saveTo)).exists()) {
                    try {
                        File file = new File(path);
                        File newFile = new File(saveTo);
                        FileUtil.copyFile(file, newFile);
                        FileUtil.addMediaToGallery(Uri.fromFile(newFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // path switches to the copy even if copying failed. The exists check below then
                // decides whether a share starts.
                path = saveTo;
            }
            File file = new File(path);
            if (file.exists()) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // From API 24 the file is shared through the app's FileProvider content URI. Older
                // versions pass a plain file URI.
                if(android.os.Build.VERSION.SDK_INT >= 24) {
                    Uri contentUri = FileProvider.getUriForFile(context, "com.braranor.baba.provider", file);
                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                }
                share.setType("image/*");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(share, "Share SOMA Media"));
            }
        }
    }

    @Override
    public String getReplyDesc() {
        // GIF images reuse the GIF label, and all other images use the photo label.
        return (isGif) ? AppUtils.getString(R.string.baba_chats_gif) : AppUtils.getString(R.string.Photo);
    }

    @Override
    public String getBase64ThumbData() {
        return thumb_bytes;
    }
}
