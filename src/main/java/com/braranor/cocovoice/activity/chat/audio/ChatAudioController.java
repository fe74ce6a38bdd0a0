package com.braranor.cocovoice.activity.chat.audio;

import com.braranor.cocovoice.activity.chat.item.ChatVoiceItem;
import com.braranor.cocovoice.activity.chat.items.ChatItemVoice;

public interface ChatAudioController {

	boolean hasCallback();

	void setCallback(ChatBaseListener callback);

	/**
	 * try to get record access
	 */
	void startRecord(RecordListener listener);

	/**
	 * The id is compared to the record token when recording ends. A cancelled recording gets no
	 * onRecordFail.
	 */
	void cancelRecord(long rowid);

	/**
	 * stop record
	 */
	void finishRecord();
	/**
	 * play the recodings
	 */
	void play(ChatVoiceItem item, boolean autoplay, int playSource);

	/**
	 * The same as play, for a voice row of the older chat page.
	 */
	void startPlayVoice(ChatItemVoice item, boolean autoplay, int playSource);

	boolean isRowPlaying(long rowid);

	boolean isRecordingRow(long rowid);

	void stopRowIfPlaying(long rowid);

	boolean isRecording();

	boolean isPlaying();

	/**
	 * stop play
	 */
	void stopPlayback();

	/** stops playback and releases the recorder */
	void release();

	long getPendingRowId();

	/**
	 * The implementation also unregisters the proximity sensor when nothing is pending.
	 */
	boolean hasPendingRowId();

	void clearPending();
}
