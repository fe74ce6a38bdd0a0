/*
 * Reports whether the SIM is usable, meaning it is ready and airplane mode is off, and exposes the
 * operator code from the telephony service. The no-argument forms use the application context.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;

public class SimUtil
{

	private static final String logTag=SimUtil.class.getSimpleName();
	
	public static boolean isSimNormalState(Context context) {
		TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing setting defaults to 0, so it counts as airplane mode off.
		boolean isAirPlane = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		AZusLog.d(logTag, "isSimNormalState-- "+telephonyManager.getSimState()+", isAirPlane = "+isAirPlane);
		// Both conditions are needed: a ready SIM with airplane mode on still returns false.
		if(telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY && !isAirPlane){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isSimNormalState(){
		return isSimNormalState(BabaApplication.getAppContext());
	}
	
	public static String getSimOperator()
	{
		TelephonyManager telephonyManager=(TelephonyManager)BabaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimOperator();
	}
}
