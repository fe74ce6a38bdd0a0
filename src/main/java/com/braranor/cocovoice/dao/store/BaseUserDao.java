/*
 * Holds the database-backed user store that subclasses extend; most operations fetch the
 * DatabaseManager from DaoManager and stop quietly when it is null. Single-user reads go through
 * queryUser, while saves go through replaceUser or the two list savers, which replace rows and
 * send a DaoBroadcasts replace notice, the list versions only after the asynchronous write reports
 * back. importAccounts merges incoming account records with stored rows before saving them.
 * Deletes remove rows by userId and broadcast a removal with a null user. getUser and the
 * protected helpers are the points a subclass overrides to add caching.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UserDao;
import com.braranor.cocovoice.dao.model.UserModel;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserDao implements UserDao{

    @Override
    public UserModel getUser(long userId) {
        // Delegates to queryUser so a subclass can override getUser and still reach the database
        // through the protected helper.
        return queryUser(userId);
    }

    protected UserModel queryUser(long userId) {
        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if (databaseManager == null) {
            return null;
        }

        // The id is passed as a string for the ? placeholder; only the first matching row is
        // returned, and null when there is none.
        List<UserModel> list = databaseManager.select(UserModel.class, null, "userId=?", new String[]{userId + ""},
                null, null, null, null);
        if (list == null || list.size() < 1) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<UserModel> getUsers(boolean b) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();

        if (db == null) {
            return null;
        }

        // The parameter b is not used here, and unlike the other reads an empty result is returned
        // as is rather than turned into null.
        return db.select(UserModel.class, null, null, null,
                null, null, null, null);
    }

    @Override
    public void save(UserModel user) {
        if (DaoManager.getInstance().getDatabaseManager() == null) {
            return;
        }
        if (user == null) {
            return;
        }
        saveUserAndNotify(user);
    }

    @Override
    public void save(UserModel user, boolean isSimple) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null || user == null) {
            return;
        }
        db.replace(UserModel.class, user);

        // isSimple chooses the broadcast: false sends sendUserFromMessage and true sends sendUser,
        // both right after replace is called without a listener.
        if(!isSimple){
            DaoBroadcasts.sendUserFromMessage("kDAOCategory_RowReplace", user);
        }else {
            DaoBroadcasts.sendUser("kDAOCategory_RowReplace", user);
        }
    }

    /**
     * Replaces the row and broadcasts it.
     */
    protected void saveUserAndNotify(UserModel user) {

        replaceUser(user, true);
    }

    /**
     * The broadcast flag lets callers refresh a row without notifying; CachedUserDao passes false
     * when none of its tracked fields changed.
     */
    protected void replaceUser(UserModel user, boolean broadcast) {

        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }
        if (user == null) {
            return;
        }

        manager.replace(UserModel.class, user);

        if (broadcast) {
            DaoBroadcasts.sendUser("kDAOCategory_RowReplace", user);
        }
    }

    @Override
    public void delete(UserModel user) {
        if (DaoManager.getInstance().getDatabaseManager()==null)
            return;
        if (user == null)
            return;
        // Only the user's id is used, so other fields of the passed model don't affect what is
        // deleted.
        removeUser(user.getUserId());
    }

    protected void saveUserList(final List<UserModel> users) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }

        if (users == null || users.size() == 0) {
            return;
        }

        //保存用户信息
        db.replace(UserModel.class, users, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType databaseOptionType, Class<T> clazz, List<T> list, List<T> list2) {

                // Runs only when the asynchronous replace reports back, so receivers see rows
                // already written.
                DaoBroadcasts.sendUsers("kDAOCategory_RowReplace", users);
            }
        });
    }

    /**
     * The callback runs at once on both early returns, and otherwise from the write listener
     * before the broadcast, so a caller waiting on it is also released when there is nothing to
     * write.
     */
    protected void saveUserListThen(final List<UserModel> users, final Callback callback) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            if (callback != null) callback.onComplete();
            return;
        }

        if (users == null || users.size() == 0) {
            if (callback != null) callback.onComplete();
            return;
        }

        //保存用户信息
        db.replace(UserModel.class, users, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType databaseOptionType, Class<T> clazz, List<T> list, List<T> list2) {
                if (callback != null) callback.onComplete();

                DaoBroadcasts.sendUsers("kDAOCategory_RowReplace", users);
            }
        });
    }

    @Override
    public void saveGroupUsers(List<GroupUserPB> users) {
    }

    @Override
    public List<UserModel> importAccounts(List<BabaAccountPB> accounts, Callback c) {
        if (DaoManager.getInstance().getDatabaseManager() == null) {
            if (c != null) c.onComplete();
            return null;
        }

        if (accounts == null || accounts.size() == 0) {
            if (c != null) c.onComplete();
            return null;
        }

        List<UserModel> list = new ArrayList<>();

        for (BabaAccountPB account : accounts) {
            // One database query is made per account.
            UserModel user = queryUser(account.uid);
            if (user != null) {
                list.add(user.updateFromSimple(account));
            } else {
                list.add(UserDataManager.fromBabaAccount(account));
            }
        }

        saveUserListThen(list, c);
        return list;
    }

    @Override
    public void clearAll() {

    }

    @Override
    public void deleteByIds(List<Long> ids) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }

        String str = buildIdList(ids);

        // Ids are written as quoted strings, e.g. ids 5 and 7 give userId in ( '5','7' ).
        db.delete(UserModel.class, "userId in ( " + str + " )", null);
        // The removal notice carries a null user, so receivers learn that rows went but not which.
        DaoBroadcasts.sendUser("kDAOCategory_RowRemove", (UserModel) null);
    }

    @Override
    public void removeUser(long userId) {

        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }
        // The id is a long, so concatenating it yields only digits and an optional minus sign.
        db.delete(UserModel.class, "userId = " + userId, null);
        DaoBroadcasts.sendUser("kDAOCategory_RowRemove", (UserModel) null);
    }


    private String buildIdList(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        boolean prepend = true;
        for (long id : ids) {
            if (!prepend) {
                sb.append(",");
            } else {
                prepend = false;
            }
            sb.append("'");
            sb.append(id);
            sb.append("'");
        }
        return sb.toString();
    }
}
