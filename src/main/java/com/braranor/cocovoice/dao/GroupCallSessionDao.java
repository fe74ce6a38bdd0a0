package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

/**
 * Group call sessions are fetched by call id and updated by session id.
 */
public interface GroupCallSessionDao extends BaseDao {
    GroupCallSessionModel getGroupCallSession(long callId);

    void clearGroupCallSessions();

    /**
     * The responding members are passed as a single String.
     */
    void updateGroupCallSession(long sessionId, String respMembers);

    void saveGroupCallSession(
            GroupCallSessionModel groupCallSessionModel);

}
