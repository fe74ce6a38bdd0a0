/*
 * Plays vibration through the system Vibrator unless AppUtils.isVibrateBlocked() reports it
 * blocked. Each start first cancels whatever vibration is running. Patterns are arrays of
 * alternating wait and vibrate durations in milliseconds.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.os.Vibrator;

import com.braranor.baba.BabaApplication;

public class VibrateHelper {

	public static void vibrate(long milliseconds) {  
		if (AppUtils.isVibrateBlocked())
			return;
	    Vibrator vibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.cancel();
	    vibrator.vibrate(milliseconds);
	}
	
	public static void vibrateAlert(boolean isRepeat) {
        // Waits 0 ms, vibrates 1000 ms, then pauses 500 ms. With repeat on it loops until
        // cancelVibration is called.
        long[] pattern = {0L, 1000L, 500L};
        vibratePattern(pattern, isRepeat);
	}

	public static void vibrateNotify() {
	    // Two 300 ms pulses separated by 200 ms, played once.
	    long[] pattern = {0L, 300L, 200L, 300L};
	    vibratePattern(pattern, false);
	}

	private static void vibratePattern(long[] pattern, boolean isRepeat) {
		if (AppUtils.isVibrateBlocked())
			return;
	    Vibrator vibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.cancel();
	    // A repeat index of -1 plays the pattern once; 0 loops it from the first entry.
	    int repeatIndex = isRepeat ? 0 : -1;
	    vibrator.vibrate(pattern, repeatIndex);
	}
	
	/**
	 * This method does not check isVibrateBlocked, so it cancels vibration in every case.
	 */
	public static void cancelVibration() {
	    Vibrator vibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.cancel();
	}

}
