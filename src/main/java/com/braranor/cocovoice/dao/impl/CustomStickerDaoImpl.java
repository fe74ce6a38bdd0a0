/*
 * Reads and writes custom sticker rows in the main database obtained from CocoDBFactory, holding
 * no state of its own. Each method fetches the database on every call and does nothing, or returns
 * null, when it is unavailable. The list writers pass an async listener that runs the caller's
 * callback and then broadcasts a sticker change. The single insert broadcasts right after its
 * call, and delete sends no broadcast.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.model.CustomStickerModel;

import java.util.List;

public class CustomStickerDaoImpl implements CustomStickerDao {

	@Override
	public List<CustomStickerModel> loadCustomSticker() {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		List<CustomStickerModel> results = null;
		if (db != null){
			results = db.select(CustomStickerModel.class, null, null, null, null, null, "indexNO desc", null);
		}
		
		return results;
	}

	@Override
	public CustomStickerModel getCustomStickerModel(long sid) {
		CustomStickerModel result = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){

			List<CustomStickerModel> results = db.select(CustomStickerModel.class, null, "sid=?", new String[]{String.valueOf(sid)}, null, null, null, null);
			if (results != null && results.size() > 0){
				result = results.get(0);
			}
		}
		
		return result;
	}

	@Override
	public void saveCustomSticker(final List<CustomStickerModel> mCustomStickerModelList,
			final DBOperationCallback callback) {
		
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			
			// Clearing every row before replace makes the given list the table's full contents, so
			// stickers absent from it are dropped. If the database is missing, the callback never
			// fires.
			db.delete(CustomStickerModel.class, null, null);
			db.replace(CustomStickerModel.class, mCustomStickerModelList,new DBOperateAsyncListener() {
				
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
						List<T> successModels, List<T> failedModels) {
					if(callback!=null) callback.onFinished();
					ChatBroadcastUtil.broadcastStickerChanged();
				}
			});
		}
		
	}

	@Override
	public void addCustomSticker(final List<CustomStickerModel> mCustomStickerModelList,
			final DBOperationCallback callback) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			db.insert(CustomStickerModel.class, mCustomStickerModelList, new DBOperateAsyncListener() {
				
				@Override
				public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
						List<T> successModels, List<T> failedModels) {
					if(callback!=null) callback.onFinished();
					ChatBroadcastUtil.broadcastStickerChanged();
				}
			});
		}
		
	}

	@Override
	public void syncInsertCustomSticker(CustomStickerModel mCustomStickerModel) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null){
			// Broadcasts right after syncInsert returns instead of from a listener.
			db.syncInsert(CustomStickerModel.class, mCustomStickerModel);
			ChatBroadcastUtil.broadcastStickerChanged();
		}
		
	}

	@Override
	public void deleteCustomSticker(CustomStickerModel mCustomStickerModel) {
		if (mCustomStickerModel != null){
			DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
			if (db != null){
				// Rows are matched by sid. A null model is ignored, and no sticker-changed
				// broadcast follows.
				db.delete(CustomStickerModel.class, "sid=?", new String[]{mCustomStickerModel.getSid()+""});
			}
			
		}
		
	}

	@Override
	public void clearCache() {
	}

}
