/*
 * Reads and writes public account rows directly through the DatabaseManager from DaoManager, and
 * announces replacements and removals through DaoBroadcasts. When no manager is available, reads
 * return null and writes do nothing. CachedPublicAccountDao treats that null list as an empty
 * result and retries later.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.List;

public class PublicAccountDao implements com.braranor.cocovoice.dao.PublicAccountDao {


    @Override
    public List<PublicAccountModel> getPublicAccounts() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        }
        // Null selection, arguments and ordering return every stored public account row.
        return manager.select(PublicAccountModel.class, null, null, null, null,
				null, null, null);
    }


    @Override
    public PublicAccountModel getPublicAccount(long pid) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        }
        List<PublicAccountModel> accountModels = manager.select(
				PublicAccountModel.class, null, "pid=?",
				new String[] { pid + "" }, null, null, null, null);
        // When several rows share a pid, the first one returned is used.
        if (accountModels == null || accountModels.size() == 0) {
			return null;
		} else {
            return accountModels.get(0);
        }
    }


    @Override
    public void savePublicAccount(final PublicAccountModel model) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // The replace broadcast is sent from onPostExecute, so listeners hear of it only once the
        // database reports completion.
        manager.replace(PublicAccountModel.class, model, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType type, Class<T> clazz, List<T> data, List<T> dataInDB) {
                DaoBroadcasts.sendPublicAccount("kDAOCategory_RowReplace", model);
            }
        });
    }


    @Override
    public void savePublicAccounts(List<PublicAccountModel> models) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        // The batch replace passes no listener, so no broadcast is sent for these rows.
        manager.replace(PublicAccountModel.class, models);
    }


    @Override
    public void deletePublicAccount(long pid) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        manager.delete(PublicAccountModel.class, "pid=?",
				new String[] { pid + "" });

        // The removal broadcast carries a new model with only pid set, since the deleted row is
        // never read back.
        PublicAccountModel model = new PublicAccountModel();
        model.setPid(pid);
        DaoBroadcasts.sendPublicAccount("kDAOCategory_RowRemove", model);
    }


    //这里不做实现
    @Override
    public void clearAll() {


    }
}
