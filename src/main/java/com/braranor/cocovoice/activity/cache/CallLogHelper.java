/*
 * Maintains call-log entries for three kinds of call, each stored through the call-log DAO from
 * DaoManager. P2p RTC calls are keyed by session id, group voice rooms by room id, and bibi calls
 * by the other user's id as a string. An incoming message creates or overwrites an entry; later
 * state changes look up the latest entry for the same call id, edit its decoded blob and save it
 * back. Unread counts are carried forward from the latest entry and raised for missed or incoming
 * calls. Methods that use the DAO do nothing, or return null or zero, when it is missing, and the
 * group setters log and swallow any Throwable.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.CallLogDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.blobs.BibiCallLogBlob;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.dao.model.calllog.BibiCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.calllog.GroupCallLogModel;
import com.braranor.cocovoice.dao.model.calllog.P2pCallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.List;

public class CallLogHelper {

    private static final String logTag = "c";

    /**
     * 保存p2p Call 消息到 calllog 中
     * 对于p2p voip, callId 是通话 ID, 其为字符串
     *
     * @param message
     */
    public static void saveP2pCallMessage(RtcChatMessage message) {
        // The unread count is read from the latest entry for the session, whatever its kind, while
        // the entry to overwrite is fetched with getCallLog(sessionId, 8). When none exists, a new
        // p2p entry gets a freshly allocated row id, the RTC message type and the session id as
        // its call id.
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(message == null){
           return;
        }

        long serverTs = SessionManager.getInstance().getServerTime();
        int unviewCount = 0;

        CallLogModel callLog = cache.getLatestCallLog(message.getSessionid());
        if (callLog != null) {
            unviewCount = callLog.getUnreadCount();
        }

        callLog = cache.getCallLog(message.getSessionid(), 8);
        if (callLog == null) {
            callLog = new P2pCallLogModel();
            callLog.setRowId(SessionManager.getInstance().allocateRowId());
            callLog.setMsgtype(ChatMessageModel.kChatMsgType_RTC);
            callLog.setCallId(message.getSessionid());
        }

        callLog.setMsgTime(message.getMsgtime());
        callLog.setFromUid(message.fromuid);
        callLog.setMsgRowid(message.rowid);
        callLog.setUpdateTime(serverTs);
        callLog.setBlobdata(message.blobdata);
        callLog.setSrvTime(message.srvtime);
        // Only calls from another user count as unread: with 2 unread on the latest entry, the
        // saved count becomes 3. The current user's own calls leave the count as the fetched or
        // new entry holds it.
        if (callLog.getFromUid() != AppUtils.getCurrentUserId()) {
            unviewCount++;
            callLog.setUnreadCount(unviewCount);
        }
        cache.save(callLog);
    }

    public static void updateP2pCallMessage(RtcChatMessage message) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(message == null){
            return;
        }
        CallLogModel callLog = cache.getLatestCallLog(message.getSessionid());
        // Only an existing p2p entry is patched. If the latest entry for the session is absent or
        // of another kind, the update is dropped and no entry is created.
        if (callLog != null && callLog instanceof P2pCallLogModel) {
            callLog.setBlobdata(message.getBlobdata());
            callLog.setFromUid(message.fromuid);
            saveCallLog(callLog);
        }
    }

    /**
     * 保存Group Call消息到 calllog 中
     * 对于 group voip , callId 是房间号，其为字符串
     *
     * @param message
     */
    public static void saveGroupCallMessage(GroupVoipChatMessage message) {

        // Unlike the p2p path, each group call message creates a new entry with a new row id
        // instead of overwriting one, and it carries over the room's latest unread count.
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(message == null){
            return;
        }

        long serverTs = SessionManager.getInstance().getServerTime();
        int unviewCount = getUnreadCount(message.getRoomId());

        GroupCallLogModel callLog = new GroupCallLogModel();
        callLog.setRowId(SessionManager.getInstance().allocateRowId());
        callLog.setMsgtype(ChatMessageModel.kChatMsgType_GroupVoip);
        callLog.setMsgTime(message.getMsgtime());
        AZusLog.d("alvin", " saveGroupCallChatMessage msgtime : " + message.getMsgtime());
        callLog.setCallId(message.getRoomId());
        GroupCallLogBlob blob = GroupCallLogBlob.create(message);
        // A missed call adds one to the carried-over count, so 2 becomes 3. When no blob can be
        // built from the message, neither the blob nor the unread count is set.
        if (blob != null) {
            callLog.setBlobObj(blob);
            callLog.setUnreadCount(unviewCount + (blob.isMissCall() ? 1 : 0));
        }

        callLog.setFromUid(message.fromuid);
        callLog.setMsgRowid(message.rowid);
        callLog.setUpdateTime(serverTs);
        callLog.setSrvTime(message.srvtime);
        cache.save(callLog);
    }

    /**
     * Sets the room state on the room's latest group entry and can also move its update time to
     * server time. With updateSessionTime true the entry is saved even if the state is unchanged,
     * so the time still moves; otherwise an unchanged state saves nothing.
     */
    public static void setGroupRoomStateWithTime(String roomId, int roomState , boolean updateSessionTime){
        if(TextUtils.isEmpty(roomId)){
            return ;
        }
        try {

            AZusLog.d(logTag, "updateGroupCallRoomState :" + roomId  + " state:" + roomState + " updateSessionTime:"+updateSessionTime);

            CallLogModel callLogModel = getCallLog(roomId);
            if (callLogModel != null && callLogModel instanceof GroupCallLogModel) {
                GroupCallLogModel gcallLogModel = (GroupCallLogModel) callLogModel;
                GroupCallLogBlob logBlob = gcallLogModel.getBlobObj();
                // Changes apply only when the decoded blob names this same room. A missing blob or
                // a different room id leaves the entry untouched.
                if (logBlob != null && roomId.equals(logBlob.getRoomId())){
                    if(logBlob.getRoomState() == roomState && !updateSessionTime){
                        return ;
                    }

                    logBlob.setRoomState(roomState);

                    if(updateSessionTime){
                        gcallLogModel.setUpdateTime(SessionManager.getInstance().getServerTime());
                    }

                    saveCallLog(callLogModel);
                }

            }

        }catch (Throwable e){
           AZusLog.d(logTag,"udate group voip missingCall error");
        }
    }


    /**
     * Sets the missed-call flag on the room's latest group entry. setUnread true adds one to the
     * unread count whatever the flag was before, and false resets the count to zero; for example,
     * 2 unread becomes 3 or 0.
     */
    public static void setGroupMissCall(String roomId,boolean isMissCall,boolean setUnread){
        if(TextUtils.isEmpty(roomId)){
            return ;
        }
        try {

            AZusLog.d(logTag, "updateGroupCallRoomState :" + roomId  + " isMissCall:" + isMissCall );

            CallLogModel callLogModel = getCallLog(roomId);
            if (callLogModel == null) {
                return;
            }

            if(callLogModel instanceof GroupCallLogModel){
                GroupCallLogModel gcallLogModel = (GroupCallLogModel) callLogModel;
                GroupCallLogBlob logBlob = gcallLogModel.getBlobObj();
                if (logBlob != null && roomId.equals(logBlob.getRoomId())){

                    logBlob.setIsMissCall(isMissCall);


                    if(setUnread){
                        callLogModel.setUnreadCount(callLogModel.getUnreadCount() + 1);
                    }else{
                        callLogModel.setUnreadCount(0);
                    }

                    saveCallLog(callLogModel);
                }

            }

        }catch (Throwable e){
            AZusLog.d(logTag,"udate group voip missingCall error");
        }
    }

    /**
     * Uses the same lookup and room-id match as setGroupRoomStateWithTime but never refreshes the
     * time. An unchanged state returns before saving.
     */
    public static void setGroupRoomState(String roomId, int roomState) {
        if(TextUtils.isEmpty(roomId)){
            return ;
        }
        try {

            AZusLog.d(logTag, "updateGroupCallRoomState :" + roomId  + " roomState:" + roomState );

            CallLogModel callLogModel = getCallLog(roomId);
            if (callLogModel == null) {
                return;
            }

            if(callLogModel instanceof GroupCallLogModel){
                GroupCallLogModel gcallLogModel = (GroupCallLogModel) callLogModel;
                GroupCallLogBlob logBlob = gcallLogModel.getBlobObj();
                if (logBlob != null && roomId.equals(logBlob.getRoomId())) {
                    if(logBlob.getRoomState() == roomState){
                        return ;
                    }

                    logBlob.setRoomState(roomState);
                    saveCallLog(callLogModel);
                }

            }

        }catch (Throwable e){
            AZusLog.d(logTag,"udate group voip room state error");
        }
    }

    /**
     * Fetches the DAO again so callers that hold only a model can persist it; with no DAO the
     * change is not stored.
     */
    private static void saveCallLog(CallLogModel callLogModel) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }
        cache.save(callLogModel);
    }

    /**
     * Records the call duration on the room's latest group entry, under the same room-id match
     * rule as the other group setters.
     */
    public static void setGroupDuration(String roomId, long duration) {
        if(TextUtils.isEmpty(roomId)){
            return ;
        }

        try {

            AZusLog.d(logTag, "updateGroupCallRoomState :" + roomId  + " duration:" + duration );

            CallLogModel callLogModel = getCallLog(roomId);
            if (callLogModel == null) {
                return;
            }

            if(callLogModel instanceof GroupCallLogModel){
                GroupCallLogModel gcallLogModel = (GroupCallLogModel) callLogModel;
                GroupCallLogBlob logBlob = gcallLogModel.getBlobObj();
                if (logBlob != null && roomId.equals(logBlob.getRoomId())){
                    logBlob.setDuration(duration);
                    saveCallLog(callLogModel);
                }
            }

        }catch (Throwable e){
            AZusLog.d(logTag,"udate group voip Duration state error");
        }

    }




    /**
     * Returns the latest entry for any call id, whether a room id, a session id or a user id
     * string. The result is null when there is no DAO or no entry.
     */
    public static CallLogModel getCallLog(String callId) {
        CallLogDao Callcache = DaoManager.getInstance().getCallLogCache();
        if (Callcache == null) {
            return null;
        }
        return Callcache.getLatestCallLog(callId);
    }

    /**
     * Builds a new model of the matching subclass and fills it from the given entry. Any other
     * message type returns the same instance, not a copy. The argument must not be null, since its
     * message type is read first.
     */
    public static CallLogModel copyCallLog(CallLogModel callLog) {
        switch (callLog.getMsgtype()) { // 按消息类型复制一份CallLogModel
            case ChatMessageModel.kChatMsgType_RTC:
                callLog = cloneCallLog(new P2pCallLogModel(), callLog);
                break;
            case ChatMessageModel.kChatMsgType_BibiCall:
                callLog = cloneCallLog(new BibiCallLogModel(), callLog);
                break;
            case ChatMessageModel.kChatMsgType_GroupVoip:
                callLog = cloneCallLog(new GroupCallLogModel(), callLog);
                break;
        }
        return callLog;
    }

    /**
     * The copy is filled through clone and then has its blob decoded. A null dest or src skips
     * both steps, and dest is returned as it is.
     */
    private static CallLogModel cloneCallLog(CallLogModel dest, CallLogModel src) {
        if (dest != null && src != null) {
            dest.clone(src);
            dest.decodeBlob();
        }
        return dest;
    }

    /**
     * Follows the group id to its group call session, then the session's room id to the latest
     * call log; the group must not be null. Members and vopids are refreshed only on a group entry
     * that has a blob whose room state is not 0.
     */
    public static void updateGroupMembers(GroupModel group) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        GroupCallSessionModel gcall = GroupCallFacade.getGroupCallSession(group.getId());
        if (gcall == null || TextUtils.isEmpty(gcall.getRoomid())) {
            return;
        }

        CallLogModel callLog = getCallLog(gcall.getRoomid());
        if (callLog == null || !(callLog instanceof GroupCallLogModel)) {
            return;
        }

        GroupCallLogModel log = (GroupCallLogModel) callLog;
        GroupCallLogBlob blob = log.getBlobObj();
        if (blob == null) {
            return;
        }
        if (blob.getRoomState() == 0) {
            return ;
        }
        blob.setGroupMembers(group.getGroupMembers());
        blob.setVopids(group.getVopids());
        cache.save(log);
    }

    public static List<CallLogModel> getAllCallLogs() {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return null;
        }
        return cache.getCallLogs();
    }

    public static void deleteCallLog(String number) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }
        cache.deleteByNumber(number);
    }


    /**
     * Zeroes the unread count of the latest entry for this call id; nothing happens if there is no
     * entry.
     */
    public static void clearUnread(String callId) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        CallLogModel callLogModel = getCallLog(callId);
        if(callLogModel != null){
            callLogModel.setUnreadCount(0);
            cache.save(callLogModel);
        }
    }

    /**
     * Sums unread counts over every entry, so entries with 1, 0 and 3 give 4. No DAO or no entries
     * gives 0.
     */
    public static int getTotalUnreadCount() {
        List<CallLogModel> allCallLogs = getAllCallLogs();
        if (AppUtils.isEmpty(allCallLogs)) {
            return 0;
        }
        int unreadCount = 0;
        for (CallLogModel clm : allCallLogs) {
           unreadCount += clm.getUnreadCount();
        }
        return unreadCount;
    }

    /**
     * Returns 0 when there is no entry for this call id or no DAO.
     */
    public static int getUnreadCount(String callId) {

        CallLogModel callLogModel = getCallLog(callId);
        if(callLogModel != null){
            return callLogModel.getUnreadCount();
        }
        return 0;
    }


    public static void saveBibiCallLog(long userId, long msgTime, int roomId, long fromUid, boolean isMissCall) {

        // Bibi entries use the peer's user id as a string for their call id. A call with the
        // current user's own id is ignored, and this check needs a logged-in user.
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(LoginedUserManager.getCurrentUser().getUserId() == userId){
            return ;
        }

        CallLogModel callLogModel = cache.getLatestCallLog(String.valueOf(userId));
        int unreadCount = 0;
        if(callLogModel != null){
            unreadCount = callLogModel.getUnreadCount();
        }
        // The unread count came from the latest entry of any kind for this user, while the entry
        // to overwrite is fetched with getCallLog(userId, 16) or created new. The cast below
        // relies on that fetch returning a bibi model.
        callLogModel  = cache.getCallLog(String.valueOf(userId), 16);
        if(callLogModel == null){
           callLogModel = new BibiCallLogModel();
        }
        callLogModel.setCallId(String.valueOf(userId));

        BibiCallLogBlob logBlob = ((BibiCallLogModel)callLogModel).getBlobObj();
        logBlob.roomId = roomId;
        // Every saved bibi call starts with room state 0, whatever the previous entry held.
        logBlob.roomState = 0;
        logBlob.isMissCall = isMissCall;

        // A message time of zero or less is replaced by server time, and the same value is written
        // as the server time field. For example, msgTime 0 with server time 5000 stores 5000 in
        // both.
        if(msgTime <= 0){
            msgTime = SessionManager.getInstance().getServerTime();
        }

        callLogModel.setMsgTime(msgTime);
        callLogModel.setFromUid(fromUid);
        callLogModel.setSrvTime(msgTime);
        // A new message row id is allocated on every save, even when an existing entry is reused.
        // The unread count is the carried-over one plus 1 for a missed call, so 1 becomes 2.
        callLogModel.setMsgRowid(SessionManager.getInstance().allocateRowId());
        callLogModel.setUpdateTime(SessionManager.getInstance().getServerTime());
        callLogModel.setUnreadCount(unreadCount);

        if(isMissCall){
            callLogModel.setUnreadCount(callLogModel.getUnreadCount() + 1);
        }
        cache.save(callLogModel);

    }

    /**
     * 更新 bibi现场 数据状态
     * @param userId
     * @param roomId
     * @param state
     */
    public static void updateBibiRoomState(long userId, int roomId, int  state) {

        // Changes only the latest entry for this user, and only if it is a bibi call for the same
        // room id; any other room returns without saving. The update time moves to server time.
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(LoginedUserManager.getCurrentUser().getUserId() == userId){
            return ;
        }

        CallLogModel callLogModel = cache.getLatestCallLog(String.valueOf(userId));
        if(callLogModel != null && callLogModel.getMsgtype() == ChatMessageModel.kChatMsgType_BibiCall){


            BibiCallLogBlob logBlob = ((BibiCallLogModel)callLogModel).getBlobObj();

            if(logBlob.roomId != roomId) {
                return ;
            }

            logBlob.roomId = roomId;
            logBlob.roomState = state;
            callLogModel.setUpdateTime(SessionManager.getInstance().getServerTime());
            cache.save(callLogModel);
        }

    }

    /**
     * The unread count grows by one only when the flag turns from false to true, so a repeated
     * missed-call report is not counted twice. Clearing the flag leaves the count as it is.
     */
    public static void updateBibiMissCall(long userId, int roomId, boolean isMissCall) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(LoginedUserManager.getCurrentUser().getUserId() == userId){
            return ;
        }

        CallLogModel callLogModel = cache.getLatestCallLog(String.valueOf(userId));
        if(callLogModel != null && callLogModel.getMsgtype() == ChatMessageModel.kChatMsgType_BibiCall){

            BibiCallLogBlob logBlob = ((BibiCallLogModel)callLogModel).getBlobObj();

            if(logBlob.roomId != roomId) {
                return ;
            }

            if(isMissCall && logBlob.isMissCall == false){
                callLogModel.setUnreadCount(callLogModel.getUnreadCount() + 1);
            }

            logBlob.isMissCall = isMissCall;
            callLogModel.setUpdateTime(SessionManager.getInstance().getServerTime());
            cache.save(callLogModel);
        }
    }

    /**
     * Combines updateBibiRoomState and updateBibiMissCall in one save, with the same room-id match
     * and the same count-once rule for missed calls.
     */
    public static void updateBibiRoomStateAndMissCall(long userId, int roomId, int state, boolean isMissCall) {
        CallLogDao cache = DaoManager.getInstance().getCallLogCache();
        if (cache == null) {
            return;
        }

        if(LoginedUserManager.getCurrentUser().getUserId() == userId){
            return ;
        }

        CallLogModel callLogModel = cache.getLatestCallLog(String.valueOf(userId));
        if(callLogModel != null && callLogModel.getMsgtype() == ChatMessageModel.kChatMsgType_BibiCall){

            BibiCallLogBlob logBlob = ((BibiCallLogModel)callLogModel).getBlobObj();

            if(logBlob.roomId != roomId) {
                return ;
            }

            logBlob.roomState = state;
            if(isMissCall && logBlob.isMissCall == false){
                callLogModel.setUnreadCount(callLogModel.getUnreadCount() + 1);
            }
            logBlob.isMissCall = isMissCall;
            callLogModel.setUpdateTime(SessionManager.getInstance().getServerTime());
            cache.save(callLogModel);
        }
    }
}
