/*
 * Tracks the phone's call state on every broadcast except a new outgoing call: ringing or off-hook
 * sets the static inCall flag, and idle clears it and calls CallUtil.clearPendingCall.
 */
package com.braranor.cocovoice.utils.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;

public class PhoneStatReceiver extends BroadcastReceiver {

	static private boolean inCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only a non-null intent with the outgoing-call action is skipped, so a null intent still
		// falls through and reads the call state.
		if (null != intent && Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// 拨打
		}
		else {
			// 接听
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				AZusLog.e("PhoneStatReceiver", "CALL_STATE_RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				inCall = true;
				AZusLog.e("PhoneStatReceiver", "CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				inCall = false;
				AZusLog.e("PhoneStatReceiver", "CALL_STATE_IDLE");
				CallUtil.clearPendingCall();
				break;
			}
		}
	}

}
