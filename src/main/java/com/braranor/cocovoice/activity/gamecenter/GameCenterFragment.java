/*
 * Shows the game center page: joint ads first, then a title row, then plain ads, or an empty view
 * telling loading, failure or no content. createView builds the page and may request fresh ads;
 * both ad broadcasts rebuild the list from GameCenterAdsManager's cached lists. Resume and pause
 * start and stop the download poller that drives the rows' progress labels, and destroy drops all
 * of its listeners.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.utils.PackageCache;
import com.braranor.cocovoice.utils.TrackingUtil;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCenterFragment extends ActionBarBaseFragment {
	/**
	 * Static, so the refresh throttle spans every instance of the page in the process; -1 means no
	 * refresh yet.
	 */
	private static long lastAdShowTime = -1;
	private static int showCount = 0;
	
	private MultiTypeListAdapter adapter;
	private ListView listView;
	private View emptyView;
	private View emptyIconView;
	private TextView emptyTextView;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.createView(inflater, container, savedInstanceState);
		
        setupPage();
        
        // Refreshed before rows bind so their Play label reflects what is installed now.
        PackageCache.refreshInstalledPackages();
        
        // Refresh the ads on every tenth show or if they have not been
        // refreshed for the last hour.
		long now = System.currentTimeMillis();
		// showCount is read before its increment, so counts 0, 10 and 20 refresh on the first,
		// eleventh and twenty-first show; between those only a first refresh or a gap over one
		// hour, 3,600,000 ms, does.
		if (showCount % 10 == 0 ||
				lastAdShowTime <= 0 ||
				now - lastAdShowTime > DateUtils.HOUR_IN_MILLIS) {
			GameCenterAdsManager.getInstance().getGameCenterAds(true);
			Map<String, String> params = new HashMap<String, String>();
			params.put("adkey", "game.center");
			params.put("adsource", "soma");
			
			// The show event is tracked only when a refresh is requested.
			TrackingUtil.trackAdInstall("kAdShow", params);
			lastAdShowTime = now;
		}
		showCount++;
		
		return view;
	}
	
	@Override
	protected void addReceiverActions(IntentFilter f) {
		super.addReceiverActions(f);
		
		f.addAction("action_get_gamecenter_ads");
		f.addAction("action_get_join_gamecenter_ads");
	}
	
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		
		String action = intent.getAction();
		// A null or empty action is ignored.
		if (TextUtils.isEmpty(action)) return;
		
		if ("action_get_gamecenter_ads".equals(action) ||
				"action_get_join_gamecenter_ads".equals(action)) {
			// Either action rebuilds the whole list from the cached lists.
			refreshList();
		}
	}
	
	private void setupPage() {
		View root = addCustomView(R.layout.fragment_gamecenter);
        setTitleRes2(R.string.baba_gamecenter);
        setNavigationBackVisible(true);
        
        listView = (ListView) root.findViewById(R.id.list);
        // The three layouts match the getLayoutId values of the three row types.
        adapter = new MultiTypeListAdapter(listView, new int[]{
        		R.layout.list_item_game_join,
        		R.layout.list_item_game,
        		R.layout.list_item_game_title,
        }, null);
        listView.setAdapter(adapter);
        
        emptyView = root.findViewById(R.id.ll_empty);
        emptyIconView = root.findViewById(R.id.ll_empty_icon);
        emptyTextView = (TextView) root.findViewById(R.id.ll_empty_tv);
        
        // Fills the list at once from whatever ads are already cached.
        refreshList();
	}
	
	private void refreshList() {
		ArrayList<ListItem>  items = new ArrayList<ListItem>();
		List<GameCenterAdInfoPB> adInfos = GameCenterAdsManager.getInstance().getGameCenterAdsList();
		List<GameCenterJointAdInfoPB> jointAds = GameCenterAdsManager.getInstance().getGameCenterJointAdList();
		
		// Passed to each plain ad as its index, so ranks start at 1 after the joint rows and the
		// title.
		int joinSize = jointAds == null ? 0 : jointAds.size(); 
		
		if ((adInfos == null || adInfos.size() == 0) &&
				(jointAds == null || jointAds.size() == 0)) {
			// Loading shows until both kinds have been requested at least once; the failure text
			// shows only when both requests failed; any other case gives the empty message with
			// its icon.
			if (GameCenterAdsManager.getInstance().isNormalAdsEverRequested() &&
					GameCenterAdsManager.getInstance().isJoinAdsEverRequested()) {
				if (GameCenterAdsManager.getInstance().isNormalAdsEverRequestedFail() &&
						GameCenterAdsManager.getInstance().isJoinAdsEverRequestedFail()) {
			        emptyIconView.setVisibility(View.GONE);
			        emptyTextView.setText(R.string.common_load_failed);
			        emptyTextView.setTextSize(20);
			        emptyTextView.setTextColor(Color.BLACK);
				}
				else {
			        emptyIconView.setVisibility(View.VISIBLE);
			        emptyTextView.setText(R.string.empty_group_name);
			        emptyTextView.setTextSize(16);
			        emptyTextView.setTextColor(getResources2().getColor(R.color.color_acacac));
				}
			}
			else {
		        emptyIconView.setVisibility(View.GONE);
		        emptyTextView.setText(R.string.Loading);
		        emptyTextView.setTextSize(20);
		        emptyTextView.setTextColor(Color.BLACK);
			}
			
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			// Items are replaced only on this branch, so while the empty view shows the adapter
			// keeps its previous items.
			emptyView.setVisibility(View.GONE);
			
            if (jointAds != null) {
                for (GameCenterJointAdInfoPB jointAd: jointAds)
                    items.add(GameJointAdItem.fromJointInfo(jointAd));
            }
			
			if (adInfos != null && adInfos.size() != 0) {
				// The title row appears only when there are plain ads.
				items.add(new GameTitleItem());
				
	            for (GameCenterAdInfoPB adInfo: adInfos) {
	            	items.add(GameAdItem.fromAdInfo(adInfo, joinSize));
	            }
	            
			}
			
	        adapter.setItems(items);
	        adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void markPaused() {
        super.markPaused();
        // Stops the once-a-second polling; stored records stay as they are.
        GameDownloadManager.getInstance(getContext()).stop();
    }

    @Override
    public void onResume2() {
    	super.onResume2();
    	
        // Re-reads every record, recounting active downloads, then restarts polling.
        GameDownloadManager.getInstance(getContext()).start();
        
        PackageCache.refreshInstalledPackages();
        
        if (adapter != null)
        	adapter.notifyDataSetChanged();
        
        AdsManager.getInstance().setGameCenterShown(false);
        AdsManager.getInstance().setGameCenterBlocked(false);
    }

	@Override
	public void onDestroy() {
		// Clears every listener on the shared manager, not only this page's rows.
		GameDownloadManager.getInstance(getContext()).clearListeners();
		
		super.onDestroy();
	}

	@Override
	public int getFragmentKey() {
		return 25;
	}
}
