/*
 * Reads and writes UserModel rows in the main database from CocoDBFactory; every method does
 * nothing, or returns null or empty, when that database is absent. Single-row writes go through
 * replaceUser, which replaces the row and can broadcast a row-replace intent. Batch writes go
 * through replaceUsers, which replaces the rows asynchronously and broadcasts the whole list from
 * the completion listener. The simple-save paths merge an incoming partial model into the stored
 * row with updateFromSimple before writing. clearCache and saveGroupUser do nothing here.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.UserLogicDao;
import com.braranor.cocovoice.dao.model.UserModel;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserLogicDaoImpl implements UserLogicDao {
    @Override
    public UserModel getUser(long user_id){
        return getUserInner(user_id);
    }
    
    /**
     * Queries by userId with the id passed as a string argument. If several rows match, the first
     * is used, and null is returned when there is no database or no row.
     */
    protected UserModel getUserInner(long user_id){
        UserModel user = null;

        DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null) {
            List<UserModel> list = manager.select(UserModel.class, null, "userId=?", new String[] { user_id + "" }, null, null, null, null);
            if (list != null && list.size() >= 1) {
                user = list.get(0);
            }
        }
        return user;
    }

    /**
     * friendsonly is not used; every row is returned, or null without a database.
     */
    @Override
    public List<UserModel> loadAll(boolean friendsonly) {
        List<UserModel> result = null;
                
        DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null) {           
            result = manager.select(UserModel.class, null, null, null, null, null, null, null);
        }
        
        return result;
    }

    @Override
    public void saveUser(UserModel user) {
        if (CocoDBFactory.getInstance().getMainDB() != null && user != null) {
            replaceUser(user);
        }
    }

    /**
     * Writes directly instead of through replaceUser, so the broadcast can vary: a non-VoIP save
     * uses the from-message intent, and a VoIP save uses the ordinary one.
     */
    @Override
	public void saveFromMessage(UserModel user, boolean isVoip) {
    	DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null && user != null) {
        	manager.replace(UserModel.class, user);
        	if(!isVoip){
        		CocoDaoBroadcastUtil.sendUserModelChangeIntentFromMessage("kDAOCategory_RowReplace", user);
        	}else{
        		CocoDaoBroadcastUtil.sendUserModelChangeIntent("kDAOCategory_RowReplace", user);
        	}
        }		
	}

	@Override
    public void saveUsers(List<UserModel> userList) {
        if (CocoDBFactory.getInstance().getMainDB() != null && userList != null) {
            replaceUsers(userList);
        }
    }

    @Override
    public void clearCache() {

    }

    /**
     * If a stored row exists, the partial model is merged into it and the merged row is written.
     * Otherwise the partial model is stored as it is.
     */
    @Override
    public void saveSimpleUser(UserModel user) {
        DatabaseManager manager = null;
        if ((manager = CocoDBFactory.getInstance().getMainDB()) != null) {
            if (user != null) {
                UserModel u = getUserInner(user.getUserId());
                if(u != null){
                    u.updateFromSimple(user);
                    replaceUser(u);
                }else{
                    replaceUser(user); 
                }
            }
        }
    }

    /**
     * Null entries are skipped. Each remaining user costs one row read before the single batch
     * write.
     */
    @Override
    public void saveSimpleUsers(List<UserModel> userList) {
        if (CocoDBFactory.getInstance().getMainDB() != null && userList != null) {
            List<UserModel> merged = new ArrayList<UserModel>();
            for (UserModel user : userList) {
                if (user == null) {
                    continue;
                }
                UserModel u = getUserInner(user.getUserId());
                if (u != null) {
                    u.updateFromSimple(user);
                    merged.add(u);
                } else {
                    merged.add(user);
                }
            }
            replaceUsers(merged);
        }
    }
	
	 protected void replaceUser(UserModel user) {
		replaceUser(user, true);
	}
	
	/**
	 * dataChange false writes the row without sending any change intent.
	 */
	protected void replaceUser(UserModel user, boolean dataChange) {
		DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
		if (manager != null && user != null) {
            manager.replace(UserModel.class, user);
            if(dataChange){
            	CocoDaoBroadcastUtil.sendUserModelChangeIntent("kDAOCategory_RowReplace", user);
            }
        }		
	}
	
	@Override
	public void saveUserLocal(UserModel user) {
        if (CocoDBFactory.getInstance().getMainDB() != null && user != null) {
            replaceUser(user);  
        }
	}

    @Override
    public void saveGroupUser(List<GroupUserPB> groupUserPB) {

    }

    protected void replaceUsers(List<UserModel> userList) {
        // A final copy lets the anonymous listener capture the list. The broadcast sends the whole
        // input list, whatever the success and fail lists contain.
        final List<UserModel> tempUserList = userList;
        DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        // A null or empty list, or no database, writes nothing and sends no broadcast.
        if (manager != null && userList != null && userList.size() != 0) {
            manager.replace(UserModel.class, userList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> claz, List<T> successModels, List<T> failModels) {
                    CocoDaoBroadcastUtil.sendUserModelBatchChangeIntent("kDAOCategory_RowReplace", tempUserList);

                }
            });
        }
    }

    protected void replaceUsers(List<UserModel> userList, final DBOperationCallback callBack){
        final List<UserModel> tempUserList = userList;
        DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null && userList != null && userList.size() != 0) {
            manager.replace(UserModel.class, userList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType optionType, Class<T> claz, List<T> successModels, List<T> failModels) {
                    if(callBack!=null){
                        // The callback runs before the batch broadcast.
                        callBack.onFinished();
                    }
                    CocoDaoBroadcastUtil.sendUserModelBatchChangeIntent("kDAOCategory_RowReplace", tempUserList);

                }
            });
        }else{
            // The callback also runs on the nothing-to-write path, synchronously, so the caller
            // still gets onFinished there.
            if(callBack!=null){
                callBack.onFinished();
            }
        }
    }

    /**
     * Never returns null. Rows that are null are skipped, and if an id appears twice the later row
     * wins.
     */
    @Override
    public Map<Long, UserModel> loadAllUserModel() {
        Map<Long, UserModel> userList = new HashMap<Long, UserModel>();

        DatabaseManager manager = null;
        if ((manager = CocoDBFactory.getInstance().getMainDB()) == null) {
            return userList;
        }

        List<UserModel> dbList = manager.select(UserModel.class, null, null, null, null, null, null, null);
        if (dbList == null) {
            return userList;
        }
        for (UserModel u : dbList) {
            if (u != null) {
                userList.put(u.getUserId(), u);
            }
        }
        
        return userList;

    }

    @Override
    public List<UserModel> saveUserFromSimpleCocoAccountPBs(List<BabaAccountPB> simpleCocoAccountPBList,DBOperationCallback callBack) {
        List<UserModel> list = null;
        if (CocoDBFactory.getInstance().getMainDB() != null && simpleCocoAccountPBList != null && simpleCocoAccountPBList.size() != 0) {
        	list = new ArrayList<UserModel>();
            for (BabaAccountPB simpleCoCoAccountPB : simpleCocoAccountPBList) {
                // Each account costs one row read. A known row is merged with updateFromSimple,
                // and an unknown one is converted by UserHelper.
                UserModel u = getUserInner(simpleCoCoAccountPB.uid);
                if (u != null) {
                    list.add(u.updateFromSimple(simpleCoCoAccountPB));
                }else{
                    list.add(UserHelper.getUserModel(simpleCoCoAccountPB));
                }
            }
            replaceUsers(list, callBack);
        }
        return list;
    }

	/**
	 * The list must not be null, because buildUidList iterates it. The removal broadcast carries
	 * no model.
	 */
	@Override
	public void deleteBaba(List<Long> removeBabaList) {
		DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null) {
        	String uidListStr = buildUidList(removeBabaList);
        	manager.delete(UserModel.class, "userId in ( " + uidListStr + " )", null);
            CocoDaoBroadcastUtil.sendUserModelChangeIntent("kDAOCategory_RowRemove",null);
        }
	}

	@Override
	public void deleteBaba(long uid) {
		DatabaseManager manager = CocoDBFactory.getInstance().getMainDB();
        if (manager != null) {
        	// The id is a long, so only its digits, and any minus sign, reach the where clause.
        	String where = "userId = " + uid;
        	manager.delete(UserModel.class, where, null);
            CocoDaoBroadcastUtil.sendUserModelChangeIntent("kDAOCategory_RowRemove",null);
        }
	}
	
	/**
	 * Quotes each id and joins them with commas: [5, 7] gives '5','7'. An empty list gives an
	 * empty string.
	 */
	private String buildUidList(List<Long> list){
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for(long uid : list){
			if(first){
				first = false;
			}else{
				sb.append(",");
			}
			sb.append("'").append(uid).append("'");
		}
		return sb.toString();
	}
}
