/*
 * Mini-game message whose payload is a MiniGameBlob serialized as JSON in blobdata. The blob is
 * created empty in the constructor and replaced by decodeBlob. encodeBlob leaves blobdata
 * unchanged when the blob is null.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class MiniGameChatMessage extends GroupMessageModel {

	private MiniGameBlob blobObj;

	public MiniGameChatMessage() {
		msgtype = kChatMsgType_MiniGame;

		blobObj = new MiniGameBlob();
	}

	public MiniGameBlob getBlobObj() {
		return blobObj;
	}

	@Override
	public void decodeBlob() {
		// Replaces the blob with whatever JSONUtils parses from the stored bytes.
		blobObj = JSONUtils.fromJson(new String(blobdata), MiniGameBlob.class);
	}

	@Override
	public byte[] encodeBlob() {
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}

	@Override
	public String getReplyDesc() {
		return AppUtils.getString(R.string.baba_games);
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
