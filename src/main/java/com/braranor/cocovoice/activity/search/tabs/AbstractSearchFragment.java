/*
 * Base fragment for a search screen. Text from the search field and the query listener flows into
 * updateQuery, which either clears the shown rows or starts a search stamped with System.nanoTime.
 * Subclasses run the lookup in onSearchRequest and turn the SearchResult that reaches
 * handleMessage2 into rows via loadResults; only a result whose request sessionId equals the
 * current requestTime is shown. For contact and all-type searches, a local broadcast receiver
 * reruns the current keyword when block data changes. hideKeyboard and showKeyboard switch the
 * field's focusability together with the input method.
 */
package com.braranor.cocovoice.activity.search.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchFragment extends ActionBarBaseFragment {
    private static final String TAG = "a";

    protected TextView emptyView;
    private RelativeLayout resultsContainer;
    private ListView listView;
    private LinearLayout backButton;
    /**
     * Stamp of the newest search; handleMessage2 drops any result whose request sessionId differs,
     * so replies to superseded queries never replace the rows.
     */
    protected long requestTime;
    /**
     * Trimmed query from the last updateQuery call; it can be null or empty, in which case no
     * search is started.
     */
    protected String keyword;
    /**
     * Read from the intent extra key_search_type with default 0; it decides whether the broadcast
     * receiver is used and whether live typing in the query listener triggers a search.
     */
    protected int searchType;
    protected SearchRequestBean searchRequest;
    /**
     * Rows currently shown; replaced by each accepted result list and cleared in place when the
     * query becomes empty.
     */
    protected List<ListItem> results = new ArrayList<>();
    /**
     * Created lazily on the first accepted result; later results only swap its items.
     */
    private MultiTypeListAdapter adapter = null;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        searchType = getIntent2().getIntExtra("key_search_type", 0);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view once the fragment is destroyed, so view setup and receiver registration
        // are skipped.
        if (isDestroyed()) {
            return null;
        }
        View view = super.createView(inflater, container, savedInstanceState);
        setupViews();
        setupListeners();

        // Only contact and all-type searches listen for data broadcasts; onRestart applies the
        // same check before unregistering, so both conditions must stay in step.
        if (searchType == SearchConstants.TYPE_CONTACTS || searchType == SearchConstants.TYPE_ALL) {
            IntentFilter filter = new IntentFilter();
            registerActions(filter);
            LocalBroadcastHelper.registerReceiver(dataReceiver, filter);
        }

        return view;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (searchType == SearchConstants.TYPE_CONTACTS || searchType == SearchConstants.TYPE_ALL) {
            LocalBroadcastHelper.unregisterReceiver(dataReceiver);
        }
    }

    /**
     * Inflates the search layout into the page and binds the list, back button, results area and
     * empty view; returns early without binding when there is no root view.
     */
    private void setupViews() {
        addCustomView(R.layout.search_main);
        setNavigationBackVisible(true);
        setTitleRes2(R.string.Search);
        View view = getRootView();
        if (view == null) {
            return;
        }
        listView = view.findViewById(R.id.search_date);
        backButton = view.findViewById(R.id.search_back);
        resultsContainer = view.findViewById(R.id.listView_bg);
        emptyView = view.findViewById(R.id.text_em);
        addMenuItem(0,
                new MenuItemInfo(1, R.string.Settings
                        , R.drawable.settings, 0, true, true, queryListener));
        refreshMenu();
        searchEditText.addTextChangedListener(textWatcher);

        // The empty view is attached but kept invisible until an accepted result comes back empty,
        // so no "no results" text shows before the first search.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideKeyboard makes the field non-focusable, so a tap has to restore focus and
                // the keyboard explicitly.
                if (!searchEditText.isFocusable()) {
                    showKeyboard();
                }
            }
        });
    }

    /**
     * Swaps in another list: the old one loses the empty view and is hidden, the new one takes it
     * over, and listeners are reattached because setupListeners binds to whatever listView
     * currently holds.
     */
    protected void setListView(ListView targetListView) {
        listView.setEmptyView(null);
        listView.setVisibility(View.GONE);
        listView = targetListView;
        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        setupListeners();
    }

    /**
     * Trims the query; a null or blank result hides the results area and clears the rows,
     * otherwise the area is shown and a new search starts. For example "  cat " searches for
     * "cat", while "   " clears.
     */
    private void updateQuery(String query) {
        if (query != null) {
            query = query.trim();
        }
        keyword = query;

        if (TextUtils.isEmpty(keyword)) {
            resultsContainer.setVisibility(View.GONE);
            // The emptied list is handed to the adapter so the list view shows no rows.
            results.clear();
            emptyView.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                adapter.setItems(results);
            }
        } else {
            resultsContainer.setVisibility(View.VISIBLE);
            startSearch(query);
        }
    }

    private void setupListeners() {
        // Returning false lets the list still scroll and handle taps after the keyboard is hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                handlesBackPress();
            }
        });
    }

    /**
     * onTextChanged records the span that just changed so afterTextChanged can add emoji spans to
     * only that range.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int changeStart = 0;
        private int changeCount = 0;

        // Set just before the watcher rewrites the field itself, so the change that setText
        // triggers is let through once instead of being rewritten again.
        private boolean ignoreNextChange = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (emptyView != null) {
                emptyView.setVisibility(View.INVISIBLE);
            }

            String newText = searchEditText.getText().toString();
            AZusLog.d(TAG, "afterTextChanged text == " + newText);
            boolean enabled = !TextUtils.isEmpty(newText);
            searchCloseButton.setEnabled(enabled);


            if (newText.length() > 0) {
                // Text over 200 characters is rebuilt whole with emoji spans instead of by range;
                // the cursor stays where it was if it still lies inside the text, otherwise it
                // moves to the end.
                if (newText.length() > 200) {
                    if (!ignoreNextChange) {
                        ignoreNextChange = true;
                        int oldPosition = searchEditText.getSelectionStart();
                        searchEditText.setText(EmojiManager.toEmojiSpannable(newText, searchEditText));
                        if (oldPosition >= 0 && oldPosition < newText.length()) {
                            searchEditText.setSelection(oldPosition);
                        } else {
                            searchEditText.setSelection(newText.length());
                        }
                    } else {
                        ignoreNextChange = false;
                    }
                } else {
                    ignoreNextChange = false;
                    // For shorter text only the recorded range gets emoji spans, e.g. 3 characters
                    // typed at position 5 cover positions 5 to 8.
                    EmojiManager.addEmojiSpansInRange(searchEditText, changeStart, changeStart + changeCount);
                }
            } else {
                // Emptying the field clears the results directly; non-empty text does not start a
                // search here.
                updateQuery("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Submit hides the keyboard and searches; live changes search as typed, except for server
     * public-account searches, which wait for submit.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            BaseFragment3.hideKeyboard(resultsContainer);
            AZusLog.d(TAG, "onQueryTextSubmit:" + query);
            updateQuery(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            AZusLog.d(TAG, "onQueryTextChange" + newText);
            if (searchType != SearchConstants.TYPE_SRV_PUB_ACCOUNT) {
                updateQuery(newText);
            }
            return true;
        }
    };

    protected void openUserChat(UserModel userModel) {
        CallUtil.openChatSession(getContext(), userModel.getUserId() + "");
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    /**
     * Subclasses may override this to add actions; an intent passes only if its action is listed
     * and each of its categories is one of these two.
     */
    protected void registerActions(IntentFilter filter) {
        filter.addAction("kDAOAction_BlockModel");
        filter.addAction("kDAOAction_BlockModelBatch");

        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
    }

    protected void handleBroadcast(final Intent intent) {
        // In this base version only the single-row block action reruns the search; going through
        // onQueryTextSubmit also hides the keyboard.
        if ("kDAOAction_BlockModel".equals(intent.getAction()) && searchRequest != null) {
            queryListener.onQueryTextSubmit(searchRequest.keyword);
        }
    }

    private void startSearch(String keyword) {
        // nanoTime gives a new stamp for each search, which handleMessage2 later compares replies
        // against.
        requestTime = System.nanoTime();
        searchRequest = SearchRequestBean.create(requestTime, searchType, keyword);
        onSearchRequest(searchRequest);
    }

    /**
     * Empty hook where subclasses run the lookup; its outcome is accepted or dropped in
     * handleMessage2.
     */
    protected void onSearchRequest(SearchRequestBean searchRequest) {
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        switch (msg.what) {
            case SearchConstants.SEARCH_OK:
                SearchResult searchResult = (SearchResult) msg.obj;
                // Drops null results and results for an earlier request, e.g. a reply for "ca"
                // arriving after "cat" was typed.
                if (searchResult == null || searchResult.request == null || searchResult.request.sessionId != requestTime) {
                    return;
                }
                List<ListItem> convertedList = loadResults(searchResult);
                if (adapter == null) {
                    // The adapter is given its row layouts once, when the first accepted result
                    // arrives; later results reuse it.
                    adapter = new MultiTypeListAdapter(listView, new int[]{R.layout.listview_item_search_head,
                            R.layout.list_item_search_more,
                            R.layout.list_item_search,
                            R.layout.list_item_search_publicaccount_from_server,
                            R.layout.list_item_contact2maintab,
                            R.layout.list_item_public_account,
                            R.layout.list_item_calllog,
                            R.layout.list_item_search_grpmember
                    }, convertedList);
                } else {
                    adapter.setItems(convertedList);
                }
                results = convertedList;
                // The empty view shows only for an accepted result with no rows.
                if (results.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    protected abstract List<ListItem> loadResults(SearchResult result);

    /**
     * Passes the flag straight to setVisible on the last row; null or empty lists and a last row
     * that is not a BaseListItem are left unchanged.
     */
    protected static void setLastItemHidden(List<ListItem> convertedList, boolean hidden) {
        if (AppUtils.isEmpty(convertedList)) {
            return;
        }
        ListItem last = convertedList.get(convertedList.size() - 1);
        if (last != null && last instanceof BaseListItem) {
            ((BaseListItem) last).setVisible(hidden);
        }
    }

    protected BaseContactItem.ItemClickListener itemClickListener = new BaseContactItem.ItemClickListener() {
        @Override
        public void onUserClick(UserModel userModel) {
            openUserChat(userModel);
        }

        @Override
        public void onIdClick(long gid) {
            CallUtil.openChatSessionType1(getContext(), "" + gid);
        }
    };

    /**
     * Besides hiding the input method, this makes the field non-focusable, so it cannot take focus
     * again until showKeyboard or the field's click listener restores it.
     */
    public void hideKeyboard() {
        CocoBaseActivity.clearFocusAndHideIME(searchEditText);
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.clearFocus();
    }

    /**
     * Restores the focusability that hideKeyboard removed before requesting focus, otherwise
     * requestFocus would have no effect.
     */
    public void showKeyboard() {
        CocoBaseActivity.showIME(searchEditText);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
    }

    @Override
    public void onResume2() {
        resetSearchFocus();
        super.onResume2();
    }
}
