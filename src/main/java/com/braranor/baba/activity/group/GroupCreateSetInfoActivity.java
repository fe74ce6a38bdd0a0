/*
 * First step of creating a group: collects a group name and an optional avatar, then hands both in
 * a bundle to SelectGroupMembersActivity. A photo chosen from the action sheet goes through
 * PictureHelper: picking or capturing leads to onActivityResult, then handleActivityResult, then
 * onFileReady. onFileReady previews a thumbnail and starts an AvatarUploader. The upload callback
 * stores the resulting URL in avatarUrl and also sends it as a local broadcast. Because the upload
 * is asynchronous, Next can be pressed while avatarUrl is still empty. The emoji panel and the
 * soft keyboard share the bottom of the screen: onRectChanged infers keyboard height and
 * visibility from layout changes and closes the panel when the keyboard appears.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanel;
import com.braranor.cocovoice.utils.emoji.EmojiPanelListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;

public class GroupCreateSetInfoActivity extends BaseActivity implements OnRectChangedListener, EmojiPanelListener, ChatMediaListener {
	private static final String TAG = "GroupCreateSetInfoActivity";
	/**
	 * 50dp converted to pixels; layout changes whose height is smaller than this are ignored as
	 * noise.
	 */
	private static final int IME_HEIGHT_THRESHOLD = AppUtils.dip2px(50);
	private boolean imeVisible;
	private RoundedImageView avatarView;
	private EditText statusEditText;
	private EmojiPanel emojiKeyboard;
	private ImageButton emojiButton;
	private TextView countView;
	/**
	 * These keys name the extras in the Next bundle and in the avatar broadcast.
	 */
	public static String EXTRA_GROUP_NAME = "KEY_GROUPNAME";
	public static String EXTRA_GROUP_AVATAR = "KEY_GROUPAVATAR";
	/**
	 * Static, so a measured keyboard height carries over to later instances; 0 until the first
	 * measurement.
	 */
	private static int keyboardHeight = 0; // 当前的键盘高度
	private int pickerMode = 1;
	private PictureHelper photoPicker = null;
	private CurrentUser currentUser;
	private TextView nextButton;
	/**
	 * Empty until an upload reports a URL, and reset to empty when an upload fails.
	 */
	private String avatarUrl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_create_group);

		initViews();
		loadCurrentUser();
		bindListeners();
	}

	private void initViews() {
		setBackNavigation(true);

		View actionbar = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
		nextButton = (TextView) actionbar.findViewById(R.id.action_bar_right_function_button);
		nextButton.setText(R.string.Next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(GroupCreateSetInfoActivity.this, SelectGroupMembersActivity.class);
				mIntent.setAction(SelectGroupMembersActivity.actionSourceCreateGroup);
				Bundle mBundle = new Bundle();
				// The name is passed as typed, without trimming; the avatar may still be empty if
				// no upload has finished.
				mBundle.putString(EXTRA_GROUP_NAME, statusEditText.getText().toString());
				mBundle.putString(EXTRA_GROUP_AVATAR, avatarUrl);
				mIntent.putExtra("bundle", mBundle);
				startActivity(mIntent);
			}
		});
		// Starts disabled because the name field is empty.
		setNextEnabled(false);

		TextView title = (TextView) actionbar.findViewById(R.id.action_bar_title);
		title.setText(R.string.baba_group_newgroup);

		avatarView = (RoundedImageView) findViewById(R.id.group_avatar);
		statusEditText = (EditText) findViewById(R.id.status_editText);
		countView = (TextView) findViewById(R.id.status_count_tv);
		emojiButton = (ImageButton) findViewById(R.id.status_showEmojiBtn);
		emojiKeyboard = new EmojiPanel(this, null, this, true);
		hideKeyboard();
		statusEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private void setNextEnabled(boolean enabled) {
		// Returning early when the state is unchanged avoids reloading colours and drawables on
		// every keystroke from the text watcher.
		if (nextButton.isEnabled() == enabled)
			return;
		nextButton.setEnabled(enabled);
		Drawable right = null;
		if (enabled) {
			nextButton.setTextColor(getResources().getColor(R.color.white));
			right = getResources().getDrawable(R.drawable.nav_icon_choose);
		} else {
			nextButton.setTextColor(getResources().getColor(R.color.color_5da89e));
			right = getResources().getDrawable(R.drawable.nav_icon_choose_disable);
		}
		// setCompoundDrawables draws nothing unless bounds are set, so they are sized to the
		// drawable's minimum size; the icon goes in the left slot.
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		nextButton.setCompoundDrawables(right, null, null, null);

	}

	private void loadCurrentUser() {
		this.currentUser = LoginedUserManager.getCurrentUser();

		// With no logged-in user the activity finishes, but onCreate still runs bindListeners.
		// photoPicker stays null, which onActivityResult checks.
		if (this.currentUser == null) {
			finish();
			return;
		}

		statusEditText.setSelection(0);
		photoPicker = new PictureHelper(this, this);
	}

	private void bindListeners() {
		emojiButton.setOnClickListener(clickListener);
		statusEditText.setOnClickListener(clickListener);
		statusEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// IME action callbacks with no key event return false and keep their default
				// handling; an Enter key event is reported as handled.
				if (event == null) {
					return false;
				}
				return KeyEvent.KEYCODE_ENTER == event.getKeyCode();
			}
		});
		statusEditText.addTextChangedListener(textWatcher);
		avatarView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.group_avatar) {
				showPhotoChooser();
			} else if (id == R.id.status_showEmojiBtn) {
				// The emoji button toggles the panel; tapping the text field closes the panel so
				// the keyboard can take its place.
				if (emojiKeyboard.isVisible()) {
					hideEmojiPanel();
					hideKeyboard();
				} else {
					showEmojiPanel();
				}
			} else if (id == R.id.status_editText) {
				hideEmojiPanel();
			}
		}
	};

	private void showEmojiPanel() {
		if (emojiButton != null)
			emojiButton.setImageResource(R.drawable.chatting_btn_keypad);
		if (emojiKeyboard != null) {
			if (emojiKeyboard.isVisible())
				hideKeyboard();
			// Passes the last measured keyboard height so the panel can match it, or 0 if the
			// keyboard has never been measured.
			emojiKeyboard.toggle(statusEditText, keyboardHeight);
		}
	}

	protected void hideKeyboard() {
		showIME(statusEditText);
	}

	private void hideEmojiPanel() {
		if (emojiButton != null)
			emojiButton.setImageResource(R.drawable.chatting_btn_emoticon);
		if (emojiKeyboard != null)
			emojiKeyboard.hide();
	}

	protected EditText getEditText() {
		return statusEditText;
	}

	@Override
	public void onEmojiClicked(Emojicon emojicon) {
		EmojiPanel.insertEmoji(getEditText(), emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		EmojiPanel.deleteCharacter(getEditText());
	}

	@Override
	protected void handleBack() {
		// Back first closes an open emoji panel; only a second press leaves the screen.
		if (emojiKeyboard.isVisible()) {
			hideEmojiPanel();
			return;
		}
		super.handleBack();
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		if (emojiKeyboard != null) {
			emojiKeyboard.release();
		}
	}

	@Override
	public void onRectChanged(int left, int top, int right, int bottom) {
		// Updates are ignored while the activity is not active.
		if (!isActiveState())
			return;

		int height = bottom - top;

		// Example at a density where the threshold is 150px: a 100px change is ignored. top 1000
		// and bottom 1800 give height 800, which is stored in keyboardHeight, sets imeVisible and
		// hides the panel. top 1800 and bottom 1000 give -800, which passes the abs check but is
		// neither stored nor treated as visible.
		if (Math.abs(height) < IME_HEIGHT_THRESHOLD) {
			return;
		}

		if (bottom > 0 && top > 0 && bottom > top) {
			keyboardHeight = height;
		}

		imeVisible = height > IME_HEIGHT_THRESHOLD;
		if (imeVisible) {
			AZusLog.d(TAG, "ime on ime on");
			hideEmojiPanel();
		} else {
			AZusLog.d(TAG, "ime off ime off");
		}
	}

	private void showPhotoChooser() {
		ActionSheet actionSheet = ActionSheetFactory.create(GroupCreateSetInfoActivity.this);
		actionSheet.setTitle(R.string.Photo);
		actionSheet.addItem(0, R.string.baba_photo_gallery);

		// The camera item is left out during a group call; item ids 0 and 1 match the switch cases
		// below.
		if (!CallStateManager.getInstance().isGroupCallActive()) {
			actionSheet.addItem(1, R.string.send_photo_camera);
		}

		actionSheet.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onItemSelected(Context context, int selectItem) {
				switch (selectItem) {
				case 0:
					CocoBaseActivity.updateChecked.set(true);
					photoPicker.pickPicture();

					break;
				case 1:
					CocoBaseActivity.updateChecked.set(true);
					photoPicker.takePhoto();
					break;
				default:
					break;
				}

			}

		});

		actionSheet.show();
	}

	@Override
	public void onFileReady(File f, ChatMessageModel model) {
		// A null file shows the upload error and starts nothing.
		if (f == null) {
			showUploadError();
			AZusLog.i(TAG, "setPicture f==null");
			return;
		}

		// The 150 thumbnail is used only for the preview, and the full-size file is what gets
		// uploaded. If thumbnail creation fails, the method returns without uploading.
		String fileLocation = AppUtils.createThumbnail(f.getAbsolutePath(), 150);
		if (fileLocation == null) {
			return;
		}

		showAvatar(fileLocation);

		// The loading indicator is dismissed by onUploadFinished or by showUploadError.
		showCancelableLoading();
		AvatarUploader uploader = new AvatarUploader(2, f.getAbsolutePath(), uploadListener);
		uploader.startUpload();
	}

	AvatarUploader.UploadCallback uploadListener = new AvatarUploader.UploadCallback() {

		@Override
		public void onUploadProgress(long uploaded, long total) {
		}

		@Override
		public void onUploadFinished(boolean successful, String localPath, String url, String error) {
				dismissLoading();
				avatarUrl = url;
				AZusLog.d(TAG, "url == " + url);
			AZusLog.d(TAG, "avatar == " + avatarUrl);
            broadcastAvatarUrl(url);

		}

		// On failure the error is shown, the URL is cleared and the avatar view is reloaded with
		// an empty location and the default add-picture drawable.
		public void onUploadFailed(int httpCode) {
			GroupCreateSetInfoActivity.this.showUploadError();
            avatarUrl = "";
            showAvatar(avatarUrl);
		}
	};

	private void showAvatar(final String fileLocation) {
		// The image load is queued through postSafely instead of running inside the caller.
		postSafely(new Runnable() {
			@Override
			public void run() {
				avatarView.loadImage(fileLocation, getResources().getDrawable(R.drawable.groups_default_add_pic));
			}
		});
	}

    /**
     * Static and based on the application context, so it can be called without an activity
     * instance.
     */
    public static void broadcastAvatarUrl(String url){
        Intent intent = new Intent("action_groupcreate_uploadurl");
        intent.putExtra(EXTRA_GROUP_AVATAR, url);
        LocalBroadcastManager.getInstance(ApplicationHelper.getContext())
                .sendBroadcast(intent);
    }

	private void showUploadError() {
		postSafely(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				// The error text is the network error string followed by "(-1)".
				showErrorMessage(getResources().getString(R.string.network_error) + "(-1)");
			}
		});
	}

	/**
	 * GIF, sticker and URL callbacks are empty; this screen acts only on files delivered to
	 * onFileReady.
	 */
	@Override
	public void onGifClicked(GifModel gifModel) {

	}

	@Override
	public void onStickerSelected(long stickerKey, long setId) {

	}

	@Override
	public void onGifLongClicked(GifModel gifModel) {

	}

	@Override
	public void onUrlReady(String url, ChatMessageModel model) {
	}

	@Override
	public ChatMessageModel getChatMessage() {
		return null;
	}

	@Override
	public Integer[] getVideoSize(File f) {
		// A fixed 720 by 720 size is returned for any file.
		return new Integer[] { 720, 720 };
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only insertions get emoji spans, and only over the inserted range. Pasting 3
			// characters at position 2 styles positions 2 to 5, and deletions (count 0) do
			// nothing.
			if (count > 0) {
				EmojiManager.addEmojiSpansInRange(statusEditText, start, start + count);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			int len = content.length();
			// The counter shows 25 minus the length: 20 characters show "5". It turns red only
			// when exactly 0 remain.
			int left = 25 - len;
			countView.setText("" + left);
			if (left == 0) {
				countView.setTextColor(getResources().getColor(R.color.red_ff3e3e));
			} else {
				countView.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			}
			// A whitespace-only name such as two spaces has length 2 but trims to empty, so Next
			// stays disabled.
			if (len > 0 && !TextUtils.isEmpty(s.toString().trim())) {
				setNextEnabled(true);
			} else {
				setNextEnabled(false);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		AZusLog.i(TAG, "onActivityResult");

		// photoPicker is null when loadCurrentUser found no user, so results are dropped then.
		if (photoPicker == null) {
			return;
		}
		photoPicker.handleActivityResult(requestCode, resultCode, intent);
	}
}
