/*
 * Lets the logged-in user search the members of one group, list the matches and act on a chosen
 * member. Each query change goes through search(), which stamps lastSearchTime and starts a
 * SearchTask on a single-thread executor. The task's result map, keyed by that stamp, returns
 * through sendMessage(0, …) to processMessage, which shows it only if the stamp is still the
 * latest. Tapping a result opens a context menu built from adminIds and meInGroup. Admin actions
 * send group requests whose outcomes arrive as local broadcasts in dealLocalBroadcast.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.groupitem.SearchMemInGroupItemData;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.SearchAdapter;
import com.braranor.cocovoice.activity.search.SearchHelper;
import com.braranor.cocovoice.activity.search.model.SearchUserModel;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchMemberInGroupActivity extends SomaActionbarBaseFragment
{
    private static final String TAG = SearchMemberInGroupActivity.class.getSimpleName(); //$NON-NLS-1$

    public static final String ACTION = "ACTION";
    public static final String SEARCH_MSG = "search_msg";
    public static final String SEARCH_KEY = "search_key";
    private ListView searchResultList;

    private SearchAdapter searchAdapter;
    private RelativeLayout listViewBackground;
    private LinearLayout searchBackView;
    private TextView emptyTextView;
    public static final String BACKGROUND_COLOR = "#80000000";

    /**
     * Stamp of the newest search; results under any other key are ignored in processMessage.
     */
    private long lastSearchTime;
    /**
     * Current query text, set by the query listeners and read by the background task through
     * getKeyWord().
     */
    private String keyWord;

    private GroupModel groupModel;
    private UserModel currentUser;
    private ICocoContextMenu contextMenu;

    private SearchTask searchTask;

    private long selectedUserId;
    /**
     * Backing list handed to SearchAdapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ListItemData> listItems = new ArrayList<ListItemData>();
    /**
     * Admin user ids of the group, loaded in loadGroupRoles; null or empty means no one counts as
     * admin.
     */
    private List<Long> adminIds = null;

    /**
     * When false, result taps are ignored and items are built in their not-a-member form.
     */
    private boolean meInGroup = true;

    /**
     * One worker thread, so search tasks run one after another in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currentUser = LoginedUserMgr.getCurrentLoginedUser();
        // Without a logged-in user the screen cannot build its menus, so it closes right away.
        if (currentUser == null) {
            finish();
            return;
        }

        // The group id comes from the "cocoIdIndex" extra, defaulting to -1, and an unknown group
        // also closes the screen.
        groupModel = GroupHelper.getGroupModel(Long.valueOf(getIntent().getLongExtra("cocoIdIndex", -1)).longValue());
        if (groupModel == null) {
            finish();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // A destroyed fragment returns a null view and skips all setup.
        if (isDestroy()) {
            return view;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView shuts the executor down, so a recreated view needs a fresh pool before any
        // search can run.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        initViews(view);
        // Roles must be loaded before any result is tapped or any item is built, because both read
        // adminIds and meInGroup.
        loadGroupRoles();
        setListeners();
        return view;
    }

    private void loadGroupRoles()
    {
        adminIds = groupModel.getAdminStringToList();
        meInGroup = isMeInGroup();
    }

    private boolean isAdmin(long userId)
    {
        // Guards against a group whose admin list is missing or empty.
        if (adminIds == null || adminIds.size() == 0)
            return false;

        // adminIds holds Long values, so the long argument is boxed before contains compares it.
        return adminIds.contains(userId);
    }

    private boolean isMeInGroup()
    {
        return groupModel.isMeInGroup();
    }

    @Override
    public void onResume()
    {
        initSearchView();
        super.onResume();
    }

    private void initViews(View view)
    {
        setSubContentView(R.layout.search_main);
        setLeftButtonBack(true);
        searchResultList = (ListView)view.findViewById(R.id.search_date);
        searchBackView = (LinearLayout)view.findViewById(R.id.search_back);
        listViewBackground = (RelativeLayout)view.findViewById(R.id.listView_bg);
        emptyTextView = (TextView)view.findViewById(R.id.text_em);

        addRightButton(0, new MenuItemData(1, R.string.Settings, R.drawable.settings, 0, true, true, new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // On submit, unlike on change, the keyboard is also hidden before searching.
                keyWord = query;
                // An empty query hides the result area and empties the adapter instead of starting
                // a search.
                if (TextUtils.isEmpty(getKeyWord().toString())) {
                    listViewBackground.setVisibility(View.GONE);
                    listItems.clear();
                    if (searchAdapter != null)
                        searchAdapter.setData(context, listItems);
                } else {
                    listViewBackground.setVisibility(View.VISIBLE);
                    hideSoftInput();
                    search(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every keystroke starts a new search; the previous task is cancelled in
                // startSearch.
                keyWord = newText;
                if (TextUtils.isEmpty(getKeyWord().toString())) {
                    listViewBackground.setVisibility(View.GONE);
                    listItems.clear();
                    if (searchAdapter != null)
                        searchAdapter.setData(context, listItems);
                } else {
                    listViewBackground.setVisibility(View.VISIBLE);
                    search(newText);
                }
                return true;
            }
        }));

        onMenuItemDataChanged();
        setTitle(R.string.Search);

        // The watcher applies emoji spans to what is typed; see searchTextWatcher.
        mSearchEdit.addTextChangedListener(searchTextWatcher);
        showSoftInput();
        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // hideSoftInput makes the field non-focusable, so a click on it has to restore
                // focus and the keyboard.
                if (!mSearchEdit.isFocusable()) {
                    showSoftInput();
                }
            }
        });
    }

    private void setListeners()
    {
        searchResultList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the result list hides the keyboard; returning false lets the list
                // still handle the touch.
                hideSoftInput();
                return false;
            }
        });
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id)
            {
                // List positions include header views, so they are shifted to index into
                // listItems.
                int position = listPosition - getHeaderCount();
                // Header taps (negative position) and taps by a non-member do nothing.
                if (position >= 0 && meInGroup) {
                    ListItemData searchdata = listItems.get(position);
                    if (searchdata != null && searchdata instanceof SearchMemInGroupItemData) {
                        SearchMemInGroupItemData searchItem = (SearchMemInGroupItemData)searchdata;
                        UserModel userModel = searchItem.getUserModel();
                        if (userModel != null)
                            OnListViewItemClick(userModel.getUserId());
                    }
                }
            }

            private int getHeaderCount()
            {
                int headerCount = 0;
                if (searchResultList instanceof ListView)
                    headerCount = searchResultList.getHeaderViewsCount();
                return headerCount;
            }
        });
        searchBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                exitSearch();
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        // 改变的文字在从start开始的count个字符是新添加的字符
        private int changeStart = 0;

        private int changeCount = 0;

        // Set before the text is rebuilt so the afterTextChanged call caused by that setText
        // resets the flag instead of rebuilding again.
        private boolean truncated = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String msgContent = mSearchEdit.getText().toString();
            boolean enabled = TextUtils.isEmpty(msgContent) ? false : true;
            // The clear button is enabled only while the field has text.
            mSearchCloseButton.setEnabled(enabled);

            int leng = msgContent.length();
            if (leng > 0) {
                // Above 200 characters the whole text is re-rendered with emoji spans instead of
                // only the changed range.
                if (leng > 200) {
                    if (!truncated) {
                        truncated = true;
                        int bs = mSearchEdit.getSelectionStart();
                        mSearchEdit.setText(EmojiFactory.getSpannable(msgContent, mSearchEdit));
                        // The cursor is put back where it was, or at the end if it was at or past
                        // the old length; for example, with 250 characters, a cursor at 10 stays
                        // at 10 and one at 250 goes to 250.
                        if (bs >= 0 && bs < leng) {
                            mSearchEdit.setSelection(bs);
                        } else {
                            mSearchEdit.setSelection(leng);
                        }
                    } else {
                        truncated = false;
                    }
                } else {
                    truncated = false;
                    // Short text only gets spans on the new characters; for example, inserting one
                    // character at index 2 gives start 2 and count 1, so range 2 to 3.
                    EmojiFactory.setText2(mSearchEdit, this.changeStart, this.changeStart + this.changeCount);
                }
            }
        }
    };

    @Override
    public void processMessage(Message msg)
    {
        @SuppressWarnings("unchecked")
        Map<Long, List<ListItemData>> searchMap;
        super.processMessage(msg);
        // Message 0 carries the map sent by SearchTask.onPostExecute.
        switch (msg.what) {
            case 0:
                // 界面显示部分
                searchMap = (Map<Long, List<ListItemData>>)msg.obj;
                AZusLog.d(TAG, "SEARCH_OK lastTime = " + lastSearchTime + ", keyword = " + keyWord);
                // A map keyed by an older stamp means a newer search has started, so that result
                // is dropped and the list stays as it is.
                if (searchMap.get(lastSearchTime) != null) {

                    listItems.clear();
                    listItems.addAll(((Map<Long, List<ListItemData>>)msg.obj).get(Long.valueOf(lastSearchTime)));
                    // The adapter is created lazily on the first result and afterwards only
                    // refreshed with the same list.
                    if (searchAdapter == null) {
                        searchAdapter = new SearchAdapter(new int[] { R.layout.list_item_group_info_member }, context, listItems);
                        searchResultList.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.setData(context, listItems);
                    }
                    // The empty-state text appears only when a finished search matched no members.
                    if (listItems.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }

    }

    private void exitSearch()
    {
        hideSoftInput();
        finish();
        // The transition override is applied after finish() so it affects the closing animation.
        context.overridePendingTransition(R.anim.push_down_behind, R.anim.search_out);
    }

    private void search(String str)
    {
        // The stamp keys both the task's result and the check in processMessage.
        lastSearchTime = (int)System.currentTimeMillis();
        // str is only logged here; the task reads keyWord itself when it runs.
        AZusLog.d(TAG, "doSearch key word = " + str + ", lastTime = " + lastSearchTime);
        // Mode 5 selects the member search in SearchTask.doInBackground.
        startSearch(lastSearchTime, 5);
    }

    private void startSearch(long time, int mode)
    {
        // Cancelling the running task keeps older results from being shown while typing goes on.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask(time, mode);
        searchTask.executeTask();
    }

    /**
     * Runs a member search off the UI thread and returns its items wrapped in a one-entry map
     * keyed by searchTime.
     */
    class SearchTask extends AsyncTask<Void, Void, Map<Long, List<ListItemData>>> {

        int searchMode;

        long searchTime;

        public SearchTask(long time, int mode)
        {
            searchMode = mode;
            searchTime = time;
        }

        public void executeTask()
        {
            // From API level 11 tasks run on the fragment's single-thread executor; older levels
            // use the default execute().
            if (Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(executor);
            } else {
                super.execute();
            }
        }

        @Override
        protected Map<Long, List<ListItemData>> doInBackground(Void... params)
        {
            Map<Long, List<ListItemData>> data = null;
            // Only mode 5 produces data; any other mode returns null.
            switch (searchMode) {
                case 5:
                    data = searchMembers();
                    break;
                default:
                    break;
            }
            return data;
        }

        @Override
        protected void onPostExecute(Map<Long, List<ListItemData>> result)
        {
            // Hands the result back to the UI thread through the fragment's message path,
            // processed in processMessage.
            sendMessage(0, result);
        }

        private Map<Long, List<ListItemData>> searchMembers()
        {
            // Searches with the trimmed current keyword, which may be newer than the query that
            // started this task.
            List<SearchUserModel> res = SearchHelper.searchMemberInGroup(getKeyWord().toString().trim(), groupModel.getId());
            List<ListItemData> listitems = new ArrayList<ListItemData>();

            if (res != null) {
                for (SearchUserModel elem : res) {
                    UserModel m = elem.getmUserInfoDB();
                    // Results with no user record are skipped and never shown.
                    if (m != null) {
                        Long useridLong = m.getUserId();

                        // Each item is given whether that member is an admin and whether the
                        // current user is in the group, which shape how it is shown.
                        SearchMemInGroupItemData item = new SearchMemInGroupItemData(getContext(), elem, getKeyWord().toString().trim(), isAdmin(useridLong.longValue()), meInGroup);
                        listitems.add(item);
                    }
                }
            }
            Map<Long, List<ListItemData>> wrapRes = new HashMap<Long, List<ListItemData>>();
            wrapRes.put(searchTime, listitems);
            return wrapRes;
        }
    }

    public String getKeyWord()
    {
        // Substitutes an empty string so callers can call toString() and trim() without a null
        // check.
        if (keyWord == null) {
            keyWord = "";
        }
        return keyWord;
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter)
    {
        // Registers for the results of the remove-member and make-admin requests started from the
        // context menu.
        filter.addAction("action_removeuser_end");
        filter.addAction("action_make_admin_end");
    }

    @Override
    protected void dealLocalBroadcast(Context aContext, Intent intent)
    {
        String action = intent.getAction();
        AZusLog.d(TAG, "action == " + action);
        if ("action_removeuser_end".equals(action)) {

            // Both the loading dialog and the waiting dialog from confirmRemoveMember are closed
            // whatever the outcome.
            hideLoadingDialog();
            context.dismissWaitingDialog();
            // A missing ERRCODE counts as 194; only 193 leads to further action, leaving the
            // search screen.
            int errCode = intent.getIntExtra("ERRCODE", 194);

            intent.getLongExtra("cocoIdIndex", -1);
            intent.getIntExtra("code", 0);

            switch (errCode) {
                case 193:
                    exitSearch();
                    break;
                default:
                    break;
            }

        } else if ("action_make_admin_end".equals(action)) {
            hideLoadingDialog();
            int errCode = intent.getIntExtra("ERRCODE", 194);

            int innercode = intent.getIntExtra("code", 0);
            // For make-admin, 193 closes the search; 194 and any other code show a network error
            // with the inner code.
            switch (errCode) {
                case 193:
                    exitSearch();
                    break;
                case 194:
                    showError(R.string.network_error, innercode);
                    break;

                default:
                    showError(R.string.network_error, innercode);
                    break;
            }
        }
    }

    public void OnListViewItemClick(long userid)
    {

        selectedUserId = userid;

        // No menu is offered for the user's own entry or when the user is not a group member.
        if (userid != currentUser.getUserId() && meInGroup) {
            contextMenu = CocoContextMenu.createContextMenu(context);
            contextMenu.setCocoMenuItemClickListener(itemClicker);
            // Each item id equals its string resource id, which is what itemClicker switches on.
            contextMenu.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
            contextMenu.addItem(R.string.message, R.string.message);
            if(SettingHelper.getEnableVoiceCall()){
                contextMenu.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
            }
            if(SettingHelper.getEnableVideoCall() && VoipUtil.isApiLevelSupportVideoCall()){
                contextMenu.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
            }

            // only admins may remove members or make other members admins
            if (isAdmin(currentUser.getUserId())) {
                contextMenu.addItem(R.string.baba_group_removefromgroup, R.string.baba_group_removefromgroup);
                if (!isAdmin(userid)) {
                    contextMenu.addItem(R.string.baba_group_makeadmin, R.string.baba_group_makeadmin);
                }
            }
            contextMenu.show();
        }
    }

    /**
     * Acts on selectedUserId, which OnListViewItemClick stores before showing the menu.
     */
    protected ICocoContextMenu.ICocoContextMenuItemClickListener itemClicker = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
        @Override
        public void onCocoContextMenuItemClick(Context cxt, int itemId)
        {
            switch (itemId) {
                case R.string.baba_view_contact:
                    ChatUtil.showUserInfo(cxt, selectedUserId);
                    break;
                case R.string.message:
                    ChatUtil.startSendMessage(context, "" + selectedUserId, ChatConstants.CHAT_TYPE_P2P);
                    break;
                case R.string.send_voicecall_title:
                    // The last argument selects the call type: 0 for the voice-call item, 1 for
                    // the video-call item.
                    ChatUtil.doDialAction(context, selectedUserId, 0);
                    break;
                case R.string.send_videocall_title:
                    ChatUtil.doDialAction(context, selectedUserId, 1);
                break;
                case R.string.baba_group_makeadmin:
                    // The loading dialog stays until the make-admin broadcast arrives in
                    // dealLocalBroadcast.
                    showLoadingDialog();
                    GroupHelper.setManager(groupModel.getId(), selectedUserId);
                    break;
                case R.string.baba_group_removefromgroup:
                    confirmRemoveMember();
                    break;
                default:
                    break;
            }
        }
    };

    private void confirmRemoveMember()
    {
        // Removal needs confirmation; the Cancel button does nothing beyond the dialog's own
        // dismissal.
        android.support.v7.app.AlertDialog alertdialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_group_remove_notify)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The waiting message is shown first, and the remove request is posted
                        // 1000 ms later; dealLocalBroadcast closes it when the result arrives.
                        context.showLoadingWithMessage(getString(R.string.baba_wait_remove));
                        postDelayed( new Runnable() {

                            @Override
                            public void run(){
                                GroupHelper.removeGroupUserRequest(groupModel.getId(), selectedUserId);
                            }
                        }, 1000);
                    }
                }).create();
        alertdialog.show();
    }

    @Override
    public int getFragmentIndex()
    {
        return SomaFragmentPageUtil.FRAGMENT_SEARCHMEMBER_INGROUP;
    }

    private void hideSoftInput()
    {
        CocoBaseActivity.hideIME(mSearchEdit);
        // Making the field non-focusable keeps it from taking focus back until a click calls
        // showSoftInput.
        mSearchEdit.setFocusable(false);
        mSearchEdit.setFocusableInTouchMode(false);
        mSearchEdit.clearFocus();
    };

    private void showSoftInput()
    {
        CocoBaseActivity.showIME(mSearchEdit);
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Closes an open member menu so it does not outlive the visible screen.
        if (contextMenu != null) {
            contextMenu.dismiss();
        }
    }

    @Override
    public void onDestroyView()
    {
		// The executor is shut down here; onCreateView creates a new one if the view is built
		// again.
		if (executor != null)
			executor.shutdown();
        super.onDestroyView();
    }

}
