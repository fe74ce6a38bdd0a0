/*
 * Plays one local audio file at a time through a single MediaPlayer, tracking the pId of the
 * MusicBlob passed in. playAudio either resumes the paused player for the same pId, or tears
 * everything down through cleanupPlayer and builds a new player. After starting a new track it
 * takes audio focus, starts a progress timer and starts MusicPlayerService. AudioManager focus
 * changes pause, resume or duck playback through the same methods. State changes go out only as
 * local broadcasts, and the chat location of the playing message is kept so goMusicPlayingView can
 * reopen that chat.
 */
package com.braranor.cocovoice.activity.chat.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.service.MusicPlayerService;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.audioinfo.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class MediaController implements AudioManager.OnAudioFocusChangeListener {

	private static MediaController instance = null;
	private boolean downloading;
	private AudioInfo audioInfo;
	private MusicBlob playingMusic;
	private Timer progressTimer;
	private final Object timerLock = new Object();
	private final Object progressLock = new Object();
	private MediaPlayer player = null;
	private boolean paused = false;
	/**
	 * pId of the loaded track, or 0 when none is loaded; every is-playing check compares against
	 * it.
	 */
	private long playingPId = 0L;
	/**
	 * Holds the last reported playback position in milliseconds. The timer only broadcasts when
	 * the player moves past it.
	 */
	private int progressSecond = 0;
	/**
	 * 1 once focus has been requested, even if the request was refused. requestAudioFocus then
	 * asks only once, until cleanupPlayer or a permanent loss resets it to 0.
	 */
	private int focusRequested;
	private boolean resumeOnFocusGain;
	/**
	 * While nonzero, each progress tick decrements it instead of reporting.
	 */
	private int skipTicks = 0;
	/**
	 * Selects the voice-call stream instead of the music stream for new players.
	 */
	private boolean useEarpiece;
	private List<MusicBlob> playlist = new ArrayList<MusicBlob>();
	private List<MusicBlob> pendingList = new ArrayList<MusicBlob>();

	/**
	 * 0 means no focus, 1 means ducked (volume 0.2), 2 means full focus.
	 */
	private int audioFocusState = 0;
	private AudioManager audioManager;

	/**
	 * Chat location of the playing message, set by setPlayingMessageInfo and cleared by
	 * cleanupPlayer.
	 */
	private String playingSessionId;
	private int playingSessionType;
	private long playingRowId;

	/**
	 * A playAudio that starts a new track clears these through cleanupPlayer, so call this after
	 * that playAudio.
	 */
	public void setPlayingMessageInfo(int sessionType, String pid, long rowId) {
		playingSessionType = sessionType;
		playingSessionId = pid;
		playingRowId = rowId;
	}

	/**
	 * Does nothing when no session is recorded. Otherwise it opens that chat with the playing row
	 * id and a flag marking the jump as coming from music playback.
	 */
	public void goMusicPlayingView(Context context) {
		if (!TextUtils.isEmpty(playingSessionId)) {
			Intent intent = ChatUtil.getChatIntent(context, playingSessionId, playingSessionType);
			intent.putExtra("CHAT_SEARCHKEY_ROWID", playingRowId);
			intent.putExtra("CHAT_FROM_MUSIC", true);
			ChatUtil.startChatActivity(context, intent);
		}
	}

	public static synchronized MediaController getInstance() {
		if (instance == null) {
			instance = new MediaController();
		}
		return instance;
	}

	private MediaController() {
		try {
			audioManager = (AudioManager) BabaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
			AZusLog.e("MediaController", e);
		}
	}

	public boolean isAudioPaused() {
		return paused;
	}

	public void playNextMessage() {
		advanceToNext(false);
	}

	private void advanceToNext(boolean system) {
	}

	public void playPreviousMessage() {
	}

	public boolean isDownloadingCurrentMessage() {
		return downloading;
	}

	/**
	 * reset, stop and release each have their own try, so a failure in one still runs the rest;
	 * player becomes null only when release succeeds. Then all playback state goes back to idle,
	 * and a zero-progress broadcast is sent for the loaded track so its display resets. notify
	 * adds an action_did_reset broadcast, and stopService stops MusicPlayerService.
	 */
	public void cleanupPlayer(boolean notify, boolean stopService) {
		if (player != null) {
			try {
				player.reset();
			} catch (Exception e) {
				AZusLog.e("MediaController", e);
			}

			try {
				player.stop();
			} catch (Exception e) {
				AZusLog.e("MediaController", e);
			}

			try {
				player.release();
				player = null;
			} catch (Exception e) {
				AZusLog.e("MediaController", e);
			}

		}
		stopProgressTimer();
		if (focusRequested == 1) {
			audioManager.abandonAudioFocus(this);
			focusRequested = 0;
			audioFocusState = 0;
		}
		progressSecond = 0;
		paused = false;
		if (playingMusic != null) {
			sendBroadcastMusicProgress(playingMusic.pId, 0, 0f);
			playingMusic = null;
		}
		audioInfo = null;
		playingPId = 0;
		playingSessionType = 0;
		playingSessionId = null;
		playingRowId = 0;
		if (notify) {
			CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_did_reset"));
		}
		if (stopService) {
			Intent intent = new Intent(BabaApplication.getAppContext(), MusicPlayerService.class);
			BabaApplication.getAppContext().stopService(intent);
		}
	}

	/**
	 * If the request is refused, audioFocusState keeps its old value while the request still
	 * counts as made.
	 */
	private void requestAudioFocus(MusicBlob messageObject) {
		if (focusRequested != 1) {
			focusRequested = 1;
			if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioFocusState = 2;
			}
		}
	}

	/**
	 * A permanent loss pauses playback without planning to resume. A transient loss pauses and
	 * sets resumeOnFocusGain, and a later gain uses that to resume the same track if it is still
	 * paused. A loss that allows ducking only lowers the volume. Every branch ends by reapplying
	 * the volume for the new focus state.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			if (isPlayingAudio(getPlayingMessageObject()) && !isAudioPaused()) {
				pauseAudio(getPlayingMessageObject());
			}
			focusRequested = 0;
			audioFocusState = 0;
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			audioFocusState = 2;
			if (resumeOnFocusGain) {
				resumeOnFocusGain = false;
				if (isPlayingOrPause(getPlayingMessageObject()) && isAudioPaused()) {
					playAudio(getPlayingMessageObject());
				}
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			audioFocusState = 1;
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			audioFocusState = 0;
			if (isPlayingAudio(getPlayingMessageObject()) && !isAudioPaused()) {
				pauseAudio(getPlayingMessageObject());
				resumeOnFocusGain = true;
			}
		}
		applyDuckVolume();
	}

	private void applyDuckVolume() {
		try {
			float vol = audioFocusState == 1 ? 0.2f : 1.0f;
			if (player != null) {
				player.setVolume(vol, vol);
			}
		} catch (Exception e) {
			AZusLog.e("MediaController", e);
		}
	}

	/**
	 * Returns true when playback resumed or started. Returns false for a null blob, an empty or
	 * missing path, or a player error.
	 */
	public boolean playAudio(MusicBlob messageObject) {
		if (messageObject == null) {
			return false;
		}
		ChatUtil.stopChatPlayAndRefresh();
		// Resume path: the same pId while paused reuses the existing player and keeps its
		// position.
		if (player != null && paused && playingPId != 0 && playingPId == messageObject.pId) {
			startProgressTimer(playingMusic);
			if (player != null) {
				player.start();
			}
			requestAudioFocus(messageObject);
			paused = false;
			CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_state_changed"));
			return true;
		}
		// The reset broadcast is sent only when no track was loaded, so it is skipped when
		// switching tracks.
		cleanupPlayer(playingMusic == null, false);

		String path = messageObject.localPath;
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		playingPId = messageObject.pId;
		try {
			player = new MediaPlayer();
			// The stream type is set before prepare, as MediaPlayer requires.
			player.setAudioStreamType(useEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
			player.setDataSource(file.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Moves on only when the playlist holds more than one item. Otherwise
					// everything is torn down with a reset broadcast and the service is stopped.
					if (!playlist.isEmpty() && playlist.size() > 1) {
						advanceToNext(true);
					} else {
						cleanupPlayer(true, true);
					}
				}
			});
			player.prepare();
			player.start();
			try {
				// A failure to read the audio info is only logged; playback goes on with audioInfo
				// null.
				audioInfo = AudioInfo.getAudioInfo(file);
			} catch (Exception e) {
				AZusLog.e("MediaController", e);
			}
		} catch (Exception e) {
			AZusLog.e("MediaController", e);
			long pId = 0;
			if (playingMusic != null) {
				pId = playingMusic.pId;
			}
			CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_state_changed"));
			// A failed setup sends a state-changed broadcast, releases the partly built player and
			// returns false.
			if (player != null) {
				player.release();
				player = null;
				paused = false;
				playingMusic = null;
				downloading = false;
			}
			return false;
		}

		// Focus is requested before the volume is applied, so a granted request plays at full
		// volume straight away.
		requestAudioFocus(messageObject);
		applyDuckVolume();
		paused = false;
		progressSecond = 0;
		playingMusic = messageObject;
		startProgressTimer(playingMusic);
		CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_did_started"));
		Intent intent = new Intent(BabaApplication.getAppContext(), MusicPlayerService.class);
		BabaApplication.getAppContext().startService(intent);
		return true;
	}

	/**
	 * Does nothing and still returns true when the blob is null or is not the loaded track. It
	 * returns false only when pausing the player throws. The timer is stopped first, so no
	 * progress is reported while paused.
	 */
	public boolean pauseAudio(MusicBlob message) {
		if (message != null && playingPId != 0 && playingPId == message.pId) {
			stopProgressTimer();
			try {
				if (player != null) {
					player.pause();
				}
				paused = true;
				CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_state_changed"));
			} catch (Exception e) {
				AZusLog.e("MediaController", e);
				paused = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * progress is a fraction of the duration: 0.25 of a 200000 ms track seeks to 50000 ms.
	 * progressSecond is set to the target so the timer reports from there on, even after a
	 * backward seek.
	 */
	public boolean seekToProgress(MusicBlob message, float progress) {
		if (player == null || message == null || playingMusic == null) {
			return false;
		}
		if (playingMusic != null && playingMusic.pId != message.pId) {
			return false;
		}
		try {
			int seekTo = (int) (player.getDuration() * progress);
			player.seekTo(seekTo);
			progressSecond = seekTo;
		} catch (Exception e) {
			AZusLog.e("MediaController", e);
			return false;
		}
		return true;
	}

	public boolean isPlayingAudio(MusicBlob message) {
		if (player == null || playingPId == 0 || playingPId != message.pId) {
			return false;
		}
		if (paused) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike isPlayingAudio, this is also true while paused.
	 */
	public boolean isPlayingOrPause(MusicBlob message) {
		if (player == null || playingPId == 0 || playingPId != message.pId) {
			return false;
		}
		return true;
	}

	public MusicBlob getPlayingMessageObject() {
		return playingMusic;
	}

	public AudioInfo getAudioInfo() {
		return audioInfo;
	}

	/**
	 * KEY_SECOND carries whole seconds and KEY_PROGRESS a fraction from 0 to 1.
	 */
	public void sendBroadcastMusicProgress(long pId, int second, float progress) {
		Intent intent = new Intent("action_progress_changed");
		intent.putExtra("KEY_ID", pId);
		intent.putExtra("KEY_SECOND", second);
		intent.putExtra("KEY_PROGRESS", progress);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}

	/**
	 * Replaces any running timer with one that fires every 17 ms, starting now. Each tick posts to
	 * the UI thread, which reads the player there and broadcasts only when the position has moved
	 * past progressSecond. The fraction sent uses the previous position: with progressSecond at
	 * 4000 ms of an 8000 ms track and a new position of 4017, it sends second 4 and progress 0.5.
	 */
	private void startProgressTimer(final MusicBlob blob) {
		synchronized (timerLock) {
			if (progressTimer != null) {
				try {
					progressTimer.cancel();
					progressTimer = null;
				} catch (Exception e) {
					AZusLog.e("MediaController", e);
				}
			}
			progressTimer = new Timer();
			progressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (progressLock) {
						HelperFunc.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								if (blob != null && player != null && !paused) {
									try {
										if (skipTicks != 0) {
											skipTicks--;
											return;
										}
										int progress = player.getCurrentPosition();
										float progressSeek = (float) progressSecond / player.getDuration();
										if (progress > progressSecond) {
											progressSecond = progress;
											sendBroadcastMusicProgress(blob.pId, progressSecond / 1000, progressSeek);
										}
									} catch (Exception e) {
										AZusLog.e("MediaController", e);

									}
								}
							}
						});
					}
				}
			}, 0, 17);
		}
	}

	/**
	 * Does nothing when no timer is running.
	 */
	private void stopProgressTimer() {
		synchronized (timerLock) {
			if (progressTimer != null) {
				try {
					progressTimer.cancel();
					progressTimer = null;
				} catch (Exception e) {
					AZusLog.e("MediaController", e);
				}
			}
		}
	}
}
