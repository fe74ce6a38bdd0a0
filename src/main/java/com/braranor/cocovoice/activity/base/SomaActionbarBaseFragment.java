/*
 * A base fragment that inflates a layout holding a toolbar and a content area, styles the toolbar,
 * and builds its menu from a map of MenuItemData descriptions. fillMenu turns that map into Menu
 * entries along two paths. onPrepareOptionsMenu adds only items not shown at the title, while
 * onMenuItemDataChanged refills the toolbar's own menu with every item and builds any SearchView.
 * onCreateView must run before the other methods, because initToolBar sets the toolbar and content
 * fields and resets the map. Local voip broadcasts show or hide an in-call bar, and clicking that
 * bar returns to the call.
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
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.device.ScreenTool;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class SomaActionbarBaseFragment extends SomaBaseFragment {

    private static final String logTag = SomaActionbarBaseFragment.class.getSimpleName();

    /**
     * Maps an id to its item description. It is null until initToolBar or addRightButton creates
     * it. HashMap order is not insertion order, but addMenuItem passes each itemId as the menu
     * order, so items still sort by id.
     */
    HashMap<Integer, MenuItemData> menuItems = null;

    /**
     * Invoked by the menu click listener that addMenuItem attaches to items that are not search
     * views.
     */
    public static interface RightBtnClickListener {
        public void onClick();
    }

    /**
     * This is an inner class, not a static one, so instances need an enclosing fragment instance.
     * Each constructor fills a different subset of fields: an action provider, a search view with
     * a query listener, or a click listener.
     */
    public class MenuItemData {

        public int itemId;

        public int titleResId;

        public int drawableResId;

        /**
         * 0 means SHOW_ACTION_AT_TITLE. Any other value is treated the same as
         * SHOW_ACTION_HIDE_IN_MENU.
         */
        public int showAction = 0;

        public ActionProvider actionProvider;

        RightBtnClickListener clickListener;

        /**
         * Items with this value are added only by a refresh fill and are forced to show as an
         * action. The onPrepareOptionsMenu path skips them.
         */
        public static final int SHOW_ACTION_AT_TITLE = 0;

        public static final int SHOW_ACTION_HIDE_IN_MENU = 1;

        /**
         * No click listener is set here, so a click on this item is consumed without calling
         * anything.
         */
        public MenuItemData(int id, int titleResId, int drawableResId, int showAction, ActionProvider provider) {
            this.itemId = id;
            this.titleResId = titleResId;
            this.drawableResId = drawableResId;
            this.showAction = showAction;
            this.actionProvider = provider;
        }

        /**
         * Only honoured on a refresh fill. On the prepare path such an item gets the plain click
         * listener instead, which has nothing to call.
         */
        public boolean isSearchView;

        public boolean isExpand;

        SearchView.OnQueryTextListener queryTextListener;

        public MenuItemData(int id, final int titleResId, final int drawableResId, final int showAction,
                boolean isSearchView, boolean isExpand, SearchView.OnQueryTextListener listener) {
            this.itemId = id;
            this.titleResId = titleResId;
            this.drawableResId = drawableResId;
            this.showAction = showAction;
            this.isSearchView = isSearchView;
            this.isExpand = isExpand;
            queryTextListener = listener;
        }

        /**
         * Defaults showAction to SHOW_ACTION_AT_TITLE, so the item appears only after
         * onMenuItemDataChanged.
         */
        public MenuItemData(int id, int titleResId, int drawableResId, RightBtnClickListener listener) {
            this.itemId = id;
            this.titleResId = titleResId;
            this.drawableResId = drawableResId;
            clickListener = listener;
            showAction = SHOW_ACTION_AT_TITLE;
        }

        public MenuItemData(int id, int titleResId, int drawableResId, int showAction, RightBtnClickListener listener) {
            this.itemId = id;
            this.titleResId = titleResId;
            this.drawableResId = drawableResId;
            clickListener = listener;
            this.showAction = showAction;
        }
    }

    /**
     * Starts at 0, so the first title click is always recorded as a single click.
     */
    private long lastTitleClickTime;
    public Toolbar m_ToolBar = null;
    public LinearLayout view_content = null;
    protected ImageView mSearchCloseButton = null;
    SearchView searchView = null;
    private View baseRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is ignored and the layout is inflated without a parent, so its root layout
        // params are not applied.
        baseRootView = LayoutInflater.from(context).inflate(getRootViewLayout(), null);
        initToolBar(baseRootView);
        setFragmentView(baseRootView);
        return baseRootView;
    }

    /**
     * An override must supply ids action_bar_root_view, tool_bar, call_top_item and call_time.
     * initToolBar uses the views found by those ids without null checks.
     */
    protected int getRootViewLayout() {
        return R.layout.activity_action_bar_base;
    }

    /**
     * A new empty map replaces menuItems here, so any buttons added before onCreateView are
     * discarded.
     */
    protected void initToolBar(View baseRootView) {
        this.baseRootView = baseRootView;
        view_content = (LinearLayout) baseRootView.findViewById(R.id.action_bar_root_view);
        menuItems = new HashMap<Integer, SomaActionbarBaseFragment.MenuItemData>();

        m_ToolBar = (Toolbar) baseRootView.findViewById(R.id.tool_bar);

        m_ToolBar.setPopupTheme(com.elvirio.R.style.Base_ThemeOverlay_AppCompat_Light);

        m_ToolBar.setTitleTextColor(getResources().getColor(R.color.white));
        m_ToolBar.setSubtitleTextColor(getResources().getColor(R.color.white));
        m_ToolBar.setBackgroundColor(getResources().getColor(R.color.color_009bdf));
        m_ToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitlebarIconBackClose();
            }
        });

        // Two clicks within 300 ms count as a double click on the title
        m_ToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else branch does not update the timestamp. With clicks at 1000, 1200 and
                // 1250 ms, both the second and the third fire onTitleDoubleClick, because each is
                // measured against 1000.
                if (System.currentTimeMillis() - lastTitleClickTime > 300) {
                    lastTitleClickTime = System.currentTimeMillis();
                } else {
                    onTitleDoubleClick();
                }
            }
        });

        callTopItemLayout = (RelativeLayout) baseRootView.findViewById(R.id.call_top_item);
        callTimeView = (TextView) baseRootView.findViewById(R.id.call_time);

        // In a group call the bar rejoins that call. Otherwise it starts the pending call
        // activity, and it hides itself if no such activity was started.
        callTopItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SomaVoipManager.getInstance().isInGroupCallRoom()) {
                    GroupCallManager.rejoinCurrentCall();
                } else {
                    if (!VoipManager.getInstance().startPendingActivity(getContext())) {
                        setTopCallItemMainTab(false);
                    }
                }
            }
        });
    }

    /**
     * Empty hooks for a chat-style call bar, called from dealLocalBroadcast; subclasses override
     * them.
     */
    protected void setTopCallItemChatGone() {

    }

    protected void setTopCallItemChatVisibile() {

    }

    protected void setTopCallItemChatText(Intent intent) {

    }

    private RelativeLayout callTopItemLayout;
    private TextView callTimeView;

    /**
     * Shows or hides the main-tab call bar. This is a no-op before initToolBar has found it.
     */
    protected void setTopCallItemMainTab(boolean isVoipRunning) {
        if (callTopItemLayout != null) {
            callTopItemLayout.setVisibility(isVoipRunning ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideActionBar() {
        if (m_ToolBar != null) {
            m_ToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * The root layout must contain actionbar_line, because the found view is used without a null
     * check.
     */
    public void enableActionBarShadow(boolean enable) {
        if (baseRootView != null) {
            View view = baseRootView.findViewById(R.id.actionbar_line);
            view.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    protected void setLeftButtonBack(boolean isShowBack) {
        if (m_ToolBar != null) {
            if (isShowBack) {
                m_ToolBar.setNavigationIcon(R.drawable.icon_back);
            } else {
                m_ToolBar.setNavigationIcon(null);
            }
        }
    }

    protected void setLeftButtonIcon(int drawableResId) {
        if (m_ToolBar != null)
            m_ToolBar.setNavigationIcon(drawableResId);
    }

    /**
     * The key may differ from menuItemData.itemId; the menu itself uses the latter. An equal key
     * replaces the old entry. The menu is not refreshed here, so call onMenuItemDataChanged or
     * wait for the next prepare.
     */
    protected void addRightButton(int itemId, MenuItemData menuItemData) {
        if (menuItems == null) {
            menuItems = new HashMap<Integer, SomaActionbarBaseFragment.MenuItemData>();
        }

        menuItems.put(itemId, menuItemData);
    }

    protected MenuItemData getMenuItemData(int itemId) {
        MenuItemData itemData = null;
        if (menuItems != null) {
            itemData = menuItems.get(itemId);
        }
        return itemData;
    }

    /**
     * Unlike addRightButton and removeMenuItem, this refreshes the toolbar menu immediately.
     */
    protected void clearMenu() {
        if (menuItems != null) {
            menuItems.clear();
            onMenuItemDataChanged();
        }
    }

    /**
     * Requires view_content, which is set by initToolBar. The view fills the content area in both
     * directions.
     */
    protected View setSubContentView(int resourceId) {
        View view = context.getLayoutInflater().inflate(resourceId, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        view_content.addView(view, layoutParams);
        return view;
    }

    protected void setSubContentView(View resourceView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        view_content.addView(resourceView, layoutParams);
    }

    /**
     * Two spaces are prepended to the title. setEmojiTitle does not do this, so the two methods
     * give different leading space.
     */
    public void setTitle(CharSequence titleStr) {
        if (m_ToolBar != null)
            m_ToolBar.setTitle("  " + titleStr);
    }

    /**
     * Goes through setTitle(CharSequence), so it also gets the two-space prefix.
     */
    public void setTitle(int resourceId) {
        if (m_ToolBar != null) {
            setTitle(getString(resourceId));
        }
    }

    public void setSubTitle(CharSequence titleStr) {
        if (m_ToolBar != null)
            m_ToolBar.setSubtitle(titleStr);
    }

    public void setSubTitle(int resourceId) {
        if (m_ToolBar != null)
            m_ToolBar.setSubtitle(resourceId);
    }

    public void setEmojiTitle(CharSequence titleStr) {
        if (m_ToolBar != null) {
            m_ToolBar.setTitle(EmojiFactory.getSpannable(titleStr));
        }
    }

    /**
     * The view is returned even when there is no toolbar, and in that case it is not added.
     * Zeroing the content insets lets the view reach the toolbar's edges.
     */
    protected View addCustomTopBar(View view) {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        if (m_ToolBar != null) {
            m_ToolBar.addView(view, layoutParams);
            m_ToolBar.setContentInsetsAbsolute(0, 0);
        }

        return view;
    }

    /**
     * Returns null when there is no toolbar. The layout root must be a ViewGroup, or the cast
     * throws.
     */
    protected View addCustomTopBar(int resId) {
        View view = null;

        if (m_ToolBar != null) {
            view = (ViewGroup) context.getLayoutInflater().inflate(resId, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            m_ToolBar.addView(view, layoutParams);
            m_ToolBar.setContentInsetsAbsolute(0, 0);
        }

        return view;
    }

    /**
     * Clears the given menu and re-adds only items whose showAction is not SHOW_ACTION_AT_TITLE,
     * with no search views.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        fillMenu(menu, false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Skipped entirely when this is not a refresh and the item is shown at the title.
     */
    private void addMenuItem(Menu menu, final MenuItemData menuItemData, boolean isRefresh) {
        if (isRefresh || menuItemData.showAction != MenuItemData.SHOW_ACTION_AT_TITLE) {

            MenuItem menuItem = menu.add(Menu.NONE, menuItemData.itemId, menuItemData.itemId, menuItemData.titleResId);
            // A drawable id of 0 or less means the item has no icon.
            if (menuItemData.drawableResId > 0)
                menuItem.setIcon(menuItemData.drawableResId);

            if (menuItemData.actionProvider != null)
                MenuItemCompat.setActionProvider(menuItem, menuItemData.actionProvider);

            if (menuItemData.showAction == MenuItemData.SHOW_ACTION_AT_TITLE) {
                MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Search views are built only on a refresh. In every other case the item gets the
            // click listener below.
            if (menuItemData.isSearchView && isRefresh) {

                // Each refresh builds a new SearchView, replacing searchView and the views found
                // in styleSearchView.
                searchView = new SearchView(getContext());
                styleSearchView();

                MenuItemCompat.setActionView(menuItem, searchView);
                searchView.setOnQueryTextListener(menuItemData.queryTextListener);

                searchView.setIconified(!menuItemData.isExpand);
                searchView.setMaxWidth(ScreenTool.getScreenWidth());

                searchView.onActionViewExpanded();

                // Both callbacks return true, so expanding and collapsing always go ahead; they
                // only log.
                MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        AZusLog.d(logTag, "onMenuItemActionExpand");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        AZusLog.d(logTag, "onMenuItemActionCollapse");
                        return true;
                    }
                });
            } else {

                // Returns true even when clickListener is null, so the click is always consumed.
                MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (menuItemData.clickListener != null) {
                            menuItemData.clickListener.onClick();
                        }
                        return true;
                    }
                };

                menuItem.setOnMenuItemClickListener(menuItemClickListener);
            }

        }
    }

    protected EditText mSearchEdit;

    protected View mSearchPlate;

    /**
     * Must run after searchView has been assigned, because all views are looked up inside it.
     */
    private void styleSearchView() {
        // The search_src_text, search_plate and search_close_btn ids come from com.elvirio.R. A
        // view that is not found causes a NullPointerException below.
        mSearchEdit = (SearchView.SearchAutoComplete) searchView.findViewById(com.elvirio.R.id.search_src_text);
        mSearchEdit.setHint(R.string.Search);
        mSearchEdit.setHintTextColor(getResources().getColor(R.color.white_alpha66));
        mSearchEdit.setTextSize(16);
        mSearchEdit.setTextColor(getResources().getColor(R.color.white));

        // Use a white cursor through the hidden TextView field
        Field f;
        // A failing lookup or set is ignored and leaves the default cursor.
        try {
            f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mSearchEdit, R.drawable.white_cursor);
        } catch (Throwable ignored) {
        }

        mSearchPlate = searchView.findViewById(com.elvirio.R.id.search_plate);
        mSearchPlate.setBackgroundColor(getResources().getColor(R.color.transparent));

        mSearchCloseButton = (ImageView) searchView.findViewById(com.elvirio.R.id.search_close_btn);
        // Disabled after setup.
        mSearchCloseButton.setEnabled(false);
        mSearchCloseButton.setImageResource(R.drawable.selector_icon_clear_white);
    }

    /**
     * Acts only on API level 10 and below. It relies on mSearchEdit, which is null until a refresh
     * has built a search view. It clears focus and hides the IME, then requests focus and shows it
     * again.
     */
    public void initSearchView() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mSearchEdit.setFocusable(false);
            mSearchEdit.setFocusableInTouchMode(false);
            mSearchEdit.clearFocus();
            hideIME(mSearchEdit);
            mSearchEdit.setFocusable(true);
            mSearchEdit.setFocusableInTouchMode(true);
            mSearchEdit.requestFocus();
            showIMEOnStart();
        }
    }

    /**
     * Refills the toolbar's own menu with every item. Any throwable, such as a null m_ToolBar
     * before initToolBar, is swallowed and the refresh is skipped.
     */
    public void onMenuItemDataChanged() {
        AZusLog.d(logTag, "refreshMenu");
        try {
            fillMenu(m_ToolBar.getMenu(), true);
        } catch (Throwable e) {

        }
    }

    private void fillMenu(Menu menu, boolean isRefresh) {
        // The menu is cleared before the empty check, so an empty or null map leaves an empty
        // menu.
        menu.clear();
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        AZusLog.d(logTag, "refreshToolbarMenu");
        Set<Map.Entry<Integer, MenuItemData>> menuItemSet = menuItems.entrySet();
        for (Map.Entry<Integer, MenuItemData> entry : menuItemSet) {
            MenuItemData menuItemData = entry.getValue();
            AZusLog.d(logTag, "refreshToolbarMenu add menuItem = " + HelperFunc.getString(menuItemData.titleResId));
            addMenuItem(menu, menuItemData, isRefresh);
        }

    }

    protected SearchView getSearchView() {
        return searchView;
    }

    /**
     * Returns the live map, not a copy. Changes to it show up at the next fill.
     */
    protected HashMap<Integer, MenuItemData> getMenuList() {
        return menuItems;
    }

    /**
     * Does not refresh the menu; call onMenuItemDataChanged to drop the item from the toolbar.
     */
    protected void removeMenuItem(int id) {
        if (menuItems != null && menuItems.containsKey(id)) {
            menuItems.remove(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
        // The home item is handled like the toolbar navigation icon.
        case android.R.id.home:
            onClickTitlebarIconBackClose();
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }

        return retValue;
    }

    /**
     * Does nothing when parentLayout is null.
     */
    protected void onClickTitlebarIconBackClose() {
        if(parentLayout != null)
            parentLayout.handleBack(false);
    }

    public View getBaseRootView() {
        return baseRootView;
    }

    public Toolbar getM_ToolBar() {
        return m_ToolBar;
    }

    /**
     * Only swaps the reference. The listeners and styling from initToolBar stay on the old
     * toolbar, while later setters and menu refreshes use the new one.
     */
    public void setM_ToolBar(Toolbar m_ToolBar) {
        this.m_ToolBar = m_ToolBar;
    }

    
    /**
     * Adds the two voip actions to whatever the superclass registers, so dealLocalBroadcast
     * receives them.
     */
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {
        super.wrapLocalBroadcastFilter(filter);
        filter.addAction("voip_end_action");
        filter.addAction("voip_running_action");
    }

    
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);
        // The action may be null, so each comparison calls equals on the literal.
        String action = intent.getAction();

        AZusLog.d(logTag, " action == " + action);

        // The end action hides the main-tab call bar. On voip_running_action a ChatBaseFragment
        // shows the chat variant and gets the intent for its text; other pages show the main-tab bar.
        if ("voip_end_action".equals(action)) {
            setTopCallItemMainTab(false);
            setTopCallItemChatGone();
        } else if ("voip_running_action".equals(action)) {
            if (this instanceof ChatBaseFragment) {
                setTopCallItemMainTab(false);
                setTopCallItemChatVisibile();
                setTopCallItemChatText(intent);
            } else {
                setTopCallItemMainTab(true);
                setTopCallItemChatGone();
            }
        }
    }

    /**
     * Empty hook, fired by the toolbar's double-click check in initToolBar.
     */
    public void onTitleDoubleClick() {
    }

    /**
     * Needs m_ToolBar. Returns null when the toolbar's menu has no item with this id, for example
     * before a refresh has added title items.
     */
    protected MenuItem getMenuItem(int itemId) {
        return m_ToolBar.getMenu().findItem(itemId);
    }

}
