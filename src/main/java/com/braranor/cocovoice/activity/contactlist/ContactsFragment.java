/*
 * Builds the item list for the contacts tab into pendingItems. It holds favourite groups, friends
 * and contacts, where users flagged by isBaba are always shown and other users only when they are
 * frequent or recently added, plus fixed share, add-friend, public-account and news entries.
 * Broadcasts registered in addDaoActions reach handleDaoIntent, which mostly wakes the refresher.
 * fetchData also records the listed baba users and their count. requestUserEccIfDue sends a batch
 * ECC request for those ids on the global queue at most once every ten minutes.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.cache.SystemCallSmsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.calllog2.CallSmsCache;
import com.braranor.cocovoice.activity.contactlist.calllog2.UserContactComparator;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.activity.contactitem.AddFriendItem;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactitem.FavIndexItem;
import com.braranor.cocovoice.activity.contactitem.FriendItem;
import com.braranor.cocovoice.activity.contactitem.GroupMainTabItem;
import com.braranor.cocovoice.activity.contactitem.PublicAccountsItem;
import com.braranor.cocovoice.activity.contactitem.ShareItem;
import com.braranor.cocovoice.activity.contactitem.SomaNewsItem;
import com.braranor.cocovoice.activity.contactitem.UserContactItem2;
import com.braranor.cocovoice.activity.search.manager.SearchManager;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.bizlogicservice.contacts.RecentAddManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends ContactListFragment {

    private static final String TAG2 = "c";
    protected boolean initialized = false;
    /**
     * Static, so it is shared by all instances and readable through getBabaCount. fetchData writes
     * the number of baba users it placed into the list.
     */
    private static int babaCount;
    /**
     * Replaced by each fetchData pass that has local contacts, and read on the global queue by
     * requestUserEccIfDue. The ECC request is skipped while this list is empty.
     */
    private List<Long> babaUserIds = new ArrayList<Long>();
    /**
     * Time in ms of the last ECC batch request; 0 makes the next check due.
     */
    private long lastRefreshTime = 0;

    /**
     * Shared by every group, friend and contact item built in fetchData, so all item clicks open
     * chats through openUserChat or openChatById.
     */
    protected BaseContactItem.ItemClickListener listener = new BaseContactItem.ItemClickListener() {
        @Override
        public void onUserClick(UserModel user) {
            openUserChat(user);
        }

        @Override
        public void onIdClick(long uid) {
            openChatById(uid);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 68 dp is converted to pixels and truncated to int for each row.
        listView.setItemHeight((int) AppUtils.dp2px(68.0F));

    }

    @Override
    protected void onInitListView() {
        // Only inside MainTabActivity: adds a padding header, then moves the index indicator and
        // the unused head down by the action bar height, read as a dimension and truncated to int.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainTabActivity) {
            listView.addHeaderView(LayoutInflater.from(getContext()).inflate(
                    R.layout.padding, listView, false));
            int statusBarHeight = (int) getResources().getDimension(
                    com.norlanex.mdt.R.dimen.abc_action_bar_default_height_material);
            listView.getIndicator().setMarginTop(statusBarHeight);
            listView.setUnusedHead(statusBarHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both resume and pull-to-refresh schedule the ten-minute ECC check; the request itself
        // only goes out when it is due.
        requestUserEccIfDue();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        requestUserEccIfDue();
    }

    protected UserContactComparator createSorter() {
        return new UserContactComparator();
    }

    protected void openUserChat(UserModel user) {
        CallUtil.openChatSession(getContext(), user.getUserId() + "");
    }

    protected void openChatById(long uid) {
        CallUtil.openChatSessionType1(getContext(), uid + "");
    }

    @Override
    protected void handleDaoIntent(Intent intent) {
        // The lone semicolon below is the body of this branch. Contacts-table and
        // favourite-refresh actions therefore go straight to refresher.wakeUp, like any action
        // without its own branch, such as action_dealgroup_to_fav.
        if ("kDAOAction_ContactsTable".equals(intent.getAction())
                || "action_refresh_favourate".equals(intent.getAction()))
            ;
        else if ("action_resetrefreshtime".equals(intent.getAction())) {
            // Zeroing the timestamp makes the next requestUserEccIfDue pass the ten-minute check. This
            // action returns without refreshing the list.
            lastRefreshTime = 0;
            return;
        } else if ("syncdataprogress_end".equals(intent.getAction())) {
            // The loading view is only touched once the view exists; either way the refresher is
            // still woken.
            if (isViewReady()) {
                loadingView.setVisibility(View.GONE);
            }

        } else if ("kDAOAction_GroupTable".equals(intent.getAction())) {
            // A change to a group that is not a favourite is dropped, since fetchData lists only
            // favourite groups. A missing group extra still refreshes.
            GroupModel group = (GroupModel) intent.getExtras().get("group");
            if (group != null && !UserPrefs.isGroupFavourite(group.getId())) {
                AZusLog.d(TAG2, "非 favgroup， 无需刷新");
                return;
            }
        }
        refresher.wakeUp();
    }

    @Override
    public void refreshList() {
        // Redraws the adapter's current data only; the items themselves are rebuilt by fetchData.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToPosition(int position) {

    }

    /**
     * With categories added, IntentFilter matching accepts an intent only if every category it
     * carries is one of the three listed. Intents without categories still match on action alone.
     */
    @Override
    protected void addDaoActions(IntentFilter filter) {
        filter.addAction("kDAOAction_UserTable");
        filter.addAction("kDAOAction_UserTableBatch");
        filter.addAction("kDAOAction_GroupTable");
        filter.addAction("kDAOAction_ContactsTable");
        filter.addAction("kDAOAction_BlockModel");
        filter.addAction("kDAOAction_BlockModelBatch");
        filter.addAction("kDAOAction_FriendModel");
        filter.addAction("kDAOAction_FriendShipNotifyModel");
        filter.addAction("syncdataprogress_end");
        filter.addAction("kDAOAction_SystemCallAndSmsModel");
        filter.addAction("action_refresh_favourate");
        filter.addAction("action_resetrefreshtime");
        filter.addAction("action_dealgroup_to_fav");
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addCategory("kDAOCategory_LoadEnd");
    }

    @Override
    protected void hideLoading(boolean reset, boolean dbLoadComplete) {
        // A DB load that is not yet complete hides the loading view and broadcasts. A complete
        // reset load broadcasts, and hides the view only if LoadingProgressManager reports done. A
        // complete non-reset load does neither. RefreshActivity.refresh runs in every case.
        if (!dbLoadComplete
                || (reset && LoadingProgressManager.isLoadingDone())) {
            loadingView.setVisibility(View.GONE);
        }

        if (!dbLoadComplete || reset){
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("contactfragment_load_finish"));
        }
        RefreshActivity.refresh(getContext());
    }

    @Override
    public void fetchData() {
        CurrentUser loginUser = LoginedUserManager.getCurrentUser();
        // Returns before pendingItems is cleared, so the previous list is left as it was.
        if (loginUser == null) {
            AZusLog.i("ContactLoadReceiver", "null");
            return;
        }
        // Throws NumberFormatException if the stored country is not numeric. The value is used to
        // resolve phone numbers to user ids.
        int country = Integer.parseInt(loginUser.getCountry());
        showEmptyState = ContactsHelper.hasContacts()
                && UserDataManager.isMatching();
        pendingItems.clear();
        boolean noFav;
        List<BaseContactItem> allitems = new ArrayList<BaseContactItem>();
        List<GroupInfo> groups = UserPrefs.getFavouriteGroups();
        // Groups are sorted; the last one gets setVisible(false), the first gets
        // setFavorite(true), and a FavIndexItem built with 1 is put in front. Any group or friend
        // makes noFav false.
        if (groups == null || groups.size() == 0) {
            noFav = true;
        } else {
            for (GroupInfo group : groups) {
                allitems.add(new GroupMainTabItem(group, listener));
            }
            Collections.sort(allitems, new ContactComparator());
            allitems.get(allitems.size() - 1).setVisible(false);
            allitems.get(0).setFavorite(true);
            allitems.add(0, new FavIndexItem(1));
            noFav = false;
        }
        // Same pattern as the groups, with a FavIndexItem built with 4 in front.
        List<BaseContactItem> friends = new ArrayList<BaseContactItem>();
        List<FriendModel> models = FriendFacade.getFriends();
        if (models != null && models.size() != 0) {
            for (FriendModel model : models) {
                friends.add(new FriendItem(model, listener));
            }
            Collections.sort(friends, new ContactComparator());
            friends.get(friends.size() - 1).setVisible(false);
            friends.get(0).setFavorite(true);
            friends.add(0, new FavIndexItem(4));
            noFav = false;
        }

        List<ContactsModel> localsw = ContactsHelper.getContacts(false);
        // The user's own contact model, when present, joins the local contacts.
        if (ContactsModel.getMeContactsModel() != null) {
            localsw.add(ContactsModel.getMeContactsModel());
        }

        // Read as (localsw non-null and non-empty) or any favourite group or friend. Otherwise
        // only the fixed entries of the else branch are built.
        if ((localsw != null) && (!localsw.isEmpty()) || !noFav) {
            List<Long> recentUserIds = new ArrayList<Long>();

            List<SystemCallAndSmsModel> calllog_records = CallSmsCache
                    .getInstance().getRecords();
            Map<Long, SystemCallAndSmsModel> systemRecordsNew = new HashMap<Long, SystemCallAndSmsModel>();
            for (SystemCallAndSmsModel item : calllog_records) {
                // A cached record without an id gets one resolved from its original phone, and the
                // id is written back into the cached object. Records that still resolve to 0 are
                // dropped, and a later record with the same id replaces an earlier one in the map.
                if (item.phone == 0) {
                    item.phone = FormatUserIdStore.resolveFormatUserId(
                            country, item.originalPhone);
                }
                if (item.phone == 0) {
                    continue;
                }
                systemRecordsNew.put(item.phone, item);
            }
            List<SystemCallAndSmsModel> systemRecords = SystemCallSmsHelper
                    .getSystemCallSmsRecords();
            // System records are merged by id into the map: counts are added onto a copy of an
            // existing entry, so the cached record keeps its own count, or the record is inserted.
            for (SystemCallAndSmsModel item : systemRecords) {
                if (item.phone == 0) {
                    continue;
                }
                SystemCallAndSmsModel item2 = systemRecordsNew.get(item.phone);
                if (item2 != null) {
                    SystemCallAndSmsModel merged = new SystemCallAndSmsModel();
                    merged.phone = item2.phone;
                    merged.timesContacted = item2.timesContacted;
                    merged.last_timecontacted = item2.last_timecontacted;
                    systemRecordsNew.put(item.phone, merged.addCount(item.timesContacted,
                            item.last_timecontacted));
                } else {
                    systemRecordsNew.put(item.phone, item);
                }
            }
            ArrayList<SystemCallAndSmsModel> systemRecords2 = new ArrayList<SystemCallAndSmsModel>(
                    systemRecordsNew.values());

            for (SystemCallAndSmsModel m : systemRecords2) {
                AZusLog.e(
                        "cccc",
                        "time = " + m.timesContacted + " time2 = "
                                + m.last_timecontacted + " phone=" + m.phone);
            }
            List<SystemCallAndSmsModel> recents = new ArrayList<SystemCallAndSmsModel>();
            // Most recently contacted comes first. Comparing the longs explicitly avoids the
            // overflow that subtracting them and casting to int could cause.
            Collections.sort(systemRecords2,
                    new Comparator<SystemCallAndSmsModel>() {
                        @Override
                        public int compare(SystemCallAndSmsModel m1,
                                SystemCallAndSmsModel m2) {
                            if (m1.last_timecontacted > m2.last_timecontacted) {
                                return -1;
                            } else if (m1.last_timecontacted < m2.last_timecontacted) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
            // Picks at most 13 candidates in recency order. Each needs at least two contacts, an
            // id other than 0 and the user's own, a known user not flagged baba, and a linked
            // contact; other records are skipped.
            for (SystemCallAndSmsModel item : systemRecords2) {
                if (item.timesContacted < 2) {
                    continue;
                }
                long uid = item.phone;
                if (0 == uid || uid == loginUser.getUserId()) {
                    continue;
                }
                UserModel user = UserDataManager.getUser(uid);
                if (user == null || user.isBaba()) {
                    continue;
                }
                if (user.getContact() != null) {
                    recents.add(item);
                    if (recents.size() >= 13) {
                        break;
                    }
                    continue;
                }
            }

            // Candidates are then ranked by contact count, with ties broken by recency. Records
            // (5, t=100), (5, t=200) and (7, t=50) end up as the 7 first, then the t=200 record,
            // then the t=100 one.
            Collections.sort(recents, new Comparator<SystemCallAndSmsModel>() {
                @Override
                public int compare(SystemCallAndSmsModel m1,
                        SystemCallAndSmsModel m2) {
                    if (m1.timesContacted > m2.timesContacted) {
                        return -1;
                    } else if (m1.timesContacted < m2.timesContacted) {
                        return 1;
                    } else {
                        if (m1.last_timecontacted > m2.last_timecontacted) {
                            return -1;
                        } else if (m1.last_timecontacted < m2.last_timecontacted) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            // Only the 12 highest-ranked candidates become recent ids, so with 13 candidates the
            // lowest-ranked one is dropped.
            for (SystemCallAndSmsModel item : recents) {
                recentUserIds.add(item.phone);
                if (recentUserIds.size() >= 12) {
                    break;
                }
            }
            // Recently added numbers are resolved the same way. Baba users are removed from the
            // recent-add store. Other users with a contact are appended if not already present,
            // with no cap, so the list can pass 12 ids.
            for (String uidStr : RecentAddManager.getInstance().getRecentAdds()) {
                long uid = FormatUserIdStore.resolveFormatUserId(country,
                        uidStr);
                if (0 == uid || uid == loginUser.getUserId())
                    continue;

                UserModel user = UserDataManager.getUser(uid);
                if (user == null) {
                    continue;
                }
                if (user.isBaba()) {
                    RecentAddManager.getInstance().removePhone(uidStr);
                } else {
                    if (user.getContact() != null) {
                        if (!recentUserIds.contains(uid)) {
                            recentUserIds.add(uid);
                        }
                    }
                }
            }
            AZusLog.d(TAG2, "ContactsFragment loadLocalContacts ContactsModel.size " + localsw.size() + " " + recentUserIds.size());
            List<BaseContactItem> contacItems = new ArrayList<BaseContactItem>();
            List<UserModel> searchUsers = new ArrayList<UserModel>();
            // A local count that shadows the static field; it reaches the field through
            // setBabaCount.
            int babaCount = 0;
            List<Long> babaIds = new ArrayList<Long>();
            if (localsw !=null && !localsw.isEmpty()) {
                // Baba users are always listed; other users only when their id is in
                // recentUserIds. Each listed user is also handed to search and carries its blocked
                // state.
                for (ContactsModel m : localsw) {
                    UserModel user = UserDataManager.getUser(m.getUserId());
                    if (user == null) {
                        continue;
                    }
                    if (user.isBaba()) {
                        contacItems.add(new UserContactItem2(user, listener, BlockListHelper.isBlocked(user.getUserId())));
                        searchUsers.add(user);
                    } else {
                        if (!recentUserIds.contains(user.getUserId())) {
                            continue;
                        }
                        contacItems.add(new UserContactItem2(user, listener, BlockListHelper.isBlocked(user.getUserId())));
                        searchUsers.add(user);
                    }
                    if (user.isBaba()) {
                        babaIds.add(user.getUserId());
                        babaCount ++;
                    }
                }
                // The ids used by requestUserEccIfDue are replaced with this pass's baba users.
                babaUserIds = babaIds;
                SearchManager.getInstance().setUsers(searchUsers);
                Collections.sort(contacItems, new UserContactComparator());
                setBabaCount(babaCount);
                int i = 0;
                // only the leading baba users get alphabetical section headers
                while (i < babaCount) {
                    // An item starts a letter when it is first, or when its upper-cased first
                    // character differs from the previous item's. Names anna, Ben, bob give true,
                    // true, false. An empty name makes charAt(0) throw.
                    boolean startsNewLetter = i == 0 || contacItems.get(i - 1).getName().toUpperCase().charAt(0) != contacItems.get(i).getName().toUpperCase().charAt(0);
                    //noinspection UnnecessaryBoxing
                    contacItems.get(i).setFavorite(Boolean.valueOf(startsNewLetter).booleanValue());
                    i++;
                }
                if (!contacItems.isEmpty()) {
                    // The header built with 0 is only added when there is at least one contact
                    // item.
                    contacItems.add(0, new FavIndexItem(0));
                }
                // Set from whether local contacts exist, even if none of them became an item.
                InviteShareHelper.setHasContact(true);
            } else {
                InviteShareHelper.setHasContact(false);
            }
            // These fixed entries come before the groups, friends and contacts in pendingItems.
            ShareItem item1 = new ShareItem(1);
            item1.setVisible(true);
            pendingItems.add(item1);
            AddFriendItem addfriendItem = new AddFriendItem(getActivity());
            pendingItems.add(addfriendItem);
            if (SomaConfigManager.getInstance().isOfficialOpenCountry()) {
                PublicAccountsItem paItem = new PublicAccountsItem();
                pendingItems.add(paItem);
            }
            // News is shown when either news switch is on, unless language regions are configured
            // and raw news is on. Raw news off with news on shows it; raw news on with regions
            // hides it.
            boolean hasNews = SomaConfigManager.getInstance().isRawNewsOpen() || SomaConfigManager.getInstance().isNewsOpen();
            boolean somaInvisible = SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen();
            if(hasNews && !somaInvisible){
                pendingItems.add(new SomaNewsItem(new SomaNewsModel()));
            }
            pendingItems.addAll(allitems);
            pendingItems.addAll(friends);
            pendingItems.addAll(contacItems);
            if(pendingItems.isEmpty()) {
                return;
            }
            // Runs the ECC check after this pass has stored its baba ids.
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    requestUserEccIfDue();
                }
            });
            AZusLog.d("loadLocalContacts", "end isContactLoaded" + showEmptyState);
            return;
        } else {
            // With no contacts and no favourites there is no add-friend item, and the news item is
            // explicitly set visible.
            boolean hasNews;
            InviteShareHelper.setHasContact(false);
            ShareItem item = new ShareItem(1);
            item.setVisible(true);
            pendingItems.add(item);
            if (SomaConfigManager.getInstance().isOfficialOpenCountry()) {
                PublicAccountsItem swPaymentTools = new PublicAccountsItem();
                pendingItems.add(swPaymentTools);
            }
            hasNews = SomaConfigManager.getInstance().isRawNewsOpen() || SomaConfigManager.getInstance().isNewsOpen();
            boolean somaInvisible = SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen();
            if(hasNews && !somaInvisible){
                SomaNewsItem swichnewitem = new SomaNewsItem(new SomaNewsModel());
                swichnewitem.setVisible(true);
                pendingItems.add(swichnewitem);
            }
        }

    }

    /**
     * Static setter; the value is shared across instances and overwritten by each fetchData pass
     * that lists local contacts.
     */
    public static void setBabaCount(int count) {
        babaCount = count;
    }

    public static int getBabaCount() {
        return babaCount;
    }

    /**
     * Posts the check to the global queue. It fires only when more than 10 * 60 * 1000 = 600000 ms
     * have passed since lastRefreshTime and there are baba ids. The timestamp is set before the
     * request; an empty id list leaves it unchanged, so the next call checks again.
     */
    private void requestUserEccIfDue() {
        GlobalQueueHolder.globalQueue.post(new Runnable() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - lastRefreshTime) > 10*60*1000) {
                    if (!babaUserIds.isEmpty()) {
                        lastRefreshTime = System.currentTimeMillis();
                        AccountRequestManager.getInstance().fetchBatchUserEcc(babaUserIds);
                    }
                }
            }
        });
    }
}
