/*
 * Runs local keyword searches over call logs, chat sessions and messages, contacts, favourite
 * groups, public accounts and group members, and turns the matches into search result models.
 * Every text test goes through contains, which ignores case and spaces and finds the key anywhere
 * in the value. Message history search first matches sessions by name or id into a map keyed by
 * session id. It then folds matching messages into that map, so there is one result per session.
 * Contact searches collect matches and pass them to mergeByType, which buckets them by type and
 * sorts each bucket before joining them. Apart from the call log search, each search returns a new
 * empty list rather than null when the key is empty.
 */
package com.braranor.cocovoice.activity.search;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.calls.item.CallItemDataHelper;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.search.manager.SearchLocalManager;
import com.braranor.cocovoice.activity.search.model.SearchGroupModel;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.activity.search.model.SearchMsgModel;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountModel;
import com.braranor.cocovoice.activity.search.model.SearchSessionModel;
import com.braranor.cocovoice.activity.search.model.SearchUserModel;
import com.braranor.cocovoice.activity.session.item.SessionContactModel;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchHelper {
    private static final String LOG_TAG = SearchHelper.class.getSimpleName();

    /**
     * Loads every call log and leaves matching to CallItemDataHelper.filterCallLogs, so the rules
     * there, not contains, decide what is kept and what an empty key does.
     */
    public static List<CallLogModel> searchAllCallLogs(String key) {
        List<CallLogModel> callLogs = CallLogHelper.loadAllCallLogs();
        return CallItemDataHelper.filterCallLogs(callLogs, key);
    }

    /**
     * Returns at most one result per session id. Sessions whose name, id or derived title matches
     * become SearchSessionModel entries, and sessions with matching messages become SearchMsgModel
     * entries. The returned list takes the iteration order of a HashMap's values, so callers that
     * need an order must sort it.
     */
    public static List<SearchModel> searchAllMsgHistory(String key) {
        List<SearchModel> result = new ArrayList<SearchModel>();
        if (!TextUtils.isEmpty(key)) {
            // Keyed by session id string. A later put for the same id replaces the earlier result,
            // which is how a message match overrides a session match.
            Map<String, SearchModel> sessionMap = new HashMap<String, SearchModel>();

            // load all session and calculate sessions
            List<SessionModel> sessions = CocoDBFactory.getInstance().getSessionDao().loadAllSession();
            // Dispatches on the session kind. A session of any other kind is not matched by name
            // here, though its messages can still produce a result below.
            for (SessionModel session : sessions) {
                if (session.isP2PSessionType()) {
                    addP2PSessionMatch(session, key, sessionMap);
                } else if (session.isGroupSessionType()) {
                    addGroupSessionMatch(session, key, sessionMap);
                } else if (session.isPublicAccountSessionType()) {
                    addPublicAccountSessionMatch(session, key, sessionMap);
                }
            }

            // search session list
            AZusLog.d(LOG_TAG, "search session result size = " + sessionMap.size());

            // search chat message list
            List<ChatMessageModel> messages = ChatMessageHelper.searchMessages(key);
            AZusLog.d(LOG_TAG, "search chat history result size = " + messages.size());

            // combine the results
            if (messages != null) {
                // Folds each matching message into the per-session map, creating a result for a
                // session the first time one of its messages is seen.
                for (ChatMessageModel msg : messages) {
                    String sessionId = msg.getSessionid();
                    // A message's session id must parse as a long. The value -1 marks an id that
                    // failed to parse, so such messages are skipped, as is an id that is literally
                    // -1.
                    long uid = -1;
                    try {
                        uid = Long.parseLong(sessionId);
                    } catch (Exception e) {
                    }

                    if (uid == -1) {
                        continue;
                    }

                    // merge into an existing message result of the same session
                    if (sessionMap.get(sessionId) != null && sessionMap.get(sessionId) instanceof SearchMsgModel) {
                        ((SearchMsgModel) sessionMap.get(sessionId)).addMessage(msg);
                        ((SearchMsgModel) sessionMap.get(sessionId)).setTimestamp(msg.getMsgtime());
                    } else {
                        // No message result exists yet for this session. The slot is either empty
                        // or holds a SearchSessionModel from the session pass, and the new
                        // SearchMsgModel replaces it. Row id and timestamp come from this first
                        // message. Each later message of the same session resets the timestamp, so
                        // it ends as that of the last message in search order.
                        if (msg.isPublicAccountMsg()) {
                            PublicAccountModel publicAccount = PublicAccountHelper.getPlatformInfoById(uid);
                            // Unknown public account: a placeholder named after the uid, with the
                            // uid as its pid, keeps the result displayable instead of dropping it.
                            if (publicAccount == null) {
                                publicAccount = new PublicAccountModel();
                                publicAccount.setName("" + uid);
                                publicAccount.setPid(uid);
                                SessionContactModel model = SessionContactModel.getSessionContactModel(publicAccount);
                                SearchMsgModel searchMsgModel = new SearchMsgModel(model);
                                searchMsgModel.addMessage(msg);
                                searchMsgModel.setRowId(msg.getRowid());
                                searchMsgModel.setTimestamp(msg.getMsgtime());
                                sessionMap.put(sessionId, searchMsgModel);
                            } else {
                                SearchMsgModel searchMsgModel = new SearchMsgModel(publicAccount);
                                searchMsgModel.addMessage(msg);
                                searchMsgModel.setRowId(msg.getRowid());
                                searchMsgModel.setTimestamp(msg.getMsgtime());
                                sessionMap.put(sessionId, searchMsgModel);
                            }
                        } else if (msg.isFromP2PTable()) {
                            UserModel user = UserHelper.getUserModel(uid);
                            // Unknown user: a placeholder holding only the uid is wrapped in a
                            // SessionContactModel, so the message still yields a result.
                            if (user == null) {
                                user = new UserModel();
                                user.setUserId(uid);
                                SessionContactModel model = SessionContactModel.getSessionContactModel(user, 0);
                                SearchMsgModel searchMsgModel = new SearchMsgModel(model);
                                searchMsgModel.addMessage(msg);
                                searchMsgModel.setRowId(msg.getRowid());
                                searchMsgModel.setTimestamp(msg.getMsgtime());
                                sessionMap.put(sessionId, searchMsgModel);
                            } else {
                                SearchMsgModel searchMsgModel = new SearchMsgModel(user);
                                searchMsgModel.addMessage(msg);
                                searchMsgModel.setRowId(msg.getRowid());
                                searchMsgModel.setTimestamp(msg.getMsgtime());
                                sessionMap.put(sessionId, searchMsgModel);
                            }
                        } else if (msg.isFromGroupTable()) {
                            GroupModel group = GroupHelper.getGroupModel(uid);
                            // A group not found locally produces no result, unlike user and
                            // public-account messages, which fall back to placeholders.
                            if (group != null) {
                                SearchMsgModel searchMsgModel = new SearchMsgModel(group);
                                searchMsgModel.addMessage(msg);
                                searchMsgModel.setRowId(msg.getRowid());
                                searchMsgModel.setTimestamp(msg.getMsgtime());
                                sessionMap.put(sessionId, searchMsgModel);
                            }
                        }
                    }
                }
            }

            // sort the history
            Collections.sort(messages, new Comparator() {
                // Orders the message list by ascending row id using HelperFunc.compareLong. This
                // runs after the merge, so it does not change which message set each result's row
                // id.
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareRowIds((ChatMessageModel) lhs, (ChatMessageModel) rhs);
                }

                public int compareRowIds(ChatMessageModel lhs, ChatMessageModel rhs) {
                    return HelperFunc.compareLong(lhs.getRowid(), rhs.getRowid());
                }
            });

            // combine and return
            result.addAll(sessionMap.values());
            AZusLog.d(LOG_TAG, "search total result size = " + result.size());
        }

        return result;
    }

    /**
     * Adds a SearchSessionModel for a one-to-one session when the session name or the id text
     * contains the key. Example: key "55" matches session id "1550" directly. Otherwise it builds
     * the model, with a placeholder user for an unknown id, and keeps it only when the model's own
     * title contains the key. Does nothing for a null session or map.
     */
    private static void addP2PSessionMatch(SessionModel session, String key, Map<String, SearchModel> map) {
        if (session == null || map == null) {
            return;
        }

        String sessionId = session.getSessionId();
        long timestamp = session.getMsgTime();
        // A non-numeric session id leaves uid at -1, and the session is skipped.
        long uid = -1;
        try {
            uid = Long.parseLong(sessionId);
        } catch (Exception e) {
        }

        if (uid == -1) {
            return;
        }

        if (contains(session.getSessionName(), key) || contains(sessionId, key)) {
            UserModel user = UserHelper.getUserModel(uid);
            SearchSessionModel searchSession = new SearchSessionModel(user);
            searchSession.setTimestamp(timestamp);
            map.put(session.getSessionId(), searchSession);
        } else {
            UserModel user = UserHelper.getUserModel(uid);
            SearchSessionModel searchSession;
            if (user == null) {
                user = new UserModel();
                user.setUserId(uid);
                SessionContactModel model = SessionContactModel.getSessionContactModel(user, 0);
                searchSession = new SearchSessionModel(model);
            } else {
                searchSession = new SearchSessionModel(user);
            }

            searchSession.setTimestamp(timestamp);
            // Second-chance match on the title the model derives, for sessions whose stored name
            // and id did not contain the key.
            if (contains(searchSession.getTitle(), key)) {
                map.put(session.getSessionId(), searchSession);
            }
        }
    }

    /**
     * Uses the same two-stage test as the one-to-one case, but with public-account lookups. When
     * no account is found locally, it falls back to a placeholder account named after the uid.
     */
    private static void addPublicAccountSessionMatch(SessionModel session, String key, Map<String, SearchModel> map) {
        if (session == null || map == null) {
            return;
        }

        String sessionId = session.getSessionId();
        long timestamp = session.getMsgTime();
        long uid = -1;
        try {
            uid = Long.parseLong(sessionId);
        } catch (Exception e) {
        }

        if (uid == -1) {
            return;
        }

        if (contains(session.getSessionName(), key) || contains("" + sessionId, key)) {
            PublicAccountModel publicAccount = PublicAccountHelper.getPlatformInfoById(uid);
            SearchSessionModel searchSession = new SearchSessionModel(publicAccount);
            searchSession.setTimestamp(timestamp);
            map.put(session.getSessionId(), searchSession);
        } else {
            PublicAccountModel publicAccount = PublicAccountHelper.getPlatformInfoById(uid);
            SearchSessionModel searchSession;
            if (publicAccount == null) {
                publicAccount = new PublicAccountModel();
                publicAccount.setName("" + uid);
                publicAccount.setPid(uid);
                SessionContactModel model = SessionContactModel.getSessionContactModel(publicAccount);
                searchSession = new SearchSessionModel(model);
            } else {
                searchSession = new SearchSessionModel(publicAccount);
            }

            searchSession.setTimestamp(timestamp);
            if (contains(searchSession.getTitle(), key)) {
                map.put(session.getSessionId(), searchSession);
            }
        }
    }

    /**
     * Groups match only on the stored session name, not on the id or a derived title. A
     * non-numeric id is skipped before any lookup.
     */
    private static void addGroupSessionMatch(SessionModel session, String key, Map<String, SearchModel> map) {
        if (session == null || map == null) {
            return;
        }

        String sessionId = session.getSessionId();
        long timestamp = session.getMsgTime();
        long gid = -1;
        try {
            gid = Long.parseLong(sessionId);
        } catch (Exception e) {
        }

        if (gid == -1) {
            return;
        }

        if (contains(session.getSessionName(), key)) {
            GroupModel group = GroupHelper.getGroupModel(gid);
            SearchSessionModel searchSession = new SearchSessionModel(group);
            searchSession.setTimestamp(timestamp);
            map.put(session.getSessionId(), searchSession);
        }
    }

    /**
     * Filters the contact cache held by SearchLocalManager, matching the display name or the plain
     * digits of the user id. Results keep cache order, and an empty key or empty cache gives a new
     * empty list.
     */
    public static List<UserModel> searchAllContactsFromCache(String key) {
        List<UserModel> rst;
        List<UserModel> contacts = SearchLocalManager.getInstance().getContactCache();
        if (!TextUtils.isEmpty(key) && !HelperFunc.isEmpty(contacts)) {
            rst = new ArrayList<UserModel>();
            for (UserModel user : contacts) {
                if (contains(user.getDisplayName(), key) || contains("" + user.getUserId(), key)) {
                    rst.add(user);
                }
            }
        } else {
            rst = new ArrayList<UserModel>();
        }

        return rst;
    }

    /**
     * Loads contacts through ContactsHelper.loadAll(true) and keeps those whose display name or
     * "+"-prefixed user id contains the key. They are then ordered by mergeByType. Because of the
     * prefix, both "123" and "+123" match user 1234.
     */
    public static List<SearchUserModel> searchAllCocoContacts(String key) {
        List<SearchUserModel> rst;
        List<ContactsModel> contacts = ContactsHelper.loadAll(true);
        if (!TextUtils.isEmpty(key) && contacts != null && contacts.size() != 0) {
            List<SearchUserModel> models = new ArrayList<SearchUserModel>();
            for (ContactsModel contact : contacts) {
                addMatchingContact(contact, key, models, false);
            }

            rst = mergeByType(models);
        } else {
            rst = new ArrayList<SearchUserModel>();
        }

        return rst;
    }

    /**
     * Matches favourite groups by the name stored in settings. It prefers the local GroupModel and
     * falls back to one built from the GroupInfo, then flags every result as a favourite. The
     * results are sorted by display name with HelperFunc.compareString.
     */
    public static List<SearchGroupModel> searchAllFavoriteGroups(String key) {
        List<SearchGroupModel> rst;
        List<GroupInfo> groups = SettingHelper.getFavouriteGroups();
        if (!TextUtils.isEmpty(key) && !HelperFunc.isEmpty(groups)) {
            rst = new ArrayList<SearchGroupModel>();
            for (GroupInfo group : groups) {
                if (contains(group.getName(), key)) {
                    GroupModel model = GroupHelper.getGroupModel(group.getGid());
                    if (model == null) {
                        model = new GroupModel(group);
                    }
                    SearchGroupModel sg = new SearchGroupModel(model, 0, null);
                    sg.setFavorities(true);
                    rst.add(sg);
                }
            }
            Collections.sort(rst, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareDisplayNames((SearchGroupModel) lhs, (SearchGroupModel) rhs);
                }

                public int compareDisplayNames(SearchGroupModel lhs, SearchGroupModel rhs) {
                    return HelperFunc.compareString(lhs.getDisplayName(), rhs.getDisplayName());
                }
            });
        } else {
            rst = new ArrayList<SearchGroupModel>();
        }

        return rst;
    }

    /**
     * Keeps the public accounts whose name contains the key and sorts them by display name with
     * HelperFunc.compareString.
     */
    public static List<SearchPublicAccountModel> searchAllPublicAccounts(String key) {
        List<SearchPublicAccountModel> rst;
        List<PublicAccountModel> pas = PublicAccountHelper.loadAllPlatformInfo();
        if (!TextUtils.isEmpty(key) && !HelperFunc.isEmpty(pas)) {
            rst = new ArrayList<SearchPublicAccountModel>();
            for (PublicAccountModel pa : pas) {
                if (contains(pa.getName(), key)) {
                    rst.add(new SearchPublicAccountModel(pa));
                }
            }
            Collections.sort(rst, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareDisplayNames((SearchPublicAccountModel) lhs, (SearchPublicAccountModel) rhs);
                }

                public int compareDisplayNames(SearchPublicAccountModel lhs, SearchPublicAccountModel rhs) {
                    return HelperFunc.compareString(lhs.getDisplayName(), rhs.getDisplayName());
                }
            });
        } else {
            rst = new ArrayList<SearchPublicAccountModel>();
        }

        return rst;
    }

    /**
     * gid must be non-null because it is unboxed before the lookup. Members not found by
     * UserHelper are skipped, and the rest match on notification name or the "+"-prefixed id.
     * Results follow the iteration order of the group's id set and are not passed through
     * mergeByType.
     */
    public static List<SearchUserModel> searchMemberInGroup(String key, Long gid) {
        List<SearchUserModel> rst;
        GroupModel group = GroupHelper.getGroupModel(gid.longValue());
        if (group == null) {
            rst = new ArrayList<SearchUserModel>();
        } else {
            Set<Long> uids = group.getUserIdSet();
            if (TextUtils.isEmpty(key) || uids == null || uids.size() == 0) {
                rst = new ArrayList<SearchUserModel>();
            } else {
                rst = new ArrayList<SearchUserModel>();
                for (Long uid : uids) {
                    UserModel user = UserHelper.getUserModel(uid.longValue());
                    if (user != null) {
                        addMatchingUser(user, key, rst, false);
                    }
                }
            }
        }

        return rst;
    }

    /**
     * Matches on display name or the "+"-prefixed id, like searchAllCocoContacts. It also leaves
     * out blocked users and users who are neither Baba users nor allowed free SMS by
     * SomaConfigMgr.
     */
    public static List<SearchUserModel> searchForCreateChat(String key) {
        List<SearchUserModel> rst;
        List<ContactsModel> contacts = ContactsHelper.loadAll(true);
        if (TextUtils.isEmpty(key) || contacts == null || contacts.size() == 0) {
            rst = new ArrayList<SearchUserModel>();
        } else {
            List<SearchUserModel> models = new ArrayList<SearchUserModel>();
            for (ContactsModel model : contacts) {
                long uid = model.getUserId();
                if (contains(model.getDisplayName(), key) || contains("+" + uid, key)) {
                    // The empty branch is the exclusion. A match is kept only when the user is not
                    // blocked and is either a Baba user or supported for free SMS.
                    if (BlockHelper.isBlock(uid)
                            || (!ContactsHelper.isBabaUser(uid) && !SomaConfigMgr.getInstance().supportFreeSms(uid))) {

                    } else {
                        models.add(new SearchUserModel(model, 2, false));
                    }
                }
            }

            rst = mergeByType(models);
        }

        return rst;
    }

    /**
     * Matches the same way as searchAllCocoContacts, but over a list the caller supplies instead
     * of loading all contacts.
     */
    public static List<SearchUserModel> searchForCreateChat3(String key, List<ContactsModel> chatablecontactslList) {
        List<SearchUserModel> rst;
        if (TextUtils.isEmpty(key) || chatablecontactslList == null || chatablecontactslList.size() == 0) {
            rst = new ArrayList<SearchUserModel>();
        } else {
            List<SearchUserModel> models = new ArrayList<SearchUserModel>();
            for (ContactsModel contact : chatablecontactslList) {
                addMatchingContact(contact, key, models, false);
            }

            rst = mergeByType(models);
        }

        return rst;
    }

    /**
     * Adds a model of type 2, which mergeByType places in its display-name bucket, when the
     * display name or "+"-prefixed id contains the key. The isHight flag is passed through
     * unchanged, and a null contact is ignored.
     */
    private static void addMatchingContact(ContactsModel contact, String key, List<SearchUserModel> models,
            boolean isHight) {
        if (contact != null) {
            if (contains(contact.getDisplayName(), key) || contains("+" + contact.getUserId(), key)) {
                models.add(new SearchUserModel(contact, 2, isHight));
            }
        }
    }

    /**
     * Same as addMatchingContact, but tests the user's notification name obtained with
     * getNotificationName(false).
     */
    private static void addMatchingUser(UserModel user, String key, List<SearchUserModel> models, boolean isHight) {
        if (user != null) {
            if (contains(user.getNotificationName(false), key) || contains("+" + user.getUserId(), key)) {
                models.add(new SearchUserModel(user, 2, isHight));
            }
        }
    }

    /**
     * Splits models by getTypes: type 2 goes to display names, type 3 to aliases, and any other
     * type is dropped. It sorts the buckets and concatenates them as highlights, display names,
     * aliases, then screen names. Type 2 models, which every caller here creates, end up sorted by
     * getmUserInfoDB().getName(). Null or empty input gives a new empty list.
     */
    private static List<SearchUserModel> mergeByType(List<SearchUserModel> models) {
        List<SearchUserModel> rst = new ArrayList<SearchUserModel>();

        if (models == null || models.size() == 0) {
            return rst;
        }

        List<SearchUserModel> hightlights = new ArrayList<SearchUserModel>();
        List<SearchUserModel> displaynames = new ArrayList<SearchUserModel>();
        List<SearchUserModel> aliases = new ArrayList<SearchUserModel>();
        List<SearchUserModel> screennames = new ArrayList<SearchUserModel>();

        for (SearchUserModel model : models) {
            switch (model.getTypes()) {
            case 2:
                displaynames.add(model);
                break;

            case 3:
                aliases.add(model);
                break;

            default:
                break;
            }
        }

        sortEachTypeGroup(hightlights, displaynames, aliases, screennames);
        appendAll(rst, hightlights);
        appendAll(rst, displaynames);
        appendAll(rst, aliases);
        appendAll(rst, screennames);

        return rst;
    }

    /**
     * to check if the text match the key or not
     */
    public static boolean contains(String value, String key) {
        // Trims, lower-cases and strips spaces from both strings, then tests whether the key is a
        // substring. Example: value "John Smith" and key "n s" become "johnsmith" and "ns", found
        // at index 3, so the result is true. An empty value or null key gives false.
        boolean match = false;
        if (!TextUtils.isEmpty(value) && key != null) {
            AZusLog.d(LOG_TAG, "value =="+value);
            
            // Only the space character is removed. Tabs and other whitespace stay in the text and
            // still have to match.
            String lowerCaseVal = value.trim().toLowerCase().replaceAll(" ", "");
            String lowerCaseKey = key.trim().toLowerCase().replaceAll(" ", "");
            int kIndex = lowerCaseVal.indexOf(lowerCaseKey);
            match = kIndex >= 0 ? true : false;
        }
        return match;
    }

    /**
     * Leaves rst unchanged when either list is null or models is empty.
     */
    private static void appendAll(List<SearchUserModel> rst, List<SearchUserModel> models) {
        if (rst == null || models == null || models.size() <= 0) {
            return;
        }
        rst.addAll(models);
    }

    /**
     * Sorts each non-empty bucket in place with HelperFunc.compareString, reading fields from
     * getmUserInfoDB(): highlights by alias, display names by name, and aliases by display name.
     */
    private static void sortEachTypeGroup(List<SearchUserModel> hightlights, List<SearchUserModel> displaynames,
            List<SearchUserModel> aliases, List<SearchUserModel> screennames) {
        if (hightlights != null && hightlights.size() > 0) {
            Collections.sort(hightlights, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareAliases((SearchUserModel) lhs, (SearchUserModel) rhs);
                }

                public int compareAliases(SearchUserModel lhs, SearchUserModel rhs) {
                    return HelperFunc.compareString(lhs.getmUserInfoDB().getAlias(),
                            rhs.getmUserInfoDB().getAlias());
                }
            });
        }

        if (displaynames != null && displaynames.size() > 0) {
            Collections.sort(displaynames, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareNames((SearchUserModel) lhs, (SearchUserModel) rhs);
                }

                public int compareNames(SearchUserModel lhs, SearchUserModel rhs) {
                    return HelperFunc.compareString(lhs.getmUserInfoDB().getName(), rhs.getmUserInfoDB().getName());
                }
            });
        }

        if (aliases != null && aliases.size() > 0) {
            Collections.sort(aliases, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareDisplayNames((SearchUserModel) lhs, (SearchUserModel) rhs);
                }

                public int compareDisplayNames(SearchUserModel lhs, SearchUserModel rhs) {
                    return HelperFunc.compareString(lhs.getmUserInfoDB().getDisplayName(), rhs.getmUserInfoDB()
                            .getDisplayName());
                }
            });
        }

        if (screennames != null && screennames.size() > 0) {
            Collections.sort(displaynames, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEqual((SearchUserModel) lhs, (SearchUserModel) rhs);
                }

                public int compareEqual(SearchUserModel lhs, SearchUserModel rhs) {
                    return 1;
                }
            });
        }
    }
}
