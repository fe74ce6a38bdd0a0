package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

/**
 * Last-seen entries are read one at a time but deleted in bulk by uid.
 */
public abstract interface LastSeenDao extends BaseDao {

    public abstract LastSeenModel getLastSeen(long uid);

    public abstract void saveLastSeen(LastSeenModel lastSeenModel);

    public abstract void deleteLastSeens(List<Long> uids);
}
