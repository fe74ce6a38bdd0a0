/*
 * Voice-record view contract: shows elapsed-time and too-short tips, and handles touch down, move
 * and up events.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.MotionEvent;

public interface IVoiceViewControl {


    public void tipRecordTime(long seconds);
    public void tipTooShort();
    public void dealDownEvent(MotionEvent ev);
    public boolean dealMoveEvent(MotionEvent ev);
    public boolean dealUpEvent(MotionEvent ev);
}
