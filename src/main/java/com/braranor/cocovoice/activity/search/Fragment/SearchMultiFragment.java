/*
 * Builds the combined search result list: processSearch starts a local search through
 * SearchLocalManager with the fragment's handler, and bindListItemData turns a SearchResult into
 * headed sections of contacts, favourite groups, public accounts, chat history and call logs. When
 * the request type is 0 (full search), each section shows at most three rows plus a "more" row
 * carrying a narrower request for that category. The section order depends on the tab index read
 * in onCreate. The static specialItem is shared state: addChatHistoryItems resets and fills it,
 * and bindListItemData reads it afterwards to append that row in its own block.
 */
package com.braranor.cocovoice.activity.search.Fragment;

import android.content.Context;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.calls.item.CallLogListItemData;
import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseSort;
import com.braranor.cocovoice.activity.friendandcontact.item.MaintabLocalContactsItemData;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.UserModelSort;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.Comparator.CallLogModelComparator;
import com.braranor.cocovoice.activity.search.Comparator.SearchModelComparator;
import com.braranor.cocovoice.activity.search.Comparator.SessionModelComparator;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.itemdata.HeaderItemData;
import com.braranor.cocovoice.activity.search.itemdata.SearchItemData;
import com.braranor.cocovoice.activity.search.itemdata.SearchMoreItemData;
import com.braranor.cocovoice.activity.search.itemdata.SearchSrvPubAccountItemData;
import com.braranor.cocovoice.activity.search.manager.SearchLocalManager;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.model.SearchGroupModel;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountModel;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchMultiFragment extends SearchBaseFragment {
    private static final String TAG = SearchMultiFragment.class.getSimpleName();
    /**
     * Chooses the section order in bindListItemData; stays -1 until onCreate reads the intent
     * extra.
     */
    private int activeTabIndex = -1;
    /**
     * Static, so one value is shared by every instance and by the static helpers; holds the chat
     * row for session id "10001" found by the last addChatHistoryItems call, or null.
     */
    private static SearchItemData specialItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only 0 and 1 change the order; any other value, including the default 3, gives the
        // contacts-first order.
        activeTabIndex = getIntent().getIntExtra("tabActiveIndex", 3);
    }

    @Override
    protected void processSearch(SearchRequestBean bean) {
        super.processSearch(bean);
        SearchLocalManager.getInstance().doSearch(bean, getHandler());
    }

    @Override
    protected List<ListItemData> bindListItemData(SearchResult result) {
        List<ListItemData> list = new ArrayList<>();
        // Index 1 puts chat history first, index 0 puts call logs first, and every other index
        // starts with contacts.
        if (activeTabIndex == 1) {
            addChatHistoryItems(getContext(), result, list);
            addContactItems(getContext(), result, list);
            addFavGroupItems(getContext(), result, list);
            addPubAccountItems(getContext(), result, list);
            addCallLogItems(getContext(), result, list);
        } else if (activeTabIndex == 0) {
            addCallLogItems(getContext(), result, list);
            addContactItems(getContext(), result, list);
            addFavGroupItems(getContext(), result, list);
            addPubAccountItems(getContext(), result, list);
            addChatHistoryItems(getContext(), result, list);
        } else {
            addContactItems(getContext(), result, list);
            addFavGroupItems(getContext(), result, list);
            addPubAccountItems(getContext(), result, list);
            addChatHistoryItems(getContext(), result, list);
            addCallLogItems(getContext(), result, list);
        }

        // Every branch above runs addChatHistoryItems before this check, and that call resets
        // specialItem, so a row from an earlier search is not shown unless it matched again. The
        // row is placed after an empty-titled header instead of inside the chat section.
        if (specialItem != null) {
            setLastItemFootLineVisable(list, false);
            list.add(new HeaderItemData(""));
            list.add(specialItem);
        }
        // Appends a final row built from the keyword whenever public accounts are supported, even
        // if nothing matched locally. The foot line is hidden both before its header and after the
        // row.
        if (SomaConfigMgr.getInstance().supportPublicAccount()) {
            setLastItemFootLineVisable(list, false);
            list.add(new HeaderItemData(""));
            list.add(new SearchSrvPubAccountItemData(result.request.keyword, getContext()));
            setLastItemFootLineVisable(list, false);
        }
        return list;
    }


    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SEARCH_MULTI;
    }

    /**
     * isFullSearch is true only for request type 0. In that case at most three contacts are shown,
     * and a more row follows when there were more than three. For example, 5 matches give 3 rows
     * plus a more row, 3 matches give 3 rows and no more row, and a non-full search of 5 gives all
     * 5.
     */
    public void addContactItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            boolean isFullSearch = result.request.type == 0 ? true : false;
            List<UserModel> contactItems = result.users;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.Contacts)));
                List<ListItemData> contactItemData = new ArrayList<>();
                // Sorts result.users in place before the cap, so the three rows shown are the
                // first three in UserModelSort order.
                Collections.sort(contactItems, new UserModelSort());
                int i = 0;
                boolean isReachThree = false;
                for (UserModel model : contactItems) {
                    MaintabLocalContactsItemData itemData = new MaintabLocalContactsItemData(model, itemClickImpl);
                    itemData.setSearchKey(result.request.keyword);
                    contactItemData.add(itemData);
                    i++;
                    // isReachThree is true only on the third pass. After the loop it is true only
                    // when a full search stopped there or the list had exactly three items. With a
                    // non-full search of 4 items it ends false.
                    if (i == 3) {
                        isReachThree = true;
                    } else {
                        isReachThree = false;
                    }
                    if (isReachThree && isFullSearch) {
                        break;
                    }
                }
                list.addAll(contactItemData);
                if (isReachThree && isFullSearch && contactItems.size() > 3) {
                    // Keeps the original session id and keyword but carries the contacts category
                    // type, so the more row targets this section alone.
                    SearchRequestBean newBean = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CONTACTS, result.request.keyword);
                    SearchMoreItemData moreItemData = new SearchMoreItemData(context, newBean);
                    list.add(moreItemData);
                }
                // Runs after the optional more row, so it applies to whatever row closes the
                // section.
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }

    /**
     * Same three-row cap and more-row rule as addContactItems, applied to result.favGroups.
     */
    public static void addFavGroupItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            boolean isFullSearch = result.request.type == 0 ? true : false;
            List<ListItemData> groupsItemData = new ArrayList<>();
            List<SearchGroupModel> contactItems = result.favGroups;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.contacts_groups_title)));
                int i = 0;
                boolean isReachThree = false;
                for (SearchGroupModel model : contactItems) {
                    groupsItemData.add(new SearchItemData(model, result.request.keyword, context));
                    i++;
                    if (i == 3) {
                        isReachThree = true;
                    } else {
                        isReachThree = false;
                    }
                    if (isReachThree && isFullSearch) {
                        break;
                    }
                }
                // The sort runs after the cap, so a full search shows the first three groups in
                // result order, sorted among themselves. It does not show the first three by
                // ContactsBaseSort.
                Collections.sort(groupsItemData, new ContactsBaseSort());
                list.addAll(groupsItemData);
                if (isReachThree && isFullSearch && contactItems.size() > 3) {
                    SearchRequestBean newBean = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_FAV_GROUPS, result.request.keyword);
                    SearchMoreItemData moreItemData = new SearchMoreItemData(context, newBean);
                    list.add(moreItemData);
                }
                setLastItemFootLineVisable(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }


    /**
     * When public accounts are not supported, the whole section, including its header, is skipped.
     */
    public static void addPubAccountItems(Context context, SearchResult result, List<ListItemData> list) {
        if (SomaConfigMgr.getInstance().supportPublicAccount()) {
            try {
                boolean isFullSearch = result.request.type == 0 ? true : false;
                List<ListItemData> pubAcccountItemData = new ArrayList<>();
                List<SearchPublicAccountModel> contactItems = result.publicAccounts;
                if (!HelperFunc.isEmpty(contactItems)) {
                    // Sorts result.publicAccounts in place before capping, so the cap keeps the
                    // first three by SearchModelComparator.
                    Collections.sort(contactItems, new SearchModelComparator());
                    list.add(new HeaderItemData(context.getResources().getString(R.string.baba_search_pubaccfollowed)));
                    int i = 0;
                    boolean isReachThree = false;
                    for (SearchPublicAccountModel model : contactItems) {
                        pubAcccountItemData.add(new SearchItemData(model, result.request.keyword, context));
                        i++;
                        if (i == 3) {
                            isReachThree = true;
                        } else {
                            isReachThree = false;
                        }
                        if (isReachThree && isFullSearch) {
                            break;
                        }
                    }
                    list.addAll(pubAcccountItemData);
                    if (isReachThree && isFullSearch && contactItems.size() > 3) {
                        SearchRequestBean newBean = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_PUB_ACCOUNT, result.request.keyword);
                        SearchMoreItemData moreItemData = new SearchMoreItemData(context, newBean);
                        list.add(moreItemData);
                    }
                    setLastItemFootLineVisable(list, false);
                }
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
        }

    }


    /**
     * Builds the chat-history section and, as a side effect, sets the static specialItem. The row
     * for session id "10001" is taken out of the section and stored there instead.
     */
    public static void addChatHistoryItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            boolean isFullSearch = result.request.type == 0 ? true : false;
            List<SearchItemData> chatItems = new ArrayList<>();
            List<SearchModel> contactItems = result.chatHistorys;
            // Cleared on every call before the loop, so specialItem always reflects the current
            // result's chat list. If no "10001" model is present, it stays null.
            specialItem = null;
            if (!HelperFunc.isEmpty(contactItems)) {
                for (SearchModel model : contactItems) {
                    SearchItemData item = new SearchItemData(model, result.request.keyword, context);
                    // Other sessions get their update time from SessionHelper when a SessionModel
                    // exists; otherwise no session time is set on the row. Sorting below uses
                    // these times.
                    if (!model.getSessionId().equals("10001")) {
                        SessionModel sessionModel = SessionHelper.getSessionModel(model.getChatType(), model.getSessionId());
                        if (sessionModel != null) {
                            item.setSessionTime(sessionModel.getUpdateTime());
                        }
                        chatItems.add(item);
                    } else if (model.getSessionId().equals("10001")) {
                        specialItem = item;
                    }
                }
                Collections.sort(chatItems, new SessionModelComparator());
                List<ListItemData> chatItemData = new ArrayList<>(chatItems);
                // Keeps indexes 0, 1 and 2, then breaks at j = 2 because 3 > 2. So 5 chat rows
                // become 3, and 2 rows stay 2.
                if (isFullSearch) {
                    chatItemData = new ArrayList<>();
                    for (int j = 0; j < chatItems.size(); j++) {
                        chatItemData.add(chatItems.get(j));
                        if (j + 1 > 2) {//keep up to 3
                            break;
                        }
                    }

                }

                // The header depends on the filtered rows. If the only match was session "10001",
                // no chat header is added, but specialItem is still set.
                if (chatItemData.size() > 0) {
                    list.add(new HeaderItemData(context.getResources().getString(R.string.chat_search_chathistory)));
                }
                list.addAll(chatItemData);

                // Counts chatItems, which excludes the "10001" row. For example, 4 ordinary
                // matches plus the special one give 3 rows and a more row.
                if (isFullSearch && chatItems.size() > 3) {
                    SearchRequestBean newBean = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CHATS, result.request.keyword);
                    SearchMoreItemData moreItemData = new SearchMoreItemData(context, newBean);
                    list.add(moreItemData);
                }

                setLastItemFootLineVisable(list, false);

            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }

    /**
     * The context is cast to CocoBaseActivity for each row. Any other context type throws after
     * the header was added, and the exception is logged.
     */
    public static void addCallLogItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            boolean isFullSearch = result.request.type == 0 ? true : false;
            List<ListItemData> callLogItemData = new ArrayList<>();
            List<CallLogModel> callLogItems = result.callLogs;
            if (!HelperFunc.isEmpty(callLogItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.baba_search_callhistory)));
                // Sorts result.callLogs in place before the cap.
                Collections.sort(callLogItems, new CallLogModelComparator());
                int i = 0;
                boolean isReachThree = false;
                for (CallLogModel model : callLogItems) {
                    CallLogListItemData itemData = new CallLogListItemData(model, (CocoBaseActivity) context, result.request.keyword);
                    // Rows go straight into the output list, so the three-row cap counts call-log
                    // rows directly.
                    list.add(itemData);
                    i++;
                    if (i == 3) {
                        isReachThree = true;
                    } else {
                        isReachThree = false;
                    }
                    if (isReachThree && isFullSearch) {
                        break;
                    }
                }
                list.addAll(callLogItemData);
                // Same rule as the other sections: a more row only for a full search that stopped
                // at three of more than three logs.
                if (isReachThree && isFullSearch && callLogItems.size() > 3) {
                    SearchRequestBean newBean = SearchRequestBean.create(result.request.sessionId, SearchConstants.TYPE_CALLS, result.request.keyword);
                    SearchMoreItemData moreItemData = new SearchMoreItemData(context, newBean);
                    list.add(moreItemData);
                }
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }


}
