/*
 * Builds the main contacts list and keeps it current. loadLocalContacts assembles the rows in this
 * order: public accounts, news, favourite groups, address-book contacts and a share row.
 * Address-book contacts are shown if they are isBaba users or among a short list of frequently
 * called or texted numbers. Local broadcasts from the data layer go to dealBroadcast, which asks
 * the inherited refresher to run the query again. A HandlerThread created in onAttach and quit in
 * onDetach runs a throttled batch ecc request for the isBaba user ids collected by the last load,
 * and those ids are shared with it under a lock.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.FavouriteIndexItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.MainTabFavouriteGroupItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.MaintabLocalContactsItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.PublicAccountsItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.ShareItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.SomaNewsItemData;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.ContactsSort;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.SystemPhoneAndSmsManager;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SystemCallAndSmsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.search.manager.SearchLocalManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.bizlogicservice.contacts.RecentAddManager;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * 功能描述：通讯录
 *******************************************************************************/
public class ContactsFragment extends ContactsBaseFragment {
    private final static String logTag = ContactsFragment.class.getSimpleName();
    protected Activity context;
    public static final String ACTION_REFRESH_FAVOURATE = "action_refresh_favourate";
    public static final String ACTION_RESETREFRESHTIME = "action_resetrefreshtime";
    /**
     * Static, so it is shared by every instance; loadLocalContacts sets it to the count of isBaba
     * contacts it found.
     */
    private static int friendTotal;
    protected View mListViewFooter;
    protected boolean isForward = false;
    /**
     * Exists only between onAttach and onDetach; refreshUserEcc checks it for null so calls made
     * before attach do nothing.
     */
    private Handler refreshHandler;
    private HandlerThread refreshThread;
    /**
     * User ids of the isBaba contacts from the last load. It is written on the load path and read
     * on the refresh thread, so each access locks on the list itself.
     */
    private ArrayList<Long> pendingUserIds = new ArrayList<Long>();
    /**
     * Time of the last batch ecc request in milliseconds. Setting it to 0 makes the next refresh
     * run send at once, because the elapsed time is then far over ten minutes.
     */
    private long lastEccRefreshTime = 0;


    /**
     * Row click callback handed to each list item: user rows open a one-to-one chat and group rows
     * open a group chat, both through the overridable onItemClick methods.
     */
    protected ContatcsItemDataBase.ItemClick itemClickImpl = new ContatcsItemDataBase.ItemClick() {
        @Override
        public void onClick(UserModel contact) {
            ContactsFragment.this.onItemClick(contact);
        }
        @Override
        public void onClikc(long gid) {
            ContactsFragment.this.onItemClick(gid);
        }
    };

    public ContactsFragment() {
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The thread must be started before getLooper, which waits until the looper is ready; the
        // handler then runs posted runnables on that background thread.
        refreshThread = new HandlerThread("doUserEccRefreshThread");
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any refresh runnable still queued before the looper is stopped.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshThread.quit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixes every row at 68dp, converted to pixels.
        m_listview.setItemHeight((int) HelperFunc.dip2px(68));
    }

    @Override
    protected void setHeader() {
        FragmentActivity act = getActivity();
        // Only inside MainTabActivity: a padding header and the index indicator offset push the
        // list content down by the default action bar height.
        if (act != null && act instanceof MainTabActivity) {
            int paddingY = (int) getResources().getDimension(com.elvirio.R.dimen.abc_action_bar_default_height_material);
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.padding, m_listview, false);
            m_listview.addHeaderView(emptyView);
            m_listview.getIndicator().setMarginTop(paddingY);
            m_listview.setUnusedHead(paddingY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and onShow post a refresh; the ten-minute check in the runnable means most
        // of these posts send nothing.
        refreshUserEcc();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshUserEcc();
    }

    /*****************
     * 通讯录加载完成
     **********************/
    @Override
    protected void loadEnd(boolean contactLoaded, boolean isEmpty) {

        // The loading view is hidden once there are rows, or when the list is empty but contacts
        // are loaded and LoadingProgressManager reports done. The finish broadcast needs rows or
        // loaded contacts, while the refresh activity is started on every call.
        if (!isEmpty || (contactLoaded && LoadingProgressManager.isLoadingDone())) {
            loadingView.setVisibility(View.GONE);
        }

        if (!isEmpty || contactLoaded) {
            CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("contactfragment_load_finish"));
        }
        RefreshActivity.startRefreshActivity(getContext());
    }


