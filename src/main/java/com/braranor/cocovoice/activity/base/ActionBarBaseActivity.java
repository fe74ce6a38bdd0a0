/*
 * Provides a base screen with a toolbar, a call status bar and a content area that subclasses fill
 * through setSubContentView. Toolbar buttons are described as MenuItemData entries kept in a map
 * keyed by menu id. refreshToolbarMenu rebuilds the real menu from that map in two cases: when the
 * system prepares the options menu, and when onMenuItemDataChanged is called. Local voip
 * broadcasts show or hide the call bar. Subclasses override the empty hooks (chat call bar, title
 * double click, back step) to add behavior. onCreate must run before the other methods, because it
 * looks up the views and creates the map.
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
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.device.ScreenTool;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.HashMap;
import java.util.Map;

public class ActionBarBaseActivity extends CocoBaseActivity {
    /**
     * Tag for the debug logs written by this class.
     */
    private static final String  logTag                = ActionBarBaseActivity.class.getSimpleName();

    /**
     * Set from R.id.tool_bar in onCreate; most toolbar helpers check it for null, and setM_ToolBar
     * can replace it.
     */
    public Toolbar m_ToolBar = null;


    /**
     * Button descriptions keyed by menu id, so a second entry with the same id replaces the first;
     * created in onCreate, and again in addRightButton if still null.
     */
    HashMap<Integer,MenuItemData> menuItemDataMap = null;

    /**
     * Container for subclass content; setSubContentView appends children here and getRootV reads
     * its first child.
     */
    public LinearLayout rootView = null;
    protected SearchView mSearchView = null;
    protected ImageView mSearchCloseButton = null;
    protected EditText mSearchEdit;
    protected View mSearchPlate;

    /**
     * Bar shown while a call runs; its visibility follows the voip broadcasts through
     * setTopCallItemMainTab.
     */
    private RelativeLayout topCallItemLayout;
    private TextView callTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from getBaseLayout so a subclass can swap it, but the replacement must
        // still contain the ids looked up below, or the calls on the found views throw.
        setContentView(getBaseLayout());

        rootView = (LinearLayout) findViewById(R.id.action_bar_root_view);
        menuItemDataMap = new HashMap<Integer,MenuItemData>();

        m_ToolBar = (Toolbar) findViewById(R.id.tool_bar);
        m_ToolBar.setPopupTheme(com.elvirio.R.style.Base_ThemeOverlay_AppCompat_Light);
        m_ToolBar.setTitleTextColor(getResources().getColor(R.color.white));
        m_ToolBar.setSubtitleTextColor(getResources().getColor(R.color.white));
        m_ToolBar.setBackgroundColor(getResources().getColor(R.color.color_009bdf));

        // The navigation icon first hides the keyboard of the focused view, then runs the same
        // back step as the home menu item.
        m_ToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperFunc.hideKeyboard(getCurrentFocus());
                pressBackKeyEvent();
            }
        });

        topCallItemLayout = (RelativeLayout) findViewById(R.id.call_top_item);
        callTimeView = (TextView) findViewById(R.id.call_time);
        // Toolbar clicks are timed so that two quick ones reach onTitleDoubleClick.
        m_ToolBar.setOnClickListener(new TitleDoubleClickListener());
        topCallItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the call bar rejoins the group call when one is active; otherwise it
                // reopens the pending call screen, and if startPendingActivity returns false the
                // bar is hidden.
                if(SomaVoipManager.getInstance().isInGroupCallRoom())
                    GroupCallManager.rejoinCurrentCall();
                else
                {
                    if(!VoipManager.getInstance().startPendingActivity(getActivityContext()))
                        setTopCallItemMainTab(false);
                }
            }
        });

        // Gallery and forward screens drop the line under the toolbar.
        if((Object) this instanceof GalleryActivity || this instanceof ForwardActivity)
            findViewById(R.id.actionbar_line).setVisibility(View.GONE);
    }

    @Override
    protected void registerExtraActions(IntentFilter localFilter) {

        // Adds the two voip actions that onLocalBroadcast handles to the local filter.
        localFilter.addAction("voip_end_action");
        localFilter.addAction("voip_running_action");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        AZusLog.d(logTag, " action == " + action);
        // The end action hides the main-tab call bar and the chat call bar. The running action
        // shows them.
        if ("voip_end_action".equals(action)) {

            setTopCallItemMainTab(false);
            setTopCallItemChatGone();

        } else if("voip_running_action".equals(action)) {

            setTopCallItemMainTab(true);
            setTopCallItemChatVisibile();
        }
    }

    /**
     * Hook for subclasses that have a chat call bar; it does nothing here, and neither do the two
     * hooks below.
     */
    protected void setTopCallItemChatVisibile()
    {
        return ;
    }

    protected void setTopCallItemChatText(Intent text)
    {
        return;
    }

    protected void setTopCallItemChatGone()
    {
        return ;
    }

    // A second click on the toolbar within 300 ms counts as a double click
    class TitleDoubleClickListener implements View.OnClickListener {
        /**
         * Time in ms of the click that opened the current window; starting at 0 means the first
         * click never counts as a double click.
         */
        private long lastTitleClickTime = 0;
        @Override
        public void onClick(View v) {
            // Clicks at 1000 and 1200 ms differ by 200, which is not over 300, so
            // onTitleDoubleClick runs; the time is not reset then, so a third click at 1250 also
            // counts, while one at 1400 (400 over) opens a new window.
            if(System.currentTimeMillis() - lastTitleClickTime > 300) {
                lastTitleClickTime = System.currentTimeMillis();
                return;
            }
            onTitleDoubleClick();
        }
    }

    /**
     * Empty hooks for subclasses; onTitleDoubleClick is called from TitleDoubleClickListener.
     */
    protected void startContactInfoActivity() {

    }
    public void onTitleDoubleClick() {

    }

    /**
     * true shows the call bar; false sets it GONE so it takes no space in the layout.
     */
    protected void setTopCallItemMainTab(boolean active)
    {
        if (active) {
            topCallItemLayout.setVisibility(View.VISIBLE);
        }else
            topCallItemLayout.setVisibility(View.GONE);
    }



    protected void showActionBar()
    {
        if(m_ToolBar != null) {
            m_ToolBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideActionBar() {

        if(m_ToolBar != null) {
            m_ToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the line under the toolbar, and does nothing if rootView was not set by
     * onCreate.
     */
    public void enableActionBarShadow(boolean enbale) {
        if(rootView != null) {
            findViewById(R.id.actionbar_line).setVisibility(enbale ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes a drawable resource id, not a color value, and uses it as the toolbar background.
     */
    protected void setCustomTopBarColor(int nColorID) {

        m_ToolBar.setBackgroundDrawable(getResources().getDrawable(nColorID));

    }

    protected void setLeftButtonBack(boolean isBack) {
        if(m_ToolBar != null) {
            if(isBack) {
                m_ToolBar.setNavigationIcon(R.drawable.icon_back);
            } else {
                m_ToolBar.setNavigationIcon(null);
            }
        }


    }

    /**
     * Only records the button; the toolbar changes on the next rebuild, from onMenuItemDataChanged
     * or from the system preparing the menu.
     */
    protected void addRightButton(int menuID, MenuItemData item) {

        if(menuItemDataMap == null) {
            menuItemDataMap = new HashMap<Integer, MenuItemData>();
        }

        menuItemDataMap.put(menuID, item);
    }

    protected MenuItemData getMenuItemData(int menuID) {

        if(menuItemDataMap != null) {
            return menuItemDataMap.get(menuID);
        }

        return null;
    }

    /**
     * Empties the map and rebuilds at once, so the toolbar loses every button.
     */
    protected void clearMenu() {

        if(menuItemDataMap != null) {
            menuItemDataMap.clear();
            onMenuItemDataChanged();
        }

    }

    /**
     * Inflates without a parent, then appends the view to rootView filling width and height, after
     * any child already there.
     */
    protected View setSubContentView(int nLayoutID) {
        View view = getParentOrSelf().getLayoutInflater().inflate(nLayoutID, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(view, layoutParams);
        return view;
    }

    protected View setSubContentView(View view) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(view, layoutParams);

        return view;
    }

    /**
     * Returns the first child of rootView, or null when it has none.
     */
    protected View getRootV() {
        return rootView.getChildAt(0);
    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);
        if(m_ToolBar != null) {
            // The toolbar shows the title with two leading spaces, while the activity title keeps
            // the plain text.
            m_ToolBar.setTitle("  " + title);
        }
    }
    @Override
    public void setTitle(int nTitleID) {

        // The resource is resolved to a string and passed through setTitle(CharSequence), so the
        // toolbar gets the same spacing.
        super.setTitle(nTitleID);
        setTitle(getString(nTitleID));
    }

    public void setSubTitle(CharSequence title) {
        if(m_ToolBar != null) {
            m_ToolBar.setSubtitle(title);
        }
    }

    public void setSubTitle(int titleId) {
        if(m_ToolBar != null) {
            m_ToolBar.setSubtitle(titleId);
        }
    }

    /**
     * Sets an emoji spannable on the toolbar without the two-space prefix that setTitle adds; the
     * activity title gets the raw text.
     */
    public void setEmojiTitle(CharSequence titleStr) {
        if (m_ToolBar != null) {
            m_ToolBar.setTitle(EmojiFactory.getSpannable(titleStr));
        }
        super.setTitle(titleStr);
    }

    protected View  addCustomTopBar(View bar) {
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        if (m_ToolBar != null) {
            m_ToolBar.addView(bar, param);
            // Zero content insets let the custom bar reach both toolbar edges.
            m_ToolBar.setContentInsetsAbsolute(0,0);
        }
        return bar;
    }

    /**
     * Returns null when there is no toolbar; the inflated layout's root must be a ViewGroup, or
     * the cast throws.
     */
    protected View addCustomTopBar(int viewId) {
        ViewGroup customBar = null;
        if (m_ToolBar != null) {
            customBar = (ViewGroup) getLayoutInflater().inflate(viewId,null);
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            m_ToolBar.addView(customBar, param);
            m_ToolBar.setContentInsetsAbsolute(0,0);
        }
        return customBar;
    }

    protected void setHomeIconEnable(boolean enable) {
        if(m_ToolBar != null) {
            if (enable) {
                m_ToolBar.setLogo(R.drawable.nav_logo);
            } else {
                m_ToolBar.setLogo(null);
            }
        }
    }

    /**
     * Rebuilds with isSearch false, so items marked SHOW_ACTION_AT_TITLE are left out on this path
     * and no search view is built.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshToolbarMenu(menu,false);
        return super.onPrepareOptionsMenu(menu);
    }

    private void addMenuItem(Menu menu, MenuItemData item, boolean isSearch)
    {
        // Example: with isSearch false, an item with showAction 0 returns here, while one with
        // showAction 1 is added without a show-as-action flag.
        if(!isSearch && item.showAction == MenuItemData.SHOW_ACTION_AT_TITLE)
            return;

        // Group 0, with the item id reused as the sort order, so items appear by ascending id
        // whatever order the HashMap iterates in.
        MenuItem addItem = menu.add(0,item.itemId, item.itemId, item.titleResId);


        // A drawable id of 0 or less means no icon.
        if(item.drawableResId > 0) {
            addItem.setIcon(item.drawableResId);
        }

        if (item.actionProvider != null) {
            MenuItemCompat.setActionProvider(addItem, item.actionProvider);
        }

        if (item.showAction == MenuItemData.SHOW_ACTION_AT_TITLE) {
            MenuItemCompat.setShowAsAction(addItem,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        // A search view is built only on the isSearch path; each rebuild creates a new one and
        // replaces mSearchView.
        if(item.isSearchView && isSearch) {
            mSearchView = new SearchView(getActivityContext());

            styleSearchView();

            // The view is expanded first; setIconified(!item.isExpand) below collapses it again
            // when isExpand is false.
            mSearchView.onActionViewExpanded();
            MenuItemCompat.setActionView(addItem, mSearchView);
            mSearchView.setOnQueryTextListener(item.queryTextListener);
            mSearchView.setIconified(!item.isExpand);
            // Max width is the screen width, so the field can span the toolbar.
            mSearchView.setMaxWidth(ScreenTool.getScreenWidth());
            // Both callbacks return true, which lets the item expand and collapse.
            MenuItemCompat.setOnActionExpandListener(addItem, new MenuItemCompat.OnActionExpandListener() {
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
            // Returning true marks the click as handled, so onOptionsItemSelected is not reached
            // for this item; with no listener the click is simply consumed.
            addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if(item.clickListener != null) {
                        item.clickListener.onClick();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Restyles the inner widgets found by support-library ids: hint text and color, white text, a
     * transparent plate, and a disabled close button with a white clear icon.
     */
    private void styleSearchView() {
        mSearchEdit = (SearchView.SearchAutoComplete) mSearchView.findViewById(com.elvirio.R.id.search_src_text);
        mSearchEdit.setHint(R.string.Search);
        mSearchEdit.setHintTextColor(getResources().getColor(R.color.white_alpha66));
        mSearchEdit.setTextSize(16);
        mSearchEdit.setTextColor(getResources().getColor(R.color.white));
        mSearchPlate = mSearchView.findViewById(com.elvirio.R.id.search_plate);
        mSearchPlate.setBackgroundColor(getResources().getColor(R.color.transparent));
        mSearchCloseButton = (ImageView) mSearchView.findViewById(com.elvirio.R.id.search_close_btn);
        mSearchCloseButton.setEnabled(false);
        mSearchCloseButton.setImageResource(R.drawable.selector_icon_clear_white);
    }

    /**
     * Rebuilds the toolbar's current menu from the map with isSearch true; any Throwable is caught
     * and dropped, so a call made before the toolbar exists changes nothing.
     */
    public void onMenuItemDataChanged(){
        AZusLog.d(logTag, "refreshMenu");
        try{
            refreshToolbarMenu(m_ToolBar.getMenu(),true);
        }catch (Throwable t){
        }
    }

    /**
     * Clears first so the menu matches the map; a null or empty map leaves an empty menu, and each
     * titleResId must be a string resource because it is read for the log.
     */
    private void refreshToolbarMenu(Menu menu,boolean isSearch){
        menu.clear();
        if (menuItemDataMap != null && !menuItemDataMap.isEmpty()) {
            AZusLog.d(logTag, "refreshToolbarMenu");
            for(Map.Entry<Integer, MenuItemData> entry : menuItemDataMap.entrySet()){
                MenuItemData item = entry.getValue();
                AZusLog.d(logTag, "refreshToolbarMenu add menuItem = " + this.getString(item.titleResId));
                addMenuItem(menu,item,isSearch);
            }
        }
    }

    protected SearchView getSearchView()
    {
        return mSearchView;
    }

    protected HashMap<Integer,MenuItemData> getMenuList()
    {
        return menuItemDataMap;
    }

    /**
     * Searches the toolbar's current menu, so it returns null for an id that was not added in the
     * last rebuild.
     */
    protected MenuItem getMenuItem(int id)
    {
        return m_ToolBar.getMenu().findItem(id);
    }

    /**
     * Removes only the stored entry; the toolbar keeps the item until the next rebuild, and the
     * map must already exist from onCreate.
     */
    protected void removeMenuItem(int id)
    {
        if(menuItemDataMap.containsKey(id))
            menuItemDataMap.remove(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu features) {
        AZusLog.d(logTag, "onCreateOptionsMenu");
        return super.onCreateOptionsMenu(features);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // The home item runs the same back step as the navigation icon; other ids go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                pressBackKeyEvent();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The default back step closes the activity; overriding it changes both the navigation icon
     * and the home item.
     */
    protected void pressBackKeyEvent() {
        finish();
    }

    @Override
    protected void onCleanup() {
        // Hides the keyboard before the base cleanup.
        HelperFunc.hideKeyboard(getCurrentFocus());
        super.onCleanup();
    }

    public Toolbar getM_ToolBar() {
        return m_ToolBar;
    }

    public void setM_ToolBar(Toolbar m_ToolBar) {
        this.m_ToolBar = m_ToolBar;
    }

    /**
     * Any replacement layout needs every id that onCreate looks up.
     */
    protected int getBaseLayout(){
        return R.layout.activity_action_bar_base;
    }

    /**
     * Callback for a plain button, run from the item's click listener.
     */
    public interface RightBtnClickListener {
        void onClick();
    }

    /**
     * Description of one toolbar item. As an inner non-static class it is created through an
     * activity instance. Each constructor fills a different set of fields, and the ones it skips
     * stay 0, null or false.
     */
    public class MenuItemData
    {
        /**
         * With 0 an item is only added by the isSearch rebuild, where it is always shown in the
         * toolbar; with 1 both rebuilds add it.
         */
        public static final int SHOW_ACTION_AT_TITLE = 0;
        public static final int SHOW_ACTION_HIDE_IN_MENU = 1;

        public int itemId;
        public int titleResId;
        public int drawableResId;
        public int showAction;
        public ActionProvider actionProvider;

        RightBtnClickListener clickListener;
        public boolean isSearchView;
        public boolean isExpand;
        SearchView.OnQueryTextListener queryTextListener;

        /**
         * showAction defaults to 0, SHOW_ACTION_AT_TITLE.
         */
        public MenuItemData(int itemId_, int titleResId_,int drawable,RightBtnClickListener listener_)
        {
            itemId = itemId_;
            titleResId = titleResId_;
            drawableResId = drawable;
            clickListener = listener_;
            showAction = 0;
        }

        public MenuItemData(int itemId_, int titleResId_,int drawable,int show_action,RightBtnClickListener listener_)
        {
            itemId = itemId_;
            titleResId = titleResId_;
            drawableResId = drawable;
            clickListener = listener_;
            showAction = show_action;
        }

        /**
         * Leaves clickListener null, so the click listener set in addMenuItem only consumes the
         * click.
         */
        public MenuItemData(int itemId_, int titleResId_,int drawable,int show_action,ActionProvider provider)
        {
            itemId = itemId_;
            titleResId = titleResId_;
            drawableResId = drawable;
            showAction = show_action;
            actionProvider = provider ;
        }
        /**
         * For search items, isSearchView must be true for addMenuItem to build a SearchView, and
         * isExpand false starts it iconified.
         */
        public MenuItemData(int itemId_, int titleResId_,int drawable,int show_action,boolean isSearchView,boolean isExpand,SearchView.OnQueryTextListener listener_) {
            itemId = itemId_;
            titleResId = titleResId_;
            drawableResId = drawable;
            showAction = show_action;
            this.isSearchView = isSearchView;
            this.isExpand = isExpand;
            queryTextListener = listener_;
        }

    }
}
