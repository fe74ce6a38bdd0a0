/*
 * Reads, writes and deletes group chat message rows in the main database, fetched from
 * CocoDBFactory on each call; each method is a no-op or returns an empty or null result when it is
 * absent. Writes call encodeBlob first and cast the model to GroupMessageModel. Saves, updates and
 * single removals send a chat-message-change broadcast right after the database call, not from its
 * listener. Most readers pass each row through GroupMessageUtil.toChatMessage, and the
 * cleanable-message queries also mark rows with setFromGroupTable. The cleanup deletes use the
 * same type filters as the matching cleanable queries, and paged reads go by rowid descending with
 * rowid as the cursor.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.LinkedList;
import java.util.List;

public class GroupMessageDaoImpl extends AbstractMessageDaoImpl {


	@Override
	public void saveMessage(final ChatMessageModel msgModel) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// encodeBlob runs before the replace so the stored row holds the encoded form; the
			// cast throws ClassCastException for any ChatMessageModel that is not a
			// GroupMessageModel.
			msgModel.encodeBlob();
			db.replace(GroupMessageModel.class, (GroupMessageModel) msgModel,
					new DBOperateAsyncListener() {
						@Override
						public <T extends BaseModel> void onPostExecute(
								DatabaseOptionType type, Class<T> modelclass,
								List<T> oldDataList, List<T> newDataList) {
						}
					});
			// Sent as soon as replace has been called, not from onPostExecute, which is left
			// empty.
			CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowReplace", msgModel);
		}
	}	
	
	@Override
	public void saveMessageToCache(ChatMessageModel msgModel) {
	}

	@Override
	public void removeMessage(ChatMessageModel msgModel) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Matches on the SQLite rowid, so msgModel must carry the rowid it was loaded with.
			db.delete(GroupMessageModel.class, "rowid=?", new String[]{String.valueOf(msgModel.getRowid())}, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
			CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowRemove", msgModel);
			// Also withdraws the message from the resend service via removeResendable, after the
			// delete and broadcast.
			CocoBizServiceMgr.getResendService().removeResendable(msgModel);
		}
	}

	@Override
	public void removeMessageFromCache(ChatMessageModel msgModel) {
	}

	@Override
	public void removeMsgBySession(String sessionId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// The string concatenation turns a null sessionId into the text "null" rather than a
			// null argument.
			db.delete(GroupMessageModel.class, "sessionid=?", new String[]{ "" + sessionId }, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
			// One session-clear intent is sent instead of per-row removal broadcasts.
			CocoDaoBroadcastUtil.sendClearSessionIntent(sessionId);
		}		
	}
	
	@Override
	public void removeAllCanCleanMessages() {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Deletes every session's rows of types 1, 4, 14, 20 and 17, the same types that
			// getAllCanCleanMessages lists.
			db.delete(GroupMessageModel.class, "msgtype in (?,?,?,?,?)", new String[]{ 
					String.valueOf(1), String.valueOf(4),
					String.valueOf(14), String.valueOf(20), String.valueOf(17) }, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
		}	
	}

	@Override
	public void removeAllCanCleanMessages(String sessionId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// sessionId binds the first placeholder and the five types follow, the same set
			// getAllCanCleanMessages(String) lists; no broadcast is sent.
			db.delete(GroupMessageModel.class, "sessionid=? and msgtype in (?,?,?,?,?)", new String[]{ 
					sessionId, String.valueOf(1), String.valueOf(4),
					String.valueOf(14), String.valueOf(20), String.valueOf(17)}, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
		}		
	}

	@Override
	public void removeCanCleanImageMessages(String sessionId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Types 1 and 4, the same filter as getAllCanCleanImageMessages.
			db.delete(GroupMessageModel.class, "sessionid=? and msgtype in (?,?)", new String[]{ 
					sessionId, String.valueOf(1), String.valueOf(4)}, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
		}	
		
	}

	@Override
	public void removeCanCleanVideoMessages(String sessionId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Type 14 only, the same filter as getAllCanCleanVideoMessages.
			db.delete(GroupMessageModel.class, "sessionid=? and msgtype=?", new String[]{ 
					sessionId, String.valueOf(14)}, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
		}		
	}
	
	@Override
	public void removeCanCleanOtherMessages(String sessionId) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Type 17 only, the same filter as getAllCanCleanOtherMessages.
			db.delete(GroupMessageModel.class, "sessionid=? and msgtype=?", new String[]{ 
					sessionId, String.valueOf(17)}, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback( 
						Class<T> modelClass, int rows) {
					return;
				}				
			});
		}		
	}

	@Override
	public void removeBatchMessage(List<ChatMessageModel> msgModels) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// One delete per message, with no listener and no broadcast, unlike removeMessage; a
			// null list throws NullPointerException at the loop.
			for (ChatMessageModel msg : msgModels) {
				db.delete(GroupMessageModel.class, "rowid=?", new String[] { String.valueOf(msg.getRowid()) }, null);	
				CocoBizServiceMgr.getResendService().removeResendable(msg);
			}
		}	
	}

	@Override
	public ChatMessageModel getMessage(long fromuid, long msgtime) {
		ChatMessageModel ret = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			String selection = "fromuid=? and msgtime=?";
			String[] args = { String.valueOf(fromuid), String.valueOf(msgtime) };
			// The first row with this sender and time is converted; null when none match.
			List<GroupMessageModel> userList = db.select(GroupMessageModel.class,
					null, selection, args, null, null, null, null);
			if (userList != null && userList.size() >= 1) {
				ret = GroupMessageUtil.toChatMessage(userList.get(0));
			}
		}
		return ret;
	}

	@Override
	public ChatMessageModel getMessageByRowid(long rowid) {
		ChatMessageModel ret = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {			
			String selection = "rowid=?";
			String[] args = { String.valueOf(rowid) };
			// rowid is unique, so at most one row comes back; null when none matches.
			List<GroupMessageModel> userList = db.select(GroupMessageModel.class,
					null, selection, args, null, null, null, null);
			if (userList != null && userList.size() >= 1) {
				ret = GroupMessageUtil.toChatMessage(userList.get(0));
			}
		}
		return ret;
	}

	@Override
	public void updateMessage(final ChatMessageModel msgModel) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null) {
			msgModel.encodeBlob();
			// Uses update rather than replace, with encodeBlob and the cast applied first just as
			// in saveMessage.
			db.update(GroupMessageModel.class, (GroupMessageModel) msgModel, new DBOperateAsyncListener() {
						@Override
						public <T extends BaseModel> void onPostExecute(
								DatabaseOptionType type, Class<T> modelclass,
								List<T> oldDataList, List<T> newDataList) {
						}
			});
			CocoDaoBroadcastUtil.sendChatMessageModelChangIntent("kDAOCategory_RowReplace", msgModel);
		}
	}
		
	@Override
	public boolean getMessagesBySession(String sessionId, int limit,
			List<ChatMessageModel> resultList) {
		// An oldestRowId of 0 adds no cursor, so this returns the newest page of the session.
		return getMessagesBySession(0, sessionId, limit, resultList);
	}
	
	@Override
	public List<ChatMessageModel> getAllPicMessages()
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Spans every session, unlike getPicMessagesBySession.
			String selection = "msgtype in (?,?)";
			String[] args = { String.valueOf(1), String.valueOf(4)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}
	
	@Override
	public List<ChatMessageModel> getPicMessagesBySession(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Adds type 14 to the two types of getAllPicMessages and, unlike it, does not call
			// setFromGroupTable.
			String selection = "sessionid=? and msgtype in (?,?,?)";
			String[] args = { sessionId, String.valueOf(14), String.valueOf(1), String.valueOf(4)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					results.add(GroupMessageUtil.toChatMessage(ChatMessageModel));	
				}
			}
		}
		return results;
	}
	
	@Override
	public List<ChatMessageModel> getAllCanCleanMessages()
	{
		// A null select result leaves the list empty; each row found is converted and then marked
		// with setFromGroupTable.
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "msgtype in (?,?,?,?,?)";
			String[] args = { String.valueOf(1), String.valueOf(4), String.valueOf(14), String.valueOf(20) , String.valueOf(17)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public List<ChatMessageModel> getAllCanCleanMessages(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=? and msgtype in (?,?,?,?,?)";
			// sessionId binds first; the five types are the same ones that
			// removeAllCanCleanMessages(String) deletes.
			String[] args = { sessionId, String.valueOf(1), String.valueOf(4), String.valueOf(14), String.valueOf(20), String.valueOf(17)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public List<ChatMessageModel> getAllCanCleanImageMessages(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=? and msgtype in (?,?)";
			String[] args = { sessionId, String.valueOf(1), String.valueOf(4)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public List<ChatMessageModel> getAllCanCleanVideoMessages(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=? and msgtype=?";
			String[] args = { sessionId, String.valueOf(14)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public List<ChatMessageModel> getAllCanCleanMusicMessages(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=? and msgtype=?";
			// Type 20 only; this type has no matching per-session delete here.
			String[] args = { sessionId, String.valueOf(20)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public List<ChatMessageModel> getAllCanCleanOtherMessages(String sessionId)
	{
		List<ChatMessageModel> results = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=? and msgtype=?";
			String[] args = { sessionId, String.valueOf(17)};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel ChatMessageModel : msgList) {
					ChatMessageModel model = GroupMessageUtil.toChatMessage(ChatMessageModel);
					model.setFromGroupTable();
					results.add(model);	
				}
			}
		}
		return results;
	}

	@Override
	public boolean getMessagesBySession(long oldestRowId, String sessionId, int limit,
			List<ChatMessageModel> resultList) {
		boolean hasMore = false;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			String selection = "sessionid=?";
			String[] args = { sessionId };
			// A positive oldestRowId keeps only strictly older rows, so the cursor row itself is
			// not returned again.
			if(oldestRowId > 0){
				selection = selection + " and rowid <?";
				args = new String[]{ sessionId , String.valueOf(oldestRowId) };	
			}
			// one extra row tells whether older messages remain
			String sqlLimit = null;
			// With limit 20 the query asks for 21 rows; if 21 come back, hasMore is true and only
			// 20 are copied. A limit of zero or less drops the SQL limit and reads the whole
			// session.
			if (limit > 0) {
				sqlLimit = String.valueOf(limit + 1);
			}
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, "rowid desc", sqlLimit);
			if (msgList != null) {
				hasMore = msgList.size() > limit;
				for (GroupMessageModel msgModel : msgList) {
					resultList.add(GroupMessageUtil.toChatMessage(msgModel));
					// The cap counts entries already in resultList, so it should come in empty;
					// with a limit of 0 the check passes after the first add, so exactly one row
					// is copied.
					if (resultList.size() >= limit) {
						break;
					}
				}
			}
		}
		return hasMore;
	}
	
	@Override
	public List<ChatMessageModel> searchMessage(String source){
		List<ChatMessageModel> retList = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Only types 0 and 11 are searched, and source is wrapped in % for a substring match;
			// '/' is the escape character, so a literal % or _ in source has to be prefixed with
			// '/' by the caller.
			String selection = "(msgtype=? or msgtype=? ) and content like ? escape '/' ";
			String[] args = { String.valueOf(0), String.valueOf(11), "%" + source + "%"};
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				// These rows are returned without toChatMessage, unlike the other readers here.
				for (GroupMessageModel chatMsgModel : msgList) {
					// Each row is marked with setFromGroupTable before it is added.
					chatMsgModel.setFromGroupTable();
					retList.add(chatMsgModel);				
				}
			}
		}
		return retList;
	}
	
	@Override
	public boolean getMessagesAfterRow(String sessionId, long neckRowId,
			List<ChatMessageModel> resultList) {
		boolean hasMore = false;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if(db != null){
			// Includes neckRowId itself, and with no order clause the rows come back in whatever
			// order the database returns them.
			String selection = "sessionid=? and rowid >=?";
			String[] args = { sessionId, String.valueOf(neckRowId) };
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgList != null) {
				for (GroupMessageModel msgModel : msgList) {
					resultList.add(GroupMessageUtil.toChatMessage(msgModel));
				}
			}
			// Set to true whenever the database exists, however many rows were found.
			hasMore = true;
		}
		return hasMore;
	}

	@Override
	public ChatMessageModel getLatestMessageModel(String sessionId, int msgType) {

		ChatMessageModel ret = null;
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			String selection = "sessionid=? and msgtype=?";
			String[] args = { sessionId , String.valueOf(msgType) };
			// Ordering by rowid descending with a limit of "1" yields the newest row of that type
			// in the session.
			List<GroupMessageModel> msgList = db.select(GroupMessageModel.class, null, selection, args, null, null, "rowid desc", "1");
			if(msgList != null && msgList.size() > 0)
				ret = GroupMessageUtil.toChatMessage(msgList.get(0));
		}
		return ret;
	
	}
	
	@Override
	public List<ChatMessageModel> getAllSendingMessages(){
		List<ChatMessageModel> ret = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			String selection = "status=?";

			// Reads rows whose status is 1, across all sessions.
			String[] args = { String.valueOf(0x1) };
			List<GroupMessageModel> msgModels = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgModels != null) {
				for(GroupMessageModel msgModel : msgModels){
					ret.add(GroupMessageUtil.toChatMessage(msgModel));
				}
			}
		}
		return ret;
	
	}
	
	@Override
	public List<ChatMessageModel> getFutureTypeMessages(){
		List<ChatMessageModel> ret = new LinkedList<ChatMessageModel>();
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		if (db != null) {
			String selection = "msgtype=?";

			// Reads rows of msgtype 1000 from every session.
			String[] args = { String.valueOf(1000) };
			List<GroupMessageModel> msgModels = db.select(GroupMessageModel.class, null, selection, args, null, null, null, null);
			if (msgModels != null) {
				// Added as read, without toChatMessage.
				ret.addAll(msgModels);
			}
		}
		return ret;
	
	}

	@Override
	public ChatMessageModel getLatestMessageModelExcludeRtc(String sessionId) {
		// Always returns null for group messages.
		return null;
	}

	@Override
	public List<ChatMessageModel> getMessageByRowid(List<Long> rowIds) {
		DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
		List<ChatMessageModel> ret=new LinkedList<ChatMessageModel>();
		if (db != null) {	
			// Row ids are written into the SQL itself, so the select passes null args; when no
			// clause is built, no query runs and the result stays empty.
			String selection = buildQuerySelection(rowIds);
			if(!TextUtils.isEmpty(selection)){
				List<GroupMessageModel> userList = db.select(GroupMessageModel.class, null, selection, null, null, null, null, null);
				if(userList != null && userList.size() >= 1){
					for(GroupMessageModel gm:userList){
						// Rows go through ChatMessageUtil.toTypedMessage here, not
						// GroupMessageUtil.toChatMessage as in the single-row lookup.
						ret.add(ChatMessageUtil.toTypedMessage(gm));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Builds a rowid IN clause with each id quoted; for example, [5, 9] gives "rowid in (
	 * '5','9')". It returns null when HelperFunc.isEmpty reports the list empty, so callers can
	 * skip the query.
	 */
	protected static String buildQuerySelection(List<Long> rowIds) {
		String retSelection=null;
		if(HelperFunc.isEmpty(rowIds)){
			return retSelection;
		}
		StringBuilder rowidsListStr=new StringBuilder();
		int rowidsCount=rowIds.size();
		for(int ii=0;ii<rowidsCount;ii++){
			Long rowId=rowIds.get(ii);
			rowidsListStr.append("'").append(rowId).append("'");
			// Commas go between ids only, so the last id has none after it.
			if(ii!=rowidsCount-1){
				rowidsListStr.append(",");
			}
		}
		String rowidsStr=String.valueOf(rowidsListStr);
		if(!TextUtils.isEmpty(rowidsStr)){
			retSelection="rowid in ( "+rowidsStr+")";
		}
		return retSelection;
	}
}
