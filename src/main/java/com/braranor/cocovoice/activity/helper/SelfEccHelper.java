/*
 * Builds, looks up and stores this device's own ECC key pairs through SelfEccDao. New models get
 * the current server time as their key version, which is also the start of their expiry period,
 * and are marked not uploaded, so a caller still has to pass them to saveModel to keep them. Every
 * DAO-backed method first checks that CocoDBFactory returned a DAO; when it did not, lookups
 * return null and saves do nothing.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SelfEccDao;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.selvevik.javaserver.compjecc.Ecc;

import java.util.List;

public class SelfEccHelper {



    /**
     * Wraps a key pair supplied by the caller, with the same version, expiry and uploaded defaults
     * as the no-argument overload; the arrays are stored as given, not checked for length.
     */
    public static SelfEccModel createNewSelfEccModel(byte[] publickey, byte[] privatekey) {
        SelfEccModel model = new SelfEccModel();
        model.setPublickey(publickey);
        model.setPrivatekey(privatekey);
        model.setKeyversion(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        // keys expire after 90 days
        model.setExpiredtime(model.getKeyversion() + 7776000000L);
        model.setUploaded(false);
        return model;
    }

    /**
     * Makes two 32-byte buffers, has Ecc.keyGenerate fill them with a fresh pair, then builds the
     * model exactly as the overload above does.
     */
    public static SelfEccModel createNewSelfEccModel() {
        byte[] publickey = new byte[32];
        byte[] privatekey = new byte[32];
        Ecc.keyGenerate(publickey, privatekey);
        SelfEccModel model = new SelfEccModel();
        model.setPublickey(publickey);
        model.setPrivatekey(privatekey);
        model.setKeyversion(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        // keys expire after 90 days
        model.setExpiredtime(model.getKeyversion() + 7776000000L);
        model.setUploaded(false);
        return model;
    }

    /**
     * Returns null either when no DAO is available or when the DAO finds no key with that version.
     */
    public static SelfEccModel getSelfEccModelbyVersion(long keyversion) {
        SelfEccModel result = null;
        SelfEccDao dao = CocoDBFactory.getInstance().getSelfEccDao();
        if (dao != null) {
            result = dao.getSelfEccModelByKeyVersion(keyversion);
        }
        return result;
    }

    /**
     * Asks the DAO for its latest model and returns null when the database layer is unavailable.
     */
    public static SelfEccModel getLastSelfEccModel() {
        SelfEccModel result = null;
        SelfEccDao dao = CocoDBFactory.getInstance().getSelfEccDao();
        if (dao != null) {
            result = dao.getLastSelfEccModel();
        }
        return result;
    }

    public static void saveModel(SelfEccModel model) {
        SelfEccDao dao = CocoDBFactory.getInstance().getSelfEccDao();
        if (dao != null) {
            dao.saveModel(model);
        }
    }

    /**
     * Returns null rather than an empty list when no DAO is available.
     */
    public static List<SelfEccModel> loadAll() {
        SelfEccDao dao = CocoDBFactory.getInstance().getSelfEccDao();
        List<SelfEccModel> modelList = null;
        if (dao != null) modelList = dao.loadAll();
        return modelList;
    }


}
