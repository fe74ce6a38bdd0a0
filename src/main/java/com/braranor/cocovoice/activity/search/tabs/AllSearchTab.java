/*
 * Builds the mixed search result list in which every category is searched at once. A request is
 * handed to SearchManager together with this fragment's handler. loadResults then calls the five
 * add* section builders in an order picked by the tab index read at creation, and appends trailing
 * rows. When the request type is 0, each builder adds a header, at most three rows and a
 * SearchMoreItem; that item carries a new request with the same session and keyword but a single
 * category. addChatHistory sets the static specialItem that loadResults reads afterwards, so chat
 * history has to be built before that trailing section is added.
 */
package com.braranor.cocovoice.activity.search.tabs;

import android.content.Context;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.calllog.CallLogListItem;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.calllog2.UserComparator;
import com.braranor.cocovoice.activity.contactitem.UserContactItem2;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.comparator.CallLogTimeComparator;
import com.braranor.cocovoice.activity.search.comparator.SearchItemComparator;
import com.braranor.cocovoice.activity.search.comparator.TimestampComparator;
import com.braranor.cocovoice.activity.search.result.GroupSearchModel;
import com.braranor.cocovoice.activity.search.result.PublicAccountSearchModel;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.activity.search.manager.SearchManager;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.row.SearchGroupsItem;
import com.braranor.cocovoice.activity.search.row.SearchHeadItem;
import com.braranor.cocovoice.activity.search.row.SearchItem;
import com.braranor.cocovoice.activity.search.row.SearchMoreItem;
import com.braranor.cocovoice.activity.search.row.SearchPublicAccountsItem;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllSearchTab extends AbstractSearchFragment {
    private static final String logTag = "c";
    /**
     * Picks the section order in loadResults. It is -1 until onCreate2 runs and 2 when the intent
     * has no extra, and 2 falls into the default order.
     */
    private int activeTabIndex = -1;
    /**
     * Static, so every instance and the static builders share it. Only addChatHistory writes it,
     * and each of its runs first resets it to null.
     */
    private static SearchItem specialItem;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        activeTabIndex = getIntent2().getIntExtra("tabActiveIndex", 2);
    }

    @Override
    protected void onSearchRequest(SearchRequestBean searchRequest) {
        super.onSearchRequest(searchRequest);
        // SearchManager is given this fragment's handler to report the result back on.
        SearchManager.getInstance().search(searchRequest, getHandler());
    }

    @Override
    protected List<ListItem> loadResults(SearchResult result) {
        List<ListItem> list = new ArrayList<ListItem>();
        // Index 0 leads with chat history and index 4 leads with call history. Any other value,
        // including the default 2, leads with contacts. A section adds nothing when its data is
        // empty, so missing categories leave no trace.
        if (activeTabIndex == 0) {
            addChatHistory(getContext(), result, list);
            addContacts(getContext(), result, list);
            addGroups(getContext(), result, list);
            addPublicAccounts(getContext(), result, list);
            addCallHistory(getContext(), result, list);
        } else if (activeTabIndex == 4) {
            addCallHistory(getContext(), result, list);
            addContacts(getContext(), result, list);
            addGroups(getContext(), result, list);
            addPublicAccounts(getContext(), result, list);
            addChatHistory(getContext(), result, list);
        } else {
            addContacts(getContext(), result, list);
            addGroups(getContext(), result, list);
            addPublicAccounts(getContext(), result, list);
            addChatHistory(getContext(), result, list);
            addCallHistory(getContext(), result, list);
        }

        // specialItem was just refreshed by addChatHistory in every branch above. When that chat
        // matched, it gets its own section under an empty header.
        if (specialItem != null) {
            setLastItemHidden(list, false);
            list.add(new SearchHeadItem(""));
            list.add(specialItem);
        }

        // In official-open countries the list ends with a group row and a public-account row, both
        // built from the keyword under an empty header. They are added even when no section above
        // produced any rows.
        if (SomaConfigManager.getInstance().isOfficialOpenCountry()) {
            setLastItemHidden(list, false);

            SearchHeadItem line = new SearchHeadItem("");
            list.add(line);

            SearchGroupsItem searchGroupsItem = new SearchGroupsItem(result.request.keyword, getContext());
            list.add(searchGroupsItem);

            SearchPublicAccountsItem searchPublicAccountsItem = new SearchPublicAccountsItem(result.request.keyword, getContext());
            list.add(searchPublicAccountsItem);

            setLastItemHidden(list, false);
        }

        return list;
    }

    /**
     * Sorts result.users in place with UserComparator, so the caller's list is reordered. Each
     * user is wrapped in a UserContactItem2 bound to this fragment's itemClickListener, which is
     * why this builder is an instance method. With type 0 the loop stops at the third user: 5
     * users give 3 rows plus a more row, while exactly 3 give 3 rows and no more row because
     * users.size() > 3 fails. On an exception it logs, and the header and any rows already added
     * stay.
     */
    public void addContacts(Context context, final SearchResult result, List<ListItem> list) {
        try {
            boolean isAll = result.request.type == 0;
            boolean needSearchMore = false;

            List<UserModel> users = result.users;
            if (!AppUtils.isEmpty(users)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.Contacts)));
                int i = 0;
                List<ListItem> addedList = new ArrayList<ListItem>();
                Collections.sort(users,new UserComparator());
                for (UserModel model : users) {
                    UserContactItem2 item = new UserContactItem2(model,itemClickListener);
                    item.setSearchKeyword(result.request.keyword);
                    addedList.add(item);
                    i++;
                    // True only on the third pass. When the loop is not capped, later passes reset
                    // it to false.
                    needSearchMore = (i == 3);
                    if (needSearchMore && isAll) {
                        break;
                    }
                }

                list.addAll(addedList);
                if (needSearchMore && isAll && users.size() > 3) {
                    // Same session id and keyword, but with TYPE_CONTACTS, so following the row
                    // searches contacts only.
                    SearchRequestBean _searchRequest = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CONTACTS, result.request.keyword);
                    list.add(new SearchMoreItem(context, _searchRequest));
                }

                setLastItemHidden(list, false);

            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Uses the same three-row cap as addContacts, but here the cap comes before the sort. The
     * first three groups in the order the result returned them are kept, and only those are sorted
     * with ContactComparator. So which groups appear depends on the result order, not on the
     * comparator.
     */
    public static void addGroups(Context context, final SearchResult result, List<ListItem> list) {
        try {
            boolean isAll = result.request.type == 0;
            boolean needSearchMore = false;
            List<ListItem> addedList = new ArrayList<ListItem>();

            List<GroupSearchModel> labels = result.groups;
            if (!AppUtils.isEmpty(labels)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.contacts_groups_title)));
                int i = 0;
                for (Iterator<GroupSearchModel> iterator = labels.iterator(); iterator.hasNext();) {
                    GroupSearchModel searchModel = iterator.next();
                    SearchItem item = new SearchItem(searchModel, result.request.keyword, context);
                    addedList.add(item);
                    i++;
                    needSearchMore = (i == 3);
                    if (needSearchMore && isAll) {
                        break;
                    }
                }

                // Sorts only the capped rows, not result.groups.
                Collections.sort(addedList, new ContactComparator());
                list.addAll(addedList);

                if (needSearchMore && isAll && labels.size() > 3) {
                    SearchRequestBean _searchRequest = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_FAV_GROUPS, result.request.keyword);
                    list.add(new SearchMoreItem(context, _searchRequest));
                }

                setLastItemHidden(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Adds nothing unless the country is official-open. Unlike groups, the full result.messages
     * list is sorted in place with SearchItemComparator before the cap, so the three rows shown
     * are the first three by that comparator. The header is added only after the emptiness check
     * passes.
     */
    public static void addPublicAccounts(Context context, final SearchResult result, List<ListItem> list) {
        if (!SomaConfigManager.getInstance().isOfficialOpenCountry()) {
            return;
        }
        try {
            boolean isAll = result.request.type == 0;
            boolean needSearchMore = false;
            List<ListItem> addedList = new ArrayList<ListItem>();

            List<PublicAccountSearchModel> labels = result.messages;

            if (AppUtils.isEmpty(labels)) {
                return;
            }

            Collections.sort(labels, new SearchItemComparator());
            list.add(new SearchHeadItem(context.getResources().getString(R.string.baba_search_pubaccfollowed)));
            int i = 0;
            for (Iterator<PublicAccountSearchModel> iterator = labels.iterator(); iterator.hasNext();) {
                PublicAccountSearchModel searchModel = iterator.next();
                SearchItem item = new SearchItem(searchModel, result.request.keyword, context);
                addedList.add(item);
                i++;
                needSearchMore = (i == 3);
                if (needSearchMore && isAll) {
                    break;
                }
            }

            list.addAll(addedList);

            if (needSearchMore && isAll && labels.size() > 3) {
                SearchRequestBean _searchRequest = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_PUB_ACCOUNT, result.request.keyword);
                list.add(new SearchMoreItem(context, _searchRequest));
            }

            setLastItemHidden(list, false);

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Wraps each matched chat in a SearchItem. When SessionHelper finds a session, the item's sort
     * key is set to that session's update time, and the items are then ordered with
     * TimestampComparator. The special chat is kept aside and not counted. For example, 5 labels
     * of which one is the special chat leave 4 items: with type 0 that gives 3 rows and a more
     * row.
     */
    public static void addChatHistory(Context context, final SearchResult result, List<ListItem> list) {
        try {
            boolean isAll = result.request.type == 0;
            List<ListItem> listSortByTime = new ArrayList<ListItem>();
            List<ListItem> resultList = new ArrayList<ListItem>();

            List<SearchModel> labels = result.labels;
            // Cleared before the emptiness check, so a search with no chat matches also drops the
            // special item from the previous search.
            specialItem = null;
            if (!AppUtils.isEmpty(labels)) {
                for (SearchModel searchModel : labels) {
                    SearchItem item = new SearchItem(searchModel, result.request.keyword, context);

                    // the chat with id 10001 gets its own section after the others
                    if (searchModel.getId().equals("10001")) {
                        specialItem = item;
                        continue;
                    }

                    SessionModel sessionModel = SessionHelper.getSession(searchModel.getMode(), searchModel.getId());
                    if (sessionModel != null) {
                        item.setSortKey(sessionModel.getUpdateTime());
                    }
                    listSortByTime.add(item);
                }

                Collections.sort(listSortByTime, new TimestampComparator());

                // With type 0 at most the first three sorted items are copied.
                if (isAll) {
                    int i = 0;
                    for (int j = 0; j < listSortByTime.size(); j++) {
                        resultList.add(listSortByTime.get(j));
                        i++;
                        if (i >= 3) {
                            break;
                        }
                    }
                } else {
                    // Without a cap, resultList is simply the sorted list.
                    resultList = listSortByTime;
                }

                // If the special chat was the only match, no header is added here.
                if (resultList.size() > 0) {
                    list.add(new SearchHeadItem(context.getResources().getString(R.string.chat_search_chathistory)));
                }
                list.addAll(resultList);

                // Tests the size before the cap. Here 4 or more remaining chats are needed, while
                // the other builders also require the third loop pass.
                if (isAll && listSortByTime.size() > 3) {
                    SearchRequestBean _searchRequest = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CHATS, result.request.keyword);
                    list.add(new SearchMoreItem(context, _searchRequest));
                }

                setLastItemHidden(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Sorts result.callLogs in place with CallLogTimeComparator and appends one CallLogListItem
     * per log directly to list. With type 0 it stops at the third log. The cast needs the context
     * to be a CocoBaseActivity. If the cast fails, the exception is caught and logged after the
     * header has already been added.
     */
    public static void addCallHistory(Context context, SearchResult result, List<ListItem> list) {
        try {
            boolean isAll = (result.request.type == 0);
            boolean needSearchMore = false;

            List<ListItem> addedList = new ArrayList<ListItem>();
            List<CallLogModel> labels = result.callLogs;
            if (!AppUtils.isEmpty(labels)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.baba_search_callhistory)));
                int i = 0;

                Collections.sort(labels,new CallLogTimeComparator());
                for (CallLogModel searchModel : labels) {
                    CallLogListItem item = new CallLogListItem(searchModel, (CocoBaseActivity) context, result.request.keyword);
                    list.add(item);
                    i++;
                    needSearchMore = (i == 3);
                    if (needSearchMore && isAll) {
                        break;
                    }
                }

                list.addAll(addedList);

                if (needSearchMore && isAll && labels.size() > 3) {
                    // Uses TYPE_CALLS, so following the row shows every matching call log.
                    SearchRequestBean _searchRequest = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CALLS, result.request.keyword);
                    list.add(new SearchMoreItem(context, _searchRequest));
                }

                setLastItemHidden(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    @Override
    public int getFragmentKey() {
        // Sibling tabs use 101 and 103 as their keys.
        return 100;
    }
}
