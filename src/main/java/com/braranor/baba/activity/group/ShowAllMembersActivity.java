/*
 * Shows every member of one group in a list and, when the logged-in user is still in that group,
 * offers actions on each member row. onCreate resolves the logged-in user and the group whose id
 * arrives in the "cocoIdIndex" intent extra, and closes the page if either is missing.
 * refreshTitleAndMenu then sets the title, action-bar buttons, admin list and manage flag, and
 * MemberListLoader turns the group's user ids into rows. Local broadcasts about groups, users and
 * contacts trigger reloads, dismiss loading dialogs or show errors. Row taps set selectedUserId,
 * which the context menu and the removal dialog later read.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.groupitem.GroupInfoMemberItem;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Member rows call back into onItemClick through the OnItemClickCallBack interface.
 */
public class ShowAllMembersActivity extends SomaActionbarBaseFragment implements GroupInfoMemberItem.OnItemClickCallBack {

	private static final String logTag = ShowAllMembersActivity.class.getSimpleName();

	/**
	 * Read when a menu item or the removal confirmation fires, not when the row was tapped, so
	 * tapping another row first changes the target.
	 */
	private long selectedUserId;
	private ListView memberListView;
	private CustomListViewAdapter adapter = null;
	private AlertDialog alertDialog = null;
    private UserModel currentUser;
    private GroupModel group;
    /**
     * Each id is used both to add and to remove its right-hand action-bar button.
     */
    private int searchMenuId = 1;
    private int addMemberMenuId = 2;
    private ICocoContextMenu contextMenu;
    /**
     * Set to null in onDestroy; reloadMembers checks for null, so broadcasts that arrive after
     * destroy load nothing.
     */
    private MemberListLoader memberLoader = new MemberListLoader();
    /**
     * Both are recomputed by refreshTitleAndMenu; canManageMembers stays true until the first
     * refresh.
     */
    private List<Long> adminIds = null;
    private boolean canManageMembers = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentUser = LoginedUserMgr.getCurrentLoginedUser();
		// finish does not stop the rest of this method, so code below runs only on the else
		// branch; onCreateView checks isDestroy before it uses group.
		if (currentUser == null) {
		    finish();
		} else {
		    // When the extra is absent, the id -1 is passed unchanged to the group lookup.
		    long groupId = Long.valueOf(getIntent().getLongExtra("cocoIdIndex", -1L));
		    group = GroupHelper.getGroupModel(groupId);
		    if (group == null) {
		        finish();
		    }
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isDestroy()) return null;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// initView must run first, because the loader's posted runnable builds the adapter on
		// memberListView.
		initView(view);
		refreshTitleAndMenu();
		reloadMembers();
		return view;
	}
	
	private void initView(View view){
		setLeftButtonBack(true);
		setSubContentView(R.layout.activity_showallmemers);
		memberListView = (ListView) view.findViewById(R.id.container);
	}
	
	private void refreshTitleAndMenu() {
		// With a member count of 5, the title becomes the member-label string followed by " (5)".
		setTitle(getString(R.string.baba_group_groupmem) + " ("+group.getMemberCount()+")");
		adminIds = group.getAdminStringToList();
		// Membership of the logged-in user decides both the add-member button and whether row taps
		// open a menu.
		canManageMembers = checkMeInGroup();
		
		addRightButton(searchMenuId, new SomaActionbarBaseFragment.MenuItemData(searchMenuId, R.string.Search, R.drawable.btn_search,
                0, new SomaActionbarBaseFragment.RightBtnClickListener() {
			@Override
			public void onClick() {
			    ChatUtil.showPage(context,group.getId(),21);
			}
		}));
		
		if (canManageMembers) {
            addRightButton(addMemberMenuId, new SomaActionbarBaseFragment.MenuItemData(addMemberMenuId, R.string.baba_group_addmember, R.drawable.btn_addcontacts,
                    0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                @Override
                public void onClick() {
                    openAddMembers();
                }
            }));
		} else {
            // Runs again after each group update, so the button disappears once the user is no
            // longer in the group.
            removeMenuItem(addMemberMenuId);
		}
        onMenuItemDataChanged();
	}
	
	private void reloadMembers() {
		if (memberLoader != null) {
			memberLoader.startQuery();
		}
	}
	
	private void openAddMembers() {
        Intent intent = new Intent(getContext(), SelectGroupMembersActivity.class);
        // Hands the same group id to the picker under the same extra key this page reads.
        intent.putExtra("cocoIdIndex", group.getId());
        intent.setAction(SelectGroupMembersActivity.actionSourceAddGroupUser);
        startActivity(intent);
	}

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		filter.addAction("action_getgroupinfo_end");
		filter.addAction("action_send_blocklist_end");
		filter.addAction("kDAOAction_ContactsTable");
		filter.addAction("action_removeuser_end");
		filter.addAction("action_make_admin_end");
		filter.addAction("action_blockContact_end");
		filter.addAction("kDAOAction_UserTable");
		filter.addAction("kDAOAction_UserTableBatch");
		filter.addAction("kDAOAction_GroupTable");
		// An IntentFilter only matches an intent if the filter lists every category the intent
		// carries, so these let group-table broadcasts with either category through.
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowRemove");
	}
	
	@Override
	protected void dealLocalBroadcast(Context aContext, Intent intent) {
		String action = intent.getAction();
		AZusLog.d(logTag, "action == "+action);
		// Both loading dialogs are dismissed on any group-table change, whether or not it concerns
		// this group.
		if ("kDAOAction_GroupTable".equals(action)) {
			hideLoadingDialog();
			context.dismissWaitingDialog();
			Set<String> categories = intent.getCategories();
			if (categories != null) {
				if (categories.contains("kDAOCategory_RowReplace")) {
					GroupModel groupModel = (GroupModel) intent.getExtras().get("group");
					// The id check makes changes to other groups leave this page alone.
					if (groupModel != null && groupModel.getId() == group.getId()) {
						group = groupModel;
						refreshTitleAndMenu();
						reloadMembers();
						AZusLog.d(logTag, "只有当前group发生改变，才重新刷新");
					}
				} else if (categories.contains("kDAOCategory_RowRemove")) {
                    GroupModel groupModel = (GroupModel) intent.getExtras().get("group");
                    if (groupModel != null && groupModel.getId() == group.getId()) {
						// Removal of the shown group opens tab page 1 and removes this fragment
						// from the stack.
						HelperFunc.startTabHostPage(context, 1, true, true);
						finishByRemoveSelfFromStack();
                        AZusLog.d(logTag, "remove user finish page kDAOCategory_RowRemove");
                    }
				}
			}
		} else if ("action_removeuser_end".equals(action)) {
			hideLoadingDialog();
			context.dismissWaitingDialog();
		} else if ("action_make_admin_end".equals(action)) {
			hideLoadingDialog();
			// Status 193 shows nothing; any other status, including the 194 default when the extra
			// is missing, shows a network error with the code.
			int status = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (status) {
			case 193:
			    break;

			case 194:
				showError(R.string.network_error, code);
				break;

			default:
				showError(R.string.network_error, code);
				break;
			}
		} else if ("action_blockContact_end".equals(action)) {
			hideLoadingDialog();
			// Same pattern: 1 is silent, and every other status, including the default 2, shows a
			// network error.
			int status = intent.getIntExtra("extra_errcode", 2);
			int code = intent.getIntExtra("code", 0);
			switch (status) {
			case 1:
			    break;

			case 2:
				showError(R.string.network_error, code);
				break;

			default:
				showError(R.string.network_error, code);
				break;
			}
		} else if ("kDAOAction_ContactsTable".equals(action) || "kDAOAction_UserTableBatch".equals(action)) {
			reloadMembers();
		} else if ("kDAOAction_UserTable".equals(action)) {
			reloadMembers();
			AZusLog.d(logTag, "usermodel 全部刷新");
        } else if ("action_send_blocklist_end".equals(action)) {
            final List<Long> blockList = (List<Long>) intent.getSerializableExtra("blockList");
            // The toast is delayed by one second and joins the blocked users' names.
            postDelayed(new Runnable() {
				@Override
				public void run() {
		            toast(getString(R.string.group_decline_join, buildUserNames(blockList)));
				}
			}, 1000L);
        } else if ("action_getgroupinfo_end".equals(action)) {
            // Only status 3003 acts: it drops the logged-in user from the local group copy and
            // saves it. Other statuses are ignored.
            int status = intent.getIntExtra("extra_errcode", 2);
            switch (status) {
            case 3003 : {
            	group.removeUser(currentUser.getUserId());
                GroupHelper.saveGroup(group);
            	break;
            }
            }
        }
	}
	
	/**
	 * Builds a comma-separated list in list order. For ids [7, 9, 11] where 9 has no user model,
	 * it yields "A,,C". An empty list yields "".
	 */
	private String buildUserNames(List<Long> blockList) {
		int size = blockList.size();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			UserModel userModel = UserHelper.getUserModel(blockList.get(i));
			if (userModel != null) {
				buffer.append(userModel.getDisplayName());
			}
			if (i < size - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns false when the admin list is null or empty.
	 */
	private boolean isAdmin(long uid) {
		return adminIds != null && adminIds.size() != 0 && adminIds.contains(uid);
	}
	
	private boolean checkMeInGroup() {
	    return group.isMeInGroup();
	}

	@Override
	public void onItemClick(long uid) {
		this.selectedUserId = uid;
		// No menu opens for the user's own row, or once the user can no longer manage members.
		if (uid != currentUser.getUserId() && canManageMembers) {
			contextMenu = CocoContextMenu.createContextMenu(context);
			contextMenu.setCocoMenuItemClickListener(itemClicker);
			contextMenu.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
			contextMenu.addItem(R.string.message, R.string.message);
			if (SettingHelper.getEnableVoiceCall()) {
			    contextMenu.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
			}
			if (SettingHelper.getEnableVideoCall() && VoipUtil.isApiLevelSupportVideoCall()) {
			    contextMenu.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
			}
			// Only admins get the remove option, and make-admin is offered only when the target is
			// not already an admin.
			if (isAdmin(currentUser.getUserId())) {
			    contextMenu.addItem(R.string.baba_group_removefromgroup, R.string.baba_group_removefromgroup);
			    if (!isAdmin(uid)) {
			        contextMenu.addItem(R.string.baba_group_makeadmin, R.string.baba_group_makeadmin);
			    }
			}
			contextMenu.show();
		}
	}

	/**
	 * Menu item ids are the string resource ids passed to addItem, so each case matches one label.
	 */
	protected ICocoContextMenu.ICocoContextMenuItemClickListener itemClicker = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
		@Override
		public void onCocoContextMenuItemClick(Context aContext, int itemId) {
			switch (itemId) {
			case R.string.baba_view_contact:
				ChatUtil.showUserInfo(aContext, selectedUserId);
				break;
			
			case R.string.message:
				ChatUtil.startSendMessage(context, String.valueOf(selectedUserId), ChatConstants.CHAT_TYPE_P2P);
				break;
				
			case R.string.send_videocall_title:
				ChatUtil.doDialAction(context, selectedUserId, 1);
				break;
				
			case R.string.send_voicecall_title:
				ChatUtil.doDialAction(context, selectedUserId, 0);
				break;
				
			case R.string.baba_group_makeadmin:
				// The dialog is hidden again when the action_make_admin_end broadcast arrives.
				showLoadingDialog();
				GroupHelper.setManager(group.getId(), selectedUserId);
				break;
			
			case R.string.baba_group_removefromgroup:
			    showRemoveConfirm();
				break;
			}
		}
	};
	

	private void showRemoveConfirm() {
		CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag)
			.setMessage(R.string.baba_group_remove_notify)
			.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
            
        })
        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
				// The request goes out after a one-second delay. The waiting dialog is dismissed
				// by the removeuser_end or group-table broadcast.
				context.showLoadingWithMessage(getString(R.string.baba_wait_remove));
				postDelayed(new Runnable() {
					@Override
					public void run() {
						GroupHelper.removeGroupUserRequest(group.getId(), selectedUserId);
					}
				}, 1000L);
            }

        }).create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Destroying the loader and dropping the reference turns later reloadMembers calls into
		// no-ops.
		if (memberLoader != null) {
			memberLoader.destroy();
			memberLoader = null;
		}
	}

	private class MemberListLoader extends AbstractRefreshUIThread {
		@Override
		protected void loadUIData() {
			// Rows follow the iteration order of the group's user id set. Admin flags come from
			// the adminIds set by the last refreshTitleAndMenu.
			final List members = new LinkedList();
			if(group != null) {
			    Set<Long> list = group.getUserIdSet();
                if (list != null) {
                    for (Long uid : list) {
                        // Each row receives its own admin flag plus the shared manage flag, which
                        // is captured when the row is built.
                        members.add(new GroupInfoMemberItem(uid, ShowAllMembersActivity.this, isAdmin(uid), canManageMembers));
                    }
                }
			}
			
			// The first load creates the adapter bound to memberListView, and later loads replace
			// its data.
			post(new Runnable() {
				@Override
				public void run() {
					if (adapter == null) {
						adapter = new CustomListViewAdapter(memberListView, new int[] { R.layout.list_item_group_info_member }, members); 
					} else {
						adapter.setData(members);
					}
				}
			});
			
		}
	}
	
    @Override
    public int getFragmentIndex()
    {
    	return SomaFragmentPageUtil.FRAGMENT_SHOWALLGRPMEMBER;
    }

	@Override
	public void onStop() {
		super.onStop();
		
		// The menu is dismissed on stop so it does not remain open once the page is no longer
		// visible.
		if (contextMenu != null) {
			contextMenu.dismiss();
		}
	}
}
