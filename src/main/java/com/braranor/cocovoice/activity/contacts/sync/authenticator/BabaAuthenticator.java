/*
 * Authenticator for the app's account type whose only action is in addAccount: it opens
 * ChatProfileActivity instead of running a credential flow. Every other callback returns null.
 */
package com.braranor.cocovoice.activity.contacts.sync.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braranor.cocovoice.activity.chat.ChatProfileActivity;

class BabaAuthenticator extends AbstractAccountAuthenticator {

	private Context context;
	
	public BabaAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
							 String accountType, String authTokenType, String[] requiredFeatures,
							 Bundle options) {
		Intent intent = new Intent();
		intent.setClass(context, ChatProfileActivity.class);
		// NEW_TASK is needed to start an activity from a context that may not be an Activity.
		// CLEAR_TOP brings an existing instance forward by finishing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

		// No result Bundle is returned, and response is never called.
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {

		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		return null;
	}

}
