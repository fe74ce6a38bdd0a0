package com.braranor.cocovoice.dao;

/**
 * The unread count is keyed by the pair of session id and service id, not by the session alone.
 */
public abstract interface UnreadCountDao extends BaseDao {
    public abstract long getUnreadCount(long sessionId, long serviceId);

    public abstract void setUnreadCount(long sessionId, long serviceId,
            long unreadCount);
}
