package com.braranor.cocovoice.activity.chat.audio;

/**
 * Receives recording progress and the final result from startRecord. It is the older name of
 * RecordListener: ChatAudioManager records for it through the RecordListener methods below.
 */
public interface IRecordObserver extends RecordListener {
    void tipUpdateTime(long time);

    void showRecordTooShort(long time);

    void onRecordEnd(SimpleRecordResult result);

    void countDownTip(int second);

    @Override
    default void onRecordProgress(long recordDuration) {
        tipUpdateTime(recordDuration);
    }

    /**
     * The recorder puts the recorded length in the info's position.
     */
    @Override
    default void onRecordDone(MusicFileInfo mfi) {
        SimpleRecordResult result = new SimpleRecordResult();
        result.setFile(mfi.getFile());
        result.setDuration(mfi.getPosition());
        onRecordEnd(result);
    }

    @Override
    default void onRecordFail(long token) {
        showRecordTooShort(token);
    }

    @Override
    default void onCountdown(int remainingSeconds) {
        countDownTip(remainingSeconds);
    }
}
