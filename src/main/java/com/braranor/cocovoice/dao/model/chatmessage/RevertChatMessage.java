/*
 * Chat message model whose payload is a RevertBlob stored as JSON in blobdata; such messages
 * cannot be forwarded.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.RevertBlob;

public class RevertChatMessage extends GroupMessageModel {
	private RevertBlob blobObj;

	public RevertChatMessage() {
		super();
		msgtype = kChatMsgType_Revert;
		// Created up front so getBlobObj returns a blob before any decode.
		blobObj = new RevertBlob();
	}

	public RevertBlob getBlobObj() {
		return blobObj;
	}
	
	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata),RevertBlob.class );
	}

	@Override
	public byte[] encodeBlob() {
        // Without a blob the stored bytes are returned unchanged.
        if (blobObj != null) {
            blobdata = JSONUtils.toJson(blobObj).getBytes();
        }
		return blobdata;
	}
	@Override
	public boolean canForward() {
	    return false;
	}
	
}
