package com.braranor.cocovoice.activity.chat.audio;

import com.braranor.cocovoice.activity.chat.items.ChatItemVoice;

/**
 * Voice-message playback and voice recording for a chat screen. Messages are addressed by their
 * row id.
 */
public interface IChatAudioManager {
    /**
     * 播放语音消息
     *
     * @param item       消息
     * @param autoPlay   是否自动播放
     */
    void startPlayVoice(ChatItemVoice item, boolean autoPlay, int position);

    /**
     * 暂停播放
     */
    void pauseSoundPlay();

    /**
     * 恢复播放
     */
    void resumeSoundPlay();

    /**
     * 停止播放
     */
    void stopPlayingSound();

    /**
     * 停止播放
     *
     * @param msgRowId 消息行号
     */
    void stopPlayingSound(long msgRowId);

    /**
     * Stops any voice playback and also releases the recorder.
     */
    void stopPlayAndReleaseRecord();


    /**
     * Row id of the message chosen for automatic playback.
     */
    long getAutoPlayRow();

    boolean canAutoPlay();

    void resetAutoPlay();

    void notifyFocusRowLoadFail();

    void stopPlayAndReleaseRecordCheck();

    void stopPlayingSoundAndRefresh();
    /**
     * 是否在播放 语音消息
     *
     * @param audioRow 行号
     * @return true：播放
     */

    boolean isPlaying(long audioRow);

    /**
     * 是否在播放 语音消息
     *
     * @return true：播放
     */

    boolean isPlaying();

    /**
     * 当前行是否处于focus
     */
    boolean isFocusRow(long row);

    /**
     * 录音相关
     */


    void startRecord(IRecordObserver obServer);

    /**
     * 停止录音
     */
    void stopRecord();

    /**
     * 是否在录音
     */

    boolean isRecording();



    /**
     * 取消录音
     */
    void cancelRecord(long sessionRowid);

    /**
     * Registers the observer that receives UI refresh and play-result callbacks.
     */
    void setChatAudioCallback(IChatAudioObserver audioCallback);

    boolean hasAudioCallback();
}
