/*
 * Controls call audio: the speakerphone, headset detection, the AudioManager mode, and the dial,
 * ring and hangup tones, all played through one shared MediaPlayer. initRingToneModel sets the
 * mode and speaker for a starting call and, 300 ms later, starts the call tone only while a group
 * call room is active. onLocalAccept picks the mode and Bluetooth SCO once a call is answered.
 * postResetAudioMdel queues audioResetTask, which restores normal audio unless a call is still
 * running; the init methods cancel that queued reset. Each play method builds a player only when
 * the field is null and otherwise restarts the existing one; stopRingTone releases it and clears
 * the field.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.utils.SoundPlayManager;
import com.braranor.cocovoice.utils.VibratorUtil;

import java.util.Iterator;
import java.util.Set;

public class SomaVoipSoundManager {

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still create only
	 * one instance.
	 */
	private static SomaVoipSoundManager instance;

	private AudioManager audioManager;

	/**
	 * The single player shared by every tone. Null means nothing is loaded. A play method that
	 * finds it non-null calls start on whatever sound it already holds rather than loading its
	 * own.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Computed once at class load from Build.MODEL; when true, the dial and hangup tones use
	 * STREAM_RING instead of STREAM_VOICE_CALL.
	 */
	public final static boolean needUseRingMode = isI9300Model();
	

	public static synchronized SomaVoipSoundManager getInstance() {
		if (instance == null) {
			instance = new SomaVoipSoundManager();
		}
		return instance;
	}

	private SomaVoipSoundManager() {
		audioManager = (AudioManager) BabaApplication.getAppContext()
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Always switches the system speakerphone on. The engine from AgoraManager is told as well,
	 * but only if it exists and either VoipUtil.isRtc() is false or a group call room is active;
	 * when both hold, it is told twice.
	 */
	public void openSpeaker() {
		audioManager.setSpeakerphoneOn(true);
		if (!VoipUtil.isRtc() && AgoraManager.getInstance().getEngine() != null) {
			AgoraManager.getInstance().getEngine().setEnableSpeakerphone(true);
		}
                if(SomaVoipManager.getInstance().isInGroupCallRoom() && AgoraManager.getInstance().getEngine() != null ) {
                    AgoraManager.getInstance().getEngine().setEnableSpeakerphone(true);
                }
	}

	/**
	 * Mirror of openSpeaker: the same two conditions decide whether the engine is also switched
	 * off.
	 */
	public void closeSpeaker() {
		audioManager.setSpeakerphoneOn(false);
		if (!VoipUtil.isRtc() && AgoraManager.getInstance().getEngine() != null ) {
			AgoraManager.getInstance().getEngine().setEnableSpeakerphone(false);
		}
                if(SomaVoipManager.getInstance().isInGroupCallRoom() && AgoraManager.getInstance().getEngine() != null ) {
                    AgoraManager.getInstance().getEngine().setEnableSpeakerphone(false);
                }
	}

	private boolean isWiredHeadsetOn() {
		return audioManager.isWiredHeadsetOn();
	}

	/**
	 * Returns false when the device has no Bluetooth adapter. On API 14 and up it asks the HEADSET
	 * profile's connection state; below that it falls back to scanning the bonded devices.
	 */
	@SuppressLint("NewApi")
	private boolean isBluetoothHeadsetConnected() {
		boolean ret = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (Build.VERSION.SDK_INT >= 14) {
				ret = BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter
						.getProfileConnectionState(BluetoothProfile.HEADSET);
			} else {
				ret = isBluetoothHeadsetBonded(mBluetoothAdapter);
			}
		}

		return ret;
	}

	/**
	 * Returns true only when the adapter is enabled, at least one bonded device looks like an
	 * audio headset, and SCO is usable outside a call. A null or disabled adapter gives false.
	 */
	private boolean isBluetoothHeadsetBonded(BluetoothAdapter blueAdapter) {
		boolean ret = false;
		if (blueAdapter == null) {
			return ret;
		}

		boolean isBluetoothHeadsetPresent = false;
		if (blueAdapter.isEnabled()) {
			final Set<BluetoothDevice> pairedDevices = blueAdapter
					.getBondedDevices();
			final Iterator<BluetoothDevice> it = pairedDevices.iterator();
			while (it.hasNext()) {
				final BluetoothDevice currentDevice = it.next();
				BluetoothClass deviceBluetoothClass = currentDevice
						.getBluetoothClass();
				if (deviceBluetoothClass != null) {
					final int deviceClass = deviceBluetoothClass
							.getDeviceClass();
					// A device matches if it advertises this service bit or its class is
					// hands-free, wearable headset or car audio; the first match ends the scan.
					if (deviceBluetoothClass.hasService(262144) /* 2 ^ 18 */
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
							|| deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) {
						isBluetoothHeadsetPresent = true;
						break;
					}
				}
			}
		}

		// in this method we only care about presence of Bluetooth Headset.
		ret = isBluetoothHeadsetPresent
				&& audioManager.isBluetoothScoAvailableOffCall();
		return ret;
	}

	/**
	 * Loads the looping dial sound from a raw resource. The descriptor is closed once the data
	 * source is set, and playback starts in onPrepared after the asynchronous prepare. Any
	 * exception is only logged, so the caller never learns that no tone is playing.
	 */
	private void playDialTone() {
		try {
			if (mediaPlayer == null) {
				AssetFileDescriptor assetFileDescripor = BabaApplication
						.getAppContext().getResources()
						.openRawResourceFd(R.raw.dial);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(
						assetFileDescripor.getFileDescriptor(),
						assetFileDescripor.getStartOffset(),
						assetFileDescripor.getLength());
				assetFileDescripor.close();
				mediaPlayer.setAudioStreamType(needUseRingMode? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The field is checked again because stopRingTone may release and clear it
						// before preparation finishes.
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setLooping(true);
			} else {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			AZusLog.d("SomaVoipSoundManager", e.toString());
		}

	}

	/**
	 * Plays the system default ringtone, on STREAM_RING for incoming calls and on
	 * STREAM_VOICE_CALL otherwise.
	 */
	private void playRingTone(boolean incoming) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				Uri uri = getDefaultRingtoneUri(
						BabaApplication.getAppContext(), RingtoneManager.TYPE_RINGTONE);
				mediaPlayer.setDataSource(BabaApplication.getAppContext(), uri);
				mediaPlayer.setAudioStreamType(incoming? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mediaPlayer != null) {						
							// Once prepared, the ringtone starts only if a group call room is
							// still active; otherwise the player is released through stopRingTone.
							if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
								mediaPlayer.start();
							} else {
								stopRingTone();
							}
						}
					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setLooping(true);
			} else {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			AZusLog.d("SomaVoipSoundManager", e.toString());
		}
	}
	
	private static boolean isI9300Model(){
		String model = Build.MODEL;
		return model.equalsIgnoreCase("I9300");
	}
	

	/**
	 * Schedules stopRingTone on the main handler after the given delay in milliseconds.
	 */
	public void postStopRingTone(long delay) {

		BabaApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRingTone();
			}
		}, delay);

	}

	/**
	 * Pause and stop errors are logged, but the finally block always releases and clears the
	 * player, so the next play call builds a fresh one. Vibration is cancelled only when a player
	 * existed.
	 */
	public void stopRingTone() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
				mediaPlayer.stop();
			} catch (Exception e) {
				AZusLog.e("SomaVoipSoundManager", e);
			} finally {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			VibratorUtil.cancel();
		}
	}

	public static Uri getDefaultRingtoneUri(Context context, int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(context, type);
	}

	public void postPlayHangup() {
		BabaApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				playHanup();
			}
		});
	}

	/**
	 * stopRingTone runs first and always leaves the field null, so the hangup sound gets a new
	 * player with looping off and plays once.
	 */
	public void playHanup() {
		try {
			stopRingTone();
			if (mediaPlayer == null) {
				AssetFileDescriptor assetFileDescripor = BabaApplication
						.getAppContext().getResources()
						.openRawResourceFd(R.raw.hangup);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(
						assetFileDescripor.getFileDescriptor(),
						assetFileDescripor.getStartOffset(),
						assetFileDescripor.getLength());
				assetFileDescripor.close();
				mediaPlayer.setAudioStreamType(needUseRingMode? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setLooping(false);
			} else {
				mediaPlayer.start();
			}

		} catch (Exception e) {
			AZusLog.d("SomaVoipSoundManager", e.toString());
		}
	}

	/**
	 * For an outgoing call the mode becomes MODE_IN_COMMUNICATION (mode 0 before API 11); for an
	 * incoming call it becomes MODE_RINGTONE. The speaker opens for every incoming call, but for
	 * an outgoing call only when no headset is connected. A wired headset halves the loud streams.
	 */
	public void initRingToneModel(final boolean incoming) {
		if(!incoming){
			if(Build.VERSION.SDK_INT>=11){
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}else{
				audioManager.setMode(0);
			}
		}else{
			audioManager.setMode(AudioManager.MODE_RINGTONE);
		}
		if(incoming || !isConnectedToHeadSet()){
			openSpeaker();
		}
		if(isWiredHeadsetOn()){
			lowerCallVolume();
		}
		// After 300 ms, and only inside a group call room, an outgoing call with a Bluetooth
		// headset routes audio through SCO, and then the call tone starts.
		BabaApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(SomaVoipManager.getInstance().isInGroupCallRoom())	{
					if (!incoming && isBluetoothHeadsetConnected()) {
						audioManager.startBluetoothSco();
						audioManager.setBluetoothScoOn(true);

					}
					SomaVoipSoundManager.getInstance().startCallTone(incoming, true);
				}
             }
		}, 300);

		// Cancels a reset queued by postResetAudioMdel so it cannot put the mode back to normal
		// while this call is being set up.
		BabaApplication.mainHandler.removeCallbacks(audioResetTask);
	}

	/**
	 * Pauses other media and releases any current tone, so playRingTone or playDialTone always
	 * builds a new player. Incoming calls vibrate if the setting allows. Outgoing calls open the
	 * speaker only when toPlayTone is set and no headset is connected.
	 */
	private void startCallTone(boolean incoming, boolean toPlayTone) {
		SoundPlayManager.pauseSystemMedia();
		stopRingTone();

		if (incoming) {
			if (SettingHelper.getCallsVibrate()) {
				VibratorUtil.vibrate(true);
			}
			playRingTone(incoming);
		} else {
			if (toPlayTone && !isWiredHeadsetOn()
					&& !isBluetoothHeadsetConnected()) {
				openSpeaker();
			}
			playDialTone();
		}

	}

	/**
	 * Both branches set the same audio mode; they differ only in the flag passed to
	 * GroupCallManager: false with a headset, true without one. A connected Bluetooth headset then
	 * gets SCO routing.
	 */
	public void onLocalAccept() {
		if (isBluetoothHeadsetConnected() || isWiredHeadsetOn()) {
			GroupCallManager.getInstance().setSelfVoipMode(false);
			if(Build.VERSION.SDK_INT>=11){
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}else{
				audioManager.setMode(0);
			}
		} else {
			GroupCallManager.getInstance().setSelfVoipMode(true);
			if(Build.VERSION.SDK_INT>=11){
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}else{
				audioManager.setMode(0);
			}
		}

		if (isBluetoothHeadsetConnected()) {
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		}

	}

	/**
	 * Runs audioResetTask 2000 ms later unless an init method cancels it first.
	 */
	public void postResetAudioMdel() {
		BabaApplication.mainHandler.postDelayed(audioResetTask, 2000);
	}

	/**
	 * Kept as a single field instance so removeCallbacks can find and cancel it. It always stops
	 * the tone, but restores normal mode, ends SCO and resumes other media only when no call is in
	 * progress.
	 */
	private Runnable audioResetTask = new Runnable() {
		@Override
		public void run() {
			stopRingTone();
			if (!SomaVoipManager.getInstance().isInCall()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
				SoundPlayManager.resumeSystemMedia();
			}
		}
	};

	/**
	 * With a wired headset, it uses the ring stream when the mode is normal or ringtone, and the
	 * voice-call stream otherwise. It caps that stream at half its maximum: for example, max 7 and
	 * volume 6 give 7/2 = 3, so the volume is set to 3, while a volume of 3 or less is left alone.
	 */
	private void lowerCallVolume() {
		if (isWiredHeadsetOn()) {
			int streamId = AudioManager.STREAM_VOICE_CALL;
			int mode = audioManager.getMode();
			if (mode == AudioManager.MODE_NORMAL
					|| mode == AudioManager.MODE_RINGTONE) {
				streamId = AudioManager.STREAM_RING;
			}

			int volume = audioManager.getStreamVolume(streamId);
			int maxVolume = audioManager.getStreamMaxVolume(streamId);

			int newVolume = maxVolume / 2;
			if (volume > newVolume) {
				audioManager.setStreamVolume(streamId, newVolume,
						AudioManager.FLAG_ALLOW_RINGER_MODES);
			}

			lowerMediaVolume();
		}
	}

	/**
	 * Caps the ring stream at half its maximum in the same way, but only while the shared player
	 * is actually playing.
	 */
	private void lowerMediaVolume() {
		if (isMediaPlaying()) {
			int streamId = AudioManager.STREAM_RING;
			int volume = audioManager.getStreamVolume(streamId);
			int maxVolume = audioManager.getStreamMaxVolume(streamId);

			int newVolume = maxVolume / 2;
			if (volume > newVolume) {
				audioManager.setStreamVolume(streamId, newVolume,
						AudioManager.FLAG_ALLOW_RINGER_MODES);
			}
		}
	}

	private boolean isMediaPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	public boolean isConnectedToHeadSet() {
		if (isWiredHeadsetOn() || isBluetoothHeadsetConnected()) {
			return true;
		}
		return false;

	}

	// ///////////////////////////for
	// bibi////////////////////////////////////////////

	public void initBibiAudioPauseSystemMedia() {
		// Cancels any queued reset before pausing other media.
		BabaApplication.mainHandler.removeCallbacks(audioResetTask);
		SoundPlayManager.pauseSystemMedia();
	}

	/**
	 * stopBibiIncomingRingTone releases the player and sets normal mode, so this always loads the
	 * looping sem_ring sound on STREAM_RING from scratch.
	 */
	public void playBibiCallIncomeRingTone() {
		try {
			BabaApplication.mainHandler.removeCallbacks(audioResetTask);
			SoundPlayManager.pauseSystemMedia();
			stopBibiIncomingRingTone();
			if (SettingHelper.getCallsVibrate()) {
				VibratorUtil.vibrate(true);
			}
			if (mediaPlayer == null) {
				AssetFileDescriptor assetFileDescripor = BabaApplication
						.getAppContext().getResources()
						.openRawResourceFd(R.raw.sem_ring);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(
						assetFileDescripor.getFileDescriptor(),
						assetFileDescripor.getStartOffset(),
						assetFileDescripor.getLength());
				assetFileDescripor.close();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setLooping(true);
			} else {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			AZusLog.d("SomaVoipSoundManager", e.toString());
		}
	}

	public void stopBibiIncomingRingTone() {
		stopRingTone();
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Unlike playHanup, this does not release the current player first; if one exists it is
	 * restarted and the systemcall sound is not loaded.
	 */
	public void playBibiCallHangup() {
		try {
			if (mediaPlayer == null) {
				AssetFileDescriptor assetFileDescripor = BabaApplication
						.getAppContext().getResources()
						.openRawResourceFd(R.raw.systemcall);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(
						assetFileDescripor.getFileDescriptor(),
						assetFileDescripor.getStartOffset(),
						assetFileDescripor.getLength());
				assetFileDescripor.close();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setLooping(false);
			} else {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			AZusLog.d("SomaVoipSoundManager", e.toString());
		}
	}

}
