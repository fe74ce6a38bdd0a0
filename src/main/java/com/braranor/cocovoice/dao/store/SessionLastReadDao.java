/*
 * Stores one long per session id in the rowid field of SessionLastReadModel, with a per-session
 * map in front of the database. Reads check the map first and cache the first matching row; writes
 * update the cached model and replace its row.
 */
package com.braranor.cocovoice.dao.store;

import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.KeyValueDao;
import com.braranor.cocovoice.dao.model.SessionLastReadModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionLastReadDao implements KeyValueDao {

	private Map<String, SessionLastReadModel> lastReadCache = new HashMap<String, SessionLastReadModel>();
	
	@Override
	public void clearAll() {
		
		lastReadCache = new HashMap<String, SessionLastReadModel>();
	}

	@Override
	public long getLongValue(String sessid) {
		
		// Returns -1 for an empty id, a missing database or no stored row alike.
		if(TextUtils.isEmpty(sessid))
			return -1;
		
		DatabaseManager dm = null;
		
		dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return -1;
		}
		
		SessionLastReadModel _lastRead = lastReadCache.get(sessid);
		if(_lastRead != null){
			return _lastRead.getRowid();
		}else{
			List<SessionLastReadModel>  modelsList = dm.select(SessionLastReadModel.class, null, "sessid=?", new String[]{sessid}, null, null, null, null );
			if(modelsList != null && modelsList.size() >=1 ){
				SessionLastReadModel model = modelsList.get(0);
				lastReadCache.put(sessid, model);
				return model.getRowid();
			}else{
				return -1;
			}
		}
		
	}

	@Override
	public void setLongValue(String sessid, long rowid) {

		if(TextUtils.isEmpty(sessid))
			return ;
		
		DatabaseManager dm = null;
		
		dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return ;
		}
		
		SessionLastReadModel _lastRead = lastReadCache.get(sessid);
		if(_lastRead == null){
			_lastRead = new SessionLastReadModel();
			_lastRead.setSessid(sessid);
		}
		// The cached model is changed in place before the replace. For example, setLongValue("s1",
		// 42) makes getLongValue("s1") return 42 from the map without a query.
		_lastRead.setRowid(rowid);
		lastReadCache.put(sessid, _lastRead);
		dm.replace(SessionLastReadModel.class, _lastRead);
	}

}
