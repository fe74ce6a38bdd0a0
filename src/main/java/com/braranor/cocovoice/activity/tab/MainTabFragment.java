/*
 * Builds the tab page in code: a Toolbar, a ViewPager over five tab fragments, and a row of text
 * tabs plus a search button. Taps, swipes, onNewIntent and the "action_changetab" broadcast all
 * change the tab through viewPager.setCurrentItem. onPageSelected then routes each change to
 * onTabShown. onTabShown saves the tab, tells AdsManager and, using shownTab, sends the hide and
 * show notices to the pages. At creation the pages are not attached yet, so the first show notice
 * is repeated from a posted runnable.
 */
package com.braranor.cocovoice.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.BaseFragment;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.calls.CallsFragment;
import com.braranor.cocovoice.activity.friendandcontact.FavourateFragment;
import com.braranor.cocovoice.activity.gold.GoldFragment;
import com.braranor.cocovoice.activity.session.RecentFragment;
import com.braranor.cocovoice.activity.social.NewSocialFragment;
import com.braranor.cocovoice.adapter.FragmentsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The root page of MainTabActivity (key 0): a bar with the drawer's button, the tabs in a pager
 * and a tab bar under it. Tabs:
 * 0 chats, 1 discover, 2 contacts, 3 gold, 4 calls. The tab comes from the intent extra
 * "tabActiveIndex", else the last tab shown (UserPrefs); "action_changetab" switches tabs.
 */
public class MainTabFragment extends BaseFragment3 {

    /** Implemented by the host: the chat page's view has been created. */
    public interface OnViewCreatedListener {
        void onViewCreated();
    }

    /** The same notice for the older chat page. */
    public interface ViewOnCreatedListener {
        void viewOnCreatedListen();
    }

    /**
     * Its length sets the number of tabs and the valid range in tabFromIntent. Its order must
     * match the order of the pages added below.
     */
    private static final int[] TAB_TITLES = {R.string.tab_chats, R.string.main_tab_discover,
            R.string.Contacts, R.string.baba_gold_gold, R.string.main_tab_calls};

    private ViewPager viewPager;
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private final List<Fragment> pages = new ArrayList<Fragment>();
    /**
     * -1 means no tab has been shown yet. setPageVisible ignores -1, so the first onTabShown hides
     * nothing.
     */
    private int shownTab = -1;