    protected ContactsSort getSort() {
        return new ContactsSort();
    }

    protected void onItemClick(UserModel contact) {
        // The chat screen takes the user id as a decimal string.
        ChatUtil.startP2pChatActivity(getContext(), contact.getUserId() + "");
    }


    protected void onItemClick(long gid) {
        ChatUtil.startGroupChatActivity(getContext(), gid + "");
    }

    /*************
     * 处理通知
     ***********/
    @Override
    protected void dealBroadcast(Intent pIntent) {
        // Every branch that does not return ends in a requery. Contact table and favourite changes
        // also reset the timer, so the next refreshUserEcc sends an ecc request at once.
        if ("kDAOAction_ContactsTable".equals(pIntent.getAction())) {
            lastEccRefreshTime = 0;
        }else if (ACTION_REFRESH_FAVOURATE.equals(pIntent.getAction())) {
            lastEccRefreshTime = 0;
        } else if (ACTION_RESETREFRESHTIME.equals(pIntent.getAction())) {
            // This action only resets the timer and returns without a requery.
            lastEccRefreshTime = 0;
            return;
        } else if ("syncdataprogress_end".equals(pIntent.getAction())) {
            // Hides the loading view only while the fragment is active, then falls through to the
            // requery.
            if (isActive()) {
                loadingView.setVisibility(View.GONE);
            }
        } else if ("kDAOAction_GroupTable".equals(pIntent.getAction())) {
            // Changes to a group that is not a favourite return early. When the intent has no
            // "group" extra, gm is null and the requery still runs.
            Bundle bundle = pIntent.getExtras();
            GroupModel gm = (GroupModel) bundle.get("group");
            if (gm != null && !SettingHelper.isInGroupFav(gm.getId())) {
                AZusLog.d(logTag, "非 favgroup， 无需刷新");
                return;
            }
        }
        // Every other registered action, such as user, block or call log changes and
        // action_dealgroup_to_fav, reaches this requery.
        mNotificationRefreshUI.startQuery();
    }

    @Override
    protected void wrapBroadcast(IntentFilter pIntentFilter) {
        pIntentFilter.addAction("kDAOAction_UserTable");
        pIntentFilter.addAction("kDAOAction_UserTableBatch");
        pIntentFilter.addAction("kDAOAction_GroupTable");

        pIntentFilter.addAction("kDAOAction_ContactsTable");

        pIntentFilter.addAction("kDAOAction_BlockModel");
        pIntentFilter.addAction("kDAOAction_BlockModelBatch");

        pIntentFilter.addAction("syncdataprogress_end");
        pIntentFilter.addAction("kDAOAction_SystemCallAndSmsModel");
        pIntentFilter.addAction(ACTION_REFRESH_FAVOURATE);
        pIntentFilter.addAction(ACTION_RESETREFRESHTIME);

        pIntentFilter.addAction("action_dealgroup_to_fav");

        // Intents with no categories still match. An intent that carries a category outside these
        // three is rejected by the filter.
        pIntentFilter.addCategory("kDAOCategory_RowReplace");
        pIntentFilter.addCategory("kDAOCategory_RowRemove");
        pIntentFilter.addCategory("kDAOCategory_LoadEnd");
    }


