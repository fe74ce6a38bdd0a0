package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.List;

/**
 * Public accounts are keyed by a long service id, with single and bulk save.
 */
public abstract interface PublicAccountDao extends BaseDao {

    public abstract PublicAccountModel getPublicAccount(long serviceId);

    public abstract List<PublicAccountModel> getPublicAccounts();

    public abstract void savePublicAccount(
            PublicAccountModel publicAccountModel);

    public abstract void savePublicAccounts(
            List<PublicAccountModel> publicAccountModels);

    public abstract void deletePublicAccount(long serviceId);

}
