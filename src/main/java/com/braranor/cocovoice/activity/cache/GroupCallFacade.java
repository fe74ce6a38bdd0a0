/*
 * Stores and reads group call sessions through the cache from DaoManager. Depending on the
 * caller's flag, it inserts a new session or updates the room of an existing one.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GroupCallSessionDao;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

public class GroupCallFacade {

    public static void saveGroupCallSession(long groupId, String roomId, boolean isExist, long msgTime) {
        GroupCallSessionDao dao = DaoManager.getInstance().getGroupCallSessionCache();
        if (dao == null) {
            return;
        }
        // An empty room id or a group id of zero or less is ignored, so no session row is written
        // for it.
        if (TextUtils.isEmpty(roomId) || groupId <= 0) {
            return;
        }

        // The update path passes only groupId and roomId, so msgTime is used only when a new
        // session is created.
        if (isExist) {
            dao.updateGroupCallSession(groupId, roomId);
        } else {
            GroupCallSessionModel model = new GroupCallSessionModel();
            model.setGroupid(groupId);
            model.setRoomid(roomId);
            model.setMsgTime(msgTime);
            dao.saveGroupCallSession(model);
        }
    }

    public static GroupCallSessionModel getGroupCallSession(long groupId) {
        GroupCallSessionDao dao = DaoManager.getInstance().getGroupCallSessionCache();
        if (dao == null) {
            return null;
        }
        return dao.getGroupCallSession(groupId);
    }
}
