/*
 * A system message about a first P2P chat, carrying a ChatFirstP2PBlob as JSON in blobdata. The
 * user id and source are read from that blob.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.blobs.ChatFirstP2PBlob;

public class ChatFirstP2PSysMessage extends ChatMessageModel {

    private ChatFirstP2PBlob blobObj;
    
    public ChatFirstP2PSysMessage() {
    	msgtype = kChatMsgType_P2PSys_Chatfirst;
    	blobObj = new ChatFirstP2PBlob();
    }

    public ChatFirstP2PBlob getBlobObj() {
    	return blobObj;
    }

    /**
     * The user the first-chat notice is about, as the blob holds it.
     */
    public long getUid() {
    	return blobObj.uid;
    }

    @Override
    public void decodeBlob() {
    	blobObj = JSONUtils.fromJson(new String(blobdata), ChatFirstP2PBlob.class);
    }

    @Override
    public byte[] encodeBlob() {
    	if (blobObj != null) {
    		blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
    	return blobdata;
    }
    
    /**
     * True only when the blob's source equals 2; any other source adds no unread count through
     * this check.
     */
    @Override
    public boolean fakeMadeMessageAddUnread() {
    	return 2 == blobObj.source;
    }
}
