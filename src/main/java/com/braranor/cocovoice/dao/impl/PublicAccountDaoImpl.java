/*
 * Reads and writes public account records by pid in the main database from CocoDBFactory, with no
 * caching. Changes are announced through CocoDaoBroadcastUtil. A single save broadcasts a
 * row-replace once its replace completes, deletes broadcast a row-remove right after issuing the
 * delete, and a list save broadcasts nothing. Each method does nothing, or returns null, when
 * getMainDB gives null.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.PublicAccountDao;
import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.List;

public class PublicAccountDaoImpl implements PublicAccountDao {

    @Override
    public List<PublicAccountModel> loadAll() {
        List<PublicAccountModel> result = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // Selects every row with no filter or ordering.
            result = db.select(PublicAccountModel.class, null, null, null, null, null, null, null);
        }
        return result;
    }

    @Override
    public PublicAccountModel getPlatformInfoById(long id) {
        PublicAccountModel result = null;
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            List<PublicAccountModel> list = db.select(PublicAccountModel.class, null,
                    "pid=?", new String[] { "" + id }, null, null,
                    null, null);
            if (list != null && list.size() != 0) {
                result = list.get(0);
            }
        }
        return result;
    }

    @Override
    public void clearCache() {
        //empty
    }
    
    @Override
    public void savePlatformInfo(final PublicAccountModel platformInfo) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            db.replace(PublicAccountModel.class, platformInfo, new DBOperateAsyncListener() {
                
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType op,
                        Class<T> className, List<T> success, List<T> fail) {
                    // The broadcast sends the model that was passed in, whatever the success and
                    // fail lists report.
                    CocoDaoBroadcastUtil.sendCocoPublicChangeIntent(
                            "kDAOCategory_RowReplace", platformInfo);
                }
            });
        }
    }
    
    @Override
    public void savePlatformInfoList(List<PublicAccountModel> platformInfoList) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // This replace has no listener, so no change broadcast goes out for list saves.
            db.replace(PublicAccountModel.class, platformInfoList);
        }
    }
    
    @Override
    public void deletePlatformInfo(long platformInfoId) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            db.delete(PublicAccountModel.class, "pid=?",
                    new String[] { "" + platformInfoId });
            // The broadcast carries a new model with only its pid set, since the deleted row is
            // not read first.
            PublicAccountModel m = new PublicAccountModel();
            m.setPid(platformInfoId);
            CocoDaoBroadcastUtil.sendCocoPublicChangeIntent(
                    "kDAOCategory_RowRemove", m);
        }
    }
    
    @Override
    public void deleteAllPlatform() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            db.delete(PublicAccountModel.class, null, null);
            // The cast selects the single-model overload of sendCocoPublicChangeIntent for the
            // null argument.
            CocoDaoBroadcastUtil.sendCocoPublicChangeIntent(
                    "kDAOCategory_RowRemove", (PublicAccountModel) null);
        }
    }
}
