package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.SessionModel;

import java.util.List;

/**
 * Stores session rows keyed by sessionType and sessionId. Rows that setPinned creates get
 * contentType 101, and listActiveSessions and getUnreadCount skip every 101 row.
 */
public abstract class AbstractSessionDao implements SessionDao{
	
	/**
	 * Set by setOpenSession and matched by isOpenSession. getUnreadCount leaves out the session it
	 * matches.
	 */
	private SessionModel currentSession = null;

	@Override
	public void clearAll(){
		
		currentSession = null;
	}
	
	/**
	 * Returns the first matching row. Returns null when there is no database manager or no row
	 * matches.
	 */
	public SessionModel findSession(int sessionType, String sessionId){
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm != null){
			// The type is bound as text, so sessionType 2 becomes "2".
			List<SessionModel>  sessionModels = dm.select(SessionModel.class, null, "sessionType=? and sessionId=?", new String[]{""+sessionType,sessionId}, null, null, null, null);
			if(sessionModels != null && sessionModels.size()>0){
				return sessionModels.get(0);
			}			
		}
		return null;
	}
	
	@Override
	public SessionModel getSession(int sessionType, String sessionId){
		return findSession(sessionType, sessionId);
	}
	
	@Override
	public void saveSession(final SessionModel session){
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm != null){
			dm.replace(SessionModel.class, session, new DBOperateAsyncListener(){

				@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType operationType, Class<T> modelClass,
						List<T> fliterModelList, List<T> resultModelList) {
				}
			});
			// Sent straight after the replace is issued, without waiting for the empty completion
			// callback.
			DaoBroadcasts.sendSession("kDAOCategory_RowReplace", session);
		}				
	}
	
	@Override
	public List<SessionModel> listActiveSessions(){
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm != null){
			// Pinned rows (higher addTopTime) come first, then the most recently updated. Returns
			// null, not an empty list, when there is no database manager.
			return dm.select(SessionModel.class, null, "contentType!=101", null, null, null, "addTopTime desc, updateTime desc", null);				
		}else{
			return null;
		}		
	}
	
	@Override
	public void loadSessions(){
				
	}
	
	@Override
	public void setOpenSession(SessionModel session){
		synchronized (this) {
			currentSession = session;
		} 
			 
	}
	
	@Override
	public boolean isOpenSession(int sessionType, String sessionId){
		synchronized (this) {
			// True only when currentSession is set, sessionId is non-null, and both the type and
			// the id match.
			if(currentSession!=null&&sessionId!=null){
				if((currentSession.getSessionType() != sessionType)||!sessionId.equals(currentSession.getSessionId())){
					return false;
				}
			}else{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void removeSession(String sessionid, int sessionType){
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return ;
		}
		
		// Looked up first so the broadcast carries the stored row. When no row exists, nothing is
		// deleted or broadcast.
		final SessionModel sessionModel = findSession(sessionType, sessionid);
		if(sessionModel == null){
			return ;
		}
		
		dm.delete(SessionModel.class, "sessionId=? and sessionType=?", new String[]{sessionid, ""+sessionType}, new DBOperateDeleteListener(){

			@Override
			public <T extends BaseModel> void onDeleteCallback(
					Class<T> modelClass, int delCount) {
			}
		});
		DaoBroadcasts.sendSession("kDAOCategory_RowRemove", sessionModel);
	}
	
	@Override
	public void setPinned(String sessionid, int sessionType, boolean pinned)
	{

		// Pinning stores the current server time and unpinning stores 0, so an unpinned row sorts
		// below pinned ones.
		long addTopTime = 0;
		if(pinned)
		{
			addTopTime = SessionManager.getInstance().getServerTime();
		}
		SessionModel sessModel = findSession(sessionType, sessionid);
		if(sessModel != null)
		{
			sessModel.setAddTopTime(addTopTime);
		}
		else
		{
			// No row yet, so this placeholder row gets contentType 101, which keeps it out of the
			// active list and the unread count.
			sessModel = new SessionModel();
			sessModel.setContentType(101);
			sessModel.setSessionType(sessionType);
			sessModel.setSessionId(sessionid);
			sessModel.setAddTopTime(addTopTime);
		}
		saveSession(sessModel);
	}
	
	@Override
	public void clearSessionContent(String sessionid, int sessionIdType){

		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return ;
		}
		
		List<SessionModel>  sessionList = dm.select(SessionModel.class, null, "sessionId=? and sessionType=?", new String[]{sessionid, ""+sessionIdType}, null, null, null, null);
		
		if(sessionList != null && sessionList.size() > 0){
			
			final SessionModel session = sessionList.get(0);
			// Marks the row with contentType 100. The broadcast below carries null rather than
			// this row.
			session.setContentType(100);
			dm.update(SessionModel.class, session, new DBOperateAsyncListener(){

				@Override
				public <T extends BaseModel> void onPostExecute(
						DatabaseOptionType operationType, Class<T> modelClass,
						List<T> fliterModelList, List<T> resultModelList) {
				}
				
			});
			DaoBroadcasts.sendSession("kDAOCategory_RowReplace", null);
		}
		
		
	}
	
	@Override
	public int getUnreadCount(){
		
		DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
		if(dm == null){
			return 0;
		}
		int count = 0;
		List<SessionModel>  resultSessionList = dm.select(SessionModel.class, null, "contentType!=101", null, null, null, null,null);
		if(resultSessionList != null && resultSessionList.size() > 0){
			for(SessionModel sessionModel : resultSessionList){
				// Long.parseLong throws NumberFormatException for a sessionId that is not numeric.
				if(!SilentUserHelper.isSilentUser(Long.parseLong(sessionModel.getSessionId()),sessionModel.getSessionType())){
					// A session matching currentSession adds nothing to the total.
					if(!isOpenSession(sessionModel.getSessionType(),sessionModel.getSessionId())){
						count=count+sessionModel.getUnReadCount();
					}
				}
			}
		
			
		}
		return count;
	}
		
}
