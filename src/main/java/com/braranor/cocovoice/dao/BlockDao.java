package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.BlockModel;

import java.util.List;

/**
 * Block list keyed by uid. clearCache and deleteAll are separate calls.
 */
public interface BlockDao extends BaseDao {

    public List<BlockModel> getBlockedList();

    public void save(BlockModel block);

    public void deleteAll();

    public boolean isBlocked(long uid);

    public void delete(long uid);

    public void clearCache();
}
