package com.braranor.cocovoice.activity.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.baba.activity.setting.SettingsMainFragment;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarFrameLayout;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.base.SomaFragmentPage;
import com.braranor.cocovoice.activity.base.SupportFragmentPage;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. It hosts a stack of in-app pages (SomaActionbarFrameLayout) whose root page is
 * MainTabFragment with the tabs. The page to open comes with the intent extra "key_fragment":
 * pages opened through launch() or start() take the key from MainTabNavigator's table, pages opened
 * through startMainTabActivity() from SomaFragmentPageUtil's table; an intent that started this
 * activity directly takes SomaFragmentPageUtil's page when that table has the key, else
 * MainTabNavigator's. A page class may be a BaseFragment3, a SomaBaseFragment or a support
 * Fragment. A drawer over the tabs (opened by a swipe or the button on the tabs' bar) leads to the
 * pages no tab leads to.
 */
public class MainTabActivity extends CocoBaseActivity
        implements MainTabFragment.OnViewCreatedListener, MainTabFragment.ViewOnCreatedListener {

    private static final String TAG = "MainTabActivity";

    /** Which key table the intent's "key_fragment" belongs to. */
    private static final String EXTRA_PAGE_TABLE = "key_fragment_table";
    private static final int TABLE_NAVIGATOR = 1;
    private static final int TABLE_PAGE_UTIL = 2;

    public static MainTabActivity instance;
    public static MainTabActivity m_mainTabActivity;
    /** True while this activity is in the foreground. */
    public static boolean isShowing;
    /** Set once a tab list has loaded and refreshed (RefreshActivity). */
    public static boolean isRefreshStarted;

    private SomaActionbarFrameLayout pageLayout;
    private DrawerLayout drawerLayout;
    private ContactAvatarWidget drawerAvatar;
    private TextView drawerName;
    private boolean contactLoadDialogShown;

    /**
     * Opens the intent's page (MainTabNavigator's keys). Inside a MainTabActivity the page opens in
     * place; any other context starts the activity.
     */
    public static void launch(Context context, Intent intent) {
        intent.putExtra(EXTRA_PAGE_TABLE, TABLE_NAVIGATOR);
        open(context, intent);
    }

    public static void start(Activity activity, Intent intent) {
        launch(activity, intent);
    }

    /**
     * Opens the intent's page (SomaFragmentPageUtil's keys), like launch.
     */
    public static void startMainTabActivity(Context context, Intent intent) {
        intent.putExtra(EXTRA_PAGE_TABLE, TABLE_PAGE_UTIL);
        open(context, intent);
    }

    private static void open(final Context context, final Intent intent) {
        // Pages change on the main thread; a caller on another thread (a server reply) hands over.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    open(context, intent);
                }
            });
            return;
        }
        if (context instanceof MainTabActivity && !((MainTabActivity) context).isFinishing()) {
            MainTabActivity activity = (MainTabActivity) context;
            activity.setIntent(intent);
            activity.openPage(intent);
            return;
        }
        intent.setClass(context, MainTabActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        m_mainTabActivity = this;
        pageLayout = new SomaActionbarFrameLayout(this);
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(pageLayout);
        drawerLayout.addView(createDrawer(), new DrawerLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density), DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);
        openPage(getIntent());
        showContactLoadIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPage(intent);
        showContactLoadIfAsked(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        pageLayout.resumeCurrentFragment();
        updateDrawerLock();
        // The name or the avatar may have changed on another screen.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null) {
            drawerAvatar.setUserAvatar(user, true);
            drawerName.setText(user.getDrawerShowName());
        }
    }

    /**
     * The drawer: the user's avatar and name over a row (DrawerMenuItemData) for each page that
     * only the drawer leads to; a row opens its page by its title.
     */
    private View createDrawer() {
        ListView list = new ListView(this);
        list.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        drawerAvatar = new ContactAvatarWidget(this, null);
        header.addView(drawerAvatar);
        drawerName = new TextView(this);
        header.addView(drawerName);
        list.addHeaderView(header, null, false);
        List<ListItemData> rows = new ArrayList<ListItemData>();
        rows.add(new DrawerMenuItemData(R.drawable.ic_settings, R.string.Settings));
        rows.add(new DrawerMenuItemData(R.drawable.ic_drawer_wallet, R.string.baba_me_wallet));
        rows.add(new DrawerMenuItemData(R.drawable.ic_social_group, R.string.baba_Social_group_socialgrp));
        rows.add(new DrawerMenuItemData(R.drawable.ic_drawer_playground, R.string.baba_social_playground));
        rows.add(new DrawerMenuItemData(R.drawable.ic_drawer_about, R.string.AboutAbout, true));
        new CustomListViewAdapter(list, new int[] {R.layout.listview_item_drawer_menu}, rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                openDrawerPage(((DrawerMenuItemData) parent.getItemAtPosition(position)).getResTitleId());
            }
        });
        return list;
    }

    private void openDrawerPage(int title) {
        switch (title) {
            case R.string.Settings:
                // The settings page has no key; its rows open their pages by MainTabNavigator's.
                pageLayout.startFragment(SettingsMainFragment.class, new Intent(), 12);
                updateDrawerLock();
                break;
            case R.string.baba_me_wallet:
                MainTabNavigator.open(this, 79);
                break;
            case R.string.baba_Social_group_socialgrp:
                // The personalization page first; it goes on to the social groups (220).
                MainTabNavigator.open(this, 212);
                break;
            case R.string.baba_social_playground:
                MainTabNavigator.open(this, 55);
                break;
            case R.string.AboutAbout:
                MainTabNavigator.open(this, 11);
                break;
        }
    }

    /** The button on the bar over the tabs. */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
        pageLayout.pauseCurrentFragment();
    }

    @Override
    protected void onCleanup() {
        pageLayout.clearStack();
        if (instance == this) {
            instance = null;
            m_mainTabActivity = null;
            isRefreshStarted = false;
        }
        super.onCleanup();
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        filter.addAction("syncdataprogress_end");
        filter.addAction("action_blockContact_end");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        if ("syncdataprogress_end".equals(intent.getAction()) && contactLoadDialogShown) {
            contactLoadDialogShown = false;
            dismissLoading();
        } else if ("action_blockContact_end".equals(intent.getAction())) {
            dismissLoading();
        }
    }

    /**
     * Back closes the open drawer, else goes to the page stack: the top page handles it or is
     * popped, and at the tab page the task moves to the back.
     */
    @Override
    protected void handleBack() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        pageLayout.handleBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment3 page = pageLayout.getCurrentFragment();
        if (page != null) {
            page.onActivityResult2(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the page that the intent's "key_fragment" names; key 0, a missing key or a key no table
     * knows shows the tabs.
     */
    void openPage(Intent intent) {
        int key = intent.getIntExtra("key_fragment", 0);
        Class pageClass = getPageClass(key, intent.getIntExtra(EXTRA_PAGE_TABLE, 0));
        if (pageClass == null) {
            key = 0;
            pageClass = MainTabFragment.class;
        }
        AZusLog.d(TAG, "openPage key = " + key + " page = " + pageClass.getSimpleName());
        try {
            if (BaseFragment3.class.isAssignableFrom(pageClass)) {
                pageLayout.startFragment(pageClass, intent, key);
            } else if (SomaBaseFragment.class.isAssignableFrom(pageClass)) {
                pageLayout.pushFragment(new SomaFragmentPage((SomaBaseFragment) pageClass.newInstance()), intent, true, true);
            } else if (Fragment.class.isAssignableFrom(pageClass)) {
                pageLayout.pushFragment(new SupportFragmentPage((Fragment) pageClass.newInstance(), key), intent, true, true);
            } else if (Activity.class.isAssignableFrom(pageClass)) {
                startActivity(new Intent(intent).setClass(this, pageClass));
            }
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
        updateDrawerLock();
    }

    private static Class getPageClass(int key, int table) {
        // Both tables name the chat (key 1): SomaFragmentPageUtil its older screen ChatBaseFragment,
        // MainTabNavigator ChatBaseActivity, the one in use; every chat opens in the latter (a
        // notification's tap starts this activity directly).
        if (table == TABLE_NAVIGATOR || key == SomaFragmentPageUtil.FRAGMENT_CHAT) {
            return MainTabNavigator.getFragmentClass(key);
        }
        Class pageClass = SomaFragmentPageUtil.getFragmentClass(key);
        // SomaFragmentPageUtil answers MainTabFragment for a key it does not know.
        if (table == TABLE_PAGE_UTIL || key == 0 || pageClass != MainTabFragment.class) {
            return pageClass;
        }
        return MainTabNavigator.getFragmentClass(key);
    }

    /**
     * "intent_show_contact_load" asks for the contacts loading dialog while the first sync of the
     * main tab has not finished; "syncdataprogress_end" closes it.
     */
    private void showContactLoadIfAsked(Intent intent) {
        if (intent.getBooleanExtra("intent_show_contact_load", false) && !LoadingProgressManager.isLoadingDone()) {
            contactLoadDialogShown = true;
            showPleaseWait();
        }
    }

    public boolean isContactLoadDialogShown() {
        return contactLoadDialogShown;
    }

    public boolean isContactsPopupShowing() {
        return isContactLoadDialogShown();
    }

    /**
     * The page stack calls this after it changes. The drawer opens only over the tabs: it is
     * locked shut while a page covers them. AdsManager's badge rules depend on the tab that shows,
     * so it is told the current tab while the tab page is on top and -1 while a page covers the
     * tabs.
     */
    public void updateDrawerLock() {
        BaseFragment3 page = pageLayout.getCurrentFragment();
        if (page instanceof MainTabFragment) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            AdsManager.getInstance().setTabIndex(((MainTabFragment) page).getCurrentTab());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            AdsManager.getInstance().setTabIndex(-1);
        }
    }

    /**
     * True when the tab page is the page on top.
     */
    public boolean handleBackInTabFragment() {
        return pageLayout.getCurrentFragment() instanceof MainTabFragment;
    }

    /**
     * Unblocks the user; the loading dialog shows until "action_blockContact_end".
     */
    public void unBlockUser(long userId) {
        showCancelableLoading();
        BlockHelper.unBlockUser(userId);
    }

    public void setBlockingUserId(long userId) {
        unBlockUser(userId);
    }

    public void showLoadingDialog() {
        showCancelableLoading();
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }

    public void showFailDialog(int resId) {
        showErrorTip(resId);
    }

    /**
     * Opens the camera (the "camera" link of ads and pages).
     */
    @Override
    public void onDataRefresh() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            updateChecked.set(true);
            startActivity(intent);
        }
    }

    public void dealGoCameraFromLink() {
        onDataRefresh();
    }

    // A chat page has built its view and now covers the tabs.
    @Override
    public void onViewCreated() {
        updateDrawerLock();
    }

    @Override
    public void viewOnCreatedListen() {
        updateDrawerLock();
    }
}
