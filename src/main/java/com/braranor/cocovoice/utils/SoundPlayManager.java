/*
 * Plays queued sounds one at a time on a single background thread. Each sound is a list of file
 * paths or asset descriptors, played in order through one shared MediaPlayer. addSound queues an
 * item and wakes the thread. The thread takes audio focus from other apps, prepares and starts the
 * player, then waits on playLock. It wakes when the completion or error listener, or a stop call,
 * clears the playing flag and notifies. End and failure callbacks reach only the callback the
 * sound was queued with. After playback, other apps' media is resumed one second later on a worker
 * thread, unless a new sound has started or a call is active.
 */
package com.braranor.cocovoice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SoundPlayManager {
	public static final String TAG = "SoundPlayManager";
	private static SoundPlayManager sInstance = null;

	private static final int WHAT_RESUME_MEDIA = 1000;
	/**
	 * Its only message, WHAT_RESUME_MEDIA, runs resumeSystemMediaInner on a new thread. Going
	 * through a delayed message lets the player thread cancel the resume by removing the message
	 * before each new sound.
	 */
	private static Handler resumeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == WHAT_RESUME_MEDIA) {
				new Thread() {
					@Override
					public void run() {
						AZusLog.d(TAG, "resumeSystemMediaInner ");
						resumeSystemMediaInner();
					}
				}.start();
			}

		}
	};

	/**
	 * Listeners added by addPlayListener, guarded by their own monitor. A listener is called only
	 * for sounds whose callback field is the same object.
	 */
	private final List<SoundPlayCallback> playCallbacks = new LinkedList<SoundPlayCallback>();

	/**
	 * FIFO of sounds not yet played. Its monitor is also the wait/notify channel that wakes the
	 * player thread.
	 */
	private final Queue<SoundItem> pendingSounds = new LinkedList<SoundItem>();

	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * True while a source is playing or paused. Its monitor is held around flag changes and
	 * currentSound checks. Waiters on playLock loop until it turns false.
	 */
	private final AtomicBoolean playing = new AtomicBoolean(false);
	private boolean running = true;
	private final Object playLock = new Object();

	private SoundItem currentSound = null;
	/**
	 * When true, every end, failure and stop schedules a resume of other apps' media.
	 */
	private boolean releaseAudioFocus = true;

	/**
	 * Setting the flag to true also schedules a resume right away, so media paused while it was
	 * false comes back.
	 */
	public void setReleaseAudioFocusFlag(boolean flag) {
		releaseAudioFocus = flag;
		if (releaseAudioFocus) {
			resumeSystemMedia();
		}
	}

	/**
	 * Field initializers, including playerThread below, run before this body, so the thread exists
	 * by the time it is started here.
	 */
	private SoundPlayManager() {
		playerThread.start();
	}

	private Thread playerThread = new Thread() {

		// Plays each source from index 0 in order, stopping early once the item is marked
		// inactive. For a two-path item, index 0 plays and is waited on, then index 1. An
		// exception on one source reports a failure for that index and moves on to the next.
		private void playSound(SoundItem sound) {
			currentSound = sound;
			sound.index = 0;

			while (sound.active && sound.index < sound.sources.length) {
				try {
					synchronized (playing) {
						playing.set(true);
					}
					AZusLog.d(TAG, "*************** play Sound, index=" + sound.index);
					// The manager's monitor serializes access to mediaPlayer with stop, pause and
					// resume.
					synchronized (SoundPlayManager.this) {
						pauseSystemMedia();
						mediaPlayer.reset();
						// A change of stream type from the previous sound releases the player and
						// builds a new one. -1 means nothing has played yet, so the first sound
						// reuses the initial player.
						if (currentStreamType != -1 && sound.streamType != currentStreamType) {
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
							AZusLog.d(TAG, "play Sound, create new MediaPlayer:" + mediaPlayer);
						}

						sound.setSource(mediaPlayer);
						mediaPlayer.setAudioStreamType(sound.streamType);
						currentStreamType = sound.streamType;
						mediaPlayer.setVolume(sound.volume, sound.volume);
						// prepare is synchronous, so this thread blocks until the source is
						// loaded. Failures throw into the catch below, which reports them for the
						// current index.
						mediaPlayer.prepare();
						mediaPlayer.setOnCompletionListener(completionListener);
						mediaPlayer.setOnErrorListener(errorListener);
						if (sound.seekPosition > 0) {
							mediaPlayer.seekTo(sound.seekPosition);
						}
						mediaPlayer.start();
					}

					// wait for completion or stop.
					synchronized (playLock) {
						// The flag is checked before waiting, so a notify sent before this point
						// is not missed. Listeners and stopMediaPlayer always clear the flag
						// before they notify.
						while (playing.get()) {
							playLock.wait();
						}
					}
					synchronized (playing) {
						playing.set(false);
					}
				} catch (Exception e) {
					AZusLog.e(TAG, e);
					notifyPlayFailed();
				}
				// Advances after success or failure, so callbacks always receive the index of the
				// source that just finished.
				sound.index++;
			}

			// Handles the sources skipped because the item became inactive. setSource closes only
			// the descriptors it uses, so skipped asset descriptors are closed here. Each skipped
			// source is reported as a failure with its own index.
			while (sound.index < sound.sources.length) {
				if (sound.sources[sound.index] instanceof AssetFileDescriptor) {
					try {
						((AssetFileDescriptor) sound.sources[sound.index]).close();
					} catch (IOException e) {
						AZusLog.e(TAG, e);
					}
				}
				notifyPlayFailed();
				sound.index++;
			}
			// Cleared so that pause, resume and stop by id ignore this item from now on.
			currentSound = null;

		}

		@Override
		public void run() {
			while (running) {
				SoundItem sound = null;
				try {
					synchronized (pendingSounds) {
						// Blocks on the queue monitor until addSound offers an item and notifies.
						while (running) {
							sound = pendingSounds.poll();
							if (sound != null) {
								break;
							}
							pendingSounds.wait();
						}
					}

					if (!running) {
						return;
					}

					// Cancels any pending delayed resume, so other media stays paused between
					// back-to-back sounds.
					resumeHandler.removeMessages(WHAT_RESUME_MEDIA);
					playSound(sound);
					synchronized (playing) {
						playing.set(false);
					}
				} catch (Exception e) {
					AZusLog.e(TAG, e);
					notifyPlayFailed();
				}
			}
		}
	};

	/**
	 * Clears the flag and wakes playSound, which then moves on to the next source.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			AZusLog.d(TAG, "OnCompletionListener:" + mp);
			notifyPlayEnded();
		}

	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			AZusLog.d(TAG, "OnErrorListener:" + mp);
			// Reports the failure for the current index and wakes the waiting player thread.
			notifyPlayFailed();
			// Returning true marks the error as handled, so the completion listener is not also
			// called.
			return true;
		}
	};

	/**
	 * Calls onPlayFail only on the current item's own callback, and only if that callback is
	 * registered. Callbacks run while the playing and playCallbacks monitors are held.
	 */
	private void notifyPlayFailed() {

		synchronized (playing) {
			playing.set(false);
			if (currentSound != null) {
				synchronized (playCallbacks) {
					for (SoundPlayCallback callback : playCallbacks) {
						if (callback != null && callback == currentSound.callback) {
							callback.onPlayFail(currentSound.id, currentSound.privateData, currentSound.index);
						}
					}
				}
			}
		}

		synchronized (playLock) {
			playLock.notify();
		}
		if (releaseAudioFocus) {
			resumeSystemMedia();
		}

	}

	/**
	 * Same flow as notifyPlayFailed, but calls onPlayEnd with the index of the source that
	 * completed.
	 */
	private void notifyPlayEnded() {
		synchronized (playing) {
			playing.set(false);
			if (currentSound != null) {
				synchronized (playCallbacks) {
					for (SoundPlayCallback callback : playCallbacks) {
						AZusLog.d(TAG, "sound callback check " + callback);
						if (callback != null && callback == currentSound.callback) {
							callback.onPlayEnd(currentSound.id, currentSound.privateData, currentSound.index);
						}
					}
				}
			}
		}

		synchronized (playLock) {
			playLock.notify();
		}

		if (releaseAudioFocus) {
			resumeSystemMedia();
		}
	}

	public boolean isPlaying() {
		synchronized (playing) {
			return playing.get();
		}
	}

	/**
	 * Creates the singleton lazily. Being synchronized, concurrent first calls still get one
	 * instance and one player thread.
	 */
	public static synchronized SoundPlayManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoundPlayManager();
		}
		return sInstance;
	}

	/**
	 * Registering the same listener twice is ignored, judged by equals.
	 */
	public void addPlayListener(SoundPlayCallback callback) {
		synchronized (playCallbacks) {
			if (!playCallbacks.contains(callback)) {
				playCallbacks.add(callback);
			}
		}
	}

	public void removePlayListener(SoundPlayCallback callback) {
		synchronized (playCallbacks) {
			playCallbacks.remove(callback);
		}
	}

	/**
	 * Marks every queued item and the current item inactive and stops the player if a source is
	 * sounding. The player thread then skips the rest, reporting each unplayed source as a
	 * failure. Holding the queue monitor keeps addSound from enqueueing mid-sweep.
	 */
	public void stopAll() {
		AZusLog.d(TAG, "STOP ALL");
		synchronized (pendingSounds) {
			for (SoundItem sound : pendingSounds) {
				sound.active = false;
			}
			synchronized (this.playing) {
				if (currentSound != null) {
					currentSound.active = false;
				}
				if (this.isPlaying()) {
					stopMediaPlayer();
					AZusLog.d(TAG, "STOP ALL===== STOP PLAYER");
				}
			}
		}
	}

	/**
	 * Like stopAll, but only for items queued with this callback, compared by identity. The
	 * current item is affected only while playing.
	 */
	public void stopAll(SoundPlayCallback callbackObj) {
		synchronized (pendingSounds) {
			for (SoundItem sound : pendingSounds) {
				if (sound.callback == callbackObj) {
					sound.active = false;
				}
			}
			synchronized (this.playing) {
				if (this.isPlaying() && currentSound != null && currentSound.callback == callbackObj) {
					currentSound.active = false;
					stopMediaPlayer();
				}
			}
		}
	}

	/**
	 * Clears the flag first, then calls stop only if playback was marked active; reset returns the
	 * player to idle in every case. The stopped source gets neither an end nor a failure callback.
	 * Returns false only if an exception is thrown.
	 */
	private boolean stopMediaPlayer() {
		try {
			AZusLog.d(TAG, "begin stop MediaPlayer");
			boolean ret = false;
			synchronized (playing) {
				ret = playing.get();
				playing.set(false);
			}
			synchronized (this) {
				if (ret) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
			}

			AZusLog.d(TAG, "end stop MediaPlayer,!!! notify");

			synchronized (playLock) {
				playLock.notify();
			}
			AZusLog.d(TAG, "end stop MediaPlayer");
			if (releaseAudioFocus) {
				resumeSystemMedia();
			}
			return true;
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * Restarts the player only when soundId matches the current item and the flag is still true.
	 * Exceptions from start are ignored.
	 */
	public void resume(long soundId) {
		if (currentSound == null || currentSound.id != soundId) {
			return;
		}
		boolean ret = false;
		synchronized (playing) {
			ret = playing.get();
		}
		synchronized (this) {
			if (ret) {
				try {
					mediaPlayer.start();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Pausing leaves the flag true, so the player thread stays blocked on playLock until resume, a
	 * stop or an error.
	 */
	public void pause(long soundId) {
		if (currentSound == null || currentSound.id != soundId) {
			return;
		}
		boolean ret = false;
		synchronized (playing) {
			ret = playing.get();
		}
		synchronized (this) {
			if (ret) {
				try {
					mediaPlayer.pause();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * For a queued item, marks the first one with this id inactive; ids are unique, so there is at
	 * most one. For the current item, it also stops the player.
	 */
	public void stop(long soundId) {
		SoundItem current = currentSound;
		if (current == null || current.id != soundId) {
			synchronized (pendingSounds) {
				for (SoundItem sound : pendingSounds) {
					if (sound.id == soundId) {
						sound.active = false;
						return;
					}
				}
			}

			return;
		}

		current.active = false;
		stopMediaPlayer();
	}

	/**
	 * True during a call while this manager's player is not sounding.
	 */
	public boolean isExtraMusicActive() {
		return AlertManager.isInCall() && !mediaPlayer.isPlaying();
	}

	public MediaPlayer getM_mediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * cancelExisting clears everything, including queued items, before this one is added. The
	 * returned id is unique and based on the creation time in milliseconds.
	 */
	public long addSound(Object[] sources, Object privateData, SoundPlayCallback callbackObj, boolean cancelExisting,
			float volumn, int streamType, int seekPosition) {
		if (cancelExisting) {
			stopAll();
		}

		// The id is assigned when the item is built, before it is queued, so callers can stop it
		// by id before it plays.
		SoundItem sound = new SoundItem(sources, privateData, callbackObj);
		sound.volume = volumn;
		sound.streamType = streamType;
		sound.seekPosition = seekPosition;
		synchronized (pendingSounds) {
			// Wakes the player thread if it is waiting on an empty queue.
			pendingSounds.offer(sound);
			pendingSounds.notify();
		}
		return sound.id;
	}

	/**
	 * Stays -1 until the first sound sets a stream type.
	 */
	private int currentStreamType = -1;

	/**
	 * Always cancels queued and playing sounds and plays at full volume. A connected Bluetooth
	 * headset forces the music stream whatever type was requested.
	 */
	public long addChatMessageSound(Object[] sources, Object privateData, SoundPlayCallback callbackObj,
			int streamType, int seekPosition) {

		return addSound(sources, privateData, callbackObj, true, 1.0f,
				HelperFunc.isBTHeadsetConnected() ? AudioManager.STREAM_MUSIC : streamType, seekPosition);
	}

	private static final AtomicLong lastSoundId = new AtomicLong(0);

	/**
	 * Returns the current time in milliseconds, or the last id plus one if the time is not larger.
	 * Ids therefore strictly increase: two calls at time 5000 give 5000, then 5001. The
	 * compare-and-set loop retries if another thread moved the counter in between.
	 */
	private static long nextSoundId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastSoundId.get();
			long next = Math.max(now, last + 1);
			if (lastSoundId.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/**
	 * One queued playback request. index is -1 until playSound starts the item, then it is the
	 * position of the source being played.
	 */
	private class SoundItem {
		public Object[] sources;
		public Object privateData;
		public SoundPlayCallback callback;
		public int index = -1;
		public boolean active = true;
		public float volume = 1.0f;
		public long id = nextSoundId();
		public int streamType = AudioManager.STREAM_MUSIC;
		public int seekPosition;

		public SoundItem(Object[] sources, Object privateData, SoundPlayCallback callback) {
			this.sources = sources;
			this.privateData = privateData;
			this.callback = callback;

		}

		/**
		 * Strings are passed to the player as data-source paths. Asset descriptors are closed
		 * right after being handed over, so each can play only once. Any other source type sets
		 * nothing, so prepare fails and that index is reported as failed.
		 */
		public void setSource(MediaPlayer mpPlayer) throws IllegalArgumentException, IllegalStateException, IOException {
			Object source = this.sources[index];
			if (source instanceof String) {
				String filePath = (String) source;
				AZusLog.d(TAG, "setDataSource " + filePath);
				mpPlayer.setDataSource(filePath);
			} else if (source instanceof AssetFileDescriptor) {
				AssetFileDescriptor afd = (AssetFileDescriptor) source;
				AZusLog.d(TAG, "setDataSource afd len=" + afd.getLength());
				mpPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
		}
	}

	// *****************************************resume and pause system media

	private static final AtomicBoolean systemMediaPaused = new AtomicBoolean(false);
	/**
	 * Created once and reused, because abandoning focus needs the same listener that requested it.
	 */
	private static Object audioFocusListener = null;

	/**
	 * On API 8 and later, requests transient focus on the music stream and sets the flag only if
	 * granted. Losing focus stops chat playback. On older versions, a pause command is broadcast
	 * only if music is active.
	 */
	@SuppressLint("NewApi")
	public static void pauseSystemMedia() {
		synchronized (systemMediaPaused) {
			try {
				Context ctx = BabaApplication.getAppContext();
				AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					if (audioFocusListener == null) {
						audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
							@Override
							public void onAudioFocusChange(int focusChange) {
								AZusLog.d(TAG, "focus change = " + focusChange);
								if (focusChange == AudioManager.AUDIOFOCUS_LOSS
										|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
									ChatUtil.stopChatPlayAndRefresh();
									ChatUtil.stopChatPlayMusic();
								}
							}
						};
					}
					int ret = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						systemMediaPaused.set(true);
					}
				} else {
					if (am.isMusicActive()) {
						systemMediaPaused.set(true);
						Intent i = new Intent();
						i.setAction("com.android.music.musicservicecommand");
						i.putExtra("command", "pause");
						ctx.sendBroadcast(i);
					}
				}
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
	}

	/**
	 * Debounces resumes: each call replaces any pending resume with one due in one second. Does
	 * nothing while this manager plays or a VoIP call is active.
	 */
	public static void resumeSystemMedia() {
		if (!SoundPlayManager.getInstance().isPlaying() && !SomaVoipManager.getInstance().isInCall()) {
			resumeHandler.removeMessages(WHAT_RESUME_MEDIA);
			resumeHandler.sendEmptyMessageDelayed(WHAT_RESUME_MEDIA, 1000);
		}
	}

	/**
	 * When the message fires, rechecks both conditions and also skips while recording. Focus is
	 * abandoned only if an earlier pause took effect. On old versions, togglepause is sent only if
	 * music is not already active.
	 */
	@SuppressLint("NewApi")
	private static void resumeSystemMediaInner() {
		if (!SoundPlayManager.getInstance().isPlaying() && !SomaVoipManager.getInstance().isInCall()) {
			synchronized (systemMediaPaused) {
				try {
					if (systemMediaPaused.get() && !ChatAudioManager.getInstance().isRecording()) {
						Context ctx = BabaApplication.getAppContext();
						AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
						if (android.os.Build.VERSION.SDK_INT >= 8) {
							if (audioFocusListener != null) {
								systemMediaPaused.set(false);
								am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusListener);
							}
						} else {
							if (!am.isMusicActive()) {
								systemMediaPaused.set(false);
								Intent i = new Intent();
								i.setAction("com.android.music.musicservicecommand");
								i.putExtra("command", "togglepause");
								ctx.sendBroadcast(i);
							}
						}
					}
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		}
	}

}
