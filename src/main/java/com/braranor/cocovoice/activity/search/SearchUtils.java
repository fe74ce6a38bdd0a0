/*
 * Static search helpers that match a key against cached sessions, chat messages, contacts,
 * favourite groups, public accounts and group members. The text tests go through matches, a
 * substring test that ignores case and spaces. searchSessions is the most involved: it first
 * collects matching sessions into a map keyed by session id string, then merges in message hits. A
 * message result for a session replaces any session result for it. The add*Match helpers parse the
 * session id as a long, skip sessions whose id does not parse, and build placeholder models when a
 * user or public account is not cached.
 */
package com.braranor.cocovoice.activity.search;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.calllog.CallLogSearcher;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.search.manager.SearchManager;
import com.braranor.cocovoice.activity.search.result.GroupSearchModel;
import com.braranor.cocovoice.activity.search.result.MessageSearchModel;
import com.braranor.cocovoice.activity.search.result.PublicAccountSearchModel;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.activity.search.result.SessionSearchModel;
import com.braranor.cocovoice.activity.search.result.UserSearchModel;
import com.braranor.cocovoice.activity.session.list.SessionInfo;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchUtils {

    private static final String TAG = "b";

    /**
     * All filtering is left to CallLogSearcher, which gets every cached call log.
     */
    public static List<CallLogModel> searchCallLogs(String key) {
        List<CallLogModel> callLogs = CallLogHelper.getAllCallLogs();
        return CallLogSearcher.searchCallLogs(callLogs, key);
    }

    public static List<SearchModel> searchSessions(String key) {
        List<SearchModel> result = new ArrayList<SearchModel>();

        // An empty key returns an empty list before any cache or message query runs.
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        // The map is keyed by session id string, so each session yields at most one result, either
        // a session match or a message match.
        Map<String, SearchModel> searchMap = new HashMap<String, SearchModel>();

        List<SessionModel> sessions = DaoManager.getInstance().getSessionCache().listActiveSessions();
        // Each active session goes to the helper for its type. A session of none of the three
        // types adds nothing.
        for (SessionModel session : sessions) {
            if (session.isP2PSessionType()) {
                addSessionMatch(session, key, searchMap);
            } else if (session.isGroupSessionType()) {
                addGroupMatch(session, key, searchMap);
            } else if (session.isPublicAccountSessionType()) {
                addPublicAccountMatch(session, key, searchMap);
            }
        }

        AZusLog.d(TAG, "search session result size = " + searchMap.size());

        // A null result from the message query is treated as no hits.
        List<ChatMessageModel> messages = ChatMessageSender.findMessagesLike(key);
        if (messages == null) {
            messages = new ArrayList<ChatMessageModel>();
        }
        AZusLog.d(TAG, "search chat history result size = " + messages.size());
        if (messages != null) {
            for (ChatMessageModel message : messages) {
                String sessionId = message.getSessionid();

                // A session id that does not parse as a long is skipped. So is an id that is
                // literally -1, since -1 is the not-parsed marker.
                long sessionId2 = -1;
                try {
                    sessionId2 = Long.parseLong(sessionId);
                } catch (Exception e) {
                }
                if (sessionId2 == -1) {
                    continue;
                }

                // A new message result is built when the session has no entry or only a session
                // match. Any such match is replaced, so a session hit both by name and by messages
                // appears once, as a message result.
                if (searchMap.get(sessionId) == null || !(searchMap.get(sessionId) instanceof MessageSearchModel)) {
                    if (message.isPublicAccountMsg()) {
                        PublicAccountModel publicAccount = PublicAccountHelper.getPublicAccount(sessionId2);
                        MessageSearchModel messageSearchModel = null;

                        // An uncached public account gets a placeholder whose name is its numeric
                        // id.
                        if (publicAccount == null) {
                            publicAccount = new PublicAccountModel();
                            publicAccount.setName("" + sessionId2);
                            publicAccount.setPid(sessionId2);
                            SessionInfo sessionModel = SessionInfo.fromPublicAccount(publicAccount);
                            messageSearchModel = new MessageSearchModel(sessionModel);
                        } else {
                            messageSearchModel = new MessageSearchModel(publicAccount);
                        }

                        messageSearchModel.addMessage(message);
                        // Time keeps the row id of the first message seen for the session. The
                        // sort key is overwritten by each later message.
                        messageSearchModel.setTime(message.getRowid());
                        messageSearchModel.setSortKey(message.getMsgtime());
                        searchMap.put(sessionId, messageSearchModel);
                    } else if (message.isFromP2PTable()) {
                        UserModel user = UserDataManager.getUser(sessionId2);
                        MessageSearchModel messageSearchModel = null;

                        // An uncached user is represented by a placeholder that holds just the id.
                        if (user == null) {
                            user = new UserModel();
                            user.setUserId(sessionId2);
                            SessionInfo sessionModel = SessionInfo.fromUser(user, 0);
                            messageSearchModel = new MessageSearchModel(sessionModel);
                        } else {
                            messageSearchModel = new MessageSearchModel(user);
                        }

                        messageSearchModel.addMessage(message);
                        messageSearchModel.setTime(message.getRowid());
                        messageSearchModel.setSortKey(message.getMsgtime());
                        searchMap.put(sessionId, messageSearchModel);
                    } else if (message.isFromGroupTable()) {
                        GroupModel group = GroupFacade.getGroup(sessionId2);
                        // Messages of a group missing from the cache are dropped.
                        if (group != null) {
                            MessageSearchModel messageSearchModel;

                            messageSearchModel = new MessageSearchModel(group);
                            messageSearchModel.addMessage(message);
                            messageSearchModel.setTime(message.getRowid());
                            messageSearchModel.setSortKey(message.getMsgtime());
                            searchMap.put(sessionId, messageSearchModel);
                        }
                    }
                } else {
                    MessageSearchModel messageSearchModel = (MessageSearchModel) searchMap.get(sessionId);
                    messageSearchModel.addMessage(message);
                    // The sort key ends as the time of the last message for this session, in the
                    // order the query returned them.
                    messageSearchModel.setSortKey(message.getMsgtime());
                }
            }
        }

        Collections.sort(messages, new Comparator<ChatMessageModel>() {
            @Override
            public int compare(ChatMessageModel lhs, ChatMessageModel rhs) {
                return AppUtils.compare(lhs.getRowid(), rhs.getRowid());
            }
        });

        // Results come in HashMap order, and no ordering is applied here.
        result.addAll(searchMap.values());

        AZusLog.d(TAG, "search total result size = " + result.size());

        return result;
    }

    public static List<UserModel> searchContacts(String key) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // Without a key or a logged-in user there is nothing to search.
        if (TextUtils.isEmpty(key) || user == null) {
            return new ArrayList<UserModel>();
        }

        // Users known to the search manager are matched first, and friend matches are appended
        // after them.
        List<UserModel> users = SearchManager.getInstance().getUsers();

        List<UserModel> friendList = new ArrayList<UserModel>();

        List<FriendModel> friendModels = FriendFacade.getFriends();
        if (friendModels == null) {
            ;
        } else {
            for (FriendModel friendModel : friendModels) {
                UserModel userModel = UserDataManager.getUser(friendModel.getUserId());
                // A friend is kept only if cached, flagged by isBaba, not blocked, not the current
                // user, and with no contact id above zero.
                if (userModel != null && userModel.isBaba() && !BlockListHelper.isBlocked(userModel.getUserId()) &&
                        userModel.getUserId() != user.getUserId() && userModel.getContactId() <= 0) {
                    friendList.add(userModel);
                }
            }
        }

        if (AppUtils.isEmpty(users)) {
            users = new ArrayList<UserModel>();
        }

        List<UserModel> ret = new ArrayList<UserModel>();
        for (UserModel userInfo : users) {
            // A user matches by display name or by the decimal user id. For example, key "12"
            // matches id 51234.
            if (matches(userInfo.getDisplayName(), key) || matches("" + userInfo.getUserId(), key)) {
                ret.add(userInfo);
            }
        }

        for (UserModel userInfo : friendList) {
            if (matches(userInfo.getDisplayName(), key) || matches("" + userInfo.getUserId(), key)) {
                ret.add(userInfo);
            }
        }
        return ret;
    }

    public static List<GroupSearchModel> searchGroups(String key) {
        List<GroupInfo> favouriteGroups = UserPrefs.getFavouriteGroups();

        // Only groups saved as favourites are searched. An empty key or no favourites gives an
        // empty list.
        if (TextUtils.isEmpty(key) || AppUtils.isEmpty(favouriteGroups)) {
            return new ArrayList<GroupSearchModel>();
        }

        List<GroupSearchModel> ret = new ArrayList<GroupSearchModel>();
        for (GroupInfo group : favouriteGroups) {
            if (matches(group.getName(), key)) {
                GroupModel modelGroup = GroupFacade.getGroup(group.getGid());
                // The cached group is preferred. Otherwise a model is built from the stored
                // GroupInfo, so a favourite still shows when it is not cached.
                GroupSearchModel groupSearchModel = new GroupSearchModel(modelGroup != null ? modelGroup : new GroupModel(group), 0, null);
                groupSearchModel.setShowMemberCount(true);
                ret.add(groupSearchModel);
            }
        }

        // Results are ordered by getDisplayName2 through AppUtils.compare.
        Collections.sort(ret, new Comparator<GroupSearchModel>() {
            @Override
            public int compare(GroupSearchModel lhs, GroupSearchModel rhs) {
                return AppUtils.compare(lhs.getDisplayName2(), rhs.getDisplayName2());
            }

        });

        return ret;
    }

    public static List<PublicAccountSearchModel> searchPublicAccounts(String key) {
        List<PublicAccountModel> publicAcounts = PublicAccountHelper.getAllPublicAccounts();

        if (TextUtils.isEmpty(key) || AppUtils.isEmpty(publicAcounts)) {
            return new ArrayList<PublicAccountSearchModel>();
        }

        List<PublicAccountSearchModel> ret = new ArrayList<PublicAccountSearchModel>();
        for (PublicAccountModel account : publicAcounts) {
            // Only the account name is matched, not its id.
            if (matches(account.getName(), key)) {
                ret.add(new PublicAccountSearchModel(account));
            }
        }

        Collections.sort(ret, new Comparator<PublicAccountSearchModel>() {
            @Override
            public int compare(PublicAccountSearchModel lhs, PublicAccountSearchModel rhs) {
                return AppUtils.compare(lhs.getDisplayName2(), rhs.getDisplayName2());
            }

        });

        return ret;
    }

    public static List<UserSearchModel> searchGroupMembers(String key, Long groupId) {
        GroupModel group = GroupFacade.getGroup(groupId);

        // An unknown group id yields an empty list.
        if (group == null) {
            return new ArrayList<UserSearchModel>();
        }

        // Members come from the group's id set. A missing or empty set gives an empty list.
        Set<Long> users = group.getUserIdSet();

        if (TextUtils.isEmpty(key) || users == null || users.size() == 0) {
            return new ArrayList<UserSearchModel>();
        }

        ArrayList<UserSearchModel> ret = new ArrayList<UserSearchModel>();
        for (Long id : users) {
            UserModel user = UserDataManager.getUser(id);
            // Members missing from the user cache are skipped.
            if (user == null) {
                continue;
            }
            // isAdding false is passed through to each UserSearchModel.
            addUserMatch(user, key, ret, false);
        }
        return ret;
    }

    /**
     * Adds a P2P session when its name, its id, or the title of the model built from its user
     * matches the key.
     */
    private static void addSessionMatch(SessionModel sessionModel, String key, Map<String, SearchModel> searchMap) {
        if (sessionModel == null || searchMap == null) {
            return;
        } else {
            String sessionId = sessionModel.getSessionId();
            long sessionTime = sessionModel.getMsgTime();

            long sessionId2 = -1;
            try {
                sessionId2 = Long.parseLong(sessionId);
            } catch (Exception e) {
            }
            if (sessionId2 == -1) {
                return;
            }

            // When neither the session name nor the id matches, the user's title may still match.
            // A model is built and kept only if its title contains the key.
            if (!matches(sessionModel.getSessionName(), key) && !matches(sessionId, key)) {
                UserModel user = UserDataManager.getUser(sessionId2);
                SessionSearchModel sessionSearchModel = null;
                if (user == null) {
                    user = new UserModel();
                    user.setUserId(sessionId2);
                    SessionInfo sessionModel2 = SessionInfo.fromUser(user, 0);
                    sessionSearchModel = new SessionSearchModel(sessionModel2);
                } else {
                    sessionSearchModel = new SessionSearchModel(user);
                }

                // The sort key is the session's last message time.
                sessionSearchModel.setSortKey(sessionTime);

                if (matches(sessionSearchModel.getTitle(), key)) { // the title can match even when the session name does not
                    searchMap.put(sessionModel.getSessionId(), sessionSearchModel);
                }
            } else {
                UserModel user = UserDataManager.getUser(sessionId2);
                SessionSearchModel sessionSearchModel = new SessionSearchModel(user);
                sessionSearchModel.setSortKey(sessionTime);
                searchMap.put(sessionModel.getSessionId(), sessionSearchModel);
            }
        }
    }

    /**
     * Works like addSessionMatch for public-account sessions. It uses the public account cache,
     * and an uncached account gets a placeholder named by its numeric id.
     */
    private static void addPublicAccountMatch(SessionModel sessionModel, String key, Map<String, SearchModel> searchMap) {
        if (sessionModel == null || searchMap == null) {
            return;
        } else {
            String sessionId = sessionModel.getSessionId();
            long sessionTime = sessionModel.getMsgTime();

            long sessionId2 = -1;
            try {
                sessionId2 = Long.parseLong(sessionId);
            } catch (Exception e) {
            }
            if (sessionId2 == -1) {
                return;
            }

            if (!matches(sessionModel.getSessionName(), key) && !matches("" + sessionId, key)) {
                PublicAccountModel publicAccount = PublicAccountHelper.getPublicAccount(sessionId2);
                SessionSearchModel sessionSearchModel = null;
                if (publicAccount == null) {
                    publicAccount = new PublicAccountModel();
                    publicAccount.setName("" + sessionId2);
                    publicAccount.setPid(sessionId2);
                    SessionInfo sessionModel2 = SessionInfo.fromPublicAccount(publicAccount);
                    sessionSearchModel = new SessionSearchModel(sessionModel2);
                } else {
                    sessionSearchModel = new SessionSearchModel(publicAccount);
                }

                sessionSearchModel.setSortKey(sessionTime);

                if (matches(sessionSearchModel.getTitle(), key)) { // the title can match even when the session name does not
                    searchMap.put(sessionModel.getSessionId(), sessionSearchModel);
                }
            } else {
                PublicAccountModel publicAccount = PublicAccountHelper.getPublicAccount(sessionId2);
                SessionSearchModel sessionSearchModel = new SessionSearchModel(publicAccount);
                sessionSearchModel.setSortKey(sessionTime);
                searchMap.put(sessionModel.getSessionId(), sessionSearchModel);
            }
        }
    }

    /**
     * Group sessions match only on the session name. Neither the id nor a built title is tried.
     */
    private static void addGroupMatch(SessionModel sessionModel, String key, Map<String, SearchModel> searchMap) {
        if (sessionModel == null || searchMap == null) {
            return;
        } else {
            String sessionId = sessionModel.getSessionId();
            long sessionTime = sessionModel.getMsgTime();

            long sessionId2 = -1;
            try {
                sessionId2 = Long.parseLong(sessionId);
            } catch (Exception e) {
            }
            if (sessionId2 == -1) {
                return;
            }

            if (matches(sessionModel.getSessionName(), key)) {
                // The group comes from the cache by the parsed id.
                GroupModel group = GroupFacade.getGroup(sessionId2);
                SessionSearchModel sessionSearchModel = new SessionSearchModel(group);
                sessionSearchModel.setSortKey(sessionTime);
                searchMap.put(sessionModel.getSessionId(), sessionSearchModel);
            }
        }
    }

    private static void addUserMatch(UserModel user, String key, List<UserSearchModel> result, boolean isAdding) {
        if (user == null) {
            return;
        }

        // Matches the notification name, or the id with a leading plus. For example, key "+86"
        // matches user id 8612345, since "+8612345" contains "+86".
        if (matches(user.getNotificationName(false), key) || matches("+" + user.getUserId(), key)) {
            result.add(new UserSearchModel(user, 2, isAdding));
        }
    }

    public static boolean matches(String target, String key) {
        // An empty target never matches. A non-null key that is empty or only spaces always
        // matches, since indexOf of an empty string returns 0.
        if (TextUtils.isEmpty(target) || key == null) {
            return false;
        } else {
            AZusLog.d(TAG, "value ==" + target);
            // Both strings are trimmed, lowercased and stripped of spaces before the substring
            // test. For example, target "John Smith" and key "hn sm" become "johnsmith" and
            // "hnsm", which matches. Only the space character is removed, not tabs or other
            // whitespace.
            String realStr = target.trim().toLowerCase().replaceAll(" ", "");
            String realKeyStr = key.trim().toLowerCase().replaceAll(" ", "");
            return (realStr.indexOf(realKeyStr) >= 0);
        }
    }
}
