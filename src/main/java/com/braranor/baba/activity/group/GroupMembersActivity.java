/*
 * Shows the members of one group, picked by the "cocoIdIndex" intent extra, and offers per-member
 * actions through an action sheet. onCreate2 resolves the signed-in user and the group and
 * destroys the fragment if either is missing; createView then builds the list, sets the title and
 * menu, and wakes MembersLoader, which builds one GroupMemberItem per sorted member id and hands
 * them to the adapter on the UI thread. Broadcasts about group, user and contact tables reload the
 * rows, while the "_end" broadcasts of server requests clear the loading indicator and toast on
 * failure. adminIds and canAddMember are shared state: refreshTitleAndMenu recomputes them, and
 * both onMemberClick and the loader read them.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.group.member.GroupMemberItem;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GroupMembersActivity extends ActionBarBaseFragment implements GroupMemberItem.MemberClickListener {
    /**
     * Replaced wholesale when a row-replace broadcast carries a model with the same id.
     */
    private GroupModel group;
    private ListView listView;
    private UserModel currentUser;
    /**
     * Set on every member tap and read later by menuListener and the remove confirmation, so
     * actions always apply to the last member tapped.
     */
    private long targetUserId;
    /**
     * Created lazily on the first loader result and reused through setItems after that.
     */
    private MultiTypeListAdapter adapter = null;

    /**
     * Ids passed to addMenuItem and removeMenuItem; the two must stay distinct or one item would
     * overwrite the other.
     */
    private int searchMenuId = 1;
    private int addMemberMenuId = 2;

    private ActionSheet menuDialog;
    /**
     * Nulled in onDestroy, which is why refreshMembers checks it before use.
     */
    private MembersLoader loader = new MembersLoader();
    /**
     * Null until refreshTitleAndMenu first runs; isAdmin treats null as "no admins".
     */
    private List<Long> adminIds = null;
    private boolean canAddMember = true;

    /**
     * A missing extra yields -1, and if no group is found for the id the fragment is destroyed
     * before any view exists.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            destroyFragment();
            return;
        }
        Intent intent = getIntent2();
        long groupId = Long.valueOf(intent.getLongExtra("cocoIdIndex", -1L));
        group = GroupFacade.getGroup(groupId);
        if (group == null) {
            destroyFragment();
            return;
        }
    }

    /**
     * onCreate2 may already have destroyed the fragment, so returning null here avoids building a
     * view with a null group or user.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }
        View view = super.createView(inflater, container, savedInstanceState);
        initView(view);
        // Must precede refreshMembers: the loader reads adminIds and canAddMember, which are set
        // here.
        refreshTitleAndMenu();
        refreshMembers();
        return view;
    }

    private void initView(View root) {
        setNavigationBackVisible(true);
        addCustomView(R.layout.activity_showallmemers);
        listView = (ListView) root.findViewById(R.id.container);
    }

    private void refreshTitleAndMenu() {
        setTitle2(getString2(R.string.baba_group_groupmem) + " (" + group.getMemberCount() + ")");

        adminIds = group.getAdminStringToList();
        // True only while the current user is in the group; it also blocks the member action sheet
        // and is passed into every row.
        canAddMember = isCurrentUserInGroup();

        MenuItemInfo search = new MenuItemInfo(searchMenuId, R.string.Search, R.drawable.btn_search, 0, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                CallUtil.openChatByCocoIdOfType((Context) activity, group.getId(), 21);
            }
        });
        addMenuItem(searchMenuId, search);

        // refreshTitleAndMenu runs again on each group update, so an add item added earlier is removed
        // once the user has left the group.
        if (canAddMember) {
            MenuItemInfo addMember = new MenuItemInfo(addMemberMenuId, R.string.baba_group_addmember, R.drawable.btn_addcontacts, 0, new MenuItemListener() {
                @Override
                public void onActionSelected() {
                    openAddMember();
                }
            });
            addMenuItem(addMemberMenuId, addMember);
        } else {
            removeMenuItem(addMemberMenuId);
        }

        // Applies the item additions and removal made above to the visible menu.
        refreshMenu();
    }

    /**
     * After onDestroy the loader is null, so late broadcasts reach this method without doing
     * anything.
     */
    private void refreshMembers() {
        if (loader != null) {
            loader.wakeUp();
        }
    }

    private void openAddMember() {
        Intent intent = new Intent(getContext(), SelectGroupMembersActivity.class);
        // Uses the same extra key that onCreate2 reads, so the picker opens on this group.
        intent.putExtra("cocoIdIndex", group.getId());
        intent.setAction(SelectGroupMembersActivity.actionSourceAddGroupUser);
        startActivity2(intent);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_getgroupinfo_end");
        intentFilter.addAction("action_send_blocklist_end");

        intentFilter.addAction("kDAOAction_ContactsTable");
        intentFilter.addAction("action_removeuser_end");
        intentFilter.addAction("action_make_admin_end");
        intentFilter.addAction("action_blockContact_end");
        intentFilter.addAction("action_cancel_admin_end");
        intentFilter.addAction("ACTION_unBanGroupMember");

        intentFilter.addAction("kDAOAction_UserTable");
        intentFilter.addAction("kDAOAction_UserTableBatch");

        intentFilter.addAction("kDAOAction_GroupTable");
        // An intent matches a filter only if all its categories are listed, so these categories
        // are what let group-table row broadcasts through.
        intentFilter.addCategory("kDAOCategory_RowReplace");
        intentFilter.addCategory("kDAOCategory_RowRemove");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        AZusLog.d("ShowAllMembersActivity", "action == " + action);
        if ("kDAOAction_GroupTable".equals(action)) {
            dismissLoading();
            activity.dismissLoading();
            Set<String> set = intent.getCategories();
            // A group-table broadcast without categories is neither a replace nor a remove, so it
            // is ignored.
            if (set == null) {
                return;
            }
            if (set.contains("kDAOCategory_RowReplace")) {
                Bundle b = intent.getExtras();
                GroupModel m = (GroupModel) b.get("group");
                // Only changes to this group count; title and menu are refreshed before the rows
                // so the reload sees the new admin list and membership.
                if (m != null && m.getId() == group.getId()) {
                    group = m;
                    refreshTitleAndMenu();
                    refreshMembers();
                    AZusLog.d("ShowAllMembersActivity", "只有当前group发生改变，才重新刷新");
                }
            } else if (set.contains("kDAOCategory_RowRemove")) {
                Bundle b = intent.getExtras();
                GroupModel m = (GroupModel) b.get("group");
                // When this group's row is removed, the page closes itself.
                if (m != null && m.getId() == group.getId()) {
                    AppUtils.finishRemoved(activity, 0, true, true);
                    removeSelfFromContainer();
                    AZusLog.d("ShowAllMembersActivity", "remove user finish page kDAOCategory_RowRemove");
                }
            }
        } else if ("action_removeuser_end".equals(action)) {
            dismissLoading();
            activity.dismissLoading();
        } else if ("action_make_admin_end".equals(action)) {
            dismissLoading();
            // A missing ERRCODE defaults to 194 and shows the toast; only 193 passes silently, and
            // every other code also shows the toast.
            int code = intent.getIntExtra("ERRCODE", 194);
            int httpcode = intent.getIntExtra("code", 0);
            switch (code) {
            case 193:
                break;
            case 194:
                showErrorToast(R.string.network_error, httpcode);
                break;
            default:
                showErrorToast(R.string.network_error, httpcode);
                break;
            }
        } else if ("action_blockContact_end".equals(action)) {
            dismissLoading();
            // Here the code extra is "extra_errcode" with default 2; only 1 is silent.
            int code = intent.getIntExtra("extra_errcode", 2);
            int httpcode = intent.getIntExtra("code", 0);
            switch (code) {
            case 1:
                break;
            case 2:
                showErrorToast(R.string.network_error, httpcode);
                break;
            default:
                showErrorToast(R.string.network_error, httpcode);
                break;
            }
        } else if ("action_cancel_admin_end".equals(action)) {
            dismissLoading();
            int code = intent.getIntExtra("ERRCODE", 194);
            int httpcode = intent.getIntExtra("code", 0);
            switch (code) {
            case 193:
                break;
            case 194:
                showErrorToast(R.string.network_error, httpcode);
                break;
            default:
                showErrorToast(R.string.network_error, httpcode);
                break;
            }
        } else if ("ACTION_unBanGroupMember".equals(action)) {
            dismissLoading();
            int code = intent.getIntExtra("ERRCODE", 194);
            int httpcode = intent.getIntExtra("code", 0);
            switch (code) {
            case 193:
                break;
            case 194:
                showErrorToast(R.string.network_error, httpcode);
                break;
            default:
                showErrorToast(R.string.network_error, httpcode);
                break;
            }
        } else if ("kDAOAction_ContactsTable".equals(action) || "kDAOAction_UserTableBatch".equals(action)) {
            refreshMembers();
        } else if ("kDAOAction_UserTable".equals(action)) {
            refreshMembers();
            AZusLog.d("ShowAllMembersActivity", "usermodel 全部刷新");
        } else if ("action_send_blocklist_end".equals(action)) {
            // The names are built when the toast fires, 1000 ms after the broadcast.
            final List<Long> blockList = (List<Long>) intent.getSerializableExtra("blockList");
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    showShortToast(getFormatString(R.string.group_decline_join, new Object[]{joinNames(blockList)}));
                }
            }, 1000L);
        } else if ("action_getgroupinfo_end".equals(action)) {
            int code = intent.getIntExtra("extra_errcode", 2);
            // On code 3003 the current user is removed from the local group copy, which is then
            // saved.
            if (code == 3003) {
                group.removeUser(currentUser.getUserId());
                GroupFacade.saveGroup(group);
            }
        }
    }

    /**
     * Joins display names with commas, keeping a separator even for unknown users; ids [5, 7, 9]
     * with no user for 7 give "A,,C". The list must not be null.
     */
    private String joinNames(List<Long> ids) {
        int len = ids.size();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < len; i++) {
            UserModel user = UserDataManager.getUser(ids.get(i));
            if (user != null) {
                buff.append(user.getDisplayName());
            }
            if (i < len - 1) {
                buff.append(",");
            }
        }

        return buff.toString();
    }

    // 是否是管理员
    private boolean isAdmin(long userId) {
        if (adminIds == null || adminIds.size() == 0) {
            return false;
        }
        return adminIds.contains(userId);
    }

    private boolean isCurrentUserInGroup() {
        return group.isMeInGroup();
    }

    /**
     * No sheet for the user's own row or once they are out of the group. Each item id equals its
     * string resource, which menuListener switches on. Only the creator gets the make/cancel admin
     * item; the creator, or an admin tapping a non-admin, gets remove, plus block in social
     * groups.
     */
    @Override
    public void onMemberClick(long userId) {
        targetUserId = userId;
        if (userId == currentUser.getUserId() || !canAddMember) {
            return;
        }
        UserModel user = UserDataManager.getUser(userId);
        // Counted as a contact when a friend or when the cached user has a positive contact id;
        // only contacts get the message and call items.
        boolean isContact = FriendFacade.isFriend(userId) || (user != null && user.getContactId() > 0);

        // A new sheet per tap, kept in the field so onStop can dismiss it.
        menuDialog = ActionSheetFactory.create(activity);
        menuDialog.setListener(menuListener);
        menuDialog.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
        if (isContact) {
            menuDialog.addItem(R.string.message, R.string.message);
            if (UserPrefs.isVoiceCallEnabled()) {
                menuDialog.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
            }
            if (UserPrefs.isVideoCallEnabled() && VoipManager.isAndroidAbove14()) {
                menuDialog.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
            }

            menuDialog.addItem(R.string.sem_name, R.string.sem_name);
        }
        if (group.getCreator() == currentUser.getUserId()) {
            if (isAdmin(userId)) {
                menuDialog.addItem(R.string.baba_group_canceladmin, R.string.baba_group_canceladmin);
            } else {
                menuDialog.addItem(R.string.baba_group_makeadmin, R.string.baba_group_makeadmin);
            }
        }

        if (group.getCreator() == currentUser.getUserId() || (isAdmin(currentUser.getUserId()) && !isAdmin(userId))) {
            if (group.isSocialGroup()) {
                menuDialog.addItem(R.string.baba_social_group_blockfgr, R.string.baba_social_group_blockfgr);
            }

            menuDialog.addItem(R.string.baba_group_removefromgroup, R.string.baba_group_removefromgroup);
        }

        menuDialog.show();
    }

    protected ActionSheet.ActionSheetListener menuListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemSelected(Context context, int which) {
            // which is the item id given to addItem, i.e. the string resource id.
            switch (which) {
            case R.string.baba_view_contact:
                CallUtil.openChatByCocoId(context, targetUserId);
                break;
            // 发消息
            case R.string.message:
                CallUtil.openChatSessionOfType(activity, "" + targetUserId, ChatConstants.CHAT_TYPE_P2P);
                break;
            case R.string.send_voicecall_title:
                // The third argument is 0 for the voice item and 1 for the video item.
                CallUtil.makeCall(activity, targetUserId, 0);
                break;
            case R.string.send_videocall_title:
                CallUtil.makeCall(activity, targetUserId, 1);
                break;
            case R.string.sem_name:
                BibiTalkManager.startCall(activity, targetUserId, "groupinfo");
                break;
            case R.string.baba_group_makeadmin:
                commitHost();
                GroupFacade.removeGroupMember(group.getId(), targetUserId);
                break;
            case R.string.baba_group_removefromgroup:
                showRemoveConfirm();
                break;
            case R.string.baba_social_group_blockfgr:
                commitHost();
                long time = 1094004736L;
                // forbiddenTime is the current server time plus a fixed offset.
                long forbiddenTime = time + SessionManager.getInstance().getServerTime();
                GroupFacade.updateGroupSettings(group.getId(), targetUserId, false, false, forbiddenTime);
                break;
            case R.string.baba_group_canceladmin:
                commitHost();
                GroupFacade.removeGroupAdmin(group.getId(), targetUserId);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Cancel does nothing. Yes shows a loading message and runs the group call for targetUserId
     * after 1000 ms; handleBroadcast clears that loading on the remove-user or group-table
     * broadcasts.
     */
    private void showRemoveConfirm() {
        AlertDialogBuilder.create(activity).setTitle(R.string.confirm_tag).setMessage(R.string.baba_group_remove_notify)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showLoadingWithMessage(getString2(R.string.baba_wait_remove));
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                GroupFacade.transferGroupOwner(group.getId(), targetUserId);
                            }
                        };
                        postDelayed2(r, 1000L);
                    }
                }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying and nulling the loader keeps later broadcasts from waking it.
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes any open action sheet so it does not outlive the visible page.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * doWork reads group, adminIds and canAddMember at the moment it runs, so refreshes made
     * before wakeUp are reflected. A null group or id list yields an empty list, which clears the
     * rows. The result is posted because the adapter and list view are touched on the UI thread.
     */
    private class MembersLoader extends AsyncLoader {
        @Override
        protected void doWork() {
            final List members = new LinkedList();
            if (group != null) {
                List<Long> memberIds = GroupFacade.getSortedMemberIds(group);
                if (memberIds != null) {
                    for (Long memberId : memberIds) {
                        members.add(new GroupMemberItem(memberId, GroupMembersActivity.this, isAdmin(memberId), canAddMember));
                    }
                }
            }

            GroupMembersActivity.this.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        // The first result binds a new adapter to listView with a single row
                        // layout; later results only swap its items.
                        adapter = new MultiTypeListAdapter(listView, new int[] { R.layout.list_item_group_info_member }, members);
                    } else {
                        adapter.setItems(members);
                    }
                }
            });
        }

    }

    @Override
    public int getFragmentKey() {
        return 20;
    }
}
