/*
 * Reads and writes SilentModel rows through the shared DatabaseManager and announces each write
 * with a DaoBroadcasts message. Writes are asynchronous: each broadcast is sent from the delete or
 * replace callback, after the database reports back. Each method returns quietly, or returns
 * false, when the database manager is unavailable. clearAll and load have empty bodies.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.List;

public class SilentDao implements com.braranor.cocovoice.dao.SilentDao 
{

	@Override
	public void clearAll() {
		
	}

	@Override
	public void setSilent(final long uid, final int type, final boolean bSilent) {
		DatabaseManager dm = null;
		final SilentModel silentModel = new SilentModel();
		silentModel.setType(type);
		silentModel.setUid(uid);
		dm = DaoManager.getInstance().getDatabaseManager();
        if(dm == null){
            return;            
        }
        // Clearing deletes the row matching type and uid and broadcasts RowRemove. The callback
        // ignores delCount, so the broadcast goes out even when no row was removed. Setting
        // replaces the row for the same model.
        if(!bSilent)
        {
        	dm.delete(SilentModel.class, "type=? and uid=? ", new String[]{""+type ,""+uid},
            		new DBOperateDeleteListener(){

						@Override
						public <T extends BaseModel> void onDeleteCallback(
								Class<T> modelClass, int delCount) {
							DaoBroadcasts.sendSilent("kDAOCategory_RowRemove", silentModel);
						}
            	
            });
        }
        else
        {
        	dm.replace(SilentModel.class, silentModel, new DBOperateAsyncListener(){
        		@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType operationType,
						Class<T> modelClass,
						List<T> fliterModelList,
						List<T> resultModelList) {
        			DaoBroadcasts.sendSilent("kDAOCategory_RowReplace", silentModel);
        		}
        	});
        }
	}

	@Override
	public boolean isSilent(final long uid, final int type) {
		DatabaseManager dm = null;
        dm = DaoManager.getInstance().getDatabaseManager();
        if(dm == null){
        	return false;
        }
        // Any matching row counts as silent. Values are bound as strings, so type 1 and uid 42
        // bind "1" and "42".
        List<SilentModel> models = dm.select(SilentModel.class, null, "type=? and uid=? ", new String[]{""+type,""+uid}, null, null, null, null);
        if(models!= null && models.size()>0)
        {
        	return true;
        }else 
        	return false;
	}

	public void load() {
		
	}

	@Override
	public void saveSilents(final List<SilentModel> silents) {
		final DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if(dm == null){
            return;            
        }
        // All type 0 rows are deleted first. The new list is written only inside the delete
        // callback, so the delete always completes before the write.
        dm.delete(SilentModel.class, "type=? ", new String[]{"0"}, 
        		new DBOperateDeleteListener(){
					@Override
					public <T extends BaseModel> void onDeleteCallback(
							Class<T> modelClass, int delCount) {
						// A null or empty list skips the write but still broadcasts, with the same
						// argument.
						if(silents== null || silents.isEmpty()){
				        	DaoBroadcasts.sendSilents("kDAOCategory_RowReplace",silents);
						}else{
				        	dm.replace(SilentModel.class, silents, new DBOperateAsyncListener(){
				        		@Override
								public <T extends BaseModel> void onPostExecute(
										DatabaseOptionType operationType,
										Class<T> modelClass,
										List<T> fliterModelList,
										List<T> resultModelList) {
				        			DaoBroadcasts.sendSilents("kDAOCategory_RowReplace",silents);
				        		}
				        	});
						}
					}
        			
        });

	}

	@Override
	public void deleteSilents(final List<SilentModel> silents) {
		final DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if(dm == null){
            return;            
        }
        
        // Follows saveSilents for type 1 rows: deletes all of them, then replaces with the given
        // list and broadcasts from the write callback.
        dm.delete(SilentModel.class, "type=? ", new String[]{"1"}, new DBOperateDeleteListener(){
        		@Override
				public <T extends BaseModel> void onDeleteCallback(
						Class<T> modelClass, int delCount) {
        			dm.replace(SilentModel.class, silents, new DBOperateAsyncListener(){
        				@Override
						public <T extends BaseModel> void onPostExecute(
								DatabaseOptionType operationType,
								Class<T> modelClass,
								List<T> fliterModelList,
								List<T> resultModelList) {
        					DaoBroadcasts.sendSilents("kDAOCategory_RowReplace",silents);
        				}
    				});
        		}
        });

	}

}
