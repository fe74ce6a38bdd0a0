/*
 * Shows the full, uncapped result list for one category selected by the base class's searchType.
 * It can prefill the search box from an intent keyword, and it starts a local search through
 * SearchLocalManager with the fragment's handler. bindListItemData routes a SearchResult to one
 * section builder, and each builder appends a header and every matching row with no more row.
 * Unlike the combined fragment, it keeps no shared state between calls.
 */
package com.braranor.cocovoice.activity.search.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.braranor.cocovoice.activity.search.manager.SearchLocalManager;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.model.SearchGroupModel;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountModel;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchSingleFragment extends SearchBaseFragment {
    private static final String TAG = SearchSingleFragment.class.getSimpleName();
    /**
     * Read from the intent in onCreate. It is null if the extra is absent, which the
     * TextUtils.isEmpty check in onCreateView accepts.
     */
    private String searchKeyword = "";

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SEARCH_SINGLE;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchKeyword = getIntent().getStringExtra("key_search_keyword");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Only a non-empty keyword fills mSearchEdit. Focus is cleared after setting the text, so
        // the box is not left focused.
        if (!TextUtils.isEmpty(searchKeyword)) {
            mSearchEdit.setText(searchKeyword);
            mSearchEdit.clearFocus();
        }
        return root;
    }

    @Override
    protected void processSearch(SearchRequestBean bean) {
        super.processSearch(bean);
        SearchLocalManager.getInstance().doSearch(bean, getHandler());
    }


    @Override
    protected List<ListItemData> bindListItemData(SearchResult result) {
        List<ListItemData> list = new ArrayList<>();
        switch (searchType) {
            case SearchConstants.TYPE_CONTACTS:
                addContactItems(getContext(), result, list);
                break;
            case SearchConstants.TYPE_CHATS:
                addChatHistoryItems(getContext(), result, list);
                break;
            case SearchConstants.TYPE_CALLS:
                addCallLogItems(getContext(), result, list);
                break;
            case SearchConstants.TYPE_FAV_GROUPS:
                addFavGroupItems(getContext(), result, list);
                break;
            case SearchConstants.TYPE_PUB_ACCOUNT:
                addPubAccountItems(getContext(), result, list);
                break;
        }
        setLastItemFootLineVisable(list, true);
        return list;
    }

    /**
     * Lists every contact with no cap. The sort reorders result.users in place.
     */
    public void addContactItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            List<UserModel> contactItems = result.users;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.Contacts)));
                List<ListItemData> contactItemData = new ArrayList<>();
                Collections.sort(contactItems, new UserModelSort());
                for (UserModel model : contactItems) {
                    MaintabLocalContactsItemData itemData = new MaintabLocalContactsItemData(model, itemClickImpl);
                    itemData.setSearchKey(result.request.keyword);
                    contactItemData.add(itemData);
                }
                list.addAll(contactItemData);
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
    }


    /**
     * Sorts all group rows after they are built. Since nothing is dropped, the whole section
     * follows ContactsBaseSort order.
     */
    public static void addFavGroupItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            List<ListItemData> groupsItemData = new ArrayList<>();
            List<SearchGroupModel> contactItems = result.favGroups;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.contacts_groups_title)));
                for (SearchGroupModel model : contactItems) {
                    groupsItemData.add(new SearchItemData(model, result.request.keyword, context));
                }
                Collections.sort(groupsItemData, new ContactsBaseSort());
                list.addAll(groupsItemData);
                setLastItemFootLineVisable(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }

    /**
     * Does not consult supportPublicAccount; it lists whatever result.publicAccounts holds, sorted
     * in place.
     */
    public static void addPubAccountItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            List<ListItemData> pubAcccountItemData = new ArrayList<>();
            List<SearchPublicAccountModel> contactItems = result.publicAccounts;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.baba_search_pubaccfollowed)));
                Collections.sort(contactItems, new SearchModelComparator());
                for (SearchPublicAccountModel model : contactItems) {
                    pubAcccountItemData.add(new SearchItemData(model, result.request.keyword, context));
                }
                list.addAll(pubAcccountItemData);
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }

    /**
     * The header is added before filtering, so it appears whenever chatHistorys is non-empty, even
     * if every model is session "10001". Those models are dropped here, and no special row is
     * kept.
     */
    public static void addChatHistoryItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            List<SearchItemData> chatItems = new ArrayList<>();
            List<SearchModel> contactItems = result.chatHistorys;
            if (!HelperFunc.isEmpty(contactItems)) {
                list.add(new HeaderItemData(context.getResources().getString(R.string.chat_search_chathistory)));
                for (SearchModel model : contactItems) {
                    if (!model.getSessionId().equals("10001")) {
                        SearchItemData item = new SearchItemData(model, result.request.keyword, context);
                        SessionModel sessionModel = SessionHelper.getSessionModel(model.getChatType(), model.getSessionId());
                        if (sessionModel != null) {
                            item.setSessionTime(sessionModel.getUpdateTime());
                        }
                        chatItems.add(item);
                    }
                }
                // Rows are ordered by SessionModelComparator using the update times set above.
                // Rows without a SessionModel have no time set.
                Collections.sort(chatItems, new SessionModelComparator());
                list.addAll(chatItems);
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }

    /**
     * Every call log is listed after an in-place sort. The context must be a CocoBaseActivity,
     * otherwise the cast throws inside the loop and the exception is only logged.
     */
    public static void addCallLogItems(Context context, SearchResult result, List<ListItemData> list) {
        try {
            List<ListItemData> callLogItemData = new ArrayList<>();
            List<CallLogModel> callLogs = result.callLogs;
            if (!HelperFunc.isEmpty(callLogs)) {
                Collections.sort(callLogs, new CallLogModelComparator());
                list.add(new HeaderItemData(context.getResources().getString(R.string.baba_search_callhistory)));
                for (CallLogModel model : callLogs) {
                    list.add(new CallLogListItemData(model, (CocoBaseActivity) context, result.request.keyword));
                }
                list.addAll(callLogItemData);
                setLastItemFootLineVisable(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }

    }


}
