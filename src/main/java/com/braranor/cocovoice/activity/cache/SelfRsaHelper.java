/*
 * Looks up one of the user's own RSA key records by id through the DAO, returning null when the
 * DAO is unavailable.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SelfRsaDao2;
import com.braranor.cocovoice.dao.model.SelfRsaModel;

public class SelfRsaHelper {

    public static SelfRsaModel getSelfRsaModel(long id) {
        SelfRsaDao2 dao = DaoManager.getInstance().getSelfRsaCache();
        if (dao != null) {
            return dao.getSelfRsaById(id);
        }
        return null;
    }

}
