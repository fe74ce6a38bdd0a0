/*
 * Builds and stores the user's own ECC key records. The two factories produce an unsaved
 * SelfEccModel. Its key version is the current server time, its expiry is 90 days later, and it is
 * marked not uploaded. One factory wraps the keys it is given; the other generates a fresh 32-byte
 * pair. The lookups and the save go through the DAO and yield null or do nothing when it is
 * unavailable.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SelfEccDao;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.selvevik.javaserver.compjecc.Ecc;

import java.util.List;

public class SelfEccHelper {

    /**
     * The key arrays are stored as given, and the model is not persisted; callers must pass it to
     * saveSelfEccModel.
     */
    public static SelfEccModel createSelfEccModel(byte[] publicKey, byte[] privateKey) {
        SelfEccModel model = new SelfEccModel();
        model.setPublickey(publicKey);
        model.setPrivatekey(privateKey);
        model.setKeyversion(SessionManager.getInstance().getServerTime());
        // 90*24*60*60 is 7,776,000 in int arithmetic. The long literal makes the final multiply
        // long, giving 7,776,000,000 ms without int overflow.
        model.setExpiredtime(model.getKeyversion() + 90 * 24 * 60 * 60 * 1000l);
        model.setUploaded(false);
        return model;

    }

    public static SelfEccModel generateSelfEccModel() {
        byte[] publicKey = new byte[32];
        byte[] privateKey = new byte[32];
        // Fills both 32-byte arrays in place.
        Ecc.keyGenerate(publicKey, privateKey);
        SelfEccModel model = new SelfEccModel();
        model.setPublickey(publicKey);
        model.setPrivatekey(privateKey);

        model.setKeyversion(SessionManager.getInstance().getServerTime());
        model.setExpiredtime(model.getKeyversion() + 90 * 24 * 60 * 60 * 1000l);
        model.setUploaded(false);
        return model;
    }

    public static SelfEccModel getSelfEccModel(long id) {
        SelfEccDao dao = DaoManager.getInstance().getSelfEccCache();
        if (dao != null) {
            return dao.getSelfEccById(id);
        }
        return null;
    }

    public static SelfEccModel getLatestSelfEccModel() {
        SelfEccDao dao = DaoManager.getInstance().getSelfEccCache();
        if (dao != null) {
            return dao.getSelfEcc();
        }
        return null;
    }

    public static void saveSelfEccModel(SelfEccModel model) {
        SelfEccDao dao = DaoManager.getInstance().getSelfEccCache();
        if (dao != null) {
            dao.saveSelfEcc(model);
        }
    }

    public static List<SelfEccModel> getAllSelfEccModels() {
        SelfEccDao dao = DaoManager.getInstance().getSelfEccCache();
        if (dao != null) {
            return dao.getSelfEccList();
        }
        return null;
    }

}
