/*
 * Shows the calls tab as a list whose rows are built by a CallsLoader and then bound, inside a
 * runnable handed to post, to one CustomListViewAdapter. The rows can be a highlight row, a
 * featured-ad row, an inline ad, the sorted call log entries, a spacer and a share row. Local
 * broadcasts about blocking, call state, data tables, VIP state and ads either toggle a block,
 * redraw the rows or start a fresh query. The adapter is guarded by adapterLock and dropped with
 * the view, while the loader is kept until the fragment is destroyed. setData must be called
 * before onCreateView, which hands the stored interception view and scroll callbacks to the list.
 */
package com.braranor.cocovoice.activity.calls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsActivity;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.IphoneTitleFragment;
import com.braranor.cocovoice.activity.calls.item.CallItemDataHelper;
import com.braranor.cocovoice.activity.calls.item.CallLogEmptyItem;
import com.braranor.cocovoice.activity.calls.item.CallLogListItemData;
import com.braranor.cocovoice.activity.calls.item.FutureAdItemData;
import com.braranor.cocovoice.activity.calls.item.ShareItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.activity.session.item.AdsItem;
import com.braranor.cocovoice.activity.session.item.EmptySessionItem;
import com.braranor.cocovoice.activity.session.item.HighLightItem;
import com.braranor.cocovoice.activity.session.item.HighLightItemBase;
import com.braranor.cocovoice.activity.session.item.HighLightItemHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableListView;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollViewCallbacks;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallsFragment extends IphoneTitleFragment {
	private MainTabActivity activity;
	private CustomListViewAdapter adapter = null;
	/**
	 * Guards creating, replacing and clearing adapter, which happens both in the posted bind
	 * runnable and in onDestroyView.
	 */
	private Object adapterLock = new Object();
	private CallsLoader loadThread;
	private AlertDialog blockDialog = null;

	private ObservableListView listView;
	private View contentView;
	private View interceptionView;
	private ObservableScrollViewCallbacks scrollCallbacks;
	private View loadingView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast ties this fragment to MainTabActivity; attaching it to any other activity
		// throws ClassCastException.
		this.activity = (MainTabActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AZusLog.e("CallsFragment", "onCreateView");

		contentView = inflater.inflate(R.layout.calls, null);
		// The loading view stays visible until the first load's posted runnable sets it to GONE.
		showLoading(contentView);

		listView = (ObservableListView) contentView.findViewById(R.id.scroll_listview);
		listView.setEmptyView(contentView.findViewById(R.id.calls_empty));
		// Pad the list view
		View padding = inflater.inflate(R.layout.padding, listView, false);
		// The padding header takes list position 0, so getItemAtPosition indexes in
		// selectListSelectionPos0 are shifted by one.
		listView.addHeaderView(padding);

		contentView.findViewById(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.popTellFriendDialog(context, "", "calls");
			}
		});

		// Both values come from setData; if it was not called first, null is passed here.
		listView.setTouchInterceptionViewGroup((ViewGroup) interceptionView);
		listView.setScrollViewCallbacks(scrollCallbacks);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// mScrollListener is inherited and may be unset, so scrolls are forwarded only
				// when it exists.
				if (null != mScrollListener) {
					mScrollListener.onScroll(CallsFragment.this, view);
				}
			}
		});

		// After the view is recreated this reuses the loader kept from before, and the new rows
		// are bound to a fresh adapter.
		startQuery();
		return contentView;
	}

	public void setData(View v, ObservableScrollViewCallbacks scrollViewCallbacks) {
		this.interceptionView = v;
		this.scrollCallbacks = scrollViewCallbacks;
	}

	protected void showLoading(View view) {
		loadingView = view.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The missed-call notification is cleared only when the screen is on.
		if (HelperFunc.isScreenOn()) {
			NotificationBuilder.getInstance().clearMissedCallNotification();
		}
	}

	@Override
	protected void onMyCreateView() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// While LoadingProgressManager reports loading is not done, the inner part of the loading
		// view is hidden.
		if (!LoadingProgressManager.isLoadingDone()) {
			contentView.findViewById(R.id.loading_inner).setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AZusLog.e("CallsFragment", "onDestroyView");
		// The adapter is bound to the list going away with the view; the next load binds a new one
		// to the list of the view made again.
		if (adapter != null) {
			synchronized (adapterLock) {
				adapter.reset();
				adapter = null;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The loader is dropped here rather than in onDestroyView, so it is kept across view
		// recreation as long as the fragment lives.
		if (loadThread != null) {
			loadThread.destroy();
			loadThread = null;
		}

		if (adapter != null) {
			adapter.reset();
			adapter = null;
		}
	}

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter intentFilter) {
		super.wrapLocalBroadcastFilter(intentFilter);
		// Only action_block_user, action_blockContact_end and ACTION_CALLSTATE_CHANGED get their
		// own handling in dealLocalBroadcast; every other action added here leads to a new query.
		intentFilter.addAction("action_block_user");
		intentFilter.addAction("action_blockContact_end");
		intentFilter.addAction("ads.call.log");
		intentFilter.addAction("kDAOAction_CallLogTable");
		intentFilter.addAction("ACTION_CALLSTATE_CHANGED");
		intentFilter.addAction("kDAOAction_UserTable");
		intentFilter.addAction("kDAOAction_ContactsTable");
		intentFilter.addAction("kDAOAction_UserTableBatch");
		intentFilter.addCategory("kDAOCategory_RowRemove");
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowInsert");

		intentFilter.addAction("ACTION_GOOPAY_VIP_RESULT");
		intentFilter.addAction("ACTION_VIPSTATE_CHANEGE");
		intentFilter.addAction("ads.chats");
		intentFilter.addAction("ads.app.featured");
		intentFilter.addAction("ACTION_LAUNCHAD_REFRESH_CALLLOG");
	}

	@Override
	protected void dealLocalBroadcast(Context ctx, Intent intent) {
		super.dealLocalBroadcast(ctx, intent);
		if (intent == null) {
			return;
		}

		if ("action_block_user".equals(intent.getAction())) {
			// A missing uid defaults to -1 and, like any value that is not positive, is ignored.
			long uid = intent.getLongExtra("extra_uid", -1l);
			if (uid > 0) {
				// Acts as a toggle: a blocked user is unblocked at once behind a loading dialog,
				// while an unblocked user first gets a confirm dialog.
				boolean isBlock = BlockHelper.isBlock(uid);
				if (isBlock) {
					activity.showLoadingDialog();
					BlockHelper.unBlockUser(uid);
				} else {
					showBlockDialog(uid);
				}
			}
		} else if ("action_blockContact_end".equals(intent.getAction())) {
			int err = intent.getIntExtra("extra_errcode", -1);
			// Error code 2 shows a network error, but the loading dialog is hidden one second
			// later whatever the code was.
			if (2 == err) {
				activity.showFailDialog(R.string.network_error);
			}

			postDelayed(new Runnable() {

				@Override
				public void run() {
					activity.hideLoadingDialog();
				}
			}, 1000);
		} else if ("ACTION_CALLSTATE_CHANGED".equals(intent.getAction())) {
			// A call-state change only redraws the current rows 100 ms later, without loading
			// again.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}, 100);
		} else {
			startQuery();
		}
	}

	protected void startQuery() {
		// One loader is created lazily and reused by every later query.
		if (loadThread == null)
			loadThread = new CallsLoader();
		loadThread.startQuery();
	}

	class CallsLoader extends AbstractRefreshUIThread {

		@Override
		protected void loadUIData() {
			// Builds nothing while the fragment is not active, so no rows are posted.
			if (!CallsFragment.this.isActive()) {
				return;
			}
			final List<ListItemData> data = new ArrayList<ListItemData>();
			HighLightItemBase highLightItem = HighLightItemHelper.CreateHighLightItem(CallsFragment.this.context);
			if (highLightItem != null) {
				data.add(highLightItem);
			}

			List<CallLogListItemData> callsItemDataList = CallItemDataHelper.bindCallsListItemData(CallLogHelper.loadAllCallLogs(), activity);
			CallItemDataHelper.sortCallsListItemData(callsItemDataList);
			// Set only when call log entries exist, and read in the posted runnable to choose
			// notifyDataSetChanged over notifyDataSetInvalidated.
			final AtomicBoolean hasData = new AtomicBoolean(false);
			if (!HelperFunc.isEmpty(callsItemDataList)) {
				data.addAll(callsItemDataList);
				hasData.set(true);
			}

			BaseAd adItemData = AdsManager.getInstance().getOrLoadAd("ads.call.log");
			if (adItemData != null && adItemData.getView() != null) {
				// The inline ad goes right after the highlight row, or first without one: a
				// highlight and three calls give [H, Ad, C1, C2, C3].
				data.add(highLightItem == null ? 0 : 1, new AdsItem(-5, adItemData));
				if (HelperFunc.isEmpty(callsItemDataList)) {
					// With an ad shown but no calls, an empty-call-log row is appended after the
					// ad.
					data.add(new CallLogEmptyItem());
				}
			}

			if (!HelperFunc.isEmpty(data)) {
				// A spacer row is appended at the end whenever any row exists so far.
				data.add(new EmptySessionItem());
			}

			// The featured ad comes from launch ad slot 0 first and falls back to loading
			// "ads.app.featured".
			BaseAd baseAd = LaunchAdsManager.getInstance().getLaunchAdAt(0);

			if (baseAd == null) {
				baseAd = AdsManager.getInstance().getOrLoadAd("ads.app.featured");
			}
			if (baseAd != null) {
				String headline = SomaConfigMgr.getInstance().getStringValue("ads.app.featured.name");
				String body = SomaConfigMgr.getInstance().getStringValue("ads.app.featured.description");

				if (baseAd.isLoaded()) {
					// Copies of the config text let the catch block restore them if any ad
					// accessor throws.
					final String configHeadline = headline;
					final String configBody = body;

					try {
						if (baseAd.getFacebookNative() != null) {
							// With the new-style flag on, headline and body both come from the ad;
							// otherwise the config headline is kept and only an empty config body
							// is replaced by the ad's headline.
							if (SomaConfigMgr.getInstance().getBooleanValue("ads.app.callstab.facebookNewStyle", false)) {
								headline = baseAd.getFacebookNative().getAdHeadline();
								body = baseAd.getFacebookNative().getAdBodyText();
							} else {
								if (TextUtils.isEmpty(body)) {
									body = baseAd.getFacebookNative().getAdHeadline();
								}
							}
						} else if (baseAd.getAdMobNative() != null) {
							if (SomaConfigMgr.getInstance().getBooleanValue("ads.app.callstab.admobNewStyle", false)) {
								NativeAd nAd = baseAd.getAdMobNative();
								if (nAd != null) {
									if (nAd instanceof NativeAppInstallAd) {
										// toString on a null headline or body throws, and the
										// catch below then restores the config values.
										headline = ((NativeAppInstallAd) nAd).getHeadline().toString();
										body = ((NativeAppInstallAd) nAd).getBody().toString();
									} else if (nAd instanceof NativeContentAd) {
										headline = ((NativeContentAd) nAd).getHeadline().toString();
										body = ((NativeContentAd) nAd).getBody().toString();

									}
								}
							} else {
								if (TextUtils.isEmpty(body)) {
									NativeAd nativeAd = baseAd.getAdMobNative();
									if (nativeAd != null) {
										if (nativeAd instanceof NativeAppInstallAd) {
											body = ((NativeAppInstallAd) nativeAd).getHeadline().toString();
										} else if (nativeAd instanceof NativeContentAd) {
											body = ((NativeContentAd) nativeAd).getHeadline().toString();
										}
									}
								}
							}
						}
					} catch (Exception e) {
						headline = configHeadline;
						body = configBody;

					}

				}

				// Any text still empty falls back to the string resources.
				headline = TextUtils.isEmpty(headline) ? ApplicationHelper.getContext().getString(R.string.baba_calls_featureapp_ads) : headline;
				body = TextUtils.isEmpty(body) ? ApplicationHelper.getContext().getString(R.string.baba_calls_discoverapp_ads) : body;
				FutureAdItemData futureAd = new FutureAdItemData(headline, body, AdsManager.getInstance().getChatBadge(), CallsFragment.this.context);
				futureAd.setBaseAds(baseAd);
				// Inserted at the same slot as the inline ad, so it ends up ahead of it: [H, Ad,
				// C1, Spacer] becomes [H, Featured, Ad, C1, Spacer].
				data.add(highLightItem != null ? 1 : 0, futureAd);
			}

			if (!data.isEmpty()) {
				// The share row is always last when any row exists.
				data.add(new ShareItemData());
			}

			CallsFragment.this.post(new Runnable() {

				@Override
				public void run() {

					// A new adapter is made on the first load and after onDestroyView has cleared
					// the old one; otherwise the existing adapter takes the new rows.
					if (adapter == null) {
						synchronized (adapterLock) {
							adapter = new CustomListViewAdapter(listView, new int[] {
									R.layout.list_item_ads,
									R.layout.call_log_empty, 
									R.layout.list_item_session,
									R.layout.list_item_calllog,
									R.layout.list_item_future_ad, 
									R.layout.list_item_session_share,
									R.layout.list_item_recent_highlight, 
									R.layout.list_item_sessionempty
							}, data);
						}
					} else {
						synchronized (adapterLock) {
							adapter.setData(data);
						}
					}
					CallsFragment.this.hideLoadingDialog();

					if (hasData.get()) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetInvalidated();
					}
					loadingView.setVisibility(View.GONE);
					// RefreshActivity is started after each load is bound.
					RefreshActivity.startRefreshActivity(CallsFragment.this.getContext());
				}
			});
		}
	}

	/**
	 * 显示block对话框
	 *
	 */
	private void showBlockDialog(final long uid) {
		// A new dialog is built only when none is showing, so repeated block requests cannot stack
		// dialogs.
		if (blockDialog == null || !blockDialog.isShowing()) {
			blockDialog = CocoAlertDialog.newBuilder(activity).setTitle(R.string.confirm_tag).setMessage(R.string.user_block_description)
					.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							blockDialog.dismiss();
							activity.showLoadingDialog();
							// The loading dialog shown here is hidden one second after the
							// action_blockContact_end broadcast arrives.
							BlockHelper.blockContact(uid);
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							blockDialog.dismiss();
						}
					})
					.create();

			blockDialog.show();
		}
	}

	@Override
	public void reconnectSucess() {
		super.reconnectSucess();
		// Each connection state change, here and in the two methods below, starts a new query.
		restartQuery();
	}

	@Override
	public void waitingForNetWork() {
		super.waitingForNetWork();
		restartQuery();
	}

	@Override
	public void connecting() {
		super.connecting();
		restartQuery();
	}

	private void restartQuery() {
		startQuery();
	}

	@Override
	public void refreshByAttachToWindow() {

		// Redraws rows already bound; no adapter means nothing has loaded yet for this view.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void selectListSelectionPos0() {

		if (listView != null) {
			listView.setSelection(0);
			int height = 0;
			// Adds 72 scaled units for each HighLightItem before the first FutureAdItemData and
			// stops there, so one highlight above the featured row gives scale(72); with no
			// featured row every highlight row is counted.
			for (int j = 0; j < listView.getCount(); j++) {
				Object o = listView.getItemAtPosition(j);
				if (o instanceof FutureAdItemData) {
					break;
				} else if (o instanceof HighLightItem) {
					height += HelperFunc.scale(72);
				}
			}
			// The sum goes into the static LaunchAdsActivity.extraHeight field rather than staying
			// in this fragment.
			LaunchAdsActivity.extraHeight = height;
		}

	}
}
