/*
 * Collects a problem description and up to three photos, then hands them to a chooser for a
 * multi-attachment send intent whose body is the trimmed text followed by ContactUsInfo's text.
 * The selectedPhotos list is the shared state: the gallery result appends to it, and delete
 * buttons and the delete broadcast remove from it. Each of these changes is followed by
 * refreshImages, which redraws the slot views from the list. The slot view arrays are built in
 * initViews and must exist before setListeners and refreshImages run. The receiver registered in
 * onCreate is unregistered in onCleanup.
 */
package com.braranor.baba.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadBrowseActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingContactUsActivity extends BaseActivity {

	/**
	 * Keys for the extras the slot tap handler passes to SnsUploadBrowseActivity: the photo list,
	 * the tapped slot index, and a source flag that is always 1.
	 */
	public static String	EXTRA_BROWSE_PATHS	= "extras_browse_paths";
	public static String	EXTRA_BROWSE_INDEX	= "extras_browse_index";
	public static String	EXTRA_BROWSE_FROM	= "extras_browse_from";

	@SuppressWarnings("unused")
	private static final String TAG = "SettingContactUsActivity";

	/**
	 * Minimum trimmed length of the description that the submit handler accepts; shorter text only
	 * shows a toast.
	 */
	private static int		MIN_LENGTH			= 5;
	private EditText		problemEditText;
	private RelativeLayout imageRow1;
	private RelativeLayout imageRow2;
	private RelativeLayout imageRow3;
	private ImageViewEx		imageView1;
	private ImageViewEx		imageView2;
	private ImageViewEx		imageView3;
	private ImageView		imageTag1;
	private ImageView		imageTag2;
	private ImageView		imageTag3;
	private LinearLayout	imageContainer1;
	private LinearLayout	imageContainer2;
	private LinearLayout	imageContainer3;
	private ImageView		deleteButton1;
	private ImageView		deleteButton2;
	private ImageView		deleteButton3;

	/**
	 * These arrays hold the three slots in display order, so index i in each array and in
	 * selectedPhotos refer to the same slot.
	 */
	private RelativeLayout[] imageRows;
	private ImageViewEx[] imageViews;
	private ImageView[]     imageTags;
	private LinearLayout[]  imageContainers;
	private ImageView[]     deleteButtons;

	private CurrentUser		currentUser;
	private TextView		submitButton;

	private PictureHelper	photoLimitTip;

	private BitmapLoader	thumbnailLoader;
	/**
	 * Thumbnail bounds are 120 by 200 scaled by screen density; at a density of 2.0 they are 240
	 * by 400 pixels.
	 */
	private final int		thumbnailWidth		= (int) (ScreenUtil.getScreenDensity() * 120f);
	private final int		thumbnailHeight		= (int) (ScreenUtil.getScreenDensity() * 200f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.setting_contact_us);
		initViews();
		initUser();
		setListeners();

		// Lets the browse screen report a photo deleted there, so this screen drops it too.
		LocalBroadcastHelper.registerReceiverActions(deleteReceiver, "DELETE_BROWSE_PHOTO_ACTION");
	}

	private void initViews() {
		setBackNavigation(true);
		View keyboard = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
		submitButton = (TextView) keyboard.findViewById(R.id.action_bar_right_function_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length check runs only on tap: "  hi  " trims to 2 characters and is
				// rejected with a toast, even though the button was enabled because the text is
				// not blank.
				if (problemEditText.getText().toString().trim().length() >= MIN_LENGTH) {
					ContactUsInfo awesomeInfo = new ContactUsInfo();
					String msg = problemEditText.getText().toString().trim() + awesomeInfo.toString();
					try {
						// finish runs only when startActivity does not throw, so on
						// ActivityNotFoundException the screen stays open with its input intact.
						CocoBaseActivity.updateChecked.set(true);
						startActivity(createFeedbackIntent(msg));
						finish();
					} catch (ActivityNotFoundException e) {
					}
				} else {
					showShortToastMessage(getString(R.string.baba_contactus_feedback_tooshort));
				}
			}

		});
		// Starts disabled; the text watcher enables it once the description has non-blank text.
		setSubmitEnabled(false);

		TextView titleView = (TextView) keyboard.findViewById(R.id.action_bar_title);
		String title = "  " + getString(R.string.more_contact_us);
		titleView.setText(title);
		problemEditText = (EditText) findViewById(R.id.problem_et);
		if (LanguageManager.isRtl()) {
			problemEditText.setGravity(Gravity.RIGHT);
		}
		requestFocusDelayed(problemEditText);
		imageRow1 = (RelativeLayout) findViewById(R.id.rl_image_1);
		imageRow2 = (RelativeLayout) findViewById(R.id.rl_image_2);
		imageRow3 = (RelativeLayout) findViewById(R.id.rl_image_3);
		imageView1 = (ImageViewEx) findViewById(R.id.iv_image1);
		imageView2 = (ImageViewEx) findViewById(R.id.iv_image2);
		imageView3 = (ImageViewEx) findViewById(R.id.iv_image3);
		imageTag1 = (ImageView) findViewById(R.id.iv_image_tag1);
		imageTag2 = (ImageView) findViewById(R.id.iv_image_tag2);
		imageTag3 = (ImageView) findViewById(R.id.iv_image_tag3);
		imageContainer1 = (LinearLayout) findViewById(R.id.ll_image1);
		imageContainer2 = (LinearLayout) findViewById(R.id.ll_image2);
		imageContainer3 = (LinearLayout) findViewById(R.id.ll_image3);
		deleteButton1 = (ImageView) findViewById(R.id.iv_image_delete1);
		deleteButton2 = (ImageView) findViewById(R.id.iv_image_delete2);
		deleteButton3 = (ImageView) findViewById(R.id.iv_image_delete3);

		// Under RTL the arrays are filled in reverse, so the first photo goes into the views with
		// suffix 3.
		if (LanguageManager.getInstance().isRtl()) {
			imageViews = new ImageViewEx[] {imageView3, imageView2, imageView1};
			imageTags = new ImageView[]{imageTag3,imageTag2,imageTag1};
			imageRows = new RelativeLayout[] {imageRow3, imageRow2, imageRow1};
			imageContainers = new LinearLayout[]{imageContainer3,imageContainer2,imageContainer1};
			deleteButtons = new ImageView[]{deleteButton3,deleteButton2,deleteButton1};
		} else {
			imageViews = new ImageViewEx[] {imageView1, imageView2, imageView3};
			imageTags = new ImageView[]{imageTag1,imageTag2,imageTag3};
			imageRows = new RelativeLayout[] {imageRow1, imageRow2, imageRow3};
			imageContainers = new LinearLayout[]{imageContainer1,imageContainer2,imageContainer3};
			deleteButtons = new ImageView[]{deleteButton1,deleteButton2,deleteButton3};
		}
	}

	/**
	 * Returns early when the state is unchanged, so repeated text edits do not reload drawables;
	 * otherwise it swaps the text color and the left drawable to match.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (submitButton.isEnabled() == enabled) {
			return;
		}
		submitButton.setEnabled(enabled);
		Drawable dra = null;
		if (enabled) {
			submitButton.setTextColor(getResources().getColor(R.color.white));
			dra = getResources().getDrawable(R.drawable.send_location);
		} else {
			submitButton.setTextColor(0xa9ffffff);
			dra = getResources().getDrawable(R.drawable.ic_send_white_disable);
		}
		// setCompoundDrawables uses the drawable's bounds, so they are set here to its minimum
		// size.
		dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
		submitButton.setCompoundDrawables(dra, null, null, null);
	}

	private Intent createFeedbackIntent(String msg) {
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
		send.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.baba_about_feedback));
		send.putExtra(Intent.EXTRA_TEXT, msg);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Each photo with a non-empty path adds one file Uri; when nothing is attached, an empty
		// list is still put as the stream extra.
		for (SelectedPhoto photo : selectedPhotos) {
			if (photo == null || TextUtils.isEmpty(photo.path)) {
				continue;
			}
			uris.add(Uri.fromFile(new File(photo.path)));
		}
		send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		send.setType("image/*");
		return Intent.createChooser(send, getString(R.string.baba_feedback_mailselector));
	}

	private void setListeners() {
		problemEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter key events return true and are consumed, so Enter does nothing in this
				// field; editor actions that have no key event get default handling.
				if (event == null) {
					return false;
				} else if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
					return true;
				}
				return false;
			}
		});

		problemEditText.addTextChangedListener(textWatcher);

		// A tap on a slot at or past the photo count opens the multi-gallery picker with the
		// current count; a tap on a filled slot opens the browser there. With two photos, slot 2
		// opens the picker and slot 1 opens the browser at index 1.
		for (int i = 0; i < imageRows.length; ++i) {
			final int index = i;
			imageRows[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index >= selectedPhotos.size()) {
						photoLimitTip.requestMultiGallery(selectedPhotos.size());
					} else {
						Intent intent = new Intent(SettingContactUsActivity.this, SnsUploadBrowseActivity.class);
						// The browse list holds one ImageBlob per non-null photo, while the index
						// passed is the slot index.
						ArrayList pathUrls = new ArrayList<ImageBlob>(selectedPhotos.size());
						for (SelectedPhoto photo : selectedPhotos) {
							if (photo == null) {
								continue;
							}
							ImageBlob blob = new ImageBlob();
							blob.imgUrl = photo.path;
							pathUrls.add(blob);
						}
						intent.putParcelableArrayListExtra(EXTRA_BROWSE_PATHS, pathUrls);
						intent.putExtra(EXTRA_BROWSE_INDEX, index);
						intent.putExtra(EXTRA_BROWSE_FROM, 1);
						startActivity(intent);
					}
				}
			});
		}

		// Tapping a shown overlay clears the photo's selected flag, so the next refresh hides the
		// overlay again.
		imageContainers[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotos.get(0).selected = false;
				refreshImages();
			}
		});
		imageContainers[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotos.get(1).selected = false;
				refreshImages();
			}
		});
		imageContainers[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotos.get(2).selected = false;
				refreshImages();
			}
		});

		// Removes the cached bitmap and the photo; on refresh, later photos move back one slot.
		deleteButtons[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmapCache.remove(selectedPhotos.get(0).path);
				selectedPhotos.remove(0);
				refreshImages();
			}
		});
		deleteButtons[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmapCache.remove(selectedPhotos.get(1).path);
				selectedPhotos.remove(1);
				refreshImages();
			}
		});
		deleteButtons[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmapCache.remove(selectedPhotos.get(2).path);
				selectedPhotos.remove(2);
				refreshImages();
			}
		});
	}

	/**
	 * With no logged-in user the screen finishes; photoLimitTip, which the empty-slot tap handler
	 * uses, is created only on the logged-in path.
	 */
	private void initUser() {
		currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser == null) { // cannot get login UserId, exit
			finish();
			return;
		}
		problemEditText.setSelection(0);
		photoLimitTip = new PictureHelper(this, null);
	}

	/**
	 * Works in two passes: first every slot is reset to empty (no bitmap, tag shown, overlay
	 * hidden, long press ignored), then slot i is filled from selectedPhotos.get(i).
	 */
	private void refreshImages() {
		for (int i = 0; i < imageContainers.length; ++i) {
			imageViews[i].setImageBitmap(null);
			imageTags[i].setVisibility(View.VISIBLE);
			imageContainers[i].setVisibility(View.GONE);
			imageRows[i].setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
		for (int i = 0; i < selectedPhotos.size(); ++i) {
			final SelectedPhoto photo = selectedPhotos.get(i);
			String path = photo.path;
			ImageViewEx imageView = imageViews[i];

			if (imageView != null) {
				// images needing rotation are decoded here instead of by the view
				if (BitmapProcessor.getRotationDegree(new File(path)) != 0) {
					// The loader is created on the first rotated image and reused for later ones.
					if (thumbnailLoader == null) {
						thumbnailLoader = new BitmapLoader(this, null, null);
					}
					// The decoded bitmap is kept in bitmapCache under its path; if decoding
					// returns null, the loading drawable is shown instead.
					Bitmap bm = thumbnailLoader.getBitmapByWidth(path, thumbnailWidth, 0, thumbnailHeight);
					if (bm != null) {
						bitmapCache.put(path, bm);
						imageView.setImageBitmap(bm);
					} else {
						imageView.setImageResource(R.drawable.backgroud_loading);
					}
				} else {
					imageView.loadImage(path, thumbnailWidth, thumbnailHeight);
				}

				if (imageTags[i] != null) {
					imageTags[i].setVisibility(View.GONE);
				}
				// A long press marks the photo selected and redraws, which shows its overlay;
				// tapping the overlay clears the flag.
				imageRows[i].setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						photo.selected = true;
						refreshImages();
						return true;
					}
				});
				if (photo.selected) {
					imageContainers[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		hideIMEAndMaybeClearFocus(problemEditText, true);
		// Drops every cached thumbnail before the receiver is unregistered.
		bitmapCache.clear();
		LocalBroadcastHelper.unregisterReceiver(deleteReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Accepts only OK results for request code 8030; blank paths are skipped, and the new
		// photos are appended after the existing ones, unselected.
		if (resultCode == RESULT_OK && requestCode == 8030
				&& data != null) {
			ArrayList<String> files = data.getStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES");
			if (files == null || files.isEmpty()) {
				return;
			}
			List<SelectedPhoto> newSelected = new ArrayList<SelectedPhoto>();
			for (String path : files) {
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				SelectedPhoto sp = new SelectedPhoto();
				sp.path = path;
				sp.selected = false;
				newSelected.add(sp);
			}
			selectedPhotos.addAll(newSelected);
			refreshImages();
		}
	}

	/**
	 * Keyed by file path; only thumbnails of rotated images are put here, and an entry is removed
	 * when its photo is removed.
	 */
	private HashMap<String, Bitmap>	bitmapCache			= new HashMap<String, Bitmap>(3);
	/**
	 * Ordered list of attached photos; the position of each photo is the index of its slot in the
	 * view arrays.
	 */
	private List<SelectedPhoto>		selectedPhotos		= new ArrayList<SelectedPhoto>();

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the inserted range, start to start + count, is scanned for emoji spans;
			// deletions have a count of 0 and skip it.
			if (count > 0) {
				EmojiManager.addEmojiSpansInRange(problemEditText, start, start + count);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enabling needs only non-blank text; the minimum length is checked when the button is
			// tapped.
			if (s.toString().trim().length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
				setSubmitEnabled(true);
			} else {
				setSubmitEnabled(false);
			}
		}
	};

	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("DELETE_BROWSE_PHOTO_ACTION".equals(intent.getAction())
					&& intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				String path = bundle.getString("path");
				if (TextUtils.isEmpty(path)) {
					return;
				}
				// Finds the first photo whose path equals the "path" extra and removes it with its
				// cache entry; an unknown path leaves the list and views unchanged.
				int index = -1;
				for (int i = 0; i < selectedPhotos.size(); ++i) {
					if (path.equals(selectedPhotos.get(i).path)) {
						index = i;
						break;
					}
				}
				if (-1 != index) {
					selectedPhotos.remove(index);
					bitmapCache.remove(path);
					refreshImages();
				}
			}
		}
	};

	/**
	 * path is the image file; selected means its slot overlay is shown.
	 */
	private class SelectedPhoto {
		String path;
		boolean selected;
	}
}
