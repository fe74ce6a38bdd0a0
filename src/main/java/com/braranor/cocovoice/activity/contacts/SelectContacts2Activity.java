/*
 * Shows ContactSelectFragment in R.id.container with a toolbar title and a subtitle that counts
 * selected contacts. The fragment's bundle is built fresh with just two values: the phone number
 * extra and the launching intent's action. Selection counts come in through either callback and
 * both end in onPositionSelected, which shows or hides the subtitle.
 */
package com.braranor.cocovoice.activity.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.FragmentSwitcher;
import com.braranor.cocovoice.activity.contactlist.ContactListFragment;
import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseFragment;
import com.braranor.cocovoice.activity.contactlist.ContactSelectFragment;

public class SelectContacts2Activity extends BaseActivity implements
		ContactListFragment.PositionCallback, ContactsBaseFragment.GetAllContactsCallBack {
	/**
	 * Key used both to read the incoming intent and to write the fragment's bundle.
	 */
	public static String EXTRA_PHONE_NUMBER = "phoneNumber";

	public static String EXTRA_ACTION = "action";
	/**
	 * Action strings a caller can set as the intent action; it reaches the fragment under
	 * EXTRA_ACTION.
	 */
	public static String BLOCK_CONTACTS_ACTION = "ACTION_BLOCK_CONTACTS";
	public static String ADD_TO_EXISTING_CONTACT_ACTION = "ACTION_ADD_TO_EXISTING_CONTACT";
	FragmentSwitcher fragmentSwitcher;
	private TextView titleView;
	private TextView subtitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_selectcontacts);
		setBackNavigation(true);
		View view = inflateIntoToolbar(R.layout.custom_actionbar_selectgroup);
		
		titleView = ((TextView) view
				.findViewById(com.norlanex.mdt.R.id.action_bar_title));
		subtitleView = ((TextView) view
				.findViewById(com.norlanex.mdt.R.id.action_bar_subtitle));
		titleView.setText(R.string.baba_ios_selectcontact);

		// Read from the intent's action, not an extra; null if the caller set none.
		final String action = getIntent().getAction();

		// ARGB value: white text at alpha 0xA9, about 66% opaque.
		subtitleView.setTextColor(0xA9FFFFFF);
		
		fragmentSwitcher = new FragmentSwitcher(this, R.id.container);
		final String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
		final Bundle bundle = new Bundle();
		// Stored even when the extra is absent, in which case the bundle holds null.
		bundle.putString(SelectContacts2Activity.EXTRA_PHONE_NUMBER, phoneNumber);
		bundle.putString(SelectContacts2Activity.EXTRA_ACTION, action);
		fragmentSwitcher.switchFragment(ContactSelectFragment.class, bundle);
	}

	@Override
	public void onPositionSelected(int position) {
		// A count of 3 shows the subtitle formatted with 3; zero or a negative value hides it with
		// GONE so it takes no space.
		if (position > 0) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(getString(
					R.string.voicemessage_selected_contacts, position));
		} else {
			subtitleView.setVisibility(View.GONE);
		}

	}

	/**
	 * The contact fragments of the other list family report their count here.
	 */
	@Override
	public void getContactsCount(int count) {
		// Both callback interfaces end in the same subtitle update.
		onPositionSelected(count);
	}

	@Override
	protected void finishActivity2() {
		finish();
	}

}
