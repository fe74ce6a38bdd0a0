package com.braranor.cocovoice.activity.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.ServerClock;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.sync.AvatarSyncManager;
import com.braranor.cocovoice.dao.CurrentUserDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ActionSheet;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.utils.ImageUtils;
import com.braranor.cocovoice.utils.PhotoPickCallback;
import com.braranor.cocovoice.utils.PhotoPicker;
import com.braranor.cocovoice.utils.text.TextSpannableFactory;

import java.io.File;

/**
 * Lets the current user pick a profile picture from the camera or the gallery. The picture is
 * saved locally and uploaded, and the result arrives as the "action_updateavatar_end" broadcast.
 */
public class SetProfilePictureActivity extends BaseActivity implements
		View.OnClickListener, PhotoPickCallback {

	private static final String TAG = SetProfilePictureActivity.class
			.getSimpleName();

	RoundedImageView profileImage = null;
	private Button profileButton = null;
	private TextView nameText = null;

	PhotoPicker photoPicker = null;

	ActionSheet photoActionSheet = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoPicker = new PhotoPicker(this, this);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.set_profilepic_title);

		this.setBackNavigation(true);

		this.inflateAndAddView(R.layout.set_profile_picture_activity);

		nameText = (TextView) findViewById(R.id.set_profile_name);
		profileImage = (RoundedImageView) findViewById(R.id.set_profile_image);
		profileButton = (Button) findViewById(R.id.set_profile_btn);
		profileButton.setOnClickListener(this);
		profileImage.setOnClickListener(this);

		CurrentUser currentUser = CurrentUserDao.getCurrentUser();
		if (currentUser != null) {
			nameText.setSpannableFactory(new TextSpannableFactory(nameText));
			nameText.setText(TextSpannableFactory.createSpannable(
					currentUser.getDisplayName(), nameText));
		}

		// Shown on every onCreate, before the user picks anything.
		showWarningDialog();
	}

	private void showWarningDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.NotificationAlert)
				.setMessage(R.string.warning_set_profile)
				.setPositiveButton(R.string.OK, new WarningOkListener(this))
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_profile_btn:
		case R.id.set_profile_image:
			showPhotoOptions();
			break;
		}
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		if (profileImage != null) {
			profileImage.setImageBitmap(null);
		}
		profileImage = null;
	}

	private void showPhotoOptions() {

		// The sheet is built once and reused. Item ids are 2 for camera, 1 for gallery and 3 for
		// cancel.
		if (photoActionSheet == null) {

			photoActionSheet = new ActionSheet(this);

			int id = 2;
			photoActionSheet.addItem(id, getString(R.string.send_photo_camera),
					new CameraOptionListener(SetProfilePictureActivity.this));

			id = 1;
			photoActionSheet.addItem(id, getString(R.string.choose_photo),
					new GalleryOptionListener(SetProfilePictureActivity.this));

			photoActionSheet.addCancelItem(3);

		}
		photoActionSheet.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoPicker != null) {
			// The picker turns camera or gallery results into onPhotoPicked or onPhotoError.
			photoPicker.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onPhotoPicked(File f) {
		// A null file means the pick produced no usable picture.
		if (f == null) {
			showShortToast(R.string.bad_picture);
			AZusLog.e(TAG, "setPicture f==null");
			return;
		} else {
			// The loading indicator is hidden in onBroadcastReceived once an upload is started.
			showCancelableLoading();
			CurrentUser currUser = CurrentUserDao.getCurrentUser();
			if (currUser != null) {

				String thumbFilePath = ImageUtils.createThumbnail(f.getAbsolutePath());
				// The user record is saved and the upload started only when a thumbnail could be
				// made. The thumbnail becomes the preview URL and the full file the avatar URL.
				if (thumbFilePath != null) {

					currUser.setAvatarPrevUrl(thumbFilePath);
					currUser.setAvatarUrl(f.getAbsolutePath());
					currUser.setAvatarUpdatedTime(ServerClock.getInstance().getServerTime());
					CurrentUserDao.saveCurrentUser(currUser);
					AvatarSyncManager.uploadAvatar(0, f.getAbsolutePath());
					executeTask(new AvatarUploadedTask(this));
					return;
				}
			}
			dismissLoading();
			showShortToast(R.string.bad_picture);
		}
	}

	/**
	 * Pictures are used as picked, without cropping.
	 */
	public boolean shouldCrop() {
		return false;
	}

	public Integer[] getCropSize(File f) {
		return new Integer[] { 720, 720 };
	}

	public void onPhotoError(String msg) {

	}
	
	@Override
	protected void registerExtraActions(IntentFilter statusIntentFilter) {
		statusIntentFilter.addAction("action_updateavatar_end");
	}
	
	@Override
	protected void onLocalBroadcast(Context context, Intent icomingIntent) {
		// Hidden for any received broadcast, before its action is checked.
		dismissLoading();

		if ("action_updateavatar_end".equals(icomingIntent.getAction())) {
			// Only 165 counts as success. Any other code, including the default 166 used when the
			// extra is missing, shows a network error.
			int errCode = icomingIntent.getIntExtra("extra_errcode", 166);

			switch (errCode) {
			case 165:
				CurrentUser currentU = CurrentUserDao.getCurrentUser();
				if (currentU != null) {
					Resources r = getResources();
					Drawable defaultDraw = r
							.getDrawable(R.drawable.icn_photo_removed);
					// Shows the thumbnail path stored by onPhotoPicked, with icn_photo_removed
					// passed as the default drawable.
					profileImage.loadImage(currentU.getAvatarPrevUrl(),
							defaultDraw);
				}
				break;
			default:
				showErrorDialog(R.string.network_error,
						icomingIntent.getIntExtra("code", 0));
			}
		}
	}
}
