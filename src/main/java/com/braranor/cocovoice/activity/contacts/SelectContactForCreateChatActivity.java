/*
 * Shows ContactPickFragment in R.id.container under a toolbar titled with the select-contact
 * string, passing the launching intent's extras to it unchanged. It takes both contact-list
 * callbacks but ignores the reported position and count. It closes when finishActivity2 is called
 * or when a local broadcast with ServerConfig.ACTION_FINISH_ACTIVITY arrives.
 */
package com.braranor.cocovoice.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.FragmentSwitcher;
import com.braranor.cocovoice.activity.contactlist.ContactListFragment;
import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseFragment;
import com.braranor.cocovoice.activity.contactlist.ContactPickFragment;
import com.braranor.cocovoice.config.ServerConfig;

public class SelectContactForCreateChatActivity extends BaseActivity implements
		ContactListFragment.PositionCallback, ContactsBaseFragment.GetAllContactsCallBack {
	private FragmentSwitcher fragmentSwitcher;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_selectcontacts);
		setBackNavigation(true);
		View view = inflateIntoToolbar(R.layout.custom_actionbar_selectgroup);

		titleView = ((TextView) view
				.findViewById(com.norlanex.mdt.R.id.action_bar_title));
		titleView.setText(R.string.baba_ios_selectcontact);
		
		fragmentSwitcher = new FragmentSwitcher(this, R.id.container);
		
		// getExtras() is null when the intent carries no extras, and that null is what the
		// fragment then receives.
		fragmentSwitcher.switchFragment(ContactPickFragment.class,
				getIntent().getExtras());
	}


	@Override
	public void onPositionSelected(int position) {

	}

	/**
	 * The contact fragments of the other list family report their count here.
	 */
	@Override
	public void getContactsCount(int count) {
		onPositionSelected(count);
	}

	@Override
	protected void finishActivity2() {
		finish();
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		// The base actions stay registered; adding the finish action is what lets onLocalBroadcast
		// receive it.
		super.registerExtraActions(filter);
		filter.addAction(ServerConfig.ACTION_FINISH_ACTIVITY);
	}
	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		// The base class handles its own actions first; only the finish action is acted on here.
		super.onLocalBroadcast(context, intent);
		final String action = intent.getAction();
		if (ServerConfig.ACTION_FINISH_ACTIVITY.equals(action)) {
			finish();
		}
	}
}
