/*
 * Lists public-account sessions beneath one aggregate session entry, id "-103" and type 301.
 * SessionQueryThread loads every session from the DAO, wraps and sorts them, and posts a snapshot
 * of their models to sessions. It then appends an empty placeholder row and returns the list
 * through handleSucess to showItems. Any matching local broadcast triggers a full requery. While
 * the screen is resumed, the aggregate entry is registered as the current session and its unread
 * and mention counts are cleared. When the top session is cleared or deleted, the aggregate entry
 * is rewritten from the next session, or its history is cleaned if none is left.
 */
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
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.session.DataHandleListener;
import com.braranor.cocovoice.activity.session.SessionRefreshTread;
import com.braranor.cocovoice.activity.session.item.EmptySessionItem;
import com.braranor.cocovoice.activity.session.item.RecentBaseItemData;
import com.braranor.cocovoice.activity.session.item.SessionItemData;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountSessionFragment extends SomaActionbarBaseFragment implements DataHandleListener,SessionItemData.SessionChangeListener{

	private ListView listView;
	private List<ListItemData> items;
	private List<SessionModel> sessions;
	/**
	 * Created on the first showItems call and reused after that.
	 */
	private CustomListViewAdapter adapter = null;
	private View loadingView;
	/**
	 * Created lazily once; every later requery reuses the same thread.
	 */
	private PublicAccountSessionFragment.SessionQueryThread queryThread;
	private SessionModel currentSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container,
		        savedInstanceState);
		setTitle(R.string.baba_publicaccounts);
		listView = new ListView(getContext());
		View subContentView = setSubContentView(R.layout.fragment_publicaccount);
		loadingView = subContentView.findViewById(R.id.loading);
		listView = ((ListView) subContentView.findViewById(R.id.content_lv));
		setLeftButtonBack(true);
		addRightButton(0, new MenuItemData(0, R.string.Search,R.drawable.btn_search, 0, new RightBtnClickListener() {
			@Override
			public void onClick() {
			}
		}));
		onMenuItemDataChanged();
		startQuery();
		// Describes the aggregate entry; onResume passes it to SessionUtil.
		currentSession=new SessionModel();
		currentSession.setSessionId("-103");
		currentSession.setSessionType(301);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared on pause so the aggregate entry stops counting as the current session.
		SessionUtil.setCurrentSession(null);
	}

	@Override
	public void onResume(){
		super.onResume();
		SessionUtil.setCurrentSession(currentSession);
		// Resets the aggregate's unread and mention counts every time the screen returns.
		SessionUtil.clearMentionAndUnreadCount("-103", 301);
		
	}
	protected void startQuery() {
		// The cast requires the host context to be a MainTabActivity.
		if (queryThread == null) {
			queryThread = new PublicAccountSessionFragment.SessionQueryThread((MainTabActivity) getContext(),this);
		}
		queryThread.startQuery();
	}
	
	private void showItems() {
		// If the fragment is inactive, the new items are kept but not drawn until a later
		// successful query.
		if (isActive()) {
			if (adapter == null) {
				// Lists every row layout the session item types may use.
				adapter = new CustomListViewAdapter(listView, new int[] {R.layout.list_item_4_2, R.layout.list_item_session,R.layout.list_item_sessionempty,R.layout.list_item_recent_notification,
						R.layout.list_item_recent_highlight, R.layout.list_item_session_rate, R.layout.list_item_recent_highlight_phone_verify,R.layout.list_item_session_share, R.layout.list_item_recent_birthday
						,R.layout.list_session_guide}, items);
			} else {
				adapter.setData(items);
			}
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleSucess(List<ListItemData> list) {
		items = list;
		showItems();
	}
	

	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_SESSION;
	}


	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		super.wrapLocalBroadcastFilter(filter);

		filter.addAction("action_refreshsession");
		filter.addAction("kDAOAction_SessionTable");
		filter.addAction("COCOPUBLICMODEL");
		filter.addAction("kDAOAction_SilentModel");
		filter.addAction("kDAOAction_SilentModelBatch");
		filter.addCategory("kDAOCategory_RowRemove");
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowInsert");
	}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		super.dealLocalBroadcast(context, intent);
		
		// Each broadcast reruns the whole query rather than updating single rows.
		startQuery();
	}


	@Override
	public void onSessionClear(SessionModel sessionModel) {
		handleRemovedSession(sessionModel);
	}

	@Override
	public void onSessionDelete(SessionModel sessionModel) {
		handleRemovedSession(sessionModel);
	}
	
	/**
	 * Acts only when the removed session matches sessions.get(0) by type and id, where sessions
	 * holds the last completed query. Example: with [A,B,C] and A removed, a copy of B is saved as
	 * the aggregate entry. With [A] alone, the aggregate history is cleaned. Removing B changes
	 * nothing.
	 */
	private void handleRemovedSession(SessionModel sessionModel){
		if(sessions != null && !sessions.isEmpty()) {
			SessionModel currentSession = sessions.get(0);
			if(currentSession.getSessionType() == sessionModel.getSessionType() && HelperFunc.stringIsEqual(currentSession.getSessionId(), sessionModel.getSessionId())) {
				if(sessions.size() > 1) {
					// A clone is used so the cached B model is not renamed to the aggregate id.
					SessionModel temp = sessions.get(1).clone();
					temp.setSessionType(301);
					temp.setUnReadCount(0);
					temp.setShowRedPoint(SessionModel.SHOWREDPOINT_FALSE);
					temp.setSessionId("-103");
					SessionHelper.saveSession(temp);
				} else {
					SessionUtil.cleanChatHistory("-103", 301);
					return ;
				}
			}
		}
	}

	
	class SessionQueryThread extends SessionRefreshTread {
		public SessionQueryThread(MainTabActivity context,DataHandleListener handleListener) {
			super(context,handleListener);
		}

		@Override
		protected void load(String searchText) {
			// Stays true when no session is loaded, which keeps the placeholder row out of an
			// empty list.
			boolean re = true;
			final List<SessionModel> tempSessions = new ArrayList<SessionModel>();
			if(recentList == null) {
				recentList = new ArrayList<RecentBaseItemData>();
			} else {
				recentList.clear();
			}
			List<SessionModel> list = null;
			
			// A missing DAO and a null result both lead to an empty list, so the sort and snapshot
			// still run.
			if (CocoDBFactory.getInstance().getSessionDao() != null) {
				list = CocoDBFactory.getInstance().getSessionDao().loadAllSession(true);
			}

			if(list == null) {
				list = new ArrayList<SessionModel>();
			}
			
			if (list != null && list.size() > 0) {
				for (final SessionModel aSession : list) {
					SessionItemData item = new SessionItemData(aSession, PublicAccountSessionFragment.this.context);
					item.setSessionChangeListener(PublicAccountSessionFragment.this);
					recentList.add(item);
					// the silent state is queried, but any loaded session enables the trailing empty item
					SilentHelper.isSilent(Long.parseLong(aSession
							.getSessionId()), aSession.getSessionType());
					re = false;
				}
			}
			// Sorting happens before the snapshot so that sessions.get(0) is the top row that
			// handleRemovedSession compares against.
			sortRecent(recentList);
			
            for (final ListItemData item : recentList) {
            	RecentBaseItemData i = (RecentBaseItemData) item;
           	    // The snapshot is taken before EmptySessionItem is appended, so sessions holds
           	    // only real session models.
           	    tempSessions.add(i.getSessionModel());
            }

            // sessions is assigned inside the posted runnable, on the same side as the fragment's
            // other state.
            PublicAccountSessionFragment.this.post(new Runnable() {
                @Override
                public void run() {
                	sessions = tempSessions;
                }
            });
			
			// The placeholder row is appended only after at least one real session.
			if (recentList.size() > 0 && !re) {
				RecentBaseItemData item = new EmptySessionItem();
				recentList.add(item);
			}

			// Delivers recentList to the listener, which is handleSucess in this fragment.
			returnList();
			
		}

	}

}
