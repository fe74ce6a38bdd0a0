/*
 * Displays a media file passed in the launching intent as a full-screen preview and opens a share
 * dialog for it at once. showMedia reads the path and clip type extras and finishes the activity
 * when either is missing or the file does not exist. Otherwise it shows a looping video or a
 * Fresco image, with GIFs animated. MediaShareDialog reads the file path back through
 * getSharePath. Immersive system UI flags are applied in onCreate, reapplied on resume and after
 * the dialog is dismissed. The activity finishes from the close button, a local share-ok broadcast
 * or an OK result for request 9010, and on cleanup it evicts the previewed image from Fresco's
 * memory cache.
 */
package com.braranor.cocovoice.activity.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.uiwidget.MediaShareDialog;
import com.nordeno.android.sdk.models.Frame;

import java.io.File;
import java.io.Serializable;

public class ShareMediaActivity extends CocoBaseActivity implements View.OnClickListener, MediaShareDialog.PathProvider {

	/**
	 * The path extra names a file on disk, and the type extra must be a Frame.ClipType.
	 */
	private static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	private static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";
	private static final String ACTION_NORDENO_SHARE_OK = "action_nordeno_share_ok";
	/**
	 * Only an activity result with this request code and RESULT_OK finishes the activity, passing
	 * RESULT_OK on to its caller.
	 */
	private static final int REQUEST_ID_GROUP = 9010;

	private File mediaFile;

	private Frame.ClipType clipType;

	private SimpleDraweeView previewImage;
	private VideoView videoView;

	private ImageView closeButton;
	private ImageView sendButton;
	private MediaShareDialog shareDialog;
	private Uri mediaUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window flags and system UI visibility are set before super.onCreate and setContentView.
		// API 19 and later get translucent status and navigation bars, while older levels get
		// plain full-screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		// From API 18, rotation switches instantly with the jump-cut animation instead of rotating
		// the content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
			window.setAttributes(params);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_share_media);

		previewImage = (SimpleDraweeView) findViewById(R.id.share_image_view);
		videoView = (VideoView) findViewById(R.id.share_video_view);
		closeButton = (ImageView) findViewById(R.id.share_close);
		sendButton = (ImageView) findViewById(R.id.share_send);

		// Both previews start hidden. showMedia reveals the one matching the clip type, and
		// any other type leaves both hidden.
		previewImage.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);

		// Playback starts only once the player is prepared, which follows setVideoPath in
		// showMedia, and then loops until the activity ends.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				videoView.start();
			}
		});

		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		showMedia();
	}

	private void showMedia() {

		String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
		Serializable fileType = getIntent().getSerializableExtra(EXTRA_FILE_TYPE);

		// Each failed check finishes and returns before the dialog is built, so a rejected intent
		// never shows the dialog.
		if (filePath == null) {
			finish();
			return;
		}

		if (fileType == null) {
			finish();
			return;
		}

		mediaFile = new File(filePath);

		// A type extra that is not a Frame.ClipType throws ClassCastException here.
		clipType = (Frame.ClipType) fileType;

		if (!mediaFile.exists()) {
			finish();
			return;
		}

		// The dialog pulls the file path from this activity through getSharePath instead of
		// receiving it directly.
		shareDialog = new MediaShareDialog(this, R.style.ShareMediaDialog);
		shareDialog.setPathProvider(this);

		if (clipType == Frame.ClipType.PICTURE || clipType == Frame.ClipType.GIF) {
			previewImage.setVisibility(View.VISIBLE);
			// mediaUri is set only for pictures and GIFs, so for video it is still null when
			// onCleanup evicts it.
			mediaUri = Uri.fromFile(mediaFile);

			DraweeController controller = Fresco.newDraweeControllerBuilder()
					// we're camera maybe gif,so autoPlay for gif
					.setAutoPlayAnimations(true)
					.setUri(mediaUri)
					.build();

			previewImage.setController(controller);

		} else if (clipType == Frame.ClipType.VIDEO) {
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(mediaFile.getPath());
			// Only video sets a mime type; images leave the dialog's own setting in place.
			shareDialog.setMimeType("video/*");
		}

		// Dismissing the dialog re-hides the system bars and restores the jump-cut rotation, the
		// same settings used in onCreate and onResume.
		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Window window = getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
					window.setAttributes(params);
				}
			}
		});

		// The dialog opens as soon as the preview is set up, and the send button reopens it later.
		shareDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
			window.setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.share_close:
				finish();
				break;

			case R.id.share_send:
				shareDialog.show();
				break;
		}

	}

	@Override
	public String getSharePath() {

		// Until showMedia has created mediaFile, which a missing path or type extra prevents, the
		// path is the empty string.
		if (mediaFile == null) {
			return "";
		}

		return mediaFile.getPath();
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		super.registerExtraActions(filter);

		// The share-ok action is added to the base class filter so that onLocalBroadcast can close
		// the activity once sharing succeeds.
		filter.addAction(ACTION_NORDENO_SHARE_OK);
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);

		if (ACTION_NORDENO_SHARE_OK.equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_ID_GROUP == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK, new Intent());
			finish();
		}

	}


	@Override
	protected void onCleanup() {
		try {
			// Any Throwable from the eviction is ignored so that super.onCleanup still runs.
			ImagePipelineFactory.getInstance().getImagePipeline().evictFromMemoryCache(mediaUri);
		} catch (Throwable ignore) {
		}
		super.onCleanup();
	}
}
