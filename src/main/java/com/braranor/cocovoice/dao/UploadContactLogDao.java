package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UploadContactLogModel;

import java.util.List;
import java.util.Set;

/**
 * Every write here takes an updateUploadSeq flag, so the caller decides on each call whether the
 * upload sequence changes as well.
 */
public interface UploadContactLogDao extends BaseDao {

    public void save(List<UploadContactLogModel> logs, boolean updateUploadSeq);

    public void update(List<UploadContactLogModel> logs, boolean updateUploadSeq);

    public List<UploadContactLogModel> getUploadContactLogsByStatus(int status, boolean hasPhoneNumber);

    public List<UploadContactLogModel> getUploadContactLogs(int limit);

    /**
     * The ids come back as a Set, so an id shared by several logs appears once.
     */
    public Set<Long> getUploadedContactIds();

    public void setUploaded(boolean updateUploadSeq);

}
