/*
 * Fragment page listing game center ads, built from GameCenterAdsManager's cached joint ads and
 * normal ads. onCreateView builds the page from the cache and sometimes asks for fresh ads. The
 * answers arrive as local broadcasts, and each one rebuilds the list. Resume and pause start and
 * stop the shared ContentManager download poller, and destroy clears its listeners.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.utils.PackageHelper;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCenterListActivity extends SomaActionbarBaseFragment

{
	private ListView listView;
	private CustomListViewAdapter adapter;
	private View emptyView;
	private View emptyIconView;
	private TextView emptyTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setupPage();
		PackageHelper.updatePackageInfoIfNeed();
		long cur = System.currentTimeMillis();
		// Refreshes on every tenth creation (counting from zero), when no refresh has happened
		// yet, or when more than an hour has passed. For example, creation 1 (count 0) refreshes,
		// creations 2–10 within the hour do not, and creation 11 (count 10) refreshes.
		if (refreshCount % 10 == 0 || lastRefreshTime <= 0
				|| (cur - lastRefreshTime) > 60 * 60 * 1000) {
			GameCenterAdsManager.getInstance().getGameCenterAds(true);
			Map<String, String> records = new HashMap<String, String>();
			records.put("adkey", "game.center");
			records.put("adsource", "soma");
			RegisterLoginLogTrackUtil.trackPage(
					"kAdShow", records);
			lastRefreshTime = cur;
		}

		refreshCount++;

		return view;
	}
	
	/**
	 * Static, so the refresh timing lasts across fragment instances for the life of the process.
	 */
	private static long lastRefreshTime = -1;
	private static int refreshCount = 0;

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		super.wrapLocalBroadcastFilter(filter);
		// Both ad-list broadcasts lead to the same full rebuild in dealLocalBroadcast.
		filter.addAction("action_get_gamecenter_ads");
		filter.addAction("action_get_join_gamecenter_ads");
	}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		super.dealLocalBroadcast(context, intent);
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		} else if ("action_get_gamecenter_ads".equals(action)) {
			refreshContent();
		} else if ("action_get_join_gamecenter_ads"
				.equals(action)) {
			refreshContent();
		}
	}

	private void setupPage() {
		View root = setSubContentView(R.layout.fragment_gamecenter);
		setTitle(R.string.baba_gamecenter);
		setLeftButtonBack(true);
		listView = (ListView) root.findViewById(R.id.list);
		// One layout for each row kind: joint game, game and title.
		adapter = new CustomListViewAdapter(listView, new int[] {
				R.layout.list_item_game_join, R.layout.list_item_game,
				R.layout.list_item_game_title }, null);

		listView.setAdapter(adapter);
		emptyView = root.findViewById(R.id.ll_empty);
		emptyIconView = root.findViewById(R.id.ll_empty_icon);
		emptyTextView = (TextView) root.findViewById(R.id.ll_empty_tv);

		// The first draw uses whatever is cached and shows "Loading" if ads were never requested.
		refreshContent();
	}

	private void refreshContent() {
		ArrayList<ListItemData> data = new ArrayList<ListItemData>();
		List<GameCenterAdInfoPB> normalAds = GameCenterAdsManager.getInstance()
				.getGameCenterAdsList();
		List<GameCenterJointAdInfoPB> listJoinAds = GameCenterAdsManager
				.getInstance().getGameCenterJointAdList();
		// Passed to each game row as baseIndex so numbering starts after the joint rows. With 2
		// joint rows, the title sits at position 2 and the first game at position 3, shown as 3 −
		// 2 = 1.
		int jointCount = (null == listJoinAds ? 0 : listJoinAds.size());
		// When both lists are empty, the empty view shows one of three messages. It shows
		// "Loading" if either kind was never requested, and "load failed" only if both requests
		// failed. Otherwise it shows the empty icon and text.
		if ((null == normalAds || normalAds.size() == 0)
				&& (null == listJoinAds || listJoinAds.size() == 0)) {
			// add "data empty"
			if (!GameCenterAdsManager.getInstance()
					.isNormalAdsEverRequested()
					|| !GameCenterAdsManager.getInstance()
							.isJoinAdsEverRequested()) {
				emptyIconView.setVisibility(View.GONE);
				emptyTextView.setText(R.string.Loading);
				emptyTextView.setTextSize(20);
				emptyTextView.setTextColor(Color.BLACK);
			} else {
				if (GameCenterAdsManager.getInstance()
						.isNormalAdsEverRequestedFail()
						&& GameCenterAdsManager.getInstance()
								.isJoinAdsEverRequestedFail()) {
					emptyIconView.setVisibility(View.GONE);
					emptyTextView.setText(R.string.common_load_failed);
					emptyTextView.setTextSize(20);
					emptyTextView.setTextColor(Color.BLACK);
				} else {
					emptyIconView.setVisibility(View.VISIBLE);
					emptyTextView.setText(R.string.empty_group_name);
					emptyTextView.setTextSize(16);
					emptyTextView.setTextColor(getResources().getColor(
							R.color.color_acacac));
				}
			}
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		if (null != listJoinAds) {
			for (GameCenterJointAdInfoPB item : listJoinAds) {
				data.add(JoinGameItemData.generateFromPb(item));
			}
		}

		// The title row is added only when at least one normal ad follows it.
		if (null != normalAds && normalAds.size() != 0) {
			data.add(new GameTitleItemData());
			for (GameCenterAdInfoPB item : normalAds) {
				data.add(GameItemData.generateFromPb(item, jointCount));
			}
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared poller while the page is hidden; downloads themselves keep running in
		// DownloadManager.
		ContentManager.getInstance(getContext()).pauseAllDownloadTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting recounts active downloads from the stored records. The redraw lets rows pick
		// up any install or download change made while the page was hidden.
		ContentManager.getInstance(getContext()).startAllDownloadTask();
		PackageHelper.updatePackageInfoIfNeed();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Seeing the page clears both game-list flags.
		AdsManager.getInstance().setShowNewGame(false);
		AdsManager.getInstance().setHasGameList(false);
	}

	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_GAMECENTER;
	}

	@Override
	public void onDestroy() {
		// Clears every listener on the shared ContentManager, not only those added by this page's
		// rows.
		ContentManager.getInstance(getContext()).removeAllListener();
		super.onDestroy();
	}
}
