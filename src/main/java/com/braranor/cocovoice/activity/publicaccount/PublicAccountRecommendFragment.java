/*
 * Shows a selectable list of recommended public accounts and subscribes the user to the chosen
 * ones in one batch. Creating the view builds the action bar and wakes a loader, which reads the
 * saved recommendation map, wraps each non-null model as a list item under a heading, and then,
 * through post, preselects every loaded pid and binds the adapter. Toggling an item edits the
 * static selectedPids set, and the confirm button is rebuilt only when that set moves between
 * empty and non-empty. Confirming hands a copy of the set to SubscribeBatchRetry, and onDestroy
 * clears the static flags and the set.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountItem.ItemSelectionListener;
import com.braranor.cocovoice.activity.search.row.SearchHeadItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PublicAccountRecommendFragment extends ActionBarBaseFragment implements ItemSelectionListener{
	
	private List<PublicAccountModel> recommendList = new ArrayList<PublicAccountModel>();
	private ListView listView;
	private MultiTypeListAdapter adapter;
	private LoadRecommendTask loadTask = new LoadRecommendTask();
	
	/**
	 * Static, so the value is shared by every instance: onResume2 sets both flags, markPaused
	 * clears only isActive, and onDestroy and resetState clear both.
	 */
	public static boolean isActive;
	public static boolean isSelectionMode;
	/**
	 * Static selection shared by all instances; the loader adds every loaded pid, so each
	 * recommendation starts out selected.
	 */
	public static Set<Long> selectedPids = new HashSet<Long>();
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A destroyed fragment returns no view and never starts the loader.
		if (isDestroyed()) {
			return null;
		}
		View view = super.createView(inflater, container, savedInstanceState);
		initViews();
		startLoad();
		return view;
	}
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		isActive = true;
		isSelectionMode = true;
	}
	
	private void initViews() {
		View view = addCustomView(R.layout.activity_publicaccount_recommend_list);
		setNavigationBackVisible(true);
		setTitleRes2(R.string.opinion_subscribe);
		setNavigationIcon(R.drawable.ic_clear_white_enable);
		// Starts with the disabled check icon; the loader calls this again once items arrive.
		updateFollowButton(true);
		listView = (ListView) view.findViewById(R.id.recommend_list);
	}
	
	private void updateFollowButton(boolean isEmpty) {
		// Each call builds a new item under id 1 with a fresh listener; only the icon depends on
		// isEmpty.
		MenuItemInfo menuItem = new MenuItemInfo(1, 
				R.string.OK, 
				isEmpty ? R.drawable.ic_check_disable : R.drawable.ic_check_enable, 
				0, 
				new MenuItemListener() {
					@Override
					public void onActionSelected() {
						// The set is read at click time, and an empty set makes the click do
						// nothing.
						if(!selectedPids.isEmpty()){
							UserPrefs.putIntPref("SUBSRIBEBATCH", 0);
							// A copy is passed on, so toggles made after the click do not change
							// the request.
							new SubscribeBatchRetry(new ArrayList<Long>(selectedPids)).doResendWork();
							collapseContainer();
							activity.showLoading(activity.getString(R.string.baba_pubacc_following), -1, true, false);
							TrackingUtil.trackRecommendSkip(true);
						}
					}
		});
		addMenuItem(1, menuItem);
		refreshMenu();
	}
	
	private void startLoad() {
		if (loadTask != null) {
			loadTask.wakeUp();
		}
	}
	
	public static void resetState(){
		isActive = false;
		isSelectionMode = false;
	}
	
	@Override
	public void onToggle(long pid) {
		// The button is rebuilt only when the set crosses between empty and non-empty: with three
		// selected, dropping one changes nothing, but dropping the last one switches to the
		// disabled icon.
		boolean needRefresh = false;
		if(selectedPids.contains(pid)) {
			selectedPids.remove(pid);
			if(selectedPids.size() <=0) {
				needRefresh = true;
			}
		}else {
			selectedPids.add(pid);
			if(selectedPids.size() == 1) {
				needRefresh = true;
			}
		}
		if(needRefresh) {
			updateFollowButton(selectedPids.isEmpty());
		}
		// The adapter is null until the loader's posted step runs, so earlier toggles only change
		// the set.
		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.destroy();
			loadTask = null;
		}
		// Without this, the next instance would start with this screen's pids still selected.
		selectedPids.clear();
		isActive = false;
		isSelectionMode = false;
	}
	
	@Override
	protected void onNavigationClick() {
		super.onNavigationClick();
		TrackingUtil.trackRecommendSkip(false);
	}
	
	@Override
	public boolean handlesBackPress() {
		TrackingUtil.trackRecommendSkip(false);
		return super.handlesBackPress();
	}
	
	@Override
	public void markPaused() {
		super.markPaused();
		isActive = false;
	}

	@Override
	public int getFragmentKey() {
		return 24;
	}
	
	/**
	 * Builds the list items in doWork and hands them to the fragment through post, where the
	 * adapter is created or refilled.
	 */
	private class LoadRecommendTask extends AsyncLoader {
		@Override
		protected void doWork() {
			final List<ListItem> items = new LinkedList<ListItem>();
			final List<Long> pids = new ArrayList<Long>();
			HashMap<Long, PublicAccountModel> dataMap = RecommendManager.getSavedRecommendMap();
			// A null or empty map returns without posting, so the list stays empty and the button
			// stays disabled.
			if (dataMap == null || dataMap.isEmpty()) {
				return;
			}

			// Items follow the HashMap's iteration order, which is not a defined order.
			recommendList = new ArrayList<PublicAccountModel>(dataMap.values());
			for(PublicAccountModel model : recommendList) {
				if(model!=null){
					pids.add(model.getPid());
					PublicAccountItem pubItem = new PublicAccountItem(model, PublicAccountRecommendFragment.this, PublicAccountRecommendFragment.this);
					items.add(pubItem);
				}
			}
			if (!items.isEmpty()) {
				// The heading goes in at index 0 only when at least one account item exists.
				items.add(0, new SearchHeadItem(PublicAccountRecommendFragment.this.getContext().getResources().getString(R.string.baba_pubacc_whotofollow)));
			}
			PublicAccountRecommendFragment.this.post(new Runnable() {
				@Override
				public void run() {
					// Adding to a set ignores pids that are already selected.
					selectedPids.addAll(pids);
					if(adapter==null) {
						// The two layouts serve the two item types: account rows and the heading.
						adapter = new MultiTypeListAdapter(listView, new int[]{R.layout.list_item_pubaccount_recommend, R.layout.listview_item_search_head},
								items);
					}else {
						adapter.setItems(items);
					}
					// Usually enables the button, since every loaded pid was just added.
					updateFollowButton(selectedPids.isEmpty());
				}
			});

		}
	}
}
