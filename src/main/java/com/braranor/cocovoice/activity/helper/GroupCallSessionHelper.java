/*
 * Keeps the local record of group-call sessions through the DAO from CocoDBFactory. One call
 * either stores or removes the session for a group and room, and the others read a session by
 * group id or clear them all.
 */
package com.braranor.cocovoice.activity.helper;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GroupCallSessionDao;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

public class GroupCallSessionHelper {
	public static void updateGroupCallSession(long gid, String roomId, boolean isDelete, long msgTime) {
		GroupCallSessionDao dao = CocoDBFactory.getInstance().getGroupCallSessionDao();
		// The request is silently ignored when there is no DAO, the room id is empty, or the group
		// id is zero or negative.
		if (dao != null && !TextUtils.isEmpty(roomId) && gid > 0) {
			if (isDelete) {
				dao.deleteSession(gid, roomId);
			} else {
				GroupCallSessionModel model = new GroupCallSessionModel();
				model.setGroupid(gid);
				model.setRoomid(roomId);
				model.setMsgTime(msgTime);
				dao.saveGroupCallSessionModel(model);
			}
		}
	}
	public static GroupCallSessionModel getSessionByGid(long gid) {
		GroupCallSessionDao dao = CocoDBFactory.getInstance().getGroupCallSessionDao();
	    return dao == null ? null : dao.getSessionByGid(gid);
	}

	public static void deleteAll(){
		GroupCallSessionDao dao = CocoDBFactory.getInstance().getGroupCallSessionDao();
		if (null != dao ) {
			dao.deleteAll();
		}
	}
}
