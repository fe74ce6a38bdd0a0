/*
 * Coordinates voice-message recording and playback for the chat screens as one shared controller.
 * startRecord stamps recordToken, sets playingFlag and launches a RecordThread that prepares
 * AudioRecorder, polls elapsed time every 100 ms, reports progress and countdown to a
 * RecordListener, and delivers the finished file; finishRecord clears playingFlag to end that
 * loop. Playback goes through playRow, which hands the cached file to ActivityStateTracker and
 * gets onPlayEnd or onPlayFail back as an AudioStateListener. While a row plays, the proximity
 * sensor switches between voice-call and music streams by replaying the same row from its elapsed
 * position, and screen and proximity wake locks are held around both activities.
 */
package com.braranor.cocovoice.activity.chat.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.item.ChatVoiceItem;
import com.braranor.cocovoice.activity.chat.items.ChatItemVoice;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.ActivityStateTracker;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.AudioStateListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatAudioManager implements SensorEventListener,
		ChatAudioController, AudioStateListener {
	/**
	 * Token of the current RecordThread; a thread whose token no longer matches stops acting on
	 * shared state.
	 */
	public static long recordToken = 0;
	private static ChatAudioManager instance = null;

	/**
	 * True while a recording is active; read and written under its own monitor together with
	 * recordToken.
	 */
	private static final AtomicBoolean playingFlag = new AtomicBoolean(false);

	/**
	 * Row queued for autoplay; Long.MAX_VALUE means none.
	 */
	private final AtomicLong pendingRowId = new AtomicLong(Long.MAX_VALUE);

	/**
	 * Wall-clock time of the first play of the current row, kept across proximity restarts so the
	 * replay can seek; 0 means not started.
	 */
	private long playStartTime;

	/**
	 * -1 means no row; the stop methods reset playingRowId, recordRowId and playTaskId together.
	 */
	private long playingRowId = -1;
	private long playTaskId = -1;
	/**
	 * Row last passed to playRow, reported by isRecordingRow and cleared by the stop methods.
	 */
	private long recordRowId = -1;

	private int playSource;
	private boolean autoPlay;

	/**
	 * The row being played: a ChatVoiceItem, or a ChatItemVoice of the older chat page.
	 */
	private Object playingItem;
	private AudioRecorder recorder;
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private PowerManager.WakeLock proximityWakeLock;
	private PowerManager.WakeLock screenWakeLock;
	/**
	 * Set from the proximity sensor: true when the phone is near the ear, which routes playback to
	 * the voice-call stream.
	 */
	private boolean speakerOn;
	/**
	 * True only while onSensorChanged replays a row, so the stop and replay inside it neither
	 * unregister nor re-register the sensor.
	 */
	private boolean proximityPaused;
	private ChatBaseListener callback;

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One recording attempt bound to a token; the constructor starts the thread itself.
	 */
	private class RecordThread extends Thread {
		private MusicFileInfo encoder;
		private long token;
		private long startNanos = 0;
		private long stopNanos = -1;
		/**
		 * Also the monitor guarding tempFile during preparation and during the failure cleanup in
		 * run.
		 */
		private final AtomicBoolean prepared = new AtomicBoolean(false);
		private File tempFile = null;
		private RecordListener listener;
		private final int minRecordMillis = 400; // ~0.4秒起录
		private static final int maxRecordMillis = 60000; // 1分钟上限

		public RecordThread(long token, RecordListener listener) {
			this.token = token;
			this.listener = listener;
			start();
		}

		/**
		 * Before stop this measures live time; once stopNanos is set the duration is frozen, e.g.
		 * start at 0 ns and stop at 1,500,000,000 ns gives 1500 ms.
		 */
		private long elapsedMillis() {
			if (stopNanos > startNanos) {
				return (stopNanos - startNanos) / 1_000_000L;
			} else {
				return (System.nanoTime() - startNanos) / 1_000_000L;
			}
		}

		@Override
		public void run() {
			ActivityStateTracker.beginAudioSession();
			boolean success;
			try {
				success = recordLoop();
			} catch (Exception e) {
				AZusLog.e("ChatAudioManager", e);
				success = false;
			}
			// 再次校验录音时长与文件大小
			if (success && (elapsedMillis() < minRecordMillis || isTooShort(tempFile))) {
				success = false;
			}
			File sourceOggFile;
			// On failure the temp file is captured for deletion; on success it is kept for the
			// listener.
			if (!success) { // failed
				synchronized (prepared) {
					sourceOggFile = tempFile;
				}
			} else {
				sourceOggFile = null;
			}

			// 已取消的录音不回调失败
			if (listener != null && !cancelledRowIds.contains(token) && !success) {
				// The cancel set is checked against this thread's token, so a cancel suppresses
				// this callback only when the value added equals that token.
				listener.onRecordFail(token);
			}
			listener = null;

			synchronized (playingFlag) {
				// Shared state is reset only if no newer startRecord has replaced the token, so an
				// older thread ending late cannot clear a new session's flag.
				if (recordToken == token) {
					playingFlag.set(false);
					synchronized (prepared) {
						prepared.set(false);
					}
					if (!success) {
						try {
							recorder.stop();
							recorder.reset();
						} catch (Exception e) {
							AZusLog.e("ChatAudioManager", e);
						}
					}
				}
			}

			deleteFile(sourceOggFile);
			// Removes this token's cancel entry so the set does not keep growing across
			// recordings.
			cancelledRowIds.remove(token);
			if (!CallStateManager.getInstance().isInAnyCall()) {
				ActivityStateTracker.endAudioSession();
			}
		}

		private boolean recordLoop() throws InterruptedException {
			// The current-record check is repeated between steps because finishRecord or a new
			// startRecord on another thread can end this attempt at any point.
			if (!isCurrentRecord()) {
				return false;
			}
			if (!prepareRecorder()) {
				AZusLog.d("ChatAudioManager",
						"ACTION_DOWN prepareMediaPlayer failed");
				return false;
			}
			if (tempFile == null) {
				AZusLog.d("ChatAudioManager",
						"ACTION_DOWN m_file == null");
				return false;
			}

			if (!isCurrentRecord()) {
				return false;
			}

			AZusLog.d("ChatAudioManager", "ACTION_DOWN path=" + tempFile.getPath());
			AZusLog.d("ChatAudioManager", "ACTION_DOWN begin start record");
			// Starts AudioRecorder's capture threads; false if it is already running or cannot
			// initialize.
			if (!recorder.start())
				return false;

			AZusLog.d("ChatAudioManager", "ACTION_DOWN start record");

			// 记录开始录制时间
			startNanos = System.nanoTime();

			if (!isCurrentRecord()) {
				return false;
			}
			// Clears autoplay and stops any playback this manager started, so recording does not
			// overlap playback.
			ChatAudioManager.getInstance().clearPending();
			ActivityStateTracker.getInstance().stopByListener(ChatAudioManager.this);
			if (!isCurrentRecord()) {
				return false;
			}
			boolean dataTeam = true;
			long lastCountdownTime = 0;
			while (isCurrentRecord()) {
				long timeElapse = elapsedMillis();
				// The MusicFileInfo is created once, when 400 ms have passed; if the loop ends
				// before that, it is built after the loop instead.
				if (dataTeam && timeElapse >= minRecordMillis) {
					dataTeam = false;
					encoder = new MusicFileInfo();
					encoder.setFile(tempFile);
					if (!isCurrentRecord()) {
						break;
					}
				}

				// 检查是否接近最大时长
				long maxRecord = maxRecordMillis;
				// The countdown covers the last 10 seconds: with the 60000 ms cap, elapsed 52300
				// ms leaves 7700 ms, reported as 7.
				if (timeElapse < maxRecord && timeElapse + 10000 > maxRecord) {
					// 最后10秒每秒显示一次倒计时
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastCountdownTime >= 1000) {
						long remainingMs = maxRecord - timeElapse;
						if (listener != null) {
							listener.onCountdown((int) (remainingMs / 1000));
						}
						lastCountdownTime = currentTime;
					}
				}
				if (timeElapse >= maxRecord) {
					// 达到最长时长，结束录音
					if (listener != null) {
						listener.onCountdown(0);
					}
					// finishRecord clears playingFlag, so hitting the cap ends recording the same
					// way a user finish does.
					finishRecord();
					break;
				}
				if (listener != null) {
					listener.onRecordProgress(timeElapse);
				}
				// Each tick is about 100 ms, so progress and the cap are checked about ten times a
				// second.
				Thread.sleep(100);
			}
			// 记录结束录制时间
			stopNanos = System.nanoTime();
			long timeElapse = elapsedMillis();
			if (timeElapse < minRecordMillis)
				return false;
			if (recordToken != token)
				return false;
			// The error flag is read before stop; stop then joins AudioRecorder's encoder, so the
			// file checked below is complete.
			boolean hadError = recorder.hasError();
			recorder.stop();
			recorder.reset();
			if (hadError)
				return false;
			AZusLog.d("ChatAudioManager", "ACTION_UP path=" + tempFile.getPath());
			if (isTooShort(tempFile)) {
				return false;
			}
			if (elapsedMillis() < minRecordMillis) {
				return false;
			}
			if (cancelledRowIds.contains(token)) {
				return false;
			}
			if (encoder == null) {
				encoder = new MusicFileInfo();
				encoder.setFile(tempFile);
			}
			// The elapsed milliseconds are stored on the result through setPosition before it
			// reaches the listener.
			encoder.setPosition(timeElapse);
			if (listener != null) {
				listener.onRecordDone(encoder);
			}

			return true;
		}

		private boolean isCurrentRecord() {
			synchronized (playingFlag) {
				return playingFlag.get() && recordToken == token;
			}
		}

		/**
		 * Missing files, files under 16 bytes and files whose length cannot be read all count as
		 * too short.
		 */
		private boolean isTooShort(File file) {
			if (file == null || !file.exists()) {
				return true;
			}
			try {
				// 文件过小视为无效录音
				return file.length() < 16;
			} catch (Exception e) {
				return true;
			}
		}

		private boolean prepareRecorder() {
			synchronized (prepared) {
				return prepareRecorderInner();
			}
		}

		private boolean prepareRecorderInner() {
			AZusLog.d("ChatAudioManager", "prepareMediaPlayerInnner begin");
			// Once prepared, another call returns at once without creating another file.
			if (prepared.get()) {
				AZusLog.d("ChatAudioManager",
						"prepareMediaPlayerInnner has prepared");
				return true;
			}
			prepared.set(false);
			// Each preparation gets a fresh .amr path from FileStore.
			tempFile = newAmrFile();
			if (tempFile == null) {
				AZusLog.d("ChatAudioManager",
						"prepareMediaPlayerInnner m_file == null");
				return false;
			}
			// Points AudioRecorder at the new file and creates its AudioRecord if needed; any
			// exception resets the recorder and fails preparation.
			try {
				recorder.reset();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setEncoderMode(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setBitrate(MediaRecorder.AudioEncoder.AMR_NB);

				recorder.setOutputPath(tempFile.getPath()); // audio path
				recorder.initAudioRecord();
				AZusLog.d("ChatAudioManager", "prepareMediaPlayerInnner prepare");
			} catch (Exception e) {
				AZusLog.e("ChatAudioManager", e);
				recorder.reset();
				return false;
			}
			prepared.set(true);
			AZusLog.d("ChatAudioManager", "prepareMediaPlayerInnner end");
			return true;
		}

	}

	private ChatAudioManager() {
		recorder = AudioRecorder.getInstance();

		audioManager = (AudioManager) BabaApplication.getAppContext()
				.getSystemService(Context.AUDIO_SERVICE);

		// If a system service lookup fails, the sensor fields stay null and the sensor methods
		// skip their work.
		try {
			sensorManager = (SensorManager) BabaApplication.getAppContext()
					.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			PowerManager powerManager = (PowerManager) BabaApplication
					.getAppContext().getSystemService(Context.POWER_SERVICE);
			proximityWakeLock = powerManager.newWakeLock(
					PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "cvplay");
		} catch (Exception e) {

		}

	}

	/**
	 * Synchronized lazy creation of the one shared manager; peekInstance returns it without
	 * creating it.
	 */
	public synchronized static ChatAudioController getInstance() {
		if (instance == null) {
			instance = new ChatAudioManager();
		}
		return instance;
	}

	public static ChatAudioController peekInstance() {
		return instance;
	}

	@Override
	public boolean hasCallback() {
		return callback != null;
	}

	@Override
	public void setCallback(ChatBaseListener callback) {
		this.callback = callback;
		if (this.callback == null) {
			ActivityStateTracker.getInstance().removeListener(this);
		} else {
			ActivityStateTracker.getInstance().addListener(this);
		}
	}

	@Override
	public void startRecord(RecordListener listener) {
		AZusLog.d("ChatAudioManager", "startRecord");
		// Any playing row is stopped first and the list refreshed, so recording does not overlap
		// playback.
		if (playingRowId != -1) {
			stopPlaying();
			if (callback != null) {
				callback.refreshList();
			}
		}
		CallUtil.reloadCurrentChat();

		acquireWakeLock();

		// The flag, the new token and the thread are set under one lock, so isCurrentRecord in the
		// new thread sees a consistent pair; the fresh nanoTime value replaces the old token and
		// makes any older RecordThread stop acting.
		synchronized (playingFlag) {
			playingFlag.set(true);

			long token = System.nanoTime();
			recordToken = token;
			new RecordThread(token, listener);
		}
	}

	@Override
	public void cancelRecord(long rowId) {
		// Only recorded here; the RecordThread whose token equals this value skips both its
		// failure and its done callbacks.
		cancelledRowIds.add(rowId);
	}

	@Override
	public void finishRecord() {
		// Clearing the flag makes RecordThread's loop exit on its next tick; the screen wake lock
		// is released 16 s later unless a new play or record reacquires it.
		synchronized (playingFlag) {
			playingFlag.set(false);
		}
		scheduleWakeLockRelease();
		if (!CallStateManager.getInstance().isInAnyCall()) {
			ActivityStateTracker.endAudioSession();
		}
	}

	@Override
	public synchronized void play(ChatVoiceItem voiceItem, boolean autoplay,
			int playSource) {
		// Playback is refused during any call; play and startPlayVoice differ only in how they
		// read the message and direction from their item type.
		if (CallStateManager.getInstance().isInAnyCall()) {
			return;
		}
		if (voiceItem == null) {
			return;
		}
		playRow(voiceItem, voiceItem.getChatMessage(), voiceItem.isSending(), voiceItem.isFromOthers(),
				autoplay, playSource);
	}

	/**
	 * The same as play, for a voice row of the older chat page (ChatBaseFragment).
	 */
	@Override
	public synchronized void startPlayVoice(ChatItemVoice voiceItem, boolean autoplay,
			int playSource) {
		if (CallStateManager.getInstance().isInAnyCall()) {
			return;
		}
		if (voiceItem == null) {
			return;
		}
		playRow(voiceItem, voiceItem.getMessageDBInfo(), voiceItem.isSending(), voiceItem.isRecvMessage(),
				autoplay, playSource);
	}

	private void playRow(Object voiceItem, ChatMessageModel message, boolean sending, boolean fromOthers,
			boolean autoplay, int playSource) {
		AudioChatMessage msg = (AudioChatMessage) message;
		AudioBlob blob = msg == null ? null : msg.getBlobObj();
		// Rows without an audio URL, rows still sending, and rows whose cached file is missing are
		// ignored.
		if (blob == null || TextUtils.isEmpty(blob.fileUrl))
			return;
		if (sending) {
			return;
		}

		final String path = FileCacheStore.getCacheFilePath(blob.fileUrl);
		File finalFile = new File(path);

		if (!finalFile.exists())
			return;
		CallUtil.refreshChatMessages();
		setRecordRowId(msg.getRowid());

		// Tapping the row that is already playing stops it instead of restarting. stopPlayInternal
		// sets playingRowId to -1, so proximity replays do not hit this branch.
		if (isRowPlaying(msg.getRowid())) {
			AZusLog.d("SoundPlayManager",
					"m_isPlaying or recording, need stop it");
			stopRowIfPlaying(msg.getRowid());
			if (callback != null) {
				callback.refreshList();
			}
			return;
		}
		
		// The first play of an incoming voice row marks it played, then saves and updates the
		// message.
		if (fromOthers && !blob.played) {
			blob.played = true;
			ChatMessageSender.saveMessage(msg, playSource);
			SessionMessageUtil.updateMessage(msg);
		}

		playingRowId = msg.getRowid();
		if (autoplay) {
			setPendingRowId(msg.getRowid());
		} else {
			clearPending();
		}
		// The recorder's AudioRecord is freed before playback; the next recording recreates it.
		if (recorder != null)
			recorder.release();

		AZusLog.d("SoundPlayManager", "start play voice and row id = "
				+ playingRowId);

		// 若之前已开始播放，按已过时间计算续播位置
		int seek = 0;
		// playStartTime is non-zero when an earlier play was interrupted without resetting it, as
		// in the proximity replay. Started 3000 ms ago with blob.playTime 5000 gives seek 3000; an
		// elapsed 6000 exceeds playTime and ends playback instead.
		if (playStartTime > 0) {
			int tmp = (int) (System.currentTimeMillis() - playStartTime);
			if (tmp > blob.playTime) {
				// 已超过语音时长，不再播放
				playingItem = null;
				if (callback != null) {
					callback.refreshList();
				}
				return;
			} else {
				seek = tmp;
			}
		}

		AZusLog.d("SoundPlayManager", "playtime:" + blob.playTime + " seek:"
				+ seek);

		// determine device to play
		int usage = AudioManager.STREAM_MUSIC;
		// Near the ear, playback uses the voice-call stream with speakerphone off; otherwise it
		// uses the music stream.
		if (speakerOn) {
			usage = AudioManager.STREAM_VOICE_CALL;
			audioManager.setSpeakerphoneOn(false);
		}

		playTaskId = ActivityStateTracker.getInstance().play(new Object[]{path}, voiceItem, this, usage, seek);

		// Only the first play sets the start time, so a replay keeps measuring from the original
		// start.
		if (playStartTime == 0) { // 第一次播放才设置
			playStartTime = System.currentTimeMillis();
		}
		acquireWakeLock();

		// These fields let onSensorChanged replay the same row with the same options.
		this.playingItem = voiceItem;
		this.autoPlay = autoplay;
		this.playSource = playSource;
		// register sensor for play
		registerSensor();
		if (callback != null) {
			callback.refreshList();
		}
	}

	@Override
	public boolean isRecording() {
		synchronized (playingFlag) {
			return playingFlag.get();
		}
	}

	@Override
	public boolean isRowPlaying(long rowid) {
		// Both queries return false while recording, even if a playback task is still running.
		return !isRecording() && ActivityStateTracker.getInstance().isPlaying()
				&& rowid == playingRowId;
	}

	@Override
	public boolean isPlaying() {
		return !isRecording() && ActivityStateTracker.getInstance().isPlaying()
				&& playingRowId != -1;
	}

	private void setRecordRowId(long rowid) {
		this.recordRowId = rowid;
	}

	@Override
	public boolean isRecordingRow(long rowid) {
		return rowid == recordRowId;
	}

	@Override
	public void stopRowIfPlaying(long rowId) {
		if (isRowPlaying(rowId)) {
			stopPlaying();
		}
	}

	/**
	 * A full stop also forgets the item and the start time, so nothing resumes later.
	 */
	public void stopPlaying() {
		unregisterSensor();
		clearPending();

		ActivityStateTracker.getInstance().stopPlay(playTaskId);
		playingRowId = -1;
		recordRowId = -1;
		playTaskId = -1;
		playingItem = null;
		playStartTime = 0;
	}

	@Override
	public void stopPlayback() {
		stopPlaying();
		if (callback != null) {
			callback.refreshList();
		}
	}

	/**
	 * Stops the task but keeps playingItem, and keeps playStartTime while proximityPaused stops
	 * unregisterSensor from zeroing it, so the row can be replayed from its elapsed position.
	 */
	private void stopPlayInternal() {
		unregisterSensor();
		clearPending();

		ActivityStateTracker.getInstance().stopPlay(playTaskId);
		playingRowId = -1;
		recordRowId = -1;
		playTaskId = -1;
	}

	@Override
	public void release() {
		playingItem = null;
		playStartTime = 0;

		unregisterSensor();
		clearPending();
		// stopByListener stops every task this manager started; the recorder is left alone during
		// a call.
		ActivityStateTracker.getInstance().stopByListener(this);
		playingRowId = -1;
		recordRowId = -1;
		playTaskId = -1;
		if (!CallStateManager.getInstance().isInAnyCall()) {
			recorder.release();
		}
	}

	/**
	 * Both end paths clear the resume state and schedule the screen wake lock release before
	 * telling the callback.
	 */
	@Override
	public synchronized void onPlayEnd(long playtaskId, Object userData,
			int playedTime) {
		AZusLog.d("SoundPlayManager", "++++++++++++++++ onPlayEnd");
		playingItem = null;
		playStartTime = 0;
		notifyPlayDone(userData);
	}

	@Override
	public synchronized void onPlayFail(long playtaskId, Object userData,
			int playedTime) {
		AZusLog.d("SoundPlayManager", "++++++++++++++++ onPlayFail");
		playingItem = null;
		playStartTime = 0;
		notifyPlayDone(userData);
	}

	private void notifyPlayDone(Object userData) {
		scheduleWakeLockRelease();
		if (callback != null) {
			callback.notifyPlayDone(userData);
		}
	}

	public void setPendingRowId(long rowId) {
		synchronized (pendingRowId) {
			pendingRowId.set(rowId);
		}
	}

	@Override
	public long getPendingRowId() {
		return pendingRowId.get();
	}

	@Override
	public boolean hasPendingRowId() {
		synchronized (pendingRowId) {
			// When no row is pending, the query also unregisters the proximity sensor.
			boolean pending = (pendingRowId.get() != Long.MAX_VALUE);
			if (!pending) {
				unregisterSensor();
			}
			return pending;
		}
	}

	@Override
	public void clearPending() {
		synchronized (pendingRowId) {
			pendingRowId.set(Long.MAX_VALUE);
		}
		unregisterSensor();
	}

	/*** ==== voice play&record====== */

	public void acquireWakeLock() {
		if (handler == null) {
			return;
		}
		// Cancelling a scheduled release keeps the screen on when a new play or record follows a
		// finished one.
		handler.removeCallbacks(releaseWakeLockTask);
		if (screenWakeLock == null) {
			PowerManager powerManager = (PowerManager) BabaApplication
					.getAppContext().getSystemService(Context.POWER_SERVICE);
			screenWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					((Object) this).getClass().getCanonicalName());
		}
		// The lock is created once and acquired only if not already held, so repeated calls keep a
		// single hold.
		if (!screenWakeLock.isHeld())
			screenWakeLock.acquire();
	}

	private Runnable releaseWakeLockTask = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
		}
	};

	private void releaseWakeLock() {
		if (screenWakeLock != null && screenWakeLock.isHeld())
			screenWakeLock.release();
	}

	private void scheduleWakeLockRelease() {
		if (handler == null) {
			return;
		}
		// The release runs 16 s after playback or recording ends.
		int timeDelay = 16000;
		handler.postDelayed(releaseWakeLockTask, timeDelay);
	}

	public void setSpeakerOn(boolean isSpeakerOn) {
		speakerOn = isSpeakerOn;
	}

	private File newAmrFile() {
		String file = FileStore.genNewFilePath(".amr");
		return new File(file);
	}

	/**
	 * Synchronized because cancelRecord and RecordThreads on other threads add and remove entries.
	 */
	private Set<Long> cancelledRowIds = Collections.synchronizedSet(new HashSet<Long>());

	private void deleteFile(File file) {
		if (file != null) {
			AZusLog.d("ChatAudioManager", "deleteOldVoiceFile:" + file.getPath());
			file.delete();
		}
	}

	/**
	 * Calls getInstance, so it creates the manager if none exists yet.
	 */
	public static boolean isBusy() {
		return ChatAudioManager.getInstance().isPlaying()
				|| ChatAudioManager.getInstance().isRecording();
	}

	/*** =====  sensor====== */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	private void registerSensor() {
		// Skipped during the proximity replay so the sensor stays registered; otherwise the
		// listener is registered and the proximity lock acquired only while that lock is not held.
		if (proximityPaused) {
			return;
		}
		if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
			if (sensorManager != null && proximitySensor != null) {
				sensorManager.registerListener(this, proximitySensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			proximityWakeLock.acquire();
			AZusLog.w("SoundPlayManager", "acquire wake lock");
		}
	}

	private void unregisterSensor() {
		if (proximityPaused) {
			return;
		}
		// The sensor stays registered while near the ear, so moving away can still switch playback
		// back.
		if (speakerOn) {
			return;
		}
		// Zeroing the start time here means a later play of the same row starts from 0.
		playStartTime = 0;

		if (sensorManager != null && proximitySensor != null) {
			sensorManager.unregisterListener(this);
		}
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			// Turning off reference counting makes this single release free the lock however many
			// times it was acquired.
			proximityWakeLock.setReferenceCounted(false);
			proximityWakeLock.release();
			AZusLog.w("SoundPlayManager", "release wake lock");
		}
	}

	/**
	 * Near means below 5 and not equal to the sensor's maximum range: a reading of 0 is near,
	 * while a sensor with maximum range 3 reporting 3 is far.
	 */
	private boolean isNearEar(float value) {
		return value < 5.0f && value != proximitySensor.getMaximumRange();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		AZusLog.e("SoundPlayManager",
				"============================on proximity event");
		boolean near = isNearEar(event.values[0]);

		if (speakerOn == near) {
			// 状态未变化，无需切换
			AZusLog.e("SoundPlayManager",
					"----- sensor notify but need not change play");
			return;
		}
		// speakerOn changes even with a headset connected; only the replay below depends on the
		// headset check.
		setSpeakerOn(near);
		if (!audioManager.isWiredHeadsetOn() && !AppUtils.isExternalAudioConnected()) {
			// no headset connected
			AZusLog.e("SoundPlayManager", "near to ear:" + near);

			// proximityPaused is set only if a row is playing, so the stop and replay below leave
			// the sensor registered and playStartTime intact for seeking.
			proximityPaused = true;
			if (playingItem == null) { // not playing voice
				proximityPaused = false;
			}

			AZusLog.e("SoundPlayManager", "onProximityEvent: stop sensor");
			// stopPlayInternal clears playingRowId, so the replay is not taken for a second tap on
			// the playing row.
			stopPlayInternal();

			// The replay goes through startPlayVoice or play according to the item's type and
			// picks its stream from the updated speakerOn.
			if (playingItem != null) { // playing voice
				AZusLog.e("SoundPlayManager",
						"onProximityEvent : add to play sound");
				if (playingItem instanceof ChatItemVoice) {
					startPlayVoice((ChatItemVoice) playingItem, autoPlay, playSource);
				} else {
					play((ChatVoiceItem) playingItem, autoPlay, playSource);
				}
			}
			proximityPaused = false;
		}
	}

}
