/*
 * Serves group action rows from the database, decoding each row's blob before returning it,
 * returning it undecoded, or returning only its rowid. Reads run synchronously through select and
 * give null or -1 when the manager is missing or nothing matches. Writes and deletes run
 * asynchronously and broadcast a SocialGroupAction category from their callback. clearAll has an
 * empty body.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.SocialGroupActionModel;

import java.util.List;

public class SocialGroupActionDao implements com.braranor.cocovoice.dao.SocialGroupActionDao {

	
	
	@Override
	public void clearAll() {
		
	}

	@Override
	public List<SocialGroupActionModel> listActions() {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return null;
		}
		
		// Ordered newest first by srvTime.
		List<SocialGroupActionModel> actionList = dm.select(SocialGroupActionModel.class, null, null, null, null, null, "srvTime desc", null);
		// An empty result returns null rather than an empty list, so callers must check for null.
		if(actionList == null || actionList.isEmpty()){
			return null;
		}else{
			for(SocialGroupActionModel action : actionList){
				// decodeBlob runs on every model before the list is returned.
				action.decodeBlob();
			}
			return actionList;
		}
		
	}

	@Override
	public SocialGroupActionModel getAction(long msgId) {
		DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
		if (db == null) {
			return null;
		}

		List<SocialGroupActionModel> resultList = db.select(SocialGroupActionModel.class, null, "msgId=?", new String[] { String.valueOf(msgId) }, null, null, null, null);

		// Only the first row for msgId is decoded and returned; with no row, the result is null.
		if (resultList != null && resultList.size() >= 1) {
			SocialGroupActionModel action = resultList.get(0);
			action.decodeBlob();
			return action;
		} else {
			return null;
		}
	}

	@Override
	public long getLastActionId(long gId, long src) {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return -1;
		}
		// Matches gid and uid and takes the newest row by rowid. Returns -1 when no
		// row matches.
		List<SocialGroupActionModel> resultList = dm.select(SocialGroupActionModel.class, null, "gid=? and uid=?",new String[]{String.valueOf(gId), String.valueOf(src)}, null, null, "rowid desc", null);
		if(resultList != null && resultList.size()>0){
			SocialGroupActionModel action = resultList.get(0);
			return action.getRowid();
		}else{
			return -1;
		}
		
	}

	@Override
	public SocialGroupActionModel findAction(long gId, long src) {
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return null;
		}
		// Returns the newest row by rowid without calling decodeBlob, unlike listActions and getAction.
		List<SocialGroupActionModel> resultList = dm.select(SocialGroupActionModel.class, null, "gid=? and uid=?",new String[]{String.valueOf(gId), String.valueOf(src)}, null, null, "rowid desc", null);
		if(resultList != null && resultList.size()>0){
			SocialGroupActionModel action = resultList.get(0);
			return action;
		}else{
			return null;
		}
	}

	@Override
	public long getActionIdByType(long gId, int actype) {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return -1;
		}
		// No ordering is given, so when several rows share gid and type, the row taken is
		// whichever the database returns first.
		List<SocialGroupActionModel> resultList = dm.select(SocialGroupActionModel.class, null, "gid=? and type=?",new String[]{String.valueOf(gId), String.valueOf(actype)}, null, null, null, null);
		if(resultList != null && resultList.size()>0){
			SocialGroupActionModel action = resultList.get(0);
			return action.getRowid();
		}else{
			return -1;
		}
	}

	@Override
	public void saveAction(SocialGroupActionModel action) {
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null ){
			return;
		}
		// The broadcast carries only the category, not the model, and is sent from the replace
		// callback once the write reports back.
		dm.replace(SocialGroupActionModel.class, action, new DBOperateAsyncListener(){

			@Override
			public <T extends BaseModel> void onPostExecute(
					DatabaseOptionType operationType, Class<T> modelClass,
					List<T> fliterModelList, List<T> resultModelList) {

				DaoBroadcasts.sendSocialGroupAction("kDAOCategory_RowReplace");
				
			}
			
		});
	}

	@Override
	public void deleteAction(SocialGroupActionModel action) {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null ){
			return;
		}
		// Deletes by the action's rowid alone, so the passed model must carry the rowid it was
		// stored with.
		dm.delete(SocialGroupActionModel.class, "rowid=?", new String[]{String.valueOf(action.getRowid())}, new DBOperateDeleteListener(){

			@Override
			public <T extends BaseModel> void onDeleteCallback(
					Class<T> modelClass, int delCount) {
				
				DaoBroadcasts.sendSocialGroupAction("kDAOCategory_RowRemove");
				
			}
			
		});
	}

	@Override
	public void clearActions() {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null ){
			return;
		}
		
		// The always-true condition " 1=1" matches every row; the clear broadcast follows once the
		// delete reports back.
		dm.delete(SocialGroupActionModel.class, " 1=1", null, new DBOperateDeleteListener(){

			@Override
			public <T extends BaseModel> void onDeleteCallback(
					Class<T> modelClass, int delCount) {

				DaoBroadcasts.sendSocialGroupAction("kDAOCategory_CleaerSession");
				
			}
			
		});
		
	}


	
	
}
