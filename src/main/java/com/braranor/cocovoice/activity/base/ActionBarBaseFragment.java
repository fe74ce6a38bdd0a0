/*
 * Builds a screen with a toolbar on top for the hosted screens of the base class. It inflates a
 * layout that holds a toolbar, a content area and a call banner, then styles and wires each of
 * them. Subclasses store MenuItemInfo records in a map keyed by id and call refreshMenu, which
 * clears the toolbar menu and rebuilds it from every record; a searchable record becomes a styled
 * SearchView. Taps on the toolbar, its navigation icon and the call banner go to overridable hooks
 * or to the call managers. Call running and call ended broadcasts, added to the base receiver's
 * filter, show or hide the banner and fire the onVoip hooks.
 */
package com.braranor.cocovoice.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses get a ready toolbar and a content area. They supply getFragmentKey and may override
 * getLayoutId, the navigation, double-click and onVoip hooks.
 */
public abstract class ActionBarBaseFragment extends BaseFragment3 {


    /**
     * Callback for a plain menu item. The click listener built in inflateMenuItem calls it and
     * always consumes the click.
     */
    public static interface MenuItemListener {
        public void onActionSelected();
    }

    /**
     * Describes one toolbar entry. Each constructor fills one kind: a click listener, an action
     * provider, or the search fields. Fields a constructor does not set keep their defaults, null
     * or false. It is an inner class, so creating one needs an enclosing fragment instance.
     */
    public class MenuItemInfo {
        public MenuItemInfo(int id, int title, int icon, int showAsAction, MenuItemListener listener) {
            this.itemId = id;
            this.titleRes = title;
            this.iconRes = icon;
            this.clickListener = listener;
            this.showAsAction = showAsAction;
        }

        public MenuItemInfo(int id, int title, int icon, int showAsAction, ActionProvider actionProvider) {
            this.itemId = id;
            this.titleRes = title;
            this.iconRes = icon;
            this.showAsAction = showAsAction;
            this.actionProvider = actionProvider;
        }

        public MenuItemInfo(int id, int title, int icon, int showAsAction, boolean searchable, boolean iconified, SearchView.OnQueryTextListener listener) {
            this.itemId = id;
            this.titleRes = title;
            this.iconRes = icon;
            // The listener constructor is the only one that sets clickListener, so items built by
            // the other two constructors do nothing on click.
            this.showAsAction = showAsAction;
            this.searchable = searchable;
            this.iconified = iconified;
            this.queryListener = listener;
        }

        public int itemId;
        public int iconRes;
        public int titleRes;
        MenuItemListener clickListener;
        SearchView.OnQueryTextListener queryListener;
        public ActionProvider actionProvider;
        public boolean searchable;
        public boolean iconified;
        public int showAsAction;
    }

