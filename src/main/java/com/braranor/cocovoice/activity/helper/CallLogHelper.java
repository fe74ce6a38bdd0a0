package com.braranor.cocovoice.activity.helper;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.CallLogDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.BibiCallLogBlob;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.BibiCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.P2pCallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.List;

/**
 * Call logs through the DaoManager store, the one activity.cache.CallLogHelper writes the calls
 * to, so that the calls tab reads what was written; reads, deletes and the unread reset hand on
 * to that class. Message types: 8 is p2p, 16 is bibi, 508 is
 * group. A log's callId is the p2p session id, the group room id, or the bibi user id as a
 * decimal string.
 * Without a DAO, reads return null or 0 and writes do nothing.
 */
public class CallLogHelper {

    private static final String TAG = "CallLogHelper";

    /**
     * Turns a row read from the database into the model class of its message type, with its blob
     * decoded.
     */
    public static CallLogModel decodeModelBlob(CallLogModel callLog) {
        return com.braranor.cocovoice.activity.cache.CallLogHelper.copyCallLog(callLog);
    }

    public static CallLogModel getCallLogModelByCallId(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        return com.braranor.cocovoice.activity.cache.CallLogHelper.getCallLog(callId);
    }

    public static List<CallLogModel> loadAllCallLogs() {
        return com.braranor.cocovoice.activity.cache.CallLogHelper.getAllCallLogs();
    }

    public static void deleteCallLogByCallId(String callId) {
        com.braranor.cocovoice.activity.cache.CallLogHelper.deleteCallLog(callId);
    }

    public static void clearUnReadCount(String callId) {
        CallLogModel callLog = getCallLogModelByCallId(callId);
        if (callLog != null && callLog.getUnreadCount() != 0) {
            com.braranor.cocovoice.activity.cache.CallLogHelper.clearUnread(callId);
        }
    }

    public static int getTotalUnreadCount() {
        List<CallLogModel> callLogs = loadAllCallLogs();
        if (HelperFunc.isEmpty(callLogs)) {
            return 0;
        }
        int unreadCount = 0;
        for (CallLogModel callLog : callLogs) {
            unreadCount += callLog.getUnreadCount();
        }
        return unreadCount;
    }

    /**
     * Puts a p2p call message into the session's p2p log. The unread count is carried over from
     * the session's latest log, of any type, and a call from someone else adds 1.
     */
    public static void updateCallLogAddVoipMessage(RtcChatMessage message) {
        CallLogDao dao = DaoManager.getInstance().getCallLogDao();
        if (dao == null || message == null) {
            return;
        }
        int unreadCount = 0;
        CallLogModel callLog = dao.getLatestCallLog(message.getSessionid());
        if (callLog != null) {
            unreadCount = callLog.getUnreadCount();
        }
        callLog = dao.getCallLog(message.getSessionid(), 8);
        if (callLog == null) {
            callLog = new P2pCallLogModel();
            callLog.setRowId(BabaAppRuntime.getInstance().getNextRowId());
            callLog.setMsgtype(ChatMessageModel.kChatMsgType_RTC);
            callLog.setCallId(message.getSessionid());
        }
        callLog.setMsgTime(message.getMsgtime());
        callLog.setFromUid(message.fromuid);
        callLog.setMsgRowid(message.rowid);
        callLog.setUpdateTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        callLog.setBlobdata(message.blobdata);
        callLog.setSrvTime(message.srvtime);
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser == null || callLog.getFromUid() != currentUser.getUserId()) {
            callLog.setUnreadCount(unreadCount + 1);
        }
        dao.save(callLog);
    }

    /**
     * Copies the call's data (its duration) into the session's latest log when that is a p2p log.
     */
    public static void updateP2pCallDuration(RtcChatMessage message) {
        CallLogDao dao = DaoManager.getInstance().getCallLogDao();
        if (dao == null || message == null) {
            return;
        }
        CallLogModel callLog = dao.getLatestCallLog(message.getSessionid());
        if (callLog instanceof P2pCallLogModel) {
            callLog.setBlobdata(message.getBlobdata());
            callLog.setFromUid(message.fromuid);
            dao.save(callLog);
        }
    }

    /**
     * Marks the bibi log of this user and room as missed or not. The unread count rises only when
     * the log turns from not missed to missed.
     */
    public static void updateCallLogBibiCallMiss(long userId, int roomId, boolean isMissCall) {
        CallLogDao dao = DaoManager.getInstance().getCallLogDao();
        if (dao == null) {
            return;
        }
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currentUser != null && currentUser.getUserId() == userId) {
            return;
        }
        CallLogModel callLog = dao.getLatestCallLog(String.valueOf(userId));
        if (callLog instanceof BibiCallLogModel) {
            BibiCallLogBlob blob = ((BibiCallLogModel) callLog).getBlobObj();
            if (blob == null || blob.roomId != roomId) {
                return;
            }
            if (isMissCall && !blob.isMissCall) {
                callLog.setUnreadCount(callLog.getUnreadCount() + 1);
            }
            blob.isMissCall = isMissCall;
            callLog.setUpdateTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
            dao.save(callLog);
        }
    }

    public static void updateGroupVoipMsgDuration(String roomId, long duration) {
        CallLogDao dao = DaoManager.getInstance().getCallLogDao();
        if (dao == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        CallLogModel callLog = dao.getLatestCallLog(roomId);
        if (callLog instanceof GroupCallLogModel) {
            GroupCallLogBlob blob = ((GroupCallLogModel) callLog).getBlobObj();
            if (blob != null && roomId.equals(blob.getRoomId())) {
                blob.setDuration(duration);
                dao.save(callLog);
            } else {
                AZusLog.d(TAG, "no group call log for room " + roomId);
            }
        }
    }
}
