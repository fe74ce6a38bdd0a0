/*
 * Shows an invitation screen for the group whose id comes in the "key_gid" extra and lets the user
 * join it through the share link in the "key_link" extra. onCreate closes the screen when no group
 * is found, otherwise fills in the title, avatar, name, member count and a line naming the user's
 * contacts among the members. Tapping join shows a cancelable loading indicator and sends the link
 * request. The reply arrives as the "action_addgrpuser_bysharelink" local broadcast, which
 * registerExtraActions subscribes to. onLocalBroadcast hides the loading, then opens the group
 * chat or shows a dialog or toast depending on the result codes.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.errorcode.proto.ECocoErrorcode;

import java.util.ArrayList;
import java.util.List;

public class InviteJoinGroupActivity extends BaseActivity {

	private TextView groupName;
	private ContactAvatarWidget avatar;
	private TextView memberCount;
	private TextView memberDescription;
	private TextView joinConfirm;
	private Button joinButton;
	private GroupModel group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives -1, which is looked up like any other id.
		long gid = getIntent().getLongExtra("key_gid", -1);
		group = GroupFacade.getGroup(gid);
		// Finishing before initViews runs means every later method can rely on group being
		// non-null.
		if (group == null) {
			finish();
			return;
		}
		initViews();
	}

	private void initViews() {
		inflateAndAddView(R.layout.activity_group_join);
		setTitle(R.string.baba_grpinvite_invitationpage);
		setBackNavigation(true);
		avatar = (ContactAvatarWidget) findViewById(R.id.group_avatar);
		joinButton = (Button) findViewById(R.id.join_group);
		groupName = (TextView) findViewById(R.id.group_name);
		memberCount = (TextView) findViewById(R.id.group_memberCount);
		memberDescription = (TextView) findViewById(R.id.member_description);
		joinConfirm = (TextView) findViewById(R.id.join_confirm);
		avatar.setGroup(group);
		joinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinByLink();
			}
		});
		groupName.setText(group.getGroupName());
		updateMemberDescription();
		joinConfirm.setText(R.string.baba_grpinvite_joinconfirm);
	}

	/**
	 * Picks the plural or singular string by member count; for example, 12 members gives the
	 * plural string formatted with 12, and a count of 0 or less gives an empty string.
	 */
	public String getMemberCountText() {
		if (group.getMemberCount() > 1) {
			return BabaApplication.getAppContext().getString(
					R.string.baba_ios_group_groupmems, group.getMemberCount());
		} else if (group.getMemberCount() == 1) {
			return BabaApplication.getAppContext().getString(
					R.string.baba_ios_group_groupmem, group.getMemberCount());
		}

		return "";
	}

	/**
	 * Only other members that have a contact entry count as friends. With none, the line is
	 * hidden. With one to five, every name is listed. With more, three names are shown and the
	 * rest are counted. The member count text is refreshed at the end too.
	 */
	public void updateMemberDescription() {
		List<UserModel> others = group.getOtherUserModels();
		List<UserModel> friends = new ArrayList<UserModel>();
		for (UserModel user : others) {
			if (user != null && user.getContact() != null) {
				friends.add(user);
			}
		}

		if (friends.isEmpty()) {
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			memberDescription.setVisibility(View.INVISIBLE);
		} else if (friends.size() <= 5) {
			StringBuilder sb = new StringBuilder();
			int len = friends.size();
			for (int i = 0; i < len; i++) {
				// A comma with no space goes before every name but the first, so three friends
				// give "A,B,C".
				if (i > 0 && i < len) {
					sb.append(",");
				}
				sb.append(friends.get(i).getDisplayName());
			}

			memberDescription.setText(getString(
					R.string.baba_grpinvite_fewfriends, sb.toString()));
		} else {
			// Name the first three friends and count the rest
			StringBuilder sb = new StringBuilder();
			// For example, eight friends give the first three names and the number 5.
			int len = friends.size();
			for (int i = 0; i < 3; i++) {
				if (i > 0 && i < 3) {
					sb.append(",");
				}
				sb.append(friends.get(i).getDisplayName());
			}

			memberDescription.setText(getString(
					R.string.baba_grpinvite_morefriends, sb.toString(), len - 3));
		}
		memberCount.setText(getMemberCountText());
	}

	private void joinByLink() {
		// With a missing or empty link, nothing happens and no loading indicator appears.
		String link = getIntent().getStringExtra("key_link");
		if (!TextUtils.isEmpty(link)) {
			showCancelableLoading();
			GroupRpcRequestService.getInstance().addGroupUserByShareLink(link);
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		super.registerExtraActions(filter);
		filter.addAction("action_addgrpuser_bysharelink");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		if ("action_addgrpuser_bysharelink".equals(intent.getAction())) {

			dismissLoading();
			// 193: request succeeded, 194: request failed
			int errorCode = intent.getIntExtra("ERRCODE", 194);
			// This server code is passed to the error dialog, and the ban-list check below also
			// uses it.
			int serverCode = intent.getIntExtra("code", 0);

			// The chat to open is taken from the broadcast, not from the id the screen was started
			// with.
			final long gid = intent.getLongExtra("cocoIdIndex", -1);
			switch (errorCode) {
			case 193:
				enterGroupChat(gid);
				break;

			case 194:
				showErrorDialog(R.string.network_error, serverCode);
				break;

			default:
				// Being a member already is treated like a success and opens the chat.
				if (errorCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP
						.getValue()) {
					enterGroupChat(gid);
					return;
				}
				if (errorCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE
						.getValue()) {
					showLinkVoidDialog();
					return;
				}
				if (errorCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED
						.getValue()) {
					showUnableJoinDialog();
					return;
				}

				if (errorCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT
						.getValue()) {
					showShortToast(R.string.groups_nearby_request_sent);
					return;
				}

				// This check compares the server code, not errorCode, against the ban-list value.
				if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_IN_BAN_LIST
						.getValue() == serverCode) {

					showShortToast(R.string.baba_social_group_ubeenblcbyad);
					return;
				}

				// Any other code falls through to the generic network error dialog.
				showErrorDialog(R.string.network_error, serverCode);
				break;
			}
		}
	}

	private void showLinkVoidDialog() {
		AlertDialogBuilder.with(this)
				.setTitle(R.string.confirm_tag)
				.setMessage(R.string.baba_grpinvite_linkvoid)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).build().show();
	}

	private void showUnableJoinDialog() {
		AlertDialogBuilder.with(this)
				.setTitle(R.string.confirm_tag)
				.setMessage(R.string.baba_grpinvite_unablejoin)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).build().show();
	}

	/**
	 * Opens the chat with the id as a string and announces that the invite is finished. It then
	 * closes this screen, so going back does not return to the invitation.
	 */
	private void enterGroupChat(long gid) {
		CallUtil.openChatSessionType1(getActivityContext(), gid + "");
		DaoBroadcasts.notifyInviteGroupFinished();
		finish();
	}
}
