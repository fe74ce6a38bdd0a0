/*
 * Stores news items through the shared DatabaseManager from DaoManager. getAll selects every
 * SomaNewsItemModel row with no filter or order, and saveAll deletes all rows before inserting the
 * new list. Both do nothing when no database manager is available, and getAll then returns an
 * empty list.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.ArrayList;
import java.util.List;

public class SomaNewsDaoImpl implements SomaNewsDao {

	@Override
	public List<SomaNewsItemModel> getAll() {
		DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
		if( databaseManager == null )
			return new ArrayList<SomaNewsItemModel>();
		
		return databaseManager.select(SomaNewsItemModel.class, null, null, null, null, null, null, null);
	}

	@Override
	public void saveAll(List<SomaNewsItemModel> items) {
		if( items == null )  return;
		
		DatabaseManager dbManager = DaoManager.getInstance().getDatabaseManager();
		if( dbManager == null )  return;
		
		// Deleting first makes the insert replace the table's contents rather than add to them.
		dbManager.delete(SomaNewsItemModel.class, null, null);
		dbManager.insert(SomaNewsItemModel.class, items, new DBOperateAsyncListener() {
			@Override
			public <T extends BaseModel> void onPostExecute(DatabaseOptionType op, Class<T> cls, List<T> old, List<T> newModels) {
			}
		});
	}

}
