package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Sync adapter of the "com.braranor.baba" account for the contacts authority (@xml/syncadapter).
 * Its @xml/contacts meta-data tells the contacts app how to show the rows that the sync writes.
 * A sync the system requests runs the app's own contacts sync.
 */
public class ContactsSyncService extends Service {

	private static final Object lock = new Object();
	private static ContactsSyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			if (syncAdapter == null) {
				syncAdapter = new ContactsSyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	static class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

		ContactsSyncAdapter(Context context) {
			super(context, true);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority,
				ContentProviderClient provider, SyncResult syncResult) {
			SyncContactsManager.getInstance().startSyncContactsThread();
		}
	}
}
