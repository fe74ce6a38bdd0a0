/*
 * Shows social groups in a list, with a row of tag chips above it: chip 0 lists recommended groups
 * and each other chip lists groups for one SocialGroupTag. A chip click, a pull-down refresh or a
 * scroll to the end sends a paged request through GroupRpcRequestService. onEvent receives the
 * replies, stores the reply, its page offset and its lastpage flag, and wakes the matching loader.
 * The loaders merge new groups into the shared groups and groupIds lists, pair them two per row
 * and post the rows to the adapter. Error codes for the recommended request and the result of the
 * create-group check arrive as broadcasts, which drive toasts and navigation.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.social.groupnearby.adapter.EmptyListItem;
import com.braranor.cocovoice.activity.social.groupnearby.adapter.LoadMoreItem;
import com.braranor.cocovoice.activity.social.groupnearby.adapter.NearbyGroupItem;
import com.braranor.cocovoice.activity.social.groupnearby.adapter.NoNearbyGroupItem;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshWrapper;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.groupchat.proto.GetRecommendedSocialGroupsResponse;
import com.selvevik.javaserver.groupchat.proto.GetSocialGroupsByTagResponse;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import java.util.ArrayList;
import java.util.List;

public class GroupNearbyFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {

	/**
	 * Menu item ids for the create and search actions; each is passed both as the key to
	 * addMenuItem and inside its MenuItemInfo.
	 */
	private int createActionId = 1;
	private int searchActionId = 2;
	private PullToRefreshListView pullToRefreshList;
	private MultiTypeListAdapter adapter = null;
	/**
	 * Set false when a reply says lastpage; when no groups have been collected, a false value
	 * makes the loaders show the no-groups row instead of an empty list.
	 */
	private boolean hasMore = true;
	/**
	 * Page index of the last accepted reply, taken from the event's second argument; next-page
	 * requests use offset + 1, and chip changes or refreshes reset it to 0.
	 */
	private int offset;
	/**
	 * Starts true so that an event 2 arriving before the first reply does not request another
	 * page; loadNextPage sets it and stopRefreshing clears it.
	 */
	private boolean loading = true;
	private GetRecommendedSocialGroupsResponse recommendedResponse;
	private RecommendedGroupsLoader recommendedLoader;
	private GetSocialGroupsByTagResponse tagResponse;
	private GroupsByTagLoader tagLoader;
	/**
	 * Lets the LoadMoreItem row be added only on the first list build, by whichever loader runs
	 * first.
	 */
	private boolean showHeader = true;
	private List<TextView> tagViews = new ArrayList<>();
	/**
	 * Groups collected across pages for the current chip, with groupIds holding their gids, so a
	 * group repeated on a later page is skipped; a reply with offset 0 replaces both with new
	 * lists.
	 */
	private List<GroupModel> groups = new ArrayList<>();
	private List<Long> groupIds = new ArrayList<>();
	/**
	 * 0 is the recommended chip; a value n above 0 means tag index n - 1.
	 */
	private int selectedTagIndex = 0;
	private SocialGroupTag selectedTag;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		recommendedLoader = new RecommendedGroupsLoader();
		tagLoader = new GroupsByTagLoader();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view once destroyed, so setup and listener registration are skipped.
		if(isDestroyed()) {
			return null;
		}
		View view = super.createView(inflater, container, savedInstanceState);
		setupPage();
		// Event ids handled in onEvent: 1 is a recommended page, 5 is a tag page and 2 triggers
		// loading the next page.
		EventDispatcher.getInstance().addListener(this, 1);
		EventDispatcher.getInstance().addListener(this, 2);
		EventDispatcher.getInstance().addListener(this, 5);
		return view;
	}

	private void setupPage() {
		View contentView = addCustomView(R.layout.activity_groupnearby);
		setTitleRes2(R.string.baba_Social_group_socialgrp);
		setNavigationBackVisible(true);

		// 创建群组icon
		addMenuItem(createActionId, new MenuItemInfo(createActionId, R.string.groups_nearby_create, R.drawable.ic_social_group_creat, 0, new MenuItemListener() {

			@Override
			public void onActionSelected() {
				commitHost();
				GroupRpcRequestService.checkCanCreateSocialGroup();
			}
		}));
		// 搜索群组icon
		addMenuItem(searchActionId, new MenuItemInfo(searchActionId, R.string.Search, R.drawable.btn_search, 0, new MenuItemListener() {

			@Override
			public void onActionSelected() {
				MainTabNavigator.open(getContext(), 223);
			}
		}));
		refreshMenu();
		pullToRefreshList = ((PullToRefreshWrapper) contentView.findViewById(R.id.groupnearby)).getPullToRefreshListView();
		initRefresh();
		initTagHeader();
		adapter = new MultiTypeListAdapter((AbsListView) pullToRefreshList.getRefreshableView(), new int[] { R.layout.list_item_addmore, R.layout.list_item_social_groupnearby, R.layout.listview_item_head, R.layout.list_item_nearbygroup, R.layout.list_item_groupnearby_empty, R.layout.list_item_nonearbygroup }, null);
		// This first wake-up runs before any reply: groups is empty and hasMore is true, so the
		// only row built is the LoadMoreItem, with loading still true. The request that follows
		// asks for page 0 because offset starts at 0.
		recommendedLoader.wakeUp();
		GroupRpcRequestService.getRecommendedSocialGroups(offset);
	}

	private void initTagHeader() {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.social_group_nearby_head, null);
		// The chip row is added as a list header, so it scrolls with the groups.
		ListView list = (pullToRefreshList.getRefreshableView());
		list.addHeaderView(header);
		LinearLayout tagLayout = (LinearLayout) header.findViewById(R.id.group_tag_layout);

		List<String> tagNames = new ArrayList<>();
		// Chip 0 is the hot chip; chips 1 to 10 carry tag values 0 to 9, matching the index - 1
		// lookup done on click.
		tagNames.add(AppUtils.getString(R.string.baba_hot));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(0)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(1)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(2)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(3)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(4)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(5)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(6)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(7)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(8)));
		tagNames.add(AppUtils.getString(GroupTagUtils.getTagNameResByValue(9)));

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(AppUtils.dipToPx(getContext(), 8.0F), 0, 0, 0);
		p.gravity = Gravity.CENTER;

		ColorStateList colorStateList = getResources2().getColorStateList(R.color.text_black2white);
		tagViews.clear();
		for (int index = 0; index < tagNames.size(); index++) {
			// A name that resolves to empty text gets no chip, but clickIndex keeps the list
			// position, so the tag lookup for later chips is unchanged.
			if (TextUtils.isEmpty(tagNames.get(index))) {
				continue;
			} else {
				TextView tag = new TextView(getContext());
				tag.setLayoutParams(p);
				tag.setGravity(Gravity.CENTER);
				tag.setText(tagNames.get(index));
				tag.setBackgroundResource(R.drawable.custom_laybel_back_1);
				tag.setSelected(false);
				tag.setTextColor(colorStateList);
				tagLayout.addView(tag);
				tagViews.add(tag);
				final int clickIndex = index;
				tag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A chip click always starts again at page 0; the reply with offset 0 then
						// clears the collected groups.
						offset = 0;
						// Every chip is reset to the plain background before the clicked one is
						// marked, so only one shows as selected.
						for (TextView tag : tagViews) {
							tag.setSelected(false);
							tag.setBackgroundResource(R.drawable.custom_laybel_back_1);
						}
						v.setSelected(true);
						v.setBackgroundResource(R.drawable.custom_laybel_back);
						selectedTagIndex = clickIndex;
						if (selectedTagIndex == 0) {
							GroupRpcRequestService.getRecommendedSocialGroups(offset);
						} else {
							selectedTag = GroupTagUtils.getTagByIndex(selectedTagIndex - 1);
							GroupRpcRequestService.getSocialGroupsByTag(selectedTag, offset);
						}

					}
				});
			}
		}
		tagViews.get(0).setSelected(true);
		tagViews.get(0).setBackgroundResource(R.drawable.custom_laybel_back);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		recommendedLoader.destroy();
		tagLoader.destroy();
		EventDispatcher.getInstance().removeListener(this, 1);
		EventDispatcher.getInstance().removeListener(this, 2);
		EventDispatcher.getInstance().removeListener(this, 5);
	}

	private void initRefresh() {

		// Pull-up loading is off; further pages come from scroll loading, which calls onLoadMore.
		pullToRefreshList.setPullLoadEnabled(false);
		pullToRefreshList.setScrollLoadEnabled(true);
		pullToRefreshList.setPullRefreshEnabled(true);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Refresh asks again for page 0 of whichever chip is selected, without changing
				// the chip.
				offset = 0;
				if (selectedTagIndex == 0) {
					GroupRpcRequestService.getRecommendedSocialGroups(offset);
				} else {
					selectedTag = GroupTagUtils.getTagByIndex(selectedTagIndex - 1);
					GroupRpcRequestService.getSocialGroupsByTag(selectedTag, offset);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
			}
		});
	}

	@Override
	public void onEvent(int id, Object... args) {

		// Replies that arrive while no activity is active are dropped, and the loaders are not
		// woken for them.
		if (CocoBaseActivity.isNoActiveActivity()) {
			return;
		}
		// A page reply counts only while its chip is selected: recommended groups (1) for chip 0,
		// groups by tag (5) for the others.
		if (1 == id && selectedTagIndex == 0) {
			recommendedResponse = (GetRecommendedSocialGroupsResponse) args[0];
			hasMore = !recommendedResponse.lastpage;
			// offset comes from the reply, not from the request, so a reply for page 3 sets offset
			// 3 and the next load asks for page 4.
			offset = (Integer) args[1];
			// Page 0 means a fresh list, so new lists replace the collected groups before the
			// loader merges this reply.
			if (offset == 0) {
				groups = new ArrayList<>();
				groupIds = new ArrayList<>();
			}

			recommendedLoader.wakeUp();
			stopRefreshing();

		} else if (2 == id) {
			// Event 2 asks for another page only when no request is in flight.
			if (!loading) {
				loadNextPage();
			}
		} else if (5 == id && selectedTagIndex != 0) {
			tagResponse = (GetSocialGroupsByTagResponse) args[0];
			hasMore = !tagResponse.lastpage;
			offset = (Integer) args[1];
			if (offset == 0) {
				groups = new ArrayList<>();
				groupIds = new ArrayList<>();
			}

			tagLoader.wakeUp();
			stopRefreshing();
		}

	}

	private void loadNextPage() {
		loading = true;
		// Requests the page after the last accepted one, e.g. offset 2 gives page 3; offset itself
		// changes only when that reply arrives.
		int nextOffset = offset + 1;
		if (selectedTagIndex == 0) {
			GroupRpcRequestService.getRecommendedSocialGroups(nextOffset);
		} else {
			selectedTag = GroupTagUtils.getTagByIndex(selectedTagIndex - 1);
			GroupRpcRequestService.getSocialGroupsByTag(selectedTag, nextOffset);
		}
	}

	private void stopRefreshing() {
		// loading is cleared at once so that another page can be requested; 100 ms later both pull
		// indicators are closed, whichever gesture started the request.
		loading = false;
		postDelayed2(new Runnable() {

			@Override
			public void run() {
				if (pullToRefreshList != null) {
					pullToRefreshList.onPullDownRefreshComplete();
					pullToRefreshList.onPullUpRefreshComplete();
				}
			}
		}, 100L);
	}

	@Override
	protected void addReceiverActions(IntentFilter filter) {
		// Registers the two actions that handleBroadcast checks for.
		filter.addAction("ACTION_getRecommendedSocialGroups");
		filter.addAction("ACTION_checkCanCreateSocialGroup");
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {

		if ("ACTION_getRecommendedSocialGroups".equals(intent.getAction())) {
			dismissLoading();
			stopRefreshing();
			// A missing ERRCODE defaults to 194, which is not 193, so it shows the network error
			// toast with code like any other non-193 value.
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			if (errcode != 193) {
				showErrorToast(R.string.network_error, code);
			}
		} else if ("ACTION_checkCanCreateSocialGroup".equals(intent.getAction())) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			if (errcode == 193) {
				int canCreateNum = intent.getIntExtra("canCreateNum", 0);
				// canCreateNum above 0 opens the apply form for a new group (gid -1, all other
				// details null); otherwise the toast shows maxNum, which defaults to 1 when the
				// extra is absent.
				if (canCreateNum > 0) {
					CreateGroupApplyFragment applyFragment = new CreateGroupApplyFragment();
					applyFragment.setGroupInfo(-1L, null, null, null, null, null);
					startInContainer(applyFragment, null, true, true);
				} else {
					int maxNum = intent.getIntExtra("maxNum", 1);
					postLongToast(AppUtils.formatString(R.string.baba_Social_group_numbgrpcreat, new Object[] { String.valueOf(maxNum) }));
				}
			} else {
				showErrorToast(R.string.network_error, code);
			}
		}
		// The base handler still runs for every broadcast after the handling above.
		super.handleBroadcast(context, intent);
	}

	@Override
	public int getFragmentKey() {
		return 220;
	}

	/**
	 * Builds list rows while a tag chip is selected; it matches RecommendedGroupsLoader step for
	 * step but reads tagResponse.
	 */
	class GroupsByTagLoader extends AsyncLoader {

		@Override
		protected void doWork() {

			final List items = new ArrayList<>();
			// A reply is merged only while its chip is still selected.
			if (tagResponse != null && selectedTagIndex != 0) {
				if (tagResponse.groups != null) {
					for (GroupInfoPB info : tagResponse.groups) {
						if (!groupIds.contains(info.gid)) {
							groups.add(GroupFacade.toGroupModel(info));
							groupIds.add(info.gid);
						}
					}
				}
				// The reply is cleared after merging, so a later wake-up rebuilds rows from the
				// collected groups without adding the same reply again.
				tagResponse = null;
			}
			if (groups.size() > 0) {
				int size = groups.size();
				// Groups are laid out two per row: 5 groups give rows (0,1), (2,3) and (4, null),
				// followed by an EmptyListItem.
				for (int i = 0; i < size; i += 2) {
					NearbyGroupItem item = new NearbyGroupItem(groups.get(i), (i + 1 < size) ? groups.get(i + 1) : null);
					item.setListener(itemClickListener);
					items.add(item);
				}
				items.add(new EmptyListItem());
			} else if (!hasMore) {
				// no nearby group
				items.add(new NoNearbyGroupItem());
			}
			// The LoadMoreItem captures loading at build time and is added at most once over the
			// fragment's life.
			if (showHeader) {
				items.add(new LoadMoreItem(loading));
				showHeader = false;
			}

			// Rows are built here but handed to the adapter in a posted runnable, which drops them
			// if the fragment is no longer active or the adapter is not yet set.
			post(new Runnable() {
				@Override
				public void run() {
					if (isActive() && adapter != null) {
						adapter.setItems(items);
					}
				}
			});
		};
	}

	/**
	 * Counterpart of GroupsByTagLoader for chip 0: it merges recommendedResponse only while
	 * selectedTagIndex is 0 and then lays out rows the same way.
	 */
	class RecommendedGroupsLoader extends AsyncLoader {

		@Override
		protected void doWork() {

			final List items = new ArrayList<>();
			if (recommendedResponse != null && selectedTagIndex == 0) {
				if (recommendedResponse.groups != null) {
					for (GroupInfoPB info : recommendedResponse.groups) {
						if (!groupIds.contains(info.gid)) {
							groups.add(GroupFacade.toGroupModel(info));
							groupIds.add(info.gid);
						}
					}
				}
				// Cleared after merging so that the same reply is never merged twice.
				recommendedResponse = null;
			}
			if (groups.size() > 0) {
				int size = groups.size();
				for (int i = 0; i < size; i += 2) {
					NearbyGroupItem item = new NearbyGroupItem(groups.get(i), (i + 1 < size) ? groups.get(i + 1) : null);
					item.setListener(itemClickListener);
					items.add(item);
				}
				items.add(new EmptyListItem());
			} else if (!hasMore) {
				// no nearby group
				items.add(new NoNearbyGroupItem());
			}
			if (showHeader) {
				items.add(new LoadMoreItem(loading));
				showHeader = false;
			}

			post(new Runnable() {
				@Override
				public void run() {
					if (isActive() && adapter != null) {
						adapter.setItems(items);
					}
				}
			});
		};
	}

	/**
	 * Shared by every NearbyGroupItem from both loaders; it opens a GroupDetailFragment for the
	 * clicked model in the container.
	 */
	private NearbyGroupItem.OnGroupClickListener itemClickListener = new NearbyGroupItem.OnGroupClickListener() {

		@Override
		public void onGroupClick(GroupModel model) {
			GroupDetailFragment groupDetailFragment = new GroupDetailFragment();
			groupDetailFragment.setGroup(model);
			startInContainer(groupDetailFragment, null, true, true);
		}
	};

	@Override
	public void onFinish() {
		super.onFinish();
		// re-apply the current scroll position of the list
		ListView lv = pullToRefreshList.getRefreshableView();
		if (lv != null) {
			// Reads the first visible position and the first child's top offset (0 when no child
			// is laid out) and sets both back, keeping the list at the same scroll spot.
			int first = lv.getFirstVisiblePosition();
			View v = lv.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			lv.setSelectionFromTop(first, top);
		}
	}
}
