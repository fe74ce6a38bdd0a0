/*
 * Shows moment comment messages as a paged, pull-up-to-load list inside a toolbar fragment. A
 * background refresh thread fetches up to 10 valid messages after lastCommentId from SnsHelper,
 * merges them into a sorted set, rebuilds the list items from the whole set and posts an adapter
 * update; messages without a topic trigger RPC topic requests. Local broadcasts for clear-all,
 * per-message clear, read marks, draft deletion and topic-detail results change the shared items
 * and msgModels under one lock before a delayed adapter refresh. Pull-up moves the cursor to the
 * set's last element and reruns the query, and onDestroy marks every loaded message read and stops
 * the thread.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.social.friendcircle.item.SnsMsgListItem;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SnsMsgActivity extends SomaActionbarBaseFragment implements SnsMsgListItem.MsgItemClickCallback {
	private static final String LOG_TAG = "SnsMsgActivity";

	/**
	 * Clear-all is both sent by clearAllComments and received here; the other two actions are only
	 * received, and all three are registered in wrapLocalBroadcastFilter.
	 */
	public static String ACTION_CLEAR_TITLEBTN_END = "action_Clear_titlebtn_end"; //清空全部
	public static String ACTION_CLEAR_MENU_END = "action_Clearmenu_end"; //清除个别
	public static String ACTION_UPDATE_READ_END = "action_UPDATEread_end";//已读

	/**
	 * Id of the right-hand Clear button, which updateAdapterDelayed enables only when the list is
	 * non-empty.
	 */
	private int clearMenuId = 1;
	ListView listView;
	private CustomListViewAdapter adapter = null;
	private List<ListItemData> items = new ArrayList<ListItemData>();
	/**
	 * Guards items and msgModels, which the refresh thread, broadcast handling and posted UI
	 * runnables all read or change.
	 */
	private Object lock = new Object();
	/**
	 * Holds every page loaded so far in SnsMsgModel's own ordering; its last element becomes the
	 * paging cursor, and elements that compare equal are kept only once.
	 */
	private TreeSet<SnsMsgModel> msgModels = new TreeSet<SnsMsgModel>();
	private MsgRefreshThread refreshThread =new MsgRefreshThread(1500);
	/**
	 * Handed to SnsHelper.getValidMsgModels and filled with every topic already attached to a
	 * loaded message.
	 */
	private Map<Long, SnsTopicModel> topicCache = new HashMap<Long, SnsTopicModel>();
	/**
	 * Starts at -1 for the first page; onPullUpToRefresh sets it to the last loaded comment id.
	 */
	private long lastCommentId = -1;
	private boolean firstLoad = true;
	
	class MsgRefreshThread extends AbstractRefreshUIThread{
		public MsgRefreshThread(int sleepTime) {
			this.setSleepTime(sleepTime);
		}
		
		@Override
		protected void loadUIData() {
			// Invalid messages are purged only on this instance's first load, before the first
			// page is read.
			if(firstLoad){
				SnsHelper.deleteInvalidMsgModels();
				firstLoad=false;
			}
			List<SnsMsgModel> list = SnsHelper.getValidMsgModels(topicCache, lastCommentId, 10);
			// Only a full page means more may follow: 10 results keep loading enabled, 7 or none
			// turn it off.
			final boolean hasNext = (null != list && !list.isEmpty() && list.size() >= 10) ? true : false;
			// Runs before the empty-result return so the pull-up footer always stops, even when
			// nothing new came back.
			finishPullUp(hasNext);

			if (null == list || list.isEmpty()) {
				return;
			}
			List<ListItemData> validItems = new ArrayList<ListItemData>();
			Set<Long> topicIds = new HashSet<Long>();
			// The whole item list is rebuilt from the set rather than appended, so new and old
			// rows stay in the set's order.
			synchronized (lock) {
				msgModels.addAll(list);
				for (SnsMsgModel msgModel : msgModels) {
					validItems.add(new SnsMsgListItem(msgModel,SnsMsgActivity.this));
					if (msgModel.getTopic() == null) {
						topicIds.add(msgModel.getTopicid());
					} else {
						topicCache.put(msgModel.getTopicid(), msgModel.getTopic());
					}
				}
				items.clear();
				items.addAll(validItems);
			}
			// Called outside the lock; the adapter update reads a copy taken under the lock later
			// on the UI side.
			refreshList();

			// request the topics that are not loaded yet
			if (!topicIds.isEmpty()) {
				for (Long topicId : topicIds) {
					SnsRPCRequestServiceImpl.getInstance().getTopicDetail(topicId);
				}
			}
		}

	}
	
	private void startRefreshQuery() {
		refreshThread.startQuery();
	}
	
	@Override
	protected boolean isBlue() {
		return false;
	}
	
	protected PullToRefreshListView m_pullContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isDestroy()) {
			return null;
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		SnsHelper.setMomentToolBarBackGround(getM_ToolBar());
		setupViews();
		// Must follow setupViews, because loading calls finishPullUp, which uses m_pullContainer.
		startRefreshQuery();
		return view;
	}
	
	
	private void setupViews() {
		setTitle(R.string.moments_comments);

		setLeftButtonBack(true);
		addRightButton(clearMenuId, new MenuItemData(clearMenuId, R.string.Clear,
            -1, 0, new RightBtnClickListener() {
			@Override
			public void onClick() {
			    // The positive button is labelled Cancel and does nothing; only the negative OK
			    // button clears the comments.
			    CocoAlertDialog.newBuilder(context)
                        .setTitle(R.string.confirm_tag)
                        .setMessage(R.string.moments_clear_comments)
                        .setPositiveButton(R.string.Cancel,null)
                        .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAllComments();
                            }
                        })
                        .show();

			}
		}));
		onMenuItemDataChanged();
		// Starts disabled and is enabled once an adapter update sees at least one item.
		getMenuItem(clearMenuId).setEnabled(false);
		m_pullContainer = new PullToRefreshListView(context);
		m_pullContainer.setLayoutParams(new
				WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
		initPullRefreshContainer();
		listView = m_pullContainer.getRefreshableView();
		setSubContentView(m_pullContainer);
	}

	protected void initPullRefreshContainer() {
		// Only loading on scroll to the bottom is active; pulling down does nothing.
		m_pullContainer.setPullRefreshEnabled(false);
		m_pullContainer.setScrollLoadEnabled(true);
		m_pullContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

			}
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				synchronized (lock) {
				if(!msgModels.isEmpty()){
					AZusLog.d(LOG_TAG,"onPullUpToRefresh ");
					SnsMsgModel lastMsg = msgModels.last();
					AZusLog.e(LOG_TAG, "lastmsg-"+lastMsg);
					// Moves the cursor to the last message in set order, so the next query
					// continues after it.
					lastCommentId = lastMsg.getCommentid();
					startRefreshQuery();
				}
				}
			}
		});
	}
	
	private void clearAllComments(){
		// Deletes from the database first; the in-memory lists are emptied only when the broadcast
		// sent on completion reaches dealLocalBroadcast.
		SnsHelper.deleteMsgModels(msgModels, new SnsDao.DBOperationCallback(){
			@Override
			public void onFinished() {
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_CLEAR_TITLEBTN_END));
			}});
	}

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		super.wrapLocalBroadcastFilter(filter);
		filter.addAction("action_getTopicDetail_end");
		filter.addAction(ACTION_CLEAR_TITLEBTN_END);
		filter.addAction(ACTION_CLEAR_MENU_END);
		filter.addAction(ACTION_UPDATE_READ_END);
		filter.addAction("ACTION_DELETE");
	}

	@Override
	protected void dealLocalBroadcast(final Context context, final Intent intent) {
		super.dealLocalBroadcast(context, intent);
		final String action = intent.getAction();
		AZusLog.d(LOG_TAG, "dealLocalBroadcast--" + action);
		if(ACTION_CLEAR_TITLEBTN_END.equals(action)){
			synchronized (lock) {
				items.clear();
				msgModels.clear();
			}
			refreshList();
		} else if(ACTION_CLEAR_MENU_END.equals(action)){
			Set<Long> msgEvtIds = getEvtidsFromIntent(intent);
			if (msgEvtIds != null && !msgEvtIds.isEmpty()) {
				synchronized (lock) {
					removeMsgsByEvtids(msgEvtIds);
				}
				refreshList();
			}
		} else if(ACTION_UPDATE_READ_END.equals(action)){
			Set<Long> msgEvtIds = getEvtidsFromIntent(intent);
			if (msgEvtIds != null && !msgEvtIds.isEmpty()) {
				synchronized (lock) {
					markMsgsRead(msgEvtIds);
				}
				// Read marks change rows in place, so the list is redrawn after 500 ms instead of
				// 1 ms.
				updateAdapterDelayed(500L);
			}
		}else if("ACTION_DELETE".equals(action)){
			SnsDraftModel model = (SnsDraftModel) intent.getExtras().get("SNSDRAFT");
			// Only drafts whose draftype is 2 drop the messages of their topic.
			if(model != null && model.draftype == 2){
				long topicid = model.getTopicid();
				synchronized (lock) {
					removeMsgsByTopicid(topicid);
				}
				refreshList();
			}
		}else if ("action_getTopicDetail_end".equals(action)) {
			final long topicid = intent.getLongExtra("extra_topicid", -1L);
			int errCode = intent.getIntExtra("extra_errcode", -1);
			if(errCode == 833){
				// a deleted topic gets no separate handling
			}
			// True when this result is for the message the user clicked and is waiting on in
			// OnItemClick.
			boolean isCurrent = (pendingMsg != null && topicid == pendingMsg.getTopicid());
			SnsTopicModel topicModel = SnsHelper.getTopicByTopicid(topicid);
			if(topicModel != null){
				long delay;
				synchronized (lock) {
					applyTopicToMsgs(topicid, topicModel);
					// A pending jump to detail delays the redraw to 500 ms; otherwise it runs
					// after 1 ms.
					delay = (isCurrent)? 500L : 1L;
				}
				updateAdapterDelayed(delay);
			}
			if(isCurrent){
				//this is topic in going to detail
				hideLoadingDialog();
				if(topicModel != null){
					pendingMsg.setTopic(topicModel);
					jumpToMsgDetail(pendingMsg);
					SnsHelper.updateMsg2Read(pendingMsg);
				}
				// Cleared even when the topic could not be loaded, so a later result for the same
				// topic opens nothing.
				pendingMsg = null;
			}
		}
	}

	/**
	 * Fills the topic only into messages still lacking one; both the item wrappers and the set are
	 * walked so either path sees it.
	 */
	private void applyTopicToMsgs(long topicid, SnsTopicModel model){
		for (ListItemData data : items) {
			if (data instanceof SnsMsgListItem) {
				SnsMsgModel msg = ((SnsMsgListItem)data).getMsg();
				if (msg != null && msg.getTopic() == null && msg.getTopicid() == topicid) {
					msg.setTopic(model);
				}
			}
		}
		for(SnsMsgModel msgModel:msgModels){
			if (msgModel != null && msgModel.getTopic() == null && msgModel.getTopicid() == topicid) {
				msgModel.setTopic(model);
			}
		}
	}
	
	private void markMsgsRead(Set<Long> msgEvtIds) {
		for (ListItemData data : items) {
			if (data instanceof SnsMsgListItem) {
				SnsMsgModel msg = ((SnsMsgListItem) data).getMsg();
				if (msg != null && msgEvtIds.contains(msg.getEvtid())) {
					msg.setRead(true);
				}
			}
		}
		for (SnsMsgModel msgModel : msgModels) {
			if (msgEvtIds.contains(msgModel.getEvtid())) {
				msgModel.setRead(true);
			}
		}
	}

	/**
	 * Returns an empty set, never null, when the intent has no id array.
	 */
	private Set<Long> getEvtidsFromIntent(Intent intent) {
		Set<Long> msgEvtIds = new HashSet<Long>();
		long[] tmpMsgEvtIds = intent.getLongArrayExtra("extra_intent_sns_msgevtids");
		if (tmpMsgEvtIds != null) {
			for (long msgEvtId : tmpMsgEvtIds) {
				msgEvtIds.add(msgEvtId);
			}
		}
		return msgEvtIds;
	}
	
	private void removeMsgsByEvtids(Set<Long> msgEvtIds){
		// Matches are collected first and removed afterwards, because removing while iterating the
		// list would throw ConcurrentModificationException.
		List<ListItemData> rmItem = new ArrayList<ListItemData>();
		for (ListItemData itemData : items) {
			if (itemData instanceof SnsMsgListItem) {
				SnsMsgModel msg = ((SnsMsgListItem)itemData).getMsg();
				if (msg != null && msgEvtIds.contains(msg.getEvtid())) {
					rmItem.add(itemData);
				}
			}
		}
		items.removeAll(rmItem);
		
		// Removal from msgModels goes by SnsMsgModel's ordering, as with any TreeSet.
		Set<SnsMsgModel> rmMsg = new TreeSet<SnsMsgModel>();
		for(SnsMsgModel msg: msgModels){
			if (msgEvtIds.contains(msg.getEvtid())) {
				rmMsg.add(msg);
			}
		}
		msgModels.removeAll(rmMsg);
	}
	
	private void removeMsgsByTopicid(long topicid){
		List<ListItemData> rmItem = new ArrayList<ListItemData>();
		for (ListItemData itemData : items) {
			if (itemData instanceof SnsMsgListItem) {
				SnsMsgModel msg = ((SnsMsgListItem)itemData).getMsg();
				if (msg != null && topicid == msg.getTopicid()) {
					rmItem.add(itemData);
				}
			}
		}
		items.removeAll(rmItem);
		
		Set<SnsMsgModel> rmMsg = new TreeSet<SnsMsgModel>();
		for(SnsMsgModel msg: msgModels){
			if (topicid == msg.getTopicid()) {
				rmMsg.add(msg);
			}
		}
		msgModels.removeAll(rmMsg);
	}
	
	
	/**
	 * A 1 ms delay that still moves the adapter work onto a posted runnable.
	 */
	private void refreshList(){
		updateAdapterDelayed(1L);
	}
	
	private void updateAdapterDelayed(long millis){
		postDelayed(new Runnable(){
			@Override
			public void run() {
				List<ListItemData> snapshot;
				synchronized (lock) {
					// Copies the items under the lock so the adapter never holds the list the
					// refresh thread rebuilds.
					snapshot = new ArrayList<ListItemData>(items);
				}
				// The adapter is made lazily on the first update; later updates only swap its
				// data.
				if(adapter == null){
					adapter = new CustomListViewAdapter(listView,
							new int[]{R.layout.list_item_sns_msg},snapshot);
					listView.setAdapter(adapter);
				}else
					adapter.setData(snapshot);
				getMenuItem(clearMenuId).setEnabled(!snapshot.isEmpty());
			}}, millis);
	}
	
	private void finishPullUp(final boolean hasNext){
		// Posted because loadUIData runs on the refresh thread, while the pull container is a
		// view.
		post(new Runnable() {
			
			@Override
			public void run() {
				m_pullContainer.onPullUpRefreshComplete();
				m_pullContainer.setHasMoreData(hasNext);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		List<SnsMsgModel> readMsgs;
		synchronized (lock) {
			// Every loaded message is copied under the lock and marked read, not just the ones the
			// user opened.
			readMsgs = new ArrayList<SnsMsgModel>(msgModels);
		}
		SnsHelper.updateMsg2Read(readMsgs, null, true);
		refreshThread.destroy();
		refreshThread = null;
		super.onDestroy();
	}

	/**
	 * Message the user clicked whose topic is still being fetched; null when nothing is waiting.
	 */
	private SnsMsgModel pendingMsg;
	
	@Override
	public void OnItemClick(SnsMsgModel model) {
		if (model.getTopic() != null) {
			jumpToMsgDetail(model);
		} else {
			context.showLoading(
					getString(R.string.Loading), -1, true, false);
			SnsRPCRequestServiceImpl.getInstance().getTopicDetail(
					model.getTopicid());
			pendingMsg = model;
		}
	}

	private void jumpToMsgDetail(SnsMsgModel model){
		if (model.getTopic() != null) {
			// Stays -1 unless the comment exists and its commenttype is non-zero, in which case
			// the comment sender's uid is passed on.
			long comeFromUserId = -1;
			if((model.getComment() != null)
					&& (model.getComment().getCommenttype() != 0)){
				comeFromUserId = model.getComment().senderuid;
			}		
			SnsHelper.jumpMomentDetail(context, model.getTopic().rowid,comeFromUserId, model.getTopicid());
		}
	}
		
	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_MOMENT_MSGLIST;
	}
}
