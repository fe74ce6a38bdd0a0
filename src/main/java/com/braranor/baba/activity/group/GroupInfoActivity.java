/*
 * Shows a group's detail screen as a fragment: a header with the avatar and a shrinking title, an
 * inline member list, and rows and switches for mute, favourite, join approval, media, invite
 * link, block list, clearing history and leaving. onCreate2 resolves the group from the intent and
 * the logged-in user, and createView then builds the views and runs refreshPermissionViews,
 * refreshGroupInfo and refreshMembers, which all read the shared fields group, admins, canEdit and
 * currentUser. User actions send requests through GroupFacade, GroupRpcRequestService and
 * AccountRequestManager. Results come back as broadcasts that handleBroadcast turns into toasts,
 * switch resets or a full refresh. Member rows are built by a background loader that posts to the
 * UI thread, and scroll callbacks shrink the title and fade the avatar as the header collapses.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.group.member.GroupMemberItem;
import com.braranor.baba.activity.setting.ImageBlob;
import com.braranor.baba.activity.setting.ImageSendItem;
import com.braranor.baba.activity.setting.SettingBackgroundActivity;
import com.braranor.baba.activity.setting.SettingViewAvatarActivity;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.TouchVelocityTracker;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbyUtils;
import com.braranor.cocovoice.activity.social.groupnearby.GroupTagUtils;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollView;
import com.braranor.cocovoice.uiwidget.observablelistview.ScrollCallbacks;
import com.braranor.cocovoice.uiwidget.observablelistview.ScrollState;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as the member-click target, the scroll listener for the collapsing header, and the
 * ChatMediaListener through which PictureHelper hands back a picked or captured picture.
 */
public class GroupInfoActivity extends ActionBarBaseFragment implements GroupMemberItem.MemberClickListener, ScrollCallbacks, ChatMediaListener {
	/**
	 * Current group snapshot, replaced whole when a group-table row-replace broadcast for the same
	 * id arrives, so admins, canEdit and the views derived from it are recomputed after each swap.
	 */
	private GroupModel group = null;
	private TextView memberCountText = null;
	private TextView showAllText = null;
	private LinearLayout membersLayout = null;
	private TextView mediaText = null;
	private TextView backgroundText = null;
	private TextView clearText = null;
	private TextView leaveText = null;
	private View blockLayout = null;
	private ImageView addIcon = null;
	private TextView addMemberText = null;
	/**
	 * Builds member rows off the UI thread; it is set to null in onDestroy, which is why
	 * refreshMembers checks it before waking it.
	 */
	private GroupMemberLoader memberLoader = new GroupMemberLoader();
	/**
	 * Kept so onStop can dismiss an open member action sheet.
	 */
	private ActionSheet memberMenu;
	private PictureHelper photoPicker = null;
	private boolean isSocialGroup;

	/**
	 * User ids of the group's admins; a null or empty list makes isAdmin false for everyone, and
	 * refreshGroupInfo reloads it from the group.
	 */
	private List<Long> admins = null;
	/**
	 * Member whose action sheet was opened last; adminMenuListener and showRemoveMemberDialog read
	 * it after the sheet or dialog closes, so onMemberClick stores it before anything else.
	 */
	private long selectedUserId;

	/**
	 * Whether the current user is still a member; recomputed in onCreate2 and in every
	 * refreshPermissionViews call, and passed to each row to enable its click area.
	 */
	private boolean canEdit = true;
	/**
	 * Computed once in onCreate2 and not updated by the group-table refresh, so leaveGroupDialog
	 * uses the creator status seen when the screen opened.
	 */
	private boolean isCreator;
	private UserModel currentUser;
	/**
	 * Held so showClearDialog can refuse to stack a second confirmation while one is showing, and
	 * so its buttons can dismiss it.
	 */
	private AlertDialog confirmDialog = null;

	private RelativeLayout addMemberLayout = null;
	private RelativeLayout inviteLinkLayout = null;

	private SwitchCompat muteSwitch = null;
	private SwitchCompat saveContactSwitch = null;

	private View approveLayout = null;
	private SwitchCompat approveSwitch = null;

	private TextView titleText;
	private View flexibleSpaceView;
	private ImageViewEx avatarView;
	/**
	 * Header height in pixels from the flexible_space_height dimension; it is the scroll range
	 * over which the title shrinks and the avatar fades.
	 */
	private int flexibleSpaceHeight;
	/**
	 * Member cap shown as the denominator of the member count; social groups replace it with the
	 * group's own maximum in onCreate2.
	 */
	private int maxMemberCount = SomaConfigManager.getInstance().getMaxGroupMembers();

	private BitmapLoader imageLoader;
	/**
	 * screenWidth and avatarHeight bound the size at which the cached full-size avatar is decoded.
	 */
	private int screenWidth;
	private int avatarHeight;
	
