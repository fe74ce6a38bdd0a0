/*
 * Reads and writes StickerModel rows through the shared DatabaseManager. Queries run
 * synchronously. replaceStickers and insertStickers write asynchronously and signal the optional
 * StickerCallback when the write reports back.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.StickerModel;

import java.util.List;

public class StickerDao implements com.braranor.cocovoice.dao.StickerDao {

	@Override
	public void clearAll() {	
	}

	@Override
	public List<StickerModel> getDownloadableStickers() {
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return null;
		}
		// Only rows with downloadPrivilege 1 are returned, highest priority first. The select
		// result is passed through as it comes.
		return dm.select(StickerModel.class, null, "downloadPrivilege=?", new String[]{String.valueOf(1)}, null, null, "priority desc", null);
		
	}

	@Override
	public StickerModel getStickerById(long stcId) {
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return null;
		}
		List<StickerModel> stickerModelList = dm.select(StickerModel.class, null, "sid=?", new String[]{String.valueOf(stcId)}, null, null, null, null);
		// The first row with the given sid is returned, or null when none matches.
		if(stickerModelList != null && stickerModelList.size()>0){
			return stickerModelList.get(0);
		}
		return null;
	}

	@Override
	public void replaceStickers(final List<StickerModel> stickers, final StickerCallback callback) {
		final DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		// Without a database the method returns before any write, so the callback is not called on
		// this path.
		if(dm == null){
			return;
		}
		
		// Deletes with no where clause and no listener before the replace is queued.
		dm.delete(StickerModel.class, null, null);
		
		dm.replace(StickerModel.class, stickers, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
                                                            List<T> fliterModelList, List<T> resultModelList) {
        		// The callback is optional; a null one is skipped.
        		if(callback != null)
        			callback.onComplete();
            }
        });
	}

	@Override
	public void insertStickers(List<StickerModel> stickers, final StickerCallback callback) {
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return;
		}
		
		dm.insert(StickerModel.class, stickers, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
                                                            List<T> fliterModelList, List<T> resultModelList) {
        		if(callback != null)
        			callback.onComplete();
            }
        });
	}
}
