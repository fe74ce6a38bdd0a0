/*
 * Reaches View and Build members by reflection, so a missing member ends in a caught exception
 * rather than a link error.
 */
package com.braranor.cocovoice.utils;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUiHelper {
	public static void hideNavigationBar(View v) {
		try {
			Method method = View.class.getMethod("setSystemUiVisibility",
					Integer.TYPE);
			Field f = View.class
					.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
			Object[] args = new Object[1];
			try {
				// If reading the constant fails, args[0] stays null and the invoke below throws,
				// which the outer catch prints.
				args[0] = f.get(null);
			} catch (Exception e) {

			}
			method.invoke(v, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasSmartBar() {
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else {
			if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
				return false;
			}
		}
		return false;
	}
}
