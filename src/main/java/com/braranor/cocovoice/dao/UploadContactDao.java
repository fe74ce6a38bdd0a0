package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.List;

/**
 * Read access to upload contact records. The only write here is the clearAll inherited from
 * BaseDao.
 */
public interface UploadContactDao extends BaseDao {

    public List<UploadContactModel> getUploadContacts();

}