    @Override
    public int getFragmentKey() {
        // Key 0 is also the key MainTabActivity.openPage falls back to when it opens the tabs.
        return 0;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        // The bar over the tabs; its button opens MainTabActivity's drawer.
        Toolbar bar = new Toolbar(activity);
        bar.setBackgroundColor(getResources2().getColor(R.color.color_009bdf));
        bar.setTitle(R.string.app_name);
        bar.setNavigationIcon(R.drawable.ic_drawer_menu);
        bar.setNavigationContentDescription(R.string.main_drawer_open);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabActivity) activity).openDrawer();
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(activity);
        viewPager.setId(View.generateViewId());
        // Emptied first so that a rebuilt view again holds exactly five pages, whose indexes are
        // the tab indexes.
        pages.clear();
        pages.add(new RecentFragment());
        pages.add(new NewSocialFragment());
        pages.add(new FavourateFragment());
        pages.add(new GoldFragment());
        pages.add(new CallsFragment());
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager(), pages));
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout tabBar = new LinearLayout(activity);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        // Dark enough that the tabs not chosen (white at 40%) read on it.
        tabBar.setBackgroundColor(getResources2().getColor(R.color.color_0a1f33));
        int padding = (int) (12 * getResources2().getDisplayMetrics().density);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Each listener needs its own final copy of the loop index.
            final int index = i;
            TextView tab = new TextView(activity);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            // One line each: five labels and Search share a 320dp wide phone.
            tab.setSingleLine(true);
            tab.setTextSize(11);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.logTabClick(index);
                    // false jumps without the scroll animation; onPageSelected still reports the
                    // change to onTabShown.
                    viewPager.setCurrentItem(index, false);
                }
            });
            tabViews.add(tab);
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Search (key 100) over contacts, groups, chats and calls; the tab shown decides which
        // results come first (AllSearchTab reads "tabActiveIndex").
        ImageView search = new ImageView(activity);
        search.setImageResource(R.drawable.btn_search);
        search.setContentDescription(getResources2().getString(R.string.Search));
        search.setPadding(padding, 0, padding, 0);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_fragment", 100);
                // The tab showing at the moment of the tap is passed along, not the one shown at
                // creation.
                intent.putExtra("tabActiveIndex", viewPager.getCurrentItem());
                MainTabActivity.launch(activity, intent);
            }
        });
        tabBar.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabShown(position);
            }
        });
        // The listener is added before this call so that a jump to a non-zero tab is reported too.
        int tab = tabFromIntent(getIntent2());
        viewPager.setCurrentItem(tab, false);
        // Called directly because setCurrentItem to the item already current (tab 0 on a new
        // pager) fires no onPageSelected. When it did fire, this second call finds shownTab
        // unchanged and only saves and colours again.
        onTabShown(tab);
        // The pages are attached when the pager first lays out; the first one hears it is shown then.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setPageVisible(shownTab, true);
            }
        });

        setContentView2(root);
        return root;
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        // Only an intent that names a tab moves the pager; any other new intent leaves the current
        // tab in place.
        if (viewPager != null && intent != null && intent.hasExtra("tabActiveIndex")) {
            viewPager.setCurrentItem(tabFromIntent(intent), false);
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        filter.addAction("action_changetab");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        if ("action_changetab".equals(intent.getAction()) && viewPager != null) {
            // A broadcast without a valid "tabActiveIndex" falls back through tabFromIntent to the
            // saved tab, or to 0.
            viewPager.setCurrentItem(tabFromIntent(intent), false);
        }
    }

    public int getCurrentTab() {
        // Before the view exists, the saved last tab stands in for the pager's position.
        return viewPager == null ? UserPrefs.getLastTabIndex() : viewPager.getCurrentItem();
    }

    /**
     * For example, an extra of 7 is out of range, so the saved tab is used, say 2, giving 2. If
     * the saved value is also outside 0..4, the result is 0.
     */
    private int tabFromIntent(Intent intent) {
        int tab = intent == null ? -1 : intent.getIntExtra("tabActiveIndex", -1);
        if (tab < 0 || tab >= TAB_TITLES.length) {
            tab = UserPrefs.getLastTabIndex();
        }
        if (tab < 0 || tab >= TAB_TITLES.length) {
            tab = 0;
        }
        return tab;
    }

    private void onTabShown(int position) {
        // Saved on every report, so the next start without "tabActiveIndex" reopens this tab.
        UserPrefs.setLastTabIndex(position);
        AdsManager.getInstance().setTabIndex(position);
        // Repeated reports for the same tab send no second hide or show notice.
        if (position != shownTab) {
            setPageVisible(shownTab, false);
            setPageVisible(position, true);
            shownTab = position;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            // Only the tab at position is drawn full white.
            tabViews.get(i).setTextColor(getResources2().getColor(i == position ? R.color.white : R.color.white_alpha66));
        }
    }

    /** Tells a tab page that it came into view or left it (the gold page pauses its animation). */
    private void setPageVisible(int position, boolean visible) {
        // Skips -1, indexes beyond the pages and pages not yet attached to the fragment manager.
        // That is why the show notice at creation is repeated after layout.
        if (position < 0 || position >= pages.size() || !pages.get(position).isAdded()) {
            return;
        }
        Fragment page = pages.get(position);
        // Pages that extend neither BaseFragment nor BaseFragment2 get no notice.
        if (page instanceof BaseFragment) {
            if (visible) {
                ((BaseFragment) page).onShow();
            } else {
                ((BaseFragment) page).onHide();
            }
        } else if (page instanceof BaseFragment2) {
            if (visible) {
                ((BaseFragment2) page).onPageShow();
            } else {
                ((BaseFragment2) page).onPageHide();
            }
        }
    }
}
