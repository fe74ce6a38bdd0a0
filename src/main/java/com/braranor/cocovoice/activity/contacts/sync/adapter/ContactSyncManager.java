/*
 * Wakes the contact sync worker once local contacts have finished loading. After register() has
 * been called on the singleton, each local broadcast with the load-end action reaches
 * LoadEndReceiver, which calls onContactsLoaded and wakes the shared ContactsSyncThread.
 */
package com.braranor.cocovoice.activity.contacts.sync.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class ContactSyncManager {

	private static final String logTag = ContactSyncManager.class.getSimpleName();
	
	private ContactSyncManager() {
		
	}

	private static ContactSyncManager instance = null;
	
	/**
	 * Non-static inner class, so it can call the enclosing manager's onContactsLoaded.
	 */
	class LoadEndReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			/*
			 * sync to android contacts , do it after contacts loaded
			 */
			onContactsLoaded();
		}
		
	}
	
	/**
	 * 注册所有的receivers
	 */
	public void register() {
		// A new receiver is registered on every call, so call register once; two calls would wake
		// the thread twice per broadcast.
		BroadcastReceiver receiver = new LoadEndReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("contactsloadmanager_action_loadcontacts_end");
		LocalBroadcastHelper.registerReceiver(receiver, filter);
	}
	
	/**
	 * 单例模式
	 */
	public synchronized static ContactSyncManager getInstance() {
		if (instance == null) {
			synchronized (ContactSyncManager.class) {
				if (instance == null) {
					instance = new ContactSyncManager();
				}
			}
		}
		
		return instance;
	}
	
	public void onContactsLoaded()
	{
		ContactsSyncThread.getInstance().wakeUp();
	}
	
}