    /**
     * Keyed by the id given to addMenuItem. HashMap order is not kept, but each item is added with
     * its itemId as its order, so the menu still sorts by itemId.
     */
    HashMap<Integer, MenuItemInfo> menuItems = null;
    public Toolbar toolbar = null;
    public LinearLayout actionBarRootView = null;
    protected ImageView searchCloseButton = null;
    /**
     * Replaced by a new SearchView each time the menu is rebuilt with a searchable record.
     */
    SearchView searchView = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout attributes of the root element are not
        // applied. The root is also stored as the content view, which the base class detaches when
        // the screen moves to another container.
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        initViews(rootView);
        setContentView2(rootView);
        return rootView;
    }

    /**
     * An overriding layout must still contain the action_bar_root_view, tool_bar, call_top_item
     * and call_time ids. initViews dereferences the toolbar and the banner without null checks.
     */
    protected int getLayoutId() {
        return R.layout.activity_action_bar_base;
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        actionBarRootView = (LinearLayout) rootView.findViewById(R.id.action_bar_root_view);
        menuItems = new HashMap<Integer, ActionBarBaseFragment.MenuItemInfo>();
        toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        toolbar.setPopupTheme(com.norlanex.mdt.R.style.Base_ThemeOverlay_AppCompat_Light);
        toolbar.setTitleTextColor(getResources2().getColor(R.color.white));
        toolbar.setSubtitleTextColor(getResources2().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources2().getColor(R.color.color_009bdf));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNavigationClick();
            }
        });

        // Two clicks on the toolbar within 300 ms count as a double click
        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // lastClickTime starts at 0, so the first click always just records a time. A
                // double click does not update lastClickTime. With clicks at t, t+200 and t+250,
                // both the second and the third fire onToolbarDoubleClick.
                if (System.currentTimeMillis() - lastClickTime > 300) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    onToolbarDoubleClick();
                }
            }
        });

        callTopLayout = (RelativeLayout) rootView.findViewById(R.id.call_top_item);
        callTimeView = (TextView) rootView.findViewById(R.id.call_time);

        callTopLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An active group call is rejoined. Otherwise the pending call screen is started,
                // and if that returns false the banner is hidden, since nothing is left to return
                // to.
                if (CallStateManager.getInstance().isGroupCallActive()) {
                    GroupCallManager.rejoinCurrentCall();
                } else if (!VoipManager.getInstance().startPendingActivity(getContext())) {
                    setCallTopVisible(false);
                }
            }
        });
    }

    /**
     * By default the navigation icon acts as back in the hosting container. Nothing happens when
     * the screen is not in a container.
     */
    protected void onNavigationClick() {
        if (container != null) {
            container.handleBack(false);
        }
    }

    private long lastClickTime;
    private RelativeLayout callTopLayout;

    private TextView callTimeView;
    private View rootView;

    /**
     * A no-op before createView has run, because the banner is looked up only in initViews.
     */
    protected void setCallTopVisible(boolean visible) {
        if (callTopLayout != null) {
            callTopLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    protected void setNavigationBackVisible(boolean visible) {
        if (toolbar != null) {
            if (visible) {
                toolbar.setNavigationIcon(R.drawable.icon_back);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    protected void setNavigationIcon(int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    /**
     * The map changes but the visible menu does not. Callers must call refreshMenu afterwards.
     * Reusing an id replaces the earlier record.
     */
    protected void addMenuItem(int id, ActionBarBaseFragment.MenuItemInfo info) {
        if (menuItems == null) {
            menuItems = new HashMap<Integer, ActionBarBaseFragment.MenuItemInfo>();
        }
        menuItems.put(id, info);
    }

    /**
     * Unlike addMenuItem and removeMenuItem, this rebuilds the menu at once, leaving it empty.
     */
    protected void clearMenuItems() {
        if (menuItems != null) {
            menuItems.clear();
            refreshMenu();
        }
    }

    /**
     * Appends the inflated view after the existing children of the root LinearLayout, filling the
     * width and height left. Needs createView to have run, or actionBarRootView is null.
     */
    protected View addCustomView(int layoutid) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(layoutid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        actionBarRootView.addView(view, params);
        return view;
    }

    protected void addView2(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        actionBarRootView.addView(view, params);
    }

    public void setTitle2(CharSequence title) {
        if (toolbar != null) {
            // The two leading spaces offset the title text from the navigation icon. setTitleRes2
            // goes through here as well.
            toolbar.setTitle("  " + title);
        }
    }

    public void setTitleRes2(int resId) {
        if (toolbar != null) {
            setTitle2(getString2(resId));
        }
    }

    /**
     * Puts a custom layout inside the toolbar itself. The content insets are set to zero so the
     * view reaches both edges. Returns null when the toolbar does not exist yet.
     */
    protected View addActionBarView(int layoutid) {
        if (toolbar == null) {
            return null;
        }
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup view = (ViewGroup) layoutInflater.inflate(layoutid, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(view, layoutParams);
        toolbar.setContentInsetsAbsolute(0, 0);
        return view;
    }

    /**
     * With prepareMeun false, items marked never-show are skipped entirely. refreshMenu always
     * passes true, so every record gets an item.
     */
    private void inflateMenuItem(Menu menu, final MenuItemInfo info, boolean prepareMeun) {

        if (!prepareMeun && info.showAsAction == MenuItem.SHOW_AS_ACTION_NEVER) {
            return;
        }

        // Group NONE, with itemId used as both id and sort order. The title is a string resource
        // id.
        MenuItem item = menu.add(Menu.NONE, info.itemId, info.itemId, info.titleRes);
        {
            // An icon resource of 0 or less means no icon.
            if (info.iconRes > 0) {
                item.setIcon(info.iconRes);
            }

            if (info.actionProvider != null) {
                MenuItemCompat.setActionProvider(item, info.actionProvider);
            }

            if (info.showAsAction == MenuItem.SHOW_AS_ACTION_NEVER) {
                MenuItemCompat.setShowAsAction(item, 2);
            }

            // setIconified gets the negation of info.iconified, so iconified true leaves the field
            // open. onActionViewExpanded then expands it right away. Searchable items get no click
            // listener.
            if (info.searchable && prepareMeun) {
                searchView = new SearchView(getContext());
                styleSearchView();
                MenuItemCompat.setActionView(item, searchView);
                searchView.setOnQueryTextListener(info.queryListener);
                searchView.setIconified(!info.iconified);
                searchView.setMaxWidth(DisplayUtils.getScreenWidth());
                searchView.onActionViewExpanded();

                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

                    // Both expand-listener methods return true, so the item may always expand and
                    // collapse. They only log.
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        AZusLog.d("SomaActionbarBaseFragment", "onMenuItemActionExpand");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        AZusLog.d("SomaActionbarBaseFragment", "onMenuItemActionCollapse");
                        return true;
                    }
                });

            } else {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (info.clickListener != null) {
                            info.clickListener.onActionSelected();
                        }
                        return true;
                    }
                });
            }
        }
    }

    protected EditText searchEditText;
    protected View searchPlate;

    /**
     * Reaches the inner views of the SearchView by their compat ids to restyle them: white text
     * with a faded hint, a transparent plate, and a disabled close button with its own image. This
     * must run after the SearchView is created and before it is shown.
     */
    private void styleSearchView() {
        searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(com.norlanex.mdt.R.id.search_src_text);
        searchEditText.setHint(R.string.Search);
        searchEditText.setHintTextColor(getResources2().getColor(R.color.white_alpha66));
        searchEditText.setTextSize(16);
        searchEditText.setTextColor(getResources2().getColor(R.color.white));
        // White text cursor set through reflection; failures are ignored
        try {
            final Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.white_cursor);
        } catch (Throwable e) {
        }

        searchPlate = searchView.findViewById(com.norlanex.mdt.R.id.search_plate);
        searchPlate.setBackgroundColor(getResources2().getColor(R.color.transparent));
        searchCloseButton = (ImageView) searchView.findViewById(com.norlanex.mdt.R.id.search_close_btn);
        searchCloseButton.setEnabled(false);
        searchCloseButton.setImageResource(R.drawable.selector_icon_clear_white);

    }

    /**
     * Only on API level 10 or lower does it toggle focusability around clearing focus, hide the
     * keyboard, refocus the field and ask the window to show the soft input. Other versions do
     * nothing. It needs styleSearchView to have run, or searchEditText is null.
     */
    public void resetSearchFocus() {
        if (Build.VERSION.SDK_INT <= 10) {
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
            searchEditText.clearFocus();
            hideKeyboard(searchEditText);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            setSoftInputModeAdjust();
        }
    }

    public void refreshMenu() {
        AZusLog.d("SomaActionbarBaseFragment", "refreshMenu");
        // Any error is swallowed, including a toolbar that does not exist yet, so the call is a
        // no-op before createView.
        try {
            refreshToolbarMenu(toolbar.getMenu(), true);

        } catch (Throwable e) {
        }
    }

    private void refreshToolbarMenu(Menu menu, boolean prepareMeun) {
        // Clearing first stops items from being added twice. An empty or null map therefore leaves
        // the menu empty.
        menu.clear();

        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }

        AZusLog.d("SomaActionbarBaseFragment", "refreshToolbarMenu");
        Iterator it = menuItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            MenuItemInfo menuItem = (MenuItemInfo) pairs.getValue();
            AZusLog.d("SomaActionbarBaseFragment", "refreshToolbarMenu add menuItem = " + AppUtils.getString(menuItem.titleRes));
            inflateMenuItem(menu, menuItem, prepareMeun);
        }

    }

    /**
     * Null until a searchable record has been built into the menu.
     */
    protected SearchView getSearchView() {
        return searchView;
    }

    /**
     * Like addMenuItem, this changes only the map. The item stays on screen until refreshMenu
     * runs.
     */
    protected void removeMenuItem(int id) {
        if (menuItems != null && menuItems.containsKey(id)) {
            menuItems.remove(id);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void addReceiverActions(IntentFilter iFilter) {
        super.addReceiverActions(iFilter);
        // These join the base login and network actions. They take effect only if the filter was
        // built in onCreate2, that is, when shouldRegisterReceiver returns true.
        iFilter.addAction("voip_end_action");
        iFilter.addAction("voip_running_action");
    }

    /**
     * The end action hides the banner. The running action calls onVoipRunning and onVoipIntent
     * when this object is a chat page (key 1), which shows its own bar; other pages show the banner.
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        // The base handler runs first, then the call actions here.
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d("SomaActionbarBaseFragment", " action == " + action);
        if ("voip_end_action".equals(action)) {
            setCallTopVisible(false);
            onVoipEnd();

        } else if ("voip_running_action".equals(action)) {
            if (getFragmentKey() == 1) {
                setCallTopVisible(false);
                onVoipRunning();
                onVoipIntent(intent);
            } else {
                // The banner appears on other pages, yet those pages get onVoipEnd rather than
                // onVoipRunning.
                setCallTopVisible(true);
                onVoipEnd();
            }
        }
    }

    /**
     * Returns null when no item has that id. Needs the toolbar to exist.
     */
    protected MenuItem findMenuItem(int itemId) {
        return toolbar.getMenu().findItem(itemId);
    }

    /**
     * Called only on a chat page, after onVoipRunning, with the broadcast intent.
     */
    protected void onVoipIntent(Intent intent) {

    }

    protected void onVoipEnd() {
    }

    protected void onVoipRunning() {
    }

    public void onToolbarDoubleClick() {

    }
}
