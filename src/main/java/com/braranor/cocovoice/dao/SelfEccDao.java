package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.List;

/**
 * getSelfEcc takes no key. The other lookup uses a service id.
 */
public abstract interface SelfEccDao extends BaseDao {

    public abstract SelfEccModel getSelfEcc();

    public abstract SelfEccModel getSelfEccById(long serviceId);

    public abstract void saveSelfEcc(SelfEccModel selfEccModel);

    public abstract List<SelfEccModel> getSelfEccList();
}
