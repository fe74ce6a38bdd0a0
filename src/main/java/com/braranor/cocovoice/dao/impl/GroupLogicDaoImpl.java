/*
 * Stores and reads group rows and group drafts in the main database, fetched from CocoDBFactory on
 * every call; each method does nothing, or returns null, when that database is absent. A group
 * write sends a group-change broadcast with the written models from its asynchronous listener, so
 * the broadcast follows the write. A group delete sends its broadcast right after the delete call.
 * Drafts are written and deleted with no broadcast, and nothing is held between calls.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.GroupDao;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.List;

public class GroupLogicDaoImpl implements GroupDao {


	@Override
	public void clearCache() {
	}
	
	
	@Override
	public List<GroupModel> loadAllGroups() {
		// Stays null, not an empty list, when the main database is unavailable.
		List<GroupModel> ret = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			ret = db.select(GroupModel.class, null, null, null, null, null, null, null);
		}
		return ret;
	}

	public GroupModel getGroup(long uid){
		GroupModel ret = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {			
			String selection = "group_id=?";
			String[] args = { String.valueOf(uid) };
			List<GroupModel> userList = db.select(GroupModel.class, null, selection, args, null, null, null, null);			
			// Only the first row with this group_id is returned; null when none match.
			if (userList != null && userList.size() > 0) {
				ret = userList.get(0);
			}	
		}
		return ret;
	}
	
	@Override
	public GroupModel getGroupModel(long uid){
		return getGroup(uid);
	}

	@Override
	public void saveGroup(final List<GroupModel> groupList, final DBOperationCallback callback) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		// A null or empty list is skipped without calling callback, so a caller waiting on
		// onFinished gets no signal in that case.
		if(db != null && groupList != null && groupList.size() != 0){
			db.replace(GroupModel.class, groupList, new DBOperateAsyncListener(){
				@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType operationType, Class<T> modelClass,
						List<T> successModels, List<T> failedModels) {
					if (callback != null) {
						callback.onFinished();
					}
					// Sent from the listener, after the replace has finished, carrying the whole
					// list that was written.
					CocoDaoBroadcastUtil.sendGroupChangeIntent("kDAOCategory_RowReplace", groupList);
				}				
			});
		}
	}	
	
	@Override
	public void saveGroup(final GroupModel groupModel){
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null && groupModel != null){
			db.replace(GroupModel.class, groupModel, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType type, Class<T> modelclass,
						List<T> oldDataList, List<T> newDataList) {
					CocoDaoBroadcastUtil.sendGroupChangeIntent("kDAOCategory_RowReplace", groupModel);
				}
			});
		}
	}

	@Override
	public void deleteGroup(long gid) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Read before the delete so the removal broadcast can carry the row; gm is null when
			// no row had this id, and the broadcast is still sent.
			GroupModel gm = getGroup(gid);
			db.delete(GroupModel.class, "group_id=?", new String[]{String.valueOf(gid)});
			CocoDaoBroadcastUtil.sendGroupChangeIntent("kDAOCategory_RowRemove", gm);
		}
	}

	@Override
	public void saveGroupDraft(GroupDraftModel draft)
	{
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null)
		{
			// Draft writes send no broadcast, so the listener has nothing to do.
			db.replace(GroupDraftModel.class, draft, new DBOperateAsyncListener() {
				@Override
				public <T extends BaseModel> void onPostExecute( 
						DatabaseOptionType type, Class<T> modelclass,
						List<T> oldDataList, List<T> newDataList) {
					return;
				}
			});
		}
	}
	
	@Override
	public void deleteGroupDraft(long gid)
	{
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null)
		{
			db.delete(GroupDraftModel.class, "group_id=?", new String[]{String.valueOf(gid)} );
		}
	}
	
}
