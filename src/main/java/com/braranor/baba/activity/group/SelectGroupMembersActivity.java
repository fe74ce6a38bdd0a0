/*
 * Lets the user pick contacts for one of four intent actions: creating a group, adding members to
 * a group, starting a group call, or adding people to a running group call. onCreate reads the
 * action, works out which user ids are already present and the member cap, and then hosts a
 * ContactSelectFragment through FragmentSwitcher. The fragment reports selection changes and cap
 * hits back through the listener methods, which update the title and the confirm button. The
 * confirm button sends the selection to GroupFacade, GroupRpcRequestService or GroupCallManager,
 * depending on the action. Results come back as local broadcasts registered in
 * registerExtraActions, and onLocalBroadcast dismisses the loading UI, shows errors, trims the
 * selection or finishes.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallDialogs;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.BaseFragment2;
import com.braranor.cocovoice.activity.base.FragmentSwitcher;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements the fragment's listener so the fragment can call onSelectionChanged and
 * onLimitReached; both post their UI work through postSafely.
 */
public class SelectGroupMembersActivity extends BaseActivity implements
		ContactSelectFragment.OnSelectionChangeListener {

	/**
	 * The intent action must equal one of these exactly, since onCreate and the click handler
	 * compare with equals. Any other action sets no title and makes the confirm button do nothing.
	 */
	public static String actionSourceCreateGroup = "ACTION_SOURCE_FROM_CREATEGROUP";
	public static String actionSourceAddGroupUser = "ACTION_SOURCE_FROM_ADDGROUPUSER";
	public static String actionSourceCreateGroupCall = "ACTION_SOURCE_FROM_CREATEGROUPCALL";
	public static String actionSourceGroupCallAddUser = "ACTION_SOURCE_FROM_GROUPCALLADDUSER";

	/**
	 * keyExistList is also the fragment-argument key for existing ids, while keySelectUidList and
	 * keyRemoveList are read back in onActivityResult.
	 */
	public static String keyCreateFromChatInfo = "CREATE_GROUP_FROM_CHATINFO";
	public static String keyExistId = "EXIST_ID";
	public static String keyExistList = "EXIST_LIST";
	public static String keySelectUidList = "SELECT_UIDLIST";
	public static String keyRemoveList = "REMOVE_LIST";
	
	private static final String TAG = "SelectGroupMembersActivity";
	private int maxMembers = 1000;

	/**
	 * Holds the group's current members in the add modes, or the single existing contact in create
	 * mode. It stays null when neither applies, and then no existing list is passed to the
	 * fragment.
	 */
	private Set<Long> userIdSet;
	/**
	 * Read from the "cocoIdIndex" extra only in the two add modes; it is later used by
	 * addGroupMembers and inviteMembers.
	 */
	private long groupCocoId;

	/**
	 * Stays null until an action_groupcreate_uploadurl broadcast supplies an avatar, and is then
	 * passed to createGroup.
	 */
	private String uploadUrl;

	private String currentAction;
	/**
	 * Starts at the configured group maximum and is overwritten in onCreate for the call modes and
	 * for social groups; here it is only used to fill the member-limit message.
	 */
	private int maxCount = SomaConfigManager.getInstance().getMaxGroupMembers();

	private TextView rightButton;
	private String groupId;
	/**
	 * Created in onCreate; applyMemberSelection and applyMemberChanges reach the fragment through
	 * its current fragment.
	 */
	private FragmentSwitcher fragmentSwitcher ;

	private TextView titleView;
	
	private android.support.v7.app.AlertDialog dialog = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_selectcontacts);
		initActionBar();
		currentAction = getIntent().getAction();
		if (actionSourceCreateGroup.equals(currentAction)) {
			setTitle(R.string.baba_ios_selectcontact);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_contact_title_tv_size));
			
			// When true, the confirm button puts the existing id at the head of the create list,
			// and the create result opens that chat instead of the main tab.
			createFromChatInfo = getIntent().getBooleanExtra(keyCreateFromChatInfo, false);
			
			// -1 is the sentinel for "no existing contact", in which case userIdSet stays null.
			long existId = getIntent().getLongExtra(keyExistId, -1L);
			if(existId != -1L){
				userIdSet = new HashSet<Long>();
				userIdSet.add(existId);
			}
		} else if (actionSourceAddGroupUser.equals(currentAction) || actionSourceGroupCallAddUser.equals(currentAction)) {
			// If no group matches the id, the activity finishes before any fragment is created.
			groupCocoId = getIntent().getLongExtra("cocoIdIndex", -1L);
			GroupModel groupModel = GroupFacade.getGroup(groupCocoId);
			if (null == groupModel) {
				finish();
				return;
			}
			userIdSet = groupModel.getUserIdSet();
			
			setTitle(R.string.baba_ios_selectcontact);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_contact_title_tv_size));
			
			// The group-call check comes first, so adding to a call uses the call limit even for a
			// social group.
			if (actionSourceGroupCallAddUser.equals(currentAction)) {
				maxCount = SomaConfigManager.getInstance().getGroupCallMemberLimit();
			} else if (groupModel.isSocialGroup()) {
				maxCount = groupModel.getMaxCount();
			}
		} else if(actionSourceCreateGroupCall.equals(currentAction)) {
			setTitle(R.string.baba_ios_selectcontact);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_contact_title_tv_size));
			maxCount = SomaConfigManager.getInstance().getGroupCallMemberLimit();
		}
		
		Bundle fragmentArgs = new Bundle();
		if (userIdSet != null) {
			// The member set is copied into an ArrayList and handed to the fragment as
			// already-present ids.
			fragmentArgs.putSerializable(keyExistList, new ArrayList(userIdSet));
		}
		fragmentArgs.putString("action", currentAction);
		fragmentSwitcher = new FragmentSwitcher(this, R.id.container);
		// The fragment also receives the action so it can tell the modes apart.
		fragmentSwitcher.switchFragment(ContactSelectFragment.class, fragmentArgs);
	}
	
	/**
	 * Defaults to false and is only set in the create-group branch of onCreate.
	 */
	boolean createFromChatInfo = false;

	/**
	 * onCreate calls this before it reads the action; the click listener reads currentAction only
	 * at click time, so the order is harmless.
	 */
	private void initActionBar() {
		setBackNavigation(true);
		
		View v = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
		rightButton = (TextView) v.findViewById(R.id.action_bar_right_function_button);
		// The button starts disabled and is enabled only when onSelectionChanged reports a count
		// above zero.
		setRightButtonEnabled(false);
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is read through a static getter on ContactSelectFragment, not from
				// the hosted fragment instance.
				Set<Long> idList = ContactSelectFragment.getSelectedIds();
				if (idList == null || idList.size() == 0) {
					return;
				}
				
				if (actionSourceCreateGroup.equals(currentAction)) {
					showCancelableLoading();
					
					// Disabling the button stops a second tap from sending another create request;
					// the non-193 path of action_creategroup_end enables it again.
					rightButton.setEnabled(false);
					LinkedList<Long> list = new LinkedList<Long>(idList);
					
					if(createFromChatInfo){
						long existId = getIntent().getLongExtra(keyExistId, -1L);
						if(existId != -1L){
							list.add(0, existId);
						}
					}
					
					GroupFacade.createGroup((LinkedList<Long>) list, groupId, uploadUrl);
				} else if (actionSourceAddGroupUser.equals(currentAction)) {
					showLoadingWithMessage(getString(R.string.baba_wait_adding));
					LinkedList<Long> list = new LinkedList<Long>(idList);
					GroupFacade.addGroupMembers(groupCocoId, list);
				} else if(actionSourceCreateGroupCall.equals(currentAction)){
					// Passes the selection size plus one, so 3 picked contacts give 4. When the
					// call returns true, no invite request is sent.
					if(GroupCallDialogs.getInstance().startCallIfAllowed(SelectGroupMembersActivity.this, idList.size() + 1)){
						return;
					}
					
					showPleaseWait();
					// The reply to this request is handled in the action_groupvoip_invitenew
					// branch of onLocalBroadcast.
					GroupRpcRequestService.groupVoipInviteNew(new LinkedList<Long>(idList), true);
				} else if (actionSourceGroupCallAddUser.equals(currentAction)) {
					showPleaseWait();
					// The room id comes from the GROUPCALL_ROOM_ID extra and may be null if the
					// caller did not set it.
					String roomId = getIntent().getStringExtra("GROUPCALL_ROOM_ID");
					GroupCallManager.inviteMembers(groupCocoId, roomId, new LinkedList<Long>(idList));
				}
			}
		});
		// This must be assigned before onCreate calls setTitle and setTextSize on titleView.
		titleView = (TextView)v.findViewById(R.id.action_bar_title);
	}
	
	/**
	 * Changes the enabled state, the text colour (white, or translucent white when disabled) and
	 * the check icon together.
	 */
	private void setRightButtonEnabled(boolean enabled){
		rightButton.setEnabled(enabled);
		
		Drawable drawable;
		if(enabled){
			rightButton.setTextColor(getResources().getColor(R.color.white));
			drawable = getResources().getDrawable(R.drawable.ic_check_enable);
		} else {
			rightButton.setTextColor(0xA9FFFFFF);
			drawable = getResources().getDrawable(R.drawable.ic_check_disable);
		}
		// setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
		// have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightButton.setCompoundDrawables(drawable, null, null, null);
	}
	
	@Override
	protected void finishActivity2() {
		finish();
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction("action_groupcreate_uploadurl");
		filter.addAction("action_creategroup_end");
		filter.addAction("action_addgroupuser_end");
		filter.addAction("action_groupvoip_invitenew");
		filter.addAction("action_groupvoip_invitemember");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		AZusLog.d(TAG, "action == " + action);
		if ("action_creategroup_end".equals(action)) {
			// A missing ERRCODE defaults to 194, which leads to the network-error dialog.
			int error = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			// Only 193 leaves the screen. Every other code re-enables the button and shows an
			// error that matches the code.
			if (error == 193) {
				if(createFromChatInfo){
					long cocoId = intent.getLongExtra("cocoIdIndex", -1L);
					// Without a chat id the broadcast is ignored.
					if(cocoId == -1L){
						return;
					}
					CallUtil.openChatSessionType1(this, cocoId + "");
					finish();
				} else {
					rightButton.setEnabled(false);
					// Opens main tab 0 and finishes, rather than returning to the previous screen.
					AppUtils.gotoMainTab(SelectGroupMembersActivity.this, 0, true, true);
					finish();
				}
			} else {
				rightButton.setEnabled(true);

				switch (error) {
				case 194:
					dismissLoading();
					showErrorDialog(R.string.network_error, code);
					break;
				case 3007:
					dismissLoading();
					// Names the users listed in the broadcast's blockList, joined by
					// getDisplayNames.
					showErrorMessage(getString(R.string.group_decline_join, getDisplayNames((List<Long>) intent.getSerializableExtra("blockList"))));
					break;
				case 3006:
					dismissLoading();
					showErrorMessage(getString(R.string.baba_group_maxcap, String.valueOf(maxCount)));
					break;
				default:
					dismissLoading();
					showErrorDialog(R.string.network_error, code);
					break;
				}
			}
		} else if ("action_addgroupuser_end".equals(action)) {
			int error = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (error) {
			case 193:
				// Dismissing the loading and finishing wait 500 ms after the 193 result.
				postDelayedSafely(new Runnable() {

					@Override
					public void run() {
						dismissLoading();
						finish();
					}
				}, 500);
				break;
			case 194:
				dismissLoading();
				showErrorDialog(R.string.network_error, code);
				break;
			case 3006:
				dismissLoading();
				showErrorMessage(getString(R.string.baba_group_maxcap, String.valueOf(maxCount)));
				break;
			default:
				dismissLoading();
				showErrorDialog(R.string.network_error, code);
				break;
			}
		} else if ("action_groupcreate_uploadurl".equals(action)) {
			String groupAvatar = intent.getStringExtra(GroupCreateSetInfoActivity.EXTRA_GROUP_AVATAR);
			// An empty avatar string keeps the previous uploadUrl.
			if(!TextUtils.isEmpty(groupAvatar)){
				uploadUrl = groupAvatar;
			}
		} else if ("action_groupvoip_invitenew".equals(action)) {
			int error = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			// The loading UI is dismissed first, whatever code arrives.
			dismissLoading();
			
			switch (error) {
			case 193:
				List<Long> blockList = (List<Long>) intent.getSerializableExtra("blockList");
				List<Long> notSupportList = (List<Long>) intent.getSerializableExtra("notSupportList");
				
				// The blocked-users message and the unsupported-members dialog can both appear for
				// the same result.
				if(blockList != null && blockList.size() > 0){
					showErrorMessage(getString(R.string.group_decline_join, getDisplayNames(blockList)));
				}
				
				if(notSupportList != null && notSupportList.size() > 0){
					String message = getString(R.string.baba_grpcall_countrynosup_other, GroupCallDialogs.getDisplayNames(notSupportList));
					AlertDialogBuilder.with(this).setTitle(R.string.baba_grpcall)
					.setMessage(message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// On OK, the pending invite is taken from GroupCallManager and cleared
							// before it is handed to onReceiveInviteNew, and then the activity
							// finishes.
							GroupVoipInviteNewResponse pendingInviteTmp = GroupCallManager.getInstance().getPendingInvite();
							GroupCallManager.getInstance().setPendingInvite((GroupVoipInviteNewResponse)null);
							GroupCallManager.getInstance().onReceiveInviteNew(pendingInviteTmp);
							finish();
						}
					}).create().show();
				} else {
					// With no unsupported members, the activity finishes at once.
					finish();
				}
				break;
			case 3006:
				showErrorMessage(getString(R.string.baba_group_maxcap, String.valueOf(maxCount)));
				break;
			case 13004:
				GroupCallDialogs.getInstance().showDeviceUnsupportedDialog(this);
				break;
			case 13006:
				// This case reuses the variables declared in case 193, because a switch shares one
				// scope. Blocked and unsupported ids are gathered into removeUids and dropped from
				// the selection; if both lists are empty, the minimum-selection dialog appears
				// instead.
				blockList = (List<Long>) intent.getSerializableExtra("blockList");
				notSupportList = (List<Long>) intent.getSerializableExtra("notSupportList");
				
				boolean blockEmpty = true;
				boolean notSupportEmpty = true;
				
				Set<Long> removeUids = new HashSet<Long>();
						
				if(blockList != null && blockList.size() > 0){
					showErrorMessage(getString(R.string.group_decline_join, getDisplayNames(blockList)));
					blockEmpty = false;
					removeUids.addAll(blockList);
				}
				
				if(notSupportList != null && notSupportList.size() > 0){
					GroupCallDialogs.getInstance().showUnsupportedMembersDialog(this, notSupportList, true);
					notSupportEmpty = false;
					removeUids.addAll(notSupportList);
				}
			
				if(blockEmpty && notSupportEmpty){
					GroupCallDialogs.getInstance().showMinSelectDialog(this);
				}
				applyMemberSelection(removeUids);
				break;
			case 13005:
				GroupCallDialogs.getInstance().showUnsupportedCountryDialog(this);
				break;
			default:
				showErrorDialog(R.string.network_error, code);
				break;
			}
		} else if("action_groupvoip_invitemember".equals(action)){
			int error = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			dismissLoading();
			
			switch (error) {
			case 193:
				// addMemberFail keeps the screen open and shows the unsupported members. Otherwise
				// the activity returns RESULT_OK, with notSupportList attached only when it is
				// non-empty.
				boolean addMemberFail = intent.getBooleanExtra("addmemberfail", false);
				List<Long> blockList = (List<Long>) intent.getSerializableExtra("blockList");
				List<Long> notSupportList = (List<Long>) intent.getSerializableExtra("notSupportList");
				Set<Long> removeUids = (Set<Long>)intent.getSerializableExtra("removeUids");

				if(blockList != null && blockList.size() > 0){
					showErrorMessage(getString(R.string.group_decline_join, getDisplayNames(blockList)));
				}
				
				// Ids sent back in removeUids are removed from the fragment's selection before
				// either path is taken.
				if(removeUids != null && removeUids.size() > 0){
					applyMemberSelection(removeUids);
				}
				
				if(addMemberFail){
					if(notSupportList != null && notSupportList.size() > 0){
						GroupCallDialogs.getInstance().showUnsupportedMembersDialog(this, notSupportList, false);
					}
				} else {
					Intent intentRet = new Intent();
					if(notSupportList != null && notSupportList.size() > 0){
						// The cast chooses the Serializable overload of putExtra.
						intentRet.putExtra("notSupportList", (Serializable)notSupportList);
					}
					setResult(RESULT_OK, intentRet);
					finish();
				}
				break;
			case 3006:
				showErrorMessage(getString(R.string.baba_group_maxcap, String.valueOf(maxCount)));
				break;
			default:
				showErrorDialog(R.string.network_error, code);
				break;
			}
			
		}
	}

	
	/**
	 * Joins display names with commas and returns "" for null. An unknown user adds no name but
	 * still adds its comma, so [Ann, unknown, Cat] gives "Ann,,Cat".
	 */
	private String getDisplayNames(List<Long> uids){
		if(uids == null){
			return "";
		}
		
		int size = uids.size();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < size; i++){
			UserModel user = UserDataManager.getUser(uids.get(i));
			if(user != null){
				sb.append(user.getDisplayName());
			}
			
			if(i < size - 1){
				sb.append(",");
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public void onSelectionChanged(final int count) {
		postSafely(new Runnable() {

			@Override
			public void run() {
				if (count > 0) {
					setTitleText(getString(R.string.baba_ios_selectcontact) + "(" + count + ")");
					setRightButtonEnabled(true);
				} else {// not allow to apply empty group
					setTitle(R.string.baba_ios_selectcontact);
					setRightButtonEnabled(false);
				}
			}
		});
	}

	/**
	 * Every title gets a two-space prefix; the null check covers calls made before initActionBar
	 * sets titleView.
	 */
	public void setTitleText(String title) {
		if(titleView != null)
			titleView.setText("  " + title);
	}
	
	@Override
	public void setTitle(int titleId) {
		setTitleText(getString(titleId));
	}
	
	@Override
	public void onLimitReached() {
		postSafely(new Runnable() {

			@Override
			public void run() {
				showErrorMessage(getString(R.string.baba_group_maxcap, String.valueOf(maxCount)));
			}
		});
	}
	
	//从选中列表中去掉对应人
	private void applyMemberSelection(Set<Long> removeUids){
		// Does nothing for null or empty input, or when the current fragment is not a
		// ContactSelectFragment. Otherwise it removes the ids and refreshes the title and button
		// from the new selection size.
		if(removeUids == null || removeUids.size() == 0){
			return;
		}
		
		BaseFragment2 fragment2 = fragmentSwitcher.getCurrentFragment();
		if(fragment2 != null && fragment2 instanceof ContactSelectFragment){
			ContactSelectFragment contactSelectFragment = (ContactSelectFragment) fragment2;
			contactSelectFragment.removeSelected(removeUids);
			
			onSelectionChanged(contactSelectFragment.getSelectedSize());
		}
	}
	
	//应用挑选人结果
	private void applyMemberChanges(Set<Long> selectUids, Set<Long> removeUids){
		//刷新数据
		
		BaseFragment2 fragment2 = fragmentSwitcher.getCurrentFragment();
		// Both sets come straight from the result extras and may be null; they are passed to
		// updateSelection as they are.
		if(fragment2 != null && fragment2 instanceof ContactSelectFragment){
			ContactSelectFragment contactSelectFragment = (ContactSelectFragment) fragment2;
			contactSelectFragment.updateSelection(selectUids, removeUids);
			onSelectionChanged(contactSelectFragment.getSelectedSize());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result without data is ignored. requestCode is not checked, so any RESULT_OK result
		// carrying these extras updates the selection.
		if(data == null){
			return;
		}
		
		if(resultCode == RESULT_OK){
			applyMemberChanges((Set<Long>)data.getSerializableExtra(keySelectUidList), (Set<Long>)data.getSerializableExtra(keyRemoveList));
		}
	}
}
