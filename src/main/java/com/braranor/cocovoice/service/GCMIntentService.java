/*
 * Handles push-service callbacks for registration and incoming messages. A new registration id
 * goes to the server and to the account manager, then is stored under a preferences key so the
 * same id is not sent twice. Each incoming message has its extras flattened into a string map,
 * which goes to the push dispatcher before the background service is started if needed.
 */
package com.braranor.cocovoice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.google.android.gcm.GCMBaseIntentService;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.httpservice.action.RegisterGcmAction;

import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public static void saveRegistrationId(String registrationId) {
		// Null or empty ids are ignored entirely.
		if (registrationId != null && registrationId.length() >= 1) {
			AZusLog.e(TAG, "onRegistered Registration ID arrived");

			String lastId = BabaApplication.getPreferences().getString("prefence_gcm_key", "");
			// An id equal to the stored one returns early, so repeated callbacks with an unchanged
			// id send nothing.
			if (lastId == null || lastId.equals(registrationId)) {
				return;
			}
			// A failed server registration is only logged, and the token update and stored key
			// still proceed. The same id will therefore not be sent again later while it stays
			// unchanged.
			try {
				new RegisterGcmAction().register(registrationId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AccountRequestManager.getInstance().updateDeviceToken(registrationId);
			BabaApplication.getPreferences().putString("prefence_gcm_key", registrationId);
		}
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		saveRegistrationId(registrationId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		AZusLog.e(TAG, "Receive C2DM Message");
		// The push carries its fields as string extras, as a Firebase message carries its data.
		Map<String, String> params = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null) {
					// Each non-null extra is stored in its String.valueOf form and null values are
					// dropped, so the dispatcher never receives a null value.
					params.put(key, String.valueOf(value));
				}
			}
		}
		PushMessageDispatcher.onPushMessage(params);
		BackgroundService.startIfNeeded();
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		AZusLog.e(TAG, "GCMIntentService onUnregistered");
	}

	@Override
	protected void onError(Context context, String errorId) {
		AZusLog.e(TAG, errorId);
	}
}
