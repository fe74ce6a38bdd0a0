/*
 * Declares three callbacks with no return value, one of them taking an int time.
 */
package com.braranor.cocovoice.ui.login.helper;

public interface TimerRefrshUICallBack {

    void onTimerCancel();

    void recoverTimeTick(int time);

    void countDownTimerFinish();

}
