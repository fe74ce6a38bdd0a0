/*
 * Stores UserEccModel rows, keyed by userId, in the main database obtained from CocoDBFactory on
 * each call. Saves, of one model or a list, go through the manager's asynchronous replace. Once it
 * completes they broadcast a row-replace change carrying the saved model or list. Lookups select
 * by userId, and deletes remove a list of ids with no broadcast or callback. Nothing is cached
 * here, so clearCache is empty, and UserEccCacheDaoImpl layers its map on top by overriding these
 * methods.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.UserEccDao;
import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;

public class UserEccDaoImpl implements UserEccDao{

    @Override
    public void clearCache() {

    }

    @Override
    public void deleteUserEcc(List<Long> uids) {

        // A null or empty list returns before any database access, so the IN clause below always
        // holds at least one id.
        if(uids == null || uids.size() == 0){
            return ;
        }
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if(backDB != null) {
            backDB.delete(UserEccModel.class, "userId in ( " + buildUidInList(uids) + " )", null);
        }

    }

    /**
     * Quotes each id and separates them with commas, leaving no trailing comma; for ids 5 and 7
     * the delete clause becomes userId in ( '5','7' ).
     */
    private String buildUidInList(List<Long> uids) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (long uid : uids) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append("'").append(uid).append("'");
        }

        return sb.toString();
    }

    @Override
    public void saveUserEcc(UserEccModel model) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();

        if(backDB == null || model == null){
            return ;
        }
        // The broadcast carries the model passed in, not the lists handed to the listener, and it
        // is sent without checking the success or failure lists.
        backDB.replace(UserEccModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                CocoDaoBroadcastUtil.sendUserEccModelChangeIntent("kDAOCategory_RowReplace", model);
            }
        });
    }

    @Override
    public void saveUserEcc(List<UserEccModel> userEcc) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();

        if(backDB == null || userEcc == null){
            return ;
        }
        backDB.replace(UserEccModel.class, userEcc, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass, List<T> successModels, List<T> failedModels) {
                CocoDaoBroadcastUtil.sendUserEccModelChangeIntent("kDAOCategory_RowReplace", userEcc);
            }
        });
    }

    @Override
    public UserEccModel getUserEccModelByUid(long uid) {
        UserEccModel userEccModel = null;
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if(backDB != null) {
            // The uid is bound as text. The first matching row is returned, or null when none
            // matches or no database is available.
            List<UserEccModel> models = backDB.select(UserEccModel.class, null, "userId=?", new String[]{"" + uid}, null, null, null, null);
            if(models != null && models.size() >= 1) {
                userEccModel = models.get(0);
            }
        }
        return userEccModel;
    }
}
