/*
 * Builds the uncapped result list for a single category. A keyword from the intent is placed in
 * the search box when the view is created. Requests go to SearchManager with this fragment's
 * handler, and loadResults calls one builder chosen by the inherited searchType. The builders
 * follow the all-categories ones but never cap rows or add a more row. The chat builder leaves the
 * special chat out entirely instead of keeping it aside.
 */
package com.braranor.cocovoice.activity.search.tabs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.calllog.CallLogListItem;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.calllog2.UserComparator;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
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
import com.braranor.cocovoice.activity.search.row.SearchHeadItem;
import com.braranor.cocovoice.activity.search.row.SearchItem;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategorySearchTab extends AbstractSearchFragment {
    private static final String logTag = "d";
    /**
     * Starts empty. onCreate2 overwrites it with the intent extra, which may be null, and
     * TextUtils.isEmpty covers both cases in createView.
     */
    private String keyword2 = "";

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        keyword2 = getIntent2().getStringExtra("key_search_keyword");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);

        if (!TextUtils.isEmpty(keyword2)) {
            searchEditText.setText(keyword2);
            // The keyword is prefilled, and clearFocus leaves the field unfocused.
            searchEditText.clearFocus();
        }
        return view;
    }

    @Override
    protected void onSearchRequest(SearchRequestBean searchRequest) {
        super.onSearchRequest(searchRequest);
        SearchManager.getInstance().search(searchRequest, getHandler());
    }

    @Override
    protected List<ListItem> loadResults(SearchResult result) {
        List<ListItem> list = new ArrayList<ListItem>();
        // searchType comes from the base fragment. A value that matches no case yields an empty
        // list.
        switch (searchType) {
            case SearchConstants.TYPE_CONTACTS:
                addContacts(getContext(), result, list);
                break;
            case SearchConstants.TYPE_CHATS:
                addChatHistory(getContext(), result, list);
                break;
            case SearchConstants.TYPE_FAV_GROUPS:
                addGroups(getContext(), result, list);
                break;
            case SearchConstants.TYPE_PUB_ACCOUNT:
                addPublicAccounts(getContext(), result, list);
                break;
            case SearchConstants.TYPE_CALLS:
                addCallHistory(getContext(), result, list);
                break;
        }

        // Called with true on the finished list, while each builder calls it with false after its
        // own rows.
        this.setLastItemHidden(list, true);
        return list;
    }

    /**
     * Sorts result.users in place with UserComparator and adds a row for every user. Rows use this
     * fragment's itemClickListener, which is why this builder is an instance method.
     */
    public void addContacts(Context context, final SearchResult result, List<ListItem> list) {
        try {
            List<UserModel> users = result.users;
            if (!AppUtils.isEmpty(users)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.Contacts)));
                List<ListItem> addedList = new ArrayList<ListItem>();
                Collections.sort(users,new UserComparator());
                for (UserModel model : users) {
                    UserContactItem2 item = new UserContactItem2(model,itemClickListener);
                    item.setSearchKeyword(result.request.keyword);
                    addedList.add(item);

                }

                list.addAll(addedList);

                setLastItemHidden(list, false);

            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Every group becomes a row, and the whole set is sorted with ContactComparator. This differs
     * from the all-categories tab, where only the first three were sorted.
     */
    public static void addGroups(Context context, final SearchResult result, List<ListItem> list) {
        try {
            List<ListItem> addedList = new ArrayList<ListItem>();

            List<GroupSearchModel> labels = result.groups;
            if (!AppUtils.isEmpty(labels)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.contacts_groups_title)));
                for (Iterator<GroupSearchModel> iterator = labels.iterator(); iterator.hasNext();) {
                    GroupSearchModel searchModel = iterator.next();
                    SearchItem item = new SearchItem(searchModel, result.request.keyword, context);
                    addedList.add(item);

                }

                Collections.sort(addedList,new ContactComparator());
                list.addAll(addedList);

                setLastItemHidden(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Has no official-open country check, so public-account rows appear whenever the result holds
     * any. result.messages is sorted in place with SearchItemComparator before the rows are built.
     */
    public static void addPublicAccounts(Context context, final SearchResult result, List<ListItem> list) {
        try {
            List<ListItem> addedList = new ArrayList<ListItem>();

            List<PublicAccountSearchModel> labels = result.messages;
            if (!AppUtils.isEmpty(labels)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.baba_search_pubaccfollowed)));

                Collections.sort(labels,new SearchItemComparator());
                for (Iterator<PublicAccountSearchModel> iterator = labels.iterator(); iterator.hasNext();) {
                    PublicAccountSearchModel searchModel = iterator.next();
                    SearchItem item = new SearchItem(searchModel, result.request.keyword, context);
                    addedList.add(item);

                }

                list.addAll(addedList);

                setLastItemHidden(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * The header is added before the special chat is skipped, so a result holding only that chat
     * adds a header with no rows under it. Each other chat gets its session's update time as sort
     * key when SessionHelper finds a session, and the rows are then ordered with
     * TimestampComparator.
     */
    public static void addChatHistory(Context context, final SearchResult result, List<ListItem> list) {
        try {
            List<ListItem> resultList = new ArrayList<ListItem>();

            List<SearchModel> labels = result.labels;
            if (!AppUtils.isEmpty(labels)) {
                list.add(new SearchHeadItem(context.getResources().getString(R.string.chat_search_chathistory)));
                for (SearchModel searchModel : labels) {
                    // the chat with id 10001 is left out of this list
                    if (searchModel.getId().equals("10001")) {
                        continue;
                    }
                    SearchItem item = new SearchItem(searchModel, result.request.keyword, context);
                    SessionModel sessionModel = SessionHelper.getSession(searchModel.getMode(), searchModel.getId());
                    if (sessionModel != null) {
                        item.setSortKey(sessionModel.getUpdateTime());
                    }
                    resultList.add(item);
                }

                Collections.sort(resultList, new TimestampComparator());

                list.addAll(resultList);

                setLastItemHidden(list, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    /**
     * Sorts result.callLogs in place with CallLogTimeComparator before adding the header, then
     * appends one CallLogListItem per log. The cast needs the context to be a CocoBaseActivity; if
     * it fails, the exception is logged after the header has been added.
     */
    public static void addCallHistory(Context context, SearchResult result, List<ListItem> list) {
        try {

            List<ListItem> addedList = new ArrayList<ListItem>();
            List<CallLogModel> labels = result.callLogs;
            if (!AppUtils.isEmpty(labels)) {
                Collections.sort(labels,new CallLogTimeComparator());
                list.add(new SearchHeadItem(context.getResources().getString(R.string.baba_search_callhistory)));
                for (CallLogModel searchModel : labels) {
                    CallLogListItem item = new CallLogListItem(searchModel, (CocoBaseActivity) context, result.request.keyword);
                    list.add(item);

                }

                list.addAll(addedList);

                setLastItemHidden(list, false);
            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    @Override
    public int getFragmentKey() {
        return 101;
    }
}
