/*
 * Shows the recent-chats list. A SessionLoader builds the rows and hands each result to
 * SessionDataReceiver, which stores a copy and posts refreshTask to create or update a
 * MultiTypeListAdapter. View creation, the broadcasts registered in configureFilter, and the page
 * and tab visibility callbacks all end in reloadSessions, which reuses one loader until onDestroy
 * releases it. refreshTask also records which rows hold unread sessions and which hold muted
 * unread sessions. setScrollTarget has to run before onCreateView, because the list wiring reads
 * the touch view and scroll callbacks it stores.
 */
package com.braranor.cocovoice.activity.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsActivity;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.session.list.HighlightItem;
import com.braranor.cocovoice.activity.session.list.RateAppItem;
import com.braranor.cocovoice.activity.session.list.SessionItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableListView;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollViewCallbacks;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends BaseFragment2 {
    private static final String TAG = "b";

	private MainTabActivity mainActivity;
    private ObservableListView listView;
	/**
	 * Latest copy of the loader's rows. Each delivery replaces the list instead of changing it, so
	 * the loader can keep reusing its own list.
	 */
	private List<ListItem> sessions;
	private SessionLoader loader;
    /**
     * Guards both creating the adapter and swapping its items inside refreshTask.
     */
    private Object lock = new Object();
    /**
     * Adapter positions of SessionItems that have unread messages and are not muted. refreshTask
     * rebuilds it on every run while holding this list's monitor, and that monitor also covers
     * mutedIndexes.
     */
    private ArrayList<Integer> unreadIndexes = new ArrayList<Integer>();
    /**
     * Adapter positions of unread SessionItems whose session type is 101 or whose user is on the
     * silent list.
     */
    private ArrayList<Integer> mutedIndexes = new ArrayList<Integer>();
    private MultiTypeListAdapter adapter = null;
    
    private View loadingView;
    private View touchView;
    private LinearLayout footerLayout;
    private LinearLayout headerLayout;
    private ObservableScrollViewCallbacks scrollCallbacks;

    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mainActivity = (MainTabActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.recent, null);

        initLoadingView(root);

        listView = (ObservableListView) root.findViewById(R.id.scroll_listview);
        // A rebuilt view's list gets its own adapter on the next load.
        adapter = null;
        listView.setEmptyView(root.findViewById(R.id.session_empty));
        // The padding header shifts list positions one ahead of adapter positions. It is added
        // with no data object, so its item is null.
        listView.addHeaderView(inflater.inflate(R.layout.padding, listView, false));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        root.findViewById(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteShareHelper.shareInvite(hostActivity, "", "chats");
            }
        });

        // touchView and scrollCallbacks come from setScrollTarget, and both are null here if it
        // has not run yet.
        listView.setTouchInterceptionViewGroup((ViewGroup) touchView);
        listView.setScrollViewCallbacks(scrollCallbacks);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback is forwarded to the base class's listener, not only state
                // changes.
                if (listener != null) {
                	listener.onViewClick(RecentFragment.this, view);
                }
            }
        });

        // The first load starts as soon as the view exists. The loading view stays visible until
        // refreshTask hides it.
        reloadSessions();
        return root;
	}

    /**
     * Only takes effect if called before onCreateView, which passes these values to the list.
     * Later calls do not reach a view that already exists.
     */
    public void setScrollTarget(View touchView, ObservableScrollViewCallbacks scrollCallbacks) {
        this.touchView = touchView;
        this.scrollCallbacks = scrollCallbacks;
    }

    protected void initLoadingView(View root) {
        loadingView = root.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);

        filter.addAction("ACTION_SIMPLE_REFRESH");
        filter.addAction("action_refreshsession");
        filter.addAction("action_smoothdisappearratesoma");

        filter.addAction("kDAOAction_SessionTable");
        filter.addAction("kDAOAction_UserTable");
        filter.addAction("kDAOAction_ContactsTable");
        filter.addAction("kDAOAction_UserTableBatch");
        filter.addAction("kDAOAction_SilentModel");
        filter.addAction("kDAOAction_SilentModelBatch");
        filter.addAction("ads.app.today");
        filter.addAction("ads.chats");

        // Android accepts an intent only if all of its categories are in the filter, so these
        // entries let DAO broadcasts carrying any of the three categories match. Intents with no
        // category match either way.
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowInsert");

        filter.addAction("ACTION_GOOPAY_VIP_RESULT");
        filter.addAction("ACTION_VIPSTATE_CHANEGE");

        filter.addAction("ACTION_LAUNCHAD_REFRESH_SESSION");

        filter.addAction("action_weblogin_update_mobstat");
        filter.addAction("action_did_reset");
        filter.addAction("action_did_started");
        filter.addAction("action_state_changed");
    }

    @Override
    protected void onReceiveIntent(Context context, Intent intent) {
        super.onReceiveIntent(context, intent);
        String action = intent.getAction();
        // User-table changes flagged fromMessage are ignored, and SIMPLE_REFRESH only redraws the
        // rows already shown. Any other matched broadcast triggers a full reload.
        if ("kDAOAction_UserTable".equals(action) && intent.getBooleanExtra("fromMessage", false)) {
            return;
        } else if ("ACTION_SIMPLE_REFRESH".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        reloadSessions();
    }

    protected void reloadSessions() {
        // One loader is created lazily and reused for the fragment's lifetime. onDestroy clears
        // it, so a later reload builds a fresh one.
        if (loader == null) {
            loader = new SessionLoader(mainActivity, new SessionDataReceiver());
        }

        loader.wakeUp();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (footerLayout != null) {
            hideKeyboard(footerLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader is destroyed and dropped, so reloadSessions would have to create a new one.
        if (loader != null) {
            loader.destroy();
            loader = null;
        }

        if (headerLayout != null) {
            // The header is detached only when both the list and the adapter exist, but its
            // children are cleared in either case.
            if (listView != null && adapter != null) {
                listView.removeHeaderView(headerLayout);
            }

            headerLayout.removeAllViews();
            headerLayout = null;
        }
        
        if (adapter != null) {
        	adapter.release();
        	adapter = null;
        }
        
        footerLayout = null;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        refreshSessions();
    }

    public void onShown() {
        refreshSessions();
    }

    public void onTabSelected() {
        refreshSessions();
    }
    
    /**
     * Page show, onShown and tab selection all end here, in a full reload.
     */
    private void refreshSessions() {
        reloadSessions();
    }
    
    @Override
    public void onRefresh() {
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    }
    
    class SessionDataReceiver implements SessionDataListener {
        @Override
        public void onDataLoaded(List<ListItem> dataObject) {
            // A copy is taken because the loader clears and refills the list it passed on its next
            // run.
            sessions = new ArrayList<ListItem>(dataObject);
            // Adapter work happens in refreshTask, posted through the handler, not inside this
            // callback.
            postToHandler(refreshTask);
        }
    }

    private final Runnable refreshTask = new Runnable() {

        public void run() {
            // Results that arrive after the view is gone are dropped. The next onCreateView starts
            // a new load.
            if (!isViewReady()) {
                return;
            }

            if (adapter == null) {
                synchronized (lock) {
                    // The adapter is built once per view from this fixed list of row layouts.
                    // After that, each run only calls setItems.
                    adapter = new MultiTypeListAdapter(listView,
                            new int[]{ R.layout.list_item_ads, R.layout.list_item_4_2, R.layout.list_item_session, R.layout.list_item_today_ad,
                                    R.layout.list_item_today_fbad,R.layout.list_item_sessionempty, R.layout.list_item_recent_notification,
                                    R.layout.list_item_recent_highlight, R.layout.list_item_session_rate, R.layout.list_item_session_share,
                                    R.layout.list_item_recent_birthday, R.layout.list_item_session_weblogin, R.layout.list_item_session_music,
                                    R.layout.list_session_guide},
                            sessions);
                }
            } else {
                synchronized (lock) {
                    adapter.setItems(sessions);
                }
            }

            List<ListItem> items = adapter.getItems();
            synchronized (unreadIndexes) {
                unreadIndexes.clear();
                mutedIndexes.clear();
                // i is the adapter position. For example, rows [rate item, session with 2 unread,
                // type-101 session with 1 unread] give unreadIndexes [1] and mutedIndexes [2].
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof SessionItem) {
                        SessionItem sessionItem = (SessionItem) items.get(i);
                        if (sessionItem.session.getUnReadCount() > 0) {
                            // A type-101 session counts as muted whatever the silent list says.
                            // Otherwise the session id is parsed as a long and checked against the
                            // silent list.
                            if (sessionItem.session.getSessionType() == 101 || SilentUserHelper.isSilentUser(Long.parseLong(sessionItem.session.getSessionId()), sessionItem.session.getSessionType())) {
                                mutedIndexes.add(i);
                            } else {
                                unreadIndexes.add(i);
                            }
                        }
                    }
                }
            }

            // The loading view is hidden only once data has arrived, and RefreshActivity is asked
            // to refresh afterwards.
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);

            RefreshActivity.requestRefresh(getContext());
        }
    };

    /**
     * Scrolls to the top, then adds up fixed heights for the rows above the first SessionItem and
     * stores the total in a static field of LaunchAdsActivity. For example, a rate row, then a
     * highlight row, then a session gives dipToPx(125) + dipToPx(72). Rows of other types add
     * nothing but do not stop the scan, and with no SessionItem every row is scanned.
     */
    public void computeAdHeight() {
        if(null != listView) {
            int firstIndex = 0;
            listView.setSelection(firstIndex);
            int titlebarHeight = 0;

            int lastIndex = listView.getCount();
            for (int i = firstIndex; i < lastIndex; i++) {
                // Positions include the padding header, whose item is null, so it matches no
                // branch.
                Object item = this.listView.getItemAtPosition(i);
                if(item instanceof SessionItem) {
                    break;
                } else if(item instanceof HighlightItem) {
                    titlebarHeight += AppUtils.dipToPx(72);
                } else if(item instanceof RateAppItem) {
                    titlebarHeight += AppUtils.dipToPx(125);
                }
            }
            LaunchAdsActivity.titleBarHeight = titlebarHeight;
        }
    }
}
