package com.obrilia.android.util;

import android.app.ActivityManager;
import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;

import java.util.List;

public class SystemUtil {

	/**
	 * True when this app's process is the one in the foreground.
	 */
	public static boolean isAppForeground() {
		Context context = ApplicationHelper.getContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == pid) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
