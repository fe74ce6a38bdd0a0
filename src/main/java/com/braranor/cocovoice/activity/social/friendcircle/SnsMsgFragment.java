/*
 * Shows moment comment messages in a list that loads more when scrolled to the end, ten at a time.
 * The loader's doWork merges each page into msgSet, rebuilds items from it under itemsLock, and
 * posts an adapter update that copies a snapshot of items. Local broadcasts clear, remove, mark
 * read or fill in topics on both collections under the same lock, each followed by another adapter
 * update. Selecting a message whose topic is not loaded requests the topic detail and keeps the
 * message in pendingMsg until the matching detail broadcast arrives, which then opens the reply
 * editor.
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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.SnsMessageItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsMsgModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SnsMsgFragment extends ActionBarBaseFragment implements SnsMessageItem.OnMsgSelectedListener {

    /**
     * These action names are registered in addReceiverActions; actionClearTitle is also sent by
     * clearAllComments, so this fragment receives its own clear.
     */
    public static String actionClearTitle = "action_Clear_titlebtn_end";
    public static String actionClearMenu = "action_Clearmenu_end";
    public static String actionUpdateRead = "action_UPDATEread_end";

    /**
     * Id of the Clear menu item, which starts disabled and is enabled by updateAdapter only while
     * the list has rows.
     */
    private int rightMenuId = 1;
    
    private MultiTypeListAdapter adapter = null;

    /**
     * items is copied into the adapter and is rebuilt from msgSet. Both are modified only while holding
     * itemsLock.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    /**
     * The adapter never holds items itself, only copies taken under this lock in updateAdapter.
     */
    private Object itemsLock = new Object();

    /**
     * Kept in SnsMsgModel's natural ordering: the last element supplies the paging cursor, and a
     * loaded message that compares equal to one already held is not added twice.
     */
    private TreeSet<SnsMsgModel> msgSet = new TreeSet<SnsMsgModel>();

    /**
     * Loader configured through setIntervalMs with 1500 ms.
     */
    private SnsMsgLoader loader = new SnsMsgLoader(1500);

    /**
     * Topics already seen, keyed by topic id; passed to getMessagesWithTopics on each load and
     * filled from loaded messages that carry a topic.
     */
    private Map<Long, SnsTopicModel> topicCache = new HashMap<Long, SnsTopicModel>();
    /**
     * Paging cursor: -1 for the first page, then the comment id of the last held message once the
     * user scrolls to the end.
     */
    private long lastEvtId = -1;
    /**
     * Makes the first doWork run call SnsHelper.cleanup once before loading anything.
     */
    private boolean firstLoad = true;

    protected PullToRefreshListView pullListView;
    ListView listView;
    /**
     * Message tapped in onMsgSelected whose topic detail was requested; reset to null once the
     * matching detail broadcast arrives.
     */
    private SnsMsgModel pendingMsg;
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A destroyed fragment builds no view and starts no loading.
        if (isDestroyed()) {
            return null;
        }

        View root = super.createView(inflater, container, savedInstanceState);
        SnsHelper.initToolbar(getToolbar());
        setupViews();
        // Views are set up first, because loaded results are posted into pullListView and
        // listView.
        reloadMessages();
        return root;
    }

    private void reloadMessages() {
        loader.wakeUp();
    }
    
    private void setupViews() {
        setTitleRes2(R.string.moments_comments);
        setNavigationBackVisible(true);

        addMenuItem(rightMenuId, new MenuItemInfo(rightMenuId, R.string.Clear, -1, 0, new MenuItemListener() {

            @Override
            public void onActionSelected() {
                AlertDialogBuilder.with(activity)
                .setTitle(R.string.confirm_tag)
                .setMessage(R.string.moments_clear_comments)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllComments();
                    }
                })
                .show();
            }
        }));

        refreshMenu();
        // Stays disabled until updateAdapter sees a non-empty snapshot.
        findMenuItem(rightMenuId).setEnabled(false);

        pullListView = new PullToRefreshListView(activity);
        pullListView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        setupListView();

        listView = (ListView) pullListView.getRefreshableView();
        addView2(pullListView);
    }

    protected void setupListView() {
        // Only scroll-to-end loading is used; pull-down refresh is off, so onPullDownToRefresh
        // does nothing.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded there is no last message to continue from.
                if (msgSet.isEmpty())
                    return;
                AZusLog.d("SnsMsgActivity", "onPullUpToRefresh ");
                SnsMsgModel lastmsg = msgSet.last();
                AZusLog.e("SnsMsgActivity", "lastmsg-" + lastmsg);
                // The last element in msgSet's ordering marks where the next page continues.
                lastEvtId = lastmsg.getCommentid();
                reloadMessages();
            }
        });
    }

    private void clearAllComments() {
        // Marks every held message read through SnsHelper; the completion broadcast then makes
        // handleBroadcast empty both collections.
        SnsHelper.markEvtidsRead(msgSet, new SnsDao.SyncDone() {

            @Override
            public void onComplete() {
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(SnsMsgFragment.actionClearTitle));
            }
        });
    }

    /**
     * Loads one page of up to 10 messages per doWork and publishes it to the list.
     */
    class SnsMsgLoader extends AsyncLoader {

        public SnsMsgLoader(int delayMillis) {
            setIntervalMs(delayMillis);
        }

        @Override
        protected void doWork() {
            boolean hasMore = false;
            // cleanup runs once per fragment instance, before the first page is read.
            if (firstLoad) {
                SnsHelper.cleanup();
                firstLoad = false;
            }
            List<SnsMsgModel> models = SnsHelper.getMessagesWithTopics(topicCache, lastEvtId, 10);
            // A full page means more may follow: 10 results keep scroll loading on, 7 turn it off.
            // finishLoading runs even when nothing came back, so the pending load is completed
            // either way.
            if (models != null && !models.isEmpty() && models.size() >= 10) {
                hasMore = true;
            }
            finishLoading(hasMore);

            if (models != null && !models.isEmpty()) {
                List<ListItem> newItems = new ArrayList<ListItem>();
                Set<Long> missedTopicIds = new HashSet<Long>();

                // The whole item list is rebuilt from msgSet so new rows land in sorted position;
                // topic ids whose message has no topic are collected for fetching.
                synchronized (itemsLock) {
                    msgSet.addAll(models);
                    for (SnsMsgModel m : msgSet) {
                        newItems.add(new SnsMessageItem(m, SnsMsgFragment.this));
                        if (m.getTopic() == null) {
                            missedTopicIds.add(m.getTopicid());
                        } else {
                            topicCache.put(m.getTopicid(), m.getTopic());
                        }
                    }

                    // items is replaced while the lock is held, so a snapshot taken in
                    // updateAdapter sees either the old list or the new one, never a half-built
                    // one.
                    items.clear();
                    items.addAll(newItems);
                }

                refreshAdapter();

                // Requests go out after the lock is released; the action_getTopicDetail_end branch
                // of handleBroadcast fills the returned topics in by id.
                if (!missedTopicIds.isEmpty()) {
                    for (Long topicid : missedTopicIds) {
                        SnsRequestManager.getInstance().getTopicDetail(topicid);
                    }
                }
            }

        }
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("action_getTopicDetail_end");
        filter.addAction(SnsMsgFragment.actionClearTitle);
        filter.addAction(SnsMsgFragment.actionClearMenu);
        filter.addAction(SnsMsgFragment.actionUpdateRead);
        filter.addAction("ACTION_DELETE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        String action = intent.getAction();
        AZusLog.d("SnsMsgActivity", "dealLocalBroadcast--" + action);

        // Both collections are emptied together, so a later load cannot rebuild cleared rows from
        // msgSet.
        if (SnsMsgFragment.actionClearTitle.equals(action)) {
            synchronized (itemsLock) {
                items.clear();
                msgSet.clear();
            }
            refreshAdapter();
        } else if (SnsMsgFragment.actionClearMenu.equals(action)) {
            // Event ids arrive as a long array extra; a missing or empty array leaves the list
            // unchanged.
            Set<Long> evtIds = getEventIds(intent);
            if (evtIds == null || evtIds.isEmpty()) {
                return;
            }

            synchronized (itemsLock) {
                removeEvents(evtIds);
            }
            refreshAdapter();
        } else if (SnsMsgFragment.actionUpdateRead.equals(action)) {
            Set<Long> evtIds = getEventIds(intent);
            if (evtIds == null || evtIds.isEmpty()) {
                return;
            }
            synchronized (itemsLock) {
                markEventsRead(evtIds);
            }
            // Read-state changes are redrawn after 500 ms instead of the 1 ms used by
            // refreshAdapter.
            updateAdapter(500);
        } else if ("ACTION_DELETE".equals(action)) {
            final Bundle bundle = intent.getExtras();
            SnsDraftModel draftModel = (SnsDraftModel) bundle.get("SNSDRAFT");
            if (draftModel == null) {
                return;
            }

            // Only drafts whose draftype is 2 remove rows, namely every message of that draft's
            // topic.
            if (draftModel.draftype == 2) {
                long topicid = draftModel.getTopicid();
                synchronized (itemsLock) {
                    removeTopicEvents(topicid);
                }
                refreshAdapter();
            }
        } else if ("action_getTopicDetail_end".equals(action)) {
            long topicid = intent.getLongExtra("extra_topicid", -1);
            intent.getIntExtra("extra_errcode", -1);
            boolean found = false;
            // found means this detail answers the message the user tapped in onMsgSelected.
            if (pendingMsg != null && topicid == pendingMsg.getTopicid()) {
                found = true;
            }

            // The topic is read back through SnsHelper by id rather than taken from the intent.
            SnsTopicModel topic = SnsHelper.getTopicById(topicid);
            if (topic != null) {
                synchronized (itemsLock) {
                    fillMissingTopics(topicid, topic);
                    // A tapped message's topic is redrawn after 500 ms, any other topic after 1
                    // ms.
                    if (!found)
                        updateAdapter(1);
                    else
                        updateAdapter(500);
                }
            }
            
            // pendingMsg is reset even when the topic could not be read, so a failed lookup only
            // dismisses the loading indicator.
            if (found) {
                dismissLoading();
                if (topic != null) {
                    pendingMsg.setTopic(topic);
                    openTopic(pendingMsg);
                    SnsHelper.markMessageReadAndNotify(pendingMsg);
                }

                pendingMsg = null;
            }
        }
    }

    /**
     * Sets the topic on each held message for topicid that still lacks one, checking both items
     * and msgSet; messages that already have a topic are left alone. The caller holds itemsLock.
     */
    private void fillMissingTopics(long topicid, SnsTopicModel topic) {
        for (ListItem i : items) {
            if (i instanceof SnsMessageItem) {
                SnsMessageItem item = (SnsMessageItem) i;
                SnsMsgModel msg = item.getMsgModel();
                if (msg == null)
                    continue;
                if (msg.getTopic() == null && msg.getTopicid() == topicid) {
                    msg.setTopic(topic);
                }
            }
        }
        for (SnsMsgModel msg : msgSet) {
            if (msg == null)
                continue;
            if (msg.getTopic() == null && msg.getTopicid() == topicid) {
                msg.setTopic(topic);
            }
        }
    }

    /**
     * Marks read each message whose event id is in evtIds, in both items and msgSet; the caller
     * holds itemsLock.
     */
    private void markEventsRead(Set<Long> evtIds) {
        for (ListItem i : items) {
            if (i instanceof SnsMessageItem) {
                SnsMessageItem item = (SnsMessageItem) i;
                SnsMsgModel msg = item.getMsgModel();
                if (msg == null)
                    continue;
            	if (evtIds.contains(msg.getEvtid())) {
                    msg.setRead(true);
                }
            }
        }
        
        for (SnsMsgModel msg : msgSet){
        	if (evtIds.contains(msg.getEvtid())) {
                msg.setRead(true);
            }
        }
    }

	/**
	 * Returns an empty set rather than null when the extra is missing, so callers only need to
	 * test for emptiness.
	 */
	private Set<Long> getEventIds(Intent intent) {
        Set<Long> evtIds = new HashSet<Long>();
        long[] longIds = intent.getLongArrayExtra("extra_intent_sns_msgevtids");
        if (longIds != null) {
            for (long id : longIds) {
                evtIds.add(id);
            }
        }
        return evtIds;
    }
	
	/**
	 * Matches are collected first and removed afterwards, because removing from items or msgSet
	 * while iterating them would throw ConcurrentModificationException. The caller holds
	 * itemsLock.
	 */
	private void removeEvents(Set<Long> evtIds) {
	    List<ListItem> removed = new ArrayList<ListItem>();
        for (ListItem i : items) {
            if (i instanceof SnsMessageItem) {
                SnsMessageItem item = (SnsMessageItem) i;
                SnsMsgModel msg = item.getMsgModel();
                if (msg == null)
                    continue;
                if (evtIds.contains(msg.getEvtid())) {
                    removed.add(i);
                }
            }
        }
        items.removeAll(removed);
        
        TreeSet<SnsMsgModel> removeds = new TreeSet<SnsMsgModel>();
        for (SnsMsgModel msg :msgSet){
        	if (evtIds.contains(msg.getEvtid())) {
        		removeds.add(msg);
        	}
        }
        msgSet.removeAll(removeds);
	}
	
	/**
	 * Same two-pass removal as removeEvents, matching on topic id instead of event id.
	 */
	private void removeTopicEvents(long topicid) {
        List<ListItem> removed = new ArrayList<ListItem>();
        for (ListItem i : items) {
            if (i instanceof SnsMessageItem) {
                SnsMessageItem item = (SnsMessageItem) i;
                SnsMsgModel msg = item.getMsgModel();
                if (msg == null)
                    continue;
                if (topicid == msg.getTopicid()) {
                    removed.add(i);
                }
            }
        }
        items.removeAll(removed);
        
        TreeSet<SnsMsgModel> removeds = new TreeSet<SnsMsgModel>();
        for (SnsMsgModel msg :msgSet){
            if (topicid == msg.getTopicid()) {
                removeds.add(msg);
            }
        }
        msgSet.removeAll(removeds);
    }

	/**
	 * Redraws almost at once, through a 1 ms delayed update.
	 */
	private void refreshAdapter() {
		updateAdapter(1);
	}
    
	private void updateAdapter(long delay) {
		postDelayed2(new Runnable() {

			@Override
			public void run() {
				List<ListItem> snapshot;
				synchronized (itemsLock) {
				    // The adapter gets its own copy, so later changes to items under the lock do
				    // not alter a list the adapter is reading.
				    snapshot = new ArrayList<ListItem>(items);
				}
				// The adapter is created on the first update, with the single message row layout,
				// and is reused afterwards.
				if (adapter == null) {
				    adapter =
	                        new MultiTypeListAdapter(listView, new int[] { R.layout.list_item_sns_msg }, snapshot);
	                listView.setAdapter(adapter);
				} else {
				    adapter.setItems(snapshot);
				}
				findMenuItem(rightMenuId).setEnabled(!snapshot.isEmpty());
			}
		}, delay);
	}

    /**
     * Posted so the view is touched from the posted runnable; it ends the current load and sets
     * whether scrolling to the end may load again.
     */
    private void finishLoading(final boolean hasMore) {
        post(new Runnable() {

            @Override
            public void run() {
                pullListView.onRefreshComplete();
                pullListView.setHasMoreData(hasMore);
            }
        });
    }

    @Override
    public void onDestroy() {
        // msgSet is handed to SnsHelper before the loader is destroyed and released.
        SnsHelper.saveMessageSet(msgSet, null, true);
        loader.destroy();
        loader = null;
        super.onDestroy();
    }

    @Override
    public void onMsgSelected(SnsMsgModel msg) {
        // With the topic already known the reply editor opens at once; otherwise a loading
        // indicator is shown, the detail is requested, and the action_getTopicDetail_end branch
        // finishes the open.
        if (msg.getTopic() != null) {
            openTopic(msg);
        } else {
            activity.showLoading(getString2(R.string.Loading), -1, true, false);
            SnsRequestManager.getInstance().getTopicDetail(msg.getTopicid());
            pendingMsg = msg;
        }
    }

    private void openTopic(SnsMsgModel msg) {
        if (msg.getTopic() != null) {
            // recipientId stays -1 unless the message carries a comment with a non-zero
            // commenttype, in which case that comment's sender is passed; a message without a
            // topic opens nothing.
            long recipientId = -1;
            if (msg.getComment() != null) {
                if (msg.getComment().getCommenttype() != 0) {
                    recipientId = msg.getComment().senderuid;
                }
            }
            SnsHelper.openReplyEditor(activity, msg.getTopic().rowid, recipientId, msg.getTopicid());
        }
    }

    @Override
    public int getFragmentKey() {
        return 33;
    }

    @Override
    protected boolean isHeightFixed() {
        return false;
    }

}
