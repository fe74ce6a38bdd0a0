/*
 * Chat message model holding a MutiRichMediaBlob of several rich-media items, stored as JSON in
 * blobdata through decodeBlob and encodeBlob; its displayed content is the first item's title.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.MutiRichMediaBlob;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;

public class MutiRichMediaChatMessage extends GroupMessageModel{
	private MutiRichMediaBlob blobObj;
	public MutiRichMediaChatMessage() {
		super();
		msgtype = kChatMsgType_MutiRichmedia;
	}
	
	@Override
	public void cleanAsEmptyMsg() {
		super.cleanAsEmptyMsg();
	
		// Both the object and the bytes are cleared, so a later encodeBlob returns null rather
		// than the old JSON.
		blobObj = null;
		blobdata = null;
	}
	
	@Override
	public String getContent() {
		// Returns null when there is no blob or the blob has no first item.
		if( blobObj != null ) {
			RichMediaBlob firstRichItem = blobObj.getFirstRichMedia();
			if( firstRichItem != null ) {
				return firstRichItem.title;
			}
		}
		return null;
	}
	
	public void setBlobObj(MutiRichMediaBlob blobObj) {
		this.blobObj = blobObj;
	}
	public MutiRichMediaBlob getBlobObj() {
		return blobObj;
	}

	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata),MutiRichMediaBlob.class);
	}

	@Override
	public  byte[] encodeBlob() {
		// Without a blob the existing bytes are returned as they are.
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}
	
    @Override
    public boolean canAckRead() {
        return true;
    }
    @Override
    public boolean canCopy() {
        return true;
    }
    
    @Override
    public boolean needSentSound() {
        return true;
    }
}
