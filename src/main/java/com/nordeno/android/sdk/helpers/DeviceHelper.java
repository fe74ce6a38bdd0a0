/*
 * Picks the video frame-skip rate: the app's configured value, forced to 2 on device models
 * matching a fixed prefix.
 */
package com.nordeno.android.sdk.helpers;

import android.os.Build;
import android.text.TextUtils;

import com.nordeno.android.sdk.SDKApplication;

public class DeviceHelper {
	public static int skipFrames() {
		int rate = SDKApplication.getSkipVideoFrames();
		if(mustSkipFrames()) {
			rate = 2;
		}
		return rate;
	}

	public static boolean mustSkipFrames() {
		String model = Build.MODEL;
		if(TextUtils.isEmpty(model)) {
			return false;
		}
		// Substring match, so a model such as "SM-G920F" matches.
		return model.contains("SM-G92");
	}
}
