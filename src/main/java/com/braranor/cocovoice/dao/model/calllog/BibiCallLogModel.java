/*
 * A P2P call-log entry of the Bibi message type whose extra data is a BibiCallLogBlob, serialized
 * as JSON into blobdata. It counts as in progress only while the walkie-talk session's id matches
 * its call id.
 */
package com.braranor.cocovoice.dao.model.calllog;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.model.blobs.BibiCallLogBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public class BibiCallLogModel extends P2pCallLogModel {
	private BibiCallLogBlob blobObj;

	public BibiCallLogModel() {
		msgtype = ChatMessageModel.kChatMsgType_BibiCall;
		blobObj = new BibiCallLogBlob();
	}

	public BibiCallLogBlob getBlobObj() {
		return blobObj;
	}

	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata), BibiCallLogBlob.class);
	}

	@Override
	public byte[] encodeBlob() {
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}

	@Override
	public boolean isInCalling() {
		// The id is compared as its decimal string, so a walkie-talk id of 42 matches only a
		// callId of "42".
		if (CallStateManager.getInstance().isWalkieTalkActive()) {
			return (String.valueOf(CallStateManager.getInstance().getWalkieTalkId())).equals(getCallId());
		} else {
			return false;
		}
	}

}
