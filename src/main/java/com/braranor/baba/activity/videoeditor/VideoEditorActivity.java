/*
 * Lets the user trim a local MP4 and then send it to a chat or forward it. onCreate reads the path
 * from the intent, and loadVideoInfo parses the file's boxes with mp4parser to get track sizes,
 * bitrate, rotation, target dimensions and whether compression is possible; a MediaPlayer is then
 * prepared asynchronously and renders into a TextureView. The cut selector's cursors are fractions
 * from 0 to 1 that updateCursorInfo turns into startTime, endTime, the trimmed duration and the
 * size estimate, while a polling thread moves the seek bar and stops at the right cursor. On send,
 * the state is copied into a ShortVideoBlob and either sent to the intent's chat session or handed
 * to ForwardActivity. Once loadVideoInfo finishes, durationSeconds holds milliseconds, and every
 * seek and progress formula relies on that.
 */
package com.braranor.baba.activity.videoeditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.MediaInformationBox;
import com.coremedia.iso.boxes.SampleSizeBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.uiwidget.video.CutVideoSelectorView;
import com.braranor.cocovoice.uiwidget.video.FrameListView;
import com.braranor.cocovoice.utils.ActivityStateTracker;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.VideoClipper;
import com.braranor.cocovoice.utils.codec.MediaCodecHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoEditorActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

	private static final String TAG = "VideoEditorActivity";

	/**
	 * Set at the end of a successful onCreate so the setup is not run a second time on the same
	 * instance.
	 */
	private boolean created = false;

	// UI components
	private MediaPlayer mediaPlayer = null;
	private TextView sizeText = null;
	private TextView durationText = null;
	private ImageView playButton = null;
	private TextureView textureView = null;
	private SeekBar seekBar = null;
	private View cancelButton = null;
	private View sendButton = null;
	private FrameListView frameListView = null;
	private CutVideoSelectorView cutSelector = null;

	// Playback state
	private boolean prepared = false;
	private String videoPath = null;
	/**
	 * Set when a cursor moves, so the next play first seeks back to the left cursor.
	 */
	private boolean seekPending = false;
	/**
	 * Guards progressThread and the playing check shared between the main thread and the polling
	 * thread.
	 */
	private final Object playLock = new Object();
	/**
	 * Non-null while a poller is alive; the poller clears it itself when playback stops, which
	 * lets togglePlayback start a new one.
	 */
	private Thread progressThread = null;
	private Surface playerSurface = null;

	// Video properties
	private int rotation = 0;
	private int originalWidth = 0;
	private int originalHeight = 0;
	private int resultWidth = 0;
	private int resultHeight = 0;
	private int resultQuality = 2;
	private int bitrate = 0;
	/**
	 * Holds seconds from the media header while parsing, then is multiplied by 1000 at the end of
	 * loadVideoInfo and holds milliseconds from then on.
	 */
	private float durationSeconds = 0.0f;
	/**
	 * startTime and endTime are trim points in milliseconds; updateCursorInfo sets either to -1
	 * when its cursor sits at the matching edge.
	 */
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Summed sample bytes of the tracks without dimensions; videoTrackSize sums the tracks with
	 * dimensions and may be replaced by a bitrate-based figure when the video is downscaled.
	 */
	private long audioSize = 0;
	private long videoTrackSize = 0;
	/**
	 * Bytes expected for the trimmed output, shown in sizeText and sent as videosize.
	 */
	private int estimatedSize = 0;
	private long durationMillis = 0;
	private long fileSize = 0;
	/**
	 * Cleared only by the encoder check on API 16–17; when false, sizes come from VideoClipper
	 * instead of estimateSize.
	 */
	private boolean canCompress = true;

	@SuppressWarnings("unused")
	private long reserved = 0L;

	/**
	 * Filled step by step by loadVideoInfo, updateCursorInfo and the send click, then passed on as
	 * the message payload.
	 */
	private ShortVideoBlob videoBlob = new ShortVideoBlob();

	/**
	 * Background loop that ends, and clears progressThread, as soon as the player is not playing;
	 * each pass posts a UI update and then sleeps 50 ms.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			while (true) {
				boolean isPlaying = false;
				synchronized (playLock) {
					try {
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							isPlaying = true;
						}
					} catch (Exception e) {
						AZusLog.e(TAG, e);
					}
				}

				if (!isPlaying) {
					synchronized (playLock) {
						progressThread = null;
					}
					break;
				}

				AppUtils.runOnMainThread(new Runnable() {
					public void run() {
						if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
							return;
						}
						// The seek bar's max is 1000, so progress is in thousandths of the
						// duration in milliseconds; for example, 4500 ms of 9000 ms gives 500.
						float progress = 1000f
								* ((float) mediaPlayer.getCurrentPosition() / durationSeconds);
						seekBar.setProgress((int) progress);

						// Stops at the right cursor: with the right cursor at 0.8 on a 10000 ms
						// video, playback pauses at 8000 ms and pausePlayback rewinds to the left
						// cursor.
						if (mediaPlayer.getCurrentPosition() >=
								(durationSeconds * (float) cutSelector.getRightCursorpos())) {
							try {
								pausePlayback();
							} catch (Exception e) {
								AZusLog.e(TAG, e);
							}
						}
					}
				});

				try {
					Thread.sleep(50);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		}
	};

	private View.OnClickListener sendCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.video_send:
				// Disabled at once so a second tap cannot queue another send before finish takes
				// effect.
				sendButton.setEnabled(false);

				videoBlob.startTime = startTime;
				videoBlob.endTime = endTime;
				videoBlob.rotationValue = rotation;
				videoBlob.originalWidth = originalWidth;
				videoBlob.originalHeight = originalHeight;
				videoBlob.bitrate = bitrate;
				videoBlob.resultWidth = resultWidth;
				videoBlob.resultHeight = resultHeight;
				videoBlob.resultQuality_soft = resultQuality;
				videoBlob.localorgpath = videoPath;
				videoBlob.canCompress = canCompress;
				// The cast applies to durationMillis before the division, so this is whole
				// seconds; for example, 7900 ms gives 7.
				videoBlob.duration = (int) durationMillis / 1000;
				videoBlob.originalDuration = durationSeconds;
				videoBlob.videosize = estimatedSize;
				videoBlob.videoOriginalSize = fileSize;
				videoBlob.minetype = "video/mp4";
				videoBlob.videotype = 0;

				final long sessionId = CallUtil.getChatSessionValue(getIntent());
				final int chatType = CallUtil.getChatType(getIntent());

				// A positive session id sends straight to that chat; otherwise the user picks a
				// recipient in ForwardActivity.
				if (sessionId > 0L) {
					try {
						// The send runs off the main thread, and the local broadcast goes out only
						// after sendShortVideo returns.
						ThreadUtils.runInBackground(new Runnable() {
							public void run() {
								ChatMessageSender.sendShortVideo(sessionId,
										videoBlob, chatType,
										ChatMessageUtil.buildRelateMsg(
												ChatControl.takeReplyMessageFor(String.valueOf(sessionId))));
								LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_send_video"));
							}
						}, "editvendsend");
					} catch (Exception e) {
					}
				} else {
					VideoChatMessage msg = new VideoChatMessage();
					msg.setBlobObj(videoBlob);
					Intent intent = new Intent(VideoEditorActivity.this,
							ForwardActivity.class);
					intent.putExtra("forward_msg", msg);
					startActivityForResult(intent, 9010);
				}

				// Both branches report RESULT_OK and close the editor right away, without waiting
				// for the background send.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	};

	/**
	 * Parsing must succeed before any view is inflated, because initViews and adjustVideoViewSize
	 * use the dimensions, sizes and canCompress it sets. The listeners are attached before
	 * prepareAsync so that no callback is missed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (created) {
			return;
		}

		Intent intent = getIntent();
		videoPath = intent.getStringExtra("video_path");
		AZusLog.d(TAG, "VideoEditorActivity------videoPath == " + videoPath);

		if (videoPath == null || !loadVideoInfo()) {
			finish();
			return;
		}

		String chatName = getIntent().getStringExtra("chat_name");
		if (TextUtils.isEmpty(chatName)) {
			setTitle(R.string.Share);
		} else {
			setTitle(getString(R.string.forward_send_confirm, chatName));
		}
		setBackNavigation(true);
		inflateAndAddView(R.layout.video_editor_layout);

		mediaPlayer = new MediaPlayer();
		// Completion is handled on the main thread, where pausePlayback rewinds to the left cursor
		// and resets the seek bar.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				AppUtils.runOnMainThread(new Runnable() {
					public void run() {
						pausePlayback();
					}
				});
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Until this flag is set, togglePlayback and seek bar drags are ignored; after a
				// 100 ms delay the player seeks to the left cursor.
				prepared = true;
				postDelayedSafely(new Runnable() {
					public void run() {
						if (mediaPlayer != null) {
							mediaPlayer.seekTo((int) (durationSeconds * cutSelector
									.getLeftCursorpos()));
						}
					}
				}, 100L);
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showShortToast(R.string.baba_video_unsupfile);
				finish();
				// Returning false makes MediaPlayer also call the completion listener after this
				// error.
				return false;
			}
		});

		try {
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AZusLog.e(TAG, e);
			finish();
			return;
		}

		initViews();
		adjustVideoViewSize();

		created = true;
	}

	@Override
	protected boolean isUpdateBlocked() {
		return false;
	}

	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStateTracker.markResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The poller sees that the player is not playing on its next pass and exits by itself.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (playButton != null) {
				playButton.setImageResource(R.drawable.video_play);
			}
		}
		ActivityStateTracker.markPaused();
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();

		// stop can throw in some player states; release in finally still frees the player, and the
		// reference is nulled so later callbacks skip it.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			} finally {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		if (frameListView != null) {
			frameListView.releaseFrames();
		}
	}

	private void initViews() {
		sizeText = (TextView) findViewById(R.id.edited_video_size);
		durationText = (TextView) findViewById(R.id.edited_video_duration);
		cancelButton = findViewById(R.id.video_cancel);
		sendButton = findViewById(R.id.video_send);
		cancelButton.setOnClickListener(sendCancelListener);
		sendButton.setOnClickListener(sendCancelListener);

		seekBar = (SeekBar) findViewById(R.id.video_seekbar);
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					if (mediaPlayer == null || !prepared) {
						return;
					}
					// User drags map thousandths back to milliseconds; for example, progress 250
					// on an 8000 ms video seeks to 2000 ms.
					mediaPlayer.seekTo((int) (durationSeconds * progress / 1000.0f));
				}
			}
		});

		frameListView = (FrameListView) findViewById(R.id.framelistview);
		frameListView.setDataSource(videoPath);

		cutSelector = (CutVideoSelectorView) findViewById(R.id.cutvideoselectorview);
		// Estimated size of the full-length output; when it is above 16777216 bytes (16 MiB), the
		// selector gets the fraction that fits, so 32 MiB gives 0.5.
		long maxSize;
		if (canCompress) {
			maxSize = estimateSize(1.0f);
		} else {
			maxSize = VideoClipper.estimateOutputSize(videoBlob);
		}
		if (maxSize > 16777216) {
			cutSelector.setMaxWidth(16777216.0f / (float) maxSize);
		}

		cutSelector.setCursorChangeListener(new CutVideoSelectorView.CursorChangeListener() {
			public void onCursorChanged(float position) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				if (playButton != null) {
					playButton.setImageResource(R.drawable.video_play);
				}
				// Moving a cursor pauses playback and previews the cursor frame; seekPending makes
				// the next play start from the left cursor rather than from here.
				seekPending = true;
				mediaPlayer.seekTo((int) (position * durationSeconds));
				updateCursorInfo();
			}
		});

		playButton = (ImageView) findViewById(R.id.video_play_button);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayback();
			}
		});

		textureView = (TextureView) findViewById(R.id.video_view);
		textureView.setSurfaceTextureListener(this);

		updateSizeLabels();
		updateCursorInfo();
	}

	/**
	 * The new Surface is handed to the player before the old one is released, so the player is
	 * never left holding a released surface.
	 */
	private void setPlayerSurface() {
		if (textureView == null) {
			return;
		}
		if (textureView.isAvailable() && mediaPlayer != null) {
			try {
				Surface previous = playerSurface;
				playerSurface = new Surface(textureView.getSurfaceTexture());
				mediaPlayer.setSurface(playerSurface);
				if (previous != null) {
					previous.release();
				}
				if (prepared) {
					// already prepared
				}
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
	}

	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		setPlayerSurface();
	}

	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	/**
	 * Returning true tells TextureView to release the SurfaceTexture itself.
	 */
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (playerSurface != null) {
			playerSurface.release();
			playerSurface = null;
		}
		if (mediaPlayer == null) {
			return true;
		}
		mediaPlayer.setDisplay(null);
		return true;
	}

	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	/**
	 * Used on completion and when the right cursor is reached: it pauses, drops keep-screen-on,
	 * rewinds to the left cursor and syncs the seek bar.
	 */
	private void pausePlayback() {
		if (playButton != null) {
			playButton.setImageResource(R.drawable.video_play);
		}
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.pause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mediaPlayer.seekTo((int) (durationSeconds * (float) cutSelector.getLeftCursorpos()));
		float progress = 1000f
				* ((float) mediaPlayer.getCurrentPosition() / durationSeconds);
		seekBar.setProgress((int) progress);
	}

	private void updateSizeLabels() {
		int w;
		int h;
		// For 90 and 270 degree rotation the stored track dimensions are swapped to give the
		// displayed width and height.
		if (rotation == 90 || rotation == 270) {
			w = originalHeight;
			h = originalWidth;
		} else {
			w = originalWidth;
			h = originalHeight;
		}
		String resolution = String.format("%dx%d", w, h);

		// durationSeconds is in milliseconds here, so the integer division by 1000 gives whole
		// seconds.
		long durationSec = (long) Math.ceil(durationSeconds) / 1000L;
		int minutes = (int) (durationSec / 60L);
		int seconds = (int) Math.ceil(durationSec) - minutes * 60;
		String sizeStr = AppUtils.formatFileSize(fileSize);
		String info = String.format("%d:%02d, %s", minutes, seconds, sizeStr);
	}

	/**
	 * Returns early until initViews has set sizeText, which is the case when loadVideoInfo calls
	 * it.
	 */
	private void updateCursorInfo() {
		if (sizeText == null) {
			return;
		}

		if (cutSelector.getLeftCursorpos() == 0.0f) {
			startTime = -1L;
		} else {
			// Cursor fraction times the duration; for example, a left cursor at 0.25 on a 12000 ms
			// video gives 3000.
			startTime = (long) ((float) cutSelector.getLeftCursorpos() * durationSeconds * 1000.0f);
		}
		if (cutSelector.getRightCursorpos() == 1.0f) {
			endTime = -1L;
		} else {
			endTime = (long) ((float) cutSelector.getRightCursorpos() * durationSeconds * 1000.0f);
		}

		// Trimmed length in milliseconds; for example, cursors at 0.25 and 0.75 on 12000 ms give
		// 6000.
		durationMillis = (long) Math.ceil(
				(float) (cutSelector.getRightCursorpos() - cutSelector.getLeftCursorpos()) * durationSeconds);
		videoBlob.duration = (int) durationMillis;

		// Estimate size
		if (!canCompress) {
			estimatedSize = VideoClipper.estimateOutputSize(videoBlob);
		} else {
			// The size scales with the kept fraction of the duration; in the example above that is
			// 0.5 of the full estimate.
			estimatedSize = estimateSize((float) durationMillis / durationSeconds);
		}

		int minutes = (int) (durationMillis / 1000L / 60L);
		// durationMillis / 1000L is integer division before the ceil, so partial seconds are
		// dropped; 65900 ms shows as 01:05.
		int seconds = (int) Math.ceil(durationMillis / 1000L) - minutes * 60;
		durationText.setText(String.format("%02d:%02d", minutes, seconds));
		sizeText.setText(AppUtils.formatFileSize(estimatedSize));
	}

	/**
	 * Fits the video into the short screen side by the long side minus the status bar and 310 dp,
	 * keeping its aspect ratio. For a 1920x1080 video in a 1080x1500 area, 1080/1920 is less than
	 * 1500/1080, so the result is 1080 wide and 607 high.
	 */
	private void adjustVideoViewSize() {
		int width = Math.min(AppUtils.ScreenSize.x, AppUtils.ScreenSize.y);
		int height = Math.max(AppUtils.ScreenSize.x, AppUtils.ScreenSize.y)
				- AppUtils.statusBarHeight - AppUtils.dpToPx(310.0f);
		AZusLog.d(TAG, "width == " + width + " height == " + height);

		int videoW;
		int videoH;
		if (rotation == 90 || rotation == 270) {
			videoW = originalHeight;
			videoH = originalWidth;
		} else {
			videoW = originalWidth;
			videoH = originalHeight;
		}

		float aspectRatio = (float) videoW / (float) videoH;
		int finalWidth;
		int finalHeight;
		if ((float) width / (float) videoW > (float) height / (float) videoH) {
			finalWidth = (int) (aspectRatio * (float) height);
			finalHeight = height;
		} else {
			finalWidth = width;
			finalHeight = (int) ((float) width / aspectRatio);
		}

		if (textureView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
			params.width = finalWidth;
			params.height = finalHeight;
			textureView.setLayoutParams(params);
		}
	}

	private void togglePlayback() {
		// Ignored until onPrepared has run.
		if (mediaPlayer == null || !prepared) {
			return;
		}
		ActivityStateTracker.markResumed();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButton.setImageResource(R.drawable.video_play);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			try {
				playButton.setImageDrawable(null);
				// Restarts from the left cursor after a cursor change; otherwise playback resumes
				// where it paused.
				if (seekPending) {
					mediaPlayer.seekTo((int) (durationSeconds * (float) cutSelector.getLeftCursorpos()));
					seekPending = false;
				}
				mediaPlayer.start();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				synchronized (playLock) {
					// Starts a poller only if none is running, so repeated plays share a single
					// thread.
					if (progressThread == null) {
						progressThread = new Thread(progressRunnable);
						progressThread.start();
					}
				}
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
	}

	/**
	 * Returns false, after showing a toast, for files without an mp4a box, without a track that
	 * has dimensions, or that throw while parsing. On success it converts durationSeconds to
	 * milliseconds, fills the blob and decides canCompress.
	 */
	private boolean loadVideoInfo() {
		IsoFile isoFile = null;
		try {
			File file = new File(videoPath);
			fileSize = file.length();

			isoFile = new IsoFile(videoPath);
			List<Box> trakList = Path.getPaths(isoFile, "/moov/trak/");
			TrackHeaderBox videoTrack = null;

			Box mp4a = Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stsd/mp4a/");
			boolean hasAudio = mp4a != null;
			if (!hasAudio) {
				showShortToast(R.string.baba_video_unsupfile);
				return false;
			}

			Box avc1 = Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stsd/avc1/");
			boolean hasVideo = avc1 != null;

			for (Box trak : trakList) {
				TrackBox trakBox = (TrackBox) trak;
				long rate = 0L;
				long totalSize = 0;
				try {
					MediaBox mediaBox = trakBox.getMediaBox();
					MediaHeaderBox mediaHeader = mediaBox.getMediaHeaderBox();
					MediaInformationBox mediaInfo = mediaBox.getMediaInformationBox();
					SampleTableBox sampleTable = mediaInfo.getSampleTableBox();
					SampleSizeBox sampleSizeBox = sampleTable.getSampleSizeBox();
					long[] sampleSizes = sampleSizeBox.getSampleSizes();

					// Sums the track's sample sizes to get its payload in bytes; the bit rate is
					// those bytes times 8 divided by the track duration in seconds.
					for (long size : sampleSizes) {
						totalSize += size;
					}
					durationSeconds = (float) mediaHeader.getDuration() / (float) mediaHeader.getTimescale();
					rate = (int) ((totalSize * 8L) / durationSeconds);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}

				TrackHeaderBox headerBox = trakBox.getTrackHeaderBox();
				// A track with nonzero width and height is taken as the video track; every other
				// track is counted as audio.
				if (headerBox.getWidth() != 0.0 && headerBox.getHeight() != 0.0) {
					videoTrack = headerBox;
					videoTrackSize += totalSize;
					// Rounds the bit rate down to a multiple of 100000; for example, 2345678
					// becomes 2300000.
					bitrate = (int) (rate / 100000L * 100000L);
				} else {
					audioSize += totalSize;
				}
			}

			if (videoTrack == null) {
				showShortToast(R.string.baba_video_unsupfile);
				return false;
			}

			Matrix matrix = videoTrack.getMatrix();
			ResetVideoParamUtil.resetVideoParam(matrix);

			// Rotation stays 0 when the matrix matches none of the three rotations.
			if (matrix.equals(Matrix.ROTATE_90)) {
				rotation = 90;
			} else if (matrix.equals(Matrix.ROTATE_180)) {
				rotation = 180;
			} else if (matrix.equals(Matrix.ROTATE_270)) {
				rotation = 270;
			}

			originalWidth = (int) videoTrack.getWidth();
			originalHeight = (int) videoTrack.getHeight();
			resultWidth = originalWidth;
			resultHeight = originalHeight;

			// When either side exceeds 800, the longer side is scaled to 640; 1920x1080 gives a
			// scale of one third and 640x360. The bitrate becomes 1000000 and the video size is
			// re-estimated from it, so 10 s gives 125000 × 10 = 1250000 bytes.
			if (resultWidth > 800 || resultHeight > 800) {
				float scale = 640.0f / (resultWidth > resultHeight ? resultWidth : resultHeight);
				resultWidth = (int) ((float) resultWidth * scale);
				resultHeight = (int) ((float) resultHeight * scale);
				if (bitrate != 0) {
					bitrate = 1000000;
					videoTrackSize = (long) ((float) (bitrate / 8) * durationSeconds);
				}
			}

			// A file without an avc1 box is rejected unless downscaling changed both dimensions.
			if (!hasVideo && (resultWidth == originalWidth || resultHeight == originalHeight)) {
				showShortToast(R.string.baba_video_unsupfile);
				return false;
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
			showShortToast(R.string.baba_video_unsupfile);
			return false;
		} finally {
			if (isoFile != null) {
				try {
					isoFile.close();
				} catch (IOException e) {
					AZusLog.e(TAG, e);
				}
			}
		}

		// From here on durationSeconds is in milliseconds, which is what every seek and progress
		// calculation expects.
		durationSeconds *= 1000.0f;
		videoBlob.localorgpath = videoPath;
		videoBlob.videoOriginalSize = fileSize;
		videoBlob.originalDuration = durationSeconds;
		videoBlob.duration = (int) durationSeconds;

		canCompress = true;
		try {
			VideoClipper.updateCompressionRate(videoBlob);
		} catch (IOException e) {
			AZusLog.e(TAG, e);
		}

		// Only on API 16 and 17: compression stays on for an AVC encoder whose name is not in the
		// list and whose supportsMimeType result is not 0. A missing encoder, a listed name or any
		// exception turns it off.
		if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT > 15) {
			try {
				MediaCodecInfo info = MediaCodecHelper.findEncoder("video/avc");
				if (info == null) {
					canCompress = false;
				} else {
					String codecName = info.getName();
					if (!codecName.equals("OMX.google.h264.encoder")
							&& !codecName.equals("OMX.ST.VFM.H264Enc")
							&& !codecName.equals("OMX.Exynos.avc.enc")
							&& !codecName.equals("OMX.MARVELL.VIDEO.HW.CODA7542ENCODER")
							&& !codecName.equals("OMX.MARVELL.VIDEO.H264ENCODER")
							&& !codecName.equals("OMX.k3.video.encoder.avc")
							&& !codecName.equals("OMX.TI.DUCATI1.VIDEO.H264E")) {
						if (MediaCodecHelper.supportsMimeType(info, "video/avc") == 0) {
							canCompress = false;
						}
					} else {
						canCompress = false;
					}
				}
			} catch (Exception e) {
				canCompress = false;
				AZusLog.e(TAG, e);
			}
		}

		// Both calls stop early or fill only values here, since the views are not inflated yet;
		// initViews repeats them once the views exist.
		updateSizeLabels();
		updateCursorInfo();
		return true;
	}

	/**
	 * Scales the track bytes by the kept fraction and adds 16 bytes for each full 32768-byte
	 * block. For example, 1000000 bytes at 0.5 gives 500000, which is 15 blocks, so the result is
	 * 500240.
	 */
	private int estimateSize(float ratio) {
		int total = (int) ((audioSize + videoTrackSize) * ratio);
		int blocks = total / 32768;
		return total + blocks * 16;
	}
}
