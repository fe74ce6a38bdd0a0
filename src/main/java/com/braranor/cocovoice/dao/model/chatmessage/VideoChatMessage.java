/*
 * Chat message model for short videos, keeping the video details in a ShortVideoBlob stored as
 * JSON in the inherited blobdata through decodeBlob and encodeBlob. After a download,
 * updateMediaPath records the local file and builds a thumbnail from it. The other overrides check
 * local16mpath on disk to decide whether the video can be forwarded, viewed, cleaned, saved or
 * shared, and cleaning leaves videos whose path contains the fixed folder name tested below.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.io.IOException;

public class VideoChatMessage extends GroupMessageModel {
	
	private ShortVideoBlob blobObj;
	
	/**
	 * An empty blob lets the accessors work before decodeBlob runs.
	 */
	public  VideoChatMessage(){
		msgtype	= 14;
		blobObj = new ShortVideoBlob();
	}
	
	@Override
	public String getImgUrl() {
		return blobObj.localimgpath;
	}
	
	public void setBlobObj(ShortVideoBlob blobObj) {
		this.blobObj = blobObj;
	}

	public ShortVideoBlob getBlobObj() {
		return blobObj;
	}

	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata), ShortVideoBlob.class);
	}
	
	/**
	 * With a null blob the previous blobdata is returned unchanged.
	 */
	@Override
	public byte[] encodeBlob(){
		if(blobObj != null)
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		return blobdata;
	}

	@Override
	public boolean canAutoResendNow() {
		return !blobObj.cancelByUser;
	}
	
	@Override
	public void deleteMediaResource() {
		String local16mpath = blobObj.local16mpath;
		if(local16mpath != null){
			FileUtil.deleteFile(local16mpath);
			FileUtil.addMediaToGallery(local16mpath);
		}
		String localimgpath = blobObj.localimgpath;
		if (localimgpath != null) {
			FileUtil.deleteFile(localimgpath);
		}

	}
	
	/**
	 * Prefers local16mpath and falls back to localorgpath only when it is empty; returns true only
	 * if the chosen file exists.
	 */
	public boolean addToPicViewList() {
		if (TextUtils.isEmpty(blobObj.local16mpath)) {
			if (blobObj.localorgpath != null) {
				File file = new File(blobObj.localorgpath);
				return file.exists();
			}
			else {
				return false;
			}
		}
		else {
			File file = new File(blobObj.local16mpath);
			return file.exists();
		}
	}
	
	@Override
	public boolean canForward(){
		if (blobObj.local16mpath != null) {
			File file = new File(blobObj.local16mpath);
			return file.exists();
		}
		else {
			return false;
		}
	}
	
	@Override
	public void updateMediaPath(String filename, String abspath) {
		if (filename == null || abspath == null) {
			return;
		}
		if (filename.equals(blobObj.videourl)) {
			blobObj.local16mpath = abspath;
			blobObj.videourl = "";
			blobObj.fileaes256key = "";
			MediaDownloadTask.urlStore.put(String.valueOf(getRowid()), abspath);
		}
		
		//需要更新视频缩略图
		createVideoThumbImage();
	}
	
	/**
	 * Runs only for a local video with no thumbnail yet. The frame is written at quality 80 to a
	 * fresh FileStore path and recorded only if that file exists; an exception leaves localimgpath
	 * null, so a later call tries again.
	 */
	private void createVideoThumbImage(){
		if (TextUtils.isEmpty(blobObj.local16mpath))
			return;
		
		if (blobObj.localimgpath != null)
			return;
		
		try {
			//获取视频的缩略图
	        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(blobObj.local16mpath, 2);
	        if (bitmap != null) {
	        	String thumbPath = FileStore.genNewFilePath();
	        	ImageUtil.writeBitmap(thumbPath, bitmap, 80);
	        	
	        	File file = new File(thumbPath);
	            if (file.exists()) {
	            	blobObj.localimgpath = thumbPath;
	            }
	        }        
		} catch (Exception e) {

		}
	}
	
	@Override
	public void recordUsage() {
		ChatUsageCounter.incrementTotal();
		if (CallUtil.isMessageFromOthers(this)) {
			ChatUsageCounter.incrementVideoReceived();
		}
		else {
			ChatUsageCounter.incrementVideoSent();
		}
	}
	
	@Override
	public String getFileaes256key() {
		return blobObj.fileaes256key;
	}
	
	@Override
	public long getFileSize() {
		return blobObj.videosize;
	}
	
	/**
	 * Counts videosize only for an existing video outside the fixed folder, matching what
	 * deleteMediaForClean will actually remove.
	 */
	@Override
	public long getCanCleanFileSize(){
		if(blobObj.local16mpath != null){
			if (blobObj.local16mpath.contains("SOMA Video/")) {
				return 0;
			}
			File f = new File(blobObj.local16mpath);
			if (f.exists()) {
				return blobObj.videosize;
			}
		}
		return 0;
	}
	
	@Override
	public void deleteMediaForClean(){
		String local16mpath = blobObj.local16mpath;
		if(local16mpath != null){
			// Returning here also skips deleting the thumbnail.
			if (local16mpath.contains("SOMA Video/")) {
				// so 不能被删除的
				return;
			}
			FileUtil.deleteFile(local16mpath);
			FileUtil.addMediaToGallery(local16mpath);
			
		}
		String localimgpath = blobObj.localimgpath;
		if(localimgpath != null){
			FileUtil.deleteFile(localimgpath);
		}
	}
	
	@Override
	public String saveMediaToSomaFolder(boolean showToast) {
		String key = blobObj.local16mpath;
		if (!TextUtils.isEmpty(key) && new File(key).exists()) {
			String filepath = MediaFileManager.newMp4Path();
			if (!new File(filepath).exists()) {
				try {
					File src = new File(key);
					File dst = new File(filepath);
					FileUtil.copyFile(src, dst);
					FileUtil.addMediaToGallery(Uri.fromFile(dst));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			if (showToast) {
				AppUtils.showToast(BabaApplication.getAppContext(), AppUtils.getString(R.string.baba_video_savedtip) + filepath, Toast.LENGTH_SHORT).show();
			}
			return filepath;
		} else {
			if (showToast) {
				AppUtils.showToast(BabaApplication.getAppContext(), R.string.video_saving_failed_tips, Toast.LENGTH_SHORT).show();
			}
			return null;
		}
	}
	
	@Override
	public String getReplyDesc() {
		return AppUtils.getString(R.string.VIDEO);
	}
	
	@Override
	public String getBase64ThumbData() {
		return blobObj.thumb_bytes;
	}

	@Override
	public void shareMediaToSystem(Context context) {
		String key = blobObj.local16mpath;
		if (!TextUtils.isEmpty(key) && new File(key).exists()) {
			String filepath = key;
			if (!filepath.endsWith(".mp4")) {
				String newFilePath = MediaFileManager.newRootPath(getFileNameForSave() + ".mp4");
				if (!new File(newFilePath).exists()) {
					try {
						File src = new File(key);
						File dst = new File(newFilePath);
						FileUtil.copyFile(src, dst);
						FileUtil.addMediaToGallery(Uri.fromFile(dst));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				filepath = newFilePath;
			}
			File file = new File(filepath);
			if (file.exists()) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// From API 24 a FileProvider content URI is needed because file URIs may not be
				// passed to other apps; older versions use the file URI.
				if (Build.VERSION.SDK_INT >= 24) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.braranor.baba.provider", file));
				}
				else {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
				}
				shareIntent.setType("video/*");
				// NEW_TASK lets the chooser start from a context that is not an Activity.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(shareIntent, "Share SOMA Media"));
			}
		}
	}

	@Override
	public boolean canAckRead() {
		return true;
	}

	@Override
	public boolean needSentSound() {
		return true;
	}
}
