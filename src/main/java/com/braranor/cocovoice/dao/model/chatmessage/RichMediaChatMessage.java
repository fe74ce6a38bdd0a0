/*
 * Chat message model for a single rich-media item held in a RichMediaBlob, converted to and from
 * JSON in blobdata; the item's title serves as its text content.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.RichMediaBlob;

public class RichMediaChatMessage extends GroupMessageModel{
	private RichMediaBlob blobObj;
	public RichMediaChatMessage() {
		super();
		msgtype = kChatMsgType_Richmedia;
	}
	public RichMediaBlob getBlobObj() {
		return blobObj;
	}
	public void setBlobObj(RichMediaBlob blobObj) {
		this.blobObj = blobObj;
	}
	
	@Override
	public 	void cleanAsEmptyMsg() {
		super.cleanAsEmptyMsg();
		
		// Clearing both fields makes encodeBlob return null instead of rebuilding the old JSON.
		blobObj = null;
		blobdata = null;
	}
	
	@Override
	public String getContent() {
		if( blobObj != null ) {
			// Null when no blob has been set or decoded.
			return blobObj.title;
		}
		return null;
	}

	@Override
	public void decodeBlob() {
		// blobdata must be non-null here; the decoded blob replaces any blob set earlier.
		blobObj = JSONUtils.fromJson(new String(blobdata),RichMediaBlob.class);
	}

	@Override
	public  byte[] encodeBlob() {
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
