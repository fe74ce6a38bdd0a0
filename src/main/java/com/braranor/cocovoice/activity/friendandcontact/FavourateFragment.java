/*
 * Shows the favourites tab: a friend-requests header row, then favourite groups and then matched
 * app users from the contacts, each section sorted and led by an index item, with a share item on
 * top. loadLocalContacts rebuilds the list and collects the shown user ids in pendingUserIds.
 * requestUserEccIfDue hands those ids to getBatchUserEcc on a background HandlerThread, at most
 * once per ten minutes. Both sides lock on pendingUserIds, so the worker never reads a half-built
 * list. The thread lives from onAttach to onDetach, and broadcasts either reset the ten-minute
 * window, rebind the header row or rerun the list query.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.contactitem.AddFriendItem;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.FavourateItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.FavouriteGroupItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.FavouriteIndexItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.ShareItemData;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.ContactsSort;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.search.manager.SearchManager;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavourateFragment extends ContactsBaseFragment{

	private static final String TAG = FavourateFragment.class.getSimpleName();
	public static final String ACTION_REFRESH_FAVOURATE="action_refresh_favourate";
	public static final String ACTION_RESETREFRESHTIME="action_resetrefreshtime";
	protected boolean isForward = false;
	/**
	 * Created in onAttach; until then requestUserEccIfDue posts nothing because it checks this for
	 * null.
	 */
	private Handler workHandler;
	private HandlerThread handlerThread;

	/**
	 * User ids of the listed users, rebuilt by loadLocalContacts and read on the worker thread;
	 * the list is also the lock both sides synchronize on.
	 */
	private ArrayList<Long> pendingUserIds =new ArrayList<Long>();
	/**
	 * Zero means the next requestUserEccIfDue call sends a request, provided there are pending ids.
	 * Broadcasts reset it to zero to force that request.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Shared by every group and user item: user taps go through onItemClick, which subclasses may
	 * override, and group taps open the group chat with the id passed as a string.
	 */
	protected ContatcsItemDataBase.ItemClick itemClickImpl = new ContatcsItemDataBase.ItemClick(){
		@Override
		public void onClick(UserModel contact) {
			FavourateFragment.this.onItemClick(contact);
		}

		@Override
		public void onClikc(long gid) {
			ChatUtil.startGroupChatActivity(getContext(), gid + "");
		}
	
	};
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The worker thread starts here, so refresh requests made before attach are dropped by the
		// null check.
		handlerThread = new HandlerThread("doUserEccRefreshThread");
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper());
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops any queued refresh before stopping the worker's looper.
		workHandler.removeCallbacksAndMessages(null);
		handlerThread.quit();
	}
	
	/** The friend requests' row (the contact list's AddFriendItem) heads the list. */
	private final AddFriendItem newFriendsItem = new AddFriendItem(null);
	private final ViewCache newFriendsViews = new ViewCache();
	private View newFriendsRow;

	@Override
	protected void setHeader() {
		// The row is built and bound once into newFriendsViews; the friendship broadcast later
		// rebinds this same row in place.
		newFriendsRow = newFriendsItem.createView(context, newFriendsViews, 0, m_listview);
		newFriendsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newFriendsItem.onAttach(context);
			}
		});
		newFriendsItem.bindView(newFriendsViews, 0, newFriendsRow, m_listview);
		m_listview.addHeaderView(newFriendsRow);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(!LoadingProgressManager.isLoadingDone())
			rootView.findViewById(R.id.loading_inner).setVisibility(View.GONE);	
		// 68 dp converted to pixels for the current screen density.
		m_listview.setItemHeight((int)HelperFunc.dip2px(68f));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both resume and onShow ask for a refresh; the ten-minute window keeps back-to-back calls
		// from sending twice.
		requestUserEccIfDue();
	}

	@Override
	public void onShow() {
		super.onShow();
		requestUserEccIfDue();
	}

	@Override
	protected void setEmptyView(View rootView) {
		// Swaps the shared contacts empty view for the favourites one, whose button opens the
		// tell-friends share dialog tagged favorites.
		rootView.findViewById(R.id.contact_empty).setVisibility(View.GONE);
		rootView.findViewById(R.id.favorite_empty).setVisibility(View.VISIBLE);
		m_listview.setEmptyView(rootView.findViewById(R.id.favorite_empty));
		
		rootView.findViewById(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareHelper.popTellFriendDialog(context, "", "favorites");
			}
		});
	}

	@Override
	public void loadLocalContacts() {
		// The whole rebuild holds the pendingUserIds lock; a refresh posted meanwhile waits on the
		// worker until the rebuild ends.
		synchronized (pendingUserIds) {
			isContactLoaded = UserHelper.isMatchEnd();
			this.pendingUserIds.clear();
			this.contactItemList.clear();
			List<ContatcsItemDataBase> groupAll = new ArrayList<ContatcsItemDataBase>();
			boolean hasfavGroup = true;
			List<GroupInfo> allFavGroup = SettingHelper.getFavouriteGroups();
			// A null or empty favourite list leaves the group section out entirely, index item
			// included.
			if(allFavGroup==null||allFavGroup.size()==0){
				hasfavGroup = false;
			}else{
				for(GroupInfo g:allFavGroup){
					groupAll.add(new FavouriteGroupItemData(g, itemClickImpl));
				}
				Collections.sort(groupAll, new ContactsBaseSort());
				// After sorting, the last group drops its foot line and the group index item is
				// put first; e.g. groups B, A become index(1), A, B with B showing no foot line.
				groupAll.get(groupAll.size()-1).setShowFootLine(false);
				groupAll.add(0,new FavouriteIndexItemData(1));//组index
			}
			
			List<ContactsModel> contactList = ContactsHelper.loadAll(false);
			// With neither contacts nor favourite groups the method returns with both lists
			// cleared, so no refresh can be sent.
			if((contactList == null || contactList.isEmpty()) && !hasfavGroup){
				ShareHelper.setHasContact(false);
				return;
			}
			List<ContatcsItemDataBase> usersList = new ArrayList<ContatcsItemDataBase>();
			// The users listed here are the ones the search finds among the contacts.
			List<UserModel> searchUsers = new ArrayList<UserModel>();
			if (contactList != null && !contactList.isEmpty()) {
				for(ContactsModel cm : contactList){
					UserModel um = UserHelper.getUserModel(cm.getUserId());
					// Only app users who are not blocked are listed, given to search and queued
					// for refresh.
					if(!um.isBaba() || BlockHelper.isBlock(um.getUserId())){
						continue;
					}
					this.pendingUserIds.add(um.getUserId());
					usersList.add(new FavourateItemData(um,itemClickImpl,
							BlockHelper.isBlock(um.getUserId())));
					searchUsers.add(um);
				}
				// The search manager gets exactly the users listed here, or an empty list if all
				// were skipped.
				SearchManager.getInstance().setUsers(searchUsers);
				if(!usersList.isEmpty()){
					Collections.sort(usersList, new ContactsSort());
					// Index item 0 goes in after sorting so it stays above the users; the final
					// order is share item, group index, groups, user index, users.
					usersList.add(0,new FavouriteIndexItemData(0));//人index
					ShareHelper.setHasContact(true);
				}else{
					ShareHelper.setHasContact(false);
				}
			}else{
				ShareHelper.setHasContact(false);
			}
			this.contactItemList.addAll(groupAll);
			this.contactItemList.addAll(usersList);
			if(!this.contactItemList.isEmpty()){
				
				// The share item is added only when some group or user is shown, so an empty list
				// still shows the empty view.
				ShareItemData topShare = new ShareItemData(2);
				topShare.setShowFootLine(false);
				this.contactItemList.add(0, topShare);
			
				// Kicks off a batch refresh, which requestUserEccIfDue rate-limits.
				requestUserEccIfDue();
			}
		}
	}

	@Override
	protected void loadEnd(boolean isContactLoaded, boolean isListEmpty) {
		// The loading view goes away once something is listed or the global load is done; the
		// finish broadcast also fires when contact matching has ended, even with an empty list.
		if(!isListEmpty||LoadingProgressManager.isLoadingDone())/*重试结束也要*/
			loadingView.setVisibility(View.GONE);
		if (!isListEmpty || isContactLoaded||LoadingProgressManager.isLoadingDone()){
			CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("favouratefragment_load_finish"));
		}
	}
	
	/**
	 * loadLocalContacts sorts with ContactsBaseSort and ContactsSort directly, not through this
	 * method.
	 */
	protected ContactsBaseSort getSort(){
		return new ContactsBaseSort(); 
	}

	protected void onItemClick(UserModel um)
	{
			ChatUtil.startP2pChatActivity(getContext(), um.getUserId() + "");
	}


	@Override
	protected void dealBroadcast(Intent intent) {
		// Contacts table changes reset the window and also requery; the two refresh actions only
		// reset it, so the next resume or show sends a request.
		if("kDAOAction_ContactsTable".equals(intent.getAction())){
			lastRefreshTime = 0;
		}else if(ACTION_REFRESH_FAVOURATE.equals(intent.getAction())){
			lastRefreshTime = 0;
			return;
		}else if(ACTION_RESETREFRESHTIME.equals(intent.getAction())){
			lastRefreshTime = 0;
			return;
		}else if("kDAOAction_FriendShipNotifyModel".equals(intent.getAction())){
			// Friendship notices only rebind the header row; the list itself is not requeried.
			newFriendsItem.bindView(newFriendsViews, 0, newFriendsRow, m_listview);
			return;
		}else if("syncdataprogress_end".equals(intent.getAction())){
			// The loading view is touched only while the fragment is active; the query runs either
			// way.
			if(isActive()){
				loadingView.setVisibility(View.GONE);
			}
		}else if("kDAOAction_GroupTable".equals(intent.getAction())){
			/**
			 * 如果操作的group不是收藏的群组，无需刷新
			 */
			GroupModel g = (GroupModel) intent.getExtras().get("group");
			// Changes to a group that is not a favourite are ignored; a missing group extra still
			// leads to a requery.
			if (g != null && !SettingHelper.isInGroupFav(g.getId())){
				AZusLog.d(TAG, "非 favgroup， 无需刷新");
				return;
			}
		}
		// Every other registered action, including user, block and favourite group changes, ends
		// here and reruns the list query.
		mNotificationRefreshUI.startQuery();
	}
	
	@Override
	protected void wrapBroadcast(IntentFilter intentFilter) {
		// Besides actions, the filter lists these categories; an intent matches only if each of
		// its categories is listed here.
		intentFilter.addAction("kDAOAction_UserTable");
		intentFilter.addAction("kDAOAction_UserTableBatch");
		intentFilter.addAction("kDAOAction_GroupTable");
	    intentFilter.addAction("kDAOAction_ContactsTable");
	    intentFilter.addAction("kDAOAction_BlockModel");
	    intentFilter.addAction("kDAOAction_BlockModelBatch");
	    intentFilter.addAction("syncdataprogress_end");
	    intentFilter.addAction(ACTION_REFRESH_FAVOURATE);
	    intentFilter.addAction(ACTION_RESETREFRESHTIME);
	    intentFilter.addAction("ACTION_DELETE_FAVGROUP");
	    intentFilter.addAction("action_dealgroup_to_fav");
	    intentFilter.addAction("kDAOAction_FriendShipNotifyModel");
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowRemove");
		intentFilter.addCategory("kDAOCategory_LoadEnd");
	}
	

	/**
	 * Runs on the worker: a request is sent only if more than 600000 ms have passed since the last
	 * one and some ids are pending. With lastRefreshTime 0 the first call with pending ids sends;
	 * after a send at time t, a call at t plus 5 minutes is skipped and one at t plus 11 minutes
	 * sends. The time is stamped before the request, so the window starts even if the request
	 * fails.
	 */
	private void requestUserEccIfDue() {
		if(this.workHandler != null){
			this.workHandler.post(new Runnable() {
				@Override
				public void run(){
					synchronized (pendingUserIds) {
						if (System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000
								&& !pendingUserIds.isEmpty()) {
							lastRefreshTime = System.currentTimeMillis();
							UserRPCRequestServicelmpl.getInstance().getBatchUserEcc(pendingUserIds);
						}
					}
				}
			});			
		}
	}
	
	/**
	 * The favourites tab ignores the count.
	 */
	@Override
	public void updateSubTitle(int showCount) {}
}
