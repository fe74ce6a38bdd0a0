/*
 * Models a GIF chat message whose payload is a GifBlob stored as JSON in the inherited blobdata
 * bytes. decodeBlob replaces blobObj from those bytes, and encodeBlob writes blobObj back. The
 * download check, size, cleanup and forwarding methods all look up the GIF file cache by the
 * blob's playable URL.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.FileCacheManager;

public class GifChatMessage extends GroupMessageModel {

	private GifBlob blobObj;

	public GifChatMessage() {
		msgtype = kChatMsgType_Gif;

		blobObj = new GifBlob();
	}

	public GifBlob getBlobObj() {
		return blobObj;
	}

	@Override
	public void decodeBlob() {
		// Overwrites the empty blob created in the constructor with whatever JSONUtils parses from
		// the stored bytes.
		blobObj = JSONUtils.fromJson(new String(blobdata), GifBlob.class);
	}

	@Override
	public byte[] encodeBlob() {
		// With a null blob, the existing blobdata is returned unchanged.
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}

	@Override
	public String getReplyDesc() {
		return AppUtils.getString(R.string.baba_chats_gif);
	}

	@Override
	public String getBase64ThumbData() {
		return blobObj.thumb_bytes;
	}

	@Override
	public String getImgUrl() {
		return blobObj.getPlayAbleUrl();
	}

	public boolean isDownloaded() {
		String gifUrl;

		// Counts as downloaded only when the URL is non-empty and the GIF cache maps it to a
		// non-empty file path.
		if (!TextUtils.isEmpty(getImgUrl())) {
			gifUrl = getImgUrl();
			if (!TextUtils.isEmpty(FileCacheManager.getGifCache().getCacheFilePathByUrl(gifUrl))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canForward() {
		return isDownloaded();
	}

	@Override
	public long getFileSize() {
		// Both the size methods read the same cache entry, so they report the same length.
		return FileCacheManager.getGifCache().getCacheFileLength(blobObj.getPlayAbleUrl());
	}

	@Override
	public long getCanCleanFileSize() {
		return FileCacheManager.getGifCache().getCacheFileLength(blobObj.getPlayAbleUrl());
	}

	@Override
	public void deleteMediaForClean() {
		FileCacheManager.getGifCache().remove(blobObj.getPlayAbleUrl());
	}

	@Override
	public boolean canAckRead() {
		return true;
	}

	@Override
	public boolean isGif() {
		return true;
	}

	@Override
	public boolean needSentSound() {
		return true;
	}
}
