package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.List;

/**
 * Self RSA records can be read by service id or as a full list only.
 */
public abstract interface SelfRsaDao2  extends BaseDao {

    public abstract SelfRsaModel getSelfRsaById(long serviceId);

    public abstract List<SelfRsaModel> getSelfRsaList();
}
