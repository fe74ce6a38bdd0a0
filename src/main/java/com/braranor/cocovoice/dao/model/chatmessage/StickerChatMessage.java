/*
 * Chat message model for a sticker whose details sit in a StickerBlob, serialized to and from JSON
 * in blobdata, with a fixed string resource as its reply description.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class StickerChatMessage extends GroupMessageModel{
	private StickerBlob blobObj;
	public StickerChatMessage() {
		super();
		msgtype = kChatMsgType_Sticker;
		// Starts with an empty blob so encodeBlob has something to write even before decodeBlob.
		blobObj = new StickerBlob();
	}


	public StickerBlob getBlobObj() {
		return blobObj;
	}


	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata),StickerBlob.class);
	}

	@Override
	public  byte[] encodeBlob() {
        if (blobObj != null) {
            // If the blob is null the previous bytes are returned.
            blobdata = JSONUtils.toJson(blobObj).getBytes();
        }
		return blobdata;
	}
    @Override
    public String getReplyDesc() {
        return  AppUtils.getResString(R.string.chats_descriptor_sticker);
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
