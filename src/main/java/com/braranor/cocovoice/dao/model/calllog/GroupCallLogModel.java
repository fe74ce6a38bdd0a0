package com.braranor.cocovoice.dao.model.calllog;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

/**
 * A group call-log entry whose room id and display name come from a GroupCallLogBlob decoded from
 * blobdata.
 */
public class GroupCallLogModel extends CallLogModel {

	private GroupCallLogBlob blobObj;

	public GroupCallLogModel() {
		setUnreadCount(0);
		msgtype = ChatMessageModel.kChatMsgType_GroupVoip;
	}

	/**
	 * Decodes lazily on first access, so blobdata must be non-null by then.
	 */
	public GroupCallLogBlob getBlobObj() {
		if(blobObj == null) {
			decodeBlob();
		}
		return blobObj;
	}

	public void setBlobObj(GroupCallLogBlob blobObj) {
		this.blobObj = blobObj;
	}

	@Override
	public void decodeBlob() {
		blobObj = JSONUtils.fromJson(new String(blobdata), GroupCallLogBlob.class);
	}

	@Override
	public byte[] encodeBlob() {
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
			AZusLog.d("dev", "encodeBlob GroupCallLogModel:" + JSONUtils.toJson(blobObj));
		}
		return blobdata;
	}
	
	/**
	 * Tests the field rather than calling getBlobObj, so asking for a name never triggers
	 * decoding; before decoding it returns "".
	 */
	@Override
	public  String getDisplayName() {
		if(blobObj != null) {
			return getBlobObj().getDisplayName();
		}
		return "";
	}
	
	@Override
	public boolean isInCalling() {
		// Also checks the field, so an undecoded entry reports false even when its room is the
		// active group call.
		if(blobObj !=null && CallStateManager.getInstance().isGroupCallActive()) {
			return CallStateManager.getInstance().getGroupCallId().equals(getBlobObj().getRoomId());
		} else {
			return false;
		}
	}
	
	
}
