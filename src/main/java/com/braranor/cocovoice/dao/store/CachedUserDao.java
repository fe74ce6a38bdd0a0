/*
 * Adds an in-memory map of users by id on top of BaseUserDao and attaches current contact and
 * last-seen data to returned non-system users. The allLoaded flag records that getUsers has loaded
 * the whole table into the map; once set, getUser and hasUser stop querying the database on a
 * miss. Saves compare the incoming model with the cached one, skip the replace broadcast when the
 * tracked fields are equal, and carry over the cached background. importAccounts updates cached
 * entries in place and writes to the database only when a new user appears or a basic field
 * differs. The changed flag, read by isLoaded and set by reset, is separate from allLoaded.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.LastSeenFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachedUserDao extends BaseUserDao {


    /**
     * Set by getUsers after a full table load and cleared by clearAll; getUser, hasUser and
     * isLoaded2 read it.
     */
    private AtomicBoolean allLoaded = new  AtomicBoolean(false);
    private HashMap<Long, UserModel> cache = new HashMap<>();
    private boolean changed = false;

    @Override
    public void clearAll() {
        // Both flags are reset, so the next getUsers reloads the table and the next reset
        // broadcasts again.
        changed = false;
        if (cache != null) {
            cache.clear();
        }
        allLoaded.set(false);
    }

    @Override
    public UserModel getUser(long userId) {

        UserModel model = cache.get(userId);

        if (model != null) {
            // A hit gets fresh contact and last-seen data on every call; the two system ids skip
            // this.
            if (!isSystemUser(userId)) {
                model.setContact(ContactsHelper.getContact(userId));
                model.setLastSeenModel(LastSeenFacade.getLastSeen(userId));
            }
            return model;
        }

        // After a full load a miss means there is no row, so the database query is skipped.
        boolean loaded = isLoaded2();

        if (!loaded) {
            model = super.getUser(userId);
        }

        // Models built for a miss are never cached: a contact-backed one gets baba false and the
        // current time, and a bare one gets baba false except for system ids.
        if (model == null) {
            ContactsModel contact = ContactsHelper.getContact(userId);
            if (contact != null) {
                model = new UserModel();
                model.setUserId(userId);
                model.setContact(contact);
                model.setBaba(false);
                model.setUpdateTime(System.currentTimeMillis());
                return model;
            } else {
                UserModel user = new UserModel();
                user.setUserId(userId);
                if (!isSystemUser(userId)) {
                    user.setBaba(false);
                } else {
                    user.setBaba(true); //对系统账号一直为true
                }
                return user;
            }
        }
        if (!isSystemUser(userId)) {
            model.setContact(ContactsHelper.getContact(userId));
            model.setLastSeenModel(LastSeenFacade.getLastSeen(userId));
        }
        // Only rows read from the database reach the map here.
        cacheUser(model);
        return model;
    }

    /**
     * Every model that enters the map is marked baba true, while the placeholders built in getUser
     * for unknown non-system ids are set false.
     */
    private void cacheUser(UserModel user) {
        user.setBaba(true);
        synchronized (this) {
            cache.put(user.getUserId(), user);
        }
    }

    @Override
    public List<UserModel> getUsers(boolean b) {

        if (allLoaded.get()) {
            List<UserModel> list = new ArrayList<>();
            synchronized (this) {
                list.addAll(cache.values());
            }
            return list;
        }

        List<UserModel> list = super.getUsers(b);
        if (list != null) {
            // A fresh map is built and swapped in under the lock, so anything cached but missing
            // from the table is dropped.
            HashMap<Long, UserModel> tmp = new HashMap<>();
            for (UserModel user : list) {
                user.setBaba(true);
                tmp.put(user.getUserId(), user);
            }

            synchronized (this) {
                this.cache = tmp;
            }
        }
        // Set even when select returned null, so later reads trust an empty map.
        allLoaded.set(true);
        return list;
    }

    @Override
    public void save(UserModel user) {
        // The update time is stamped first and is not one of the compared fields.
        user.setUpdateTime(System.currentTimeMillis());
        if (cache.containsKey(user.getUserId())) {
            UserModel old = cache.get(user.getUserId());
            // When nothing tracked changed, the row is still replaced but without a broadcast; the
            // cached background is copied over on both paths, so a save never clears it.
            if (!hasChanged(user, old)) {
                user.setBackground(old.getBackground());
                cacheUser(user);
                super.replaceUser(user, false);
                return;
            }
            user.setBackground(old.getBackground());
            cacheUser(user);
        } else {
            cacheUser(user);
        }

        // New or changed users are replaced and broadcast through saveUserAndNotify.
        super.saveUserAndNotify(user);
    }

    /**
     * Only these eight fields decide whether a save broadcasts; a model that differs only in
     * getName or getAvatarUrl counts as unchanged.
     */
    private boolean hasChanged(UserModel newUser, UserModel oldUser) {
        if (
                !AppUtils.isEqual(newUser.getAvatarPrevUrl(), oldUser.getAvatarPrevUrl()) ||
                !AppUtils.isEqual(newUser.getNickName(), oldUser.getNickName()) ||
                !AppUtils.isEqual(newUser.getNote(), oldUser.getNote()) ||
                newUser.getContactId() != oldUser.getContactId() ||
                newUser.getStatus_type() != oldUser.getStatus_type() ||
                !AppUtils.isEqual(newUser.getCountry(), oldUser.getCountry()) ||
                !AppUtils.isEqual(newUser.getCountryPhone(), oldUser.getCountryPhone()) ||
                newUser.isVip() != oldUser.isVip()) {
            return true;
        }

        return false;
    }

    @Override
    public void saveGroupUsers(List<GroupUserPB> users) {
        if ( users == null || users.size() == 0) {
            return;
        }
        List<UserModel> list = new ArrayList<>();
        for (GroupUserPB user : users) {
            if (user == null) {
                continue;
            }
            // Models that convert to null are skipped; each one is cached before the batch is
            // written, and saveUserList broadcasts after the write.
            UserModel model = UserDataManager.updateFromGroupUser(user);
            if (model == null) {
                continue;
            }
            cacheUser(model);
            list.add(model);
        }
        super.saveUserList(list);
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
        boolean dataBaseChanged = false;
        for (BabaAccountPB account : accounts) {
            if (cache.containsKey(account.uid)) {
                // u is built only for comparison; the cached object itself is then changed, so the
                // map reflects incoming data even when nothing is written.
                UserModel u = UserDataManager.fromBabaAccount(account);
                UserModel old = cache.get(account.uid);
                if (isBasicChanged(u, old)) {
                    dataBaseChanged = true;
                }
                old.setUpdateTime(System.currentTimeMillis());
                old.setName(account.name);
                old.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(account.avatar));
                old.setAvatarUrl(account.avatar);
                if (account.whatsUpType != null) {
                    old.setStatus_type(account.whatsUpType);
                }

                // whatsUpType 1 takes the custom text as note and 0 takes sysWhatsUpNum as a
                // string; null or any other value leaves the note as it was.
                if (account.whatsUpType != null && account.whatsUpType == 1) {
                    old.setNote(account.customWhatsUpContent);
                }else if (account.whatsUpType != null && account.whatsUpType == 0) {
                    old.setNote(account.sysWhatsUpNum + "");
                }

                old.setCountry(account.countryCode + "");
                old.setCountryPhone(account.mobile + "");
                cacheUser(old);

                list.add(old);

            } else {
                UserModel user = toUserModel(account);
                user.setUpdateTime(System.currentTimeMillis());
                cacheUser(user);
                list.add(user);
                dataBaseChanged = true;
            }
        }
        // When nothing changed, c is invoked at once and no broadcast is sent.
        if (dataBaseChanged) {
            // When any account changed, the whole list is rewritten, including cached users whose
            // fields matched.
            super.saveUserListThen(list, c);
        } else if (c != null) {
            c.onComplete();
        }
        return list;
    }

    /**
     * True when any of seven fields differs; unlike hasChanged it compares getName and
     * getAvatarUrl, so a new avatar URL alone counts as a change.
     */
    private boolean isBasicChanged(UserModel newUser, UserModel oldUser) {
        return !(AppUtils.isEqual(newUser.getName(), oldUser.getName())
                && AppUtils.isEqual(newUser.getNote(), oldUser.getNote())
                && AppUtils.isEqual(newUser.getAvatarPrevUrl(), oldUser.getAvatarPrevUrl())
                && AppUtils.isEqual(newUser.getAvatarUrl(), oldUser.getAvatarUrl())
                && AppUtils.isEqual(newUser.getCountry(), oldUser.getCountry())
                && AppUtils.isEqual(newUser.getCountryPhone(), oldUser.getCountryPhone())
                && newUser.getStatus_type() == oldUser.getStatus_type()
        );
    }

    /**
     * A null account yields a model with no fields set from it, not even userId.
     */
    private UserModel toUserModel(BabaAccountPB model) {
        UserModel user = new UserModel();

        if (model != null) {
            user.setUserId(model.uid);
            user.setName(model.name);
            user.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(model.avatar));
            user.setAvatarUrl(model.avatar);

            if (model.whatsUpType != null) {
                user.setStatus_type(model.whatsUpType);
            }

            if (model.whatsUpType != null && model.whatsUpType == 1) {
                user.setNote(model.customWhatsUpContent);
            }else if (model.whatsUpType != null && model.whatsUpType == 0) {
                user.setNote(model.sysWhatsUpNum + "");
            }

            user.setCountry(model.countryCode + "");
            user.setCountryPhone(model.mobile + "");
        }

        return user;
    }

    @Override
    public void delete(UserModel user) {

        if (DaoManager.getInstance().getDatabaseManager() == null) {
            return;
        }

        if (user == null) {
            return;
        }

        // Drops the model from memory and deletes its row with a removal broadcast.
        cache.remove(user.getUserId());

        super.removeUser(user.getUserId());
    }

    public boolean isLoaded2() {
        // Reports the full-load flag, not the changed flag behind isLoaded.
        return allLoaded.get();
    }

    @Override
    public boolean hasUser(long userId) {

        // System ids and the current user count as present without any lookup.
        if (isSystemUser(userId)) {
            return true;
        }

        if (userId == AppUtils.getCurrentUserId()) {
            return true;
        }

        UserModel model = cache.get(userId);
        if (model != null) {
            return true;
        }

        // Before a full load a miss falls back to the database, whose result is not cached; after
        // it, a miss is final.
        if (!allLoaded.get()) {
            model = super.getUser(userId);
        }

        return model != null;
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        if (ids == null) return;

        // Cache entries go under the lock; the superclass then deletes all rows in one statement
        // and sends one removal notice.
        synchronized (this) {
            for (long id : ids) {
                if (cache.containsKey(id)) {
                    cache.remove(id);
                }
            }
        }
        super.deleteByIds(ids);
    }

    @Override
    public void removeUser(long userId) {
        // Drops the id from memory when cached, then deletes its row with a removal broadcast.
        if (cache.containsKey(userId)) {
            cache.remove(userId);
        }
        super.removeUser(userId);
    }

    @Override
    public void save(UserModel user, boolean isSimple) {
        user.setUpdateTime(System.currentTimeMillis());
        if (cache.containsKey(user.getUserId())) {
            UserModel old = cache.get(user.getUserId());
            if (!hasChanged(user, old)) {
                user.setBackground(old.getBackground());
                cacheUser(user);
                super.replaceUser(user, false);
                return;
            }
            user.setBackground(old.getBackground());
            cacheUser(user);
        } else {
            cacheUser(user);
        }

        // Changed or new users get the broadcast picked by isSimple in the superclass; the
        // unchanged path above skips it.
        super.save(user, isSimple);
    }

    @Override
    public boolean isLoaded() {
        // Returns the changed flag, which only reset sets and clearAll clears.
        return changed;
    }

    @Override
    public void reset() {
        // Only the first reset after clearAll broadcasts, e.g. two resets in a row send one notice
        // with a null user.
        if (!changed) {
            changed = true;
            DaoBroadcasts.sendUser("kDAOCategory_RowReplace", (UserModel) null);
        }
    }

    // fixed ids of the built-in system accounts
    private boolean isSystemUser(long userId) {
        return (userId == 10000L) || (userId == 10001L);
    }

}
