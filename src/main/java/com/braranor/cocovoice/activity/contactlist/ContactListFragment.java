/*
 * Base fragment for contact lists, where subclasses supply the data through fetchData and
 * scrollToPosition. A DataRefresher, configured and woken in onViewCreated, calls reloadData and
 * then updateAdapter. updateAdapter snapshots pendingItems and pendingIndexTitles and posts a
 * runnable that copies them into items and indexTitles and refreshes the adapter. Broadcasts about
 * the user table wake the refresher again. onDetach destroys the refresher and unregisters the
 * receiver set up in onViewCreated.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.session.list.EmptySessionItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.uiwidget.indexlistview.IndexListView;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewFastScrollIndicator;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewWithIndicator;
import com.braranor.cocovoice.uiwidget.observablelistview.ScrollCallbacks;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContactListFragment extends BaseFragment2 {
    private static final String TAG = "a";
    /**
     * Set in onAttach and used as the context for the invite share in the empty view.
     */
    protected Activity activity;
    protected View rootView;
    protected IndexListView listView;
    protected ListViewWithIndicator indicatorListView;
    protected MultiTypeListAdapter adapter = null;
    protected boolean updatePending = false;
    /**
     * Replaced as a whole, under its own lock, each time updateAdapter's runnable runs.
     */
    protected List<String> indexTitles = new ArrayList<String>();
    /**
     * Created with the fragment, started in onViewCreated and destroyed in onDetach.
     */
    protected DataRefresher refresher = new DataRefresher();

    /**
     * The same list object is handed to the adapter, so updates clear and refill it under
     * synchronized(items) rather than replacing it.
     */
    protected List<ListItem> items = new ArrayList<ListItem>();

    protected View loadingView;

    /**
     * Passed to hideLoading, which ignores it in this class.
     */
    protected boolean showEmptyState = true;

    /**
     * Hook called once listView is obtained, before the touch and scroll listeners and the adapter
     * are set.
     */
    protected void onInitListView() {

    }

    /**
     * Hook called just before initListView creates the adapter.
     */
    protected void onPreAdapter() {

    }

    /**
     * Only the two user-table actions wake the refresher. Subclasses that add actions in
     * addDaoActions can handle them by overriding this.
     */
    protected void handleDaoIntent(Intent intent) {
        String action = intent.getAction();
        if ("kDAOAction_UserTable".equals(action) || "kDAOAction_UserTableBatch".equals(action)) {
            refresher.wakeUp();
        }
    }

    /**
     * Registered in onViewCreated and unregistered in onDetach.
     */
    private BroadcastReceiver daoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDaoIntent(intent);
        }
    };

    protected void addDaoActions(IntentFilter intentfilter) {
        intentfilter.addAction("kDAOAction_UserTable");
        intentfilter.addAction("kDAOAction_UserTableBatch");
        // An IntentFilter matches an intent only if every category on the intent is listed here,
        // so intents carrying other categories are not received.
        intentfilter.addCategory("kDAOCategory_RowReplace");
        intentfilter.addCategory("kDAOCategory_RowRemove");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.contacts, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initEmptyView uses listView, so it must run after initListView.
        super.onViewCreated(view, savedInstanceState);
        initLoadingView(view);
        initListView(view);
        initEmptyView(view);

        if (refresher != null) {
            // Sets the refresher's interval to 2000 ms, and wakeUp triggers the first load.
            refresher.setIntervalMs(2000);
            refresher.wakeUp();
        }

        IntentFilter intentfilter = new IntentFilter();
        addDaoActions(intentfilter);
        LocalBroadcastHelper.registerReceiver(daoReceiver, intentfilter);
        // Uses whatever setScrollCallbacks stored before this point, or null if it was never
        // called.
        bindScrollView();

        // This is an exact class match, so subclasses of ContactsFragment keep the indicator
        // enabled.
        if (getClass().equals(ContactsFragment.class)) {
            listView.getIndicator().setCanIndicator(false);
        }
    }

    protected void initEmptyView(View view) {
        // The list shows this view whenever its adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.contact_empty));
        View tv_share = view.findViewById(R.id.tell_friends2);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteShareHelper.shareInvite(activity, "", "contact");
            }
        });
    }

    protected void initLoadingView(View view) {
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
    }

    // need override by each fragment
    public abstract void fetchData();

    /**
     * Returns the given list unchanged and ignores filterFav. Subclasses override it to filter.
     */
    public List<BaseContactItem> filterItems(List<BaseContactItem> itemslist, boolean filterFav) {
        return itemslist;
    }

    /**
     * Runs inside DataRefresher.doWork, before updateAdapter reads the pending lists.
     */
    protected void reloadData() {
        fetchData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes what onViewCreated started, so no refresh or broadcast reaches the fragment after
        // detach.
        refresher.destroy();
        LocalBroadcastHelper.unregisterReceiver(daoReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * items ends up as the pending contacts plus one trailing EmptySessionItem, or stays empty.
     * For example, 3 pending contacts give 4 items. items is changed only on the UI thread, in the
     * posted runnable, right before the adapter is updated.
     */
    protected void updateAdapter() {
        // The copies are taken before posting, so the runnable does not depend on pendingItems
        // changing afterwards.
        final List<ListItem> newItems = new ArrayList<ListItem>();
        if (!pendingItems.isEmpty()) {
            newItems.addAll(pendingItems);
        }
        if (newItems.size() > 0) {
            newItems.add(new EmptySessionItem());
        }
        final List<String> newIndexTitles = new ArrayList<String>(pendingIndexTitles);

        postToHandler(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the runnable runs, and then the update is
                // dropped.
                if (!isViewReady()) {
                    return;
                }
                synchronized (items) {
                    items.clear();
                    items.addAll(newItems);
                }
                synchronized (indexTitles) {
                    indexTitles.clear();
                    indexTitles.addAll(newIndexTitles);
                }
                if (adapter == null) {
                    synchronized (items) {
                        adapter = new MultiTypeListAdapter(listView, new int[] { R.layout.list_item_local_contact, R.layout.listview_item_head,
                                R.layout.list_item_public_accounts, R.layout.list_item_share, R.layout.list_item_contact2, R.layout.list_item_add_friend, R.layout.list_item_add_to_exist_account,
                                R.layout.list_item_sessionempty, R.layout.list_item_select_groupmember, R.layout.list_item_fav_index, R.layout.list_item_create_group }, items);
                    }
                } else {
                    synchronized (items) {
                        adapter.setItems(items);
                    }
                }
                synchronized (items) {
                    // positions of contact items whose height differs from the normal row height
                    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
                    // Keys are indexes in items, not counting header views. For example, a
                    // non-selectable contact at index 2 adds 2 → its getItemHeight().
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof BaseContactItem) {
                            BaseContactItem baseContactItem = (BaseContactItem) items.get(i);
                            if (!baseContactItem.isSelectable2()) {
                                map.put(i, baseContactItem.getItemHeight());
                            }
                        }
                    }
                    listView.setUnNormalHeightItemMap(map);
                    // wrapContent is true only when the update left items empty.
                    hideLoading(showEmptyState, items.size() == 0);
                }
            }

        });
    }

    /**
     * This class ignores both arguments and only hides the spinner. Subclasses can override it to
     * use them.
     */
    protected void hideLoading(boolean showEmptyState, boolean wrapContent) {
        loadingView.setVisibility(View.GONE);
    }

    private void initListView(View view) {
        indicatorListView = (ListViewWithIndicator) view.findViewById(R.id.scroll_listview);
        listView = indicatorListView.getListView();
        onInitListView();

        indicatorListView.setTouchPositionChangeListener(new ListViewFastScrollIndicator.SectionTextProvider() {
            @Override
            public String getSectionText(int position) {
                // The position counts header views. With one header, position 3 scrolls the list
                // there and returns items.get(2).getName(). Header positions and out-of-range
                // positions return "".
                if (items.size() + listView.getHeaderViewsCount() > position && position > -1) {
                    listView.setSelection(position);
                    if (position >= listView.getHeaderViewsCount())
                        return items.get(position - listView.getHeaderViewsCount()).getName();
                }
                return "";
            }
        });

        // scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event is reported to the listener, if one is set, as a view click
                // from this fragment.
                if (listener != null) {
                    listener.onViewClick(ContactListFragment.this, view);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        onPreAdapter();

        // Created over items, the same list updateAdapter refills later, so refilling it followed
        // by setItems updates the rows.
        adapter = new MultiTypeListAdapter(listView, new int[] { R.layout.list_item_local_contact, R.layout.listview_item_head, R.layout.list_item_public_accounts, R.layout.list_item_share,
                R.layout.list_item_contact2, R.layout.list_item_soma_news, R.layout.list_item_add_friend, R.layout.list_item_add_to_exist_account, R.layout.list_item_sessionempty,
                R.layout.list_item_select_groupmember, R.layout.list_item_fav_index, R.layout.list_item_contact2maintab, R.layout.list_item_create_group }, items);
    }

    /**
     * Redraws the rows from the adapter's current items.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback for reporting a selected list position.
     */
    public interface PositionCallback {
        public void onPositionSelected(int position);
    }

    /**
     * Called after each refresh with the last index of items, which is -1 when items is empty.
     */
    public abstract void scrollToPosition(int index);

    public class DataRefresher extends AsyncLoader {

        @Override
        public void doWork() {
            // Loads data, posts the adapter update, then posts the scroll. If the handler runs
            // posts in order, the scroll sees the new items.
            reloadData();
            updateAdapter();
            ContactListFragment.this.postToHandler(new Runnable() {
                @Override
                public void run() {
                    // items.size() - 1 is the trailing EmptySessionItem when there are contacts,
                    // or -1 when there are none.
                    scrollToPosition(items.size() - 1);
                }
            });
        }

    }

    /**
     * Index titles for the next update, which updateAdapter copies into indexTitles.
     */
    List<String> pendingIndexTitles = new ArrayList<String>();
    /**
     * Contacts for the next update, which updateAdapter copies before adding its trailing
     * EmptySessionItem.
     */
    protected List<BaseContactItem> pendingItems = new ArrayList<BaseContactItem>();

    private View touchInterceptionView;

    private ScrollCallbacks scrollCallbacks;

    private void bindScrollView() {
        // touchInterceptionView must be a ViewGroup or null, or the cast throws
        // ClassCastException.
        listView.setTouchInterceptionViewGroup((ViewGroup) touchInterceptionView);
        listView.setScrollViewCallbacks(scrollCallbacks);
    }

    /**
     * Takes effect only if called before onViewCreated, because only bindScrollView passes these
     * values to the list.
     */
    public void setScrollCallbacks(View touchInterceptionView, ScrollCallbacks callbacks) {
        this.touchInterceptionView = touchInterceptionView;
        scrollCallbacks = callbacks;
    }

}