	/**
	 * URLs of avatar downloads in flight, keyed so downloadAvatar starts at most one request per
	 * URL; an entry is removed on success or once retries run out.
	 */
	private HashMap<String, ImageView> loadingAvatars = new HashMap<String, ImageView>();

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		// The group id travels in the "cocoIdIndex" extra; -1 is used when the extra is missing.
		long groupId = getIntent2().getLongExtra("cocoIdIndex", -1);
		group = GroupFacade.getGroup(groupId);
		// Without a group or a logged-in user the fragment removes itself and returns before
		// photoPicker, canEdit, isCreator or admins are set.
		if (group == null) {
			AZusLog.e("GroupinfoActivity", "GroupinfoActivity groupid from intent_extra_group_id = " + groupId + " , groupModel = null");
			removeSelfFromContainer();
			return;
		}
		currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser == null) {
			AZusLog.e("GroupinfoActivity", "GroupinfoActivity current user = null finish()");
			removeSelfFromContainer();
			return;
		}
		// This fragment is passed as both host and media listener, so a picked or captured picture
		// comes back through onFileReady.
		photoPicker = new PictureHelper(activity, this, this);
		isSocialGroup = group.isSocialGroup();
		// Social groups carry their own member cap, which replaces the configured default.
		if (isSocialGroup){ 
			maxMemberCount = group.getMaxCount();
		} 
		// Order matters here: canEdit and isCreator need both group and currentUser, which were
		// checked for null above.
		canEdit = isCurrentUserInGroup();
		isCreator = group.getCreator() == currentUser.getUserId();
		admins = group.getAdminStringToList();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isDestroyed()) {
			return null;
		}

		View view = LayoutInflater.from(activity).inflate(R.layout.activity_baba_groupinfo, null);
		initViews2(view);
		setContentView2(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (memberLoader != null){
			memberLoader.destroy();
			memberLoader = null;
		}

	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, returning -1 when the attribute has
	 * no value.
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = activity.obtainStyledAttributes(typedValue.data, textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		// The TypedArray is recycled right after reading so it goes back to the pool and is not
		// touched again.
		a.recycle();
		return actionBarSize;
	}

	/**
	 * Finds every view, wires click and switch listeners, shows or hides the social-group rows,
	 * then fills data through the three refresh methods.
	 */
	private void initViews2(View view){
		toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
		setNavigationBackVisible(true);
		toolbar.setBackgroundColor(getResources2().getColor(R.color.transparent));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		flexibleSpaceView = view.findViewById(R.id.flexible_space);
		titleText = (TextView) view.findViewById(R.id.title);
		ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
		scrollView.setScrollViewCallbacks(this);
		flexibleSpaceHeight = getResources2().getDimensionPixelSize(R.dimen.flexible_space_height);
		// Content starts below the expanded header: the body's top padding and the flexible
		// space's height both equal header height plus toolbar height, so a 200 px header with a
		// 56 px toolbar gives 256 px.
		final int actionBarSize = getActionBarSize();
		int flexibleSpaceAndToolbarHeight = flexibleSpaceHeight + actionBarSize;
		view.findViewById(R.id.body).setPadding(0, flexibleSpaceAndToolbarHeight, 0, 0);
		ViewGroup.LayoutParams lp = flexibleSpaceView.getLayoutParams();
		lp.height = flexibleSpaceAndToolbarHeight;

		imageLoader = new BitmapLoader(BabaApplication.getAppContext(), null, null);
		screenWidth = DisplayUtils.getScreenWidth();
		// The decode height is the screen height minus 25 dp in pixels; a 1920 px tall screen at
		// density 3 gives 1920 - 75 = 1845.
		avatarHeight = DisplayUtils.getScreenHeight() - (int)(DisplayUtils.getScreenDensity() * 25.0f);

		avatarView = (ImageViewEx)view.findViewById(R.id.profile_avatar);
		membersLayout = (LinearLayout) view.findViewById(R.id.group_members_layout);
		memberCountText = (TextView) view.findViewById(R.id.group_count);
		addMemberLayout = (RelativeLayout) view.findViewById(R.id.chatinfo_addMember_layout);
		inviteLinkLayout = (RelativeLayout) view.findViewById(R.id.chatinfo_invitebylink_layout);
		backgroundText = (TextView) view.findViewById(R.id.chatinfo_background);
		clearText = (TextView) view.findViewById(R.id.chatinfo_clear);
		leaveText = (TextView) view.findViewById(R.id.chatinfo_leave);
		mediaText = (TextView) view.findViewById(R.id.chatinfo_media);
		muteSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_mute);
		saveContactSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_savecon);
		showAllText = (TextView) view.findViewById(R.id.showall_tv);
		approveLayout = view.findViewById(R.id.sgp_approve_layout);
		approveSwitch = (SwitchCompat) view.findViewById(R.id.sgp_approve_switchbtn);
		addIcon = (ImageView) view.findViewById(R.id.add_icon);
		addMemberText = (TextView) view.findViewById(R.id.add_member_text);
		// The background row is hidden here but still gets the click listener and has its enabled
		// state toggled by refreshPermissionViews.
		backgroundText.setVisibility(View.GONE);

		// The generic block row is hidden and the group-specific block row is shown;
		// refreshPermissionViews hides it again for everyone except social-group admins.
		view.findViewById(R.id.chatinfo_block_layout).setVisibility(View.GONE);
		view.findViewById(R.id.chatinfo_saveContact_layout).setVisibility(View.VISIBLE);
		leaveText.setVisibility(View.VISIBLE);
		blockLayout = view.findViewById(R.id.groupinfo_block_layout);
		blockLayout.setVisibility(View.VISIBLE);
		blockLayout.setOnClickListener(onClickListener);
		avatarView.setOnClickListener(onClickListener);
		addMemberLayout.setOnClickListener(onClickListener);
		backgroundText.setOnClickListener(onClickListener);
		clearText.setOnClickListener(onClickListener);
		leaveText.setOnClickListener(onClickListener);
		showAllText.setOnClickListener(onClickListener);
		inviteLinkLayout.setOnClickListener(onClickListener);
		mediaText.setOnClickListener(onClickListener);
		// Toggling mute writes the silent flag for this group at once; an action_marksilent_end
		// broadcast with code 194 later re-reads the stored flag into the switch.
		AppUtils.bindCheckListener(muteSwitch, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AZusLog.d("GroupinfoActivity", "dianj  isChecked == " + isChecked);
				GroupFacade.setGroupSilent(group.getId(), isChecked);
			}
		});
		// Unchecking removes the group from favourites; checking adds it and, when the config
		// trigger is on, records the invite trigger and may show the invite prompt.
		AppUtils.bindCheckListener(saveContactSwitch, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false) {
					AccountRequestManager.getInstance().removeGroupFromFavorite(group.getId());
				} else {
					AccountRequestManager.getInstance().addGroupToFavorite(group.getId());
					if(SomaConfigManager.getInstance().isTriggerAddGroupFavorites()){
						InviteShareHelper.onInviteTriggered("add_group_favorites");
						InviteShareHelper.showInvitePromptIfDue(activity);
					}
				}
			}
		});

		// commitHost runs before the approval request is sent; the
		// ACTION_updateSocialGroupJoinApproval broadcast later either flags the host as updated or
		// resets the switch from the group.
		AppUtils.bindCheckListener(approveSwitch, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

				commitHost();
				GroupRpcRequestService.updateSocialGroupJoinApproval(group.getId(), isChecked);
			}
		});

		// Social groups show description, language and tag rows; the group id row is hidden in
		// both branches even though its text is still filled below.
		if (isSocialGroup) {
			view.findViewById(R.id.group_info_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.group_desc_parent).setVisibility(View.VISIBLE);
			view.findViewById(R.id.language_row).setVisibility(View.VISIBLE);
			view.findViewById(R.id.groupid_row).setVisibility(View.GONE);
			view.findViewById(R.id.tag_row).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.group_desc)).setText(group.getDiscription());
			((TextView) view.findViewById(R.id.language_row_text)).setText(LanguageManager.getInstance().getLanguageName(group.getLanguage()));
			TextView tag_row_text = (TextView) view.findViewById(R.id.tag_row_text);
			// The stored tag index is mapped to a tag and then to a string resource; a
			// non-positive resource id leaves the tag text as laid out.
			int tag_string_id = GroupTagUtils.getTagNameRes(GroupTagUtils.getTagByIndex(group.getTag()));
			if(tag_string_id>0) {
				tag_row_text.setText("#" + AppUtils.getStringRes(tag_string_id));
			}
			((TextView) view.findViewById(R.id.groupid_row_text)).setText("" + group.getId());
		} else {
			view.findViewById(R.id.group_info_layout).setVisibility(View.GONE);
			view.findViewById(R.id.group_desc_parent).setVisibility(View.GONE);
			view.findViewById(R.id.groupid_row).setVisibility(View.GONE);
			view.findViewById(R.id.language_row).setVisibility(View.GONE);
			view.findViewById(R.id.tag_row).setVisibility(View.GONE);
		}

		// refreshPermissionViews runs first so canEdit is current before refreshMembers queues row
		// building that reads it.
		refreshPermissionViews();
		refreshGroupInfo();
		refreshMembers();
	}
	
	/**
	 * Single listener for every clickable row, dispatched on view id; each case reads the current
	 * group field.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.chatinfo_background: {
					Intent intent = new Intent(getContext(), SettingBackgroundActivity.class);
					intent.putExtra("KEY_TYPE", 2);
					intent.putExtra("KEY_UID", group.getId());
					startActivity2(intent);
					break;
				}
				case R.id.profile_avatar: {
					// A member tapping the avatar picks a new photo when either the full or the
					// preview URL is empty, and opens the viewer otherwise; non-members get no
					// action.
					if (group != null && canEdit) {
						if (TextUtils.isEmpty(group.getGroupOriginalAvatar()) || TextUtils.isEmpty(group.getGroupAvatar())) {
							showPhotoPicker();
						} else {
							openAvatarViewer();
						}		
					}
					break;
				}
				case R.id.chatinfo_addMember_layout: {
					// In a social group only admins pick new members; everyone else shares an
					// invite link through sendInvite.
					if (isSocialGroup){
						if (isAdmin(currentUser.getUserId())) {
							openAddMember();
						} else {
							sendInvite();
						} 
					} else {
						openAddMember();
					}
					break;
				}
				case R.id.showall_tv: {
					CallUtil.openChatByCocoIdOfType(activity, group.getId(), 20);
					break;
				}
				case R.id.edit_view: {
					// Renaming is offered only while the current user is a member.
					if (canEdit) {
						Intent intent = new Intent(getContext(), UpdateGroupNameActivity.class);
						intent.putExtra("cocoIdIndex", group.getId());
						startActivity2(intent);
					}
					break;
				}
				case R.id.chatinfo_leave: {
					leaveGroupDialog();
					break;
				}
				case R.id.chatinfo_clear: {
					showClearDialog();
					break;
				}
				case R.id.chatinfo_media: {
					Intent intent = new Intent();
					intent.putExtra("CHAT_TYPE", ChatConstants.CHAT_TYPE_GROUP);
					// The session id is the group id in string form.
					intent.putExtra("intent_picture_msg_sessionid", group.getId() + "");
					MainTabNavigator.open(activity, 3, intent);

					break;
				}
				case R.id.chatinfo_invitebylink_layout:{
					showInviteLinkPage();
					break;
				}
				case R.id.groupinfo_block_layout:{
					Intent intent = new Intent();
					intent.putExtra("cocoIdIndex", group.getId());
					MainTabNavigator.open(activity, 216, intent);
					break;
				}
			}
		}
	};

	/**
	 * Opens the invite link page unless the device is offline and the group has no stored share
	 * link; with a stored link the page opens offline too.
	 */
	private void showInviteLinkPage(){
		if(!AppUtils.isNetworkConnected() && TextUtils.isEmpty(group.getShareLink())){
			showNetworkError();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(getContext(), InviteLinkActivity.class);
		intent.putExtra("cocoIdIndex", group.getId());
		startActivity2(intent);
	}

	/**
	 * Recomputes canEdit and sets visibility and enabled state for every permission-dependent
	 * view, plus the edit menu item: id 2 opens the social-group editor for admins, id 1 opens the
	 * rename screen in plain groups, and non-members lose both.
	 */
	private void refreshPermissionViews(){
		canEdit = isCurrentUserInGroup();
		if (canEdit) {
			leaveText.setVisibility(View.VISIBLE);
			addMemberLayout.setVisibility(View.VISIBLE);
			backgroundText.setEnabled(true);
			saveContactSwitch.setEnabled(true);
			muteSwitch.setEnabled(true);
			if (isSocialGroup){
				if (isAdmin(currentUser.getUserId())) {
					approveLayout.setVisibility(View.VISIBLE);
					blockLayout.setVisibility(View.VISIBLE);
					// Social-group admins see the leave row relabelled with the delete-group text,
					// matching leaveGroupDialog's dissolve branch for creators.
					leaveText.setText(R.string.group_chat_delete_button);
					addMenuItem(2, new MenuItemInfo(2, R.string.opinion_edit, R.drawable.ic_mode_edit,
						0, new MenuItemListener() {
					@Override
					public void onActionSelected() {
						GroupNearbyUtils.showGroupModel(GroupInfoActivity.this, group);
					}
				}));
				} else {
					// Non-admins in a social group see the add row turned into an invitation row,
					// which the click listener routes to sendInvite.
					addIcon.setImageResource(R.drawable.ic_group_info_invitation);
					addMemberText.setText(R.string.baba_social_group_GCI);
					blockLayout.setVisibility(View.GONE);
					approveLayout.setVisibility(View.GONE);
				}
			} else {
				approveLayout.setVisibility(View.GONE);
				blockLayout.setVisibility(View.GONE);
				addMenuItem(1, new MenuItemInfo(1, R.string.opinion_edit, R.drawable.ic_mode_edit,
						0, new MenuItemListener() {
					@Override
					public void onActionSelected() {
						if (canEdit) {
							Intent intent = new Intent(getContext(), UpdateGroupNameActivity.class);
							intent.putExtra("cocoIdIndex", group.getId());
							startActivity2(intent);
						}
					}
				}));
			}
			// The menu is rebuilt after items are added or removed so the toolbar reflects the
			// change.
			refreshMenu();
		} else {
			approveLayout.setVisibility(View.GONE);
			blockLayout.setVisibility(View.GONE);
			leaveText.setVisibility(View.GONE);
			addMemberLayout.setVisibility(View.GONE);
			backgroundText.setEnabled(false);
			saveContactSwitch.setEnabled(false);
			muteSwitch.setEnabled(false);

			removeMenuItem(1);
			removeMenuItem(2);
			refreshMenu();
		}

	}

	/**
	 * Offers gallery (item 0) and, unless a group call is active, camera (item 1); the result
	 * reaches onActivityResult2 and then onFileReady through photoPicker.
	 */
	private void showPhotoPicker() {
		ActionSheet menu = ActionSheetFactory.create(getContext());
		menu.setTitle(R.string.Photo);
		menu.addItem(0, R.string.baba_photo_gallery);
		if (!CallStateManager.getInstance().isGroupCallActive()) {
			menu.addItem(1, R.string.send_photo_camera);
		}
		menu.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemSelected(Context context, int which) {
				switch (which) {
					case 0:
						// updateChecked is set before leaving for the picker or camera, in both
						// branches alike.
						CocoBaseActivity.updateChecked.set(true);
						photoPicker.pickPicture();
						break;
					case 1:
						CocoBaseActivity.updateChecked.set(true);
						photoPicker.takePhoto();
						break;
				}
			}
		});

		menu.show();
	}

	/**
	 * Opens the full-screen avatar viewer with the original URL as image and the preview URL as
	 * preview; the item kind depends on isSocialGroup and the group model rides along in the item.
	 */
	private void openAvatarViewer() {
		ImageBlob blob = new ImageBlob();
		blob.imgUrl = group.getGroupOriginalAvatar();
		blob.prevUrl = group.getGroupAvatar();
		ImageSendItem item = new ImageSendItem(isSocialGroup ? ImageSendItem.KIND_VIDEO : ImageSendItem.KIND_PHOTO);
		item.addBlob(blob);
		item.setLocalPath(group.getDisplayName());
		item.setModel(group);
		Intent intent = new Intent(getContext(), SettingViewAvatarActivity.class);
		intent.putExtra("intent_key_image_blob", item);
		startActivity2(intent);
	}

	/**
	 * Opens member selection in add-user mode for this group id.
	 */
	private void openAddMember() {
		Intent intent = new Intent(getContext(), SelectGroupMembersActivity.class);
		intent.putExtra("cocoIdIndex", group.getId());
		intent.setAction(SelectGroupMembersActivity.actionSourceAddGroupUser);
		startActivity2(intent);
	}

	/**
	 * Needs a connection; the share-link request is tagged with this fragment's key so
	 * handleBroadcast acts only on the matching action_getgroup_sharelink reply and then opens
	 * ForwardActivity.
	 */
	private void sendInvite() {
		if (!AppUtils.isNetworkConnected()) {
			AppUtils.showNoConnectivityDialog(getContext());
			return;
		}

		commitHost();
		GroupRpcRequestService.getInstance().getGroupShareLink(group.getId(), getFragmentKey());
	}

	/**
	 * Prefers the cached full-size avatar decoded to screen bounds; if there is no cached file or
	 * the decode returns null, it shows the preview URL over the default placeholder and starts a
	 * download that swaps in the full image later.
	 */
	private void loadGroupAvatar() {
		String url = group.getGroupOriginalAvatar();
		if (!TextUtils.isEmpty(url)) {
			String filePath = getCachedFilePath(url);
			Bitmap bmp = null;
			if (!TextUtils.isEmpty(filePath)) {
				bmp = BitmapLoader.getBitmapByWidth(filePath, screenWidth, 0, avatarHeight);
			}
			if (bmp == null) {
				avatarView.loadImage(group.getGroupAvatar(), getResources2().getDrawable(R.drawable.groups_default_add_pic));
				downloadAvatar(url);
			} else {
				setAvatarBitmap(bmp);
			}
		} else {
			avatarView.loadImage(group.getGroupAvatar(), getResources2().getDrawable(R.drawable.groups_default_add_pic));
		}
	}

	/**
	 * Fills the title, avatar and member count, reloads admins, asks UserDataManager to fetch
	 * every member's profile, and sets the invite-link row and all three switches; 37 members in a
	 * group capped at 500 shows "37/500".
	 */
	private void refreshGroupInfo() {
		titleText.setText(group.getDisplayName());

		loadGroupAvatar();

		memberCountText.setText(group.getMemberCount() + "/" + maxMemberCount);
		admins = group.getAdminStringToList();
		// Fetched profiles arrive later as user-table broadcasts, which refresh the matching rows.
		UserDataManager.fetchUsers(new ArrayList<>(group.getUserIdSet()));
		// Both branches give the same result: the invite-link row is visible only to admins.
		if (isSocialGroup) {
			if (isAdmin(currentUser.getUserId())) {
				inviteLinkLayout.setVisibility(View.VISIBLE);
			} else {
				inviteLinkLayout.setVisibility(View.GONE);
			}
		} else {
			if (isAdmin(currentUser.getUserId())) {
				inviteLinkLayout.setVisibility(View.VISIBLE);
			} else {
				inviteLinkLayout.setVisibility(View.GONE);
			}

		}
		refreshMuteSwitch();
		refreshSaveContactSwitch();
		refreshApproveSwitch();
	}

	/**
	 * Returns null for an empty URL, otherwise the path FileCacheStore maps the URL to.
	 */
	String getCachedFilePath(String url){
		if (TextUtils.isEmpty(url))
			return null;
		return FileCacheStore.getCacheFilePathByUrl(url);
	}

	private void refreshMuteSwitch() {
		boolean isSlient = SilentUserHelper.isSilentUser(group.getId(), 1);
		muteSwitch.setChecked(isSlient);
	}

	private void refreshSaveContactSwitch() {
		boolean isInContact = UserPrefs.isGroupFavourite(group.getId());
		saveContactSwitch.setChecked(isInContact);
	}

	private void refreshApproveSwitch() {
		approveSwitch.setChecked(group.isApproval());
	}

	/**
	 * Wakes the loader so doWork rebuilds the rows; after onDestroy the loader is null and this
	 * does nothing.
	 */
	private void refreshMembers() {
		if (memberLoader != null) {
			memberLoader.wakeUp();
		}
	}

	/**
	 * doWork reads the sorted member ids off the UI thread and posts one Runnable that reuses,
	 * adds or removes row views and binds them; if the id list is null nothing is posted.
	 */
	private class GroupMemberLoader extends AsyncLoader {
		@Override
		protected void doWork() {
			if (group != null) {
				final List<Long> members = GroupFacade.getSortedMemberIds(group);
				if (members != null) {
					post(new Runnable() {
						@Override
						public void run() {
							// At most 10 members are listed inline; the rest are reached via "show all".
							int count = membersLayout.getChildCount();
							// With rows already present they are reused: for ten or fewer members
							// the row count is matched to the member count, so 4 rows and 7
							// members adds 3 rows, and 7 rows with 4 members removes the 3 rows
							// from index 4.
							if (0 != count) {
								if (members.size() <= 10){
									if (count < members.size()){
										for (int i = 0; i < (members.size() - count); i++){
											View view = LayoutInflater.from(activity).inflate(R.layout.list_item_group_info_member, null);
											membersLayout.addView(view);
										}
									}else if (count > members.size()){
										membersLayout.removeViews(members.size(), count - members.size());
									}
									showAllText.setVisibility(View.GONE);
								}else{
									// With more than ten members the row count is raised to ten
									// and "show all" is shown.
									if (count < 10){
										for (int i = 0; i < (10 - count); i++){
											View view = LayoutInflater.from(activity).inflate(R.layout.list_item_group_info_member, null);
											membersLayout.addView(view);
										}
									}else if (count > 10){
										membersLayout.removeViews(members.size(), count - 10);
									}
									showAllText.setVisibility(View.VISIBLE);
								}
								
								// Binds rows in member order and stops after index 9, so only the
								// first ten ids are bound.
								int i = 0;
								for (Long userId : members) {
									View memberView = membersLayout.getChildAt(i);
									refreshMember(memberView, userId, isAdmin(userId), canEdit);
									if(i == 9)
										break;
									i++;
								}
							} else {
								// First build: with 12 members, rows are inflated and bound for
								// the first ten and the loop breaks when childCount reaches 9.
								if (members.size() > 10) {
									int childCount = 0;
									for (Long userId : members) {
										View view = LayoutInflater.from(activity).inflate(R.layout.list_item_group_info_member, null);
										refreshMember(view, userId, isAdmin(userId), canEdit);
										membersLayout.addView(view);
										if(childCount == 9)
											break;
										childCount++;
									}
									showAllText.setVisibility(View.VISIBLE);
								} else {
									// Ten or fewer members each get a row and "show all" is
									// hidden.
									for (Long userId : members) {
										View view = LayoutInflater.from(activity).inflate(R.layout.list_item_group_info_member, null);
										refreshMember(view, userId, isAdmin(userId), canEdit);
										membersLayout.addView(view);
									}
									showAllText.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * The long is boxed to Long for contains, so it matches the admin ids held in the list.
	 */
	private boolean isAdmin(long userId) {
		if (null == admins || admins.size() == 0) {
			return false;
		}
		return admins.contains(userId);
	}

	private boolean isCurrentUserInGroup() {
		return group.isMeInGroup();
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		super.onActivityResult2(requestCode, resultCode, data);
		AZusLog.e("GroupinfoActivity", "onActivityResult");
		if (photoPicker == null)
			return;
		photoPicker.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onFileReady(File f, ChatMessageModel msgModel) {
		if (f == null) {
			showNetworkError();
			AZusLog.e("GroupinfoActivity", "setPicture f==null");
			return;
		}
	    commitHost();
		new AvatarUploader(2, f.getAbsolutePath(), pictureCallback).startUpload();
	}

	@Override
	public Integer[] getVideoSize(File video) {
		return new Integer[]{720, 720};
	}

	/**
	 * onUploadFinished dismisses loading and passes the returned URL to
	 * GroupFacade.updateGroupAvatar; onUploadFailed shows the error and posts a reset of the
	 * avatar to the default placeholder.
	 */
	AvatarUploader.UploadCallback pictureCallback = new AvatarUploader.UploadCallback() {
		@Override
		public void onUploadFinished(boolean success, String objName, String url, String errorMessage) {
			dismissLoading();
			AZusLog.e("GroupinfoActivity", "setPicture callback url \uff1d " + url);
			GroupFacade.updateGroupAvatar(group.getId(), url);
		}
		@Override
		public void onUploadFailed(int errorCode) {
			showNetworkError();
			post(new Runnable() {
				@Override
				public void run() {
					avatarView.loadImage("", getResources2().getDrawable(R.drawable.groups_default_add_pic));
				}
			});
		}
		@Override
		public void onUploadProgress(long current, long total) {
		}
	};

	/**
	 * Action-sheet item ids are the string resources used as labels, so each case here pairs with
	 * an addItem call in onMemberClick, and every case acts on selectedUserId.
	 */
	protected ActionSheet.ActionSheetListener adminMenuListener = new ActionSheet.ActionSheetListener() {
		@Override
		public void onItemSelected(Context context, int itemId) {
			switch (itemId) {
				case R.string.sem_name:
					BibiTalkManager.startCall(activity, selectedUserId, "groupinfo");
					break;
				case R.string.baba_view_contact:
					CallUtil.openChatByCocoId(context, selectedUserId);
					break;
				case R.string.message:
					CallUtil.openChatSessionOfType(activity, "" + selectedUserId, ChatConstants.CHAT_TYPE_P2P);
					break;
				case R.string.send_voicecall_title:
					CallUtil.makeCall(activity, selectedUserId, 0);
					break;
				case R.string.send_videocall_title:
					CallUtil.makeCall(activity, selectedUserId, 1);
					break;
				case R.string.baba_group_removefromgroup:
					showRemoveMemberDialog();
					break;
				case R.string.baba_group_makeadmin:
					// Each group change calls commitHost before the request; the outcome arrives
					// later through handleBroadcast.
					commitHost();
					GroupFacade.removeGroupMember(group.getId(), selectedUserId);
					break;
				case R.string.baba_group_canceladmin:
					commitHost();
					GroupFacade.removeGroupAdmin(group.getId(), selectedUserId);
					break;
				case R.string.baba_social_group_blockfgr:
					commitHost();
					// The block end time is the server clock plus a fixed offset and is passed to
					// updateGroupSettings with both flags false.
					long blockTime = 1094004736L + SessionManager.getInstance().getServerTime();
					GroupFacade.updateGroupSettings(group.getId(), selectedUserId, false, false, blockTime);
					break;
			}
		}
	};

	/**
	 * Binds one row: name (the localized "me" text for the current user), note, admin badge, click
	 * area and avatar; a user missing from cache gets a placeholder model holding only the id.
	 */
	private void refreshMember(View view, final long userId, boolean isAdmin, boolean isCurrentUserAdmin) {
		UserModel userModel = UserDataManager.getUser(userId);
		if (null == userModel) {
			userModel = new UserModel();
			userModel.setUserId(userId);
		}
		RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
		TextView memberName = (TextView) view.findViewById(R.id.list_item_group_info_member_name);
		TextView midTes = (TextView) view.findViewById(R.id.list_item_group_info_member_note);
		ContactAvatarWidget avatar = (ContactAvatarWidget) view.findViewById(R.id.list_item_group_info_member_avatar);
		TextView adminName = (TextView) view.findViewById(R.id.list_item_group_info_member_admin);
		if (userModel != null) {
			if (null != currentUser) {
				if (currentUser.getUserId() == userModel.getUserId()) {
					EmojiManager.setEmojiText(memberName, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));
				} else {
					EmojiManager.setEmojiText(memberName, userModel.getNotificationName(true));
				}
			}
			EmojiManager.setEmojiText(midTes, userModel.getDisPlayNote());
		}

		adminName.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		// The last parameter receives canEdit from the loader, so non-members get rows that cannot
		// be tapped.
		itemLayout.setEnabled(isCurrentUserAdmin);
		MemberTag memberNameTag = (MemberTag) view.getTag();

		// The tag holds the bound user id and avatar URL; the avatar is reloaded only for a new
		// row, a different user, or the same user with a changed URL.
		if (memberNameTag == null) {
			avatar.setUserOrGroup(userModel,null);
			view.setTag(new MemberTag(userId, userModel.getAvatarPrevUrl()));
		} else if (memberNameTag.getUserId() != userModel.getUserId() || (memberNameTag.getUserId() == userModel.getUserId() && !AppUtils.equalsNullable(memberNameTag.getAvatarUrl(), userModel.getAvatarPrevUrl()))) {
			avatar.setUserOrGroup(userModel,null);
			view.setTag(new MemberTag(userId, userModel.getAvatarPrevUrl()));
		}

		// The listener is replaced on every bind so it captures this row's current userId.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMemberClick(userId);
			}
		});
	}

	/**
	 * Partial refresh for one user: updates the note and name, and reloads the avatar only when
	 * the tag is missing or the URL differs; a null model is ignored.
	 */
	private void refreshMemberView(View view, UserModel userModel) {
		if(userModel == null)
			return ;
		TextView memberName = (TextView) view.findViewById(R.id.list_item_group_info_member_name);
		TextView midTes = (TextView) view.findViewById(R.id.list_item_group_info_member_note);
		ContactAvatarWidget avatar = (ContactAvatarWidget) view.findViewById(R.id.list_item_group_info_member_avatar);
		EmojiManager.setEmojiText(midTes, userModel.getDisPlayNote());
		MemberTag memberNameTag = (MemberTag) view.getTag();

		if (memberNameTag == null || !AppUtils.equalsNullable(memberNameTag.getAvatarUrl(), userModel.getAvatarPrevUrl())) {
			avatar.setUserOrGroup(userModel, null);
		}
		if (null != currentUser) {
			if (currentUser.getUserId() == userModel.getUserId()) {
				EmojiManager.setEmojiText(memberName, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));
			} else {
				EmojiManager.setEmojiText(memberName, userModel.getNotificationName(true));
			}
		}
	}

	/**
	 * Finds the first row whose tag carries this user id and refreshes only that row; rows without
	 * a tag are skipped.
	 */
	private void refreshMemberByUser(UserModel userModel) {
		if (null != membersLayout) {
			int count = membersLayout.getChildCount();
			View view = null;
			for (int i = 0; i < count; i++) {
				view = membersLayout.getChildAt(i);
				if(null == view)
					continue;
				MemberTag memberNameTag = (MemberTag) view.getTag();
				if(null == memberNameTag)
					continue;
				if(memberNameTag.getUserId() == userModel.getUserId()){
					refreshMemberView(view, userModel);
					break;
				}
			}
		}
	}

	/**
	 * Per-row view tag pairing the bound user id with the avatar URL last loaded, used to skip
	 * avatar reloads.
	 */
	class MemberTag {
		long userId;
		String avatarUrl;

		public MemberTag(long cocoId, String avatarUrl) {
			this.userId = cocoId;
			this.avatarUrl = avatarUrl;
		}

		public long getUserId() {
			return userId;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}
	}

	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_getgroupinfo_end");
		intentFilter.addAction("action_send_blocklist_end");
		intentFilter.addAction("kDAOAction_ContactsTable");
		intentFilter.addAction("action_update_groupavatar_end");
		intentFilter.addAction("action_removeuser_end");
		intentFilter.addAction("ACTION_dissolveSocialGroup");
		intentFilter.addAction("action_make_admin_end");
		intentFilter.addAction("action_cancel_admin_end");
		intentFilter.addAction("ACTION_unBanGroupMember");
		intentFilter.addAction("action_blockContact_end");
		intentFilter.addAction("action_dealgroup_to_fav");
		intentFilter.addAction("action_marksilent_end");
		intentFilter.addAction("kDAOAction_UserTable");
		intentFilter.addAction("kDAOAction_UserTableBatch");
		intentFilter.addAction("kDAOAction_GroupTable");
		intentFilter.addAction("ACTION_updateSocialGroupJoinApproval");
		intentFilter.addAction("action_getgroup_sharelink");

		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowRemove");
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		AZusLog.d("GroupinfoActivity", "action == " + action);

		// Every group-table change dismisses loading, but only a change to this group's id
		// refreshes or closes the screen.
		if ("kDAOAction_GroupTable".equals(action)) {	
			dismissLoading();
			activity.dismissWaitingDialog();

			Set<String> categories = intent.getCategories();
			if (categories == null)
				return;
			if (categories.contains("kDAOCategory_RowReplace")) {
				GroupModel groupModel = (GroupModel) intent.getExtras().get("group");
				// A replaced row becomes the new snapshot and the info, members and permissions
				// are refreshed from it.
				if (groupModel != null && groupModel.getId() == group.getId()) {
					group = groupModel;
					refreshGroupInfo();
					refreshMembers();
					refreshPermissionViews();
					AZusLog.d("GroupinfoActivity", "只有当前group发生改变，才重新刷新");
				}
			} else if (categories.contains("kDAOCategory_RowRemove")) {
				GroupModel groupModel = (GroupModel) intent.getExtras().get("group");
				// When this group's row is removed the user is sent to the main tab.
				if (groupModel != null && groupModel.getId() == group.getId()) {
					AppUtils.buildMainTabIntent(activity, 0, true, false);
					AZusLog.d("GroupinfoActivity", "remove user finish page kDAOCategory_RowRemove");
				}
			}
		} else if ("action_removeuser_end".equals(action)) {
			dismissLoading();
			activity.dismissWaitingDialog();
		} else if ("action_make_admin_end".equals(action)) {
			dismissLoading();
			// ERRCODE defaults to 194 when absent; 193 shows nothing, and 194 and every other code
			// show the network error with the code extra.
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193:
					break;
				case 194:
					showErrorToast(R.string.network_error, code);
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("action_cancel_admin_end".equals(action)) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193:
					break;
				case 194:
					showErrorToast(R.string.network_error, code);
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("ACTION_unBanGroupMember".equals(action)) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193:
					break;
				case 194:
					showErrorToast(R.string.network_error, code);
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("action_update_groupavatar_end".equals(action)) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193:
					break;
				case 194:
					showErrorToast(R.string.network_error, code);
					// On a 194 failure, a group still without a preview URL is reset to the
					// default placeholder.
					if (TextUtils.isEmpty(group.getGroupAvatar())) {
						avatarView.loadImage("", getResources2().getDrawable(R.drawable.groups_default_add_pic));
					}
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("action_blockContact_end".equals(action)) {
			dismissLoading();
			// This reply uses the extra_errcode key with default 2; code 1 is silent, everything
			// else shows the error.
			int errcode = intent.getIntExtra("extra_errcode", 2);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 1:
					break;
				case 2:
					showErrorToast(R.string.network_error, code);
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("kDAOAction_ContactsTable".equals(action) || "kDAOAction_UserTableBatch".equals(action)) {
			refreshMembers();
		} else if ("kDAOAction_UserTable".equals(action)) {
			// A single user change refreshes only that member's row; without a user extra the
			// whole list is rebuilt.
			UserModel userModel = (UserModel) intent.getSerializableExtra("user");
			if (userModel != null) {
				refreshMemberByUser(userModel);
				AZusLog.d("GroupinfoActivity", "usermodel 局部刷新" + userModel.toString());
			} else {
				refreshMembers();
				AZusLog.d("GroupinfoActivity", "usermodel 全部刷新");
			}
		} else if ("action_send_blocklist_end".equals(action)) {
			// Shows the decline-join message naming the listed users one second after the
			// broadcast.
			final List<Long> blockList = (List<Long>) intent.getSerializableExtra("blockList");
			postDelayed2(new Runnable() {
				@Override
				public void run() {
					activity.showLoadingWithMessage(getFormatString(R.string.group_decline_join, joinMemberNames(blockList)));
				}
			}, 1000);
		} else if ("action_getgroupinfo_end".equals(action)) {
			// Code 3003 removes the current user from the local group and saves it.
			int errcode = intent.getIntExtra("extra_errcode", 2);
			if (errcode == 3003) {
				group.removeUser(currentUser.getUserId());
				GroupFacade.saveGroup(group);
			}
		} else if ("action_marksilent_end".equals(action)) {
			// Code 194, also the default when absent, re-reads the stored silent flag into the
			// mute switch.
			int errcode = intent.getIntExtra("ERRCODE", 194);
			switch (errcode) {
				case 194:
					refreshMuteSwitch();
					break;
				default:
					break;
			}
		} else if ("action_dealgroup_to_fav".equals(action)) {
			// Code 166, also the default when absent, re-reads the favourite flag into its switch.
			int errcode = intent.getIntExtra("extra_errcode", 166);
			switch (errcode) {
				case 166:
					refreshSaveContactSwitch();
					break;
				default:
					break;
			}
		} else if ("ACTION_updateSocialGroupJoinApproval".equals(action)) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			// Code 193 flags the host as updated; any other code resets the switch from
			// group.isApproval and shows the error.
			switch (errcode) {
				case 193:
					setHostFlag(R.string.Updated);
					break;
				default:
					refreshApproveSwitch();
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("ACTION_dissolveSocialGroup".equals(action)) {
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193:
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		} else if ("action_getgroup_sharelink".equals(intent.getAction())) {
			// Share-link replies are ignored unless their from extra equals this fragment's key,
			// 18.
			if (intent.getIntExtra("from", 0) != getFragmentKey()) {
				return;
			}
			dismissLoading();
			int errcode = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (errcode) {
				case 193: {
					// An empty link counts as a failure and shows the error with code -1.
					String shareLink = intent.getStringExtra("link");
					if (TextUtils.isEmpty(shareLink)) {
						showErrorToast(R.string.network_error, -1);
						return;
					}

					// Shares the link as a webclip titled "invite label-group name" with the group
					// description and preview avatar, opened in ForwardActivity with request code
					// 9010.
					Intent inviteIntent = new Intent();
					WebclipChatMessage webclipChatMessage = new WebclipChatMessage();
					webclipChatMessage.setTitle(AppUtils.getStringRes(R.string.baba_social_group_GCI) + "-" + group.getGroupName());
					webclipChatMessage.setUrl(shareLink);
					webclipChatMessage.setDescription(group.getDiscription());
					webclipChatMessage.setImage(group.getGroupAvatar());
					inviteIntent.putExtra("forward_msg", webclipChatMessage);
					inviteIntent.setClass(activity, ForwardActivity.class);
					startActivityForResult(inviteIntent, 9010);
				}
					break;
				case 194:
					showErrorToast(R.string.network_error, code);
					break;
				default:
					showErrorToast(R.string.network_error, code);
					break;
			}
		}
	}

	/**
	 * Joins display names with commas; users not in cache leave an empty slot, so three ids with
	 * the middle one unknown give "A,,C", and an empty list gives "".
	 */
	private String joinMemberNames(List<Long> blockList) {
		int size = blockList.size();
		StringBuffer memberNames = new StringBuffer();
		for (int i = 0; i < size; i++) {
			UserModel p = UserDataManager.getUser(blockList.get(i));
			if (null != p) {
				memberNames.append(p.getDisplayName());
			}
			if (i < size - 1) {
				memberNames.append(",");
			}
		}
		return memberNames.toString();
	}

	@Override
	public void onMemberClick(long userId) {
		selectedUserId = userId;
		if (userId == currentUser.getUserId() || !canEdit) {
			return;
		}
		memberMenu = ActionSheetFactory.create(activity);
		memberMenu.setListener(adminMenuListener);
		memberMenu.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
		UserModel userModel = UserDataManager.getUser(userId);
		// View contact is always offered; messaging and the SEM item need a friend or a linked
		// contact, voice calls need the pref, and video calls also need the version check.
		if (FriendFacade.isFriend(userId) || (userModel != null && userModel.getContactId() > 0)) {
			memberMenu.addItem(R.string.message, R.string.message);
			if (UserPrefs.isVoiceCallEnabled()) {
				memberMenu.addItem(R.string.send_voicecall_title, R.string.send_voicecall_title);
			}
			if (UserPrefs.isVideoCallEnabled() && VoipManager.isAndroidAbove14()) {
				memberMenu.addItem(R.string.send_videocall_title, R.string.send_videocall_title);
			}
			memberMenu.addItem(R.string.sem_name, R.string.sem_name);
		}
		// Only the creator can grant or revoke admin, and the offered item follows the target's
		// current role.
		if (group.getCreator() == currentUser.getUserId()) {
			if (isAdmin(userId)) {
				memberMenu.addItem(R.string.baba_group_canceladmin, R.string.baba_group_canceladmin);
			} else {
				memberMenu.addItem(R.string.baba_group_makeadmin, R.string.baba_group_makeadmin);
			}
		}
		// && binds tighter than ||, so the creator always gets remove (and block in social
		// groups), while an admin gets them only for non-admin targets.
		if (group.getCreator() == currentUser.getUserId() || isAdmin(currentUser.getUserId()) && !isAdmin(userId)) {
			if (isSocialGroup) {
				memberMenu.addItem(R.string.baba_social_group_blockfgr, R.string.baba_social_group_blockfgr);
			}
			memberMenu.addItem(R.string.baba_group_removefromgroup, R.string.baba_group_removefromgroup);
		}
		memberMenu.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (memberMenu != null) {
			memberMenu.dismiss();
		}
	}

	@Override
	protected void showNetworkError() {
		post(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				showLongToast(getResources2().getString(R.string.network_error) + "(-1)");
			}
		});
	}

	/**
	 * A social group's creator gets a dissolve confirmation answered by
	 * ACTION_dissolveSocialGroup; everyone else gets the exit confirmation, whose Yes button sends
	 * a GroupFacade request with the group id and the current user id.
	 */
	private void leaveGroupDialog() {
		if (group.isSocialGroup() && isCreator) {
			AlertDialogBuilder.from(activity).setTitle(R.string.confirm_tag)
					.setMessage(R.string.group_chat_delete_description)
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commitHost();
					GroupRpcRequestService.dissolveSocialGroup(group.getId());
				}
			}).create().show();
		} else {
			AlertDialogBuilder.from(activity).setTitle(R.string.confirm_tag)
					.setMessage(R.string.exit_group_confirm)
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commitHost();
					GroupFacade.transferGroupOwner(group.getId(), currentUser.getUserId());
				}
			}).create().show();
		}
	}

	private void showClearDialog() {
		// Returns early while a confirmation is showing so repeated taps open at most one dialog.
		if (confirmDialog != null && confirmDialog.isShowing()) return;
		confirmDialog = AlertDialogBuilder.from(activity).setTitle(R.string.confirm_tag)
				.setMessage(R.string.remove_msg_confirm)
				.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
						if (group != null) {
							// Clears this group's chat history if a group is still set.
							CallUtil.clearChatHistoryForContext(activity, group.getId(), 1);
						}
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}
				}).create();
		confirmDialog.show();
	}

	/**
	 * On Yes it shows a waiting message, then one second later sends the request with
	 * selectedUserId; action_removeuser_end dismisses the waiting dialog.
	 */
	private void showRemoveMemberDialog() {
		AlertDialogBuilder.from(activity).setTitle(R.string.confirm_tag)
				.setMessage(R.string.baba_group_remove_notify)
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.showLoadingWithMessage(getString2(R.string.baba_wait_remove));
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						GroupFacade.transferGroupOwner(group.getId(), selectedUserId);
					}
				}, 1000);
			}
		}).create().show();
	}

	@Override
	public int getFragmentKey() {
		return 18;
	}

	@Override
	public ChatMessageModel getChatMessage() {
		return null;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		updateFlexibleSpace(scrollY);
	}

	/**
	 * Moves the header and title with the scroll and fades the avatar, using scale = (H - T) / T *
	 * (H - clamp(scrollY, 0, H)) / H for header height H and toolbar height T; with H = 300 and T
	 * = 100, scrollY 0 gives 2, 150 gives 1, and 300 gives 0.
	 */
	private void updateFlexibleSpace(int scrollY){
		float currentY = titleText.getTranslationY();

		AZusLog.d("GroupinfoActivity", "currentY == " + currentY);
		AZusLog.d("GroupinfoActivity", "scrollY == " + scrollY);

		// The header view follows the scroll without clamping.
		flexibleSpaceView.setTranslationY(-scrollY);
		int adjustedScrollY = (int) TouchVelocityTracker.clamp(scrollY, 0, flexibleSpaceHeight);

		float scale = (float)(flexibleSpaceHeight - toolbar.getHeight()) / toolbar.getHeight() * (flexibleSpaceHeight - adjustedScrollY) / flexibleSpaceHeight;
		AZusLog.d("GroupinfoActivity", "scale == " + scale);
		// While scale is positive and the scroll is inside the header, the title follows the
		// scroll and shrinks linearly: with H = 300, scrollY 150 gives 33 - 11 / 300 * 150 = 27.5.
		if (scale > 0 && currentY >= -flexibleSpaceHeight && scrollY <= flexibleSpaceHeight){
			titleText.setTranslationY(-scrollY);
			float sizeRange = titleMaxSize - titleMinSize;
			float textSize = titleMaxSize - (sizeRange / flexibleSpaceHeight * scrollY);
			titleText.setTextSize(textSize);
		}

		// When the header is fully collapsed the title is pinned at -H with the minimum size.
		if (scale == 0 && currentY >= -flexibleSpaceHeight) {
			titleText.setTranslationY(-flexibleSpaceHeight);
			titleText.setTextSize(titleMinSize);
		}


		// y is used only in the log line below.
		int y = flexibleSpaceHeight - adjustedScrollY;

		AZusLog.d("GroupinfoActivity", "adjustedScrollY == " + adjustedScrollY + "  mFlexibleSpaceHeight ==  " + flexibleSpaceHeight + " y == " + y);
		// Scale above 1 keeps the avatar opaque with a clear toolbar; inside 0 to 1 it becomes the
		// avatar's alpha, so with the numbers above the avatar fades between scrollY 150 and 300,
		// and only at exactly 0 does the toolbar take the primary color.
		if (!(scale >= 0 && scale <= 1)) {
			avatarView.setAlpha(1);
			toolbar.setBackgroundResource(R.color.transparent);
		} else {
			avatarView.setAlpha(scale);
			if (scale == 0){
				toolbar.setBackgroundResource(R.color.color_primary);
			}else{
				toolbar.setBackgroundResource(R.color.transparent);
			}
		}
	}
	float scaleStart = 0.7F;
	float scaleEnd = 0.4F;
	/**
	 * Title text sizes in sp, since setTextSize(float) takes scaled pixels; the title shrinks from
	 * 33 to 22 over the header range.
	 */
	int titleMaxSize = 33;
	int titleMinSize = 22;

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

	/**
	 * Downloads the full-size avatar once per URL and, on success, decodes the cached file to
	 * screen bounds and shows it.
	 */
	private void downloadAvatar(final String url) {
		if (loadingAvatars.containsKey(url)) {
			return;
		}
		loadingAvatars.put(url, avatarView);
		ResourceAsyncHttpRequestBase httpRequest = new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {
			// Per-request counter: a failed download is retried up to three times, so at most four
			// attempts are made before the URL is released from loadingAvatars.
			int failCount = 0;

			@Override
			public void processResult(String result) {
				loadingAvatars.remove(url);
				String filePath = getCachedFilePath(url);
				if (!TextUtils.isEmpty(filePath)) {
					Bitmap bmp = BitmapLoader.getBitmapByWidth(filePath, screenWidth, 0, avatarHeight);
					setAvatarBitmap(bmp);
				}
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType failType, int failCode, String failMsg) {
				if (failCount < 3) {
					failCount++;
					aGet(null);
				} else {
					loadingAvatars.remove(url);
				}
			}

			@Override
			public void publishProgress(long current, long total) {
			}

			@Override
			public void launchProgress() {
			}

			@Override
			public void processCanceled() {
			}

		};

		httpRequest.aGet(null);
	}

	/**
	 * A null bitmap, such as a failed decode, leaves the current avatar untouched.
	 */
	private void setAvatarBitmap(Bitmap bmp) {
		if (bmp != null) {
			avatarView.setImageBitmap(null);
			avatarView.setImageBitmap(bmp);
		}
	}

	@Override
	public void onUrlReady(String url, ChatMessageModel msgModel) {

	}

	@Override
	public void onDownMotionEvent() {

	}
}