    /*****************
     * 加载本地通讯录
     ***************/
    @Override
    public void loadLocalContacts() {
        final CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        // Returns before anything is cleared, so a missing user leaves the previous rows in place.
        if (user == null) {
            AZusLog.i("ContactLoadReceiver", "null");
            return;
        }

        // The country code must be numeric text; it is used below to turn raw phone numbers into
        // user ids.
        final int countryCode = Integer.parseInt(user.getCountry());

        // True only when the contacts are loaded and user matching has ended.
        isContactLoaded = ContactsHelper.isContactLoaded() && UserHelper.isMatchEnd();
        synchronized (pendingUserIds) {
            // The list is emptied under the lock so the refresh thread cannot send ids from the
            // previous load while this one runs.
            pendingUserIds.clear();
        }
        contactItemList.clear();

        // 添加群收藏
        List<ContatcsItemDataBase> favgrouplist = new ArrayList<ContatcsItemDataBase>();
        boolean isHaveFavourate = true;
        List<GroupInfo> favGrouplist = SettingHelper.getFavouriteGroups();
        int recentlyIndex = 0;
        // When favourite groups exist they are sorted, the last one hides its foot line and the
        // first shows its index. A FavouriteIndexItemData(1) header then goes in at position 0, so
        // three groups become four rows.
        if(favGrouplist == null || favGrouplist.size() == 0){
            isHaveFavourate = false;
        }else {
            for(GroupInfo groupInfo : favGrouplist){
                favgrouplist.add(new MainTabFavouriteGroupItemData(groupInfo,itemClickImpl));
            }
            Collections.sort(favgrouplist, new ContactsBaseSort()); // 接口排序
            favgrouplist.get(favgrouplist.size() - 1).setShowFootLine(false);
            favgrouplist.get(0).setShowIndex(true);
            FavouriteIndexItemData indexItemData = new FavouriteIndexItemData(1);
            favgrouplist.add(0,indexItemData);
        }
        List<ContactsModel> listContacts = ContactsHelper.loadAll(false);
        // With no contacts and no favourite groups only the fixed rows are added. Both
        // pendingUserIds and friendTotal stay as they were, and no ecc refresh is posted.
        if ((listContacts == null || listContacts.isEmpty()) && !isHaveFavourate) { // 无通讯录、无收藏
            ShareHelper.setHasContact(false);
            if (SomaConfigMgr.getInstance().supportPublicAccount()) {
                PublicAccountsItemData item = new PublicAccountsItemData(getActivity());
                contactItemList.add(item);
            }
            // News is shown when new or old news is supported, unless both the new-version flag
            // and new support are set. Examples: new=false, old=true, newVersion=true shows it;
            // new=true, newVersion=true hides it.
            boolean showSomaNews = false;
            if (SomaConfigMgr.getInstance().supportNewSomaNews() || SomaConfigMgr.getInstance().supportOldSomaNews()) {
                showSomaNews = true;
            }
            if (SomaConfigMgr.getInstance().somaNewsNewVersion() && SomaConfigMgr.getInstance().supportNewSomaNews()) {
                showSomaNews = false;
            }
            if (showSomaNews) {
                SomaNewsItemData somaNewsItemData = new SomaNewsItemData(new SomaNewsModel());
                somaNewsItemData.setShowFootLine(true);
                contactItemList.add(somaNewsItemData);
            }

            ShareItemData shareItemData = new ShareItemData(1);
            shareItemData.setShowFootLine(false);
            contactItemList.add(shareItemData);
            return;
        }
        List<Long> recentlyUserIds = new ArrayList<Long>();

        Map<Long,SystemCallAndSmsModel> idSystemMap = new HashMap<Long, SystemCallAndSmsModel>();

        List<SystemCallAndSmsModel> newlist = SystemPhoneAndSmsManager.getInstence().getRecentList();
        // Entries with phone 0 get a user id derived from originalPhone, which changes the model
        // itself. Those that still give 0 are dropped, and a later entry with the same id replaces
        // an earlier one.
        for(SystemCallAndSmsModel model:newlist){
            if(model.phone == 0){
                model.phone = FormatUserIdHelper.getFormatUserid(countryCode, model.originalPhone);
            }
            if(model.phone != 0) {
                idSystemMap.put(model.phone, model);
            }
        }

        List<SystemCallAndSmsModel> systemCallAndSmsModels = SystemCallAndSmsHelper.loadAllSystemCallAndSmsModels();

        // Entries from the second source are keyed by the same user id, and those with id 0 are
        // skipped. When an id is already present, a new model copies the first entry's count and
        // time and calls addCount with the second's, so the stored entry is never modified.
        for(SystemCallAndSmsModel model:systemCallAndSmsModels){
            long userId = model.phone;
            if( userId != 0){
                SystemCallAndSmsModel item  = idSystemMap.get(userId);
                if(item != null){
                    // userId 是同一个的，需要将两个手机的时间相加
                    SystemCallAndSmsModel merged = new SystemCallAndSmsModel();
                    merged.phone = item.phone;
                    merged.timesContacted = item.timesContacted;
                    merged.last_timecontacted = item.last_timecontacted;
                    idSystemMap.put(userId, merged.addCount(model.timesContacted, model.last_timecontacted));
                }else {
                    idSystemMap.put(userId,model);
                }
            }
        }

        List<SystemCallAndSmsModel> systemCallAndSmsModelList = new ArrayList<SystemCallAndSmsModel>( idSystemMap.values());

        for(SystemCallAndSmsModel model:systemCallAndSmsModelList){
            AZusLog.e("cccc","time = "+model.timesContacted + " time2 = "+model.last_timecontacted +" phone="+model.phone);
        }
        List<SystemCallAndSmsModel> recentlyAdds = new ArrayList<SystemCallAndSmsModel>();

        // Sorts by last_timecontacted, newest first.
        Collections.sort(systemCallAndSmsModelList, new Comparator<SystemCallAndSmsModel>() {
            @Override
            public int compare(SystemCallAndSmsModel lhs, SystemCallAndSmsModel rhs) {
                if (lhs.last_timecontacted > rhs.last_timecontacted){
                    return -1;
                }else if (lhs.last_timecontacted < rhs.last_timecontacted){
                    return 1;
                }
                return 0;}
        });
        // Walks the list from newest to oldest. It skips entries contacted fewer than 2 times, id
        // 0 or the user's own id, unknown users, isBaba users and users with no contact, and stops
        // once 13 have been taken.
        for (SystemCallAndSmsModel m:systemCallAndSmsModelList){
            int count = m.timesContacted;

            if(count <2){
                continue;
            }
            long phone = m.phone;

            if(0 == phone ||
                    phone == user.getUserId()){
                continue;
            }

            UserModel model = UserHelper.getUserModel(phone);
            if(model != null){
                if(model.isBaba()){//如果是baba，System Call SMS Model本地过滤

                }else {
                    if(model.getContact()==null){

                    }else {
                        recentlyAdds.add(m);
                        if(recentlyAdds.size() >= 13){
                            break;
                        }

                    }
                }
            }
        }
        // Reorders the candidates by timesContacted in descending order, breaking ties by the
        // newest time. Example: A(5, t=100), B(5, t=200) and C(7, t=50) become C, B, A.
        Collections.sort(recentlyAdds, new Comparator<SystemCallAndSmsModel>() {
            @Override
            public int compare(SystemCallAndSmsModel lhs, SystemCallAndSmsModel rhs) {
               int ret = -1;
                if (lhs.timesContacted > rhs.timesContacted){
                    ret = -1;
                }else if (lhs.timesContacted <rhs.timesContacted){
                    ret = 1;
                }else{
                    if (lhs.last_timecontacted > rhs.last_timecontacted){
                        ret = -1;
                    }else if (lhs.last_timecontacted < rhs.last_timecontacted){
                        ret = 1;
                    }else{
                        ret = 0;
                    }
                }
                return ret;

            }
        });
        // Keeps at most 12 ids. Of the 13 most recent candidates, the one ranked last by count is
        // dropped.
        for(SystemCallAndSmsModel m:recentlyAdds){
            recentlyUserIds.add(m.phone);
            if(recentlyUserIds.size() >= 12){
                break;
            }
        }
        List<String> pstoreLists = RecentAddManager.getInstance().getRecentAdds();
        // Stored recent-add phones are turned into ids and appended without the 12-id cap if they
        // belong to a non-isBaba user with a contact and are not already listed. Phones belonging
        // to isBaba users are removed from the store.
        for(String phone:pstoreLists){
            long USERID = FormatUserIdHelper.getFormatUserid(countryCode,phone);
            if(0 != USERID&&USERID != user.getUserId()){
                UserModel model = UserHelper.getUserModel(USERID);
                if(model != null){
                    if(model.isBaba()){//如果是baba，System Call SMS Model本地过滤
                        RecentAddManager.getInstance().removePhone(phone);
                    }else {
                        if(model.getContact()==null){

                        }else {
                            if(!recentlyUserIds.contains(USERID)){
                                recentlyUserIds.add(USERID);
                            }
                        }
                    }
                }
            }
        }

        AZusLog.d(logTag, "ContactsFragment loadLocalContacts ContactsModel.size " + (listContacts == null ? 0 : listContacts.size()) + " " + recentlyUserIds.size());

        List<ContatcsItemDataBase> contactList = new ArrayList<ContatcsItemDataBase>();
        List<UserModel> localContactsList = new ArrayList<UserModel>();
        List<Long> loadedUserIds = new ArrayList<Long>();

        if (listContacts != null && !listContacts.isEmpty()) {
            // Every isBaba contact is shown; other contacts are shown only when their id is in
            // recentlyUserIds. recentlyIndex and loadedUserIds count only isBaba contacts.
            for (ContactsModel contact : listContacts) {
                UserModel model = UserHelper.getUserModel(contact.getUserId());
                if (model.isBaba()) {
                    contactList.add(new MaintabLocalContactsItemData(model, itemClickImpl, BlockHelper.isBlock(model.getUserId())));
                    localContactsList.add(model);
                } else if (recentlyUserIds.contains(model.getUserId())) {
                    contactList.add(new MaintabLocalContactsItemData(model, itemClickImpl, BlockHelper.isBlock(model.getUserId())));
                    localContactsList.add(model);
                }

                if (model.isBaba()) {
                    // 添加到刷新ecc的等待列表
                    loadedUserIds.add(model.getUserId());
                    recentlyIndex++;
                }
            }
            synchronized (pendingUserIds) {
                // The pending ids are replaced as a whole under the lock, ready for the next ecc
                // run.
                pendingUserIds.clear();
                pendingUserIds.addAll(loadedUserIds);
            }
            // The search cache receives exactly the users shown in the list.
            SearchLocalManager.getInstance().updateContactCache(localContactsList);
            Collections.sort(contactList, new ContactsSort());

            setFriendCount(recentlyIndex);

            // Index flags are set for the first recentlyIndex positions of the sorted list,
            // comparing the uppercase first letter of each sort key with the one before. Example:
            // "adam", "Alice", "bob" give true, false, true.
            for (int i = 0; i < recentlyIndex; i++) {
                boolean show = false;
                if (i == 0) {
                    show = true;
                } else if (contactList.get(i - 1).getSortKey().toUpperCase().charAt(0) != contactList.get(i).getSortKey().toUpperCase().charAt(0)) {
                    show = true;
                }
                contactList.get(i).setShowIndex(show);
            }
            if (!contactList.isEmpty()) {
                // A FavouriteIndexItemData(0) header goes at the top of the contacts section only
                // when the section has rows.
                FavouriteIndexItemData indexItemData = new FavouriteIndexItemData(0);
                contactList.add(0, indexItemData);
            }
            ShareHelper.setHasContact(true);
        } else {
            ShareHelper.setHasContact(false);
        }
        if (SomaConfigMgr.getInstance().supportPublicAccount()) {
            PublicAccountsItemData item = new PublicAccountsItemData(getActivity());
            contactItemList.add(item);
        }

        boolean showSomaNews = false;

        if (SomaConfigMgr.getInstance().supportNewSomaNews() || SomaConfigMgr.getInstance().supportOldSomaNews()) {
            showSomaNews = true;
        }
        if (SomaConfigMgr.getInstance().somaNewsNewVersion() && SomaConfigMgr.getInstance().supportNewSomaNews()) {
            showSomaNews = false;
        }

        if (showSomaNews) {
            contactItemList.add(new SomaNewsItemData(new SomaNewsModel()));
        }

        // Favourite groups (with their header) come after the fixed rows and before the contacts.
        contactItemList.addAll(favgrouplist);
        contactItemList.addAll(contactList);

        // The share row and the ecc refresh post are added only when at least one row was built.
        if (!contactItemList.isEmpty()) {
            ShareItemData shareItemData = new ShareItemData(1);
            shareItemData.setShowFootLine(false);
            contactItemList.add(shareItemData);

            refreshUserEcc();
            AZusLog.d("loadLocalContacts", "end isContactLoaded" + isContactLoaded);
        }
    }

    public static int getFriendCount() {
        return friendTotal;
    }

    public static void setFriendCount(int friendTotal) {
        ContactsFragment.friendTotal = friendTotal;

    }

        /*
    ecc定时刷新
     */
    private Runnable doUserEccRefreshThread = new Runnable() {
        @Override
        public void run() {
            // Runs on the refresh thread under the pendingUserIds lock. It sends only when more
            // than 600000 ms (ten minutes) have passed and ids are waiting, and it stores the time
            // before sending. Example: after a reset to 0 the first run always sends.
            synchronized (pendingUserIds) {
                if (System.currentTimeMillis() - lastEccRefreshTime > 10 * 60 * 1000 && !pendingUserIds.isEmpty()) {
                    lastEccRefreshTime = System.currentTimeMillis();
                    UserRPCRequestServicelmpl.getInstance().getBatchUserEcc(pendingUserIds);

                }
            }
        }
    };

    private void refreshUserEcc() {
        // Posts to the background thread and never blocks the caller.
        if (refreshHandler != null) {
            refreshHandler.post(doUserEccRefreshThread);
        }
    }

    @Override
    public void refreshByAttachToWindow() {
        // Redraws the rows with the data already held by the adapter.
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSubTitle(int size) {

    }
}
