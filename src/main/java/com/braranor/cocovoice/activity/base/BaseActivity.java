/*
 * Builds each screen around a toolbar and a root LinearLayout taken from the layout that
 * getLayoutResId returns. It shows or hides a call bar in answer to voip broadcasts, and turns a
 * map of ActionItem entries into toolbar menu items. Subclasses register entries with putMenuItem
 * and then call refreshMenu, which clears the toolbar menu and adds every entry.
 * onPrepareOptionsMenu rebuilds the same menu with only the entries whose showAsAction is nonzero.
 * Views are looked up in onCreate, so the helpers that use toolbar, callTopBar or
 * actionBarRootView expect onCreate to have run.
 */
package com.braranor.cocovoice.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class BaseActivity extends CocoBaseActivity {
    private static final String TAG = "c";

    /**
     * Keyed by menu id, so putting an item whose id is already present replaces the earlier item.
     * onCreate always sets a fresh map.
     */
    HashMap<Integer, ActionItem> menuItems = null;

    public Toolbar toolbar = null;
    public LinearLayout actionBarRootView = null;

    /**
     * Set only when refreshMenu builds a searchable item, and replaced on each such rebuild. It is
     * null until then, as are the three search views below.
     */
    protected SearchView searchView = null;
    protected EditText searchEditText;
    protected View searchPlate;
    protected ImageView searchCloseButton;

    private RelativeLayout callTopBar;
    private TextView callTimeView;
    /**
     * Time of the last toolbar tap that opened a double-tap window. It starts at 0, so the first
     * tap always opens a window.
     */
    private long lastBackClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain tool_bar, action_bar_root_view, call_top_item and call_time. The
        // toolbar is used at once below, so a layout without tool_bar throws a
        // NullPointerException in onCreate.
        setContentView(getLayoutResId());

        actionBarRootView = (LinearLayout) findViewById(R.id.action_bar_root_view);
        menuItems = new HashMap<Integer, ActionItem>();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setPopupTheme(com.norlanex.mdt.R.style.Base_ThemeOverlay_AppCompat_Light);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_009bdf));
        // The navigation icon and the home menu item both end in finishActivity2, so a subclass
        // that overrides it changes both back paths at once.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getCurrentFocus());
                finishActivity2();
            }
        });
        callTopBar = (RelativeLayout) findViewById(R.id.call_top_item);
        callTimeView = (TextView) findViewById(R.id.call_time);

        toolbar.setOnClickListener(new DoubleClickListener());
        callTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a group call the bar rejoins that call. Otherwise it asks VoipManager to
                // reopen the pending call screen, and hides the bar when that returns false.
                if (com.braranor.cocovoice.bizlogicservice.CallStateManager.getInstance().isGroupCallActive()) {
                    GroupCallManager.rejoinCurrentCall();
                } else {
                    if (!VoipManager.getInstance().startPendingActivity(getActivityContext())) {
                        setCallTopVisible(false);
                    }
                }
            }
        });
        // Gallery and forward screens hide the line under the action bar. Other screens keep it
        // unless setActionBarLineVisible changes it.
        if ((this instanceof GalleryActivity || (Object) this instanceof ForwardActivity)) {
            View actionLine = findViewById(R.id.actionbar_line);
            actionLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        // Adds the two call actions to the filter passed in, so that onLocalBroadcast below can
        // react to them.
        filter.addAction("voip_end_action");
        filter.addAction("voip_running_action");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        AZusLog.d(TAG, " action == " + action);
        // The end action hides the call bar and the running action shows it. Both call
        // onCallBarChanged, which is empty here.
        if ("voip_end_action".equals(action)) {
            setCallTopVisible(false);
            onCallBarChanged();
        } else if ("voip_running_action".equals(action)) {
            setCallTopVisible(true);
            onCallBarChanged();
        }
    }

    /**
     * Needs callTopBar from onCreate. GONE is used rather than INVISIBLE, so a hidden bar takes no
     * space in the layout.
     */
    protected void setCallTopVisible(boolean visable) {
        callTopBar.setVisibility(visable ? View.VISIBLE : View.GONE);
    }

    protected void showToolbar() {
        if (toolbar != null)
            toolbar.setVisibility(View.VISIBLE);
    }

    protected void hideToolbar() {
        if (toolbar != null)
            toolbar.setVisibility(View.GONE);
    }

    /**
     * Only actionBarRootView is tested, but the lookup is of actionbar_line, so the layout must
     * hold that line whenever the root view exists.
     */
    public void setActionBarLineVisible(boolean v) {
        if (actionBarRootView != null) {
            View line = findViewById(R.id.actionbar_line);
            line.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Has no null check, so it can only be called after onCreate has set toolbar.
     */
    protected void setToolbarBackground(int resid) {
        toolbar.setBackgroundDrawable(getResources().getDrawable(resid));
    }

    /**
     * Passing false clears the icon, so no navigation button remains to be tapped and lead to
     * finishActivity2.
     */
    protected void setBackNavigation(boolean show) {
        if (toolbar != null) {
            if (show) {
                toolbar.setNavigationIcon(R.drawable.icon_back);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    protected void setNavigationIcon(int resid) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resid);
        }
    }

    /**
     * Replaces any entry with the same id and leaves the visible menu as it is. Call refreshMenu
     * afterwards to show the change.
     */
    protected void putMenuItem(int menuId, ActionItem menuItem) {
        if (menuItems == null) {
            menuItems = new HashMap<Integer, BaseActivity.ActionItem>();
        }
        menuItems.put(menuId, menuItem);
    }

    /**
     * Unlike putMenuItem and removeMenuItem, this refreshes the toolbar at once, which leaves it
     * with no items.
     */
    protected void clearMenuItems() {
        if (menuItems != null) {
            menuItems.clear();
            refreshMenu();
        }
    }

    /**
     * The view is inflated with no parent, so the layout params of its root are not applied. It is
     * added after any existing children, with MATCH_PARENT in both directions.
     */
    protected View inflateAndAddView(int layoutid) {
        View view = getParentOrSelf().getLayoutInflater().inflate(layoutid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        actionBarRootView.addView(view, params);
        return view;
    }

    protected View addViewToRoot(View v) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        actionBarRootView.addView(v, params);
        return v;
    }

    /**
     * Returns null when the root view has no children, as ViewGroup.getChildAt does for an index
     * out of range.
     */
    protected View getFirstRootChild() {
        return actionBarRootView.getChildAt(0);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Only the toolbar copy gets the two leading spaces. The title kept by the activity
        // through super.setTitle is the plain text.
        if (toolbar != null)
            toolbar.setTitle("  " + title);

    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Goes through the CharSequence overload, so a title given as a resource gets the same
        // padded toolbar text.
        setTitle(getString(titleId));
    }

    /**
     * The root of the layout must be a ViewGroup. It fills the toolbar, and the zero content
     * insets let it reach both edges. Returns null while toolbar is unset.
     */
    protected View inflateIntoToolbar(int resid) {
        if (toolbar == null)
            return null;
        LayoutInflater inflator = getLayoutInflater();

        ViewGroup view = (ViewGroup) inflator.inflate(resid, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(view, layoutParams);
        toolbar.setContentInsetsAbsolute(0, 0);

        return view;
    }

    protected void setLogoVisible(boolean visible) {
        if (toolbar == null)
            return;
        if (visible) {
            toolbar.setLogo(R.drawable.nav_logo);
        } else {
            toolbar.setLogo(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every prepare with isPrepare false, so only items with a nonzero showAsAction
        // are added here. refreshMenu passes true and adds every item.
        refreshToolbarMenu(menu, false);
        return super.onPrepareOptionsMenu(menu);
    }

    private void addMenuItem(Menu menu, final ActionItem actionItem, boolean isPrepare) {
        // Entries whose showAsAction is zero are added only when isPrepare is true, that is, from
        // refreshMenu. The order argument equals the item id, so the menu orders items by id even
        // though HashMap iteration order is undefined; for example, ids 3 and 1 appear as 1, then
        // 3.
        if (isPrepare || actionItem.showAsAction != 0) {
            MenuItem menuItem = menu.add(0, actionItem.itemId, actionItem.itemId, actionItem.titleRes);
            if (actionItem.iconRes > 0) {
                menuItem.setIcon(actionItem.iconRes);
            }
            if (actionItem.actionProvider != null) {
                MenuItemCompat.setActionProvider(menuItem, actionItem.actionProvider);
            }

            // Only a zero showAsAction sets a mode here: 2, which MenuItem defines as always
            // showing the item as an action. A nonzero value only decides whether the item is
            // added.
            if (actionItem.showAsAction == 0) {
                MenuItemCompat.setShowAsAction(menuItem, 2);
            }

            // A searchable entry gets a new SearchView on each refreshMenu, opened at once, with
            // iconified set to the opposite of searchIconified. Its expand listener returns true
            // both ways, so expanding and collapsing both proceed. During prepare, a searchable
            // entry falls to the else branch and gets a click listener instead.
            if (actionItem.searchable && isPrepare) {
                searchView = new SearchView(getActivityContext());
                styleSearchView();
                searchView.onActionViewExpanded();
                MenuItemCompat.setActionView(menuItem, searchView);
                searchView.setOnQueryTextListener(actionItem.queryListener);
                searchView.setIconified(!actionItem.searchIconified);
                searchView.setMaxWidth(DisplayUtils.getScreenWidth());
                MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        AZusLog.d(TAG, "onMenuItemActionCollapse");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        AZusLog.d(TAG, "onMenuItemActionExpand");
                        return true;
                    }
                });
            } else {
                // Returning true marks the click as handled even when there is no callback, so
                // onOptionsItemSelected is not reached for these items.
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (actionItem.clickListener != null) {
                            actionItem.clickListener.onAction();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Needs searchView to be assigned first. It reaches the inner text field, plate and close
     * button of the SearchView by their ids, and leaves the close button disabled.
     */
    private void styleSearchView() {
        searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(com.norlanex.mdt.R.id.search_src_text);
        searchEditText.setHint(R.string.Search);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white_alpha66));
        searchEditText.setTextSize(16);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchPlate = searchView.findViewById(com.norlanex.mdt.R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.transparent));
        searchCloseButton = (ImageView) searchView.findViewById(com.norlanex.mdt.R.id.search_close_btn);
        searchCloseButton.setEnabled(false);
        searchCloseButton.setImageResource(R.drawable.selector_icon_clear_white);
    }

    public void refreshMenu() {
        AZusLog.d(TAG, "refreshMenu");
        try {
            // Any Throwable is swallowed. A call made before onCreate sets toolbar, or a failure
            // while adding items, leaves the menu as far as it got and never reaches the caller.
            refreshToolbarMenu(toolbar.getMenu(), true);
        } catch (Throwable e) {
        }

    }

    private void refreshToolbarMenu(Menu menu, boolean isPrepare) {
        // Clearing first keeps repeated calls from adding each entry twice.
        menu.clear();
        if (menuItems != null && !menuItems.isEmpty()) {
            AZusLog.d(TAG, "refreshToolbarMenu");
            for (Iterator<Entry<Integer, ActionItem>> it = menuItems.entrySet().iterator(); it.hasNext();) {
                Entry<Integer, ActionItem> entry = it.next();
                ActionItem menuItem = entry.getValue();
                // getString needs titleRes to be a valid string resource. An invalid one throws
                // here, before the item is added.
                AZusLog.d(TAG, "refreshToolbarMenu add menuItem = " + getString(menuItem.titleRes));
                addMenuItem(menu, menuItem, isPrepare);
            }
        }
    }

    /**
     * Does not refresh the menu, so call refreshMenu to drop the item from the toolbar. It needs
     * the map that onCreate sets.
     */
    protected void removeMenuItem(int actionId) {
        if (menuItems.containsKey(actionId)) {
            menuItems.remove(actionId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AZusLog.d(TAG, "onCreateOptionsMenu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item ends in finishActivity2, just as the navigation click does.
            case android.R.id.home:
                finishActivity2();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls plain finish here. This is the single hook that both back paths pass through.
     */
    protected void finishActivity2() {
        finish();
    }

    @Override
    protected void onCleanup() {
        // Hides the keyboard while the focused view still exists, before the base cleanup runs.
        AppUtils.hideKeyboard(getCurrentFocus());
        super.onCleanup();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns null when no item with that id is in the toolbar menu, for example before
     * refreshMenu or onPrepareOptionsMenu has added it.
     */
    protected MenuItem findMenuItem(int menuId) {
        return toolbar.getMenu().findItem(menuId);
    }

    protected void onCallBarChanged() {

    }

    public void onToolbarDoubleClick() {
    }

    /**
     * Subclasses may return their own layout, which must contain the ids that onCreate looks up.
     */
    protected int getLayoutResId() {
        return R.layout.activity_action_bar_base;
    }

    /**
     * An inner class, so it is created through a BaseActivity instance. Each constructor sets one
     * group of fields and leaves the rest at 0, null or false. For example, an item built with an
     * ActionCallback has no provider and is not searchable.
     */
    public class ActionItem {
        public int itemId;
        public int titleRes;
        public int iconRes;
        ActionCallback clickListener;
        public int showAsAction;
        public ActionProvider actionProvider;
        public boolean searchable;
        public boolean searchIconified;
        SearchView.OnQueryTextListener queryListener;

        /**
         * An iconRes of 0 or less means no icon. A showAsAction of 0 means the item appears only
         * after refreshMenu, and is then always shown as an action.
         */
        public ActionItem(int id_, int titleRes_, int iconRes_, int show_, ActionCallback onClick) {
            itemId = id_;
            titleRes = titleRes_;
            iconRes = iconRes_;
            clickListener = onClick;
            showAsAction = show_;
        }

        public ActionItem(int id_, int titleRes_, int iconRes_, int show_, ActionProvider actionProvider) {
            itemId = id_;
            titleRes = titleRes_;
            iconRes = iconRes_;
            showAsAction = show_;
            this.actionProvider = actionProvider;
        }

        /**
         * searchable takes effect only when the item is built by refreshMenu. iconified is
         * inverted before it reaches SearchView.setIconified.
         */
        public ActionItem(int id_, int titleRes_, int iconRes_, int show_, boolean searchable, boolean iconified, SearchView.OnQueryTextListener listener) {
            itemId = id_;
            titleRes = titleRes_;
            iconRes = iconRes_;
            showAsAction = show_;
            this.searchable = searchable;
            searchIconified = iconified;
            queryListener = listener;
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Two taps within 300 ms call onToolbarDoubleClick. The second tap does not reset the time,
     * so further taps within 300 ms of the first also trigger it.
     */
    class DoubleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Example: taps at 1000, 1200 and 1350 ms. The tap at 1000 opens a window. The tap at
            // 1200 is 200 ms later and calls onToolbarDoubleClick. The tap at 1350 is 350 ms after
            // 1000, so it opens a new window.
            if (System.currentTimeMillis() - lastBackClickTime > 300) {
                lastBackClickTime = System.currentTimeMillis();
            } else {
                onToolbarDoubleClick();
            }
        }
    }
}
