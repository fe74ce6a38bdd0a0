/*
 * Chat message model for a shared sticker, with its data in a ShareStickerBlob kept as JSON in
 * blobdata and a fixed string resource used as its reply description.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class ShareStickerChatMessage extends GroupMessageModel{
	private ShareStickerBlob blobObj;
	public ShareStickerChatMessage() {
		super();
		msgtype = kChatMsgType_ShareSticker;
		// An empty blob exists from construction, so getBlobObj is non-null until decodeBlob
		// replaces it.
		blobObj = new ShareStickerBlob();
	}


	public ShareStickerBlob getBlobObj() {
		return blobObj;
	}


	@Override
	public void decodeBlob() {
		// Overwrites the constructor's blob with the decoded one; blobdata must be non-null.
		blobObj = JSONUtils.fromJson(new String(blobdata),ShareStickerBlob.class);
	}

	@Override
	public  byte[] encodeBlob() {
        if (blobObj != null) {
            blobdata = JSONUtils.toJson(blobObj).getBytes();
        }
		return blobdata;
	}
    @Override
    public String getReplyDesc() {
        return  AppUtils.getResString(R.string.SHARESTICKER);
    }
    
    @Override
    public boolean canAckRead(){
        return true;
    }
    @Override
    public boolean needSentSound() {
        return true;
    }
	
}
