package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.session.SessionDataListener;
import com.braranor.cocovoice.activity.session.SessionLoader;
import com.braranor.cocovoice.activity.session.list.EmptySessionItem;
import com.braranor.cocovoice.activity.session.list.SessionItem;
import com.braranor.cocovoice.activity.session.list.SessionItem.SessionListener;
import com.braranor.cocovoice.activity.session.list.SessionItemBase;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.SessionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sessions returned by the group cache's listSessions(true). It reloads fully on any
 * matching session or silent-model broadcast.
 */
public class PublicAccountListFragment2 extends ActionBarBaseFragment implements SessionDataListener, SessionListener{

	private MultiTypeListAdapter adapter = null;
	private ListView listView;
	private List<ListItem> items;
	private List<SessionModel> itemNames;
	private View loadingView;
	private LoadSessionsTask loader;
	private SessionModel pinnedSession;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = super.createView(inflater, container,savedInstanceState);
		setTitleRes2(R.string.baba_publicaccounts);
		listView = new ListView(getContext());
		View contentView = addCustomView(R.layout.fragment_publicaccount);
		loadingView = contentView.findViewById(R.id.loading);
		listView = (ListView) contentView.findViewById(R.id.content_lv);
		setNavigationBackVisible(true);
		MenuItemInfo search = new MenuItemInfo(0, R.string.Search, R.drawable.btn_search,
	    		0, new MenuItemListener() {
					@Override
					public void onActionSelected() {
					}
				});
	    addMenuItem(0, search);
		refreshMenu();
		loadSessions();

		// onResume2 passes this model to setCurrentSession. Its id and type are the same ones whose
		// unread count is cleared there.
		pinnedSession = new SessionModel();
		pinnedSession.setSessionId("-103");
		pinnedSession.setSessionType(301);
        return view;
	}

	@Override
	public void markPaused() {
		super.markPaused();
		SessionMessageUtil.setCurrentSession((SessionModel) null);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		SessionMessageUtil.setCurrentSession(pinnedSession);
		SessionMessageUtil.clearSessionUnread("-103", 301);
	}
	
	/**
	 * A session cleared or deleted from its row's menu reloads the list.
	 */
	@Override
	public void onSessionClear(SessionModel session) {
		loadSessions();
	}

	@Override
	public void onSessionDelete(SessionModel session) {
		loadSessions();
	}

	protected void loadSessions(){
		// A single loader is kept, and each reload wakes it again.
		if(loader == null){
			loader = new LoadSessionsTask((MainTabActivity) getContext(), this);
		}
		loader.wakeUp();
	}
	
	private void refreshList(){
		// While inactive, the list is not touched. onDataLoaded has already stored the items, so
		// the next refresh shows them.
		if (!isActive()) {
			return;
		}
		
		if(adapter == null){
			// The array must cover every layout a session row may use. The adapter is built once;
			// later loads only swap its items.
			adapter = new MultiTypeListAdapter(listView, 
					new int[]{R.layout.list_item_4_2, R.layout.list_item_session, R.layout.list_item_sessionempty, R.layout.list_item_recent_notification,
							R.layout.list_item_recent_highlight, R.layout.list_item_session_rate, R.layout.list_item_session_share, R.layout.list_item_recent_birthday,
							R.layout.list_session_guide},  
					items);
		}else{
		   adapter.setItems(items);
		}
		adapter.notifyDataSetChanged();
		// Hidden after the first refresh that reaches the adapter.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onDataLoaded(List<ListItem> items) {
		this.items = items;
		refreshList();
		
	}
	@Override
	protected void addReceiverActions(IntentFilter filter) {
		super.addReceiverActions(filter);
		filter.addAction("action_refreshsession");
		filter.addAction("kDAOAction_SessionTable");
		filter.addAction("COCOPUBLICMODEL");
		filter.addAction("kDAOAction_SilentModel");
		filter.addAction("kDAOAction_SilentModelBatch");
		// An intent that carries categories matches only if each of them is in this set. Intents
		// with no category still match on action alone.
		filter.addCategory("kDAOCategory_RowRemove");
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowInsert");
	}
	
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
    	super.handleBroadcast(context, intent);
    	// Any matching broadcast triggers a full reload, not an incremental update.
    	loadSessions();
    }

	@Override
	public int getFragmentKey() {
		return 16;
	}

	class LoadSessionsTask extends SessionLoader {

		public LoadSessionsTask(MainTabActivity activity,			SessionDataListener listener) {
			super(activity, listener);
		}

		@Override
		protected void loadItems(String query) {
			final List<SessionModel> names = new ArrayList<SessionModel>();
			// The list is reused across loads, so it is cleared to avoid duplicate rows.
			if(items == null){
				items = new ArrayList<>();
			}else{
				items.clear();
			}
			List<SessionModel> getGroups = null;
			boolean isEmpty = true;
			if(DaoManager.getInstance().getSessionCache() != null){
				getGroups = DaoManager.getInstance().getSessionCache().listSessions(true);
			}
			// A missing cache or a null result is treated as no sessions.
			if (getGroups == null) {
				getGroups = new ArrayList<SessionModel>();
			}

			if(getGroups != null && getGroups.size() >0 ){
				isEmpty = false;
				for (SessionModel group : getGroups) {
					SessionItem item = new SessionItem(group, PublicAccountListFragment2.this.activity);
					item.setListener(PublicAccountListFragment2.this);
					items.add(item);
					// Session ids must be numeric, because parseLong throws on anything else and
					// ends the load.
					SilentUserHelper.isSilentUser(Long.parseLong(group.getSessionId()), 
							group.getSessionType());
				}
			}

			// Sorted before the models are collected, so names follow row order.
			sortItems(items);

			for (SessionItemBase si : items) {
				names.add(si.getSessionModel());
			}
			
			// Assigned through post instead of directly inside loadItems.
			PublicAccountListFragment2.this.post(new Runnable() {
				@Override
				public void run() {
					itemNames  = names;
				}
			});

			// Appended after sorting, so the trailing EmptySessionItem stays last. It is added
			// only when there is at least one session.
			if (items.size() > 0 && isEmpty == false){
				items.add(new EmptySessionItem());
			}

			notifyListener();
		}
	}
}
