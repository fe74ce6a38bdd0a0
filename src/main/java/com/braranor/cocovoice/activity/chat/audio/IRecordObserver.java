package com.braranor.cocovoice.activity.chat.audio;

/**
 * Receives recording progress and the final result from startRecord.
 */
public interface IRecordObserver {
    void tipUpdateTime(long time);

    void showRecordTooShort(long time);

    void onRecordEnd(SimpleRecordResult result);

    void countDownTip(int second);



}
