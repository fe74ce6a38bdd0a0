package com.braranor.cocovoice.dao;

/**
 * The player id is keyed by the ordered pair of the two ids, not by either id alone.
 */
public abstract interface UnreadCountDao extends BaseDao {
    public abstract long getPlayerId(long userId, long friendId);

    public abstract void setPlayerId(long userId, long friendId,
            long playerId);
}
