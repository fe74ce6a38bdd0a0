/*
 * Vibrates for a set duration or in a pattern, unless HelperFunc.isSlientMode reports silent mode.
 * Each method first cancels any ongoing vibration. cancel stops vibration whatever the mode.
 */
package com.braranor.cocovoice.utils;

import android.app.Service;
import android.os.Vibrator;

import com.braranor.baba.BabaApplication;

public class VibratorUtil {
	
	public static void vibrate(long milliseconds) {
		if (!HelperFunc.isSlientMode()) {
			Vibrator myVibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.cancel();
			myVibrator.vibrate(milliseconds);			
		}
	}	

	/**
	 * The pattern starts at once, vibrates 1000 ms, then pauses 500 ms. With repeat it loops until
	 * cancel.
	 */
	public static void vibrate(boolean repeat) {
		long[] pattern = { 0, 1000, 500 };
		vibratePattern(pattern, repeat);
	}

	public static void doChatVibrate() {
		long[] pattern = {0 , 300, 200, 300};
		vibratePattern(pattern, false);
	}

	private static void vibratePattern(long[] pattern, boolean repeat) {
		if (!HelperFunc.isSlientMode()) {
			Vibrator myVibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Service.VIBRATOR_SERVICE);
			myVibrator.cancel();
			// A repeat index of 0 restarts the pattern from its start; -1 plays it once.
			myVibrator.vibrate(pattern, repeat ? 0 : -1);
		}
	}

	public static void cancel() {
		Vibrator myVibrator = (Vibrator) BabaApplication.getAppContext().getSystemService(Service.VIBRATOR_SERVICE);
		myVibrator.cancel();
	}
}
