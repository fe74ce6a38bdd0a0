/*
 * Shows a group's share link and its expiry date, and lets the user copy, share or revoke the
 * link. onCreate reads the group id from "cocoIdIndex" and shows the cached link and expiry at
 * once. It then asks the server for the current link, keeping a loading indicator up until the
 * reply. Replies come back as the "action_getgroup_sharelink" and "action_revokegroup_sharelink"
 * local broadcasts, both subscribed in registerExtraActions. The shareLink field holds the link
 * that copy and share use, and each successful reply replaces it.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.TimeFormatter;

public class InviteLinkActivity extends BaseActivity {

	private TextView linkText;
	private TextView expireText;
	private long groupId;
	private String shareLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_invitelink);
		setBackNavigation(true);
		setTitle(R.string.baba_grpinvite_invitelink);
		linkText = (TextView) findViewById(R.id.link_txt);
		expireText = (TextView) findViewById(R.id.expireTv);
		findViewById(R.id.copylink_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						copyLink();
					}
				});
		findViewById(R.id.revokelink_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmRevokeLink();
					}
				});
		findViewById(R.id.sharelink_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareInviteLink();
					}
				});

		groupId = getIntent().getLongExtra("cocoIdIndex", -1);
		// -1 is the default when the extra is missing, so the screen closes without a group id.
		if (groupId == -1) {
			finish();
		} else {
			GroupModel group = GroupFacade.getGroup(groupId);
			if (group != null) {
				linkText.setText(group.getShareLink());
				shareLink = group.getShareLink();
				long expire = group.getLinkExpireTime();
				// A non-positive expiry is replaced by the current time, so the label shows
				// today's date until the server reply arrives.
				if (expire <= 0) {
					expire = System.currentTimeMillis();
				}
				expireText.setText(getString(R.string.baba_grpinvite_linkexp,
						TimeFormatter.formatDate(expire, "yyyy-MM-dd")));
				// The loading indicator stays up until onLocalBroadcast receives the get-link
				// reply.
				showCancelableLoading();
				GroupRpcRequestService.getInstance()
						.getGroupShareLink(groupId, -1);
			} else {
				finish();
			}
		}
	}

	private void copyLink() {
		ClipboardManager cm = (ClipboardManager) getActivityContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// A configured template has "%@" where the link goes
		String text = SomaConfigManager.getInstance().getGroupShareContent();
		// String.replace substitutes every "%@"; for example, "Join %@" becomes "Join " followed
		// by the link. With no configured template, the fallback string resource takes the link as
		// its argument.
		if (!TextUtils.isEmpty(text)) {
			text = text.replace("%@", shareLink);
		} else {
			text = getString(R.string.baba_grpinvite_invitetext_cplink, shareLink);
		}
		cm.setText(text);
		showShortToast(R.string.baba_grpinvite_linkclip);
	}

	private void confirmRevokeLink() {
		AlertDialogBuilder.with(this)
				.setTitle(R.string.confirm_tag)
				.setMessage(R.string.baba_grpinvite_revokeconf)
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The loading indicator stays up until the revoke broadcast arrives.
						showCancelableLoading();
						GroupRpcRequestService.getInstance()
								.revokeGroupShareLink(groupId);
					}
				}).build().show();
	}

	private void shareInviteLink() {
		// Follows the same template rule as copyLink, but uses the join-content setting and a
		// different fallback string.
		String text = SomaConfigManager.getInstance().getGroupJoinContent();
		if (!TextUtils.isEmpty(text)) {
			text = text.replace("%@", shareLink);
		} else {
			text = getString(R.string.baba_grpinvite_joinmygrp, shareLink);
		}
		// The share dialog gets an empty title and the built text.
		InviteShareHelper.showShareDialog(getActivityContext(), "", text);
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		super.registerExtraActions(filter);
		filter.addAction("action_getgroup_sharelink");
		filter.addAction("action_revokegroup_sharelink");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		if ("action_getgroup_sharelink".equals(intent.getAction())) {
			dismissLoading();
			// 193: request succeeded, 194: request failed
			int errorCode = intent.getIntExtra("ERRCODE", 194);
			int serverCode = intent.getIntExtra("code", 0);

			switch (errorCode) {
			case 193:
				shareLink = intent.getStringExtra("link");

				// A missing expiry here stays 0 and is formatted as is, unlike the cached value in
				// onCreate, which is replaced by the current time.
				long expireTime = intent.getLongExtra("expiretime", 0);
				linkText.setText(shareLink);
				expireText.setText(getString(R.string.baba_grpinvite_linkexp,
						TimeFormatter.formatDate(expireTime, "yyyy-MM-dd")));
				break;

			case 194:
			// Every code other than 193 shows the network error dialog with the server code.
			default:
				showErrorDialog(R.string.network_error, serverCode);
				break;
			}
		} else if ("action_revokegroup_sharelink".equals(intent.getAction())) {
			dismissLoading();
			int errorCode = intent.getIntExtra("ERRCODE", 194);
			int serverCode = intent.getIntExtra("code", 0);

			switch (errorCode) {
			case 193:
				// A successful revoke replaces the link used by copy and share, but the expiry
				// label keeps its previous date.
				showShortToast(R.string.baba_grpinvite_newlinkgen);
				shareLink = intent.getStringExtra("link");
				linkText.setText(shareLink);
				break;

			case 194:
			default:
				showErrorDialog(R.string.network_error, serverCode);
				break;
			}
		}
	}
}
