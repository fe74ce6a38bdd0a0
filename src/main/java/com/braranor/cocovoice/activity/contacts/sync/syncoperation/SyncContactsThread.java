/*
 * Keeps this app's contacts-provider account in step with the device address book. Each run
 * snapshots the device contacts and the raw contacts already in the account. It then deletes
 * account entries that are invalid or no longer backed by a device phone. Finally it adds one
 * entry per app user found among the device phones. loadData, overriding the base-class hook,
 * performs a run; the snapshot fields are replaced at the start of each run and only hold
 * meaningful data after loadContactsSnapshot.
 */
package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.base.AbstractTaskThreadLimitCount;
import com.braranor.cocovoice.activity.contacts.sync.bean.SyncUser;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactDB;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactsFactory;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.UserCacheServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncContactsThread extends AbstractTaskThreadLimitCount {
    private static SyncContactsThread instance = null;
    /**
     * Device contacts keyed by contact id, taken from the latest snapshot.
     */
    private Map<Integer, AndroidContactDB> contactDbById;
    /**
     * Contact ids in the factory's order. The scan follows this order, so when two device contacts
     * map to the same user id, the first one supplies the name.
     */
    private List<Integer> sortedContactIds;
    /**
     * Raw phone strings from the keys of the device phone-to-name map; a synced user whose stored
     * phone appears here is kept.
     */
    private Set<String> phoneNumbers;
    /**
     * Positive user ids derived from the device phones using the logged-in user's country code.
     */
    private Set<Long> formatUserIds;
    /**
     * Declared volatile so that a set assigned by startQueryForUserChange is visible to the thread
     * running loadData. The code only ever replaces this set and never adds to it in place.
     */
    private volatile Set<Long> babaUserIds;
    /**
     * Raw contacts already present in the account, keyed by user id.
     */
    private Map<Long, SyncUser> accountUsersById;

    private SyncContactsThread() {
        this.contactDbById = new HashMap();
        this.sortedContactIds = new ArrayList();
        this.phoneNumbers = new HashSet();
        this.formatUserIds = new HashSet();
        this.babaUserIds = new HashSet();
        this.accountUsersById = new HashMap();
        this.setName(this.getClass().getSimpleName());
    }

    /**
     * Builds the worker on first use and passes 10000 to the base class's setSleepTime. After
     * exitSyncContacts, the next call builds a fresh worker.
     */
    public static synchronized SyncContactsThread getInstance() {
        if (instance == null) {
            instance = new SyncContactsThread();
            instance.setSleepTime(10000);
        }

        return instance;
    }

    /**
     * A null result counts as empty, and isSameSet never treats an empty set as equal, so an empty
     * result always requests a run.
     */
    public void startQueryForUserChange() {
        Set<Long> newBabaUserIds = UserHelper.loadAllBabaUids(true);
        if (newBabaUserIds == null) {
            newBabaUserIds = new HashSet();
        }

        // Publishes a fresh copy rather than mutating the set the worker may be reading.
        if (isSameSet(this.babaUserIds, (Set) newBabaUserIds)) {
            AZusLog.i("SyncContactsThread", "old cocouser may equals new,so no need synccontact");
        } else {
            this.babaUserIds = new HashSet((Collection) newBabaUserIds);
            super.startQuery();
        }

    }

    @Override
    public void loadData() {
        // Fills the ids if none are known, although loadContactsSnapshot reloads them later in the
        // same run.
        if (this.babaUserIds.isEmpty()) {
            this.babaUserIds = UserHelper.loadAllBabaUids(true);
        }

        // A run proceeds only for a logged-in user whose id is not -1 and whose country code is
        // non-negative; otherwise loadData does nothing.
        if (LoginedUserMgr.getCurrentLoginedUser() != null && LoginedUserMgr.getCurrentLoginedUser().getUserId() != -1L) {
            int CorutryInt = LoginedUserMgr.getCurrentLoginedUser().getCountryInt();
            if (CorutryInt >= 0) {
                AZusLog.i("SyncContactsThread", "synccontactBegin");
                long beginLoadTime = System.currentTimeMillis();
                // Without permission to read contacts, every account is deleted instead of being
                // synced.
                if (!AndroidContactsFactory.hasAllowReadContacts()) {
                    ContactManager.deleteALLAccount(BabaApplication.getAppContext());
                } else if (Build.VERSION.SDK_INT >= 5) {
                    String userIdStr = this.getCurrentUserIdString();
                    if (!TextUtils.isEmpty(userIdStr)) {
                        // Creates the account first; the sync only continues if the existence
                        // check then finds it.
                        ContactManager.createAccount(BabaApplication.getAppContext(), userIdStr);
                        if (ContactManager.isExistAccount(BabaApplication.getAppContext(), userIdStr)) {
                            if (!this.loadContactsSnapshot(userIdStr)) {
                                return;
                            }

                            AZusLog.i("SyncContactsThread", "get init cost" + (System.currentTimeMillis() - beginLoadTime));
                            // An empty address book ends the run before any deletion, so existing
                            // account entries stay in place.
                            if (this.hasContactData(this.contactDbById, this.sortedContactIds)) {
                                Map<Long, SyncUser> addedUserMap = new HashMap();
                                List<SyncUser> deleteContacts = new ArrayList();
                                Map<Long, SyncUser> toSyncContacts = new HashMap();
                                // Invalid account users go straight to deletion; valid ones become
                                // keep-candidates keyed by user id.
                                Iterator iterator = this.accountUsersById.entrySet().iterator();

                                while (iterator.hasNext()) {
                                    Map.Entry<Long, SyncUser> entry = (Map.Entry) iterator.next();
                                    if (((SyncUser) entry.getValue()).isValid()) {
                                        toSyncContacts.put((Long) entry.getKey(), entry.getValue());
                                    } else {
                                        deleteContacts.add(entry.getValue());
                                    }
                                }

                                iterator = this.sortedContactIds.iterator();

                                while (iterator.hasNext()) {
                                    Integer cid = (Integer) iterator.next();
                                    AndroidContactDB contact = (AndroidContactDB) this.contactDbById.get(cid);
                                    if (contact != null) {
                                        Set<String> phoneNumbers = contact.getPhones();
                                        if (phoneNumbers != null && phoneNumbers.size() != 0) {
                                            Iterator phoneIterator = phoneNumbers.iterator();

                                            while (phoneIterator.hasNext()) {
                                                String phone = (String) phoneIterator.next();
                                                if (!TextUtils.isEmpty(phone)) {
                                                    String formatPhone = contact.getOriginalPhone(phone);
                                                    long userId = FormatUserIdHelper.getFormatUserid(CorutryInt, formatPhone);
                                                    // A phone adds a user only if it formats to a
                                                    // positive id that is a known app user, is not
                                                    // already a valid account entry, and was not picked
                                                    // from an earlier contact. For example, if two
                                                    // contacts both have phones formatting to 42, only
                                                    // the earlier contact in sortedContactIds yields
                                                    // user 42.
                                                    if (userId > 0L && this.babaUserIds.contains(userId) && null == toSyncContacts.get(userId) && !addedUserMap.containsKey(userId)) {
                                                        SyncUser newUser = new SyncUser(userId, contact.getName(), formatPhone);
                                                        addedUserMap.put(userId, newUser);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                for (SyncUser syncUser : toSyncContacts.values()) {
                                    // A valid entry survives only if it has a phone, that phone is
                                    // still a device phone or its user id is still derived from
                                    // one, and the user cache still marks it as an app user. If
                                    // any of these fails, the entry is deleted.
                                    if (syncUser.mPhone != null && (this.phoneNumbers.contains(syncUser.mPhone) || this.formatUserIds.contains(syncUser.mUserId)) && UserCacheServiceMgr.isBabaUser(syncUser.mUserId)) {
                                        continue;
                                    }
                                    deleteContacts.add(syncUser);
                                }

                                // Valid entries deleted here are never re-added in the same run,
                                // because the scan skipped every id in toSyncContacts; invalid
                                // entries, by contrast, can be deleted and re-added within one
                                // run.
                                if (deleteContacts.size() > 0) {
                                    ContactManager.deleteContacts(BabaApplication.getAppContext(), userIdStr, deleteContacts);
                                }

                                AZusLog.i("SyncContactsThread", "deleteContactsList.size:" + deleteContacts.size());
                                AZusLog.i("SyncContactsThread", "get difflist cost" + (System.currentTimeMillis() - beginLoadTime));
                                if (addedUserMap.size() > 0) {
                                    ContactManager.syncContacts(BabaApplication.getAppContext(), userIdStr, new ArrayList(addedUserMap.values()));
                                }

                                AZusLog.i("SyncContactsThread", "addContactsList.size:" + addedUserMap.size());
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Destroys the worker and clears the singleton, so that getInstance later creates a new one.
     */
    public static synchronized void exitSyncContacts() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }

    }

    /**
     * Assumes the caller has checked for a logged-in user; returns null for id -1 and otherwise
     * the id in decimal.
     */
    private String getCurrentUserIdString() {
        long userid = LoginedUserMgr.getCurrentLoginedUser().getUserId();
        return -1L == userid ? null : "" + userid;
    }

    /**
     * Replaces every snapshot field and returns true. The country code falls back to 0 when no
     * user is logged in.
     */
    private boolean loadContactsSnapshot(String account) {
        this.contactDbById = AndroidContactsFactory.getAllContacts();
        // Stores the key-set view of the returned map, not a separate copy.
        this.phoneNumbers = AndroidContactsFactory.getContactPhoneNameMap().keySet();
        this.formatUserIds.clear();
        Iterator phoneIterator = this.phoneNumbers.iterator();

        while (phoneIterator.hasNext()) {
            String phone = (String) phoneIterator.next();
            UserModel model = LoginedUserMgr.getCurrentLoginedUser();
            int corutry = 0;
            if (model != null) {
                corutry = model.getCountryInt();
            }

            long uid = FormatUserIdHelper.getFormatUserid(corutry, phone);
            if (uid > 0L) {
                this.formatUserIds.add(uid);
            }
        }

        this.sortedContactIds = AndroidContactsFactory.getSortedIds();
        this.accountUsersById = ContactManager.getAllAccountContactsUserIdMap(BabaApplication.getAppContext(), account);
        this.babaUserIds = UserHelper.loadAllBabaUids(true);
        return true;
    }

    /**
     * True only when both sets are non-null, non-empty, the same size, and every new element is in
     * the old set. For example, {1,2} vs {2,1} gives true; {1,2} vs {1,3} logs 3 and gives false;
     * two empty sets give false.
     */
    private static <T> boolean isSameSet(Set<T> oldSet, Set<T> newSet) {
        boolean bResult = false;
        if (null != oldSet && !oldSet.isEmpty() && null != newSet && !newSet.isEmpty()) {
            AZusLog.i("SyncContactsThread", "oldSet.size,newSet.size--" + oldSet.size() + "," + newSet.size());
            if (oldSet.size() == newSet.size()) {
                Iterator<T> iterator = newSet.iterator();

                Object s;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    s = iterator.next();
                } while (oldSet.contains(s));

                AZusLog.i("SyncContactsThread", "oldSet doesnt contains s:==" + s);
            }

            return bResult;
        } else {
            return false;
        }
    }

    /**
     * Both the contact map and the id list must be non-null and non-empty; otherwise the method
     * logs and returns false.
     */
    private boolean hasContactData(Map<Integer, AndroidContactDB> contacts, List<Integer> sortedIds) {
        if (contacts != null && sortedIds != null && contacts.size() != 0 && sortedIds.size() != 0) {
            return true;
        } else {
            AZusLog.i("SyncContactsThread", "loadUIData allContacts is null");
            return false;
        }
    }
}
