/*
 * Declares storage for user models: lookup by uid or friend filter, saves with an optional contact
 * flag, imports from account records and group-user records, and removal by model, uid or id list.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UserModel;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.List;

public interface UserDao extends BaseDao {

    UserModel getUser(long uid);

    public List<UserModel> importAccounts(List<BabaAccountPB> accounts, Callback callback);

    public List<UserModel> getUsers(boolean friendOnly);

    public void save(UserModel user);

    public void save(UserModel user, boolean contact);

    public void saveGroupUsers(List<GroupUserPB> users);

    public boolean isLoaded();

    public void reset();

    public void delete(UserModel user);

    public boolean hasUser(long uid);

    public void removeUser(long uid);

    public void deleteByIds(List<Long> userIds);

    /**
     * Passed to importAccounts; onComplete is the only signal the interface declares for the end
     * of an import.
     */
    public interface Callback {
        public void onComplete();
    }

}
