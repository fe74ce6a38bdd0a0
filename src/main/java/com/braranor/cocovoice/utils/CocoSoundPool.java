/*
 * Plays short interface sounds from a single SoundPool that is built when the singleton is first
 * requested. Each raw resource is loaded once, and its pool id is kept in soundIds keyed by
 * resource id. Every public play method passes its resource to playSound, which looks up the pool
 * id and plays the sound once at full volume.
 */
package com.braranor.cocovoice.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;

public final class CocoSoundPool {

	private static CocoSoundPool instance;
	/**
	 * Maps each raw resource id to its pool sound id; a missing key reads as 0.
	 */
	private SparseIntArray soundIds = new SparseIntArray(10);
	private SoundPool soundPool;

	private CocoSoundPool() {

		// Any failure while loading is swallowed. Entries recorded before the failure still play,
		// and a missing entry reads as 0, so playSound plays nothing for it.
		try {
			loadSounds();
		} catch (Throwable e) {
		}
	}

	public synchronized static CocoSoundPool getInstance() {
		if (instance == null) {
			instance = new CocoSoundPool();
		}
		return instance;
	}

	private void loadSounds() {
		// Up to 10 sounds can play at once, on the notification stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
		// Passed as the load priority for every sound.
		final int flag = 1;
		soundIds.put(R.raw.send, soundPool.load(BabaApplication.getAppContext(), R.raw.send, flag));
		soundIds.put(R.raw.sent, soundPool.load(BabaApplication.getAppContext(), R.raw.sent, flag));
		soundIds.put(R.raw.received, soundPool.load(BabaApplication.getAppContext(), R.raw.received, flag));
		soundIds.put(R.raw.record_cancel, soundPool.load(BabaApplication.getAppContext(), R.raw.record_cancel, flag));
		soundIds.put(R.raw.record_ok, soundPool.load(BabaApplication.getAppContext(), R.raw.record_ok, flag));
		soundIds.put(R.raw.sem_press, soundPool.load(BabaApplication.getAppContext(), R.raw.sem_press, flag));
		soundIds.put(R.raw.sem_begin, soundPool.load(BabaApplication.getAppContext(), R.raw.sem_begin, flag));
		soundIds.put(R.raw.sem_sasasa, soundPool.load(BabaApplication.getAppContext(), R.raw.sem_sasasa, flag));
		soundIds.put(R.raw.sem_othersbegin, soundPool.load(BabaApplication.getAppContext(), R.raw.sem_othersbegin, flag));
	}

	public void playReceivedSound() {
		playSound(R.raw.received, false);
	}

	public void playSendSound() {
		playSound(R.raw.send, false);
	}

	public void playSentSound() {
		playSound(R.raw.sent, false);
	}

	public void playRecordCancel() {
		playSound(R.raw.record_cancel, false);
	}

	public void playRecordOk() {
		playSound(R.raw.record_ok, false);
	}

	public void playSemPress() {
		playSound(R.raw.sem_press, false);
	}

	public void playSemBegin() {
		playSound(R.raw.sem_begin, false);
	}

	public void playSemSa() {
		playSound(R.raw.sem_sasasa, false);
	}

	public void playSemOtherBegin() {
		playSound(R.raw.sem_othersbegin, false);
	}

	private void playSound(int soundResId, boolean useExtraMusic) {
		// Every caller here passes false, so the extra-music check never applies to them.
		if (useExtraMusic && SoundPlayManager.getInstance().isExtraMusicActive()) {
			return;
		}
		int id = soundIds.get(soundResId);
		if (id > 0) {
			// Plays at full volume on both channels with priority 0, no looping and normal rate.
			soundPool.play(id, 1, 1, 0, 0, 1f);

		}
	}


}
