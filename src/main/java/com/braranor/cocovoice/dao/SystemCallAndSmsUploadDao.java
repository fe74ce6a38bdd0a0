package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

/**
 * Store for call and SMS upload records; reads are split by the isMms flag.
 */
public interface SystemCallAndSmsUploadDao extends BaseDao {

    public List<SystemCallAndSmsUploadModel> getSystemCallAndSmsUploads(boolean isMms);

    public void save(SystemCallAndSmsUploadModel model);

    public void delete(SystemCallAndSmsUploadModel model);

}
