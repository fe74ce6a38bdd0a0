/*
 * Renames a group, using the editText, countText, maxLength and currentUser fields it inherits
 * from EditStatusBaseActivity. initData checks the logged-in user, the group id and the group,
 * finishing if any is missing, and then fills in the current name and the remaining-character
 * count. onSave sends the edited text to GroupFacade.updateGroupName. The result arrives as an
 * action_grouprename_end broadcast: 193 finishes, and every other code shows a network-error
 * dialog.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputFilter;
import android.text.TextUtils;

import com.braranor.baba.R;
import com.braranor.baba.activity.setting.EditStatusBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class UpdateGroupNameActivity extends EditStatusBaseActivity {

	/**
	 * initData copies this value into the inherited maxLength, which drives both the input filter
	 * and the counter.
	 */
	public int maxNameLength = 25;
	private long groupId;

	@Override
	public void setPageTitle() {
		setTitle(getString(R.string.group_name));
	}

	@Override
	public void initData() {
		
		maxLength = maxNameLength;
				
		currentUser = LoginedUserManager.getCurrentUser();
		if (null == currentUser) {
			finish();
			return;
		}
		// A missing extra yields -1, and the screen closes.
		groupId = getIntent().getLongExtra("cocoIdIndex", -1);
		if (groupId == -1) {
			finish();
			return;
		}
		GroupModel group = GroupFacade.getGroup(groupId);
		if (null == group) {
			finish();
			return;
		}
		editText.setHint(R.string.baba_grpchat_entergrpname);
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(filters);
		String statusText = null;
		if (!TextUtils.isEmpty(group.getGroupName())) {
			statusText = group.getGroupName();
			// Names longer than 25 characters are cut before prefilling, so the text fits the
			// length filter.
			if(statusText.length() > 25){
				statusText = statusText.substring(0, 25);
			}
			
			EmojiManager.setEmojiText(editText, statusText);
			editText.setSelection(statusText.length());
			// For example, a 20-character name leaves 5. At 0 or below the counter shows "0" in
			// red.
			int canInputCount = maxLength - statusText.length();
			countText.setText(canInputCount + "");
			if (canInputCount <= 0) {
				countText.setText("0");
				countText.setTextColor(getResources().getColor(R.color.red_ff3e3e));
			} else {
				countText.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			}
		} else {
			countText.setText(maxLength + "");
		}
		// The argument is true only when the group has no name yet.
		updateSaveButton((TextUtils.isEmpty(group.getGroupName())));
	}

	@Override
	public void onSave() {
		GroupFacade.updateGroupName(groupId, editText.getText().toString());
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction("action_grouprename_end");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if ("action_grouprename_end".equals(action)) {
			// A missing ERRCODE defaults to 194, the same network-error path as the default case.
			int error = intent.getIntExtra("ERRCODE", 194);
			int code = intent.getIntExtra("code", 0);
			switch (error) {
			case 193:
				dismissLoading();
				finish();
				break;
			case 194:
				dismissLoading();
				showErrorDialog(R.string.network_error, code);
				break;
			default:
				dismissLoading();
				showErrorDialog(R.string.network_error, code);
				break;
			}
		}
	}

}
