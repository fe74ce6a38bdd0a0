/*
 * Stores do-not-disturb entries as SilentModel rows of type and uid in the main database, with no
 * caching. A row's presence means silent, so turning silence on replaces a row and turning it off
 * deletes the matching rows. Writes use the database manager's asynchronous listeners, and the
 * change broadcast is sent from inside the listener once the operation reports back. The list
 * setters first delete every row of one type, then write the new list from inside the delete
 * callback so the write follows the delete.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.SilentLogicDao;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.List;

/**
 * 免打扰DAO DefaultImpl
 */
public class SilentLogicDaoImpl implements SilentLogicDao {

    /**
     * There is no cache here, so there is nothing to clear or preload.
     */
    @Override
    public void clearCache() {
        //do nothing
    }

    @Override
    public void loadAll() {
        //do nothing
    }

    @Override
    public void saveSilent(long uid, int type, boolean silentOn) {
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager != null) {
            // Only type and uid are set, and they identify the row for both the delete and the
            // replace.
            final SilentModel silentModel = new SilentModel();
            silentModel.setType(type);
            silentModel.setUid(uid);
            if (!silentOn) {
                // Removes every row for this type and uid. The removal broadcast is sent from the
                // callback with the model built above, even when no row was deleted.
                dbManager.delete(SilentModel.class, "type=? and uid=? ", new String[]{type + "", uid + ""},
                        new DBOperateDeleteListener() {
                            @Override
                            public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int sum) {
                                //广播免打擾改变
                                CocoDaoBroadcastUtil.sendSilentChangeIntent("kDAOCategory_RowRemove", silentModel);
                            }
                        });
            } else {
                //save
                dbManager.replace(SilentModel.class, silentModel, new DBOperateAsyncListener() {
                    // The replace broadcast is sent once the write reports back, whatever its
                    // success and failed lists hold.
                    @Override
                    public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> modelClass, List<T>
                            successModels, List<T> failedModels) {
                        //广播免打擾改变
                        CocoDaoBroadcastUtil.sendSilentChangeIntent("kDAOCategory_RowReplace", silentModel);
                    }
                });
            }
        }
    }

    @Override
    public boolean isSilent(long uid, int type) {
        boolean silent = false;
        DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        if (dbManager != null) {
            // Any matching row means silent. The uid and type go into the query as decimal
            // strings.
            List<SilentModel> silentModels = dbManager.select(SilentModel.class, null,
                    "type=? and uid=? ", new String[]{type + "", uid + ""}, null, null, null, null);
            if (silentModels != null && silentModels.size() > 0) {
                silent = true;
            }
        }
        return silent;
    }

    @Override
    public void saveUserSilentList(final List<SilentModel> data) {
        final DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        // Type 0 rows are the user list, and all of them are deleted before the new list is
        // written.
        if (dbManager != null) {
            //clear
            dbManager.delete(SilentModel.class, "type=? ", new String[]{"0"},
                    new DBOperateDeleteListener() {
                        // The write starts only inside the delete callback, so it runs after the
                        // old rows are gone. An empty or null list skips the write and broadcasts
                        // straight away.
                        @Override
                        public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int sum) {
                            //save user silent list
                            if (data == null || data.isEmpty()) {
                                //notify silent
                                CocoDaoBroadcastUtil.sendSilentBatchChangeIntent("kDAOCategory_RowReplace", data);
                            } else {
                                // The batch broadcast waits for the replace to report back and
                                // carries the whole given list.
                                dbManager.replace(SilentModel.class, data, new DBOperateAsyncListener() {
                                    @Override
                                    public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                                        //notify silent
                                        CocoDaoBroadcastUtil.sendSilentBatchChangeIntent("kDAOCategory_RowReplace", data);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void saveGroupSilentList(final List<SilentModel> data) {
        final DatabaseManager dbManager = CocoDBFactory.getInstance().getMainDB();
        // Same sequence as saveUserSilentList but for type 1 rows, the group list. Here the
        // replace is issued with the given list in every case.
        if (dbManager != null) {
            //clear
            dbManager.delete(SilentModel.class, "type=? ", new String[]{"1"},
                    new DBOperateDeleteListener() {
                        @Override
                        public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int sum) {
                            //save group silent list
                            dbManager.replace(SilentModel.class, data, new DBOperateAsyncListener() {
                                @Override
                                public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                                    //notify silent
                                    CocoDaoBroadcastUtil.sendSilentBatchChangeIntent("kDAOCategory_RowReplace", data);
                                }
                            });
                        }
                    });
        }
    }
}
