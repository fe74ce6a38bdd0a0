/*
 * File-transfer message whose details are kept in a FileBlob, which is serialized to and from
 * blobdata as JSON. Size, cleanup, forwarding and saving all look at the blob's localPath and
 * isOrgPath. Cleanup deletes the local file only when isOrgPath is false, and forwarding or saving
 * needs the local file to exist. Automatic resend stops once the blob records a cancel by the
 * user.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.io.IOException;

public class FileChatMessage extends GroupMessageModel
{

	/**
	 * 消息的类型的详细信息
	 */
	private FileBlob blobObj;

	public FileChatMessage()
	{
		msgtype = kChatMsgType_File;
		blobObj = new FileBlob();
	}

	public FileBlob getBlobObj()
	{
		return blobObj;
	}

	public void setBlobObj(FileBlob blobObj)
	{
		this.blobObj = blobObj;
	}

	/**
	 * The blob object is replaced as a whole with one parsed from the JSON text.
	 */
	public void decodeBlob()
	{
		blobObj = JSONUtils.fromJson(new String(blobdata), FileBlob.class);

	}

	/**
	 * When blobObj is null, the existing blobdata is returned without change.
	 */
	public byte[] encodeBlob()
	{
		if (blobObj != null)
		{
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}

	public long getFileSize()
	{
		return blobObj.fileSize;

	}

	/**
	 * Returns fileSize only when deleteMediaForClean would actually delete the file and that file
	 * still exists; otherwise it returns 0.
	 */
	public long getCanCleanFileSize()
	{
		if (!blobObj.isOrgPath && blobObj.localPath != null)
		{//Not have deleted.
			File file = new File(blobObj.localPath);
			if(file.exists())return blobObj.fileSize;
		}

		return 0;
	}

	/**
	 * The file is deleted first, and the same path is then passed to addMediaToGallery.
	 */
	public void deleteMediaForClean()
	{
		if (!blobObj.isOrgPath && !TextUtils.isEmpty(blobObj.localPath))
		{
			FileUtil.deleteFile(blobObj.localPath);
			FileUtil.addMediaToGallery(blobObj.localPath);
		}
	}

	public void deleteMediaResource()
	{
		if (!blobObj.isOrgPath && !TextUtils.isEmpty(blobObj.localPath))
		{
			FileUtil.deleteFile(blobObj.localPath);
			FileUtil.addMediaToGallery(blobObj.localPath);
		}
	}

	public String getFileaes256key()
	{
		return blobObj.fileaes256key;
	}

	/**
	 * orgPath is ignored. The remote URL and key are blanked to empty strings, so from then on
	 * only newPath refers to the file.
	 */
	public void updateMediaPath(String orgPath, String newPath)
	{
		blobObj.localPath = newPath;
		blobObj.urlHttp = "";
		blobObj.fileaes256key = "";
	}

	@Override
 	public boolean canForward() {
		return !TextUtils.isEmpty(blobObj.localPath) && new File(blobObj.localPath).exists();
	}

	@Override
	public boolean canSaveToPhone() {
		return canForward();
	}

	/**
	 * The target path comes from MediaFileManager.newFilePath using the blob's name. If a file
	 * already exists there, it is reused without copying. A failed copy prints the error and
	 * returns null with no toast.
	 */
	@Override
	public String saveMediaToSomaFolder(boolean showToast) {
		if (!TextUtils.isEmpty(blobObj.localPath) && new File(blobObj.localPath).exists()) {
			String filename = blobObj.name;
			String savePath = MediaFileManager.newFilePath(filename, false);
			String result = null;
			File saveFile = new File(savePath);
			if (saveFile.exists()){
				result = savePath;
			}else{
				try {
					FileUtil.copyFile(new File(blobObj.localPath), saveFile);
					FileUtil.addMediaToGallery(Uri.fromFile(saveFile));
					result = savePath;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (result !=null && showToast) {
				AppUtils.makeToast(BabaApplication.getAppContext(), savePath, Toast.LENGTH_SHORT).show();
			} 
			return result;
		} else {
			return null;
		}
	}
	
	@Override
	public boolean canAutoResendNow() {
		return !blobObj.cancelByUser;
	}

	public String getReplyDesc() {
		return AppUtils.getString(R.string.baba_common_file);
	}

	public boolean canAckRead() {
		return true;
	}
	public boolean needSentSound() {
		return true;
	}
	
}
