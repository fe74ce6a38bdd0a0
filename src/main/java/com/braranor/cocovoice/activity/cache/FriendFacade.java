/*
 * Static helpers between callers and the friendship layer: some methods pass requests to the
 * FriendShipServiceImpl singleton, and others read and write the friend and friendship-notify
 * caches that DaoManager supplies. Each cache method first fetches its DAO. When that DAO is null,
 * the method does nothing or returns an empty or false result. syncFriendList reconciles the local
 * friend cache with a server friend list: it saves each friend the server returns and deletes,
 * through deleteFriend, any local entry the server no longer lists. uploadContacts turns a phone
 * map into contact protos and sends them as a match request, passing the caller's listener along.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.braranor.cocovoice.bizlogicservice.impl.FriendShipServiceImpl;
import com.braranor.cocovoice.bizlogicservice.ListenerContainer.Listener;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.FriendDao;
import com.braranor.cocovoice.dao.FriendShipNotifyDao;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.friendship.proto.ContactUnformatedPB;
import com.selvevik.javaserver.friendship.proto.GetFriendsListWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FriendFacade {

    private static final String EMPTY_TEXT = "";

    /**
     * When no user is logged in, this returns without sending anything and without calling the
     * listener.
     */
    public static void uploadContacts(Map<String, String> phones, Listener listener) {
        if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        List<ContactUnformatedPB> contactList = buildContactList(phones);
        GetMatchUserParam matchParam = new GetMatchUserParam.Builder().phones(contactList).build();
        FriendShipServiceImpl.getInstance().getMatchUsers(matchParam, listener);
    }

    /**
     * Keys are phone numbers and values are display names. An entry whose value equals its key
     * gets an empty name, so {"123":"123"} yields ("123", "") and {"123":"Ann"} yields ("123",
     * "Ann"). Entries with an empty or null key are dropped.
     */
    private static List<ContactUnformatedPB> buildContactList(Map<String, String> phones) {
        List<ContactUnformatedPB> contactList = new ArrayList<ContactUnformatedPB>();
        for (Map.Entry<String, String> entry : phones.entrySet()) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                String name = EMPTY_TEXT;
                if (!key.equals(entry.getValue())) {
                    name = entry.getValue();
                }
                ContactUnformatedPB contact = new ContactUnformatedPB(key, name, false);
                contactList.add(contact);
            }
        }
        return contactList;
    }

    /**
     * Passes uid and note straight to the service's addFriendWithoutContact request; nothing local
     * is written here.
     */
    public static void updateFriendNote(long uid, String note) {
        FriendShipServiceImpl.getInstance().addFriendWithoutContact(uid, note);
    }

    public static void sendFriendShipNotify(FriendShipNotifyModel notify) {
        FriendShipServiceImpl.getInstance().acceptFriendWithoutContact(notify);
    }

    /**
     * Forwards friendId to the service's getFriendsListWithoutContact call; no cache work happens
     * here.
     */
    public static void replyFriendRequest(Long friendId) {
        FriendShipServiceImpl.getInstance().getFriendsListWithoutContact(friendId);
    }

    public static void cancelFriendRequest(long uid) {
        FriendShipServiceImpl.getInstance().deleteFriendWithoutContact(uid);
    }

    /**
     * Example: the local cache holds 1, 2, 3 and the server sends 2 and 4. Friend 2 is found and
     * taken off the working list, 2 and 4 are saved, and the leftovers 1 and 3 are deleted. A null
     * DAO, a null response or a null friends list leaves the cache unchanged, and null accounts
     * are skipped.
     */
    public static void syncFriendList(GetFriendsListWithoutContactResponse response) {
        FriendDao friendDao = DaoManager.getInstance().getFriendCache();
        if (friendDao == null) {
            return;
        }
        if (response == null || response.friends == null) {
            return;
        }
        List<FriendModel> friendList = friendDao.getFriends();
        int index;
        for (BabaAccountPB account : response.friends) {
            if (account == null) {
                continue;
            }

            //init user
            UserDataManager.getUser(account.uid);
            // Linear search by user id, reset for each account; -1 means the friend is new
            // locally.
            index = -1;
            for (int i = 0; i < friendList.size(); i++) {
                if (friendList.get(i) != null && friendList.get(i).getUserId() == account.uid) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                // Removing the match leaves friendList holding only friends the server did not
                // return, and the loop after this one deletes those.
                friendList.remove(index);
            }

            FriendModel f = new FriendModel();
            f.setUserId(account.uid);
            // Saved for every server friend, new or existing, with only the user id set.
            friendDao.saveFriend(f);
        }

        if (!friendList.isEmpty()) {
            for (FriendModel f : friendList) {
                FriendFacade.deleteFriend(f.getUserId());
            }
        }


    }

    /**
     * Always returns a new ArrayList, never null; it is empty when the DAO is missing or its list
     * is null.
     */
    public static List<FriendModel> getFriends() {
        List<FriendModel> friends = new ArrayList<FriendModel>();
        FriendDao friendDao = DaoManager.getInstance().getFriendCache();
        if (friendDao == null) {
            return friends;
        }
        List<FriendModel> friendList = friendDao.getFriends();
        if (friendList == null) {
            return friends;
        }
        friends.addAll(friendDao.getFriends());
        return friends;
    }

    public static List<FriendShipNotifyModel> getFriendShipNotifies() {
        List<FriendShipNotifyModel> notifies = new ArrayList<FriendShipNotifyModel>();
        FriendShipNotifyDao notifyDao = DaoManager.getInstance().getFriendShipNotifyCache();
        if (notifyDao == null) {
            return notifies;
        }
        List<FriendShipNotifyModel> notifyList = notifyDao.getFriendShipNotifies();
        if (notifyList == null) {
            return notifies;
        }
        notifies.addAll(notifyList);
        // Negating AppUtils.compare reverses its order on getMsgSrvTime. If that compare ranks
        // smaller times first, the newest notify comes first; for example, times 10 and 20 sort as
        // 20, 10.
        Collections.sort(notifies, new Comparator<FriendShipNotifyModel>() {
            @Override
            public int compare(FriendShipNotifyModel lhs, FriendShipNotifyModel rhs) {
                return -AppUtils.compare(lhs.getMsgSrvTime(), rhs.getMsgSrvTime());
            }
        });
        return notifies;
    }

    public static void saveFriendShipNotify(FriendShipNotifyModel notify) {
        FriendShipNotifyDao notifyDao = DaoManager.getInstance().getFriendShipNotifyCache();
        if (notifyDao == null) {
            return;
        }
        notifyDao.saveFriendShipNotify(notify);
    }

    public static void saveFriend(FriendModel friend) {
        FriendDao friendDao = DaoManager.getInstance().getFriendCache();
        if (friendDao == null) {
            return;
        }
        friendDao.saveFriend(friend);
    }

    public static void deleteFriend(long uid) {
        FriendDao friendDao = DaoManager.getInstance().getFriendCache();
        if (friendDao == null) {
            return;
        }
        friendDao.deleteFriend(uid);
    }

    public static void deleteFriendShipNotify(long uid) {
        FriendShipNotifyDao notifyDao = DaoManager.getInstance().getFriendShipNotifyCache();
        if (notifyDao == null) {
            return;
        }
        notifyDao.deleteFriendShipNotify(uid);
    }

    /**
     * False when the cache is unavailable, otherwise whatever the DAO reports.
     */
    public static boolean isFriend(long uid) {
        FriendDao friendDao = DaoManager.getInstance().getFriendCache();
        if (friendDao == null) {
            return false;
        }
        return friendDao.isFriend(uid);
    }
}
