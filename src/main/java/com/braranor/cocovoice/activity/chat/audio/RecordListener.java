package com.braranor.cocovoice.activity.chat.audio;

/**
 * Voice recording callback interface
 */
public interface RecordListener {
	/**
	 * Recording progress callback
	 * @param recordDuration Recording duration (milliseconds)
	 */
	void onRecordProgress(long recordDuration);
	
	/**
	 * Recording completion callback
	 * @param mfi Recording file information
	 */
	void onRecordDone(MusicFileInfo mfi);
	
	/**
	 * Recording failure callback
	 * @param token Recording token
	 */
	void onRecordFail(long token);
	
	/**
	 * Countdown callback (remaining seconds)
	 * @param remainingSeconds Remaining seconds
	 */
	void onCountdown(int remainingSeconds);
}
