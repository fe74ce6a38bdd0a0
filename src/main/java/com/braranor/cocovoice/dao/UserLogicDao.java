/*
 * Declares user persistence over UserModel: single and batch saves, deletes by id, loading all
 * users, and saving from account and group protobuf records.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UserModel;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.List;
import java.util.Map;

public interface UserLogicDao extends CocoBaseDao {
    /**
     * Completion hook taken by saveUserFromSimpleCocoAccountPBs; onFinished carries no result.
     */
    public interface DBOperationCallback {
        public void onFinished();
    }

    public void saveUser(UserModel user);

    public void saveUsers(List<UserModel> users);

    public void saveSimpleUser(UserModel user);

    public void saveUserLocal(UserModel user);

    public void saveSimpleUsers(List<UserModel> users);

    public void saveGroupUser(List<GroupUserPB> users);

    public void deleteBaba(long uid);

    /**
     * Overload that deletes a list of user ids instead of one.
     */
    public void deleteBaba(List<Long> uids);

    public UserModel getUser(long uid);

    public List<UserModel> loadAll(boolean includeAll);

    public Map<Long, UserModel> loadAllUserModel();

    public boolean isMatchEnd();

    public void setIsMatchEnd();

    public void saveFromMessage(UserModel user, boolean para);

    public boolean isLoaded();

    public List<UserModel> saveUserFromSimpleCocoAccountPBs(List<BabaAccountPB> cas, DBOperationCallback callback);

    public boolean isBaba(long uid);

}
