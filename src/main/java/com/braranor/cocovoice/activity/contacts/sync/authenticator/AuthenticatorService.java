package com.braranor.cocovoice.activity.contacts.sync.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts BabaAuthenticator for the "com.braranor.baba" account type, so that the account manager
 * lets ContactManager add that account (declared with the android.accounts.AccountAuthenticator
 * action and the @xml/authenticator meta-data).
 */
public class AuthenticatorService extends Service {

	private BabaAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new BabaAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
