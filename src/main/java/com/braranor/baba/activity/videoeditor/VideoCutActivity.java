/*
 * Lets the user choose a segment of a local MP4 and send it as a short video message. onCreate
 * reads the path from the intent and parses the tracks with mp4parser to get duration, size,
 * rotation, bitrate and scaled output size. It then prepares a MediaPlayer and wires the views.
 * Moving the cut selector's cursors recomputes the start and end times, the trimmed length and the
 * estimated size. Play starts a ticker thread that mirrors playback on the seek bar and pauses at
 * the right cursor. Send copies everything into the ShortVideoBlob, hands it to a named background
 * thread and finishes.
 */
package com.braranor.baba.activity.videoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.MediaBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.uiwidget.video.CutVideoSelectorView;
import com.braranor.cocovoice.uiwidget.video.FrameListView;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.VideoClipper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = VideoCutActivity.class.getSimpleName();

	/**
	 * Set only at the end of a successful onCreate, so a repeated onCreate on the same instance
	 * skips all setup.
	 */
	private boolean created = false;
	private MediaPlayer mediaPlayer = null;
	private TextView sizeText = null;
	private TextView durationText = null;
	private ImageView playButton = null;
	private SurfaceView surfaceView = null;
	private SeekBar seekBar = null;
	private View cancelButton = null;
	private View sendButton = null;
	private FrameListView frameListView = null;
	private CutVideoSelectorView cutSelector = null;

	/**
	 * Becomes true in onPrepared; seek-bar seeks and togglePlayback do nothing until then.
	 */
	private boolean prepared = false;
	private String videoPath = null;
	/**
	 * When true, the next play first seeks to the left cursor. It is set after a cursor move or
	 * after the ticker pauses at the right cursor.
	 */
	private boolean needSeek = false;

	/**
	 * Guards progressThread, so the ticker's exit and togglePlayback's start never race into two
	 * tickers.
	 */
	private final Object lock = new Object();
	private Thread progressThread = null;

	private int rotation = 0;
	private int originalWidth = 0;
	private int originalHeight = 0;
	private int resultWidth = 0;
	private int resultHeight = 0;
	private int bitrate = 0;
	/**
	 * Holds seconds while loadVideoInfo scans the tracks, then milliseconds from its end onward.
	 * All seek and cursor math uses the millisecond value.
	 */
	private float originalDuration = 0;

	/**
	 * Microseconds from the start of the video, or -1 when the cursor sits at its end of the
	 * range. For example, a left cursor at 0.25 of 10000 ms gives 2,500,000.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * These hold the summed sample bytes of the non-visual tracks and the visual tracks;
	 * estimateSize scales them.
	 */
	private long audioSize = 0;
	private long videoBytes = 0;

	private int videoSizeBytes = 0;

	private long trimmedDuration = 0;

	private long fileSize = 0;

	private boolean canCompress = false;

	private long reserved = 0;

	private ShortVideoBlob videoBlob = new ShortVideoBlob();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns before any setup, so the views and the player are never built twice.
		if(created) {
			return;
		}
		videoPath = getIntent().getStringExtra("video_path");
		AZusLog.d(TAG, "VideoCutActivity------videoPath == " + videoPath);

		// loadVideoInfo runs before the layout exists, so its call to updateCursorTimes returns
		// early on a null sizeText. initViews makes that call again later.
		if (videoPath == null || !loadVideoInfo()) {
			finish();
			return;
		}

		setTitle(getString(R.string.forward_send_confirm,
				getIntent().getStringExtra("chat_name")));
		showToolbar();
		inflateAndAddView(R.layout.video_cut_layout);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				AppUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						resetPlayButton();
					}
				});
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Sizing waits for prepare because fixVideoSize needs the activity's views. The
				// delayed seekTo(0) shows the first frame.
				prepared = true;
				fixVideoSize();
				if (mediaPlayer != null) {
					postDelayedSafely(new Runnable() {

						@Override
						public void run() {
							mediaPlayer.seekTo(0);
						}
					}, 100);
				}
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

		created = true;
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				// Nulling the player also ends the ticker thread, which exits once it sees no
				// playing player.
				mediaPlayer = null;
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
		if(frameListView != null) {
			frameListView.releaseFrames();
		}
		
	}

	private void initViews() {
		sizeText = (TextView) findViewById(R.id.edited_video_size);
		durationText = (TextView) findViewById(R.id.edited_video_duration);
		cancelButton = findViewById(R.id.video_cancel);
		sendButton = findViewById(R.id.video_send);

		cancelButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);

		seekBar = (SeekBar) findViewById(R.id.video_seekbar);
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!fromUser || mediaPlayer == null || !prepared) {
					return;
				}
				// progress runs 0..1000, so 500 on a 10000 ms video seeks to 5000 ms.
				mediaPlayer.seekTo((int) ((originalDuration * progress) / 1000));
			}
		});

		frameListView = (FrameListView) findViewById(R.id.framelistview);
		frameListView.setDataSource(videoPath);
		cutSelector = ((CutVideoSelectorView) findViewById(R.id.cutvideoselectorview));
		// At this point videoBlob holds the full duration from loadVideoInfo. If the estimate
		// exceeds 16 MiB, the selectable span is limited to the fitting fraction, for example 0.5
		// for a 32 MiB estimate.
		long estimatedSize = VideoClipper.estimateOutputSize(videoBlob);
		if(estimatedSize > 16777216L) {
			cutSelector.setMaxWidth(16777216f / estimatedSize);
		}
		cutSelector.setCursorChangeListener(new CutVideoSelectorView.CursorChangeListener() {

			@Override
			public void onCursorChanged(float leftCursorPos) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				if(playButton != null) {
					playButton.setImageResource(R.drawable.video_play);
				}
				needSeek = true;
				// leftCursorPos is a 0..1 fraction of the video, and originalDuration is in
				// milliseconds.
				mediaPlayer.seekTo((int) (leftCursorPos * originalDuration));
				updateCursorTimes();
			}
		});
		playButton = (ImageView) findViewById(R.id.video_play_button);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.video_view);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(this);

		updateInfoText();
		updateCursorTimes();
	}

	private void attachDisplay() {
		if (surfaceView == null || surfaceView.getHolder() == null
				|| mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.setDisplay(surfaceView.getHolder());
			boolean t = prepared;
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
	}

	private void resetPlayButton() {
		if (playButton != null) {
			playButton.setImageResource(R.drawable.video_play);
		}
		// the seek bar runs from 0 to 1000
		seekBar.setProgress((int) (1000 * cutSelector
				.getLeftCursorpos()));
	}

	private void updateInfoText() {
		// A rotation of 90 or 270 swaps the displayed width and height.
		int width = ((rotation == 90 || rotation == 270) ? originalHeight
				: originalWidth);
		int height = ((rotation == 90 || rotation == 270) ? originalWidth
				: originalHeight);
		String typeString = String.format("%dx%d", width, height);
		// The cast binds before the division, so 65400 ms becomes 65 s and reads as 1:05.
		long duration = (long) Math.ceil(originalDuration) / 1000;

		int minutes = (int) (duration / 60);
		int seconds = (int) Math.ceil(duration) - minutes * 60;
		String infoString = String.format("%d:%02d, %s", minutes,
				seconds, AppUtils.formatSize(fileSize));

	}

	private void updateCursorTimes() {
		if (sizeText == null) {
			return;
		}
		if(cutSelector.getLeftCursorpos() == 0f) {
			startTime = -1;
		} else {
			startTime = (long) (cutSelector.getLeftCursorpos() * originalDuration * 1000);
		}
		if(cutSelector.getRightCursorpos() == 1f) {
			endTime = -1;
		} else {
			endTime = (long) (cutSelector.getRightCursorpos() * originalDuration * 1000);
		}

		
		// This is milliseconds: with cursors at 0.25 and 0.75 on 10000 ms, the result is 5000.
		trimmedDuration = (long) Math
				.ceil((cutSelector.getRightCursorpos() - cutSelector
						.getLeftCursorpos()) * originalDuration);
		// Here the duration is in milliseconds; the send handler later stores it in seconds.
		videoBlob.duration = (int) trimmedDuration;
		if (!canCompress) {
			videoSizeBytes = VideoClipper.estimateOutputSize(videoBlob);
		} else {
			videoSizeBytes = estimateSize(trimmedDuration / originalDuration);
		}
		int minutes = (int) (trimmedDuration / 1000 / 60);
		// trimmedDuration / 1000 is long division, so it truncates before Math.ceil; 65900 ms
		// shows as 1:05.
		int seconds = (int) Math.ceil(trimmedDuration / 1000) - minutes * 60;
		durationText
				.setText(String.format("%d:%02d", minutes, seconds));
		sizeText.setText((AppUtils.formatSize(videoSizeBytes)));
		
	}

	/**
	 * Fits the video's displayed aspect ratio into the screen width and the screen height minus
	 * the status bar and 310 dp. For a 1080x1200 area and a 1920x1080 video, wr is 0.5625 and hr
	 * is about 1.11. So the height becomes 1080 / 1.78, which is about 607, giving 1080x607.
	 */
	private void fixVideoSize() {
		AppUtils.initScreenSize();
		int width = AppUtils.ScreenSize.x;
		int height = AppUtils.ScreenSize.y
				- AppUtils.statusBarHeight - AppUtils.dpToPx(310);
		int w = ((rotation == 90 || rotation == 270) ? originalHeight
				: originalWidth);
		int h = ((rotation == 90 || rotation == 270) ? originalWidth
				: originalHeight);
		float wr = (float) width / (float) w;
		float hr = (float) height / (float) h;
		float ar = (float) w / (float) h;
		AZusLog.d(TAG, "fixVideoSize originalWidth == " + originalWidth + " originalHeight == " + originalHeight);
		AZusLog.d(TAG, "fixVideoSize width == " + width + " height == " + height + " wr == " + wr + " hr == " + hr +  wr + " ar == " + ar);
		// The smaller ratio is the binding one; the other side is derived from the aspect ratio.
		if (wr > hr) {
			width = (int) (height * ar);
		} else {
			height = (int) (width / ar);
		}
		if(surfaceView != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView
			.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			surfaceView.setLayoutParams(layoutParams);
		}
		
		surfaceView.getHolder().setFixedSize(width, height);
		AZusLog.d(TAG, "fixVideoSize width == " + width + " height == ");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.video_cancel) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (id == R.id.video_send) {
				// Disabling the button stops a second tap from sending the blob twice.
				sendButton.setEnabled(false);
				videoBlob.startTime = startTime;
				videoBlob.endTime = endTime;
				videoBlob.rotationValue = rotation;
				videoBlob.originalWidth = originalWidth;
				videoBlob.originalHeight = originalHeight;
				videoBlob.bitrate = bitrate;
				videoBlob.resultWidth = resultWidth;
				videoBlob.resultHeight = resultHeight;
				videoBlob.localorgpath = videoPath;
				videoBlob.canCompress = canCompress;
				// The cast applies to trimmedDuration before dividing, so 5000 ms is stored as 5
				// seconds.
				videoBlob.duration = (int) trimmedDuration / 1000;
				videoBlob.originalDuration = originalDuration;
				videoBlob.videosize = videoSizeBytes;
				videoBlob.minetype = "video/mp4";
				videoBlob.videotype = 0;
				final long chatId  = CallUtil.getChatSessionValue(getIntent());
				final int chatType = CallUtil.getChatType(getIntent());
				// The message is sent only for a positive chat id. Any exception from starting the
				// thread is swallowed, and the activity finishes with RESULT_OK either way.
				if(chatId > 0 )
				{						
					try {
						ThreadUtils.runNamed(
							new Runnable() {
								public void run() {
									ChatMessageSender.sendShortVideo(chatId, videoBlob, chatType,
											ChatMessageUtil.buildRelateMsg(ChatControl.takeReplyMessageFor(String.valueOf(chatId))));
									LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_send_video"));
								}

							}, "editvendsend");
					} catch (Exception e) {
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	private void togglePlayback() {
		if (mediaPlayer == null || !prepared) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButton.setImageResource(R.drawable.video_play);
		} else {
			try {
				playButton.setImageDrawable(null);
				if (needSeek) {
					mediaPlayer.seekTo((int) (originalDuration * cutSelector
							.getLeftCursorpos()));
					needSeek = false;
				}
				mediaPlayer.start();
				// A ticker is started only when none is running; the ticker clears this field
				// under the same lock before it exits.
				synchronized (lock) {
					if (progressThread == null) {
						progressThread = new Thread(playbackTicker);
						progressThread.start();
					}
				}
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
	}

	/**
	 * Parses the MP4 boxes and fills the size, bitrate, rotation and duration fields. It returns
	 * false, after an error toast, when there is no mp4a entry or no track with non-zero
	 * dimensions. It also returns false if any exception is thrown, or if the file has no avc1
	 * entry and scaling left a dimension unchanged.
	 */
	private boolean loadVideoInfo() {
		IsoFile isoFile = null;
		try {
			File file = new File(videoPath);
			fileSize = file.length();

			boolean hasAudio = false;
			isoFile = new IsoFile(videoPath);
			List<Box> boxTypes = Path.getPaths(isoFile, "/moov/trak/");
			hasAudio = Path.getPath(isoFile,
					"/moov/trak/mdia/minf/stbl/stsd/mp4a/") != null;
			if (!hasAudio) {
				showErrorToastRes(R.string.baba_video_unsupfile);
				return false;
			}


			boolean hasAvc1 = Path.getPath(isoFile,
					"/moov/trak/mdia/minf/stbl/stsd/avc1/") != null;

			TrackHeaderBox trackHeaderBox = null;
			for (Box boxTrak : boxTypes) {
				TrackBox trackBox = (TrackBox) boxTrak;
				long sampleSizes = 0;
				long bitrate = 0;
				try {
					MediaBox mediaBox = trackBox.getMediaBox();
					MediaHeaderBox mediaHeaderBox = mediaBox.getMediaHeaderBox();
					long[] sizes = mediaBox.getMediaInformationBox()
							.getSampleTableBox().getSampleSizeBox().getSampleSizes();
					for (long size : sizes) {
						sampleSizes += size;
					}
					// Each track overwrites this value, so the duration comes from the last track
					// that parsed without an exception.
					originalDuration = (float) mediaHeaderBox
							.getDuration() / mediaHeaderBox
							.getTimescale();
					// This is the track's bits per second: 2,000,000 bytes over 10 s gives
					// 1,600,000.
					bitrate = (int) (8L * sampleSizes / originalDuration);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}

				TrackHeaderBox headerBox = trackBox.getTrackHeaderBox();
				// A track with non-zero header width and height counts as video; any other track
				// adds to audioSize.
				if (headerBox.getWidth() != 0 && headerBox.getHeight() != 0) {
					trackHeaderBox = headerBox;
					// The bitrate is rounded down to a multiple of 100000 and capped, so 1,600,000
					// becomes 900,000.
					this.bitrate = (int) (bitrate / 100000 * 100000);
					if (this.bitrate > 900000) {
						this.bitrate = 900000;
					}
					videoBytes += sampleSizes;
				} else {
					audioSize += sampleSizes;
				}
			}
			if (trackHeaderBox == null) {
				showErrorToastRes(R.string.baba_video_unsupfile);
				return false;
			}
			Matrix matrix = trackHeaderBox.getMatrix();
			ResetVideoParamUtil.resetVideoParam(matrix);
			// rotation stays 0 when the matrix matches none of the three rotations.
			if (matrix.equals(Matrix.ROTATE_90)) {
				rotation = 90;
			} else if (matrix.equals(Matrix.ROTATE_180)) {
				rotation = 180;
			} else if (matrix.equals(Matrix.ROTATE_270)) {
				rotation = 270;
			}

			originalWidth = (int) trackHeaderBox.getWidth();
			originalHeight = (int) trackHeaderBox.getHeight();
			resultWidth = (int) originalWidth;
			resultHeight = (int) originalHeight;

			int maxSize = 800;
			// Past this loop, bitrate is the field again. A 1920x1080 video gets a scale of
			// 640/1920, giving 640x360, and its bitrate is halved by the 0.5 floor. videoBytes is
			// then recomputed from that bitrate and the duration, still in seconds.
			if (resultWidth > maxSize || resultHeight > maxSize) {
				float scale = 640f
						/ (resultWidth > resultHeight ? resultWidth
								: resultHeight);
				resultWidth *= scale;
				resultHeight *= scale;
				if (bitrate != 0) {
					bitrate *= Math.max(0.5f, scale);
					videoBytes = (long) (bitrate / 8 * originalDuration);
				}
			}

			if (!hasAvc1
					&& (resultWidth == originalWidth || resultHeight == originalHeight)) {
				showErrorToastRes(R.string.baba_video_unsupfile);
				return false;
			}

		} catch (final Exception e) {
			AZusLog.e(TAG, e);
			showErrorToastRes(R.string.baba_video_unsupfile);
			return false;
		} finally {
			if (isoFile != null) {
				try {
					isoFile.close();
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		}

		// Converts seconds to milliseconds; the blob and all later math take this value.
		originalDuration *= 1000f;
		videoBlob.localorgpath = videoPath;
		videoBlob.videoOriginalSize = fileSize;
		videoBlob.originalDuration = originalDuration;
		videoBlob.duration = (int) (originalDuration);
		canCompress = false;
		try {
			VideoClipper.updateCompressionRate(videoBlob);
		} catch (IOException e) {
			AZusLog.e(TAG, e);
		}
		
		updateInfoText();
		updateCursorTimes();
		return true;
	}

	/**
	 * Takes the matching share of track bytes and adds 16 bytes per full 32768. For example,
	 * 1,000,000 bytes at 0.5 gives 500,000, plus 15 × 16, which is 500,240.
	 */
	private int estimateSize(float durationDiff) {
		int videoSize = (int) ((audioSize + videoBytes) * durationDiff);
		videoSize += (videoSize / 32768) * 16;
		return videoSize;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		attachDisplay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer == null) {
			return;
		}
		// Detaches the player so it no longer renders to the destroyed surface.
		mediaPlayer.setDisplay(null);
	}

	/**
	 * Polls every 50 ms while the player is playing and posts seek-bar updates to the UI thread.
	 * It also pauses at the right cursor, for example at 8000 ms for a cursor at 0.8 of 10000 ms.
	 */
	private Runnable playbackTicker = new Runnable() {
		@Override
		public void run() {
			while (true) {
				boolean play;
				synchronized (lock) {
					play = false;
					try {
						// isPlaying can throw on a released player; the catch treats that as not
						// playing.
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							play = true;
						}
					} catch (Exception e) {
						AZusLog.e(TAG, e);
					}
				}

				// Clearing the field under the lock lets the next togglePlayback start a fresh
				// ticker.
				if (!play) {
					synchronized (lock) {
						progressThread = null;
					}
					break;
				}

				AppUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
							return;
						}
						float progress = mediaPlayer.getCurrentPosition()
								/ originalDuration * 1000f;
						seekBar.setProgress((int) progress);
						if (mediaPlayer.getCurrentPosition() >= originalDuration
								* cutSelector.getRightCursorpos()) {
							try {
								mediaPlayer.pause();
								// The next play then restarts from the left cursor rather than
								// continuing past the cut.
								needSeek = true;
								resetPlayButton();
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

	protected boolean canSwipeBack() {
		return false;
	}
}
