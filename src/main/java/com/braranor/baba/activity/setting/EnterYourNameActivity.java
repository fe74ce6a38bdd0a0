/*
 * Shows the signed-in user's nickname for editing, with a live count of characters left out of 25.
 * A menu action's icon tracks whether the trimmed text is empty. Saving rejects text with emoji
 * locally, shows a wait dialog and hides the keyboard. The broadcast result then either closes the
 * screen with RESULT_OK or shows an error toast. Without a signed-in user the screen closes at
 * once.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.EmojiUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Edits the nickname, which is capped at 25 characters. Saving hands the trimmed text to
 * UserDataManager.searchUser, and the result comes back as the action_updatename_end broadcast.
 */
public class EnterYourNameActivity extends BaseActivity {

	private static final String TAG = "EnterYourNameActivity";

	private EditText		nameInput;
	private TextView		countText;
	private CurrentUser		currentUser;
	private LinearLayout	bottomLayout;

	/**
	 * Used only as the menu item id, so each updateSaveButton call replaces the same item.
	 */
	private int				maxNameLength	= 2;

	@Override
	protected void onCreate(Bundle savedinstance) {
		super.onCreate(savedinstance);
		inflateAndAddView(R.layout.activity_enter_your_name);
		initViews();
		loadCurrentUser();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showIME(nameInput);
	}

	private void initViews() {
		setTitle(R.string.signupview_entername);
		setBackNavigation(true);
		nameInput = (EditText) findViewById(R.id.status_editText);
		countText = (TextView) findViewById(R.id.status_count_tv);
		nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
	}

	private void loadCurrentUser() {
		currentUser = LoginedUserManager.getCurrentUser();
		if (null == currentUser) {
			finish();
			return;
		}

		// Names of 25 characters or more are cut to 25 on the in-memory user object before
		// display, so the counter never starts below zero. A 4-character name shows 21.
		if (!TextUtils.isEmpty(currentUser.getNickName())) {
			if (currentUser.getNickName().length() >= 25) {
				currentUser.setNickName(currentUser.getNickName().substring(0, 25));
			}
			EmojiManager.setEmojiText(nameInput, currentUser.getNickName());
			nameInput.setSelection(currentUser.getNickName().length());
			int currentCount = 25 - currentUser.getNickName().length();
			countText.setText("" + currentCount);
		} else {
			countText.setText("25");
		}
		// An empty name passes true, which picks the disabled check icon.
		updateSaveButton(TextUtils.isEmpty(currentUser.getNickName()));
	}

	/**
	 * A true argument selects the disabled icon. The action runs either way, so the callback
	 * repeats the emptiness check itself before saving.
	 */
	private void updateSaveButton(boolean isEnable) {
		int id = maxNameLength;
		int titleId = R.string.opinion_edit;
		int iconDrawableId = isEnable ? R.drawable.ic_check_disable : R.drawable.ic_check_enable;
		int groupId = 0;
		ActionCallback runnable = new ActionCallback() {
            public void onAction() {
                final String statusStr = nameInput.getText().toString().trim();
                // Text of only whitespace trims to empty and the tap is silently ignored.
                if (!TextUtils.isEmpty(statusStr)) {
                    if (EmojiUtils.containsEmoji(statusStr)) {
                        showLongToast(R.string.baba_freesms_nameemoji);
                        return;
                    }

                    showPleaseWait();
                    UserDataManager.searchUser(statusStr);
                    hideKeyboard();
                }
            }
        };
		ActionItem item = new ActionItem(id, titleId, iconDrawableId, groupId, runnable);
		putMenuItem(id, item);
		refreshMenu();
	}

	private void bindListeners() {
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions arrive with a null event and fall through to default
				// handling. Hardware Enter key events are consumed here and do nothing.
				if (event == null) {
					return false;
				} else {
					if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
						return true;
					} else {
						return false;
					}
				}
			}
		});
		nameInput.addTextChangedListener(nameWatcher);
	}

	
	TextWatcher nameWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Only the newly inserted range, from start to start plus count, is scanned for emoji.
			if (count > 0) {
				EmojiManager.addEmojiSpansInRange(nameInput, start, start + count);
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			int status_count = s.toString().length();
            int leftCount = 25 - status_count;
			countText.setText("" + leftCount);
            // The counter turns red only at exactly zero left, that is, at 25 characters.
            if (leftCount == 0) {
				countText.setTextColor(getResources().getColor(R.color.red_ff3e3e));
			} else {
				countText.setTextColor(getResources().getColor(R.color.color_cbcbcb));

			}
			// Text of only spaces counts as empty and keeps the disabled icon.
			if (status_count > 0 && !TextUtils.isEmpty(s.toString().trim())) {
				updateSaveButton(false);
			} else {
				updateSaveButton(true);
			}
		}
	};

	protected void hideKeyboard() {
		hideIMEAndMaybeClearFocus(nameInput, false);
	}

	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction("action_updatename_end");
	}

	protected void onLocalBroadcast(Context context, Intent intent) {
		if ("action_updatename_end".equals(intent.getAction())) {
			// A missing error code defaults to 166, which is treated as success.
			int errorCode = intent.getIntExtra("extra_errcode", 166);
			dismissLoading();
			switch (errorCode) {
			case 165:
			case 166:
				setResult(RESULT_OK);
				finish();
				break;

			case 181:
				showLongToast(R.string.name_too_long);
				break;

			case 182:
				showLongToast(R.string.baba_freesms_nameemoji);
				break;

			// Any other code only dismisses the loading dialog and leaves the screen open for
			// another try.
			default:
				break;
			}
		}
	}

	@Override
	protected void handleBack() {
		// Hides the soft keyboard before finishing so it does not stay open over the next screen.
		hideKeyboard();
		finish();
	}

}
